/*
 * Keeps key/value string pairs in insertion order and allows repeated keys; get(String) returns
 * the first value stored for a key, or null.
 */
package com.mivilin.rescuesdk.internal.util;

import java.util.ArrayList;

/**
 * A data structure that can store multiple key-value pairs.
 */
public class MultiMap {

	public static class Entry {
		public final String key;
		public final String value;

		public Entry(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	final ArrayList<Entry> mArray = new ArrayList<Entry>();

	public MultiMap() {

	}

	public MultiMap(String to) {
		// Each line is parsed as "key@value".
		String[] kv = to.split("\\n");
		for (int i = 0; i < kv.length; ++i)
			add(kv[i]);
	}

	public void add(String entry) {
		if (entry == null)
			return;
		// Whitespace-only lines and lines without "@" are skipped; key and value are not trimmed.
		if (entry.trim().length() <= 0)
			return;

		// Splits at the first "@", so "a@b@c" gives key "a" and value "b@c".
		final int idx = entry.indexOf("@");
		if (idx == -1)
			return;

		final String key = entry.substring(0, idx);
		final String value = entry.substring(idx + 1);

		add(key, value);
	}

	public void add(String key, String value) {
		mArray.add(new Entry(key, value));
	}

	public String get(String key) {

		for (Entry e : mArray) {
			if (e.key.contentEquals(key))
				return e.value;
		}

		return null;
	}

	public Entry get(int idx) {
		return mArray.get(idx);
	}

	public int size() {
		return mArray.size();
	}

	@Override
	public String toString() {
		// Example output: "{ a => b, c => d, }", trailing separator included.
		StringBuilder builder = new StringBuilder();

		builder.append("{ ");
		for (Entry e : mArray) {
			builder.append(e.key);
			builder.append(" => ");
			builder.append(e.value);
			builder.append(", ");
		}
		builder.append("}");
		return builder.toString();
	}

}
