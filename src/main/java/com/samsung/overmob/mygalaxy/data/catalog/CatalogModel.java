/*
 * Builds an in-memory product catalog from a JSON object whose segments array holds a tree of
 * segments, categories, subcategories and articles. The constructor first parses each segment, and
 * each segment parses its own children. It then walks the segments in order and has each copy its
 * categories, subcategories and articles into flat maps keyed by id, plus one article map keyed by
 * code. The lookup methods read only those maps, and no method shown here changes them after the
 * constructor.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import android.content.Context;

import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogModel {

	public static final String FIELD_SEGMENTS = "segments";
	/**
	 * Keeps segments in JSON order; a later segment whose id is already present replaces the value
	 * but keeps the first one's position in iteration.
	 */
	protected final LinkedHashMap<Integer, Segment> segments = new LinkedHashMap<Integer, Segment>();
    protected final HashMap<Integer, Category> categories = new HashMap<Integer, Category>();
    protected final HashMap<Integer, SubCategory> subCategories = new HashMap<Integer, SubCategory>();
    protected final HashMap<Integer, Article> articles = new HashMap<Integer, Article>();
    /**
     * Articles keyed by their code; with a duplicate code, the article from the last subcategory
     * walked is kept.
     */
    protected final HashMap<String, Article> articlesCode = new HashMap<String, Article>();

    public static final int ERR_CODE_ARTICLE_NOT_PRESENT = 511;

    private Context context;

    public CatalogModel(final Context context, JSONObject jsonData) throws JSONException {
    	L.d("Catalog constructor...");
    	this.context = context;
        // CREA I SEGMENTI
        try {
            // A missing or non-array segments field is logged and rethrown, so no catalog is
            // built; a single bad segment below is only logged and skipped.
            JSONArray segmentsArr = jsonData.getJSONArray(FIELD_SEGMENTS);
            segments.clear();
            
            for (int s = 0; s < segmentsArr.length(); s++) {
                try {
                    JSONObject segmentObj = segmentsArr.getJSONObject(s);
                    Segment seg = new Segment(segmentObj);
                    segments.put(seg.id, seg);
                } catch (JSONException e) {
                    L.e("Catalog segmentObj error: " + e.getMessage());
                }
            }
            L.v("Catalogo costruito. segmenti:" + segments.size());
        } catch (JSONException e) {
            L.e("Catalog segment constructor error: " + e.getMessage());
            throw e;
        }
        
        

        // POP FLAT ARRAYS
        for(Segment s : segments.values()){
        	// Runs only after every segment is parsed; an id shared across segments resolves to
        	// the later segment's item, because each put overwrites.
        	s.popCategories(categories);
        	s.popSubcategories(subCategories);
        	s.popArticles(articles, articlesCode);
        }

        L.d("CAT COMPLETE: seg:" + segments.size() +
        		" cat:" + categories.size() +
        		" sub:" + subCategories.size() +
        		" art:" + articles.size());
    }

    public void printLog(boolean showArticles){
    	for(Segment s : segments.values()){
        	L.d(s.toString());
        }
    	if(showArticles)
    		for(Article a : articles.values()){
    			L.d(a.toString());
    		}
    }

    public ArrayList<Segment> getSegments(){
        // Returns a copy, so callers can change the list without touching the map; the order is
        // the segments' JSON order.
        return new ArrayList<Segment>(this.segments.values());
    }

    public Segment getSegmentById(int segId){
        return segments.get(segId);
    }

    public Category getCategoryById(int catId){
        return categories.get(catId);
    }

    public SubCategory getSubCategoryById(int subCatId){
        return subCategories.get(subCatId);
    }

    public Article getArticleById(int artId){
        return articles.get(artId);
    }

    public ArrayList<Article> getRelatedArticles(Article parent){
        ArrayList<Article> ret = new ArrayList<Article>();
        // The result follows the order of the related ids; an id with no article in the map adds a
        // null entry.
        for(Integer id : parent.getRelatedIds()){
            ret.add(getArticleById(id));
        }
        return ret;
    }

    public ArrayList<Article> getArticlesFrom(JSONArray array){
        ArrayList<Article> ret = new ArrayList<Article>();

        for(int i = 0 ; i < array.length() ; i++){

            try {

                // Each entry is read as a code string; an unknown code adds null, and an entry
                // that can't be read is only printed and skipped.
                ret.add(getArticleByDeviceCode(array.getString(i)));

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        return ret;
    }

    public ArrayList<Segment> getShowCaseSegment() {
        final ArrayList<Segment> showCaseSegments = new ArrayList<Segment>();
        for (final Segment s : getSegments()) {
            if (s.showcase == Segment.FIELD_SEGMENT_SHOWCASE_TRUE) {
                showCaseSegments.add(s);
            }
        }
        return showCaseSegments;
    }

    public Article getArticleByDeviceCode(String code) {
        Article ret = null;
        if (articlesCode.containsKey(code)) {
            ret = articlesCode.get(code);
        }
        return ret;

    }

    public Article getArticleByModelCode(String model) {
        Article ret = null;
        for (Map.Entry<String, Article> entry : articlesCode.entrySet()) {
            // Case-insensitive substring match, so model "SM-G930F-XYZ" matches code "SM-G930F".
            // HashMap order is unspecified, so when the model contains several codes the one
            // returned isn't fixed; returns null if none match.
            if (model.toLowerCase().contains(entry.getKey().toLowerCase())) {
                ret = entry.getValue();
                break;
            }
        }
        return ret;
    }

    /**
     * Returns 0 when no segment has the ident; with duplicates the last segment in order wins,
     * because the loop never breaks.
     */
    public int findSegmentIdFromIdent(final String ident) {
        int ret = 0;
        for (final Segment s : getSegments()) {
            if (s.ident.equals(ident)) {
                ret = s.id;
            }
        }
        return ret;
    }
}
