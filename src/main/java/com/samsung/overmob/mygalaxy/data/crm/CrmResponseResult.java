/*
 * Holds a CRM response's numeric code and message and is the base class for the parsed responses
 * in this package. A new instance starts as a connection error, so a result that is never filled
 * reports CODE_CONNECTION_ERROR with the generic message. parseResponseResult replaces both from
 * ret_code and ret_message and falls back to CODE_SERVER_INVALID_JSON when the JSON can't be read.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmResponseResult {

    final String RET_MESSAGE = "ret_message";
    final String RET_CODE = "ret_code";

    public static final int CODE_CONNECTION_ERROR = -100;
    public static final int CODE_LOGIN_ERROR = -101;
    public static final int CODE_SERVER_INVALID_JSON = -102;
    public static final int CODE_INTERNAL_SERVER_ERROR = -103;
    public static final int RESPONSE_OK = 0;

    public final static String MESSAGE_CONNECTION_ERROR = "Problemi di connessione riprova più tardi";

    String message = MESSAGE_CONNECTION_ERROR;
    int code = CODE_CONNECTION_ERROR;

    public CrmResponseResult() {
    }

    public CrmResponseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CrmResponseResult(String strResponse) {
        parseResponseResult(strResponse);
    }

    public void parseResponseResult(String strResponse) {
        try {
            JSONObject jsonResponse = new JSONObject(strResponse);
            // ret_code is read as a string and converted next. A non-numeric value makes parseInt
            // throw NumberFormatException, which the JSONException catch does not handle, so it
            // reaches the caller.
            String retCode = jsonResponse.getString(RET_CODE);
            String retMessage = jsonResponse.getString(RET_MESSAGE);
            this.code = Integer.parseInt(retCode);
            this.message = retMessage;

        } catch (JSONException e) {
            this.message = MESSAGE_CONNECTION_ERROR;
            this.code = CODE_SERVER_INVALID_JSON;
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ResponseResult : " + "{ CODE: " + code + " MESSAGE:" + message + " }";
    }
}
