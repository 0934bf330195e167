/*
 * Writes a string to a file and reads a file back whole, both as UTF-8, closing each stream even
 * on failure.
 */
package com.jaldarix.core.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
	/**
	 * Replaces any existing content; a missing parent folder throws FileNotFoundException.
	 */
	public static void write(String str, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(str.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A missing file throws FileNotFoundException.
	 */
	public static String toString(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
