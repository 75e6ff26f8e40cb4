/*
 * Reads the EncryptUtils key array on the first call and returns the same array afterwards.
 */
package com.daltezo.spytools.utils;

public class SecretKeyHolder {

	private static byte[] key = null;

	public static byte[] getKey() {
		if (key == null) {
			key = EncryptUtils.getKey();
		}

		return key;
	}

}
