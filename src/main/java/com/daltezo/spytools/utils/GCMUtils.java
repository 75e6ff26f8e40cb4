/*
 * Constants for push registration: the sender id, the server endpoint, the broadcast action and
 * extra key that pass a message, and a log tag.
 */
package com.daltezo.spytools.utils;

public final class GCMUtils {
	public static final String SENDER_ID = "";

	public static String SERVER_URL = "http://push.vendor.example/partnerweb/pages/ws_reg_device";

	static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "HurtLocker GCM";

}
