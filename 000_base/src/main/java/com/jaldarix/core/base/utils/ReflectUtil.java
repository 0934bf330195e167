/*
 * Thin wrappers over reflective field access and no-argument construction that pass reflection
 * exceptions up to the caller.
 */
package com.jaldarix.core.base.utils;

import java.lang.reflect.Field;

public class ReflectUtil {
	public static Object get(Object obj, Field field) throws IllegalAccessException {
		return field.get(obj);
	}

	public static void set(Object obj, Field field, Object value) throws IllegalAccessException {
		field.set(obj, value);
	}

	/**
	 * Needs an accessible no-argument constructor.
	 */
	@SuppressWarnings("deprecation")
	public static <T> T newInstance(Class<T> type) throws InstantiationException, IllegalAccessException {
		return type.newInstance();
	}
}
