/*
 * Loads the promotions feed and shows the one whose id arrived in the arguments under PROMO_ID,
 * closing itself when it cannot. onViewCreated calls initData, whose listener stores the feed in
 * promo and calls initUI only while isAlive holds. initUI looks up the promotion, and initContent
 * fills the title, image, button and HTML body and marks the promotion as read. A feed error shows
 * a connection dialog whose button removes this fragment through the activity.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.view.MyWebView;

@SuppressLint("NewApi")
public class PromoFragment extends AbsFragmentV3{

	/**
	 * Argument key holding the id of the promotion to display.
	 */
	public static final String PROMO_ID = "promo_id";
	CrmPromotionsV3 promo;

	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_detail, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initData();
	}
	
	public void initData(){
		CrmFeedHelper.getInstance(getContext()).retrievePromo(false, new CrmFeedHelper.PromotionsFeedListener() {
			@Override
			public void onStartSync() {

			}

			@Override
			public void onDataReady(CrmPromotionsV3 promotions) {
				// The feed answers asynchronously, so results are dropped once isAlive no longer
				// holds; promo is assigned before initUI because initUI reads it.
				if (isAlive()) {
					promo = promotions;
					initUI();
				}
			}

			@Override
			public void onError(CrmResponseResult responseResult) {
				if (isAlive()) {
					PopupManager.connectionError(
							getContext(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									((MainActivityV3) getActivity())
											.removeLastFregment();
								}
							});
				}
			}
		});
	}
	
	public void initUI() {
		
		Bundle arg = getArguments();
		CrmPromotionV3 content = null;
		// A missing or empty id leaves content null, and so does an id the feed does not know; in
		// both cases the fragment removes itself.
		if (arg != null && arg.containsKey(PROMO_ID) &&
				!arg.getString(PROMO_ID).equals(""))
			content = promo.getPromoFromId(
					arg.getString(PROMO_ID));
		
		if (content != null) {
			initContent(content);
		} else {
            ((MainActivityV3) getActivity()).removeLastFregment();
		}
	}

	/**
	 * Every empty field hides its view instead of showing blank space; the subtitle and the
	 * secondary "visualizza" button are always hidden.
	 */
	public void initContent(final CrmPromotionV3 content){
		
		content.setAsRead();
		TextView title = (TextView) view.findViewById(R.id.detail_tv_title);
		TextView subTitle= (TextView) view.findViewById(R.id.detail_tv_subtitle);
		Button btn = (Button) view.findViewById(R.id.detail_btn);
		ImageView iv = (ImageView)view.findViewById(R.id.detail_iv);
		MyWebView wv = (MyWebView) view.findViewById(R.id.detail_webview);
		view.findViewById(R.id.detail_btn_visualizza).setVisibility(View.GONE);
		if(!content.getTitle().equals(""))
			title.setText(content.getTitle());
		else
			title.setVisibility(View.GONE);
		
		subTitle.setVisibility(View.GONE);
		if(!content.getImage().equals(""))
			LoadAsyncImage.loadImage(content.getImage(), iv);
		else 
			iv.setVisibility(View.GONE);
		
		// Bottone/ link
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The button hands the promotion link to ActionManagerExternal as a "url" action.
                ActionManagerExternal.actionManger(getContext(), "url", content.getLink());
			}
		});

        btn.setText("PROSEGUI");

		//Body html dalla pagina
		if(!content.getHtmlBody().equals(""))
			wv.loadDataHtml(content.getHtmlBody());
		else 
			wv.setVisibility(View.GONE);
		
	}
	
	/**
	 * Resets the action bar logo on every resume, so returning to this screen restores it.
	 */
	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
		
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return PromoFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The home (up) button removes this fragment. Any other item returns false so other handlers
	 * can take it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            ((MainActivityV3) getActivity()).removeLastFregment();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Applies the home section's action bar and status bar colors and the back-arrow indicator
	 * after the base toolbar setup.
	 */
	@Override
	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}
}
