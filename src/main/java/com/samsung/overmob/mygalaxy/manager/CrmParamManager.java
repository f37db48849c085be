/*
 * Builds the request URLs the app sends to a CRM web service and to a widget service. Login,
 * registration, profile-change, device-add and password calls put their fields into a JSONObject.
 * They pass its default-charset bytes to CrmEncrypter.encrypt and append the result after the
 * endpoint's "?p=" marker. Device-list and promo calls concatenate plain query parameters instead,
 * and the image call returns only the endpoint. The widget calls fill the [USER_ID] and [NOT_ID]
 * placeholders in fixed query templates. Every method is static and keeps no state; besides its
 * arguments it reads only shared preferences, the device model, the stage flag in Conf and, for
 * login, the phone-state permission.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.conf.Conf;
import com.samsung.overmob.mygalaxy.utils.CrmEncrypter;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmParamManager {
    /**
     * Endpoint paths appended to the CRM base address. Those ending in "?p=" expect the encrypted
     * JSON payload as the p value, and those ending in "?" expect plain query parameters built
     * from the CRM_PARAM_ constants below.
     */
    public static final String PEOPLE_LOGIN_URL = "ws_rest_login?p=";
    public static final String PEOPLE_REGISTER_URL = "ws_rest_create_user?p=";
    public static final String PEOPLE_NEW_REGISTER_URL = "ws_app_create_user?p=";
    public static final String PEOPLE_MODIFY_USER_URL = "ws_rest_modify_user?p=";
    public static final String PEOPLE_GET_PROMO_LIST_URL = "ws_rest_promo?";
    public static final String PEOPLE_GET_PROMO_GUEST_LIST_URL = "ws_rest_promo_all";
    public static final String PEOPLE_ADD_DEVICE_URL = "ws_rest_add_device?p=";
    public static final String PEOPLE_GET_DEVICE_LIST_URL = "ws_rest_devices_list?";
    public static final String PEOPLE_MODIFY_IMAGE_URL = "ws_rest_save_profile_image";
    public static final String PEOPLE_RESET_PASSWORD = "ws_rest_insert_pwd?p=";
    public static final String PEOPLE_CHANGE_PASSWORD = "ws_rest_chpass?p=";

    /**
     * Widget query templates. [USER_ID] and [NOT_ID] are literal markers swapped in with
     * String.replace by the generate*Url methods, so the bracketed text must stay exactly as
     * written.
     */
    public static final String JGAME_BADGE = "?callback=callback&widgetId=MED354S&userId=[USER_ID]&partnerId=1&jsonOut=1&format=json";
    public static final String JGAME_NOTIFICATION = "notification?callback=callback&widgetId=NOT354S&userId=[USER_ID]&partnerId=1&jsonOut=1&format=json";
    public static final String JGAME_NOTIFICATION_READ = "notificationStatus/?callback=callback&widgetId=NOT354S&userId=[USER_ID]&partnerId=1&notificationId=[NOT_ID]&format=json&jsonOut=true";
    /**
     * CRM_PARAM_UID has no leading ampersand because it is always the first parameter after the
     * endpoint's "?". The others start with "&" so they can follow it.
     */
    public static final String CRM_PARAM_TOKEN = "&token=";
    public static final String CRM_PARAM_UID = "uid=";
    public static final String CRM_PARAM_VERSION = "&version=";
    public static final String CRM_PARAM_DEVICE_CODE = "&device_code=";

    public static final String PEOPLE_PASSWD = "passwd";
    public static final String PEOPLE_USER = "user";

    public static final String SOCIAL_LOGIN = "social_login";

    public static final String ANONIMOUS_USER = "anonymous";

    /**
     * Puts the credentials, the social login data, the push registration id, the device model and,
     * when READ_PHONE_STATE is granted, the IMEI into one JSON object. It returns the login URL
     * carrying that object's encrypted form.
     */
    public static String generateLoginUrl(Context context, String username, String password, String socialType, String socialToken, String socialId) {
      String paramValue = "";

      JSONObject user_obj = new JSONObject();
      try {
          user_obj.put(PEOPLE_USER, username);
          user_obj.put(PEOPLE_PASSWD, password);
          // JSONObject.put with a null value removes the key instead of storing null, so any null
          // social argument leaves its key out of the payload.
          user_obj.put("social", socialType);
          user_obj.put("social_token", socialToken);
          user_obj.put("social_id", socialId);

          // When nothing has been stored under "id_one_signal", an empty string is sent rather
          // than omitting the key.
          String idOneSignal = App.getSharedPrefs().getString("id_one_signal", "");
          user_obj.put("registrationId", idOneSignal);

          user_obj.put("deviceCode", Build.MODEL);

          String imeiCode = "";
          // Without the permission the IMEI key is still sent, with an empty value, so the payload
          // has the same keys either way.
          if ( PermissionManager.checkPermission(context, Manifest.permission.READ_PHONE_STATE) ) {
            imeiCode = DeviceCodeManager.getImei(context);
          }
          user_obj.put("IMEI", imeiCode);

          L.d("CRM WS LOGIN PARAMMM");

          // Any exception while building or encrypting leaves paramValue empty. The method still
          // returns a URL, ending in "?p=" with nothing after it, and the caller gets no other
          // failure signal.
          paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
      } catch (JSONException jsone) {
          L.e("JSONException login");
          jsone.printStackTrace();
      } catch (UnsupportedEncodingException unsupe) {
          L.e("UnsupportedEncodingException login");
          unsupe.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
          L.e("Encrypt login");
      }

      return "https://crm.example/" + PEOPLE_LOGIN_URL + paramValue;
    }

    /**
     * Example: uid "42" and token "abc" give "uid=42&token=abc" after the device-list endpoint.
     */
    public static String generateRetriveDeviceUrl(String uid, String token) {
      String paramValue = CRM_PARAM_UID + uid + CRM_PARAM_TOKEN + token;

      return "https://crm.example/" + PEOPLE_GET_DEVICE_LIST_URL + paramValue;
    }

    /**
     * A logged-in user gets a personal promo query with version fixed at "0" and the device model
     * as device_code, e.g. "uid=42&token=abc&version=0&device_code=" followed by Build.MODEL.
     * Guests get the fixed all-promos endpoint, and uid and token are ignored.
     */
    public static String generateRetrivePromoUrl(String uid, String token, boolean isLogged) {
        String fullUrl = "";
        if ( isLogged ) {
          String paramValue = CRM_PARAM_UID + uid + CRM_PARAM_TOKEN + token + CRM_PARAM_VERSION + "0" + CRM_PARAM_DEVICE_CODE + Build.MODEL;
          fullUrl = "https://crm.example/" + PEOPLE_GET_PROMO_LIST_URL + paramValue;
        } else {
          fullUrl = "https://crm.example/" + PEOPLE_GET_PROMO_GUEST_LIST_URL;
        }

        return fullUrl;
    }

    /**
     * The serial argument is stored under the "imei" key, and "dispositivo" is always the literal
     * "disp". The purchase date is passed through in whatever format the caller supplies.
     */
    public static String generateAddDeviceUrl(String uid, String token, String serial, String dt_acquisto) {
      String paramValue = "";

      JSONObject user_obj = new JSONObject();
      try {
          user_obj.put("uid", uid);
          user_obj.put("token", token);
          user_obj.put("dispositivo", "disp");
          user_obj.put("imei", serial);
          user_obj.put("dt_acquisto", dt_acquisto);

          paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
      } catch (JSONException jsone) {
          L.e("JSONException modifyUserData");
          jsone.printStackTrace();
      } catch (UnsupportedEncodingException unsupe) {
          L.e("UnsupportedEncodingException modifyUserData");
          unsupe.printStackTrace();
      } catch (Exception e) {
          L.e("Encrypt modifyUserData");
      }

      return "https://crm.example/" + PEOPLE_ADD_DEVICE_URL + paramValue;
    }


    /**
     * Each argument is stored under the key named in its put call, so parameters whose key differs
     * from their name keep that key when edited. Examples are via ("indirizzo"), pr ("provincia")
     * and promo ("ricevi_promo"). A null argument drops its key from the payload.
     */
    public static String generateModifyUserUrl(String uid, String token, String name, String surname, String mail, String psw, String promo, String pr, String sesso, String cellulare, String cap, String citta, String via, String numcivico, String dt_nascita) {
      String paramValue = "";

      JSONObject user_obj = new JSONObject();
      try {
          user_obj.put("uid", uid);
          user_obj.put("token", token);
          user_obj.put("nome", name);
          user_obj.put("cognome", surname);
          user_obj.put("password", psw);
          user_obj.put("email", mail);
          user_obj.put("provincia", pr);
          user_obj.put("sesso", sesso);
          user_obj.put("cellulare", cellulare);
          user_obj.put("cap", cap);
          user_obj.put("citta", citta);
          user_obj.put("indirizzo", via);
          user_obj.put("num_civico", numcivico);
          user_obj.put("ricevi_promo", promo);
          user_obj.put("dt_nascita", dt_nascita);

          L.d("modifyUser");

          paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
      } catch (JSONException jsone) {
          L.e("JSONException modifyUserData");
          jsone.printStackTrace();
      } catch (UnsupportedEncodingException unsupe) {
          L.e("UnsupportedEncodingException modifyUserData");
          unsupe.printStackTrace();
      } catch (Exception e) {
          L.e("Encrypt modifyUserData");
      }

      return "https://crm.example/" + PEOPLE_MODIFY_USER_URL + paramValue;
    }

    /**
     * Consent flags become "s" when true and an empty string when false, unlike
     * generateNewCreateUserUrl, which sends "n" for false. The remaining profile keys are sent
     * with empty values. The result uses the same registration endpoint as
     * generateNewCreateUserUrl.
     */
    public static String generateCreateUserUrl(Context context, String name, String surname, String psw, String imeiCM, String mail, String socialType, String socialToken, String socialId, boolean flagTermini, boolean flagPrivacy, boolean flagPromo, String socialProfile) {
      String termini = "";
      String privacy = "";
      String promo = "";

      if ( flagTermini ) {
          termini = "s";
      }

      if ( flagPrivacy ) {
          privacy = "s";
      }

      if ( flagPromo ) {
          promo = "s";
      }

      String paramValue = "";

      JSONObject user_obj = new JSONObject();
      try {
          user_obj.put("cognome", surname);
          user_obj.put("nome", name);
          user_obj.put("imei", imeiCM);
          user_obj.put("email", mail);
          user_obj.put("password", psw);
          user_obj.put("ricevi_promo", promo);
          user_obj.put("flag_privacy", privacy);
          user_obj.put("flag_termini", termini);
          user_obj.put("social", socialType);
          user_obj.put("social_token", socialToken);
          user_obj.put("social_id", socialId);
          user_obj.put("provincia", "");
          user_obj.put("sesso", "");
          user_obj.put("dt_nascita", "");
          user_obj.put("operatore", "");
          user_obj.put("cellulare", "");
          user_obj.put("indirizzo", "");
          user_obj.put("num_civico", "");
          user_obj.put("cap", "");
          user_obj.put("citta", "");
          user_obj.put("nazione", "");
          user_obj.put("presso", "");
          user_obj.put("dispositivo", "");
          user_obj.put("etichetta_menu", "");
          user_obj.put("contatto_sms", "");
          user_obj.put("contatto_email", "");
          user_obj.put("contatto_tel", "");
          user_obj.put("dt_acquisto", "");
          user_obj.put("social_profile", socialProfile);


          paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
      } catch (JSONException jsone) {
          L.e("JSONException login");
          jsone.printStackTrace();
      } catch (UnsupportedEncodingException unsupe) {
          L.e("UnsupportedEncodingException login");
          unsupe.printStackTrace();
      } catch (Exception e) {
          L.e("Encrypt login");
      }

      return "https://crm.example/" + PEOPLE_NEW_REGISTER_URL + paramValue;
    }


    /**
     * Sends only the sign-up fields plus birth date and sex, with each consent flag as "s" or "n".
     * For example, accepted terms and declined promos give flag_termini "s" and ricevi_promo "n".
     */
    public static String generateNewCreateUserUrl(Context context, String name, String surname, String psw, String mail, String data_nascita, String sesso, String socialType, String socialToken, String socialId, boolean flagTermini, boolean flagPrivacy, boolean flagPromo, String socialProfile) {
      String termini = "n";
      String privacy = "n";
      String promo = "n";

      if ( flagTermini ) {
          termini = "s";
      }

      if ( flagPrivacy ) {
          privacy = "s";
      }

      if ( flagPromo ) {
          promo = "s";
      }

      String paramValue = "";

      JSONObject user_obj = new JSONObject();
      try {
          user_obj.put("cognome", surname);
          user_obj.put("nome", name);
          user_obj.put("email", mail);
          user_obj.put("password", psw);
          user_obj.put("ricevi_promo", promo);
          user_obj.put("flag_privacy", privacy);
          user_obj.put("flag_termini", termini);
          user_obj.put("dt_nascita", data_nascita);
          user_obj.put("sesso", sesso);
          user_obj.put("social", socialType);
          user_obj.put("social_token", socialToken);
          user_obj.put("social_id", socialId);
          user_obj.put("social_profile", socialProfile);

          paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
      } catch (JSONException jsone) {
          L.e("JSONException login");
          jsone.printStackTrace();
      } catch (UnsupportedEncodingException unsupe) {
          L.e("UnsupportedEncodingException login");
          unsupe.printStackTrace();
      } catch (Exception e) {
          L.e("Encrypt login");
      }

      return "https://crm.example/" + PEOPLE_NEW_REGISTER_URL + paramValue;
    }


    /**
     * Unlike the other CRM methods, this adds no parameters and returns only the base address plus
     * the endpoint path.
     */
    public static String generateImageUploadUrl() {
      return "https://crm.example/" + PEOPLE_MODIFY_IMAGE_URL;
    }

    /**
     * With a stage configuration the widget user id gets a "test_" prefix, so uid "42" becomes
     * userId=test_42; otherwise it becomes userId=42. Both notification methods repeat the same
     * rule.
     */
    public static String generateBadgeUrl(String uid) {
        String userJGAME = "";
        if (Conf.isPeopleStage()) {
          userJGAME = JGAME_BADGE.replace("[USER_ID]", "test_" + uid);
        } else {
          userJGAME = JGAME_BADGE.replace("[USER_ID]", "" + uid);
        }
        return "http://widgets.example/WidgetJG/" + userJGAME;
    }

    public static String generateGNotificationUrl(String uid) {
        String userJGAME = "";
        if ( Conf.isPeopleStage() ) {
          userJGAME = JGAME_NOTIFICATION.replace("[USER_ID]", "test_" + uid);
        } else {
          userJGAME = JGAME_NOTIFICATION.replace("[USER_ID]", "" + uid);
        }
        return "http://widgets.example/WidgetJG/" + userJGAME;
    }

    /**
     * The user id is substituted first and the notification id second. For example, uid "42" and
     * id 7 give userId=42 and notificationId=7 in production, or userId=test_42 on stage.
     */
    public static String generateGNotificationReadUrl(String uid, int gNotificationId) {
        String userJGAME = "";
        if ( Conf.isPeopleStage() ) {
          userJGAME = JGAME_NOTIFICATION_READ.replace("[USER_ID]", "test_" + uid);
        } else {
          userJGAME = JGAME_NOTIFICATION_READ.replace("[USER_ID]", "" + uid);
        }
        String notificationReadUrl = userJGAME.replace("[NOT_ID]", "" + gNotificationId);
        return "http://widgets.example/WidgetJG/" + notificationReadUrl;
    }

    /**
     * The payload holds only uid, token and the new password. A failure, including one caught by
     * the empty catch, yields a URL ending in "?p=" with nothing after it.
     */
    public static String generateChangePswUrl(String uid, String token, String newPsw) {
        String paramValue = "";

        JSONObject user_obj = new JSONObject();
        try {
            user_obj.put("uid", uid);
            user_obj.put("token", token);
            user_obj.put("password", newPsw);

            paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        } catch (UnsupportedEncodingException unsupe) {
            unsupe.printStackTrace();
        } catch (Exception e) {

        }

        return "https://crm.example/" + PEOPLE_CHANGE_PASSWORD + paramValue;
    }

    /**
     * Identifies the user by the "mail" key rather than the "email" key used by the registration
     * payloads, and sends no token. A failure gives the same empty p value as
     * generateChangePswUrl.
     */
    public static String generateResetPswUrl(String mail, String newPsw) {
        String paramValue = "";

        JSONObject user_obj = new JSONObject();
        try {
            user_obj.put("mail", mail);
            user_obj.put("password", newPsw);

            paramValue = CrmEncrypter.encrypt(user_obj.toString().getBytes());
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        } catch (UnsupportedEncodingException unsupe) {
            unsupe.printStackTrace();
        } catch (Exception e) {

        }

        return "https://crm.example/" + PEOPLE_RESET_PASSWORD + paramValue;
    }

}
