package com.jaldarix.stubs.solr;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;

/**
 * Stand-in server, not part of the library: a real Solr 6.6.6 in SolrCloud mode, in-process, with
 * its embedded ZooKeeper on the Jetty port + 1000 and no chroot. It uploads a configset and creates
 * a one-shard collection from it, for the search tests and examples to reach on 127.0.0.1.
 *
 * Arguments: [port (8983)] [configset folder (001_search/src/main/resources)] [collection (search)]
 */
public class SolrStubServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8983;
		String configset = args.length > 1 ? args[1] : "001_search/src/main/resources";
		String collection = args.length > 2 ? args[2] : "search";
		start(port, configset, collection);
		System.out.printf("Solr at http://127.0.0.1:%d/solr, ZooKeeper at 127.0.0.1:%d, collection %s%n",
				port, port + 1000, collection);
		Thread.currentThread().join();
	}

	public static JettySolrRunner start(int port, String configset, String collection) throws Exception {
		Path home = Files.createTempDirectory("solr-home");
		for (String name : new String[] { "solr.xml", "zoo.cfg" }) {
			try (InputStream in = SolrStubServer.class.getResourceAsStream("/" + name)) {
				Files.copy(in, home.resolve(name));
			}
		}
		System.setProperty("zkRun", "");
		System.setProperty("hostPort", String.valueOf(port));
		JettySolrRunner jetty = new JettySolrRunner(home.toString(),
				JettyConfig.builder().setPort(port).setContext("/solr").build());
		jetty.start();
		try (CloudSolrClient client = new CloudSolrClient.Builder().withZkHost("127.0.0.1:" + (port + 1000)).build()) {
			client.uploadConfig(Paths.get(configset), collection);
			CollectionAdminRequest.createCollection(collection, collection, 1, 1).process(client);
		}
		return jetty;
	}
}
