package com.samsung.overmob.mygalaxy.data;

import com.samsung.overmob.mygalaxy.data.structure.AbsContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A community message from a search, shown in the same lists as the feed contents (type 8): the
 * subject is the title, the teaser (or the body when it has none) the subtitle, and the action is
 * the message's web page.
 */
public class LithiumMessage extends AbsContent {

    public static final int TYPE = 8;

    /**
     * Reads the community's "view" style: each field is an object holding its value under "$",
     * e.g. "subject":{"type":"string","$":"..."}.
     */
    public LithiumMessage(JSONObject json) throws JSONException {
        this.type = TYPE;
        this.id = json.getJSONObject("id").getInt("$");
        this.title = json.getJSONObject("subject").getString("$");
        String body = json.getJSONObject("body").getString("$");
        JSONObject teaserObj = json.optJSONObject("teaser");
        this.teaser = teaserObj != null && !teaserObj.optString("$", "").isEmpty() ? teaserObj.getString("$") : body;
        this.description = body;
        this.action = json.getString("view_href");
    }
}
