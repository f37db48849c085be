/*
 * Builds key=value&key=value payloads for server calls and encrypts them with CrmEncrypter before
 * returning them. Article, catalogue, structure and background payloads use encrypt(). The
 * instant-win login and play payloads use encryptV3() and end with a salt field. The salt is the
 * MD5 hex of the device model, the "4.4" string and the current time in milliseconds. Values are
 * concatenated as given, without escaping. If encryption throws, the method returns the
 * unencrypted string it had already built.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.conf.Conf;
import com.samsung.overmob.mygalaxy.utils.CrmEncrypter;
import com.samsung.overmob.mygalaxy.utils.L;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ParamManager
{
	/**
	 * Request keys that the payloads are built from; both their spelling and the order in which
	 * the methods join them form the payload text.
	 */
	private static final String	PARAM_ID					= "id";
	private static final String	PARAM_DEVICE_CODE			= "deviceCode";
	private static final String	PARAM_APP_VERSION			= "appVersion";
	private static final String	PARAM_RC					= "rc";
	private static final String	PARAM_INSTANT_EMAIL			= "email";
	private static final String	PARAM_INSTANT_SOCIAL_ID		= "social_id";
	private static final String	PARAM_INSTANT_SOCIAL_TOKEN	= "social_token";
	private static final String	PARAM_INSTANT_SOCIAL_TYPE	= "social_type";
	private static final String	PARAM_INSTANT_NAME			= "name";
	private static final String	PARAM_INSTANT_LASTNAME		= "surname";
	private static final String	PARAM_INSTANT_FULLNAME		= "fullname";
	private static final String	PARAM_INSTANT_AGE			= "age";
	private static final String	PARAM_INSTANT_GENDER		= "gender";
	private static final String	PARAM_INSTANT_SESSION_TOKEN	= "session_token";
	private static final String	PARAM_INSTANT_UID			= "UID";
	private static final String	PARAM_INSTANT_ID_IW			= "id_iw";
	private static final String	PARAM_INSTANT_DEVICE_ID		= "device_id";
	private static final String	PARAM_USER_TYPE		= "role_user";
	public static final String	PARAM_SALT					= "salt";

	private static final String	UTF_8						= "UTF-8";

	/**
	 * Payload "id=<articleId>&deviceCode=<model>". For example, articleId 42 gives
	 * "id=42&deviceCode=" followed by Build.MODEL, which is then encrypted and logged before and
	 * after.
	 */
	public static String getArticleParam(int articleId)
	{
		String params = "";

		params = PARAM_ID + "=" + articleId + "&" + PARAM_DEVICE_CODE + "=" + Build.MODEL;
		try
		{
			L.d("CALL PARAMS: " + params);
			params = CrmEncrypter.encrypt(params.getBytes());
			L.d("CALL PARAMS ENCRYPT: " + params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * Carries the device model and the Conf.rc value, without an app version.
	 */
	public static String getCatalogParam()
	{
		String params = "";
		params = PARAM_DEVICE_CODE + "=" + Build.MODEL + "&" + PARAM_RC + "=" + Conf.rc;

		try
		{
			L.d("CALL PARAMS: " + params);
			params = CrmEncrypter.encrypt(params.getBytes());
			L.d("CALL PARAMS ENCRYPT: " + params);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		return params;
	}

	public static String getStructureParam()
	{
		String params = "";
		// split(" ")[0] keeps only the text before the first space; here it yields "4.4"
		// unchanged.
		params = PARAM_DEVICE_CODE + "=" + Build.MODEL + "&" + PARAM_APP_VERSION + "=" + "4.4".split(" ")[0]
				+ "&" + PARAM_RC + "=" + Conf.rc;

		try
		{
			L.d("CALL PARAMS: " + params);
			params = CrmEncrypter.encrypt(params.getBytes());
			L.d("CALL PARAMS ENCRYPT: " + params);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Builds the same payload as getStructureParam.
	 */
	public static String getBackgroundParam()
	{
		String params = "";
		params = PARAM_DEVICE_CODE + "=" + Build.MODEL + "&" + PARAM_APP_VERSION + "=" + "4.4".split(" ")[0]
				+ "&" + PARAM_RC + "=" + Conf.rc;

		try
		{
			L.d("CALL PARAMS: " + params);
			params = CrmEncrypter.encrypt(params.getBytes());
			L.d("CALL PARAMS ENCRYPT: " + params);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Joins the nine fields in a fixed order and then appends the salt. A null argument is written
	 * as the text "null" by string concatenation.
	 */
	public static String getInstantWinLoginParam(String email, String id, String token, String socialType, String fullname,
			String name, String lastname, String age, String gender)
	{
		String params = "";
		params = PARAM_INSTANT_EMAIL + "=" + email + "&" + PARAM_INSTANT_SOCIAL_ID + "=" + id + "&"
				+ PARAM_INSTANT_SOCIAL_TOKEN + "=" + token + "&" + PARAM_INSTANT_SOCIAL_TYPE + "=" + socialType + "&"
				+ PARAM_INSTANT_FULLNAME + "=" + fullname + "&" + PARAM_INSTANT_NAME + "=" + name + "&" + PARAM_INSTANT_LASTNAME
				+ "=" + lastname + "&" + PARAM_INSTANT_AGE + "=" + age + "&" + PARAM_INSTANT_GENDER + "=" + gender + getSalt();

		try
		{
			params = CrmEncrypter.encryptV3(params.getBytes());
			L.d("CALL PARAMS ENCRYPT: " + params);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		return params;
	}

	public static String getInstantWinPlayParam(Context mContext, String id, String user_type)
	{
		String params = "";

		// UID and session token are read from the app's shared preferences under the keys "UID"
		// and "session_token". A missing entry becomes an empty value, not an error.
		SharedPreferences sp = App.getSharedPrefs();

		String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		params = PARAM_INSTANT_UID + "=" + sp.getString(PARAM_INSTANT_UID, "") + "&" + PARAM_INSTANT_SESSION_TOKEN + "="
				+ sp.getString(PARAM_INSTANT_SESSION_TOKEN, "") + "&" + PARAM_INSTANT_ID_IW + "=" + id + "&" + PARAM_INSTANT_DEVICE_ID
				+ "=" + android_id + "&" + PARAM_USER_TYPE + "=" + user_type + getSalt();

		try
		{
			params = CrmEncrypter.encryptV3(params.getBytes());
			L.d("CALL PARAMS ENCRYPT: " + params);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * Starts with "&" so it can be appended directly after the last field. Because it includes the
	 * current millisecond time, two otherwise identical payloads differ.
	 */
	private static String getSalt()
	{
		return "&" + PARAM_SALT + "=" + md5(Build.MODEL + "4.4" + System.currentTimeMillis());
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset. It returns an empty string if MD5 is unavailable.
	 */
	private static final String md5(final String s)
	{
		try
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest)
			{
				// Masking with 0xFF turns the signed byte into 0 to 255. For example, byte -1
				// becomes "ff", and byte 5 becomes "5", which the loop pads to "05".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}

}
