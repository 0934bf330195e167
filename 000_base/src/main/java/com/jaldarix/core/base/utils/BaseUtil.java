/*
 * Logs an exception at error level with its stack trace.
 */
package com.jaldarix.core.base.utils;

import org.slf4j.Logger;

public class BaseUtil {
	protected static void logException(Logger log, Exception e) {
		log.error(e.toString(), e);
	}
}
