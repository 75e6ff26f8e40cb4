/*
 * Checks three small utilities with plain JUnit: the notification id allocator, the keyed serial
 * executor and the Serializable list wrappers. Each test builds its own data, and the id test
 * releases every id it took from the shared static allocator before it ends.
 */
package com.daltezo.spytools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltezo.spytools.objects.ArrayBlackContactSerializable;
import com.daltezo.spytools.objects.ArrayGroupContactSerializable;
import com.daltezo.spytools.objects.ArraySmsCallLogSerializable;
import com.daltezo.spytools.objects.ContactObject;
import com.daltezo.spytools.objects.GroupContactObject;
import com.daltezo.spytools.objects.SmsCalLogObject;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CallsTest {

	@Test
	public void notificationIdsLowestFreeAndReused() {
		int a = NotificationIdManager.obtainAnId();
		int b = NotificationIdManager.obtainAnId();
		int c = NotificationIdManager.obtainAnId();
		// Three calls in a row give consecutive ids, for example a = 1 gives b = 2 and c = 3, so
		// each call takes the next number up.
		assertEquals(Arrays.asList(a + 1, a + 2), Arrays.asList(b, c));
		NotificationIdManager.removeId(b);
		// Freeing b leaves a gap, and the next call fills it rather than going past c. The call
		// after that takes c + 1.
		assertEquals(b, NotificationIdManager.obtainAnId());
		assertEquals(c + 1, NotificationIdManager.obtainAnId());
		// Releases a, b, c and c + 1 so ids still held in this static allocator do not shift the
		// numbers that later tests see.
		for (int id = a; id <= c + 1; id++) {
			NotificationIdManager.removeId(id);
		}
	}

	@Test
	public void serialExecutorRunsAKeyOnce() {
		AtomicInteger runs = new AtomicInteger();
		// Runnable::run as the inner executor runs each task on the calling thread, so the count
		// is final as soon as execute returns.
		SerialExecutor executor = new SerialExecutor(Runnable::run);
		executor.execute("backup", runs::incrementAndGet);
		executor.execute("backup", runs::incrementAndGet);
		executor.execute("restore", runs::incrementAndGet);
		// The second "backup" call adds nothing and "restore" runs, giving 2: a key that already
		// ran is skipped and a new key is not.
		assertEquals(2, runs.get());
	}

	@Test
	public void arrayWrappersSurviveSerialisation() throws Exception {
		ArrayList<ContactObject> contacts = new ArrayList<>(Arrays.asList(new ContactObject(), new ContactObject()));
		ArrayList<GroupContactObject> groups = new ArrayList<>(Arrays.asList(new GroupContactObject()));
		ArrayList<SmsCalLogObject> logs = new ArrayList<>(Arrays.asList(new SmsCalLogObject(), new SmsCalLogObject(), new SmsCalLogObject()));
		// Each wrapper is written out and read back through copy. Its list must then have the size
		// and element class it went in with.
		check(2, ContactObject.class, ((ArrayBlackContactSerializable) copy(new ArrayBlackContactSerializable(contacts))).getArray());
		check(1, GroupContactObject.class, ((ArrayGroupContactSerializable) copy(new ArrayGroupContactSerializable(groups))).getArray());
		check(3, SmsCalLogObject.class, ((ArraySmsCallLogSerializable) copy(new ArraySmsCallLogSerializable(logs))).getArray());
	}

	private static void check(int size, Class<?> type, List<?> list) {
		assertEquals(size, list.size());
		for (Object o : list) {
			assertTrue(type.isInstance(o));
		}
	}

	/**
	 * Serialises value into an in-memory byte array and deserialises it, giving an object graph
	 * built only from the serialised form.
	 */
	private static Object copy(Serializable value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(value);
		return new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
	}
}
