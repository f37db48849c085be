/*
 * Maps an action name and its value string to a concrete operation: an in-app deep link, a URL,
 * launching an app, a YouTube or Vimeo video, a maps route, or relaunching through SplashActivity.
 * The values for opening an app and for videos are lists of key=value pairs joined by '&'.
 * Deep-link values take the form Name?params. The parsing handlers catch every exception and log
 * the raw value, so a malformed value simply does nothing. Unknown action names fall through and
 * are ignored.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.activity.SplashActivity;
import com.samsung.overmob.mygalaxy.fragment.ProximityFragment;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.utils.L;

import java.net.URLDecoder;

public class ActionManagerExternal {

	/**
	 * Intent extra keys under which deepLinkExternal passes the action and the raw value to
	 * SplashActivity.
	 */
	public static final String ACTION_EXTRA_ACTION		= "action_extra_action";
	public static final String ACTION_EXTRA_VALUE		= "action_extra_value";

	/**
	 * Action names matched exactly, and case-sensitively, by actionManger.
	 */
	public static final String ACTION_OPEN_URL			= "url";
	public static final String ACTION_DEEP_LINK			= "deeplink";
	public static final String ACTION_OPEN_APP			= "openapp";
	public static final String ACTION_OPEN_URL_LOCKER	= "urlExt";
	public static final String ACTION_YOUTUBE			= "youtube";
	public static final String ACTION_VIMEO				= "vimeo";
	public static final String ACTION_DEEP_LINK_EXT		= "deeplinkExt";
	public static final String ACTION_GMAPS				= "gmaps";

	/**
	 * Parameter names looked for inside the '&'-joined value strings.
	 */
	private static final String OPEN_APP_PACKAGE		= "package";
	private static final String OPEN_APP_STORE			= "store";
	private static final String OPEN_ID					= "id";

	/**
	 * Store name used by openApp when the value has no "store" parameter.
	 */
	public static final String CONST_PLAYSTORE			= "playstore";
	public static final String CONST_SAMSUNG_STORE		= "samsungapp";


	@SuppressWarnings("boxing")
	public static void actionManger(Context context, String action, String value) {
		// A switch on a String calls equals on the action, so a null action throws
		// NullPointerException here, and this method does not catch it.
		switch (action) {
		case ACTION_DEEP_LINK:
			deepLink(context, value);
			break;
		case ACTION_OPEN_URL:
			ActionManagerInternal.openUrl(context, value, true);
			break;
		case ACTION_OPEN_APP:
			openApp(context, value);		
			break;
		case ACTION_OPEN_URL_LOCKER:
			ActionManagerInternal.openUrlLocker(context, value);		
			break;
		case ACTION_YOUTUBE:			 
			openVideoYoutube(context, value);
			break;
		case ACTION_VIMEO:   
			openVideoVimeo(context, value);
			break;
		case ACTION_DEEP_LINK_EXT:   
			deepLinkExternal(context, value);
			break;
		case ACTION_GMAPS:   
			openGMaps(context, value);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens an app from a value of "key=value" pairs joined by "&",
	 * reading the "package" and "store" parameters (store defaults to the Play Store).
	 */
	@SuppressWarnings("boxing")
	private static void openApp(Context context, String value) {
		try {		
			String packageName = "";
			String store = "";
			// For example, "package=com.example.app&store=samsungapp" yields that package and
			// store, while "package=com.example.app" alone falls back to playstore. A later
			// duplicate key overwrites an earlier one, and pairs without '=' are skipped.
			String[] connector = value.split("&");
			for (String string : connector) {
				String[] split = string.split("=");
				if(split.length > 1) {
					if(split[0].equals(OPEN_APP_PACKAGE)) {
						packageName = split[1];
					}
					if(split[0].equals(OPEN_APP_STORE)) {
						store = split[1];
					}
				}			
			}
			if(store.equals("")){
				store = CONST_PLAYSTORE;
			}
			// Without a package parameter no app is opened.
			if(!packageName.equals("")){
				ActionManagerInternal.openApp(context, store, packageName, true);
			}
		} catch (Exception e) {
			// A null value fails at split and lands here, so it is logged as "null".
			L.e("ACTION MANAGER OPEN APP -ERROR- value: "+(value==null?"null":value));
			e.printStackTrace();
		} 		
	}

	/**
	 * Value format: FragmentName?key1=value1&key2=value2, the parameters are passed
	 * to the fragment as a Bundle (URL-decoded for the WebViewFragment).
	 */
	@SuppressWarnings("boxing")
	private static void deepLink(Context context, String value) {
		try {		
			// The '?' is escaped because split takes a regular expression. Without a '?', the
			// whole value is the fragment name and the Bundle stays empty.
			String[] fragConnector = value.split("\\?");
			String fragName = fragConnector[0];

			L.d("action manager frag name:"+fragName);
			Bundle bundle = new Bundle();

			if(fragConnector.length > 1) {
				String[] connector = fragConnector[1].split("&");
				for (String string : connector) {
					String[] split = string.split("=");
					// Only the text between the first and second '=' is kept, so "a=b=c" stores
					// "b" under key "a".
					if(split.length > 1) {
						if(fragName.equals(WebViewFragment.class.getSimpleName())){
							// Only WebViewFragment parameters are URL-decoded. For example,
							// "title=a%20b" becomes "a b", while other fragments receive the raw
							// text.
							bundle.putString(split[0], URLDecoder.decode(split[1], "UTF-8"));
						} else {
							bundle.putString(split[0], split[1]);	
						}						
						L.d("action manager element:"+split[0]+" "+split[1]);
					}			
				}
			}
			// Opening ProximityFragment also sends a tracking event. It uses the stored promotion
			// title, which is empty if unset, and a value of 1.
			if(fragName.equals(ProximityFragment.class.getSimpleName())) {
				String title = App.getSharedPrefs().getString("geofencing_promotion_title", "");
				GaTrackingManager.trackEvent("Evento Geofence", title, "OPEN_NOTIFICATION", 1l);
			}
			ActionManagerInternal.deepLink(context, fragName, bundle);
		} catch (Exception e) {
			L.e("ACTION MANAGER DEEPLINK -ERROR- value: "+(value==null?"null":value));
			e.printStackTrace();
		} 
	}

	private static void deepLinkExternal(Context context, String value) {
		// The value is not parsed here. It is forwarded unchanged, together with the deeplink
		// action, so SplashActivity can start the app before the link is handled.
		Intent i = new Intent(context, SplashActivity.class);
		i.putExtra(ACTION_EXTRA_ACTION, ACTION_DEEP_LINK);
		i.putExtra(ACTION_EXTRA_VALUE, value);
		context.startActivity(i);
	}

	@SuppressWarnings("boxing")
	private static void openVideoVimeo(Context context, String value) {
		try {					
			String id = "";
			// Only the "id" parameter is used. For example, "id=abc&x=1" yields "abc", and with no
			// id nothing opens.
			String[] connector = value.split("&");
			for (String string : connector) {
				String[] split = string.split("=");
				if(split.length > 1) {
					if(split[0].equals(OPEN_ID)) {
						id = split[1];
					}
				}			
			}
			if(!id.equals("")){
				// The context must be an Activity. Any other Context fails the cast, and the
				// exception is caught and logged.
				ActionManagerInternal.openVimeoVideo((Activity)context, id, true);			
			}
		} catch (Exception e) {
			L.e("ACTION MANAGER VIMEO -ERROR- value: "+(value==null?"null":value));
			e.printStackTrace();
		} 

	}

	@SuppressWarnings("boxing")
	private static void openVideoYoutube(Context context, String value) {
		try {		
			String id = "";
			String[] connector = value.split("&");
			for (String string : connector) {
				String[] split = string.split("=");
				if(split.length > 1) {
					if(split[0].equals(OPEN_ID)) {
						id = split[1];
					}
				}			
			}
			if(!id.equals("")){
				ActionManagerInternal.openYouTubeVideo((Activity)context, id, true);
			}
		} catch (Exception e) {
			L.e("ACTION MANAGER YOUTUBE -ERROR- value: "+(value==null?"null":value));
			e.printStackTrace();
		} 

	}

	public static void openGMaps(Context context, String value) {
		// Spaces become '+' and commas become "%2C" before the address is put in the daddr
		// parameter. For example, "Via Roma 1, Milano" becomes "Via+Roma+1%2C+Milano". Unlike the
		// other handlers, this one catches nothing.
		String address = value.replace(" ", "+").replace(",", "%2C");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?daddr="+address));
		// The new-task flag lets the intent start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
