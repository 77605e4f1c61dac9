/*
 * Wraps one Gson and one JsonParser so callers convert between objects, JSON text and JsonElement
 * trees through a single configured instance. The factory methods choose the Gson settings.
 * getDefault lazily builds one shared instance that keeps nulls, and the coded streams start from
 * it.
 */
package com.obletec.game.engine.core.protocol.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class GsonFactory {

	private static GsonFactory factory = null;
	
	private Gson gson = null;
	private JsonParser jsonParser = null;
	
	private GsonFactory(GsonBuilder gsonBuilder) {
		// A null builder falls back to a Gson that writes null fields instead of dropping them.
		this.gson = gsonBuilder != null ? gsonBuilder.create() : new GsonBuilder().serializeNulls().create();
		this.jsonParser = new JsonParser();
	}

	public static GsonFactory create() {
		return new GsonFactory(null);
	}
	
	public static GsonFactory create(GsonBuilder builder) {
		return new GsonFactory(builder);
	}
	
	/**
	 * Fields tagged with an empty JsonExclude, or with one naming any of these types, are left
	 * out; nulls are still written.
	 */
	public static GsonFactory createWithExclusion(String... excludeTypes) {
		final GsonBuilder builder = new GsonBuilder()
			.setExclusionStrategies(
				new JsonExclusionStrategy(excludeTypes)
			)
			.serializeNulls();
		
		return new GsonFactory(builder);
	}
	
	public static GsonFactory getDefault() {
		// Built on the first call and reused afterward.
		if (GsonFactory.factory == null) {
			GsonFactory.factory = GsonFactory.create();
		}
		
		return GsonFactory.factory;
	}
	
	public Gson getGson() {
		return this.gson;
	}

	/**
	 * @return the jsonParser
	 */
	public JsonParser getJsonParser() {
		return this.jsonParser;
	}
	
	public <T> T fromJson(JsonElement e, Class<T> objClazz) {
		return this.gson.fromJson(e, objClazz);
	}
	
	public <T> T fromJson(JsonElement e, Type objType) {
		return this.gson.fromJson(e, objType);
	}
	
	public <T> T fromJson(String str, Class<T> objClazz) {
		return this.gson.fromJson(str, objClazz);
	}
	
	public <T> T fromJson(String str, Type objType) {
		return this.gson.fromJson(str, objType);
	}
	
	public JsonElement toJsonTree(Object obj) {
		return this.gson.toJsonTree(obj);
	}
	
	public String toJson(Object obj) {
		return this.gson.toJson(obj);
	}
	
	public JsonElement parse(String str) {
		return this.jsonParser.parse(str);
	}
	
}
