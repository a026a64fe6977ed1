/*
 * Stores and reads string, int and boolean values in one shared preferences file opened in
 * multi-process mode, with every call holding one static lock. Each write opens the file, puts one
 * value and commits it before the lock is released. Each read opens the file and returns the
 * stored value, or the given default.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MultProcessPrefrecenSharedUtil {
	/**
	 * All six methods share this lock, so calls from threads of one process never overlap. It does
	 * not coordinate separate processes.
	 */
	static Object lock = new Object();

	public static void write(Context context, String key, String str) {
		synchronized (lock) {
			SharedPreferences read = context.getSharedPreferences(
					"com.cyrero.movetime.prefrence.account", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor write = read.edit();
			write.putString(key, str);
			// commit writes to storage before returning, so a read made afterwards sees the new
			// value.
			write.commit();
		}
	}

	public static void write(Context context, String key, int str) {
		synchronized (lock) {
			SharedPreferences read = context.getSharedPreferences(
					"com.cyrero.movetime.prefrence.account", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor write = read.edit();
			write.putInt(key, str);
			write.commit();
		}
	}

	public static void write(Context context, String key, boolean str) {
		synchronized (lock) {
			SharedPreferences read = context.getSharedPreferences(
					"com.cyrero.movetime.prefrence.account", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor write = read.edit();
			write.putBoolean(key, str);
			write.commit();
		}
	}

	public static String read(Context context, String key, String defValue) {
		String value = "";
		synchronized (lock) {
			SharedPreferences read = context.getSharedPreferences(
					"com.cyrero.movetime.prefrence.account", Context.MODE_MULTI_PROCESS);
			// Returns defValue when the key is absent.
			value = read.getString(key, defValue);
		}
		return value;

	}

	public static boolean read(Context context, String key, boolean defValue) {
		boolean value = false;
		synchronized (lock) {
			SharedPreferences read = context.getSharedPreferences(
					"com.cyrero.movetime.prefrence.account", Context.MODE_MULTI_PROCESS);
			value = read.getBoolean(key, defValue);
		}
		return value;

	}

	public static int read(Context context, String key, int defValue) {
		int value = 0;
		synchronized (lock) {
			SharedPreferences read = context.getSharedPreferences(
					"com.cyrero.movetime.prefrence.account", Context.MODE_MULTI_PROCESS);
			value = read.getInt(key, defValue);
		}
		return value;

	}

}
