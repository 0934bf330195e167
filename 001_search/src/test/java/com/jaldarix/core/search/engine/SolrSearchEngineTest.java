/*
 * Runs SolrSearchEngine against an in-process SolrCloud stub that is started once for the class,
 * with SearchConf wired to three sites. Site main has no keys of its own and takes the global
 * host; keyed shares that host but uses code as its unique key; http talks to the Jetty port
 * directly. The tests share one collection, so each uses its own uids and group values.
 */
package com.jaldarix.core.search.engine;

import static org.junit.Assert.*;

import com.jaldarix.core.search.conf.SearchConf;
import com.jaldarix.stubs.solr.SolrStubServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.common.SolrDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SolrSearchEngineTest {
	private static JettySolrRunner solr;
	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void start() throws Exception {
		// Its ZooKeeper listens on 18983 + 1000 = 19983, the port in the global host.
		solr = SolrStubServer.start(18983, "src/main/resources", "search");
		Properties props = new Properties();
		props.setProperty("solr.host", "127.0.0.1:19983/search");
		props.setProperty("solr.keyed.uniqueKey", "code");
		props.setProperty("solr.http.host", "127.0.0.1:18983/search");
		// cloud false sends site http straight to the Jetty port rather than through ZooKeeper.
		props.setProperty("solr.http.cloud", "false");
		context = new AnnotationConfigApplicationContext();
		context.getBeanFactory().registerSingleton("search", props);
		context.register(SearchConf.class);
		context.refresh();
	}

	@AfterClass
	public static void stop() throws Exception {
		context.close();
		solr.stop();
	}

	/**
	 * Pairs alternating keys and values; an odd count throws on the missing last value.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Object field(List<?> results, int index, String name) {
		return ((SolrDocument) results.get(index)).getFieldValue(name);
	}

	@Test
	public void addThenSearchWithStartRowsAndSort() {
		SearchEngine engine = new SolrSearchEngine("main");
		// Added out of rank order so the sort, not insertion order, decides the result.
		for (String rank : new String[] { "2", "1", "3" }) {
			assertTrue(engine.add(map("uid", "a" + rank, "group", "ga", "rank", rank, "_route_", "a")));
		}
		// rows 2 with rank desc keeps ranks 3 and 2; _route_ comes back with no value.
		List<?> results = engine.search(map("group", "ga", "rows", 2, "sort", "rank desc", "_route_", "a"));
		assertEquals(2, results.size());
		assertEquals("3", field(results, 0, "rank"));
		assertEquals("2", field(results, 1, "rank"));
		assertNull(field(results, 0, "_route_"));
		// start 1 skips rank 1 in ascending order, leaving 2 of the 3 though rows allows 5.
		results = engine.search(map("group", "ga", "start", 1, "rows", 5, "sort", "rank", "debug", "query"));
		assertEquals(2, results.size());
		assertEquals("2", field(results, 0, "rank"));
	}

	@Test
	public void addBatch() {
		SearchEngine engine = new SolrSearchEngine("main");
		assertTrue(engine.addBatch(Arrays.asList(map("uid", "b1", "group", "gb"), map("uid", "b2", "group", "gb"))));
		assertEquals(2, engine.search(map("group", "gb")).size());
	}

	@Test
	public void deleteByEscapedFieldValues() {
		SearchEngine engine = new SolrSearchEngine("main");
		engine.addBatch(Arrays.asList(map("uid", "d1", "group", "del me"), map("uid", "d2", "group", "keep")));
		// The space in del me must survive escaping; d2 in group keep must stay.
		assertTrue(engine.delete(map("group", "del me")));
		assertEquals(0, engine.search(map("uid", "d1")).size());
		assertEquals(1, engine.search(map("uid", "d2")).size());
	}

	@Test
	public void deleteByIdUsesTheSitesUniqueKey() {
		SearchEngine engine = new SolrSearchEngine("keyed");
		engine.addBatch(Arrays.asList(map("uid", "k1", "code", "c1"), map("uid", "k2", "code", "c2"), map("uid", "k3", "code", "c3")));
		// Two ids in one call, matched on code: c1 and c2 go, c3 stays.
		assertTrue(engine.deleteByID("c1", "c2"));
		assertEquals(0, engine.search(map("code", "c1")).size());
		assertEquals(0, engine.search(map("code", "c2")).size());
		assertEquals(1, engine.search(map("code", "c3")).size());
	}

	@Test
	public void httpModeAddsSearchesAndDeletes() {
		SearchEngine engine = new SolrSearchEngine("http");
		assertTrue(engine.add(map("uid", "h1", "group", "gh")));
		assertEquals("h1", field(engine.search(map("group", "gh")), 0, "uid"));
		// Site http sets no uniqueKey, so ids match uid.
		assertTrue(engine.deleteByID("h1"));
		assertEquals(0, engine.search(map("group", "gh")).size());
	}
}
