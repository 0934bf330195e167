/*
 * Exercises SerialUtil: file and byte round trips through its Spring and Kryo engines, flattening
 * of @Serial objects to maps and back, JSON under @SerialIgnore strategies, and the null returned
 * when a read fails. It also runs Kryo round trips while another thread uses the same engine, and
 * round-trips a Joda date under a non-UTC zone.
 */
package com.jaldarix.core.serial.utils;

import static org.junit.Assert.*;

import com.jaldarix.core.serial.annotation.Serial;
import com.jaldarix.core.serial.annotation.SerialIgnore;
import com.jaldarix.core.serial.engine.SerialEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerialUtilTest {
	public enum Color { RED, BLUE }

	@Serial
	public static class Part {
		public String name;
		public Color color;
		public Part inner;
	}

	@SerialIgnore(value = "secret", strategy = "public")
	public static class Account {
		public String name;
		public String secret;
		/**
		 * pin is dropped only from the card field's JSON under public.
		 */
		@SerialIgnore(value = "pin", strategy = "public")
		public Card card;
	}

	public static class Card {
		public String number;
		public String pin;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> value = new ArrayList<>(Arrays.asList("a", "b"));

	@Test
	public void filesRoundTripThroughEachEngine() {
		// new/dir does not exist yet, so the write must create it.
		String path = tmp.getRoot() + "/new/dir/value.bin";
		assertTrue(SerialUtil.serialize(value, path));
		assertEquals(value, SerialUtil.deserialize(path));
		// Each engine overwrites the same path and reads back with the same compress flag.
		assertTrue(SerialUtil.serialize(SerialUtil.engineSpring, value, path, true));
		assertEquals(value, SerialUtil.deserialize(SerialUtil.engineSpring, path, true));
		assertTrue(SerialUtil.serialize(SerialUtil.engineKryo, value, path, true));
		assertEquals(value, SerialUtil.deserialize(SerialUtil.engineKryo, path, true));
	}

	@Test
	public void bytesRoundTripThroughEachEngine() throws Exception {
		for (SerialEngine engine : new SerialEngine[] { SerialUtil.engineSpring, SerialUtil.engineKryo }) {
			assertEquals(value, SerialUtil.deserialize(engine, SerialUtil.serialize(engine, value, false), false));
		}
		byte[] zipped = SerialUtil.serialize(value, true);
		// 0x1f is the first byte of the GZIP magic number, so the default engine compressed.
		assertEquals((byte) 0x1f, zipped[0]);
		assertEquals(value, SerialUtil.deserialize(zipped, true));
		// Compressed bytes read as uncompressed give null, not an exception.
		assertNull(SerialUtil.deserialize(zipped, false));

		// Another thread uses the Kryo engine at the same time; each round trip here must still
		// come back equal.
		Thread other = new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				SerialUtil.serialize(SerialUtil.engineKryo, value, false);
			}
		});
		other.start();
		for (int i = 0; i < 20000; i++) {
			assertEquals(value, SerialUtil.deserialize(SerialUtil.engineKryo, SerialUtil.serialize(SerialUtil.engineKryo, value, false), false));
		}
		other.join();
	}

	@Test
	public void serialObjectIsFlattenedAndRebuiltWithNestedSerialObject() {
		Part part = new Part();
		part.name = "outer";
		part.color = Color.BLUE;
		part.inner = new Part();
		part.inner.name = "inner";
		String path = tmp.getRoot() + "/part.bin";
		assertTrue(SerialUtil.serialize(part, path));

		// An untyped read returns the stored map, with the nested Part also a map.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) SerialUtil.deserialize(path);
		assertEquals("outer", map.get("name"));
		assertTrue(map.get("inner") instanceof Map);

		// The typed file read and the map conversion must rebuild the same object, leaving unset
		// fields null.
		for (Part back : new Part[] { SerialUtil.deserialize(path, Part.class), SerialUtil.deserializeFromMap(map, Part.class) }) {
			assertEquals("outer", back.name);
			assertEquals(Color.BLUE, back.color);
			assertEquals("inner", back.inner.name);
			assertNull(back.inner.color);
			assertNull(back.inner.inner);
		}

		Map<String, Object> named = new HashMap<>();
		// An enum field also accepts its constant's name: RED becomes Color.RED.
		named.put("color", "RED");
		assertEquals(Color.RED, SerialUtil.deserializeFromMap(named, Part.class).color);

		// A missing file gives null.
		assertNull(SerialUtil.deserialize(SerialUtil.engineKryo, tmp.getRoot() + "/missing.bin", Part.class));
		// Overwrites part.bin with a List, which read as Part gives null.
		assertTrue(SerialUtil.serialize(value, path));
		assertNull(SerialUtil.deserialize(path, Part.class));
	}

	@Test
	public void jsonLeavesOutWhatSerialIgnoreNamesUnderItsStrategy() throws Exception {
		Account account = new Account();
		account.name = "kim";
		account.secret = "s3";
		account.card = new Card();
		account.card.number = "42";
		account.card.pin = "1234";
		String path = tmp.getRoot() + "/json/account.json";

		// Written under public: neither secret nor card.pin appears, but number 42 does.
		assertTrue(SerialUtil.serializeToJson(account, path, "public"));
		String json = new String(Files.readAllBytes(new File(path).toPath()));
		assertFalse(json.contains("secret"));
		assertFalse(json.contains("pin"));
		assertTrue(json.contains("42"));
		Account back = SerialUtil.deserializeFromJson(path, Account.class);
		assertEquals("kim", back.name);
		assertNull(back.secret);
		assertNull(back.card.pin);

		// Written with no strategy, secret and pin are kept, and reading under default restores
		// them.
		assertTrue(SerialUtil.serializeToJson(account, path));
		back = SerialUtil.deserializeFromJson(path, Account.class, "default");
		assertEquals("s3", back.secret);
		assertEquals("1234", back.card.pin);
		// Reading the full JSON under public drops secret and pin again while number still comes
		// through.
		back = SerialUtil.deserializeFromJson(path, Account.class, "public");
		assertNull(back.secret);
		assertEquals("42", back.card.number);
		assertNull(back.card.pin);

		assertNull(SerialUtil.deserializeFromJson(tmp.getRoot() + "/missing.json", Account.class));
	}

	@Test
	public void kryoKeepsLocalDateOutsideUtc() {
		// Saved so the finally restores the default zone for other tests.
		DateTimeZone zone = DateTimeZone.getDefault();
		DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
		try {
			LocalDate date = new LocalDate(2020, 5, 17);
			byte[] bytes = SerialUtil.serialize(SerialUtil.engineKryo, date, false);
			assertEquals(date, SerialUtil.deserialize(SerialUtil.engineKryo, bytes, false));
			// The read must leave the default chronology's zone as the test set it.
			assertEquals("America/New_York", ISOChronology.getInstance().getZone().getID());
		} finally {
			DateTimeZone.setDefault(zone);
		}
	}

	@Test
	public void bareFileNamesAreWritten() {
		// Bare names have no parent folder; the files land in the working directory and are
		// removed in finally.
		File bin = new File("bare.bin"), json = new File("bare.json");
		try {
			assertTrue(SerialUtil.serialize(SerialUtil.engineKryo, value, "bare.bin"));
			assertEquals(value, SerialUtil.deserialize(SerialUtil.engineKryo, "bare.bin"));
			assertTrue(SerialUtil.serializeToJson(value, "bare.json"));
			assertEquals(value, SerialUtil.deserializeFromJson("bare.json", List.class));
		} finally {
			bin.delete();
			json.delete();
		}
	}
}
