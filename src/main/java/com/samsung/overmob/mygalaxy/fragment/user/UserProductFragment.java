/*
 * Shows the user's registered products in a swipeable pager. Once the view exists, initData asks
 * CrmFeedHelper for the devices and the user data, and the listener drives everything else. The
 * start callback shows a loading overlay. The data callback stores both results in fields, builds
 * the pager and hides the overlay. The error callback shows a connection popup whose button pops
 * this fragment. The optional "product_pos" argument picks the first page, and every cast of
 * getActivity() requires the host to be MainActivityV3.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.ProductPagerAdapter;
import com.samsung.overmob.mygalaxy.data.crm.CrmDevicesV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;

public class UserProductFragment extends AbsFragmentV3{

	/**
	 * Argument key for the page index to open first. It is read only in initViewPager, and page 0
	 * is used when the key is absent.
	 */
	public static final String	PRODUCT_POS = "product_pos";

	/**
	 * Root view set in onCreateView. The pager and the loading-overlay lookups all go through it,
	 * so it must be assigned before any feed callback runs.
	 */
	View 	view;
	ViewPager pager;
	ProductPagerAdapter adapter;
	/**
	 * Set together with userData by onDataReady, just before initUI hands both to the adapter.
	 */
	CrmDevicesV3 devices;
	CrmUserDataV3 userData;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_user_product, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starting the request here rather than in onCreateView guarantees that view is already
		// assigned when onStartSync calls showLoading.
		initData();
	}

	@SuppressWarnings("static-method")
	public void initData() {
		CrmFeedHelper.getInstance(getContext()).retrieDevices(false, new CrmFeedHelper.DevicesFeedListener() {

			@Override
			public void onStartSync() {
				showLoading();

			}

			@Override
			public void onDataReady(CrmDevicesV3 crmDevices, CrmUserDataV3 crmUser) {
				// Results are applied only while isAlive() is true. Otherwise they are dropped and
				// nothing is built.
				if(isAlive()){
					devices = crmDevices;
					userData = crmUser;
					// The pager is built before the overlay is hidden, so the user never sees an
					// empty page between the two steps.
					initUI();
					hideLoading();
				}

			}

			@Override
			public void onError(CrmResponseResult responseResult) {
				if(isAlive()){
					// The dialog's click handler calls removeLastFregment on the host activity to
					// leave this screen, because no data is there to show.
					PopupManager.connectionError(getContext(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivityV3) getActivity()).removeLastFregment();							
						}
					});
				}


			}
		});		
	}

	public void initUI() {

		initViewPager();
	}

	@SuppressWarnings("boxing")
	public void initViewPager() {
		int pos = 0;
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle even when no position is passed.
		if(getArguments().containsKey(PRODUCT_POS)) {
			pos = getArguments().getInt(PRODUCT_POS);
		}
		// The position goes both to the adapter and to the pager. For example, product_pos=2
		// builds the adapter with 2 and then selects item 2.
		adapter = new ProductPagerAdapter(getChildFragmentManager(), getActivity(), devices, userData, pos);		
		pager = (ViewPager) view.findViewById(R.id.product_pager);
		pager.setAdapter(adapter);
		// This must follow setAdapter, because the pager has no pages to select before an adapter
		// is attached.
		pager.setCurrentItem(pos);

	}

	/**
	 * The action bar logo is reset on every resume, before the superclass resume logic runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return UserProductFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);			
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {

		// The home/up button pops this fragment, and returning true consumes the event. Every
		// other item returns false, so it is left to other handlers.
		case android.R.id.home:
			((MainActivityV3) getActivity()).removeLastFregment();			

			result =  true;
			break;

		default:
			result = false;
		}

		return result;

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setToolbar(View view) {
		// The section's action bar and status bar colours are applied after the base toolbar
		// setup, along with the back-arrow indicator.
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}

	public void showLoading() {
		if(isAlive()){
			view.findViewById(R.id.product_load_rl).setVisibility(View.VISIBLE);
			// Consume clicks so the content below the loading overlay is not touchable
			view.findViewById(R.id.product_load_rl).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

	}

	public void hideLoading() {
		if(isAlive()){
			// GONE also removes the overlay from the layout, so it no longer intercepts clicks.
			view.findViewById(R.id.product_load_rl).setVisibility(View.GONE);

		}

	}

}
