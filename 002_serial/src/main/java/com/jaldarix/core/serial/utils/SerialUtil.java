/*
 * Routes objects through a chosen SerialEngine, or the engineDefault field, to files or byte
 * arrays, and reads and writes JSON files through JsonUtil and FileUtil. On the file path, an
 * object whose class carries @Serial is first flattened into nested maps of its public fields, and
 * the valueType overloads rebuild a typed object from such a map. Byte-array calls pass objects
 * through unchanged. Exceptions that a method catches are logged with logException and turned into
 * false or null.
 */
package com.jaldarix.core.serial.utils;

import com.esotericsoftware.kryo.KryoException;
import com.jaldarix.core.base.utils.BaseUtil;
import com.jaldarix.core.base.utils.EnumUtil;
import com.jaldarix.core.base.utils.FileUtil;
import com.jaldarix.core.base.utils.JsonUtil;
import com.jaldarix.core.base.utils.ReflectUtil;
import com.jaldarix.core.serial.annotation.Serial;
import com.jaldarix.core.serial.engine.KryoSerialEngine;
import com.jaldarix.core.serial.engine.SerialEngine;
import com.jaldarix.core.serial.engine.SpringSerialEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialUtil extends BaseUtil {
	private static Logger log = LoggerFactory.getLogger(SerialUtil.class);
	
	/**
	 * Each overload without an engine argument reads this field at call time, so reassigning it
	 * switches all of them; it is a separate SpringSerialEngine instance from engineSpring.
	 */
	public static SerialEngine engineDefault = new SpringSerialEngine();
	public static SerialEngine engineKryo = new KryoSerialEngine();
	public static SerialEngine engineSpring = new SpringSerialEngine();
	
	public static boolean serialize(Object obj, String fullpath){
		return serialize(obj, fullpath, false);
	}
	public static boolean serialize(Object obj, String fullpath, boolean compress){
		return serialize(engineDefault, obj, fullpath, compress);
	}
	
	public static boolean serialize(SerialEngine engine, Object obj, String fullpath){
		return serialize(engine, obj, fullpath, false);
	}
	/**
	 * Only IOException is caught and turned into false; runtime exceptions from the engine or from
	 * the conversion reach the caller.
	 */
	public static boolean serialize(SerialEngine engine, Object obj, String fullpath, boolean compress){
		try {
			return engine.serialize(
				buildSerialObject(obj),
				fullpath, compress
			);
		} catch (IOException e) {
			log.error(String.format("IOException on Serialize('%s', '%s', %s)", 
					obj.toString(),
					fullpath,
					String.valueOf(compress)));
			logException(log, e);
		}
		
		return false;
	}

	public static Object deserialize(String fullpath){
		return deserialize(fullpath, false);
	}
	public static Object deserialize(String fullpath, boolean uncompress){
		return deserialize(engineDefault, fullpath, uncompress);
	}
	
	public static Object deserialize(SerialEngine engine, String fullpath){
		return deserialize(engine, fullpath, false);
	}
	public static Object deserialize(SerialEngine engine, String fullpath, boolean uncompress){
		try {
			return engine.deserialize(fullpath, uncompress);
		} catch (KryoException e) {
			log.error(String.format("KryoException Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		} catch (IOException e) {
			log.error(String.format("IOException Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		} catch (IllegalArgumentException e) {
			log.error(String.format("IllegalArgumentException Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		} catch (Exception e) {
			log.error(String.format("Exception Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		}
			
		return null;
	}
	
	/**
	 * Map 구조 사용시 
	 */
	public static <T> T deserialize(String fullpath, Class<T> valueType) {
		return deserialize(fullpath, false, valueType);
	}
	/**
	 * Map 구조 사용시 
	 */
	public static <T> T deserialize(SerialEngine engine, String fullpath, Class<T> valueType) {
		return deserialize(engine, fullpath, false, valueType);
	}
	/**
	 * Map 구조 사용시 
	 */
	public static <T> T deserialize(String fullpath, boolean uncompress, Class<T> valueType) {
		return deserialize(engineDefault, fullpath, uncompress, valueType);
	}
	/**
	 * Map 구조 사용시 
	 */
	public static <T> T deserialize(SerialEngine engine, String fullpath, boolean uncompress, Class<T> valueType) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)engine.deserialize(fullpath, uncompress);
			// Nothing read (a stored null, or a missing file with the Kryo engine) reads as null.
			return map == null ? null : buildDeserialObject(map, valueType);
		} catch (ClassCastException e) {
			log.error(String.format("ClassCastException Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		} catch (KryoException e) {
			log.error(String.format("KryoException Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		} catch (IOException e) {
			log.error(String.format("IOException Deserializing:%s, uncompress:%s", 
					fullpath, uncompress));
			logException(log, e);
		}
		
		return null;
	}
	/**
	 * Map 구조 사용시 
	 */
	public static <T> T deserializeFromMap(Map<String, Object> map, Class<T> valueType) {
		return buildDeserialObject(map, valueType);
	}
	
// jbytes Interface
	public static byte[] serialize(Object obj){
		return serialize(obj, false);
	}
	public static byte[] serialize(Object obj, boolean compress){
		return serialize(engineDefault, obj, compress);
	}
	
	public static byte[] serialize(SerialEngine engine, Object obj, boolean compress){
		try {
			return engine.serialize(obj, compress);
		} catch (KryoException e) {
			log.error(String.format("KryoException Serialize:%s", obj.toString()));
			logException(log, e);
		} catch (Exception e) {
			log.error(String.format("Exception Serialize:%s", obj.toString()));
			logException(log, e);
		}
			
		return null;
	}

	public static Object deserialize(byte[] bytes){
		return deserialize(bytes, false);
	}
	public static Object deserialize(byte[] bytes, boolean uncompress){
		return deserialize(engineDefault, bytes, uncompress);
	}
	public static Object deserialize(SerialEngine engine, byte[] bytes, boolean uncompress){
		try {
			return engine.deserialize(bytes, uncompress);
		} catch (KryoException e) {
			log.error(String.format("Error Deserialize:%s", bytes.toString()));
			logException(log, e);
		} catch (Exception e) {
			logException(log, e);
		}
			
		return null;
	}
	
// Json Interface	
	public static boolean serializeToJson(Object obj, String fullpath){
		return serializeToJson(obj, fullpath, "default");
	}
	/**
	 * The strategy name is passed to JsonUtil.toJson unchanged. Only IOException is caught and
	 * yields false; other exceptions propagate.
	 */
	public static boolean serializeToJson(Object obj, String fullpath, String strategy){
		try{
			File file = new File(fullpath).getAbsoluteFile();
			// Missing parent directories are created first.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			FileUtil.write(JsonUtil.toJson(obj, strategy), file);
			return true;
		} catch (IOException e) {
			log.error(String.format("IOException on Serialize('%s', '%s')", 
					obj.toString(),
					fullpath));
			logException(log, e);
			return false;
		}
	}
	
	public static <T> T deserializeFromJson(String fullpath, Class<T> valueType) {
		return deserializeFromJson(fullpath, valueType, "default");
	}
	/**
	 * The whole file is read into a string before parsing. FileNotFoundException is caught before
	 * its parent IOException so a missing file gets its own log line; both cases yield null.
	 */
	public static <T> T deserializeFromJson(String fullpath, Class<T> valueType, String strategy) {
		try {
			File file = new File(fullpath);
			String json = FileUtil.toString(file);
			return JsonUtil.fromJson(json, valueType, strategy);
		} catch (KryoException e) {
			log.error(String.format("KryoException Deserializing:%s", 
					fullpath));
			logException(log, e);
		} catch (FileNotFoundException e) {
			log.error(String.format("FileNotFoundException Deserializing:%s",
					fullpath));
			logException(log, e);
		} catch (IOException e) {
			log.error(String.format("IOException Deserializing:%s", 
					fullpath));
			logException(log, e);
		}
		
		return null;
	}
	
	private static Object buildSerialObject(Object obj){
		// null field values are stored as they are
		if(obj != null && obj.getClass().isAnnotationPresent(Serial.class)){
			try{
				Map<String, Object> map = new HashMap<String, Object>();
				
				// getFields returns inherited and static public fields too, and each becomes a
				// key.
				Field[] fields = obj.getClass().getFields();
				for(Field field : fields){
					map.put(field.getName(), buildSerialObject(ReflectUtil.get(obj, field)));
				}
				
				return map;
			} catch (IllegalArgumentException e) {
				logException(log, e);
			} catch (IllegalAccessException e) {
				logException(log, e);
			}
		}
		
		return obj;
	}
	/**
	 * Map 구조 사용시 
	 */
	@SuppressWarnings("unchecked")
	private static <T> T buildDeserialObject(Map<String, Object> map, Class<T> valueType){
		try{
			T t = ReflectUtil.newInstance(valueType);
			
			Field[] fields = valueType.getFields();
			for(Field field : fields){
				Object val = map.get(field.getName());
				// Enum fields are checked first, so their stored value always goes through
				// EnumUtil.newInstance with the field's type, even when it is a map.
				if(field.getType().isEnum()){
					ReflectUtil.set(t, field, EnumUtil.newInstance(field.getType(), val));
				}else if(val instanceof Map){
					ReflectUtil.set(t, field, 
						buildDeserialObject((Map<String, Object>)val, field.getType())
					);
				}else{
					ReflectUtil.set(t, field, val);
				}
			}
			
			return t;
		} catch (InstantiationException e) {
			logException(log, e);
		} catch (IllegalAccessException e) {
			logException(log, e);
		}
		
		return null;
	}
}
