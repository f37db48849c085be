/*
 * Shows one section's HTML description in a web view, with an optional action button. onCreateView
 * keeps the inflated root, and onViewCreated starts initData. initData asks FeedHelper for the
 * structure and, once the fragment is still attached, stores it and calls initUI. initUI maps the
 * PAGE_POSITION argument to a section, loads its description, wires the button and hides the
 * loading view when the page finishes.
 */
package com.samsung.overmob.mygalaxy.fragment.ecosistema;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.structure.ContentEcosistema;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;
import com.samsung.overmob.mygalaxy.view.MyWebView;

public class EcosistemaPage extends Fragment {
	
	public static final String PAGE_POSITION = "ecosistema_page_position";
	/**
	 * Set only in onDataReady, and initUI reads it, so initUI must not run before the data
	 * arrives.
	 */
	Structure structure;
	/**
	 * Root kept from onCreateView; initUI finds the web view and the button under it.
	 */
	View view;
	/**
	 * Picked by initUI and read again by the click listener when the button is tapped. Stays null
	 * for positions outside 0–6.
	 */
	ContentEcosistema ecosistema = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_ecosistema_page, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	
	public void initData() {
		// The start and error callbacks are empty, so if the sync fails the page keeps its
		// inflated layout with nothing loaded.
		FeedHelper.getInstance().retrieveStructure(true, new FeedHelper.StructureFeedListener() {
			
			@Override
			public void onStartSync() {}
			
			@Override
			public void onErrorSync(Exception e, int errCode) {}
			
			@Override
			public void onDataReady(Structure structure) {
				// The callback can arrive after the fragment is detached or while it is being
				// removed, and initUI needs its view and arguments.
				if(isAdded() && !isRemoving()) {
					EcosistemaPage.this.structure = structure;
					initUI();
				}
			}
		});
		
	}
	
	public void initUI() {
			
		// Without this key nothing is set up, not even the web view client.
		if(getArguments().containsKey(PAGE_POSITION)){
			
			int pos = getArguments().getInt(PAGE_POSITION);
			
			// Positions 0 to 6 each select one section in a fixed order, e.g. 3 selects TV. Any
			// other value falls to default, which leaves ecosistema null so only the web view
			// client below is installed.
			switch (pos) {
				case 0:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.GEAR);
					break;
				case 1:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.VR);
					break;
				case 2:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.AUDIO);
					break;
				case 3:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.TV);
					break;
				case 4:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.AC);
					break;
				case 5:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.LAVA);
					break;
				case 6:
					ecosistema = structure.getEcosistemaSection(Structure.EcosistemaSection.TAB);
					break;
					
				default:
					break;
			}
			
			if(ecosistema!=null){
				MyWebView webView = (MyWebView) view.findViewById(R.id.eco_page_webview);
				webView.loadDataHtml(ecosistema.getDescription());
				
				view.findViewById(R.id.eco_page_btn).setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
						// Same test as the one that hides the button: the action must be non-null
						// and non-empty, and the content action must be non-null.
						if(ecosistema.getAction() != null && ecosistema.getContentAction() != null && !ecosistema.getAction().equals(""))
							ActionManagerExternal.actionManger(getContext(), ecosistema.getAction(),ecosistema.getContentAction());
					}
				});
				
				((Button)view.findViewById(R.id.eco_page_btn)).setText(ecosistema.getButtonTitle());
				// For example, an action of "" hides the button even when a content action is
				// present.
				if(ecosistema.getAction() == null || ecosistema.getContentAction() == null || ecosistema.getAction().equals(""))
					view.findViewById(R.id.eco_page_btn).setVisibility(View.GONE);
			}
				
				
		
			
			((MyWebView) view.findViewById(R.id.eco_page_webview)).setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					L.d("onPageFinished");
					// Skips the lookup once the fragment is detached.
					if(isAdded()){
						// The loading view is looked up in the web view's parent, so it must be a
						// sibling in that same ViewGroup; the null check lets layouts without it
						// pass.
						View loadingView = ((ViewGroup) view.getParent()).findViewById(R.id.webview_loading);
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
					}
				}
				
			});
			
		}
	}
}
