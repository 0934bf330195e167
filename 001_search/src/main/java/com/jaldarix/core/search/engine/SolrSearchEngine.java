/*
 * Adapts SearchEngine to Solr through SolrJ, using the cloud or single-node client that SearchConf
 * selects for the site given at construction. Search and delete turn a field map into an OR-joined
 * field:value query, and add and addBatch turn each map into one document. Control keys such as
 * start, rows, sort, debug and _route_ are removed from the caller's map. Every write commits
 * right away and succeeds when the response status is 0, and SolrJ exceptions are logged and
 * turned into null or false.
 */
package com.jaldarix.core.search.engine;

import com.jaldarix.core.search.conf.SearchConf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrSearchEngine extends BaseSearchEngine implements SearchEngine {
	private static Logger log = LoggerFactory.getLogger(SolrSearchEngine.class);
	/**
	 * Built once by the constructor and reused; getClient only creates it while it is null.
	 */
	private SolrClient client ;
	private String site;

	public SolrSearchEngine(String site) {
		this.site = site;
		this.getClient(site);
	}

	protected SolrClient getClient(String...site){
		if (client == null){
			if (SearchConf.isCloud(site)){
				client = createCloudClient(site);
			}else{
				client = new HttpSolrClient("http://" + SearchConf.getHost(site) + "/solr/" + SearchConf.getCollection(site));
			}
		}
		return client;
	}

	private static CloudSolrClient createCloudClient(String...site){
		CloudSolrClient client = new CloudSolrClient(SearchConf.getHost(site));
		client.setDefaultCollection(SearchConf.getCollection(site));
		return client;
	}

	@Override
	public List<?> search(Map<String, Object> map) {
		try {
			QueryResponse response = client.query(getSolrQuery(map));
			return response.getResults();
		} catch (SolrServerException | IOException e) {
			logException(log, e);
		}
		return null;
	}

	@Override
	public boolean add(Map<String, Object> map) {
		try {
			// Java evaluates getUpdateRequest before getSolrInputDocument, so _route_ becomes a
			// request parameter and is not indexed as a field.
			UpdateResponse response = getUpdateRequest(map).add(getSolrInputDocument(map)).process(client);
			client.commit();
			return isSuccess(response);
		} catch (SolrServerException e) {
			logException(log, e);
		} catch (IOException e) {
			logException(log, e);
		}
		return false;
	}

	@Override
	public boolean addBatch(List<Map<String, Object>> values) {
		try {
			List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
			for (Map<String, Object> m : values) {
				docs.add(getSolrInputDocument(m));
			}
			// The documents go in one request without the _route_ handling that add uses, so every
			// key of each map becomes a field.
			UpdateResponse response = client.add(docs);
			client.commit();
			return isSuccess(response);
		} catch (SolrServerException e) {
			logException(log, e);
		} catch (IOException e) {
			logException(log, e);
		}
		return false;
	}

	@Override
	public boolean delete(Map<String, Object> map) {
		try {
			UpdateRequest request = getUpdateRequest(map);
			// getUpdateRequest removes _route_ first, so it does not become a clause of the delete
			// query.
			UpdateResponse response = request.deleteByQuery(getDeleteQuery(map)).process(client);
			client.commit();
			return isSuccess(response);
		} catch (SolrServerException e) {
			logException(log, e);
		} catch (IOException e) {
			logException(log, e);
		}
		return false;
	}

	@Override
	public boolean deleteByID(String... ids) {
		try {
			// An empty call succeeds without contacting the server.
			if (ids.length == 0) {
				return true;
			}
			StringBuilder builder = new StringBuilder();
			for (String id : ids) {
				// Ids "a" and "b" with unique key "uid" build " OR uid:a OR uid:b", and the
				// substring drops the leading separator to give "uid:a OR uid:b".
				builder.append(" OR ").append(SearchConf.getUniqueKey(site)).append(":").append(ClientUtils.escapeQueryChars(id));
			}
			UpdateResponse response = client.deleteByQuery(builder.substring(" OR ".length()));
			client.commit();
			return isSuccess(response);
		} catch (SolrServerException e) {
			logException(log, e);
		} catch (IOException e) {
			logException(log, e);
		}
		return false;
	}

	private UpdateRequest getUpdateRequest(Map<String, Object> map){
		UpdateRequest request = new UpdateRequest();
		if (map.containsKey("_route_")) {
			request.setParam("_route_", map.get("_route_").toString());
			map.remove("_route_");
		}
		return request;
	}

	/**
	 * Each control key is removed after use, so only field entries remain for getQuery.
	 */
	private SolrParams getSolrQuery(Map<String, Object> map){
		SolrQuery query = new SolrQuery();
		if (map.containsKey("start")) {
			query.setStart(Integer.parseInt(map.get("start").toString()));
			map.remove("start");
		}
		if (map.containsKey("rows")) {
			query.setRows(Integer.parseInt(map.get("rows").toString()));
			map.remove("rows");
		}
		if (map.containsKey("sort")) {
			// Given "price desc, name", this yields price descending, then name ascending; any
			// clause not ending in " desc" sorts ascending.
			String[] sorts = map.get("sort").toString().split("\\s*,\\s*");
			for (String str : sorts) {
				String[] arr = str.split(" ");
				if (str.endsWith(" desc")) {
					query.addSort(new SolrQuery.SortClause(arr[0], SolrQuery.ORDER.desc));
				} else {
					query.addSort(new SolrQuery.SortClause(arr[0], SolrQuery.ORDER.asc));
				}
			}
			map.remove("sort");
		}
		if (map.containsKey("debug")) {
			query.setParam("debug", map.get("debug").toString());
			map.remove("debug");
		}
		if (map.containsKey("_route_")) {
			query.setParam("_route_", map.get("_route_").toString());
			map.remove("_route_");
		}
		query.setQuery(getQuery(map));
		return query;
	}

	private SolrInputDocument getSolrInputDocument(Map<String, Object> map){
		SolrInputDocument document = new SolrInputDocument();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			document.addField(key, map.get(key));
		}
		return document;
	}

	/**
	 * Keys and values go in unescaped, so {title: "foo*"} gives "title:foo*". An empty map gives
	 * "".
	 */
	private String getQuery(Map<String, Object> map) {
		if (map.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String key : map.keySet()) {
			builder.append(" OR ").append(key).append(":").append(map.get(key).toString());
		}
		return builder.substring(" OR ".length());
	}

	/**
	 * Unlike getQuery, this escapes both key and value, so {cat: "a b"} gives "cat:a\ b".
	 */
	private String getDeleteQuery(Map<String, Object> map) {
		if (map.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String key : map.keySet()) {
			builder.append(" OR ").append(ClientUtils.escapeQueryChars(key)).append(":")
					.append(ClientUtils.escapeQueryChars(map.get(key).toString()));
		}
		return builder.substring(" OR ".length());
	}

	private boolean isSuccess(UpdateResponse response){
		// Solr reports status 0 for a successful update.
		return response.getStatus() == 0;
	}
}
