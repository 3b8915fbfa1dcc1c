package com.lornevo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * One Gson instance shared by the whole app for the JSON that is mapped straight onto classes.
 */
public class Json {
	private static Json instance = new Json();

	private final Gson gson = new Gson();

	private Json() {
	}

	public static Json getInstance() {
		return instance;
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public <T> T fromJson(JsonElement json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public <T> T fromJson(JsonElement json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
