/*
 * Registers the loaded properties as the bean named search before SearchConf is registered and the
 * context refreshed, and builds the engine only after that. Each call's result is printed in turn;
 * of the three documents added here, only 2 should be left for the last search.
 */
package com.jaldarix.example;

import com.jaldarix.core.search.conf.SearchConf;
import com.jaldarix.core.search.engine.SearchEngine;
import com.jaldarix.core.search.engine.SolrSearchEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Wires SearchConf with search.properties and runs each call of a SolrSearchEngine for a site
 * (args[0], "main" unless given; "http" for plain HTTP mode).
 */
public class SearchExample {
	public static void main(String[] args) throws Exception {
		String site = args.length > 0 ? args[0] : "main";
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// loadAllProperties merges every search.properties found on the classpath.
		context.getBeanFactory().registerSingleton("search", PropertiesLoaderUtils.loadAllProperties("search.properties"));
		context.register(SearchConf.class);
		context.refresh();

		SearchEngine engine = new SolrSearchEngine(site);
		System.out.println("add 1: " + engine.add(map("uid", "1", "kind", "book", "title", "Indexing")));
		System.out.println("addBatch 2, 3: " + engine.addBatch(Arrays.asList(
				map("uid", "2", "kind", "book", "title", "Sorting"),
				map("uid", "3", "kind", "film", "title", "Routing"))));
		// rows 1 keeps only the first book by title, descending.
		System.out.println("search kind:book, rows 1, title desc: "
				+ engine.search(map("kind", "book", "rows", 1, "sort", "title desc")));
		System.out.println("search all: " + engine.search(map("kind", "*", "sort", "uid asc")));
		System.out.println("deleteByID 1: " + engine.deleteByID("1"));
		// Deletes by field value rather than by id, removing document 3.
		System.out.println("delete kind=film: " + engine.delete(map("kind", "film")));
		System.out.println("search all: " + engine.search(map("kind", "*", "sort", "uid asc")));
		context.close();
		// SolrSearchEngine keeps its client open, and the client's threads would keep the JVM running.
		System.exit(0);
	}

	/**
	 * Alternating keys and values; an odd count throws on the missing value.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
