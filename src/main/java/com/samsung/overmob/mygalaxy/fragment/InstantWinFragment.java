/*
 * Loads the currently valid instant-win games from the structure feed and shows them in a
 * horizontal carousel, with a fading banner above and a card for the selected game below. The
 * card's button routes by game type: web games open a link, unique-voucher app games show a
 * voucher dialog, and instant and app games log the user in through the CRM, play on the server
 * and then show a scratch dialog. Each result is appended to a shared-preferences history string,
 * which later decides whether a game shows its play card or its stored result. instantWins must be
 * set by the feed callback before initUi, setContent or bannerAnimation run, because all of them
 * index into it.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.data.structure.InstantWinV3;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.user.MyLoginFragment;
import com.samsung.overmob.mygalaxy.fragment.user.ProductAddFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;
import com.samsung.overmob.mygalaxy.view.InstantWinPagerContainer;
import com.samsung.overmob.mygalaxy.view.MyImageView;
import com.samsung.overmob.mygalaxy.view.WScratchView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantWinFragment extends AbsFragmentV3{
	View view;
	CollapsingToolbarLayout collapsingToolbar;
	InstantWinPagerContainer mContainer;
	ViewPager pager;
	private ArrayList<InstantWinV3> instantWins;
	private MyPagerAdapter adapter;
	public static final String BUNDLE_CURRENT_PAGER_ITEM = "currItemPosition";
	/**
	 * Debounce for the card button: a tap is accepted only if more than MIN_TIME_CLICK (1500 ms)
	 * has passed since the last accepted tap.
	 */
	public long lastTimeClick = 0, MIN_TIME_CLICK = 1500;
	/**
	 * Read by infoDialog, which keeps showing its dialog while this flag is true (the default) and
	 * sets it to false when the dialog's button is pressed.
	 */
	private final String INSTANT_WIN_FIRST_OPEN = "instant_win_first_open";
	/**
	 * Key of the play history, stored as "id,win,voucher" records joined by "@", for example
	 * "12,true,ABC@15,false,".
	 */
	public static final String INSTANT_WIN_HISTORY = "instant_win_history";
	public static final String INSTANT_WIN_OPEN_CRM_PROMO = "instant_win_open_crm_promo";
	/**
	 * Scratched percentage above which the whole card is revealed; 20 means the reveal happens
	 * once more than 20% has been scratched.
	 */
	private static final float SCRATCH_FADE_TRESHOLD = 20F;




	/** Preferences file name */
	private static final String PREFS_APPLICATION = "prefsApplications";
	/** Preference prefix */
	private static final String PREF_PREFIX = "app_";



	/**
	 * Argument key holding the id of the game to scroll to, as a string; initUi parses it into
	 * bundleId.
	 */
	private final String ID_IW = "id";
	/**
	 * -1 means no game was requested, so the delayed scroll in initUi picks the first ACTIVE game
	 * instead.
	 */
	int bundleId = -1;
	/** Dialog currently shown (scratch or app voucher) */
	private Dialog dialog;
	/**
	 * Bundle keys used to carry the play result on the scratch dialog's close button tag to its
	 * click handler.
	 */
	public final String TAG_DIALOG_WIN = "tag_dialog_win";
	public final String TAG_DIALOG_VOUCHER = "tag_dialog_voucher";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.instant_win_fragment, container, false);			
		return view;
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Nothing is built until the structure arrives; the isAlive checks stop the callbacks from
		// touching views after the fragment has gone.
		FeedHelper.getInstance(getContext()).retrieveStructure(false, new FeedHelper.StructureFeedListener() {
			@Override
			public void onStartSync() {

			}

			@Override
			public void onDataReady(Structure structure) {
				if(isAlive()) {
					// Assigned before initUi because initUi and every listener it installs index
					// into this list.
					instantWins = structure.getValidInstantWin();
					initUi();	
				}
			}

			@Override
			public void onErrorSync(Exception e, int code) {
				if(isAlive()) {
					PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), getString(R.string.dialog_generic_connection_error));
				}
			}
		});
	}

	private View initUi(){

		collapsingToolbar = (CollapsingToolbarLayout)getActivity().findViewById(R.id.collapsing_toolbar);

		AppBarLayout appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.appbar);
		// The app bar is looked up through the activity, not this fragment's view, and given a
		// target elevation of 50.
		appBarLayout.setTargetElevation(50);
		

		// With an empty list the banner and the first card are skipped and the pager simply has
		// zero pages.
		if(instantWins.size() > 0){
			bannerAnimation(0);
		}

		mContainer = (InstantWinPagerContainer) view.findViewById(R.id.instant_pager_container);


		pager = mContainer.getViewPager();
		
		adapter = new MyPagerAdapter(instantWins);
		pager.setAdapter(adapter);
		// Keeps up to five pages on each side instantiated; with setClipChildren(false), pages
		// outside the pager's bounds are still drawn.
		pager.setOffscreenPageLimit(5);
		pager.setPageMargin(15);
		pager.setClipChildren(false);
		
		
		L.d("pager.getChildCount(): "+pager.getChildCount());
		// A missing or empty id leaves bundleId at -1; a non-numeric id only logs and also leaves
		// it at -1.
		Bundle b  = getArguments();
		if(b.containsKey(ID_IW) && !b.getString(ID_IW).equals("")){
			try {
				bundleId = Integer.parseInt(b.getString(ID_IW));
			} catch (Exception e) {
				L.e("INSTANT WIN CAST EXCEPTION");
			}
		}
		// Scrolls after 300 ms to the requested game, or else to the first ACTIVE one; pos counts
		// the items before the match, e.g. ids [4,9,12] with bundleId 9 give pos 1. If nothing
		// matches, pos ends at the list size, and ViewPager clamps that to the last page.
		pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isAlive()) {
					int pos = 0;
					for (InstantWinV3 iw : instantWins) {
						if (bundleId >= 0) {
							if (iw.getId() == bundleId) {
								break;
							}
						} else {
							if (iw.getValidity() == InstantWinV3.Validity.ACTIVE) {
								break;
							}
						}
						pos++;
					}
					pager.setCurrentItem(pos, true);
				}
			}}, 300);


		// Position 0 is shown at once; if the delayed scroll moves elsewhere, onPageSelected
		// replaces the banner and the card.
		if(instantWins.size() > 0)
			setContent(0);
		mContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Page changes that arrive while the fragment is hidden or being removed do not
				// touch the banner or the card.
				if(!isVisible()||isRemoving()){
					return;
				}

				if(instantWins!=null){
					bannerAnimation(position);
					setContent(position);
				}else{
					return;
				}
			}
		});
		return view;
	}

	public void infoDialog(){
		SharedPreferences prefs = App.getSharedPrefs();
		boolean firstOpen = prefs.getBoolean(INSTANT_WIN_FIRST_OPEN, true);

		if(firstOpen){
			PopupManager.genericAlertDialog(getContext(), getString(R.string.instant_win_divertimento),
					getString(R.string.instant_win_divertimento_dialog),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = App.getSharedPrefs();
					prefs.edit().putBoolean(INSTANT_WIN_FIRST_OPEN, false).commit();
				}
			} );
		}
	}

	/**
	 * The rules link is shown only for TYPE_INSTANT games whose rules value is non-null, non-empty
	 * and not the literal "null"; the value is stored in the view's tag and fetched only when the
	 * link is tapped.
	 */
	public void setLinkRegolamento(final InstantWinV3 winV3){
		TextView tvRegolamento = (TextView) view.findViewById(R.id.instant_regolamento);
		if(winV3.getType()==InstantWinV3.TYPE_INSTANT){
			if(winV3.getRegolamento()!=null&&!winV3.getRegolamento().equals("")&&!winV3.getRegolamento().equals("null")){
				tvRegolamento.setVisibility(View.VISIBLE);
				tvRegolamento.setTag(winV3.getRegolamento());
				tvRegolamento.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the tag set at bind time, so the fetched rules belong to the game
						// that was on screen when the card was built.
						String regolamento = v.getTag().toString();
						if (regolamento != null) {
							FeedHelper.getInstance(getContext()).retrieveRegolamento(regolamento,
									new FeedHelper.RegolamentoFeedListener() {
								@Override
								public void onStartSync() {
									showLoading();
								}
								@Override
								public void onDataReady(String regolamento) {
									if (isAlive()) {
										hideLoading();
										PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), regolamento);
									}
								}
								@Override
								public void onErrorSync(Exception e) {
									if (isAlive()) {
										hideLoading();
									}
								}
							});
						}
					}
				});
			}else{
				tvRegolamento.setVisibility(View.GONE);
			}
		}else{
			tvRegolamento.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the card for the game at position. Games other than INSTANT and APPS always get the
	 * play card, while INSTANT and APPS games get it only if the history has no record for their
	 * id; otherwise showResult shows the stored outcome.
	 */
	public void setContent(final int position){		
		final InstantWinV3 winV3 = instantWins.get(position);
		setLinkRegolamento(winV3);
		((TextView)view.findViewById(R.id.instant_title)).setText(Html.fromHtml(winV3.getBannerTitle()));
		((TextView)view.findViewById(R.id.instant_teaser)).setText(Html.fromHtml(winV3.getBannerTeaser()));
		if( (winV3.getType() != InstantWinV3.TYPE_INSTANT && winV3.getType() != InstantWinV3.TYPE_APPS) || !hasUserAlreadyPlay(winV3) ) {
			LinearLayout container = ((LinearLayout) view.findViewById(R.id.instant_content));
			container.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.instantwin_item, container, false);
			((TextView) v.findViewById(R.id.instant_card_title)).setText(Html.fromHtml(winV3.getTitle()));
			((TextView) v.findViewById(R.id.instant_card_teaser)).setText(Html.fromHtml(winV3.getTeaser()));
			((TextView) v.findViewById(R.id.instant_card_content)).setText(Html.fromHtml(winV3.getDescription()));
			((Button) v.findViewById(R.id.instant_card_button)).setText(Html.fromHtml(winV3.getButtonText()));
			// Inactive games have their button hidden; the click handler also checks validity
			// before acting.
			if(winV3.getValidity()!= InstantWinV3.Validity.ACTIVE)
				v.findViewById(R.id.instant_card_button).setVisibility(View.GONE);
			v.findViewById(R.id.instant_card_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: a tap at 10000 ms is accepted and stored; a tap at 11000 is ignored
					// because it is not past 11500; a tap at 11600 is accepted.
					if (System.currentTimeMillis() > lastTimeClick + MIN_TIME_CLICK) {
						lastTimeClick = System.currentTimeMillis();
						if(winV3.getValidity()== InstantWinV3.Validity.ACTIVE) {
							if(winV3.getType() == InstantWinV3.TYPE_PEOPLE||winV3.getType() == InstantWinV3.TYPE_WEB||winV3.getType() == InstantWinV3.TYPE_APPS_UNIQUE_VOUCHER) {
								switch (winV3.getType()) {
								case InstantWinV3.TYPE_PEOPLE:
									openCrmPromoFromId(winV3);
									break;
								case InstantWinV3.TYPE_WEB:
									ActionManagerInternal.openUrl(getContext(), winV3.getDeeplink(), true);
									GaTrackingManager.trackEvent("Evento Engagement", "TYPE_WEB", winV3.getTitle(), 0);
									
									break;
								case InstantWinV3.TYPE_APPS_UNIQUE_VOUCHER:
									dialogApp(winV3);
									break;
								}
							}else if(winV3.getType() == InstantWinV3.TYPE_APPS||winV3.getType() == InstantWinV3.TYPE_INSTANT){
								// The login check is against the instant-win backend. If logged
								// in, autoLogin fetches CRM user data for caseInstant; if not,
								// userNotLogged tries to register with CRM data. The last tracking
								// argument is 1 in the first case and 0 in the second.
								if(isUserLogged()){
									autoLogin(winV3);
									GaTrackingManager.trackEvent("Evento Engagement", (winV3.getType() == InstantWinV3.TYPE_APPS)? "TYPE_APPS" : "TYPE_INSTANT", winV3.getTitle(), 1);
								}else{
									userNotLogged(winV3);
									GaTrackingManager.trackEvent("Evento Engagement", (winV3.getType() == InstantWinV3.TYPE_APPS)? "TYPE_APPS" : "TYPE_INSTANT", winV3.getTitle(), 0);
								}
							}else{
								L.e("WIN TYPE non valido "+winV3.getType());								
							}
						}
					}
				}
			});
			container.addView(v);
		}else {
			showResult(winV3);
		}
	}

	/**
	 * Runs a CRM auto-login, then hands the returned user data to caseInstant; on error the
	 * loading overlay is only hidden.
	 */
	public void autoLogin(final InstantWinV3 winV3){
		CrmFeedHelper.getInstance(getContext()).autoLogin(new CrmFeedHelper.LoginFeedListener() {
			@Override
			public void onStartSync() {
				showLoading();
			}
			@Override
			public void onDataReady(final CrmUserDataV3 userData) {
				if (!isRemoving()&&isAdded()) {
					hideLoading();
					caseInstant(winV3,userData);
				}
			}
			@Override
			public void onError(CrmResponseResult responseResult) {
				if (!isRemoving()&&isAdded()) {
					hideLoading();
				}
			}
		});
	}

	/**
	 * If the CRM reports a logged-in user, auto-logs in to get that user's data, registers it with
	 * the instant-win backend through instantWinLogin, and then continues with caseInstant.
	 * Otherwise the user is asked to log in.
	 */
	public void userNotLogged(final InstantWinV3 winV3){
		if(CrmFeedHelper.getInstance(getContext()).isUserLogged()) {
			CrmFeedHelper.getInstance(getContext()).autoLogin(new CrmFeedHelper.LoginFeedListener() {
				@Override
				public void onStartSync() {
					showLoading();
				}
				@Override
				public void onDataReady(final CrmUserDataV3 userData) {
					//REGISTRO CON I DATI DELLA CRM
					FeedHelper.getInstance(getContext()).instantWinLogin(userData.getMail(), userData.getUid(), userData.getToken(), "PE",
							userData.getNome() + " " + userData.getCognome(),
							userData.getNome(), userData.getCognome(), userData.getDataNascita(),userData.getSesso(),
							new FeedHelper.InstantWinLoginFeedListener() {
								@Override
								public void onStartSync() {

								}
								@Override
								public void onDataReady() {
									if (!isRemoving()&&isAdded()) {
										hideLoading();
										caseInstant(winV3,userData);
									}
								}
								@Override
								public void onErrorSync(Exception e) {
									if (!isRemoving()&&isAdded()) {
										hideLoading();
									}
								}
							});
				}
				@Override
				public void onError(CrmResponseResult responseResult) {
					if (!isRemoving()&&isAdded()) {
						hideLoading();
					}
				}
			});
		} else {// Registrazione su MyGalaxy
			showloginPopup();
		}
	}
	/**
	 * The first button's listener is empty, so that button only closes the dialog; the second
	 * button replaces the main content with the login fragment.
	 */
	public void showloginPopup(){
		PopupManager.genericAlertDialog(getContext(),
				getString(R.string.dialog_generic_mysamsung),
				getString(R.string.autenticazione_richiesta),
				getString(R.string.autenticazione_ok),
				getString(R.string.autenticazione_login), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivityV3) getActivity()).updateMainContent(MyLoginFragment.class.getSimpleName(),null);
					}
				});
	}

	public boolean isUserLogged(){
		return FeedHelper.getInstance(getContext()).isUserLogged();
	}

	/**
	 * Plays the game on the server and passes nowPlay and the lastGame JSON on to
	 * getScratchBitmap. A FORBIDDEN or INVALID_PARAM error logs the user out of the instant-win
	 * backend and reruns userNotLogged, which registers again with CRM data and retries through
	 * caseInstant.
	 */
	public void playInstant(final InstantWinV3 winV3, final CrmUserDataV3 user){
		FeedHelper.getInstance(getContext()).playInstantWin(winV3,user.getUserType(), new FeedHelper.InstantWinPlayFeedListener() {
			@Override
			public void onStartSync() {
				if (!isRemoving()&&isAdded()) {
					showLoading();
				}
			}

			@Override
			public void onDataReady(boolean nowPlay,JSONObject lastGame) {
				if (isAlive()) {
					hideLoading();
					getScratchBitmap(winV3,lastGame,nowPlay);
				}
			}

			@Override
			public void onErrorSync(int errorCode, Exception e) {
				if (isAlive()) {
					if(errorCode==HttpManager.ERR_CODE_DEVICE_ALREADY_PLAY)
						PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), getString(R.string.instant_device_already_play));
					else if(errorCode==HttpManager.ERR_CODE_INVALID_DATE)
						PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), getString(R.string.instant_dialog_play_invalid_date));
					else if(errorCode==HttpManager.ERR_CODE_FORBIDDEN||errorCode==HttpManager.ERR_CODE_INVALID_PARAM){
						FeedHelper.getInstance(getContext()).logOutInstantWin();
						userNotLogged(winV3);
					}
					else
						PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), getString(R.string.dialog_generic_connection_error));
					// Every error branch ends here, so the loading overlay is hidden whichever
					// alert was shown.
					if (!isRemoving()&&isAdded()) {
						hideLoading();
					}
				}
			}
		});
	}

	/**
	 * Plays only if the game accepts the CRM user type; otherwise offers to close the dialog or
	 * open the product-add screen.
	 */
	public void caseInstant(final InstantWinV3 instant,final CrmUserDataV3 user){
		if(instant.availableForUser(user.getUserType())) {// L'UTENTE HA UN DEVICE VALIDO PER QUESTA PROMO ALLORA PLAY
			playInstant(instant,user);
		} else { // L'UTENTE NON HA UN DEVICE INSERITO VALIDO PER QUESTA PROMO
			PopupManager.genericAlertDialog(getContext(),
					getString(R.string.dialog_generic_mysamsung),
					getString(R.string.instant_win_not_valid_account),
					"più tardi",
					"aggiungi", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((MainActivityV3) getActivity()).updateMainContent(ProductAddFragment.class.getSimpleName(),null);
						}
					});
		}
	}
	/**
	 * Compares the first field of each record with the game id. An empty history splits into one
	 * empty record, which matches no id. Example: for "12,true,ABC@15,false," and id 15, the
	 * result is true.
	 */
	public boolean hasUserAlreadyPlay(InstantWinV3 game){
		boolean ret = false;
		String history = App.getSharedPrefs().getString(INSTANT_WIN_HISTORY, "");
		String[] rec = history.split("@");
		for(String s:rec){
			if(s.split(",")[0].equals(""+game.getId())){
				ret = true;
			}
		}
		return ret;
	}

	public boolean isWinner(InstantWinV3 game){
		boolean ret = false;
		String history = App.getSharedPrefs().getString(INSTANT_WIN_HISTORY, "");
		String[] rec = history.split("@");
		for(String s:rec){
			String[] elem = s.split(",");
			// The id test runs first, so the empty record from an empty history never reaches
			// elem[1]. A split like "15,false," drops the trailing empty field but still keeps
			// index 1.
			if(elem[0].equals(""+game.getId())&&elem[1].equals("true")){
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * Appends a record only if no record already has this id, so the first recorded outcome of a
	 * game is the one kept. Example: history "12,true,ABC" plus (15,false,"") becomes
	 * "12,true,ABC@15,false,". Parsing relies on ids and vouchers containing no ',' or '@'.
	 */
	public void updateInstantWinHistory(String id,boolean win,String voucher){
		SharedPreferences prefs = App.getSharedPrefs();
		String history = prefs.getString(INSTANT_WIN_HISTORY, "");
		// match the id field of each record, not any substring
		boolean alreadyStored = false;
		for(String s:history.split("@")){
			if(s.split(",")[0].equals(id)){
				alreadyStored = true;
			}
		}
		if(!alreadyStored){
			if(history.equals("")){
				history = id + ","+win+","+voucher;
			}else{
				history += "@"+id + ","+win+","+voucher;
			}
		}
		// Written with commit even when nothing was appended; commit writes synchronously.
		prefs.edit().putString(INSTANT_WIN_HISTORY, history).commit();
	}
	/**
	 * Returns the voucher from the winning record for this game, or an empty string if there is
	 * none; for example "15,true,XYZ" gives "XYZ".
	 */
	public String getVoucherFromId(InstantWinV3 game){
		String ret = "";
		String history = App.getSharedPrefs().getString(INSTANT_WIN_HISTORY, "");
		String[] rec = history.split("@");
		for(String s:rec){
			// -1 keeps an empty voucher as the third field
			String[] elem = s.split(",", -1);
			if(elem[0].equals(""+game.getId())&&elem[1].equals("true")){
				ret = elem[2];
			}
		}
		return ret;
	}

	/**
	 * Replaces the card with the outcome and keeps the play button hidden unless a link is added
	 * below. When a notification is flagged, winners are told to check their mail; otherwise they
	 * see their voucher code. Losers see the lose text.
	 */
	public void showResult(InstantWinV3 winV3){
		LinearLayout container = ((LinearLayout) view.findViewById(R.id.instant_content));
		if(container != null) {
			container.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(R.layout.instantwin_item, container, false);
			v.findViewById(R.id.instant_card_button).setVisibility(View.GONE);
			if (isWinner(winV3)) {
				if(winV3.getNeedSendNotification()==1) {
					((TextView) v.findViewById(R.id.instant_card_teaser)).setText(Html.fromHtml(winV3.getWinText()));
					((TextView) v.findViewById(R.id.instant_card_content)).setText(getResources().getString(R.string.check_mail));
				}else{
					((TextView) v.findViewById(R.id.instant_card_teaser)).setText(Html.fromHtml(winV3.getWinText()));
					((TextView) v.findViewById(R.id.instant_card_content)).setText("Codice: "+getVoucherFromId(winV3));
					String labelButton = winV3.getAfterButtonLabel();
					final String url = winV3.getAfterUrl();
					// The link button appears only when both the label and the URL are non-null,
					// non-empty and not the literal "null".
					if(labelButton!=null && !labelButton.equals("null") && !labelButton.equals("") && url!=null && !url.equals("null") && !url.equals("")) {
						v.findViewById(R.id.instant_card_button).setVisibility(View.VISIBLE);
						GaTrackingManager.trackEvent("Evento voucher link", url,""+winV3.getId(),1);
						// The voucher is copied to the clipboard as soon as the card is drawn; the
						// toast on click only tells the user it is already there.
						ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
						ClipData clip = ClipData.newPlainText(getVoucherFromId(winV3),getVoucherFromId(winV3)); 
						clipboard.setPrimaryClip(clip); 
						((Button) v.findViewById(R.id.instant_card_button)).setText(labelButton);
						v.findViewById(R.id.instant_card_button).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(getContext(), getString(R.string.voucher_copied), Toast.LENGTH_SHORT).show();
								ActionManagerInternal.openUrl(getContext(), url, true);
							}
						});
					}
				}
			} else {
				((TextView) v.findViewById(R.id.instant_card_teaser)).setText(Html.fromHtml(winV3.getLooseText()));
			}
			container.addView(v);
		}
	}

	/**
	 * One carousel page per game. items is the same list the fragment holds, so getCount follows
	 * that list.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		ArrayList<InstantWinV3> items;
		public MyPagerAdapter(ArrayList<InstantWinV3> instantWins){
			items = instantWins;
		}
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			View ll = LayoutInflater.from(container.getContext()).inflate(R.layout.instant_carousel_page, null);
			MyImageView appLogo = (MyImageView)  ll.findViewById(R.id.iv_1);
			TextView appName = (TextView)ll.findViewById(R.id.tv_2);


			// Future and past games show their start date as weekday and dd/MM in Italian;
			// dateStart is in seconds, so 86400 becomes 86400000 ms.
			if(items.get(position).getValidity()== InstantWinV3.Validity.FUTURE || items.get(position).getValidity()== InstantWinV3.Validity.PAST){
				long lastGameTimestamp =  items.get(position).getDateStart() *1000L;
				Date d = new Date();
				d.setTime(lastGameTimestamp);
				DateFormat df1 = new SimpleDateFormat("EEEE dd/MM", Locale.ITALIAN);
				appName.setText(df1.format(d));
			}else{
				if(items.get(position).getValidity()== InstantWinV3.Validity.ACTIVE){
					appName.setText(Html.fromHtml(items.get(position).getIconTitle()));
				}
			}


			int errorImage = R.drawable.ic_launcher_mygalaxy;
			// Icons of games that are not ACTIVE are loaded in grayscale, using the subcategory
			// background colour.
			if(items.get(position).getValidity()!= InstantWinV3.Validity.ACTIVE)
				LoadAsyncImage.loadGrayScaleImage(items.get(position).getImageIcon(), appLogo, getContext().getResources().getColor(R.color.catalogue_subcategory_bkg), errorImage);
			else
				LoadAsyncImage.loadImage(items.get(position).getImageIcon(), appLogo, errorImage);

			appLogo.setAlpha(0.5f);
			appName.setAlpha(0.1f);

			ViewHelper.setPivotX(appLogo, appName.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(appLogo, appName.getMeasuredHeight() * 0.5f);

			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt(BUNDLE_CURRENT_PAGER_ITEM, position);
				}
			});
			mContainer.setObjectForPosition(ll, position);
			container.addView(ll);
			return ll;
		}
		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			// The object given here is the page view returned by instantiateItem, so it can be
			// removed directly.
			container.removeView((View) object);
			L.e("destroyItem");
		}

		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			// The page view itself serves as the key object, so identity is enough.
			return view == object;
		}
	}

	/**
	 * Loads the new banner into the top image and fades it in over 500 ms; when the fade ends, the
	 * same image is loaded into the image below it, so the next change fades in over the current
	 * banner.
	 */
	private void bannerAnimation(final int position){

		final MyImageView iv2 = (MyImageView)getActivity().findViewById(R.id.instant_banner_2);
		final int errorImage = R.drawable.application_banner;
		LoadAsyncImage.loadCenterCropImage(instantWins.get(position).getImageBanner(), iv2, errorImage);
		final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				final MyImageView iv1 = (MyImageView) getActivity().findViewById(R.id.instant_banner_1);
				final int errorImage = R.drawable.application_banner;
				LoadAsyncImage.loadCenterCropImage(instantWins.get(position).getImageBanner(), iv1, errorImage);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

		});
		// The image load above starts anyway; only the animation is skipped once the fragment is
		// no longer alive.
		if (isAlive()){
			iv2.startAnimation(fadeIn);
		}
	}

	@Override
	public void onDestroyView() {
		// mContainer is null if the structure never arrived and initUi never ran.
		if(mContainer != null) {
			mContainer.destroy();
		}
		super.onDestroyView();
	}

	@Override
	public String getFragmentName() {
		return "Instant win";
	}
	@Override
	public void onResume() {
		// aggiorna titolo
		((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo_light, "");
		super.onResume();
	}
	/**
	 * Uses the game's custom scratch overlay if one is set; if it is null, empty, the literal
	 * "null" or fails to load, null is passed and the scratch view keeps its own bitmap.
	 */
	public void getScratchBitmap(final InstantWinV3 instantWinV3,final JSONObject lastGame,final boolean nowPlay){
		showLoading();
		final String imageUrl =  instantWinV3.getCustomScratchImage();
		if ( imageUrl != null  && !imageUrl.equals("null") && !imageUrl.equals("")) {
			LoadAsyncImage.loadBitmap(getContext(), imageUrl, new LoadAsyncImage.LoadBitmapListener() {
				@Override
				public void onBitmapLoaded(Bitmap b) {
					if (isAlive()) {
						hideLoading();
						dialogScratch(instantWinV3, b,lastGame,nowPlay);
					}
				}

				@Override
				public void onError() {
					if (isAlive()) {
						hideLoading();
						dialogScratch(instantWinV3, null,lastGame,nowPlay);
					}
				}
			});
		}else {
			// With no image to fetch, the overlay shown just above is hidden right away.
			hideLoading();
			dialogScratch(instantWinV3, null,lastGame,nowPlay);
		}
	}

	/**
	 * Fields are read in order (win, voucher, date); if one is missing, the exception skips the
	 * rest and they keep their defaults of false, "" and 0.
	 */
	public void dialogScratch(final InstantWinV3 instantWinV3, Bitmap scratchBitmap,final JSONObject lastGame,final boolean nowPlay){
		boolean win = false;
		String voucher = "";
		long lastGameTimestamp = 0;
		try {
			win = lastGame.getBoolean("win");
			voucher = lastGame.getString("codeIwVoucher");
			lastGameTimestamp = lastGame.getLong("date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dialog = new Dialog(getActivity());
		// Not cancelable, so the dialog ends only through the close button, whose handler records
		// the result.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.instant_scratch_dialog);

		// The result is carried on the close button's tag, so the click handler reads exactly what
		// this call parsed.
		final Bundle b = new Bundle();
		b.putBoolean(TAG_DIALOG_WIN,win);
		b.putString(TAG_DIALOG_VOUCHER,voucher);
		dialog.findViewById(R.id.instant_dialog_close).setTag(b);

		final WScratchView scratchView = ((WScratchView) dialog.findViewById(R.id.instant_scratch_view));
		if(scratchBitmap!=null)
			scratchView.setScratchBitmap(scratchBitmap);
		// APPS games skip scratching and show the result at once. A game not played just now shows
		// when it was last played, with the server date converted from seconds to milliseconds.
		if(instantWinV3.getType() == InstantWinV3.TYPE_APPS) {
			scratchView.setVisibility(View.GONE);
			dialog.findViewById(R.id.instant_dialog_close).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.instant_dialog_infotext).setVisibility(View.GONE);
		}else if(!nowPlay){
			scratchView.setVisibility(View.GONE);
			dialog.findViewById(R.id.instant_dialog_close).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.instant_dialog_infotext).setVisibility(View.GONE);
			lastGameTimestamp *= 1000L;
			Date d = new Date();
			d.setTime(lastGameTimestamp);
			L.d("lastGameTimestamp: "+lastGameTimestamp);
			// "LLLL" gives the stand-alone Italian month name; the hour uses the default locale.
			DateFormat df1 = new SimpleDateFormat("dd LLLL", Locale.ITALIAN);
			DateFormat df2 = new SimpleDateFormat("HH:mm");
			((TextView)dialog.findViewById(R.id.instant_scratch_info)).setText("Hai giocato il "+df1.format(d)+" alle "+df2.format(d));
		}
		if(win) {
			if(instantWinV3.getNeedSendNotification()==1){
				((TextView)dialog.findViewById(R.id.instant_scratch_text)).setText(Html.fromHtml(instantWinV3.getWinText()) +"\n"+ getResources().getString(R.string.check_mail));
			}else{
				((TextView) dialog.findViewById(R.id.instant_scratch_text)).setText(Html.fromHtml(instantWinV3.getWinText()) +"\nCodice: "+ voucher);
			}
		}else
			((TextView) dialog.findViewById(R.id.instant_scratch_text)).setText(Html.fromHtml(instantWinV3.getLooseText()));

		final ImageView image = (ImageView) dialog.findViewById(R.id.instant_scratch_image);
		LoadAsyncImage.loadImage(instantWinV3.getImageIcon(), image);

		scratchView.setOnScratchCallback(new WScratchView.OnScratchCallback() {
			@Override
			public void onScratch(float percentage) {
				// Past the threshold the whole card is revealed, and the close button replaces the
				// info text.
				if (percentage > SCRATCH_FADE_TRESHOLD) {
					scratchView.setScratchAll(true);
					dialog.findViewById(R.id.instant_dialog_close).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.instant_dialog_infotext).setVisibility(View.GONE);

				}
			}
			@Override
			public void onDetach(boolean fingerDetach) {
			}
		});

		// Closing redeems the game, appends the result to the history and redraws the card, so
		// reopening shows the stored result instead of the play button.
		dialog.findViewById(R.id.instant_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d("click");
				dialog.dismiss();
				if(v.getTag()!=null){
					Bundle b = (Bundle) v.getTag();
					boolean win = b.getBoolean(TAG_DIALOG_WIN);
					String voucher = b.getString(TAG_DIALOG_VOUCHER);
					instantWinV3.redeem();
					updateInstantWinHistory(""+instantWinV3.getId(), win, voucher);
					showResult(instantWinV3);
				}
			}
		});

		dialog.show();

	}


	/**
	 * Reports a play with user type "Guest" and no listener if the user is logged in. It copies
	 * the unique voucher to the clipboard before the dialog opens, then shows it. This dialog can
	 * be cancelled, and a cancel is tracked like the close button (0), while the open button
	 * redeems, opens the app and is tracked with 1.
	 */
	public void dialogApp(final InstantWinV3 instantWinV3){
		if(isUserLogged()){
			FeedHelper.getInstance(getContext()).playInstantWin(instantWinV3, "Guest",null);
		}
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.instant_app_dialog);
		ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText(instantWinV3.getUniqueVoucherCode(),instantWinV3.getUniqueVoucherCode()); 
		clipboard.setPrimaryClip(clip);
		((TextView) dialog.findViewById(R.id.instant_app_text)).setText(Html.fromHtml(instantWinV3.getWinText())+"\n"+instantWinV3.getUniqueVoucherCode()+"\n"+getResources().getString(R.string.voucher_copied));

		final ImageView image = (ImageView) dialog.findViewById(R.id.instant_app_image);
		LoadAsyncImage.loadImage(instantWinV3.getImageIcon(), image);
		dialog.findViewById(R.id.instant_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GaTrackingManager.trackEvent("Evento Engagement", "TYPE_APPS_UNIQUE_VOUCHER", instantWinV3.getTitle(), 0);
			}
		});
		dialog.findViewById(R.id.instant_dialog_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				instantWinV3.redeem();
				ActionManagerInternal.openApp(getContext(), instantWinV3.getDeeplink());
				GaTrackingManager.trackEvent("Evento Engagement", "TYPE_APPS_UNIQUE_VOUCHER", instantWinV3.getTitle(), 1);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GaTrackingManager.trackEvent("Evento Engagement", "TYPE_APPS_UNIQUE_VOUCHER",instantWinV3.getTitle(), 0);
			}
		});
		dialog.show();
	}


	public void openCrmPromoFromId(final InstantWinV3 game){
	}

	/**
	 * Inflates the app bar into the given view, installs its toolbar as the support action bar
	 * with a back indicator, and enables the options menu so that onCreateOptionsMenu and
	 * onOptionsItemSelected are called.
	 */
	@Override
	public void setToolbar(View view) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AppBarLayout collapsingToolbarLayout = (AppBarLayout) inflater.inflate(R.layout.toolbar_instant_win_v3, ((ViewGroup) view), false);
		((ViewGroup) view).addView(collapsingToolbarLayout);
		((MainActivityV3) getActivity()).setSupportActionBar((Toolbar) collapsingToolbarLayout.findViewById(R.id.toolbar));

		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back_light);
		((MainActivityV3) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((MainActivityV3) getActivity()).setActionBarColor(R.color.Trasparent, R.color.section_status_bar_home);
		setHasOptionsMenu(true);
	}
	
	public void showLoading(){
		if(isAlive()){
			// Sized to its grandparent's height so the overlay covers the whole content area; the
			// empty click listener makes it consume taps meant for the card underneath.
			view.findViewById(R.id.instant_loading).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,((View)view.findViewById(R.id.instant_loading).getParent().getParent()).getHeight()));
			view.findViewById(R.id.instant_loading).setVisibility(View.VISIBLE);
			// swallow clicks while loading
			view.findViewById(R.id.instant_loading).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	public void hideLoading(){
		// Unlike showLoading, this checks only that the view exists, not isAlive.
		if(view!=null)
			view.findViewById(R.id.instant_loading).setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()){
		// The home arrow removes the last fragment from the activity; any other item returns false
		// so other handlers can process it.
		case android.R.id.home:
			((MainActivityV3)getActivity()).removeLastFregment();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
