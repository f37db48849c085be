/*
 * Builds a point-of-sale entry from JSON: id, name, address, description, static map image and an
 * optional geofence. Its action is always "nav" with the target "indirizzo". A missing required
 * field is logged and rethrown as UnavailableContentException.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import com.samsung.overmob.mygalaxy.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPV extends AbsContent {
	public static final int TYPE = 7;

	private static final String FIELD_MAP = "staticMap";
	private static final String FIELD_NAME = "name";
	protected String name;

	public ContentPV(JSONObject jsonObj) throws UnavailableContentException {
		try {

			this.id = jsonObj.getInt("id");
			this.name = jsonObj.getString("name");
			this.title = jsonObj.getString("title");
			this.address=jsonObj.getString("address");
			// The shown title joins the bolded name and the address and replaces the title read
			// above, e.g. name A and address B give "<b>A</b> - B".
			this.title="<b>"+ this.name+"</b>"+" - "+this.address;
			this.description = jsonObj.getString("description");

			this.image = jsonObj.getString("staticMap");
			this.address=jsonObj.getString("address");
			// Fence values are optional: a missing or non-numeric one is ignored, and the fence
			// fields after it keep their previous values.
			try{
			this.fenceLat=Float.parseFloat(jsonObj.getString("fenceLat"));
			this.fenceLng=Float.parseFloat(jsonObj.getString("fenceLng"));
			this.fenceRadius= Float.parseFloat(jsonObj.getString("fenceRadius"));
			}catch(Exception e){}
			this.action="nav";
			this.contentAction = "indirizzo";
			
		} catch (JSONException e) {
			L.d("ContentPV PARSE ERROR " + e.getMessage());
			throw new UnavailableContentException(e.getMessage());
		}
	}
	
	
}
