/*
 * Parses the CRM promotions response into CrmPromotionV3 objects and offers lookups over them. The
 * constructor stores ret_code and ret_message, then, for RESPONSE_OK only, reads
 * ret_value.content.section.articles. Each article becomes a promotion whose devices_promo text is
 * split on commas into model codes. getPromoFromId and getPromotionsForModel search the resulting
 * list, and getHomeItem wraps it in a HomeItem of type TYPE_PROMO_PEOPLE.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.samsung.overmob.mygalaxy.data.catalog.Mod;
import com.samsung.overmob.mygalaxy.data.structure.HomeItem;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmPromotionsV3 extends CrmResponseResult{

    private ArrayList<CrmPromotionV3> promotions = new ArrayList<CrmPromotionV3>();

    public ArrayList<CrmPromotionV3> getPromotions() {
        return promotions;
    }

    public CrmPromotionsV3(String strPromo) {

        try {

            JSONObject jsonPromo = new JSONObject(strPromo);
            int retCode = jsonPromo.getInt("ret_code");
            String retMessage = jsonPromo.getString("ret_message");

            setCode(retCode);
            setMessage(retMessage);

            // The list starts empty, so getPromoFromId and getPromotionsForModel also work when
            // the header fails to parse. A non-OK ret_code leaves it empty.
            promotions = new ArrayList<CrmPromotionV3>();

            if (retCode == CrmResponseResult.RESPONSE_OK) {
                JSONObject jsonValue = jsonPromo.getJSONObject("ret_value");
                JSONObject jsonContent = jsonValue.getJSONObject("content");
                JSONObject jsonSection = jsonContent.getJSONObject("section");
                JSONArray jsonArticles = jsonSection.getJSONArray("articles");

                for (int i = 0; i < jsonArticles.length(); i++) {
                    JSONObject promoObj = jsonArticles.getJSONObject(i);

                    // Each of these keys is required; a missing one throws and sends the whole
                    // response to the catch below.
                    String id = promoObj.getString("id");
                    String title = promoObj.getString("title");
                    String content = promoObj.getString("content");
                    String image = promoObj.getString("image");
                    String thumb = promoObj.getString("thumb_h");
                    String thumb2 = promoObj.getString("thumbnailAddressV2");
                    String link = promoObj.getString("link");

                    ArrayList<String> devices = new ArrayList<String>();
                    // optString returns "" for a missing key, which splits into one empty entry;
                    // getPromotionsForModel skips empty entries, so such a promotion matches no
                    // model.
                    String deviceField = promoObj.optString("devices_promo");
                    L.d("deviceField:  " + deviceField);
                    String[] devs = deviceField.split(",");
                    for (String dev : devs) {
                        devices.add(dev);
                    }

                    promotions.add(new CrmPromotionV3(id, title, content, image, thumb, thumb2, link, devices));
                }

            }

        } catch (JSONException e) {
            // A success code with an unreadable article is no list.
            L.e("promo list JsonException");
            setCode(CODE_SERVER_INVALID_JSON);
            setMessage(MESSAGE_CONNECTION_ERROR);
            Exception myError = new Exception("JAKALA_PROMO_LIST onSuccess");
            Crashlytics.log(Log.ERROR, "JAKALA_PROMO_LIST",
                    "JAKALA_PROMO_LIST response: " + strPromo);
            Crashlytics.logException(myError);
            e.printStackTrace();
        }

    }

    /**
     * Returns the first promotion whose id equals the argument, or null when none does.
     */
    public CrmPromotionV3 getPromoFromId(String id) {
        for (CrmPromotionV3 v : promotions) {
            if (v.getId().equals(id))
                return v;
        }
        return null;
    }

    public ArrayList<CrmPromotionV3> getPromotionsForModel(Mod mod) {
        ArrayList<CrmPromotionV3> promo = new ArrayList<CrmPromotionV3>();
        for (CrmPromotionV3 p : promotions) {
            for (String model : p.getDevices()) {
                // Substring match against the article code: for an article code "SM-G950F", a
                // listed model "SM-G950" matches. The empty-string check keeps a blank entry from
                // matching every code.
                if (mod.getArticleCode().contains(model) && !model.equals(""))
                    promo.add(p);
            }
        }
        return promo;
    }

    public HomeItem getHomeItem() {
        // Passes the live promotions list, not a copy.
        return new HomeItem(HomeItem.TYPE_PROMO_PEOPLE, getPromotions());
    }

}
