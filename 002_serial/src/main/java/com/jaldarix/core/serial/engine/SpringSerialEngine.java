/*
 * Objects must implement Serializable. A read must pass the same compress flag as its write, since
 * the GZIP layer is added only when the flag is set. The two static serializer instances are
 * shared by every call.
 */
package com.jaldarix.core.serial.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.springframework.core.serializer.DefaultDeserializer;
import org.springframework.core.serializer.DefaultSerializer;

/**
 * Java serialization through Spring's serializer, GZIP-compressed when asked, to a file or a byte
 * array.
 */
public class SpringSerialEngine implements SerialEngine {

	private static DefaultSerializer serializer = new DefaultSerializer();
	private static DefaultDeserializer deserializer = new DefaultDeserializer();

	@Override
	public boolean serialize(Object obj, String fullpath, boolean compress) throws IOException{
		OutputStream output = null;
		
		try{
			// Made absolute so a bare name such as value.bin still has a parent folder.
			File file = new File(fullpath).getAbsoluteFile();
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			// Opening truncates any existing file at this path.
			output = new FileOutputStream(file);
			if(compress){
				output = new GZIPOutputStream(output);
			}
			
			serializer.serialize(obj, output);
			// Failures surface as IOException; false is never returned.
			return true;
		} finally {
			if(output!=null){
				output.close();
			}
		}
	}
	
	@Override
	public Object deserialize(String fullpath, boolean uncompress) throws IOException{
		InputStream input = null;
		
		try{
			// A missing file throws before any stream exists, so the finally has nothing to close.
			input = new FileInputStream(fullpath);
			if(uncompress){
				// The GZIP header is checked here, so uncompressed data fails at once.
				input = new GZIPInputStream(input);
			}
			
			return deserializer.deserialize(input);
		} finally {
			if(input!=null){
				input.close();
			}
		}
	}

	@Override
	public byte[] serialize(Object obj, boolean compress) throws Exception{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		OutputStream output = compress ? new GZIPOutputStream(os) : os;
		
		try{
			serializer.serialize(obj, output);
		} finally {
			// Closing finishes the GZIP stream, so toByteArray comes after it.
			output.close();
		}
		return os.toByteArray();
	}

	@Override
	public Object deserialize(byte[] bytes, boolean uncompress) throws Exception{
		InputStream input = new ByteArrayInputStream(bytes);
		
		try{
			if(uncompress){
				// If that header check throws, input is still the byte stream and is closed below.
				input = new GZIPInputStream(input);
			}
			
			return deserializer.deserialize(input);
		} finally {
			input.close();
		}
	}
	
}
