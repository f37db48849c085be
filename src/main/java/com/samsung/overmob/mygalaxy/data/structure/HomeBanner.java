/*
 * Parses one home-screen banner from JSON: title, teaser, image, section, action, content action,
 * and a list of device model fragments that limits where it shows. Field parse errors are logged,
 * not thrown, so a banner can still be built with some fields left null.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import android.os.Build;

import com.samsung.overmob.mygalaxy.data.catalog.AbsItem;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBanner extends AbsItem {
	
	public static final String FIELD_HOME_BANNER = "banner";

	private static final String FIELD_TITLE = "title";
	private static final String FIELD_IMAGE = "image";
	private static final String FIELD_ACTION = "action";
	private static final String FIELD_CONTENT_ACTION = "contentAction";
	private static final String FIELD_SECTION = "section";
	private static final String FIELD_TEASER = "teaser";
	private static final String FIELD_DEVICES = "devices";

	private String title;
	private String teaser;
	private String image;
	private String section;
	private String action;
	private String contentAction;
	private final ArrayList<String> devices=new ArrayList<>();

	public HomeBanner(JSONObject bannerJson) throws JSONException {
		super(null, bannerJson);
		// A missing field stops parsing there. Fields read later stay null and the device list
		// stays empty, which isAvailableForDevice treats as no restriction.
		try {
			title=bannerJson.getString(FIELD_TITLE);
			teaser=bannerJson.getString(FIELD_TEASER);
			image=bannerJson.getString(FIELD_IMAGE);
			section=bannerJson.getString(FIELD_SECTION);
			action=bannerJson.getString(FIELD_ACTION);
			contentAction=bannerJson.getString(FIELD_CONTENT_ACTION);
			
			JSONArray array=bannerJson.getJSONArray(FIELD_DEVICES);
			devices.clear();
			for (int i = 0; i < array.length(); i++) {
				// An unreadable device entry is logged and skipped, so the remaining entries still
				// load.
				try {
					devices.add(array.getString(i));
				} catch (JSONException e) {
					L.d("LockscreenData devices PARSE ERROR " + e.getMessage());
				}
			}
			
		} catch (JSONException e) {
			L.d("HomeBanner PARSE ERROR " + e.getMessage());
		}
	}

	public String getTitle() {
		return title;
	}

	public String getTeaser() {
		return teaser;
	}

	public String getImage() {
		return image;
	}

	public String getSection() {
		return section;
	}

	public String getAction() {
		return action;
	}

	public String getContentAction() {
		return contentAction;
	}
	
	/**
	 * An empty list means every device. Otherwise the banner shows when Build.MODEL contains any
	 * entry as a substring, e.g. entry "SM-G93" matches model "SM-G930F".
	 */
	public boolean isAvailableForDevice() {
		if (devices.size() == 0)
			return true;
		
		for (String device : devices)
			if (Build.MODEL.contains(device))
				return true;

		return false;
	}
}
