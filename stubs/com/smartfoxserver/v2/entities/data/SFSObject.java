// Plain stand-in for SmartFoxServer 2X's SFSObject: a key/value map carried as a JSON object.
package com.smartfoxserver.v2.entities.data;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
	private static final Gson GSON = new Gson();
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public static SFSObject newFromJsonData(String json) {
		SFSObject object = new SFSObject();
		object.data.putAll(GSON.fromJson(json, Map.class));
		return object;
	}

	@Override
	public String getUtfString(String key) {
		Object value = data.get(key);
		// Any stored value comes back through its toString, so a number that Gson parsed from JSON
		// returns as text such as "5.0"; SmartFoxServer keeps typed values instead.
		return value == null ? null : value.toString();
	}

	@Override
	public void putUtfString(String key, String value) {
		data.put(key, value);
	}

	@Override
	public String toJson() {
		return GSON.toJson(data);
	}
}
