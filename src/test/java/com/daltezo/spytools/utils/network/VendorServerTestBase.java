/*
 * Serves as the base for the network tests. Before each test it starts a VendorServer on a free
 * port, points the spytools.server system property at it and makes AsyncTasks run on the calling
 * thread. After each test it clears the property, stops the server and resets
 * IabHelper.paidForTests. Rec captures the listener callbacks, and run executes a task and then
 * drains the main looper, so the callbacks have landed before the asserts run.
 */
package com.daltezo.spytools.utils.network;

import android.content.Context;

import com.daltezo.spytools.stubserver.VendorServer;
import com.daltezo.spytools.utils.billing.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the vendor stand-in on loopback, points NetworkUtils at it and runs AsyncTasks at once.
 */
public abstract class VendorServerTestBase {

	protected VendorServer server;
	protected String deadServer;
	protected Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port. Starting a server and stopping it at once
		// leaves a port with no listener, kept in deadServer for tests of a server that is down.
		VendorServer dead = VendorServer.start(0);
		deadServer = "http://127.0.0.1:" + dead.getPort();
		dead.stop();
		server = VendorServer.start(0);
		System.setProperty("spytools.server", "http://127.0.0.1:" + server.getPort());
		// Running AsyncTask bodies inline with Runnable::run keeps each call synchronous.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		System.clearProperty("spytools.server");
		server.stop();
		IabHelper.paidForTests = false;
	}

	/** Records what a call told its listener. */
	public static class Rec implements WebServiceCommunicatorListener {
		public BaseWSControl.WebServiceFlag opened;
		/**
		 * "none" shows that onConnectionDone never came, since null can be a real result.
		 */
		public Object result = "none";
		public String error;

		public void onConnectionOpen(BaseWSControl ws, BaseWSControl.WebServiceFlag flag) {
			opened = flag;
		}

		public void onUpdateData(BaseWSControl ws, BaseWSControl.WebServiceFlag flag, Object data) {
		}

		public void onConnectionDone(BaseWSControl ws, BaseWSControl.WebServiceFlag flag, Object result) {
			this.result = result;
		}

		public void onConnectionError(BaseWSControl ws, BaseWSControl.WebServiceFlag flag, String error) {
			this.error = error;
		}
	}

	protected static void run(BaseWSControl task) {
		task.execute();
		// Idling the main looper delivers anything the task posted there, such as its listener
		// callbacks, before run returns.
		ShadowLooper.idleMainLooper();
	}
}
