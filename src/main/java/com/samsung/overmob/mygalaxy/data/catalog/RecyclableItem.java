/*
 * Adds a name and image to the base item, read from the JSON fields "name" and "image".
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclableItem extends AbsItem {

    public static final String FIELD_NAME = "name";
    public static final String FIELD_IMAGE = "image";

    public String name;
    public String image;

    public RecyclableItem(final AbsItem parent, final JSONObject jsonData) throws JSONException {
        super(parent, jsonData);
        // getString throws when either field is missing, so construction fails, and a subclass
        // such as Segment can't be built without them.
        this.name = jsonData.getString(FIELD_NAME);
        this.image = jsonData.getString(FIELD_IMAGE);

    }

    public String getImage() {
        return image;
    }

    public String getName(){
		return name;
	}

}
