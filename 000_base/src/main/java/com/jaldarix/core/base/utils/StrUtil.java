/*
 * Null-safe checks that a string or string array holds anything.
 */
package com.jaldarix.core.base.utils;

public class StrUtil {
	public static boolean isNotEmpty(String str) {
		return str != null && !str.isEmpty();
	}

	public static boolean isNotEmpty(String[] strs) {
		return strs != null && strs.length > 0;
	}
}
