package com.samsung.overmob.mygalaxy.data.catalog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclableItem without a parent, linked to an article by its id.
 */
public class CustomRecyclableItem extends RecyclableItem {

    /**
     * The article id comes from the caller rather than from the JSON.
     */
    public int articleId;

    public CustomRecyclableItem(final JSONObject jsonData, final int articleId) throws JSONException {
        super(null, jsonData);
        this.articleId = articleId;
    }

}
