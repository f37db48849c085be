/*
 * Shows every content item of one type as a list with a type-specific header. As in the detail
 * screen, the Structure comes from FeedHelper and initUI runs only while the fragment is alive; a
 * sync error shows an alert instead. initUI parses LIST_ID, filters tips by device code, and feeds
 * a HeaderRecyclerViewAdapter. If the arguments also carry a detail id, the detail opens at once
 * and the id is dropped from the arguments. Dropping it means a later rebuild shows only the list.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.annotation.SuppressLint;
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
import com.samsung.overmob.mygalaxy.adapter.HeaderRecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.ContentEvento;
import com.samsung.overmob.mygalaxy.data.structure.ContentNews;
import com.samsung.overmob.mygalaxy.data.structure.ContentTips;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;

import java.util.ArrayList;

@SuppressLint("NewApi") public class ListFragment extends AbsFragmentV3
{
	/**
	 * Both keys hold strings: LIST_ID holds the content type in decimal, and DEVICE_CODE is read
	 * only when that type is tips.
	 */
	public static final String LIST_ID = "id_list";
	public static final String DEVICE_CODE = "device_code";
	View view;
	Structure structure;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_list, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	
	public void initData()
	{
		FeedHelper.getInstance(getContext()).retrieveStructure(false, new FeedHelper.StructureFeedListener() {
			@Override
			public void onStartSync() {
				
			}
			
			@Override
			public void onDataReady(Structure struct) {
				if (ListFragment.this.isAlive()) {
					structure = struct;
					initUI();
				}
			}
			
			@Override
			public void onErrorSync(Exception e, int statusCode) {
				// The error alert needs a live fragment for its context and strings, hence the
				// same alive check as the data path.
				if (ListFragment.this.isAlive())
					PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), getString(R.string.dialog_generic_connection_error));
			}
		});
	}
	
	public void initUI()
	{
		Bundle arg = getArguments();
		// Without a list id, the else branch closes this screen.
		if(arg != null && arg.containsKey(LIST_ID) && !arg.getString(LIST_ID).equals("")) {
			RecyclerView rv = (RecyclerView) view.findViewById(R.id.tips_list);
			int listId = Integer.parseInt(arg.getString(LIST_ID));
			String deviceCode = null;
			// For non-tips types deviceCode stays null when it is passed to getListFromType.
			if( structure.isTips(listId)) {
				deviceCode = arg.getString(DEVICE_CODE);
			}
			ArrayList<AbsContent> list = structure.getListFromType(listId,deviceCode);
			RecyclerView.LayoutManager manager = null;
			manager = new LinearLayoutManager(getActivity());
			rv.setLayoutManager(manager);
			// The header is inflated against the RecyclerView for layout parameters but not
			// attached, so the adapter can place it as the first row.
			View header = getActivity().getLayoutInflater().inflate(R.layout.item_header,rv,false);
			// Header text depends on the list type: 2 tips, 3 news, 4 events
			switch (listId){
				case ContentTips.TYPE:
					((TextView)header.findViewById(R.id.title)).setText("RISPOSTE ALLE TUE DOMANDE");
					((TextView)header.findViewById(R.id.subtitle)).setText("Scopri come utilizzare al meglio i tuoi dispositivi");
					break;
				case ContentNews.TYPE:
					((TextView)header.findViewById(R.id.title)).setText("LE ULTIME DI SAMSUNG");
					header.findViewById(R.id.subtitle).setVisibility(View.GONE);
					break;
				case ContentEvento.TYPE:
					((TextView)header.findViewById(R.id.title)).setText("TUTTI GLI EVENTI");
					header.findViewById(R.id.subtitle).setVisibility(View.GONE);
					break;
				// An unknown type keeps whatever header texts the layout provides.
				default:
					break;
			}

			HeaderRecyclerViewAdapter adapter = new HeaderRecyclerViewAdapter(getActivity(),header, list);
			rv.setAdapter(adapter);
			// This is the deep-link case: the list is built first, so going back from the detail
			// lands on a populated list.
			if(arg.containsKey(DetailFragment.DETAIL_ID) && !arg.getString(DetailFragment.DETAIL_ID).equals("")) {
				openDetail(arg.getString(DetailFragment.DETAIL_ID));
			}
		} else
			((MainActivityV3) getActivity()).removeLastFregment();
	}
	
	public void openDetail(String id)
	{
		Bundle b = new Bundle();
		b.putString(DetailFragment.DETAIL_ID, id);
		// initUI runs again whenever the view is recreated; removing the id from this fragment's
		// own arguments stops the detail from reopening on return. getArguments is non-null here
		// because initUI checked it before calling.
		getArguments().remove(DetailFragment.DETAIL_ID);
		((MainActivityV3) getActivity()).updateMainContent(DetailFragment.class.getSimpleName(), b);
	}
	@Override
	public void onResume() {
		((MainActivityV3)getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo,"");
		super.onResume();
	}
	
	@Override
	public String getFragmentName()
	{
		return ListFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			// Up closes the list and consumes the click; other items return false.
			case android.R.id.home:
				((MainActivityV3) getActivity()).removeLastFregment();
				return ret;
			default:
				ret = false;
		}
		return ret;
	}

	@Override
	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}
}
