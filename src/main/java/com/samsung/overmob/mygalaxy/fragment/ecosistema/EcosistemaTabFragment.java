/*
 * Hosts a tab strip bound to a ViewPager whose pages come from EcosistemaPagerAdapter, opening at
 * the page named by the PAGER_POSITION argument. initViewPager runs from onViewCreated, so the
 * inflated root held in view must already exist. The fragment also drives the host activity: it
 * sets the action bar logo on resume, the colors and back indicator in setToolbar, and pops the
 * last fragment when home is pressed.
 */
package com.samsung.overmob.mygalaxy.fragment.ecosistema;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.EcosistemaPagerAdapter;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;

@SuppressLint("NewApi")
public class EcosistemaTabFragment extends AbsFragmentV3 {

	/**
	 * The value is a decimal string such as "2", parsed with Integer.parseInt; a non-numeric
	 * string throws NumberFormatException.
	 */
	public static final String PAGER_POSITION = "pager_position";
	
	View view;
	EcosistemaPagerAdapter adapter = null;
	ViewPager pager;
	
	Drawable profileDrawable;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_ecosistema_tab, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI();
	}

	public void initUI() {
		initViewPager();
	}

	/**
	 * Initialize ViewPager
	 */
	public void initViewPager(){
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.home_tab);
		// The child fragment manager nests the pages under this fragment, so they go away with it.
		adapter = new EcosistemaPagerAdapter(getChildFragmentManager(), getActivity());
		pager = (ViewPager) view.findViewById(R.id.home_pager);
		pager.setAdapter(adapter);
		// Called after setAdapter so the tabs are built from the adapter's pages.
		tabLayout.setupWithViewPager(pager);
		
		Bundle b = getArguments();
		if(b.containsKey(PAGER_POSITION)){
			pager.setCurrentItem(Integer.parseInt(b.getString(PAGER_POSITION)));
		}
	}
	
	
	@Override
	public void onResume() {
		((MainActivityV3)getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	
	@Override
	public String getFragmentName() {
		// Callers open this screen by passing this simple class name to updateMainContent.
		return EcosistemaTabFragment.class.getSimpleName();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is consumed; other items return false so other handlers may process
		// them.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivityV3) getActivity()).removeLastFregment();
			result = true;
			break;
		default:
			break;
		}

		return result;
	}
	
	@Override
	protected void setToolbar(View view) {
		// Super runs first, then the section colors and back icon are applied over it.
		super.setToolbar(view);
		((MainActivityV3)getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home); 
		((MainActivityV3)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);

	}
}
