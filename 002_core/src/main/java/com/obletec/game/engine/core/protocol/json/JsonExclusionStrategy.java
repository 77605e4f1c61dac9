/*
 * Gson exclusion strategy that decides for each field from its JsonExclude annotation and the type
 * names given to the constructor; classes are never skipped.
 */
package com.obletec.game.engine.core.protocol.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.apache.commons.lang.ArrayUtils;

public class JsonExclusionStrategy implements ExclusionStrategy {

	private String[] excludeTypes;

	public JsonExclusionStrategy(String[] excludeTypes) {
		this.excludeTypes = excludeTypes;
	}

	/**
	 * Skips fields annotated with an empty {@link JsonExclude}, or with one naming any of the excluded types.
	 */
	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		final JsonExclude jsonExclude = f.getAnnotation(JsonExclude.class);
		if (jsonExclude != null) {
			// An empty annotation value skips the field whatever names were configured, and
			// unannotated fields are always kept.
			if (ArrayUtils.isEmpty(jsonExclude.value())) {
				return true;
			}

			for (String type : jsonExclude.value()) {
				if (ArrayUtils.contains(this.excludeTypes, type)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

}
