/*
 * Shows the user's CRM promotions as a vertical list under a fixed header. After the view is
 * inflated, onViewCreated calls initData, which asks CrmFeedHelper for the promotions. When they
 * arrive and the fragment is still alive, they are stored in promo and initUI builds the
 * RecyclerView adapter from them. On a fetch error a connection-error popup is shown, and its
 * button pops this fragment. Several methods cast the host activity to MainActivityV3, so the
 * fragment only works inside that activity.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.PromoRecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;

@SuppressLint("NewApi")
public class PromoListFragment extends AbsFragmentV3 {
	/**
	 * Kept so that initUI, which runs later from the feed callback, can find the list inside the
	 * inflated layout.
	 */
	View view;
	CrmPromotionsV3 promo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	public void initData() {
		// The listener may be called after the user has left the screen, so each callback checks
		// isAlive before touching fields or views.
		CrmFeedHelper.getInstance(getContext()).retrievePromo(false,
				new CrmFeedHelper.PromotionsFeedListener() {

					@Override
					public void onStartSync() {
					}

					@Override
					public void onDataReady(CrmPromotionsV3 promotions) {
						if (isAlive()) {
							// promo must be set before initUI, because the adapter is built from
							// this field.
							promo = promotions;
							initUI();
						}
					}

					@Override
					public void onError(CrmResponseResult responseResult) {
						if (isAlive()) {
							PopupManager.connectionError(getContext(),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											((MainActivityV3) getActivity())
													.removeLastFregment();
										}
									});
						}
					}
				});
	}

	public void initUI() {
		getArguments();

		RecyclerView rv = (RecyclerView) view.findViewById(R.id.tips_list);

		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		rv.setLayoutManager(manager);
		// Inflated with the list as parent but not attached, so layout params resolve against the
		// RecyclerView while the adapter decides where the header goes.
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.item_header, rv, false);
		((TextView) header.findViewById(R.id.title))
				.setText("PROMOZIONI PER TE");

		// Only the title line is used; hiding the subtitle collapses its space.
		header.findViewById(R.id.subtitle)
				.setVisibility(View.GONE);

		PromoRecyclerViewAdapter adapter = new PromoRecyclerViewAdapter(
				getActivity(), header, promo);

		rv.setAdapter(adapter);

	}

	/**
	 * Passes the id to DetailFragment under "id_detail" and removes that key from this fragment's
	 * own arguments. The activity picks the new fragment by its simple class name.
	 */
	public void openDetail(String id) {
		Bundle b = new Bundle();
		b.putString("id_detail", id);
		getArguments().remove("id_detail");
		((MainActivityV3) getActivity()).updateMainContent(
				DetailFragment.class.getSimpleName(), b);
	}

	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(
				R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return PromoListFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar up arrow pops this fragment; any other item returns false and is left to
		// other handlers.
		case android.R.id.home:
			((MainActivityV3) getActivity()).removeLastFregment();
			return true;
		}
		return false;
	}

	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(
				R.color.section_action_bar_home,
				R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}

}
