/*
 * Builds a catalog article from JSON and loads its models on demand. The constructor reads the
 * basic fields, the available options and the related article ids. models stays null until
 * parseModels fills it from a separate JSON. getBaseModel and searchModelByOption ask FeedHelper
 * for the models through getModels and pick one in their callbacks. Parent links up through
 * SubCategory, Category and Segment give the category and segment names, and the attachments array
 * supplies documents.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds details about a catalog article, including models
 * 
 * 
 */
public class Article extends AbsItem {

	public static final int FIELD_ARTICLE_SHOWCASE_TRUE = 1;
	public static final String FIELD_CODE = "code";
	private static final String FIELD_MODELS = "models";
	public static final String FIELD_PROMOTION = "extPromotions";
	public static final String FIELD_SHOWCASE = "showcase";
	public static final String FIELD_ATTACHMENT = "extAttachments";

	public ArrayList<Mod> models = null;
	/*
	 * "categories": [], "segments": ["13"], "id": 16, "figures": ["16"], "products": ["30"], "contentType": "Article",
	 * "code": "SGH-I197RWATIM", "name": "abito da donna",
	 */
	private static final String FIELD_NAME = "name";
	private static final String FIELD_IMAGE = "image";
	private static final String FIELD_IMAGE_FCS = "imageFCS";
	private static final String FIELD_ECOMM = "ecomm";
	private static final String FIELD_OPTIONS = "availableOptions";
	private static final String FIELD_OPTION_COLOR = "color";
	private static final String FIELD_OPTION_MEMORY = "device-memory";
	private static final String FIELD_OPTION_INCH = "size";
	private static final String FIELD_RELATED = "relatedChild";

	public ArrayList<ArticleOption> options = new ArrayList<ArticleOption>();
	private ArrayList<Integer> relatedIds = new ArrayList<Integer>();
	public String name, image, code;
	public int ecomm, showcase;
	public JSONArray promotions;
	public JSONArray documents;

	// holds fields of a catalog article from the given catalog model
	public Article(SubCategory parent, JSONObject jsonData) throws JSONException {
		super(parent, jsonData);

		// Fields are read in order inside one try, so a missing or mistyped field is only logged,
		// and every field after it keeps its default of null or 0.
		try {
			code = jsonData.getString(FIELD_CODE);
			name = jsonData.getString(FIELD_NAME);
			image = jsonData.getString(FIELD_IMAGE);
			ecomm = jsonData.getInt(FIELD_ECOMM);
			promotions = jsonData.getJSONArray(FIELD_PROMOTION);
			showcase = jsonData.getInt(FIELD_SHOWCASE);

			// A JSON null here reads back as the string "null", so this check leaves documents
			// null instead of failing on getJSONArray.
			if (!jsonData.getString(FIELD_ATTACHMENT).equals("null"))
				documents = jsonData.getJSONArray(FIELD_ATTACHMENT);

		} catch (JSONException e) {
			L.e("Article() constructor error: " + e.getMessage());
		}

		try {
			// Each option type is added only if its array is present, in the order color, memory,
			// size, so an article ends up with zero to three options.
			if (!jsonData.isNull(FIELD_OPTIONS)) {
				JSONObject optionsObj = jsonData.getJSONObject(FIELD_OPTIONS);
				options.clear();

				try {
					JSONArray colors = optionsObj.getJSONArray(FIELD_OPTION_COLOR);
					options.add(new ArticleOption(ArticleOption.TYPE_COLOR, colors));
				} catch (JSONException e) {
				}
				try {
					JSONArray memories = optionsObj.getJSONArray(FIELD_OPTION_MEMORY);
					options.add(new ArticleOption(ArticleOption.TYPE_MEMORY, memories));
				} catch (JSONException e) {
				}
				try {
					JSONArray inches = optionsObj.getJSONArray(FIELD_OPTION_INCH);
					options.add(new ArticleOption(ArticleOption.TYPE_SIZE, inches));

				} catch (JSONException e) {
				}
			}

			// Unlike the first block, a missing relatedChild array is rethrown after logging, so
			// the whole article fails to construct; a single unreadable id is only skipped.
			JSONArray relatedArt = jsonData.getJSONArray(FIELD_RELATED);
			relatedIds.clear();
			for (int i = 0; i < relatedArt.length(); i++) {
				try {
					int relId = relatedArt.getInt(i);
					relatedIds.add(relId);
				} catch (JSONException e) {
					L.e("parseModels() relatedArt error: " + e.getMessage());
				}
			}

		} catch (JSONException e) {
			L.e("Article() constructor  error: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Hands this article and the listener to the FeedHelper instance; the models come back through
	 * the listener's callbacks.
	 */
	public void getModels(FeedHelper.ArticleFeedListener listener) {
		FeedHelper.getInstance().retrieveModels(this, listener);
	}

	/**
	 * Returns the model that is flagged as base model, or the first model
	 * 
	 * @param listener
	 */
	public void getBaseModel(final FeedHelper.ModelFeedListener listener) {
		getModels(new FeedHelper.ArticleFeedListener() {

			@Override
			public void onStartSync() {
				listener.onStartSync();
			}

			@Override
			public void onDataReady(ArrayList<Mod> models) {

				// An empty model list is reported as an error rather than as a result.
				if ((models.size() == 0) && listener != null) {
					listener.onErrorSync(new Exception("Impossibile reperire i modelli di questo articolo"));
					return;
				}
				// The first model with a positive base flag wins, and the models after it are not
				// checked.
				for (Mod m : models) {
					if (m.base > 0) { // base Model found
						if (listener != null)
							listener.onDataReady(m);
						return;
					}
				}
				L.e("ATTENZIONE: modello base mancante per " + Article.this.toString());
				// Without a base-flagged model, falls back to the first model in the list.
				if (listener != null){
					try {
						listener.onDataReady(models.get(0));
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						listener.onErrorSync(e);
					} 
				}
			}

			@Override
			public void onArticleError() {
				if (listener != null)
					listener.onArticleError();
			}

			@Override
			public void onErrorSync(Exception e) {
				// Wraps the upstream error in a fixed message prefix and keeps the original
				// message text.
				if (listener != null)
					listener.onErrorSync(new Exception("Impossibile reperire i modelli di questo articolo: "
							+ e.getMessage()));
			}
		});

	}

	@Override
	public String toString() {
		// models stays null until parseModels runs, so the count reads 0 before the models are
		// loaded.
		int numModels = 0;
		if (models != null)
			numModels = models.size();
		StringBuffer ret = new StringBuffer("\t|\t|\t|\t" + id + " " + code + " (" + numModels + " models) ");

		return ret.toString();
	}

	/**
	 * Read the JSON and fill models related to this article
	 * 
	 * @param jsonData
	 * @throws JSONException
	 */
	public void parseModels(JSONObject jsonData) throws JSONException {
		// The list is created once and cleared before each parse, so repeated calls replace the
		// models instead of appending. An entry that fails to parse is skipped. A missing models
		// array is rethrown before the clear, which leaves any earlier models in place.
		if (models == null)
			models = new ArrayList<Mod>();
		try {
			JSONArray modelsArr = jsonData.getJSONArray(FIELD_MODELS);
			models.clear();
			for (int i = 0; i < modelsArr.length(); i++) {
				try {
					JSONObject modelObj = modelsArr.getJSONObject(i);
					models.add(new Mod(Article.this, modelObj));

				} catch (JSONException e) {
					L.e("parseModels() modelObj error: " + e.getMessage());
				}
			}
			L.v("parseModels() models:" + models.size());

		} catch (JSONException e) {
			L.e("parseModels() error: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Searches a model with the option criteria, otherwise the first model will be returned
	 * 
	 * @param listener
	 * @param searchOpts
	 */
	public void searchModelByOption(final FeedHelper.ModelFeedListener listener, final ModelOption searchOpts) {
		getModels(new FeedHelper.ArticleFeedListener() {

			@Override
			public void onStartSync() {
				listener.onStartSync();
			}

			@Override
			public void onDataReady(ArrayList<Mod> models) {
				if ((models.size() == 0) && listener != null) {
					listener.onErrorSync(new Exception("Impossibile reperire i modelli di questo articolo "
							+ Article.this.toString()));
					return;
				}
				for (Mod m : models) {
					// Picks the first model that accepts searchOpts, falling back to the first
					// model when none does.
					if (m.match(searchOpts)) { // matching model found
						if (listener != null)
							listener.onDataReady(m);
						return;
					}
				}

				L.e("ATTENZIONE: nessun modello trovato con le option " + searchOpts.toString() + " in "
						+ Article.this.toString());
				if (listener != null)
					listener.onDataReady(models.get(0));
			}

			@Override
			public void onArticleError() {
				if (listener != null)
					listener.onArticleError();
			}

			@Override
			public void onErrorSync(Exception e) {
				if (listener != null)
					listener.onErrorSync(new Exception("Impossibile reperire i modelli di questo articolo: "
							+ Article.this.toString() + " " + e.getMessage()));
			}
		});

	}

	public ArrayList<Integer> getRelatedIds() {
		return relatedIds;
	}

	public String getSegmentName() {
		// Walks up three parent levels, so the article must sit under a SubCategory inside a
		// Category inside a Segment; any other chain fails with a ClassCastException.
		return ((Segment) ((Category) ((SubCategory) this.getParent()).getParent()).getParent()).ident;
	}

	public String getCategoryName() {
		return ((Category) ((SubCategory) this.getParent()).getParent()).ident;
	}

	public String getShortName(CatalogModel catalog) {
		String shortname = name;
		ArrayList<Article> articles = catalog.getRelatedArticles(this);

		// Strips each related article's name out of this name; for example, the name "Phone X
		// Case" with a related article named "Phone X" gives " Case", leading space kept.
		for (Article a : articles) {
			if (shortname.contains(a.name)) {
				shortname = shortname.replace(a.name, "");
			}
		}

		return shortname;

	}

	/**
	 * Get documents related to article
	 * 
	 * @return
	 */
	public ArrayList<ModelDocuments> getDocuments() {
		// Builds a fresh list on each call from the stored attachments array; an entry missing
		// url, label or fileExt is skipped, and with no attachments the list is empty.
		ArrayList<ModelDocuments> modelDocuments = new ArrayList<ModelDocuments>();
		if (documents != null) {

			for (int i = 0; i < documents.length(); i++) {
				try {
					JSONObject json = documents.getJSONObject(i);

					String url = json.getString("url");
					String label = json.getString("label");
					String type = json.getString("fileExt");
					modelDocuments.add(new ModelDocuments(url, label, type));

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

		}
		return modelDocuments;
	}

	public String getDocumentsFeatureHtml() {
		String ret = "";
		// bullet list
		int maxLength = 1;
		// maxLength starts at 1 and drops to 0 only when there are no documents, so the result is
		// either empty or a single bullet with the first document's label.
		if (getDocuments().size() < 1) {
			maxLength = getDocuments().size();
		}
		for (int i = 0; i < maxLength; i++) {
			if (i != 0) {
				ret = ret + "<br/>";
			}
			String title = getDocuments().get(i).label;
			ret = ret + "&#8226;  " + title;

		}

		return ret;
	}

}
