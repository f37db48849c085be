package com.samsung.overmob.mygalaxy.data.background.geofence;

import com.google.android.gms.maps.model.LatLng;
import com.samsung.overmob.mygalaxy.data.catalog.AbsItem;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds information about a geofence placemark extracted from a JSON object obtained by the API v3
 * 
 * 
 */
public class GeofenceDataV3 extends AbsItem {

	public static final String FIELD_PV = "pv";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_DESCRIPTION = "description";
	private static final String FIELD_LNG = "fenceLng";
	private static final String FIELD_LAT = "fenceLat";
	private static final String FIELD_RADIUS = "fenceRadius";
	private static final String FIELD_ADDRESS = "address";
	private static final String FIELD_IMAGE = "image";
	private static final String FIELD_PROMOTIONS = "promotions";
	private static final String FIELD_TITLE = "title";

	private Double fenceRadius, fenceLng, fenceLat;

	private String name, description, image, address, title;

	private LatLng latLng;

	private ArrayList<GeofencePromotionV3> promotions = new ArrayList<GeofencePromotionV3>();

	/**
	 * Construct object from JSON
	 * 
	 * @param jsonData
	 * @throws JSONException
	 */
	public GeofenceDataV3(JSONObject jsonData) throws JSONException {
		// The id is read by AbsItem and must be present, otherwise construction fails before any
		// other field.
		super(null, jsonData);

		// All scalar fields are required and any missing one throws; only individual promotions
		// are tolerated when malformed.
		name = jsonData.getString(FIELD_NAME);
		title = jsonData.getString(FIELD_TITLE);
		description = jsonData.getString(FIELD_DESCRIPTION);
		fenceLat = jsonData.getDouble(FIELD_LAT);
		fenceLng = jsonData.getDouble(FIELD_LNG);
		fenceRadius = jsonData.getDouble(FIELD_RADIUS);
		address = jsonData.getString(FIELD_ADDRESS);
		image = jsonData.getString(FIELD_IMAGE);

		promotions.clear();
		JSONArray promotionsArray = jsonData.getJSONArray(FIELD_PROMOTIONS);
		// A promotion that fails to parse is logged and skipped; the others are kept in JSON
		// order.
		for (int i = 0; i < promotionsArray.length(); i++) {
			try {
				promotions.add(new GeofencePromotionV3(promotionsArray.getJSONObject(i)));
			} catch (JSONException e) {
				L.d("GeofenceDataV3 promotions PARSE ERROR " + e.getMessage());
			}
		}

	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Nome stretto per il geofence
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Titolo (intestazione) per il geofence
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Descrizione breve per il geofence
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * url Immagine del geofence
	 * 
	 * @return
	 */
	public String getImage() {
		return image;
	}

	/**
	 * indirizzo del geofence
	 * 
	 * @return
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Raggio in metri del geofence
	 * 
	 * @return
	 */
	public float getFenceRadius() {
		// Narrowed from Double to float; fenceRadius is always set by the constructor, so this
		// never unboxes null.
		return fenceRadius.floatValue();
	}

	/**
	 * Latitudine e longitudine per un oggetto Maps
	 * 
	 * @return
	 */
	public LatLng getLatLng() {
		// Built once and cached; lat and lng are set only in the constructor, so the cached value
		// stays valid.
		if (latLng == null) {
			latLng = new LatLng(fenceLat, fenceLng);
		}
		return latLng;
	}

	/**
	 * @return the first promotion that has dateStart 'before' and dateEnd 'past'
	 */
	public GeofencePromotionV3 getFirstActivePromo() {
		// Returns null when no promotion is active; when several are, the first in JSON order
		// wins.
		GeofencePromotionV3 promotion = null;

		for (GeofencePromotionV3 current : promotions) {
			long dataStart = current.getDateStart();
			long dataEnd = current.getDateEnd();
			// Milliseconds divided by 1000 give seconds, e.g. 5000 ms becomes 5, matching the
			// promotion dates.
			long time = System.currentTimeMillis() / 1000L; // unix time is in seconds

			// Both bounds are exclusive: a promotion whose dateStart equals now is not yet active.
			if (time > dataStart && time < dataEnd) {
				promotion = current;
				break;
			}
		}
		return promotion;
	}

	/**
	 * Class simple name followed by the id with no separator, e.g. id 42 gives "GeofenceDataV342".
	 */
	public String getUniquKey() {
		return this.getClass().getSimpleName() + id;
	}

	@Override
	public String toString() {
		return getId() + " - " + getName() + " - " + getTitle() + " - " + getAddress();
	}

}
