package com.samsung.overmob.mygalaxy.data.catalog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One model of a catalog article (a colour / memory / size variant), from the article feed.
 */
public class Mod extends AbsItem {

	private static final String FIELD_CODE = "code";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_BASE = "base";
	private static final String FIELD_SHOP_URL = "shopUrl";
	private static final String FIELD_OPTIONS = "options";
	private static final String FIELD_GALLERY = "gallery";
	private static final String FIELD_FEATURES = "features";
	private static final String FIELD_SPECS = "specs";
	private static final int HOME_MAX_ITEMS = 3;

	public String code, name, shopUrl;
	/** greater than 0 for the article's base model */
	public int base;
	/** option type (color, device-memory, size) to this model's value; never null */
	public JSONObject opts = new JSONObject();

	private final ArrayList<String> gallery = new ArrayList<String>();
	private final ArrayList<ModelFeature> features = new ArrayList<ModelFeature>();
	private final ArrayList<ModelSpecs> specs = new ArrayList<ModelSpecs>();

	/**
	 * id and code are required; the other fields default to empty.
	 */
	public Mod(Article parent, JSONObject jsonData) throws JSONException {
		super(parent, jsonData);

		code = jsonData.getString(FIELD_CODE);
		name = jsonData.optString(FIELD_NAME, code);
		base = jsonData.optInt(FIELD_BASE, 0);
		shopUrl = jsonData.optString(FIELD_SHOP_URL, "");
		if (jsonData.optJSONObject(FIELD_OPTIONS) != null)
			opts = jsonData.getJSONObject(FIELD_OPTIONS);

		JSONArray galleryArr = jsonData.optJSONArray(FIELD_GALLERY);
		for (int i = 0; galleryArr != null && i < galleryArr.length(); i++)
			gallery.add(galleryArr.getString(i));

		JSONArray featuresArr = jsonData.optJSONArray(FIELD_FEATURES);
		for (int i = 0; featuresArr != null && i < featuresArr.length(); i++) {
			JSONObject f = featuresArr.getJSONObject(i);
			features.add(new ModelFeature(f.optString("image"), f.optString("title"), f.optString("titleColor"),
					f.optString("content")));
		}

		specs.addAll(parseSpecs(jsonData.optJSONArray(FIELD_SPECS)));
	}

	/**
	 * A spec whose value is JSON null is a group: its children are in "values". getString turns
	 * that null into the text "null", which the specs dialog reads as the group mark.
	 */
	private static ArrayList<ModelSpecs> parseSpecs(JSONArray arr) throws JSONException {
		ArrayList<ModelSpecs> ret = new ArrayList<ModelSpecs>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			ret.add(new ModelSpecs(s.getString("name"), s.getString("value"), parseSpecs(s.optJSONArray("values"))));
		}
		return ret;
	}

	/**
	 * True when each option this model has is accepted by the search (an unset search field
	 * accepts any value).
	 */
	public boolean match(ModelOption searchOpts) {
		Iterator<String> keys = opts.keys();
		while (keys.hasNext()) {
			String type = keys.next();
			if (!searchOpts.match(type, opts.optString(type)))
				return false;
		}
		return true;
	}

	public String getSegmentName() {
		return ((Article) parent).getSegmentName();
	}

	public String getCategoryName() {
		return ((Article) parent).getCategoryName();
	}

	public String getArticleCode() {
		String articleCode = ((Article) parent).code;
		return articleCode != null ? articleCode : code;
	}

	public ArrayList<String> getGallery() {
		return gallery;
	}

	public ArrayList<ModelFeature> getFeatures() {
		return features;
	}

	public ArrayList<ModelSpecs> getSpecs() {
		return specs;
	}

	/**
	 * Bullet list of the first feature titles, for the product card.
	 */
	public String getHomeFeatureHtml() {
		String ret = "";
		for (int i = 0; i < features.size() && i < HOME_MAX_ITEMS; i++) {
			if (i != 0)
				ret = ret + "<br/>";
			ret = ret + "&#8226;  " + features.get(i).title;
		}
		return ret;
	}

	/**
	 * Bullet list of the first specs ("name: value", or the name alone for a group), for the
	 * product card.
	 */
	public String getHomeSpecsHtml() {
		String ret = "";
		for (int i = 0; i < specs.size() && i < HOME_MAX_ITEMS; i++) {
			if (i != 0)
				ret = ret + "<br/>";
			ModelSpecs s = specs.get(i);
			ret = ret + "&#8226;  " + s.name + (s.value.equals("null") ? "" : ": " + s.value);
		}
		return ret;
	}

	@Override
	public String toString() {
		return code + " " + opts.toString();
	}
}
