package com.alvenix.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static String getNodeString(String json, String nodeName) {
		try {
			JSONObject jsObj = new JSONObject(json);
			String string = jsObj.getString(nodeName);
			return string;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new IllegalStateException();
	}
	
	public static int getNodeInt(String json, String nodeName) {
		try {
			JSONObject jsObj = new JSONObject(json);
			int integer = jsObj.getInt(nodeName);
			return integer;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new IllegalStateException();
	}
}
