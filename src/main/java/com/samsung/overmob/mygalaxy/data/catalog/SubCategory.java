/*
 * Parses a subcategory with its ident, background image and articles, and passes its articles up
 * to the catalog's id and code maps. It also filters its articles for showcase display, depending
 * on whether the build is a develop build.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import com.samsung.overmob.mygalaxy.conf.Conf;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory extends RecyclableItem {

    public static final String FIELD_IDENT = "ident";
    public static final String FIELD_BKG_IMAGE = "backgroundImage";
    private static final String FIELD_ARTICLES = "articles";
    public static final String FIELD_DI_CHE_SAMSUNG_SEI = "di-che-samsung-sei";

    public String ident;
    public final ArrayList<Article> articles = new ArrayList<Article>();
    public String imageBkg;

    public SubCategory(final Category parent, final JSONObject jsonData) throws JSONException {
        super(parent, jsonData);

        try {
            // ident and backgroundImage share one try: a missing ident leaves both null, while the
            // object is still built.
            ident = jsonData.getString(FIELD_IDENT);
            imageBkg = jsonData.getString(FIELD_BKG_IMAGE);

        } catch (JSONException e) {
            L.e("SubCategory() constructor error: " + e.getMessage());
        }

        try {
            // The articles array is required: without it the constructor throws and Category drops
            // this subcategory; a bad article is only logged.
            JSONArray articlesArr = jsonData.getJSONArray(FIELD_ARTICLES);
            articles.clear();
            for (int s = 0;  s < articlesArr.length(); s++) {
                try {
                    JSONObject articleObj = articlesArr.getJSONObject(s);
                    articles.add(new Article(this, articleObj));
                }
                catch (JSONException e){
                    L.e("SubCategory() articleObj error: " + e.getMessage());
                }
            }
        }
        catch (JSONException e) {
            L.e("SubCategory() constructor error: " + e.getMessage());
            throw e;
        }
    }

    public void popArticles(HashMap<Integer, Article> articles, HashMap<String, Article> articlesCode) {

        // Both maps overwrite on duplicate keys, so two articles with the same code leave only the
        // later one in the code map.
        for(Article a : this.articles) {
            articles.put(a.id, a);
            articlesCode.put(a.code, a);
        }
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer("\t|\t|\t"+ id + " " + name +" ("+ articles.size() +" articles) \n ");
        return ret.toString();
    }

    /**
     * Outside develop builds only articles whose showcase equals 1 are returned, in list order;
     * each call builds a new list.
     */
    public ArrayList<Article> getShowcaseArticle() {
        final ArrayList<Article> showCaseArticles = new ArrayList<Article>();
        for (final Article a : articles) {
        	// in develop builds every article is shown
        	if (!Conf.isDevelop() && a.showcase != Segment.FIELD_SEGMENT_SHOWCASE_TRUE)
        		continue;
            showCaseArticles.add(a);
        }
        return showCaseArticles;
    }
}
