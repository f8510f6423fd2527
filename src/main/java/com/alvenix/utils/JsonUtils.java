/*
 * Reads a single top-level field from a JSON text as a String or an int. Each call re-parses the
 * whole input.
 */
package com.alvenix.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static String getNodeString(String json, String nodeName) {
		try {
			JSONObject jsObj = new JSONObject(json);
			// getString also accepts non-string values and returns their string form. A missing
			// key throws JSONException.
			return jsObj.getString(nodeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a parse or lookup failure. The trace is printed and an
		// IllegalStateException with no message is thrown, so no default value is ever returned.
		throw new IllegalStateException();
	}
	
	public static int getNodeInt(String json, String nodeName) {
		try {
			JSONObject jsObj = new JSONObject(json);
			// getInt accepts numbers and numeric strings. For example, {"v":"3"} yields 3 and
			// {"v":3.9} yields 3.
			return jsObj.getInt(nodeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new IllegalStateException();
	}
}
