/*
 * Checks that each preference-backed store keeps its values from one instance to the next under
 * Robolectric. fresh clears a store's static mSessionManager field and calls its static
 * getInstance(Context) again, so each read goes through a new instance. A value can therefore only
 * survive if the store saved it. The tests cover plain setters, the capped intrusion counter, the
 * list of locked apps, defaults when nothing is set, and the session's password digest and
 * timeout.
 */
package com.daltezo.spytools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/** Drops the kept instance, as a new process would, and asks for one again. */
	@SuppressWarnings("unchecked")
	static <T> T fresh(Class<T> c) throws Exception {
		// Each store class must declare a static field named mSessionManager and a public static
		// getInstance(Context). Otherwise reflection throws and the test fails.
		Field f = c.getDeclaredField("mSessionManager");
		f.setAccessible(true);
		// Nulling the static field makes the next getInstance build a new instance, as a fresh
		// process would.
		f.set(null, null);
		// invoke with a null target calls the static method, passing the Robolectric application
		// as the context.
		return (T) c.getMethod("getInstance", Context.class).invoke(null, RuntimeEnvironment.getApplication());
	}

	@Test
	public void storesKeepValuesAcrossInstances() throws Exception {
		fresh(StoreAppLock.class).setStore("com.app");
		fresh(StoreBackupDropbox.class).setStore(true);
		fresh(StoreBackupGoogleDrive.class).setStore(true);
		fresh(StoreLockScreen.class).setLock(true);
		fresh(StoreLogAccess.class).setStore(true);
		fresh(StorePackageName.class).setStore("com.pkg");
		fresh(StoreRecoveryPassword.class).setEmail("a@b.c");
		fresh(StoreRestore.class).setStore(true);
		fresh(StoreSplashScreen.class).setStore(true);
		assertEquals("com.app", fresh(StoreAppLock.class).getStore());
		assertTrue(fresh(StoreBackupDropbox.class).getStore());
		assertTrue(fresh(StoreBackupGoogleDrive.class).getStore());
		assertTrue(fresh(StoreLockScreen.class).getLock());
		assertTrue(fresh(StoreLogAccess.class).getStore());
		assertEquals("com.pkg", fresh(StorePackageName.class).getStore());
		assertEquals("a@b.c", fresh(StoreRecoveryPassword.class).getEmail());
		assertTrue(fresh(StoreRestore.class).getStore());
		assertTrue(fresh(StoreSplashScreen.class).getStore());
	}

	@Test
	public void intrusionCounterStopsAtFiftyAndClears() throws Exception {
		StoreNumberIntrusion store = fresh(StoreNumberIntrusion.class);
		// Sixty increments followed by a read of 50 show that the count stops growing at 50.
		for (int i = 0; i < 60; i++) {
			store.incrementIntrusion();
		}
		assertEquals(50, fresh(StoreNumberIntrusion.class).getStore());
		fresh(StoreNumberIntrusion.class).clearIntrusion();
		assertEquals(0, fresh(StoreNumberIntrusion.class).getStore());
	}

	@Test
	public void lockedAppsKeepACommaList() throws Exception {
		StoreAplicationLocked store = fresh(StoreAplicationLocked.class);
		// A store with nothing saved gives an empty list, not null.
		assertTrue(store.getStore().isEmpty());
		store.addApp("com.a");
		store.addApp("com.b");
		// The order of addition is kept when the list is read back through a new instance.
		assertEquals(Arrays.asList("com.a", "com.b"), fresh(StoreAplicationLocked.class).getStore());
		// The clear goes through the old instance but shows in a new one, so the state lives in
		// storage and not in the instance.
		store.clearStore();
		assertTrue(fresh(StoreAplicationLocked.class).getStore().isEmpty());
	}

	@Test
	public void defaultsWhenUnset() throws Exception {
		// With nothing stored, the catch-contact value reads 1 and the locale reads "en". Storing
		// 0 and reading it back shows that 0 counts as a real value, not as unset.
		assertEquals(1, fresh(StoreCatchContact.class).getStore());
		fresh(StoreCatchContact.class).setStore(0);
		assertEquals(0, fresh(StoreCatchContact.class).getStore());
		StoreLanguage lang = fresh(StoreLanguage.class);
		assertEquals("en", lang.getLocale());
		lang.setLocale("fr");
		lang.setStore(2);
		assertEquals("fr", fresh(StoreLanguage.class).getLocale());
		assertEquals(2, fresh(StoreLanguage.class).getStore());
	}

	@Test
	public void sessionKeepsPasswordMd5AndTimeout() throws Exception {
		SessionManager session = fresh(SessionManager.class);
		assertNull(session.getPassword());
		session.setPassword("1234");
		session.setLockedTimeOut(30000);
		SessionManager again = fresh(SessionManager.class);
		// The stored password is the MD5 hex digest of "1234", not the text itself.
		assertEquals("81aaec388138a8a2b5d0e79943c660c6", again.getPassword());
		assertEquals(30000, again.getLockedTimeOut());
	}
}
