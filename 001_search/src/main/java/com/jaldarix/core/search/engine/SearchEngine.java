/*
 * Contract for a search backend: it queries with a parameter map, indexes one or many field maps,
 * and deletes by query map or by identifier, with each write reporting success as a boolean.
 */
package com.jaldarix.core.search.engine;

import java.util.List;
import java.util.Map;

public interface SearchEngine {
	public List<?> search(Map<String, Object> params);
	public boolean add(Map<String, Object> values);
	public boolean addBatch(List<Map<String, Object>> values);
	public boolean delete(Map<String, Object> params);
	public boolean deleteByID(String... uid);
}
