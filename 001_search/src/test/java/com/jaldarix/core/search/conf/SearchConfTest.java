/*
 * Checks how SearchConf resolves each setting for a site from the Properties bean registered as
 * search: first the site's own key, then the default site's key, then the global key, then a
 * built-in value.
 */
package com.jaldarix.core.search.conf;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SearchConfTest {
	@Test
	public void siteThenDefaultThenGlobalSettings() throws Exception {
		Properties props = new Properties();
		props.setProperty("solr.a.host", "ha:1/ca");
		props.setProperty("solr.default.host", "hd:2/cd");
		props.setProperty("solr.host", "hx:3/cx");
		props.setProperty("solr.a.uniqueKey", "ka");
		props.setProperty("solr.uniqueKey", "kx");
		props.setProperty("solr.a.cloud", "false");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.getBeanFactory().registerSingleton("search", props);
			context.register(SearchConf.class);
			context.refresh();

			// A host value splits at the slash into host:port and collection.
			assertEquals("ha:1", SearchConf.getHost("a"));
			assertEquals("ca", SearchConf.getCollection("a"));
			assertEquals("hd:2", SearchConf.getHost("b"));
			assertEquals("cd", SearchConf.getCollection("b"));
			assertEquals("ka", SearchConf.getUniqueKey("a"));
			assertEquals("kx", SearchConf.getUniqueKey("b"));
			assertFalse(SearchConf.isCloud("a"));
			assertTrue(SearchConf.isCloud("b"));
			// The removal after refresh still changes the answer, so lookups read the live
			// Properties.
			props.remove("solr.uniqueKey");
			assertEquals("uid", SearchConf.getUniqueKey("b"));

			// Lookups for site b on another thread must never change what site a gets.
			Thread other = new Thread(() -> {
				for (int i = 0; i < 100000; i++) {
					SearchConf.getHost("b");
				}
			});
			other.start();
			for (int i = 0; i < 100000; i++) {
				assertEquals("ha:1", SearchConf.getHost("a"));
			}
			other.join();
		}
	}
}
