/*
 * Base for parsed items: keeps the parent link and reads the required integer id, throwing
 * JSONException when it is missing.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsItem {
	public static final String FIELD_ID = "id";
	protected AbsItem parent;
	protected int id;

	public AbsItem(AbsItem parent, JSONObject jsonData) throws JSONException {
		this.parent = parent;

		id = jsonData.getInt(FIELD_ID);

	}

	public int getId() {
		return id;
	}

	public AbsItem getParent() {
		return parent;
	}

}
