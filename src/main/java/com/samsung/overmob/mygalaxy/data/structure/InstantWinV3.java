/*
 * Holds one instant-win campaign parsed from JSON: texts, images, links, start and end times, role
 * tags and display flags. getValidity compares the start and end, in seconds, with the current
 * clock. isRedempted and redeem share a comma-separated list of redeemed ids in the app's shared
 * preferences, kept on the device whatever user is logged in. Role tags limit which user types get
 * the campaign, and IwComparator orders campaigns by start time.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import android.content.SharedPreferences;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.data.catalog.AbsItem;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantWinV3 extends AbsItem {

	
	private static final String FIELD_USER_ROLES = "rolesUser";
	private static final String FIELD_TC = "tec";
	private int showAfterRedemption;
	private int needSendNotification;
	private static final String FIELD_UNIQUEVOUCHERCODE = "uniqueVoucherCode";
	private static final String FIELD_TYPE_STRING = "type_string";
	private static final String FIELD_TEASER = "teaser";
	private static final String FIELD_IMAGE_ICON = "imageIcon";
	private static final String FIELD_IMAGE_BANNER = "imageBanner";
	private static final String FIELD_DEEPLINK = "deeplink";
	private static final String FIELD_DATE_END = "dateEnd";
	private static final String FIELD_DATE_START = "dateStart";
	private static final String FIELD_TYPE = "type";
	public static final String FIELD_INSTANT_WIN = "instantWin";
	private static final String FIELD_DESCRIPTION = "description";
	private static final String FIELD_TITLE = "title";
	
	private static final String FIELD_BANNERTITLE = "bannerTitle";
	private static final String FIELD_BANNERTEASER = "bannerTeaser";
	private static final String FIELD_ICONTITLE = "iconTitle";
	private static final String FIELD_WINTEXT = "winText";
	private static final String FIELD_LOOSETEXT = "looseText";
	private static final String FIELD_BUTTON = "buttonText";
	
	private static final String FIELD_AFTER_BUTTON_TEXT = "postActionLabel";
	private static final String FIELD_AFTER_DEEPLINK = "postAction";
	private static final String FIELD_CUSTOM_SCRATCH_IMAGE = "imageScratch";
	
	
	/**
	 * Shared preferences key for the comma-separated redeemed ids, e.g. "3,17".
	 */
	public static final String INSTANT_WIN_REDEMPTED = "instant_win_redempted";

	/**
	 * Values of the type field; the constructor stores whatever int the JSON holds without
	 * checking it against these.
	 */
	public static final int TYPE_INSTANT=0;
	public static final int TYPE_APPS=1;
	public static final int TYPE_PEOPLE=2;
	public static final int TYPE_WEB=3;
	public static final int TYPE_APPS_UNIQUE_VOUCHER=4;

	
	public static final int SHOW_AFTER_REDEMPTION=1;
	
	private int type;
	private String title;
	private String description;

	/**
	 * Seconds since the epoch, as getValidity compares them with System.currentTimeMillis()/1000.
	 */
	private int dateStart;
	private int dateEnd;
	private String deeplink;
	private String imageBanner;
	private String imageIcon;
	private String teaser;
	private String type_string;
	private String uniqueVoucherCode;
	
	private String bannerTitle;
	private String bannerTeaser;
	private String iconTitle;
	private String winText;
	private String looseText;
	private String buttonText;
	private String afterButtonText;
	
	private String afterDeeplink;
	private String scratchImage;
	/**
	 * Terms text, null when the JSON has no tec field.
	 */
	private String regolamento;
	/**
	 * Role tags. Empty means availableForUser accepts every user type and needFullAccount returns
	 * false.
	 */
	private ArrayList<String> userRolesTags;

	public enum Validity{
		PAST,
		ACTIVE,
		FUTURE};
		
	public InstantWinV3(JSONObject instantWinJson) throws JSONException {
		super(null, instantWinJson);
		// A missing required field is logged and thrown, so no half-built campaign is made.
		try {
			this.title=instantWinJson.getString(FIELD_TITLE);
			this.description=instantWinJson.getString(FIELD_DESCRIPTION);
			this.type=instantWinJson.getInt(FIELD_TYPE);
			
			this.dateStart = instantWinJson.getInt(FIELD_DATE_START);
			this.dateEnd = instantWinJson.getInt(FIELD_DATE_END);
			this.deeplink = instantWinJson.getString(FIELD_DEEPLINK);
			this.imageBanner = instantWinJson.getString(FIELD_IMAGE_BANNER);
				this.imageIcon = instantWinJson.getString(FIELD_IMAGE_ICON);
				this.teaser = instantWinJson.getString(FIELD_TEASER);
				
				this.type_string = instantWinJson.getString(FIELD_TYPE_STRING);
				this.uniqueVoucherCode = instantWinJson.getString(FIELD_UNIQUEVOUCHERCODE);
				this.bannerTitle = instantWinJson.getString(FIELD_BANNERTITLE);
				this.bannerTeaser = instantWinJson.getString(FIELD_BANNERTEASER);
				this.iconTitle = instantWinJson.getString(FIELD_ICONTITLE);
				
				this.winText = instantWinJson.getString(FIELD_WINTEXT);
				this.looseText = instantWinJson.getString(FIELD_LOOSETEXT);
			this.buttonText = instantWinJson.getString(FIELD_BUTTON);

			// These three fields are optional and default to empty strings, unlike the fields
			// above, whose absence aborts parsing.
			this.afterButtonText = instantWinJson.optString(FIELD_AFTER_BUTTON_TEXT,"");
			this.afterDeeplink = instantWinJson.optString(FIELD_AFTER_DEEPLINK,"");
			this.scratchImage = instantWinJson.optString(FIELD_CUSTOM_SCRATCH_IMAGE,"");
			
			this.showAfterRedemption=instantWinJson.getInt("showAfterRedemption");
			this.needSendNotification=instantWinJson.getInt("needSendNotification");
			if(instantWinJson.has(FIELD_TC))
				regolamento=instantWinJson.getString(FIELD_TC);
			
			userRolesTags=new ArrayList<>();
			
			// A missing roles array leaves the tag list empty rather than failing.
			if(instantWinJson.has(FIELD_USER_ROLES)){
				JSONArray tags=instantWinJson.getJSONArray(FIELD_USER_ROLES);
				for (int i = 0; i < tags.length(); i++) {
					userRolesTags.add(tags.getString(i));
				}
			}
		} catch (JSONException e) {
			L.d("InstantWinV3 PARSE ERROR " + e.getMessage());
			throw e;
		}
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getDateStart() {
		return dateStart;
	}

	public String getButtonText() {
		return buttonText;
	}

	

	public int getDateEnd() {
		return dateEnd;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public String getImageBanner() {
		return imageBanner;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public String getTeaser() {
		return teaser;
	}

	public String getType_string() {
		return type_string;
	}

	public String getUniqueVoucherCode() {
		return uniqueVoucherCode;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public String getBannerTeaser() {
		return bannerTeaser;
	}

	public String getIconTitle() {
		return iconTitle;
	}

	public String getWinText() {
		return winText;
	}

	public String getLooseText() {
		return looseText;
	}

	public int showAfterRedemption() {
		return showAfterRedemption;
	}
	
	/**
	 * FUTURE until now passes dateStart, ACTIVE while now is before dateEnd, then PAST. E.g. with
	 * start 100 and end 200, now 100 is FUTURE, 150 is ACTIVE and 200 is PAST.
	 */
	public Validity getValidity() {
		Validity ret=Validity.FUTURE;
		long now =System.currentTimeMillis()/1000;
		if(now>getDateStart()){
			if(now<getDateEnd())
				ret=Validity.ACTIVE;
			else
				ret=Validity.PAST;
			}
		return ret;
	}

	
	/**
	 * Splits the stored list on commas and compares each part with the id as text, so only whole
	 * ids match, e.g. id 1 is not found in "17".
	 */
	public boolean isRedempted(){
		boolean ret=false;
		String codes=App.getSharedPrefs().getString(INSTANT_WIN_REDEMPTED, "");
		String [] array=codes.split(",");
		for(String code:array){
			if(code.equals(""+id))
					ret=true;
		}
		return ret;
	}
	
	/**
	 * Appends the id without checking for duplicates and writes with commit, which blocks until
	 * saved, so isRedempted sees the id straight away.
	 */
	public void redeem(){
		SharedPreferences prefs=App.getSharedPrefs();
		String codes=prefs.getString(INSTANT_WIN_REDEMPTED, "");
		if(codes.equals(""))
			codes=""+id;
		else
			codes=codes+","+id;
		prefs.edit().putString(INSTANT_WIN_REDEMPTED, codes).commit();
	}
	
	/**
	 * Orders campaigns by ascending start time, earliest first.
	 */
	public static class IwComparator implements Comparator<InstantWinV3>{

		@Override
		public int compare(InstantWinV3 first, InstantWinV3 second) {
			return first.getDateStart()-second.getDateStart();
		}
		
	}

	public String getRegolamento() {
		return regolamento;
	}

	public int getNeedSendNotification() {
		return needSendNotification;
	}
	
	/**
	 * True when any role tag is exactly "Full"; an empty tag list gives false.
	 */
	public boolean needFullAccount(){
		boolean result=false;
		if (0 == userRolesTags.size())
			return result;
		for (String tag : userRolesTags){
			if(tag.equals("Full"))
				result=true;
		}
		return result;
	}

	/**
	 * Empty tags open the campaign to all user types. Otherwise userType must equal one tag
	 * exactly, case-sensitive.
	 */
	public boolean availableForUser(String userType) {
		if (userRolesTags.size() == 0)
			return true;

		for (String tag : userRolesTags) {
			if (tag.equals(userType))
				return true;
		}
		return false;
	}


	public String getCustomScratchImage() {
		return scratchImage;
	}

	public String getAfterButtonLabel() {
		return afterButtonText;
	}

	public String getAfterUrl() {
		return afterDeeplink;
	}
}
