/*
 * Reads one speech-dictation result given as JSON and flattens it into plain text.
 */
package com.elrivel.tzcq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Joins the words of one dictation result: the first candidate of each entry in "ws".
	 * A result that is not valid JSON gives "".
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only index 0 of each cw array is taken, so later candidates are ignored. An
				// empty cw array or a missing key throws JSONException, and the whole result then
				// becomes the empty string.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return ret.toString();
	}
}
