/*
 * Holds one notification read from a JSON object and exposes it through read-only getters. The
 * status text is folded into a two-value enum and every other key is copied as is, so any missing
 * or mistyped key throws JSONException and GNotification skips the item.
 */
package com.samsung.overmob.mygalaxy.data.crm.gamification;

import org.json.JSONException;
import org.json.JSONObject;

public class GNotificationItem {

    /**
     * Key names are held as package-private instance fields; READ also serves as the status text
     * matched below.
     */
    String  RESTQUERYURL = "restQueryUrl";
    String  CDUSER ="cdUser";
    String  TITLE = "title";
    String  IMAGE = "image";
    String  BODY = "body";
    String  STATUS = "status";
    String  TYPE = "type";
    String  CTATEXT = "ctaText";
    String  CTAURL = "ctaUrl";
    String  ID = "id";
    String  CREATIONTIMESTAMP = "creationTimestamp";
    String  UPDATETIMESTAMP = "updateTimestamp";
    String  READ = "read";

    private String restQueryUrl;
    private String cdUser;
    private String title;
    private String image;
    private String body;
    private GNotState status;
    private String type;
    private String ctaText;
    private String ctaUrl;
    private int id;
    private long creationTimestamp;
    private long updateTimestamp;

    /**
     * Only two states exist: any status other than read maps to NOT_READ.
     */
    public enum GNotState {READ, NOT_READ}

    public GNotificationItem(JSONObject jsonObject) throws JSONException {
        this.restQueryUrl = jsonObject.getString(RESTQUERYURL);
        this.cdUser = jsonObject.getString(CDUSER);
        this.title = jsonObject.getString(TITLE);
        this.image = jsonObject.getString(IMAGE);
        this.body = jsonObject.getString(BODY);
        String strStatus= jsonObject.getString(STATUS);
        // Matched ignoring case: "read" or "READ" gives READ, while "unread" or an empty text
        // gives NOT_READ.
        if (strStatus!= null && strStatus.equalsIgnoreCase(READ))
            this.status = GNotState.READ;
        else
            this.status = GNotState.NOT_READ;

        this.type = jsonObject.getString(TYPE);
        this.ctaText = jsonObject.getString(CTATEXT);
        this.ctaUrl = jsonObject.getString(CTAURL);
        // Reads the id, then both timestamps; getLong keeps the timestamps at full width and no
        // unit conversion is done.
        this.id = jsonObject.getInt(ID);
        this.creationTimestamp = jsonObject.getLong(CREATIONTIMESTAMP);
        this.updateTimestamp = jsonObject.getLong(UPDATETIMESTAMP);
    }

    public String getRestQueryUrl() {
        return restQueryUrl;
    }

    public String getCdUser() {
        return cdUser;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns the enum chosen at parse time; it cannot change afterwards.
     */
    public GNotState getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public int getId() {
        return id;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }
}
