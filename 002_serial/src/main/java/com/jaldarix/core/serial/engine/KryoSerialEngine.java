/*
 * Writes objects with Kryo to files or byte arrays and reads them back, through one static Kryo
 * instance shared by every engine object. A static block registers Joda chronologies, DateTime and
 * three list types when the class loads, before any method can run. Each method holds the
 * instance's lock only around its single write or read of class plus object, and closes its Output
 * or Input in a finally block.
 */
package com.jaldarix.core.serial.engine;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

import de.javakaffee.kryoserializers.jodatime.JodaDateTimeSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.ISOChronology;

public class KryoSerialEngine implements SerialEngine {

	/**
	 * Buffer size in bytes for the file methods only; the byte-array methods build their Output
	 * and Input with Kryo's default sizes.
	 */
	private final static int maxBufferSize = 1024;
	/**
	 * Static, so all engine instances share this one Kryo and its registrations, and all of them
	 * contend for its lock.
	 */
	@SuppressWarnings("rawtypes")
	private static Kryo kryo = new Kryo();
	
	static {
        // Registration order fixes the class IDs written to the stream, so reordering or inserting
        // entries makes earlier data read back as the wrong types. Chronologies are rebuilt
        // through their factory rather than field by field, so any ISOChronology reads back as the
        // UTC instance, the only one whose fields can be written.
        kryo.register(
    		ISOChronology.class,
    		new FieldSerializer<ISOChronology>(kryo, ISOChronology.class) {
                @Override
                @SuppressWarnings("rawtypes")
                public ISOChronology create(Kryo kryo, Input input, Class<ISOChronology> type) {
                    return ISOChronology.getInstanceUTC();
                }
            }
        );
        kryo.register(
    		GregorianChronology.class,
    		new FieldSerializer<GregorianChronology>(kryo, GregorianChronology.class) {
                @Override
                @SuppressWarnings("rawtypes")
                public GregorianChronology create(Kryo kryo, Input input, Class<GregorianChronology> type) {
                    return GregorianChronology.getInstanceUTC();
                }
            }
        );
        // DateTime gets its own serializer from the kryo-serializers library instead of a field
        // serializer.
        kryo.register(DateTime.class, new JodaDateTimeSerializer());
        kryo.register(List.class);
        kryo.register(ArrayList.class);
        kryo.register(LinkedList.class);
    }
    
	/**
	 * Returns true after a complete write; every failure propagates, since the catch only
	 * rethrows. Closing the Output in finally flushes its buffer into the file and closes the file
	 * stream; if opening the file throws, output is still null and nothing is closed.
	 */
	@Override
	public boolean serialize(Object obj, String fullpath, boolean compress) throws IOException{
		Output output = null;
		
		try{
			File file = new File(fullpath).getAbsoluteFile();
			// The mkdirs result is not checked; if the directories cannot be made, the
			// FileOutputStream constructor throws instead.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			OutputStream outputStream = new FileOutputStream(file);
			output = new Output(outputStream, maxBufferSize);
			
			// The class is written with the object, so reading needs no expected type. The shared
			// Kryo instance is not thread-safe, so each use holds its lock.
			synchronized (kryo) {
				kryo.writeClassAndObject(output, obj);
			}
			return true;
		} catch(Exception e){
			throw e;
		} finally {
			if(output!=null){
				output.close();
			}
		}
	}
	
	/**
	 * A path that cannot be opened, whether missing or unreadable, gives null rather than an
	 * exception; errors while reading, such as KryoException, propagate unchanged.
	 */
	@Override
	public Object deserialize(String fullpath, boolean uncompress) throws IOException{
		Input input = null;
		
		try{
			InputStream inputStream = new FileInputStream(fullpath);
			input = new Input(inputStream, maxBufferSize);
			
			synchronized (kryo) {
				return kryo.readClassAndObject(input);
			}
		}catch (FileNotFoundException e) {
			return null;
		}catch (KryoException e) {
			throw e;
		} catch(Exception e){
			throw e;
		} finally {
			if(input!=null){
				input.close();
			}
		}
	}

	@Override
	public byte[] serialize(Object obj, boolean compress) throws Exception{
		Output output = null;
		
		try{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
	        output = new Output(os);
	        synchronized (kryo) {
	        	kryo.writeClassAndObject(output, obj);
	        }
			
			// Output buffers in memory, so without this flush the returned array could lack the
			// last bytes written or all of them.
			output.flush();
			return os.toByteArray();
		} catch(Exception e){
			throw e;
		} finally {
			if(output!=null){
				output.close();
			}
		}
	}

	@Override
	public Object deserialize(byte[] bytes, boolean uncompress) throws Exception{
		Input input = null;
		
		try{
			// An empty array reads as null; a null array throws NullPointerException here, which
			// the catch rethrows.
			if(bytes.length==0){
				return null;
			}
			
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			input = new Input(is);
			
			synchronized (kryo) {
				return kryo.readClassAndObject(input);
			}
		}catch (KryoException e) {
			throw e;
		} catch(Exception e){
			throw e;
		} finally {
			if(input!=null){
				input.close();
			}
		}
	}
	
}
