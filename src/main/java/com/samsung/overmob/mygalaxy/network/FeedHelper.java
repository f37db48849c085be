/*
 * Fetches the app's JSON feeds (catalog, structure, background, article models) and runs the
 * instant-win login and play calls, turning each server reply into model objects or listener
 * callbacks. The feed methods build a GET URL from a fixed base, a service path and a "?p="
 * parameter from ParamManager, then enqueue a MyReqStr on HttpManager's queue. In the response
 * callback each one parses the body, checks err_code against HttpManager.ERR_CODE_NO_ERROR, and
 * either builds the model from the "response" object or reports the error to the listener and
 * Crashlytics. Catalog, structure and background results are cached on the singleton returned by
 * getInstance, so repeat calls answer from memory unless forced. Login state lives in the app's
 * shared preferences: instantWinLogin writes the UID and session token, isUserLogged reads the
 * token, and logOutInstantWin clears it.
 */
package com.samsung.overmob.mygalaxy.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.data.background.Background;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.Mod;
import com.samsung.overmob.mygalaxy.data.structure.InstantWinV3;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.ParamManager;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHelper {

	/**
	 * Read only by playInstantWin when it sets its retry policy.
	 */
	private int PLAY_SOCKET_TIMEOUT_MS = 5000;
	private int PLAY_DEFAULT_MAX_RETRIES = 0;
	private float PLAY_DEFAULT_BACKOFF_MULT = 1f;

	/**
	 * Base put in front of every service path; retrieveRegolamento and retrieveTest instead take a
	 * complete URL from the caller.
	 */
	private static final String URL_API = "https://feeds.example/";

	private static final String SN_LOGIN = "MyS Login";
	private static final String SN_PLAY = "MyS Play";
	private static final String SN_ARTICLE = "MyS Article";
	private static final String SN_POLICY = "MyS Regolamento";

	private static final String WS_NAME_PLAY = "it/api/v1/realtimeservice/play";
	private static final String WS_NAME_LOGIN = "it/api/v1/realtimeservice/loginUser";
	private static final String WS_NAME_REGOLAMENTO = "web/";
	private static final String WS_NAME_MODELS = "it/api/v1/feedservice/getArticle";
	/**
	 * The single parameter name the server reads: appended to GET URLs through PARAM_GET_PREFIX,
	 * which evaluates to "?p=", and sent as the POST form field by the login and play requests.
	 */
	public static final String PARAM_P = "p";
	public static final String PARAM_GET_PREFIX = "?" + PARAM_P + "=";

	public static final String INSTANT_SOCIAL_FB = "FB";
	public static final String INSTANT_SOCIAL_TW = "TW";
	public static final String INSTANT_SOCIAL_GO = "GO";
	public static final String INSTANT_SOCIAL_MY = "MY";
	public static final String INSTANT_SOCIAL_PE = "PE";
	public static final String INSTANT_SOCIAL_SA = "SA";

	/**
	 * Shared-preference keys for the instant-win session; the session key doubles as the JSON
	 * field read from the login response, and PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF marks the
	 * logged-out state for isUserLogged.
	 */
	public static final String PREF_INSTANT_UID = "UID";
	public static final String PREF_INSTANT_TOKEN_SESSIONE = "session_token";
	public static final String PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF = "";

	/**
	 * Keys of the reply envelope these methods parse: an integer err_code, a message read when the
	 * code is not the no-error value, and the payload under "response".
	 */
	public static final String FIELD_ERR_CODE = "err_code";
	public static final String FIELD_ERR_MSG = "err_message";
	public static final String FIELD_INSTANT_UID = "UID";

	public static final String FIELD_RESPONSE = "response";

	public static final String FIELD_IW_VOUCHER = "codeIwVoucher";
	public static final String FIELD_NOWPLAY = "nowPlay";
	public static final String FIELD_LASTGAME = "lastGame";
	public static final String FIELD_WIN = "win";
	public static final String FIELD_DATE = "date";

	public static final String SN_CATALOG = "MyS Catalog";
	public static final String SN_STRUCTURE = "MyS Structure";
	public static final String SN_BACKGROUND = "MyS Background";

	public static final String WS_NAME_STUCTURE = "it/api/v1/feedservice/getStructure";
	public static final String WS_NAME_BACKGROUND = "it/api/v1/feedservice/getBackground";
	public static final String WS_NAME_CATALOG = "it/api/v1/feedservice/getCatalog";

	/**
	 * Lazily created shared instance; the retrieve methods read and write their caches through it,
	 * so getInstance must have run before retrieveCatalog, which dereferences it directly.
	 */
	private static FeedHelper _instance;

	/**
	 * Context fixed when the instance is built; it is handed to HttpManager, CatalogModel and the
	 * play parameter builder.
	 */
	private final Context context;

	/**
	 * Results of the last successful feed parse; null until then and replaced only on success, so
	 * a failed refresh keeps the previous value.
	 */
	private CatalogModel catalog;
	private Structure structure;
	private Background background;

	public FeedHelper(Context c) {

		context = c;

	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their
	 * argument, so the first context passed is the one kept.
	 */
	public static FeedHelper getInstance(Context c) {

		if (_instance == null) {
			_instance = new FeedHelper(c);

		}
		return _instance;
	}

	/**
	 * Delegates with the application context, so when this is the first call the singleton is
	 * built around that context.
	 */
	public static FeedHelper getInstance() throws NullPointerException {

		return getInstance(App.getInstance().getApplicationContext());
	}

	/**
	 * Answers from the cached catalog when present, with no onStartSync; otherwise it calls
	 * onStartSync, enqueues the request and later delivers onDataReady or onErrorSync. There is no
	 * force flag, so once a catalog is parsed the server is not asked again for the life of the
	 * instance.
	 */
	public void retrieveCatalog(final CatalogFeedListener listener) {

		if (_instance.catalog != null) {

			if (listener != null)
				listener.onDataReady(_instance.catalog);
		} else {

			String intUrl = URL_API + WS_NAME_CATALOG + PARAM_GET_PREFIX
					+ ParamManager.getCatalogParam();

			L.d("CALL CATALOG: " + intUrl);

			// The callbacks run when the queue delivers the reply, after this method has returned;
			// the anonymous classes keep the listener until then.
			final MyReqStr jsObjRequest = new MyReqStr(Method.GET, intUrl,
					SN_CATALOG, new Response.Listener<String>() {

						@Override
						public void onResponse(String resp) {
							try {

								JSONObject response = new JSONObject(resp);

								int err = response.getInt(FIELD_ERR_CODE);

								// A parsed body whose err_code is not the no-error value is a
								// managed error: it goes to the listener and Crashlytics, and the
								// cached catalog is left as it was.
								if (err == HttpManager.ERR_CODE_NO_ERROR) {

									L.v("CALL CATALOG onResponse: " + response);

									_instance.catalog = new CatalogModel(
											context, response
													.getJSONObject(FIELD_RESPONSE));

									if (listener != null)
										listener.onDataReady(_instance.catalog);
								} else {

									// If err_message is missing, this lookup throws JSONException
									// and control jumps to the catch below, so the listener gets
									// the parse exception instead of the server message.
									L.e("CALL CATALOG onResponse MANAGED ERROR: "
											+ response.getString(FIELD_ERR_MSG));
									if (listener != null)
										listener.onErrorSync(new Exception(
												response.getString(FIELD_ERR_MSG)));

									// Crashlytics gets the request parameter as a warning log
									// line, then a non-fatal exception carrying the server
									// message.
									Crashlytics
											.log(android.util.Log.WARN,
													SN_CATALOG,
													ParamManager
															.getCatalogParam());
									Crashlytics
											.logException(new Exception(
													response.getString(FIELD_ERR_MSG)));
								}

							} catch (JSONException e) {
								// Reached for a body that is not JSON or lacks err_code, response
								// or err_message; the VolleyError wrapping the parse exception has
								// no network response, so manageError keeps the parameter at the
								// start of its text.
								L.e("CALL CATALOG: " + e.getMessage());
								if (listener != null)
									listener.onErrorSync(e);

								Crashlytics.log(android.util.Log.ERROR,
										SN_CATALOG, manageError(ParamManager
												.getCatalogParam(),
												new VolleyError(e)));

								Crashlytics.logException(e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport failures such as timeouts, lost connections and HTTP error
							// statuses arrive here instead of onResponse.
							L.e("CALL CATALOG onErrorResponse: "
									+ error.getMessage());
							if (listener != null)
								listener.onErrorSync(error);

							Crashlytics.log(android.util.Log.ERROR,
									SN_CATALOG, manageError(ParamManager
											.getCatalogParam(),
											new VolleyError(error)));

							Crashlytics.logException(error);
						}
					});

			// onStartSync fires only on the network path and before the request is queued, so a
			// listener sees it ahead of any result callback.
			if (listener != null)
				listener.onStartSync();

			HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
		}
	}

	/**
	 * forceUpdate skips the cached structure and always goes to the network. Unlike the other
	 * feeds, errors reach the listener with an int: the server err_code for managed errors,
	 * STRUCTURE_PARSE_ERROR for unparseable bodies and STRUCTURE_CONNECTION_ERROR for transport
	 * failures.
	 */
	public void retrieveStructure(boolean forceUpdate,
			final StructureFeedListener listener) {

		// The check reads this instance's field while the callback writes _instance.structure;
		// both are the same object when the method is reached through getInstance.
		if (!forceUpdate && structure != null) {

			if (listener != null)
				listener.onDataReady(_instance.structure);
		} else {

			// Final because the callbacks use the same string as the cache key to evict on
			// failure.
			final String intUrl = URL_API + WS_NAME_STUCTURE + PARAM_GET_PREFIX
					+ ParamManager.getStructureParam();

			L.d("CALL STRUCTURE: " + intUrl);

			final MyReqStr jsObjRequest = new MyReqStr(Method.GET, intUrl,
					SN_STRUCTURE, new Response.Listener<String>() {

						@Override
						public void onResponse(String resp) {
							try {

								JSONObject response = new JSONObject(resp);

								int err = response.getInt(FIELD_ERR_CODE);

								if (err == HttpManager.ERR_CODE_NO_ERROR) {

									L.v("CALL STRUCTURE onResponse: " + response);

									_instance.structure = new Structure(response
											.getJSONObject(FIELD_RESPONSE));

									if (listener != null)
										listener.onDataReady(_instance.structure);
								} else {

									// drop the cached failed response so the next call hits the server
									HttpManager
											.getInstance(context)
											.getRequestQueue()
											.getCache()
											.remove(intUrl);
									// If err_message is absent, the JSONException raised here
									// lands in the catch below after the cache entry is already
									// removed, and the listener receives STRUCTURE_PARSE_ERROR
									// instead of the server code.
									L.e("CALL STRUCTURE onResponse MANAGED ERROR: "
											+ response
													.getString(FIELD_ERR_MSG)
											+ " code: "
											+ response.getInt(FIELD_ERR_CODE));
									if (listener != null)
										listener.onErrorSync(
												new Exception(
														response.getString(FIELD_ERR_MSG)),
												response.getInt(FIELD_ERR_CODE));

									Crashlytics
											.log(android.util.Log.WARN,
													SN_STRUCTURE,
													ParamManager
															.getStructureParam());
									Crashlytics
											.logException(new Exception(
													response.getString(FIELD_ERR_MSG)));
								}

							} catch (JSONException e) {
								// The same eviction runs when parsing fails, so the next call does
								// not read the same unusable body back from the cache.
								HttpManager.getInstance(context)
										.getRequestQueue().getCache()
										.remove(intUrl);
								L.e("CALL STRUCTURE: " + e.getMessage());
								if (listener != null)
									listener.onErrorSync(e, Structure.STRUCTURE_PARSE_ERROR);
								Crashlytics.log(android.util.Log.ERROR,
										SN_STRUCTURE, manageError(ParamManager
												.getStructureParam(),
												new VolleyError(e)));
								Crashlytics.logException(e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							L.e("CALL STRUCTURE onErrorResponse: "
									+ error.getMessage());
							if (listener != null)
								listener.onErrorSync(error, Structure.STRUCTURE_CONNECTION_ERROR);

							Crashlytics.log(android.util.Log.ERROR,
									SN_STRUCTURE, manageError(ParamManager
											.getStructureParam(),
											new VolleyError(error)));
							Crashlytics.logException(error);
						}
					});

			if (listener != null)
				listener.onStartSync();

			HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
		}
	}

	/**
	 * Builds the text attached to Crashlytics error logs. It starts from uri, but when the error
	 * carries a response with a body the uri is replaced by the HTTP status; then a label for the
	 * Volley error subclass and the message are appended. Example: a ServerError with status 503
	 * and a null message gives " status: 503 ServerError null", while a VolleyError wrapping a
	 * JSONException has no response and yields the uri, " Error " and the wrapped exception's
	 * text.
	 */
	private String manageError(String uri, VolleyError error) {
		String ret = uri;
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null && networkResponse.data != null) {
			ret = " status: " + networkResponse.statusCode;
		}
		if (error instanceof TimeoutError) {
			ret += " TimeoutError " + error.getMessage();
		} else if (error instanceof NoConnectionError) {
			ret += " NoConnectionError " + error.getMessage();
		} else if (error instanceof AuthFailureError) {
			ret += " AuthFailureError " + error.getMessage();
		} else if (error instanceof ServerError) {
			ret += " ServerError " + error.getMessage();
		} else if (error instanceof NetworkError) {
			ret += " NetworkError " + error.getMessage();
		} else if (error instanceof ParseError) {
			ret += " ParseError " + error.getMessage();
		} else {
			ret += " Error " + error.getMessage();
		}
		return ret;
	}

	/**
	 * Same flow as the catalog, with forceUpdate bypassing the cache; errors reach the listener
	 * without a code.
	 */
	public void retrieveBackground(boolean forceUpdate,
			final BackgroundFeedListener listener) {

		if (!forceUpdate && background != null) {

			if (listener != null)
				listener.onDataReady(_instance.background);
		} else {

			String intUrl = URL_API + WS_NAME_BACKGROUND + PARAM_GET_PREFIX
					+ ParamManager.getBackgroundParam();

			L.d("CALL BACKGROUND: " + intUrl);

			final MyReqStr jsObjRequest = new MyReqStr(Method.GET, intUrl,
					SN_BACKGROUND, new Response.Listener<String>() {

						@Override
						public void onResponse(String resp) {
							try {

								JSONObject response = new JSONObject(resp);

								int err = response.getInt(FIELD_ERR_CODE);

								if (err == HttpManager.ERR_CODE_NO_ERROR) {

									L.v("CALL BACKGROUND onResponse: " + response);

									_instance.background = new Background(response
											.getJSONObject(FIELD_RESPONSE));

									if (listener != null)
										listener.onDataReady(_instance.background);
								} else {

									L.e("CALL BACKGROUND onResponse MANAGED ERROR: "
											+ response
													.getString(FIELD_ERR_MSG));
									if (listener != null)
										listener.onErrorSync(new Exception(
												response.getString(FIELD_ERR_MSG)));

									Crashlytics
											.log(android.util.Log.WARN,
													SN_BACKGROUND,
													ParamManager
															.getBackgroundParam());
									Crashlytics
											.logException(new Exception(
													response.getString(FIELD_ERR_MSG)));
								}

							} catch (JSONException e) {
								L.e("CALL BACKGROUND: " + e.getMessage());
								if (listener != null)
									listener.onErrorSync(e);
								Crashlytics.log(android.util.Log.ERROR,
										SN_BACKGROUND, manageError(ParamManager
												.getBackgroundParam(),
												new VolleyError(e)));
								Crashlytics.logException(e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							L.e("CALL BACKGROUND onErrorResponse: "
									+ error.getMessage());
							if (listener != null)
								listener.onErrorSync(error);
							Crashlytics.log(android.util.Log.ERROR,
									SN_BACKGROUND, manageError(ParamManager
											.getBackgroundParam(),
											new VolleyError(error)));
							Crashlytics.logException(error);
						}
					});

			if (listener != null)
				listener.onStartSync();

			HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
		}

	}

	/**
	 * Blocking variant that waits on the calling thread for up to 5000 ms for the reply. It has no
	 * listener, so its only effect is on the background field, which is replaced on success and
	 * left as it is on any failure.
	 */
	public void retrieveBackgroundSync(boolean forceUpdate) {

		if (forceUpdate || background == null) {

			String intUrl = URL_API + WS_NAME_BACKGROUND + PARAM_GET_PREFIX
					+ ParamManager.getBackgroundParam();

			L.d("CALL BACKGROUND SYNC: " + intUrl);

			// The future serves as both success and error listener, so get returns the body or
			// throws an ExecutionException wrapping the VolleyError.
			RequestFuture<String> futureRequest = RequestFuture.newFuture();
			MyReqStr jsObjRequest = new MyReqStr(Method.GET, intUrl,
					SN_BACKGROUND, futureRequest, futureRequest);
			HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);

			try {
				// A timeout, interruption or transport error is thrown here and handled by the
				// outer catch; parse problems are handled by the inner one.
				String resp = futureRequest.get(5000, TimeUnit.MILLISECONDS);
				try {

					JSONObject response = new JSONObject(resp);

					int err = response.getInt(FIELD_ERR_CODE);

					if (err == HttpManager.ERR_CODE_NO_ERROR) {

						L.v("CALL BACKGROUND SYNC onResponse: " + response);

						_instance.background = new Background(
								response.getJSONObject(FIELD_RESPONSE));

					} else {

						// A managed error is reported to Crashlytics only, and the tag carries a "
						// SYNC" suffix that separates these reports from the asynchronous ones.
						Crashlytics.log(android.util.Log.WARN, SN_BACKGROUND
								+ " SYNC", ParamManager.getBackgroundParam());
						Crashlytics.logException(new Exception(response
								.getString(FIELD_ERR_MSG)));
					}

				} catch (JSONException e) {
					L.e("CALL BACKGROUND SYNC: " + e.getMessage());
					Crashlytics.log(android.util.Log.ERROR, SN_BACKGROUND
							+ " SYNC", manageError(
							ParamManager.getBackgroundParam(), new VolleyError(
									e)));
					Crashlytics.logException(e);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.log(android.util.Log.ERROR, SN_BACKGROUND + " SYNC",
						manageError(ParamManager.getBackgroundParam(),
								new VolleyError(e)));
				Crashlytics.logException(e);
			}

		}
	}

	/**
	 * Caches per article rather than on the singleton, and the article's id selects the request
	 * parameter. Unlike the other feeds, onStartSync fires before the request object is built.
	 */
	public void retrieveModels(final Article article,
			final ArticleFeedListener listener) {

		// Once article.models is non-null, later calls return it without a request.
		if (article.models != null) {

			if (listener != null)
				listener.onDataReady(article.models);
		} else {

			String intUrl = URL_API + WS_NAME_MODELS + PARAM_GET_PREFIX
					+ ParamManager.getArticleParam(article.getId());

			L.d("CALL ARTICLE: " + intUrl);

			if (listener != null)
				listener.onStartSync();

			final MyReqStr jsObjRequest = new MyReqStr(Method.GET, intUrl,
					SN_ARTICLE, new Response.Listener<String>() {

						@Override
						public void onResponse(String resp) {
							try {

								JSONObject response = new JSONObject(resp);

								int err = response.getInt(FIELD_ERR_CODE);

								if (err == HttpManager.ERR_CODE_NO_ERROR) {

									L.v("CALL ARTICLE onResponse: " + response);

									// The listener then receives whatever article.models holds
									// after parseModels has read the payload.
									article.parseModels(response
											.getJSONObject(FIELD_RESPONSE));

									if (listener != null)
										listener.onDataReady(article.models);
								} else if (err == CatalogModel.ERR_CODE_ARTICLE_NOT_PRESENT) {

									L.e("CALL ARTICLE NOT PRESENT: "
											+ article.getId());
									if (listener != null)
										listener.onArticleError();

								} else {

									L.e("CALL ARTICLE onResponse MANAGED ERROR: "
											+ response
													.getString(FIELD_ERR_MSG));

									if (listener != null)
										listener.onErrorSync(new Exception(
												response.getString(FIELD_ERR_MSG)));

									Crashlytics.log(android.util.Log.WARN,
											SN_ARTICLE,
											ParamManager.getArticleParam(article.getId()));
									Crashlytics
											.logException(new Exception(
													response.getString(FIELD_ERR_MSG)));
								}

							} catch (JSONException e) {
								L.e("CALL ARTICLE : " + e.getMessage());
								if (listener != null)
									listener.onErrorSync(e);

								Crashlytics
										.log(android.util.Log.ERROR,
												SN_ARTICLE,
												manageError(
														ParamManager.getArticleParam(article
																.getId()),
														new VolleyError(e)));
								Crashlytics.logException(e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							error.printStackTrace();

							L.e("CALL ARTICLE onErrorResponse: "
									+ error.getMessage());
							if (listener != null)
								listener.onErrorSync(error);
							Crashlytics.log(android.util.Log.ERROR,
									SN_ARTICLE,
									manageError(ParamManager.getArticleParam(article.getId()), new VolleyError(error)));
							Crashlytics.logException(error);
						}
					});

			HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);

		}

	}

	/**
	 * POSTs to the URL passed in as regolamento and hands the raw body to onDataReady, with no
	 * envelope check. Failures go only to the listener: nothing is sent to Crashlytics, and
	 * nothing is cached.
	 */
	public void retrieveRegolamento(String regolamento, final RegolamentoFeedListener listener) {

		String intUrl = regolamento;
		
		L.d("CALL REGOLAMENTO: " + intUrl);

		if (listener != null)
			listener.onStartSync();

		final MyReqStr jsObjRequest = new MyReqStr(Method.POST, intUrl,
				SN_POLICY, new Response.Listener<String>() {

					@Override
					public void onResponse(String resp) {
					
								if (listener != null)
									listener.onDataReady(resp);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();

						L.e("CALL REGOLAMENTO onErrorResponse: "
								+ error.getMessage());
						if (listener != null)
							listener.onErrorSync(error);
					}
				});

		HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
	}

	/**
	 * Logs in only when no session token is stored; otherwise it reports onDataReady at once,
	 * without onStartSync or a request. On success the response's UID and session_token go into
	 * shared preferences, which isUserLogged and later calls to this method check.
	 */
	public void instantWinLogin(final String email, final String social_id,
			final String social_token, final String social_type,
			final String fullname, final String name, final String lastname,
			final String age, final String gender,
			final InstantWinLoginFeedListener listener) {

		SharedPreferences prefs = App.getSharedPrefs();
		if (prefs.getString(PREF_INSTANT_TOKEN_SESSIONE, "").equals("")) {

			L.d("CALL IWLOGIN: " + URL_API + WS_NAME_LOGIN);

			if (listener != null)
				listener.onStartSync();

			// POST to the login service; the overridden getParams below supplies the request body.
			MyReqStr jsObjRequest = new MyReqStr(Method.POST, URL_API
					+ WS_NAME_LOGIN, SN_LOGIN, new Response.Listener<String>() {

				@Override
				public void onResponse(String resp) {
					try {

						JSONObject response = new JSONObject(resp);

						int errCode = response.getInt(FIELD_ERR_CODE);

						if (errCode == HttpManager.ERR_CODE_NO_ERROR) {

							L.v("CALL IWLOGIN onResponse");

							JSONObject json = response
									.getJSONObject(FIELD_RESPONSE);

							SharedPreferences prefs = App.getSharedPrefs();

							SharedPreferences.Editor edit = prefs.edit();
							// If either field is missing, the JSONException aborts before commit,
							// so no partial login is saved and the listener gets onErrorSync.
							edit.putString(PREF_INSTANT_UID,
									json.getString(FIELD_INSTANT_UID));
							edit.putString(
									PREF_INSTANT_TOKEN_SESSIONE,
									json.getString(PREF_INSTANT_TOKEN_SESSIONE));
							// commit writes synchronously, so the token is stored before
							// onDataReady runs, and a listener calling isUserLogged already sees
							// true.
							edit.commit();

							if (listener != null)
								listener.onDataReady();
						} else {

							L.e("CALL IWLOGIN onResponse MANAGED ERROR: "
									+ response.getString(FIELD_ERR_MSG));
							if (listener != null)
								listener.onErrorSync(new Exception(response
										.getString(FIELD_ERR_MSG)));
							Crashlytics
									.log(android.util.Log.WARN,
											SN_LOGIN,
											ParamManager.getInstantWinLoginParam(
													email, social_id,
													social_token, social_type,
													fullname, name, lastname,
													age, gender));
							Crashlytics.logException(new Exception(response
									.getString(FIELD_ERR_MSG)));
						}

					} catch (JSONException e) {
						L.e("CALL IWLOGIN: " + e.getMessage());
						if (listener != null)
							listener.onErrorSync(e);

						Crashlytics
								.log(android.util.Log.ERROR,
										SN_LOGIN,
										manageError(
												ParamManager.getInstantWinLoginParam(
														email, social_id,
														social_token,
														social_type,
														fullname, name,
														lastname, age, gender),
												new VolleyError(e)));
						Crashlytics.logException(e);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					error.printStackTrace();

					L.e("CALL IWLOGIN onErrorResponse: " + error.getMessage());
					if (listener != null)
						listener.onErrorSync(error);
					Crashlytics
							.log(android.util.Log.ERROR,
									SN_LOGIN,
									manageError(
											ParamManager.getInstantWinLoginParam(
													email, social_id,
													social_token, social_type,
													fullname, name, lastname,
													age, gender),
											new VolleyError(error)));
					Crashlytics.logException(error);
				}
			}) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put(
							PARAM_P,
							ParamManager.getInstantWinLoginParam(email,
									social_id, social_token, social_type,
									fullname, name, lastname, age, gender));
					return params;
				}

			};

			HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
		} else {
			if (listener != null)
				listener.onDataReady();
		}
	}

	/**
	 * Sends one play request for iw, with no cache and no session check here. On success the
	 * listener receives nowPlay and the lastGame object. On failure it receives an int code with
	 * the exception: the server err_code, HttpManager.ERR_CODE_MALFORMED_JSON for unparseable
	 * bodies, or HttpManager.ERR_CODE_VOLLEYERROR for transport failures.
	 */
	public void playInstantWin(final InstantWinV3 iw, final String userType,
			final InstantWinPlayFeedListener listener) {

		L.d("CALL PLAY: " + URL_API + WS_NAME_PLAY);

		if (listener != null)
			listener.onStartSync();

		MyReqStr jsObjRequest = new MyReqStr(Method.POST, URL_API
				+ WS_NAME_PLAY, SN_PLAY, new Response.Listener<String>() {

			@Override
			public void onResponse(String resp) {
				try {

					JSONObject response = new JSONObject(resp);

					int errCode = response.getInt(FIELD_ERR_CODE);

					if (errCode == HttpManager.ERR_CODE_NO_ERROR) {

						L.v("CALL PLAY onResponse: " + response);

						JSONObject json = response.getJSONObject(FIELD_RESPONSE);

						boolean nowPlay = json.getBoolean(FIELD_NOWPLAY);
						JSONObject lastGame = json.getJSONObject(FIELD_LASTGAME);

						// The listener is called before the analytics event. If nowPlay is true
						// and lastGame lacks win, the lookup below throws after onDataReady, and
						// the catch then also calls onErrorSync with the malformed-JSON code.
						if (listener != null)
							listener.onDataReady(nowPlay, lastGame);

						// An analytics event is sent only when nowPlay is true, labelled by the
						// win flag, with the instant-win title and a fixed value of 1.
						if (nowPlay) {
							if (lastGame.getBoolean(FIELD_WIN)) {
								GaTrackingManager.trackEvent(
										"Evento Instant Win",
										iw.getTitle(), "WIN", 1L);
							} else {
								GaTrackingManager.trackEvent(
										"Evento Instant Win",
										iw.getTitle(), "LOOSE", 1L);
							}
						}

					} else {

						L.e("CALL PLAY onResponse MANAGED ERROR: " + errCode
								+ " " + response.getString(FIELD_ERR_MSG));
						if (listener != null)
							listener.onErrorSync(
									errCode,
									new Exception(response
											.getString(FIELD_ERR_MSG)));
						Crashlytics
								.log(android.util.Log.WARN,
										SN_LOGIN,
										ParamManager.getInstantWinPlayParam(
												context, iw.getId() + "",
												userType));
						Crashlytics.logException(new Exception(response
								.getString(FIELD_ERR_MSG)));
					}

				} catch (JSONException e) {
					L.e("CALL PLAY: " + e.getMessage());
					if (listener != null)
						listener.onErrorSync(HttpManager.ERR_CODE_MALFORMED_JSON, e);
					Crashlytics
							.log(android.util.Log.ERROR,
									SN_PLAY,
									manageError(
											ParamManager.getInstantWinPlayParam(
													context, iw.getId() + "",
													userType),
											new VolleyError(e)));
					Crashlytics.logException(e);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				error.printStackTrace();

				L.e("CALL PLAY onErrorResponse: " + error.getMessage());
				if (listener != null)
					listener.onErrorSync(HttpManager.ERR_CODE_VOLLEYERROR, error);
				Crashlytics.log(android.util.Log.ERROR,
						SN_PLAY,
						manageError(ParamManager.getInstantWinPlayParam(
								context, iw.getId() + "", userType),
								new VolleyError(error)));

				Crashlytics.logException(error);
			}
		}) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						PARAM_P,
						ParamManager.getInstantWinPlayParam(context,
								iw.getId() + "", userType));
				return params;
			}

		};
		// A 5000 ms socket timeout, 0 retries and a backoff multiplier of 1 mean the play request
		// is sent once and is never resent after a timeout.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				PLAY_SOCKET_TIMEOUT_MS, PLAY_DEFAULT_MAX_RETRIES,
				PLAY_DEFAULT_BACKOFF_MULT));
		HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
	}

	/**
	 * Resets the UID, session token and instant_win_history entry to the default value; after
	 * commit isUserLogged returns false, and the next instantWinLogin goes to the network.
	 */
	public void logOutInstantWin() {

		SharedPreferences prefs = App.getSharedPrefs();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_INSTANT_UID, PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF);
		edit.putString(PREF_INSTANT_TOKEN_SESSIONE,
				PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF);
		edit.putString("instant_win_history",
				PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF);
		edit.commit();

	}

	/**
	 * Logged in means a stored session token that differs from the default; a missing key reads as
	 * the default, so a device with no stored session counts as logged out.
	 */
	public boolean isUserLogged() {

		return !App
				.getSharedPrefs()
				.getString(PREF_INSTANT_TOKEN_SESSIONE,
						PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF)
				.equals(PREF_VALUE_INSTANT_TOKEN_SESSIONE_DEF);

	}

	/**
	 * onDataReady receives the raw response body of retrieveRegolamento.
	 */
	public interface RegolamentoFeedListener {
		public void onStartSync();

		public void onDataReady(String resp);

		public void onErrorSync(Exception e);

	}
	
	public interface CatalogFeedListener {
		public void onStartSync();

		public void onDataReady(CatalogModel catalog);

		public void onErrorSync(Exception e);

	}

	/**
	 * errCode carries either the server err_code or one of Structure's parse or connection
	 * constants.
	 */
	public interface StructureFeedListener {
		public void onStartSync();

		public void onDataReady(Structure list);

		public void onErrorSync(Exception e, int errCode);

	}

	public interface InstantWinLoginFeedListener {
		public void onStartSync();

		public void onDataReady();

		public void onErrorSync(Exception e);

	}

	/**
	 * onDataReady and onErrorSync can both fire for one play when nowPlay is true and lastGame
	 * lacks the win field.
	 */
	public interface InstantWinPlayFeedListener {
		public void onStartSync();

		public void onDataReady(boolean nowPlay, JSONObject lastGame);

		public void onErrorSync(int errCode, Exception e);

	}

	public interface BackgroundFeedListener {
		public void onStartSync();

		public void onDataReady(Background background);

		public void onErrorSync(Exception e);

	}

	public interface ModelFeedListener {
		public void onStartSync();

		public void onDataReady(Mod obj);

		public void onErrorSync(Exception e);

		public void onArticleError();

	}

	/**
	 * Used by retrieveModels; onArticleError stands in for onErrorSync when the server answers
	 * with the article-not-present code.
	 */
	public interface ArticleFeedListener {
		public void onStartSync();

		public void onDataReady(ArrayList<Mod> obj);

		public void onErrorSync(Exception e);

		public void onArticleError();

	}

	/**
	 * Used by retrieveTest, where errCode is always Structure.STRUCTURE_CONNECTION_ERROR because
	 * no parsing takes place.
	 */
	public interface TestFeedListener {
		public void onStartSync();

		public void onDataReady(String obj);

		public void onErrorSync(Exception e, int errCode);

	}

	/**
	 * Fetches any URL by GET and passes the raw body through. Removing the cache entry under the
	 * request's key before enqueueing means no stored response for that key is served, so each
	 * call reaches the network. The request reuses the structure tag and the structure connection
	 * error code.
	 */
	public void retrieveTest(String url, final TestFeedListener listener) {

		String intUrl = url;

		L.d("CALL TEST: " + intUrl);

		final MyReqStr jsObjRequest = new MyReqStr(Method.GET, intUrl,
				SN_STRUCTURE, new Response.Listener<String>() {

					@Override
					public void onResponse(String resp) {

						L.v("CALL TEST onResponse: " + resp);

						if (listener != null)
							listener.onDataReady(resp);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.e("CALL STRUCTURE onErrorResponse: "
								+ error.getMessage());
						if (listener != null)
							listener.onErrorSync(error, Structure.STRUCTURE_CONNECTION_ERROR);
					}
				});

		if (listener != null)
			listener.onStartSync();
		HttpManager.getInstance(context).getRequestQueue().getCache()
				.remove(jsObjRequest.getCacheKey());
		HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);

	}
}
