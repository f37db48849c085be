package com.samsung.overmob.mygalaxy.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.activity.SplashActivity;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.utils.L;

import java.net.URLEncoder;

/**
 * Azioni verso il sistema e verso le schermate dell'app: url, store, video, chiamate, deep link.
 */
public class ActionManagerInternal {

	public static final String STORE_PLAY = "playstore";
	public static final String STORE_SAMSUNG = "samsungapp";

	/**
	 * Apre l'app se installata, altrimenti la sua pagina nello store indicato.
	 *
	 * @return true se l'app e' stata avviata, false se si e' aperto lo store
	 */
	public static boolean openApp(Context context, String store, String packageName, boolean newTask) {
		if (isInstalled(context, packageName)) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (launch != null) {
				start(context, launch, newTask);
				return true;
			}
		}
		Uri storeUri = STORE_SAMSUNG.equals(store)
				? Uri.parse("samsungapps://ProductDetail/" + packageName)
				: Uri.parse("market://details?id=" + packageName);
		try {
			start(context, new Intent(Intent.ACTION_VIEW, storeUri), newTask);
		} catch (ActivityNotFoundException e) {
			// nessuno store sul dispositivo: la pagina web del Play Store
			openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName, newTask);
		}
		return false;
	}

	/**
	 * Apre il deep link di un'altra app.
	 */
	public static void openApp(Context context, String deeplink) {
		try {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)), true);
		} catch (Exception e) {
			L.e("openApp deeplink -ERROR- " + deeplink);
		}
	}

	public static void openUrl(Context context, String url, boolean newTask) {
		SplashActivity.openUrl(context, url, newTask || !(context instanceof Activity));
	}

	/**
	 * Url aperto dalla lock screen, che si chiude subito dopo.
	 */
	public static void openUrlLocker(Context context, String url) {
		openUrl(context, url, true);
	}

	/**
	 * Apre la schermata dell'app: direttamente se il contesto e' la main activity,
	 * altrimenti avviandola con il deep link negli extra.
	 */
	public static void deepLink(Context context, String fragName, Bundle bundle) {
		if (context instanceof MainActivityV3) {
			((MainActivityV3) context).updateMainContent(fragName, bundle);
			return;
		}
		StringBuilder value = new StringBuilder(fragName);
		String sep = "?";
		for (String key : bundle.keySet()) {
			String v = String.valueOf(bundle.get(key));
			try {
				// i valori della WebViewFragment vengono decodificati all'arrivo
				if (fragName.equals(WebViewFragment.class.getSimpleName()))
					v = URLEncoder.encode(v, "UTF-8");
			} catch (Exception e) {
				L.e("deepLink encode -ERROR- " + v);
			}
			value.append(sep).append(key).append("=").append(v);
			sep = "&";
		}
		Intent i = new Intent(context, MainActivityV3.class);
		i.putExtra(ActionManagerExternal.ACTION_EXTRA_ACTION, ActionManagerExternal.ACTION_DEEP_LINK);
		i.putExtra(ActionManagerExternal.ACTION_EXTRA_VALUE, value.toString());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	public static void openYouTubeVideo(Activity activity, String id, boolean newTask) {
		try {
			start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)), newTask);
		} catch (ActivityNotFoundException e) {
			openUrl(activity, "https://www.youtube.com/watch?v=" + id, newTask);
		}
	}

	public static void openVimeoVideo(Activity activity, String id, boolean newTask) {
		openUrl(activity, "https://vimeo.com/" + id, newTask);
	}

	/**
	 * Compone il numero nel telefono, la chiamata la avvia l'utente.
	 */
	public static void call(Activity activity, String number) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(".", ""))));
		} catch (Exception e) {
			L.e("call -ERROR- " + number);
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Impostazioni del dispositivo (aggiornamento software).
	 */
	public static void openSetting(Activity activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
		} catch (Exception e) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}

	private static void start(Context context, Intent intent, boolean newTask) {
		if (newTask || !(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
