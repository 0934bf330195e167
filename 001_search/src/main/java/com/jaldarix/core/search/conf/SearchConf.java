/*
 * Resolves Solr connection settings per site from a Properties bundle that Spring injects into a
 * static field. Each getter tries the key "solr.<site>.<name>", then "solr.<site>" is swapped for
 * "solr.default", then plain "solr.<name>", and stores the result in a static field. A call with
 * no site argument returns whatever the last call with a site stored. set must run before any
 * getter is called with a site, since props starts null.
 */
package com.jaldarix.core.search.conf;

import com.jaldarix.core.base.utils.StrUtil;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SearchConf {
	/**
	 * Shared by every static getter; it stays null until Spring calls set.
	 */
	public static Properties props;
	private static String defaultCloudKey = "solr.default.cloud";
	private static String solrCloud;
	private static String defaultHostKey = "solr.default.host";
	private static String solrHost;
	private static String solrCollection;
	private static String defaultUniqueKey = "solr.default.uniqueKey";
	private static String uniqueKey;

	/**
	 * The expression "#{search}" injects the bean named search.
	 */
	@Value("#{search}")
	public void set(Properties props) {
		SearchConf.props = props;
	}

	/**
	 * The host property holds "host/collection", and this returns the part before the first slash,
	 * so "solr1:8983/products" gives "solr1:8983".
	 */
	public static synchronized String getHost(String...site){
		if (StrUtil.isNotEmpty(site) && site.length > 0){
			if (props.containsKey(String.format("solr.%s.host", site[0]))){
				solrHost = props.getProperty(String.format("solr.%s.host", site[0]));
			}else if (props.containsKey(defaultHostKey)){
				solrHost = props.getProperty(defaultHostKey);
			}else{
				solrHost = props.getProperty("solr.host");
			}
		}
		return StrUtil.isNotEmpty(solrHost) ? solrHost.split("/")[0] : null;
	}

	/**
	 * Reads the same host keys as getHost and returns the segment after the first slash, so
	 * "solr1:8983/products" gives "products".
	 */
	public static synchronized String getCollection(String...site){
		if (StrUtil.isNotEmpty(site) && site.length > 0){
			if (props.containsKey(String.format("solr.%s.host", site[0]))){
				solrCollection = props.getProperty(String.format("solr.%s.host", site[0]));
			}else if (props.containsKey(defaultHostKey)){
				solrCollection = props.getProperty(defaultHostKey);
			}else{
				solrCollection = props.getProperty("solr.host");
			}
		}
		return StrUtil.isNotEmpty(solrCollection) ? solrCollection.split("/")[1] : null;
	}

	public static synchronized boolean isCloud(String...site){
		if (StrUtil.isNotEmpty(site) && site.length > 0){
			if (props.containsKey(String.format("solr.%s.cloud", site[0]))){
				solrCloud = props.getProperty(String.format("solr.%s.cloud", site[0]));
			}else if (props.containsKey(defaultCloudKey)){
				solrCloud = props.getProperty(defaultCloudKey);
			}else{
				solrCloud = props.getProperty("solr.cloud");
			}
		}
		// A missing value means cloud mode; any value other than "true", ignoring case, gives
		// false.
		return StrUtil.isNotEmpty(solrCloud) ? Boolean.parseBoolean(solrCloud) : true;
	}

	public static synchronized String getUniqueKey(String...site){
		if (StrUtil.isNotEmpty(site) && site.length > 0){
			if (props.containsKey(String.format("solr.%s.uniqueKey", site[0]))){
				uniqueKey = props.getProperty(String.format("solr.%s.uniqueKey", site[0]));
			}else if (props.containsKey(defaultUniqueKey)){
				uniqueKey = props.getProperty(defaultUniqueKey);
			}else{
				uniqueKey = props.getProperty("solr.uniqueKey");
			}
		}
		// Falls back to "uid" when no key is configured.
		return StrUtil.isNotEmpty(uniqueKey) ? uniqueKey : "uid";
	}
}
