/*
 * Holds one badge-and-mission record read from a JSON object and exposes it through read-only
 * getters. The constructor copies every key in a fixed order and has no defaults: the first
 * missing key, or a value of the wrong kind, throws JSONException, and Badge then drops that item.
 * Nothing is computed or checked across fields after reading, so values come back exactly as
 * parsed.
 */
package com.samsung.overmob.mygalaxy.data.crm.gamification;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeItem {

    /**
     * JSON key names, one per field; the feed's keys must match these exactly, case included.
     */
    private static final String RESTQUERYURL = "restQueryUrl";
    private static final String CATEGORY = "category";
    private static final String BADGEIMAGE = "badgeImage";
    private static final String BADGEURL = "badgeUrl";
    private static final String BADGESHORTTITLE = "badgeShortTitle";
    private static final String BADGEDESCRIPTION = "badgeDescription";
    private static final String BADGECTAURL = "badgeCtaUrl";
    private static final String BADGECTATEXT = "badgeCtaText";
    private static final String CTANOTIFICATIONURL = "ctaNotificationUrl";
    private static final String CTANOTIFICATIONTEXT = "ctaNotificationText";
    private static final String BADGEAWARDEDFEEDBACK = "badgeAwardedFeedback";
    private static final String BADGEAWARDEDOTHER = "badgeAwardedOther";
    private static final String BADGECODE = "badgeCode";
    private static final String MISSIONCODE = "missionCode";
    private static final String TARGETPOINTS = "targetPoints";
    private static final String REWARDTRXPOINTS = "rewardTrxPoints";
    private static final String PROGRESS = "progress";
    private static final String TOTALSTEPS = "totalSteps";
    private static final String LASTUPDATED = "lastUpdated";
    private static final String MISSIONTITLE = "missionTitle";
    private static final String MISSIONDESCRIPTION = "missionDescription";
    private static final String MISSIONIMAGE = "missionImage";
    private static final String MISSIONURL = "missionUrl";
    private static final String ID = "id";
    private static final String CDUSER = "cdUser";
    private static final String AWARDED = "awarded";
    private static final String ONLYTIMELINEVISIBLE = "onlyTimelineVisible";
    private static final String VISIBLE = "visible";

    /**
     * Text fields hold whatever getString returns; links and image paths are not joined with
     * Badge.baseUrlFolder here.
     */
    private String restQueryUrl;
    private String category;
    private String badgeImage;
    private String badgeUrl;
    private String badgeShortTitle;
    private String badgeDescription;
    private String badgeCtaUrl;
    private String badgeCtaText;
    private String ctaNotificationUrl;
    private String ctaNotificationText;
    private String badgeAwardedFeedback;
    private String badgeAwardedOther;
    private String badgeCode;
    private String missionCode;
    /**
     * Counts are read with getInt, and progress is kept as sent, with no check against totalSteps.
     */
    private int targetPoints;
    private int rewardTrxPoints;
    private int progress;
    private int totalSteps;
    /**
     * Read with getLong, so the full 64-bit value is kept and no unit conversion is applied.
     */
    private long lastUpdated;
    private String missionTitle;
    private String missionDescription;
    private String missionImage;
    private String missionUrl;
    /**
     * Numeric id, separate from badgeCode and missionCode, which are kept as text.
     */
    private int id;
    private String cdUser;
    /**
     * Flags are read with getBoolean; a value that cannot be read as a boolean makes the whole
     * item fail.
     */
    private boolean awarded;
    private boolean onlyTimelineVisible;
    private boolean visible;

    /**
     * Reads keys in declaration order and stops at the first bad one; because the exception
     * propagates, a caller never receives a partly filled BadgeItem.
     */
    public BadgeItem(JSONObject jsonObject) throws JSONException {
        this.restQueryUrl = jsonObject.getString(RESTQUERYURL);
        this.category = jsonObject.getString(CATEGORY);
        this.badgeImage = jsonObject.getString(BADGEIMAGE);
        this.badgeUrl = jsonObject.getString(BADGEURL);
        this.badgeShortTitle = jsonObject.getString(BADGESHORTTITLE);
        this.badgeDescription = jsonObject.getString(BADGEDESCRIPTION);
        this.badgeCtaUrl = jsonObject.getString(BADGECTAURL);
        this.badgeCtaText = jsonObject.getString(BADGECTATEXT);
        this.ctaNotificationUrl = jsonObject.getString(CTANOTIFICATIONURL);
        this.ctaNotificationText = jsonObject.getString(CTANOTIFICATIONTEXT);
        this.badgeAwardedFeedback = jsonObject.getString(BADGEAWARDEDFEEDBACK);
        this.badgeAwardedOther = jsonObject.getString(BADGEAWARDEDOTHER);
        this.badgeCode = jsonObject.getString(BADGECODE);
        this.missionCode = jsonObject.getString(MISSIONCODE);
        // Example: targetPoints 100 and rewardTrxPoints 20 are stored as the ints 100 and 20,
        // while a non-numeric text such as "abc" throws here and the item is lost.
        this.targetPoints = jsonObject.getInt(TARGETPOINTS);
        this.rewardTrxPoints = jsonObject.getInt(REWARDTRXPOINTS);
        this.progress = jsonObject.getInt(PROGRESS);
        this.totalSteps = jsonObject.getInt(TOTALSTEPS);
        this.lastUpdated = jsonObject.getLong(LASTUPDATED);
        this.missionTitle = jsonObject.getString(MISSIONTITLE);
        this.missionDescription = jsonObject.getString(MISSIONDESCRIPTION);
        this.missionImage = jsonObject.getString(MISSIONIMAGE);
        this.missionUrl = jsonObject.getString(MISSIONURL);
        this.id = jsonObject.getInt(ID);
        this.cdUser = jsonObject.getString(CDUSER);
        // The three flags are read last, so a bad flag still discards all the text read above.
        this.awarded = jsonObject.getBoolean(AWARDED);
        this.onlyTimelineVisible = jsonObject.getBoolean(ONLYTIMELINEVISIBLE);
        this.visible = jsonObject.getBoolean(VISIBLE);
    }

    public String getRestQueryUrl() {
        return restQueryUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getBadgeImage() {
        return badgeImage;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public String getBadgeShortTitle() {
        return badgeShortTitle;
    }

    public String getBadgeDescription() {
        return badgeDescription;
    }

    public String getBadgeCtaUrl() {
        return badgeCtaUrl;
    }

    public String getBadgeCtaText() {
        return badgeCtaText;
    }

    public String getCtaNotificationUrl() {
        return ctaNotificationUrl;
    }

    public String getCtaNotificationText() {
        return ctaNotificationText;
    }

    public String getBadgeAwardedFeedback() {
        return badgeAwardedFeedback;
    }

    public String getBadgeAwardedOther() {
        return badgeAwardedOther;
    }

    public String getBadgeCode() {
        return badgeCode;
    }

    public String getMissionCode() {
        return missionCode;
    }

    public int getTargetPoints() {
        return targetPoints;
    }

    public int getRewardTrxPoints() {
        return rewardTrxPoints;
    }

    /**
     * Returned raw; for example, progress 3 with totalSteps 5 is left for the caller to show as 3
     * of 5.
     */
    public int getProgress() {
        return progress;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getMissionTitle() {
        return missionTitle;
    }

    public String getMissionDescription() {
        return missionDescription;
    }

    public String getMissionImage() {
        return missionImage;
    }

    public String getMissionUrl() {
        return missionUrl;
    }

    public int getId() {
        return id;
    }

    public String getCdUser() {
        return cdUser;
    }

    /**
     * True only when the awarded key held true at parse time; there are no setters, so the value
     * never changes afterwards.
     */
    public boolean isAwarded() {
        return awarded;
    }

    public boolean isOnlyTimelineVisible() {
        return onlyTimelineVisible;
    }

    /**
     * visible and onlyTimelineVisible are independent flags, and nothing here combines them.
     */
    public boolean isVisible() {
        return visible;
    }
}
