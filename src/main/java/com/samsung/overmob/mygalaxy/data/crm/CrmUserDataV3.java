/*
 * Turns the login reply text into a result object: the inherited parsing sets the code and message
 * first, and only a success code leads on to reading the user record. A missing session field or a
 * malformed part of the record downgrades the result to a JSON error. The getters then expose the
 * fields, and the device helpers count the booked devices and search them by IMEI.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the login reply: code and message from ret_code and ret_message, then, on success, the
 * session (uid, token) and the user's record from ret_value. Every text field defaults to "", and
 * the booked devices to an empty list, so callers never see null.
 */
public class CrmUserDataV3 extends CrmResponseResult {

    private String uid = "";
    private String token = "";
    private String nome = "";
    private String cognome = "";
    private String mail = "";
    private String sesso = "";
    private String cellulare = "";
    private String provincia = "";
    private String cap = "";
    private String citta = "";
    private String indirizzo = "";
    private String civico = "";
    /**
     * dd/MM/yyyy, or "" when the user never gave it.
     */
    private String dataNascita = "";
    /**
     * True only when the reply's ricevi_promo is exactly "s"; any other value, or none, leaves it
     * false.
     */
    private boolean riceviPromo;
    private String urlProfilo = "";
    private String pin = "";
    /**
     * False when the reply has no prospect flag.
     */
    private boolean prospect;
    private String userType = "";
    private ArrayList<CrmDeviceServiceBooking> devices = new ArrayList<CrmDeviceServiceBooking>();

    /**
     * Never throws: a failed code leaves every field at its default, and a JSON problem after
     * success is turned into an error code instead.
     */
    public CrmUserDataV3(String strUser) {
        parseResponseResult(strUser);
        if (getCode() != RESPONSE_OK)
            return;
        try {
            JSONObject user = new JSONObject(strUser).getJSONObject("ret_value");
            // uid and token are read with getString, so a missing one throws and sends the result
            // to the error branch; every other field uses optString, which gives "" for a missing
            // key.
            uid = user.getString("uid");
            token = user.getString("token");
            nome = user.optString("nome");
            cognome = user.optString("cognome");
            mail = user.optString("email");
            sesso = user.optString("sesso");
            cellulare = user.optString("cellulare");
            provincia = user.optString("provincia");
            cap = user.optString("cap");
            citta = user.optString("citta");
            indirizzo = user.optString("indirizzo");
            civico = user.optString("num_civico");
            dataNascita = user.optString("dt_nascita");
            riceviPromo = "s".equals(user.optString("ricevi_promo"));
            urlProfilo = user.optString("url_profilo");
            pin = user.optString("pin");
            prospect = user.optBoolean("prospect");
            userType = user.optString("user_type");

            // A missing devices array leaves the list empty. An entry that is not an object throws
            // after the fields above are already set, so callers must check the code before
            // trusting them.
            JSONArray jsonDevices = user.optJSONArray("devices");
            for (int i = 0; jsonDevices != null && i < jsonDevices.length(); i++) {
                JSONObject dev = jsonDevices.getJSONObject(i);
                devices.add(new CrmDeviceServiceBooking(dev.optString("imei"), dev.optString("id_device"),
                        dev.optString("device"), dev.optString("cod_device"), dev.optString("url"),
                        dev.optString("url_dev")));
            }
        } catch (JSONException e) {
            // A success code without a usable session is no login.
            L.e("user data JsonException");
            // Replaces the success code set by parseResponseResult, so getCode no longer reports
            // RESPONSE_OK.
            setCode(CODE_SERVER_INVALID_JSON);
            setMessage(MESSAGE_CONNECTION_ERROR);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getMail() {
        return mail;
    }

    public String getSesso() {
        return sesso;
    }

    public String getCellulare() {
        return cellulare;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getCap() {
        return cap;
    }

    public String getCitta() {
        return citta;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCivico() {
        return civico;
    }

    public String getDataNascita() {
        return dataNascita;
    }

    public boolean getRiceviPromo() {
        return riceviPromo;
    }

    public String getUrlProfilo() {
        return urlProfilo;
    }

    public String getPin() {
        return pin;
    }

    public boolean isProspect() {
        return prospect;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in countDevices and
     * isThisDeviceAdded.
     */
    public ArrayList<CrmDeviceServiceBooking> getPeopleDevicesServiceBooking() {
        return devices;
    }

    public int countDevices() {
        return devices.size();
    }

    /**
     * Linear search comparing each booked device's IMEI with the given one; an empty list, as
     * after a failed login, gives false.
     */
    public boolean isThisDeviceAdded(String imei) {
        for (CrmDeviceServiceBooking device : devices) {
            if (device.getImei().equals(imei))
                return true;
        }
        return false;
    }
}
