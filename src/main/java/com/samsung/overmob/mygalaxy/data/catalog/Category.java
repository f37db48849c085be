/*
 * Parses one category from JSON and builds its subcategories, which in turn build their articles.
 * It then hands those children up into the flat maps a catalog fills. A missing ident or name is
 * only logged, but a missing subcategories array is rethrown to the caller.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category extends AbsItem {

    public static final String FIELD_IDENT = "ident";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SUBCATEGORIES = "subcategories";
    public static final String IDENT_TV = "tv";
    public static final String IDENT_SMARTPHONE = "smartphones";
    public static final String IDENT_MONITOR = "tv-monitor";

    public String ident;
    public String name;
    public final ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();

    public Category(final Segment parent, final JSONObject jsonData) throws JSONException {
        super(parent, jsonData);

        try {
            // Both fields share one try: if ident is missing, name is never read and stays null,
            // yet the object is still built.
            ident = jsonData.getString(FIELD_IDENT);
            name = jsonData.getString(FIELD_NAME);

        } catch (JSONException e) {
            L.e("Category() constructor error: " + e.getMessage());
        }

        try {
            // Without this array the constructor throws, and Segment then logs and skips this
            // category; a malformed subcategory is only logged and left out.
            JSONArray subCategoriesArr = jsonData.getJSONArray(FIELD_SUBCATEGORIES);
            subCategories.clear();
            for (int s1 = 0;  s1 < subCategoriesArr.length(); s1++) {
                try {
                    JSONObject subCategoryObj = subCategoriesArr.getJSONObject(s1);
                    subCategories.add(new SubCategory(this, subCategoryObj));
                }
                catch (JSONException e){
                    L.e("Category() subCategoryObj error: " + e.getMessage());
                }
            }
        }
        catch (JSONException e){
            L.e("Category() constructor error: " + e.getMessage());
            throw e;
        }
    }

    /**
     * The parameter shadows the field: this copies the category's own list into the caller's map
     * by id, overwriting any earlier entry with the same id.
     */
    public void popSubCategories(HashMap<Integer, SubCategory> subCategories) {
        for(final SubCategory s : this.subCategories) {
            subCategories.put(s.getId(), s);
        }
    }

    /**
     * Delegates to each subcategory in list order, so for a duplicate id or code the later
     * subcategory's article is kept.
     */
    public void popArticles(final HashMap<Integer, Article> articles, final HashMap<String, Article> articlesCode) {
        for(final SubCategory sc : subCategories) {
            sc.popArticles(articles, articlesCode);
        }
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer("\t|\t"+ id + " " + name + "\n ");
        for(final SubCategory sc : subCategories) {
        	ret.append(sc.toString());
        }
        return ret.toString();
    }

}
