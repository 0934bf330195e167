/*
 * Runs each SerialUtil path on sample data and prints what comes back. Each engine round-trips a
 * list through a compressed file and through an uncompressed byte array. A @Serial Item is read
 * back both as its stored map and as an Item. An Account goes to JSON under the public strategy
 * and then with none.
 */
package com.jaldarix.example;

import com.jaldarix.core.serial.annotation.Serial;
import com.jaldarix.core.serial.annotation.SerialIgnore;
import com.jaldarix.core.serial.engine.SerialEngine;
import com.jaldarix.core.serial.utils.SerialUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes and reads through SerialUtil under the folder args[0] (target/serial-example unless given).
 */
public class SerialExample {
	@Serial
	public static class Item {
		public String name;
		public Item part;
	}

	@SerialIgnore(value = "secret", strategy = "public")
	public static class Account {
		public String name;
		public String secret;
	}

	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "target/serial-example";
		List<String> value = new ArrayList<String>(Arrays.asList("alpha", "beta"));
		// Parallel arrays: names[i] labels engines[i] in the output and in the file name.
		String[] names = { "spring", "kryo" };
		SerialEngine[] engines = { SerialUtil.engineSpring, SerialUtil.engineKryo };
		for (int i = 0; i < engines.length; i++) {
			// One file per engine, so each reads back only its own format.
			String path = dir + "/value-" + names[i] + ".bin";
			System.out.println(names[i] + " file, compressed: " + SerialUtil.serialize(engines[i], value, path, true)
					+ " -> " + SerialUtil.deserialize(engines[i], path, true));
			byte[] bytes = SerialUtil.serialize(engines[i], value, false);
			System.out.println(names[i] + " bytes: " + bytes.length + " -> " + SerialUtil.deserialize(engines[i], bytes, false));
		}

		Item item = new Item();
		item.name = "engine";
		item.part = new Item();
		item.part.name = "piston";
		SerialUtil.serialize(item, dir + "/item.bin");
		System.out.println("@Serial file holds: " + SerialUtil.deserialize(dir + "/item.bin"));
		Item back = SerialUtil.deserialize(dir + "/item.bin", Item.class);
		System.out.println("rebuilt: " + back.name + " with part " + back.part.name);

		Account account = new Account();
		account.name = "kim";
		account.secret = "s3cret";
		SerialUtil.serializeToJson(account, dir + "/account.json", "public");
		System.out.println("JSON under public: " + new String(Files.readAllBytes(Paths.get(dir, "account.json"))));
		// Overwrites the public-strategy file, so the final read sees the full JSON.
		SerialUtil.serializeToJson(account, dir + "/account.json");
		System.out.println("JSON under default: " + new String(Files.readAllBytes(Paths.get(dir, "account.json"))));
		System.out.println("read back secret: " + SerialUtil.deserializeFromJson(dir + "/account.json", Account.class).secret);
	}
}
