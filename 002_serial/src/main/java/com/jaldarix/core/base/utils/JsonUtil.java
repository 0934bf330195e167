package com.jaldarix.core.base.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.jaldarix.core.serial.annotation.SerialIgnore;

import java.io.IOException;
import java.util.Arrays;

/**
 * JSON through Jackson. Under a strategy that a @SerialIgnore names, the names in its value are
 * left out: on a class, of that class's JSON; on a field, of that field's value.
 */
public class JsonUtil {
	public static String toJson(Object obj, String strategy) throws IOException {
		return mapper(strategy).writeValueAsString(obj);
	}

	public static <T> T fromJson(String json, Class<T> valueType, String strategy) throws IOException {
		return mapper(strategy).readValue(json, valueType);
	}

	@SuppressWarnings("serial")
	private static ObjectMapper mapper(String strategy) {
		return new ObjectMapper().setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
			@Override
			public JsonIgnoreProperties.Value findPropertyIgnoralByName(MapperConfig<?> config, Annotated a) {
				JsonIgnoreProperties.Value value = super.findPropertyIgnoralByName(config, a);
				SerialIgnore ignore = _findAnnotation(a, SerialIgnore.class);
				if (ignore != null && Arrays.asList(ignore.strategy()).contains(strategy)) {
					value = value.withOverrides(JsonIgnoreProperties.Value.forIgnoredProperties(ignore.value()));
				}
				return value;
			}
		});
	}
}
