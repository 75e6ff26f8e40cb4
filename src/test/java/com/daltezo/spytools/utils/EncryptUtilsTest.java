/*
 * Round-trips data through EncryptUtils under Robolectric: byte arrays and files with the key from
 * SecretKeyHolder, and strings with the V1 methods. Failure shows as null for the byte and string
 * calls and as false for the file calls. The last test pins that for a wrong 16-byte key and for a
 * 5-byte key.
 */
package com.daltezo.spytools.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Longer than 16 bytes, so the round trip covers more than a single 16-byte block.
	 */
	private static final byte[] DATA = "hidden photo bytes, more than one block long".getBytes();

	@Test
	public void bytesRoundTripWithHeldKey() {
		byte[] key = SecretKeyHolder.getKey();
		// The held key must be exactly 16 bytes long.
		assertEquals(16, key.length);
		byte[] sealed = EncryptUtils.encrypt(key, DATA);
		assertFalse(Arrays.equals(DATA, sealed));
		assertArrayEquals(DATA, EncryptUtils.decrypt(key, sealed));
	}

	@Test
	public void stringRoundTripV1() {
		String sealed = EncryptUtils.encryptV1("secret text");
		assertNotEquals("secret text", sealed);
		assertEquals("secret text", EncryptUtils.decryptV1(sealed));
		// Input that is not a sealed V1 string yields null rather than an exception.
		assertNull(EncryptUtils.decryptV1("not base64 cipher"));
	}

	@Test
	public void fileRoundTripAnswersTrue() throws Exception {
		byte[] body = new byte[5000];
		for (int i = 0; i < body.length; i++) {
			// i * 31 cast to byte varies from one byte to the next: i = 9 gives 279, which is
			// stored as 23. A shifted or dropped byte therefore breaks the comparison.
			body[i] = (byte) (i * 31);
		}
		File src = tmp.newFile("src");
		File enc = tmp.newFile("enc");
		File dec = tmp.newFile("dec");
		Files.write(src.toPath(), body);
		assertTrue(EncryptUtils.encrypt(SecretKeyHolder.getKey(), src, enc));
		assertTrue(EncryptUtils.decrypt(SecretKeyHolder.getKey(), enc, dec));
		assertArrayEquals(body, Files.readAllBytes(dec.toPath()));
	}

	@Test
	public void wrongKeyFails() throws Exception {
		// Sixteen characters, so the key has the accepted length but differs from the held key.
		byte[] other = "another key 16 b".getBytes();
		assertNull(EncryptUtils.decrypt(other, EncryptUtils.encrypt(SecretKeyHolder.getKey(), DATA)));
		// A 5-byte key is refused on encrypt, with null for bytes here and false for files below.
		assertNull(EncryptUtils.encrypt(new byte[5], DATA));
		File src = tmp.newFile("src");
		File enc = tmp.newFile("enc");
		Files.write(src.toPath(), DATA);
		assertTrue(EncryptUtils.encrypt(SecretKeyHolder.getKey(), src, enc));
		assertFalse(EncryptUtils.decrypt(other, enc, tmp.newFile("dec")));
		assertFalse(EncryptUtils.encrypt(new byte[5], src, tmp.newFile("enc2")));
	}
}
