/*
 * Encrypts and decrypts byte arrays, Base64 strings and whole files with symmetric ciphers. The
 * byte-array and file methods use AES with a key passed in by the caller, such as the bytes from
 * getKey, which SecretKeyHolder caches. encryptV1 and decryptV1 use DES keyed from the private key
 * field and wrap the ciphertext in Base64. On failure the methods print or swallow the exception
 * and return null or false.
 */
package com.daltezo.spytools.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

	/**
	 * Key material for encryptV1 and decryptV1; DESKeySpec reads the first 8 bytes of its UTF-8
	 * encoding.
	 */
	private static String key = "pL3xV8dQ";

	public static final String ALGORITHM = "AES";

	/**
	 * AES keys for the byte-array and file methods; getKey returns these bytes in the platform
	 * default charset, and Cipher.init accepts AES keys of only 16, 24 or 32 bytes.
	 */
	public static final String SECRET_KEY = "sT3bQ0vN4pG7zT2w";

	public static byte[] getKey() {
		byte[] keyBytes = SECRET_KEY.getBytes();

		return keyBytes;

	}

	/**
	 * The bare "AES" transformation takes the provider's default mode and padding, so data must be
	 * decrypted with the same transformation string. Any exception leaves result null.
	 */
	public static byte[] encrypt(final byte[] keys, final byte[] value) {
		byte[] result = null;
		try {

			final SecretKey key = new SecretKeySpec(keys, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM);

			cipher.init(Cipher.ENCRYPT_MODE, key);
			result = cipher.doFinal(value);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] decrypt(final byte[] keys, final byte[] value) {
		byte[] result = null;
		try {

			final SecretKey key = new SecretKeySpec(keys, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM);

			cipher.init(Cipher.DECRYPT_MODE, key);
			result = cipher.doFinal(value);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Static method used to encrypt string.
	 */
	public static String encryptV1(String input) {
		String encryptedString = null;
		// create DESKeySpec object of our key
		if (key != null && input != null) {
			try {
				// encryptV1 and decryptV1 both derive the same SecretKey from key. The Base64
				// DEFAULT flag used on the output matches the flag decryptV1 decodes with.
				DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF8"));
				// create SecretKeyFactory object
				SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
				// generate SecretKey object from SecretKeyFactory
				SecretKey secretKey = factory.generateSecret(desKeySpec);
				byte[] cleartext = input.getBytes("UTF8");

				Cipher cipher = Cipher.getInstance("DES");
				// initiate Cipher for Encryption with secretKey
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				encryptedString = Base64.encodeToString(
						cipher.doFinal(cleartext), Base64.DEFAULT);
			} catch (Exception e) {
				encryptedString = null;
			}
		}
		return encryptedString;
	}

	/**
	 * Static method used to decrypt string back to its original form
	 */
	public static String decryptV1(String input) {
		String decryptedString = null;
		if (key != null && input != null) {
			try {
				// A string that is not valid Base64, or a ciphertext with a bad length or padding,
				// throws and ends up as a null result.
				byte[] encryptedBytes = Base64.decode(input, Base64.DEFAULT);
				// create DESKeySpec object of out key
				DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF8"));
				// create SecretKeyFactory object
				SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
				// generate SecretKey object from SecretKeyFactory
				SecretKey secretKey = factory.generateSecret(desKeySpec);
				// create Cipher for decryption
				Cipher cipher = Cipher.getInstance("DES");
				// initiate Cipher for decryption with our secret key
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
				// Decrypt the encrypted data
				decryptedString = new String(decryptedBytes);
			} catch (Exception e) {
				decryptedString = null;
			}
		}

		return decryptedString;
	}

	/**
	 * The source is streamed through the cipher in 1 KB chunks. Closing the CipherOutputStream
	 * writes the final padded block and closes fos, so dstFile is complete only after close
	 * returns.
	 */
	public static boolean encrypt(byte[] secret, File srcFile, File dstFile) {
		try {
			Cipher aesCipher = Cipher.getInstance("AES");
			final SecretKey key = new SecretKeySpec(secret, ALGORITHM);
			aesCipher.init(Cipher.ENCRYPT_MODE, key);

			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(dstFile);
			CipherOutputStream cout = new CipherOutputStream(fos, aesCipher);

			byte[] buf = new byte[1024];
			int read;
			while ((read = fis.read(buf)) != -1)
				cout.write(buf, 0, read);

			fis.close();

			cout.flush();
			cout.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return false;
			} catch (Exception ee) {
				ee.printStackTrace();
				return false;
			}
		}
	}

	public static boolean decrypt(byte[] secret, File srcFile, File dstFile)
			throws Exception {
		try {
			Cipher aesCipher = Cipher.getInstance("AES");
			final SecretKey key = new SecretKeySpec(secret, ALGORITHM);
			aesCipher.init(Cipher.DECRYPT_MODE, key);

			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(dstFile);
			// CipherInputStream finalizes the cipher when the source ends, and closing cin also
			// closes fis.
			CipherInputStream cin = new CipherInputStream(fis, aesCipher);
			byte[] buf = new byte[1024];
			int read;
			while ((read = cin.read(buf)) != -1) {
				fos.write(buf, 0, read);
			}

			cin.close();

			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
