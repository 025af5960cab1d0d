/*
 * Checks that the native key-value store keeps its data when init is called again on the same
 * folder. It writes, overwrites, stores an empty value and removes keys, including one never
 * written. After reopening, the test expects the last value written for each key, the empty string
 * still present as a value, removed keys absent, and the key list holding exactly the three keys
 * that remain.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start loads the native store (ULauncherApplication); the test opens it again on its own folder. */
@RunWith(RobolectricTestRunner.class)
public class NativeMethodsTest {
	@Test
	public void storeKeepsValuesAcrossReopen() throws Exception {
		File dir = Files.createTempDirectory("store").toFile();
		NativeMethods.init(dir.getPath());
		String key = "channel_order~intent:#Intent;package=a.b;end";
		// The value mixes multi-byte UTF-8 characters with one outside the Basic Multilingual
		// Plane (a surrogate pair in Java), so the round trip must keep every character of the
		// text.
		NativeMethods.putData(key, "{\"t\":\"Zürich ☂ 𝄞\"}");
		NativeMethods.putData("city", "Oslo");
		NativeMethods.putData("city", "Bergen");
		NativeMethods.putData("empty", "");
		NativeMethods.putData("gone", "x");
		NativeMethods.removeData("gone");
		NativeMethods.removeData("never");

		assertNull(NativeMethods.getData("gone"));
		assertArrayEquals(new String[] {""}, NativeMethods.getData("empty"));

		NativeMethods.init(dir.getPath());
		assertArrayEquals(new String[] {"Bergen"}, NativeMethods.getData("city"));
		assertArrayEquals(new String[] {"{\"t\":\"Zürich ☂ 𝄞\"}"}, NativeMethods.getData(key));
		assertArrayEquals(new String[] {""}, NativeMethods.getData("empty"));
		assertNull(NativeMethods.getData("gone"));
		String[] keys = NativeMethods.getDataDefault();
		Arrays.sort(keys);
		assertEquals(Arrays.asList(key, "city", "empty"), Arrays.asList(keys));
	}
}
