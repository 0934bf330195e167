/*
 * Declares an engine's two storage paths, files and byte arrays, each as a serialize and
 * deserialize pair with a compression flag.
 */
package com.jaldarix.core.serial.engine;

import java.io.IOException;

public interface SerialEngine {
	boolean serialize(Object obj, String filepath, boolean compress) throws IOException;
	Object deserialize(String filepath, boolean uncompress) throws IOException;
	
	byte[] serialize(Object obj, boolean compress) throws Exception;
	Object deserialize(byte[] bytes, boolean uncompress) throws Exception;
}
