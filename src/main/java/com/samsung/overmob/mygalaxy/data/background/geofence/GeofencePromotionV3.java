package com.samsung.overmob.mygalaxy.data.background.geofence;

import com.samsung.overmob.mygalaxy.data.catalog.AbsItem;
import com.samsung.overmob.mygalaxy.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds information about a Promotion related to a geofence placemark extracted from a JSON object
 * obtained by the API server
 * 
 * 
 */
public class GeofencePromotionV3 extends AbsItem {

	private String url;
	private long dateStart, dateEnd;
	private String image;

	private static final String FIELD_START = "dateStart";
	private static final String FIELD_END = "dateEnd";
	private static final String FIELD_IMAGE = "image";
	private static final String FIELD_URL = "url";

	public GeofencePromotionV3(JSONObject jsonData) throws JSONException {
		// Only a missing id aborts construction; the other fields are read in a guarded block.
		super(null, jsonData);

		try {
			// On the first missing field the rest are skipped and stay at defaults: null strings
			// and 0 dates. With both dates at 0 the promotion can never be active.
			url = jsonData.getString(FIELD_URL);
			dateStart = jsonData.getLong(FIELD_START);// get seconds from unix time
			dateEnd = jsonData.getLong(FIELD_END);// get seconds from unix time
			image = jsonData.getString(FIELD_IMAGE);
		} catch (JSONException e) {
			L.d("GeofencePromotionV3 PARSE ERROR " + e.getMessage());
		}
	}

	/**
	 * Get the drtart data in seconds from unix time
	 * 
	 * @return dateStart
	 */
	public long getDateStart() {
		return dateStart;
	}

	/**
	 * Get the end data in seconds from unix time
	 * 
	 * @return dateEnd
	 */
	public long getDateEnd() {
		return dateEnd;
	}

	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	public String getImage() {
		return image;
	}

	@Override
	public String toString() {
		return "GeofencePromotionV3 " + getId() + " " + getUrl() + " " + getImage();
	}

}
