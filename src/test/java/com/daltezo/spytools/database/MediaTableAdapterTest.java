/*
 * Checks the media table adapter against Robolectric's database. Rows are added, listed by type,
 * renamed, given a duration and removed. The listing is also run where the parent of the storage
 * folder cannot be listed.
 */
package com.daltezo.spytools.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTableAdapterTest {

	@Test
	public void storesListsRenamesAndRemovesThroughTheProvider() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		MediaTableAdapter table = MediaTableAdapter.getInstance(context);
		// Paths are built under the parent of the app's external files folder.
		String root = context.getExternalFilesDir(null).getParentFile().getAbsolutePath();
		// Two audio rows of type 3 are added, plus a type-2 video row that the type-3 listing must
		// leave out.
		long first = table.add(root + "/a", 3, "a.wav", "wav", new byte[] { 1, 2 }, 0, null);
		long second = table.add(root + "/b", 3, "b.wav", "wav", null, 61500, null);
		table.add(root + "/c", 2, "c.mp4", "mp4", null, 1000, "640x480");
		assertTrue(first > 0 && second > first);

		// Newest rows come first, so b, added second, is at index 0. Its 61500 ms show as
		// 00:01:01.5, which is one minute and 1.5 seconds.
		List<MediaStorageItem> audio = table.getDataByType(3);
		assertEquals(2, audio.size());
		assertEquals("b.wav", audio.get(0).getName());
		assertEquals("00:01:01.5", audio.get(0).getDuration());
		assertEquals("00:00:00.1", audio.get(1).getDuration());

		// After the rename and a 2000 ms duration, the row is still second in the list and its
		// thumbnail is untouched.
		assertTrue(table.renameFile(first, "x.wav", root + "/x"));
		assertTrue(table.updateDuration(2000, first));
		MediaStorageItem renamed = table.getDataByType(3).get(1);
		assertEquals("x.wav", renamed.getName());
		assertEquals(root + "/x", renamed.getPath());
		assertEquals("00:00:02.0", renamed.getDuration());
		assertArrayEquals(new byte[] { 1, 2 }, table.getThumbnail(first));

		// remove reports one row, and afterwards the thumbnail lookup for that id gives null.
		assertEquals(1, table.remove(first));
		assertNull(table.getThumbnail(first));
		assertEquals(1, table.getDataByType(3).size());
	}

	@Test
	public void listsRowsWhereTheStorageParentCannotBeListed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With external storage placed below a plain file, the sdcard folder cannot exist. The row
		// with a relative path must still appear both in the type listing and in the full listing.
		File parent = File.createTempFile("storage", "");// a file: listing it gives null
		ShadowEnvironment.setExternalStorageDirectory(new File(parent, "sdcard").toPath());
		MediaTableAdapter table = MediaTableAdapter.getInstance(RuntimeEnvironment.getApplication());
		table.add("/DCIM/a", 1, "a.jpg", "jpg", null, 0, null);
		assertEquals(1, table.getDataByType(1).size());
		assertEquals(1, table.getAll().size());
	}
}
