package com.jaldarix.core.base.utils;

public class EnumUtil {
	/**
	 * The constant of type that value names; null for null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object newInstance(Class type, Object value) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		return Enum.valueOf(type, value.toString());
	}
}
