/*
 * Holds one option type of an article with its list of string values, copied from a JSON array.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class holds information about options (color, size, memory) for an article
 * 
 * 
 */
public class ArticleOption {

	public static final String TYPE_COLOR = "color";
	public static final String TYPE_MEMORY = "device-memory";
	public static final String TYPE_SIZE = "size";
	public ArrayList<String> values = new ArrayList<String>();
	public final String type;

	public ArticleOption(String type, JSONArray optionValues) throws JSONException {
		this.type = type;
		for (int i = 0; i < optionValues.length(); i++) {

			// Values keep the JSON array's order, including any duplicates.
			values.add(optionValues.getString(i));

		}

	}

	@Override
	public String toString() {
		return "opt-" + type + " " + values.toString();
	}

}
