package com.samsung.overmob.mygalaxy.data.background;

import android.os.Build;

import com.samsung.overmob.mygalaxy.data.catalog.AbsItem;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds information about a lockscreen offer extracted from a JSON
 * obtained by the API
 * 
 * 
 */
public class LockscreenData extends AbsItem {

	public static final String FIELD_LOCKSCREEN = "lockscreen";

	private static final String FIELD_CONTENT_ACTION = "contentAction";
	private static final String FIELD_TITLE = "title";
	private static final String FIELD_TEASER = "teaser";
	private static final String FIELD_IMAGE = "imageV";
	private static final String FIELD_ICON = "imageIcon";
	private static final String FIELD_ACTION = "action";
	private static final String FIELD_DEVICES = "devices";

	private String title;
	private String teaser;
	private String image, icon;
	private String action, contentAction;
	private final ArrayList<String> devices = new ArrayList<String>();

	private JSONArray devicesArray;

	/**
	 * Construct object from JSON
	 * 
	 * @param jsonData
	 * @throws JSONException
	 */
	public LockscreenData(JSONObject jsonData) throws JSONException {
		super(null, jsonData);

		// Every string field and the devices array are required; a missing one throws, and
		// Background drops the whole entry.
		title = jsonData.getString(FIELD_TITLE);
		teaser = jsonData.getString(FIELD_TEASER);
		image = jsonData.getString(FIELD_IMAGE);
		icon = jsonData.getString(FIELD_ICON);
		action = jsonData.getString(FIELD_ACTION);
		contentAction = jsonData.getString(FIELD_CONTENT_ACTION);

		JSONArray devicesArray = jsonData.getJSONArray(FIELD_DEVICES);
		devices.clear();
		// Device entries are kept in JSON order; an unreadable entry is logged and skipped, the
		// rest still count.
		for (int i = 0; i < devicesArray.length(); i++) {
			try {
				devices.add(devicesArray.getString(i));
			} catch (JSONException e) {
				L.d("LockscreenData devices PARSE ERROR " + e.getMessage());
			}
		}

	}

	/**
	 * Titolo del lockscreen
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Teaser del lockscreen
	 * 
	 * @return
	 */
	public String getTeaser() {
		return teaser;
	}

	/**
	 * Url dell'immagine del Lockscreen
	 * 
	 * @return
	 */
	public String getImage() {
		return image;
	}

	/**
	 * Url dell'icona del Lockscreen
	 * 
	 * @return
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Azione del Lockscreen che apre la promozione
	 * 
	 * @return
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Azione del Lockscreen che apre il contenuto interno
	 * 
	 * @return
	 */
	public String getContentAction() {
		return contentAction;
	}

	/**
	 * Verifica se il device supporta la funzione Lockscreen
	 * 
	 * @return
	 */
	public boolean isAvailableForDevice() {
		// An empty devices list means the lockscreen applies to every device.
		if (devices.size() == 0)
			return true;

		// Substring match against Build.MODEL, so entry "SM-G900" matches model "SM-G900F"; the
		// first match returns true.
		for (String device : devices)
			if (Build.MODEL.contains(device))
				return true;

		return false;
	}

}
