/*
 * Parses one top-level catalog segment from JSON, including its categories. Its pop methods copy
 * its categories, their subcategories and their articles into the flat maps the catalog fills.
 * Name and image come from the parent class, ident and showcase are optional, and the categories
 * array is required.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Segment extends RecyclableItem {

    public static final String FIELD_CATEGORIES = "categories";
    public static final String FIELD_IDENT = "ident";
    public static final String SEGMENT_IDENT_MOBILE = "mobile-devices";
    public static final String SEGMENT_IDENT_TV = "tv-av";
    public static final String SEGMENT_IDENT_CAMERA = "cameras-and-camcorders";
    public static final String SEGMENT_IDENT_HOME = "home-appliances";
    public static final String SEGMENT_IDENT_IT = "it";
    public static final String SEGMENT_IDENT_STORAGE = "memory-storage";
    public static final String SEGMENT_IDENT_SHOWCAE = "showcase";
    public static final String SEGMENT_IDENT_FUORI_CAT = "fuori-catalogo";
    /**
     * A segment or article counts as showcase only when its showcase field equals 1.
     */
    public static final int FIELD_SEGMENT_SHOWCASE_TRUE = 1;

    public final ArrayList<Category> categories = new ArrayList<Category>();
    public String ident;
    public int showcase;

    public Segment(final JSONObject jsonData) throws JSONException {
        super(null, jsonData);

        try {
            // One try for both: if ident is missing, showcase is not read and stays 0, which is
            // not the showcase value; if only showcase is missing, ident keeps its value.
            ident = jsonData.getString(FIELD_IDENT);
            showcase = jsonData.getInt("showcase");
        } catch (JSONException e) {
            L.e("Segment() constructor error: " + e.getMessage());
        }

        try {
            // A missing categories array is rethrown, so the catalog skips this segment; a
            // category that throws is logged and left out.
            JSONArray categoriesArr = jsonData.getJSONArray(FIELD_CATEGORIES);
            categories.clear();
            for (int s = 0;  s < categoriesArr.length(); s++) {
                try {
                    JSONObject categoryObj = categoriesArr.getJSONObject(s);
                    Category cat = new Category(this, categoryObj);
                    categories.add(cat);
                }
                catch (JSONException e){
                    L.e("Segment() segmentObj error: " + e.getMessage());
                }
            }
        }
        catch (JSONException e){
            L.e("Segment() constructor error: " + e.getMessage());
            throw e;
        }

    }

    @Override
    public String toString() {
        // The id and ident are joined with no space between them.
        StringBuffer ret = new StringBuffer("\t"+ id + ident + " " + name + "\n ");
        for(final Category c : categories) {
        	ret.append(c.toString());
        }
        return ret.toString();
    }

    public void popSubcategories(HashMap<Integer, SubCategory> subCategories) {
        for (Category c : categories) {
            c.popSubCategories(subCategories);
        }
    }

    /**
     * The parameter shadows the field; each category is put into the caller's map by id, replacing
     * any entry with the same id.
     */
    public void popCategories(HashMap<Integer, Category> categories) {

        for (Category c : this.categories) {

            categories.put(c.id, c);

        }

    }

    public void popArticles(final HashMap<Integer,Article> articles, final HashMap<String, Article> articlesCode) {
        for(final Category c : categories) {
            c.popArticles(articles, articlesCode);
        }
    }

}
