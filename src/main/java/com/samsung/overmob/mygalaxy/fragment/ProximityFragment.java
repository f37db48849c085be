/*
 * Shows a promotion web page tied to this device, but only after READ_PHONE_STATE is granted.
 * onCreateView runs initUi, which either loads the page through initWV or asks for the permission.
 * The answer comes back through myOnRequestPermissionsResult, which loads the page or shows an
 * explanation. The retry button reruns the whole check. The WebViewClient hides the loading
 * indicator when a page finishes, swaps in an error panel on failure and sends map links to an
 * outside app.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.manager.DeviceCodeManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;

import java.util.HashMap;

public class ProximityFragment extends AbsFragmentV3
{
	View view;
	/**
	 * Holds the final page address: the stored promotion URL plus the deviceId query.
	 */
	String url;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view field is assigned before initUi because initUi and initWV look up children
		// through it.
		view = inflater.inflate(R.layout.proximity_fragment, container, false);
		initUi();
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivityV3) getActivity()).changeTitle(getString(R.string.proximity_title));
	}
	
	private void initUi()
	{
		// With the permission already granted the page loads at once; otherwise a dialog asks for
		// it.
		if(PermissionManager.checkPermission(getContext(), "android.permission.READ_PHONE_STATE")) {
			initWV();
		} else
			PermissionManager.showDialogWithoutHelper(getActivity(), "android.permission.READ_PHONE_STATE", PermissionManager.RES_READ_PHONE);
		// The button reruns the permission check, so a user who denied it can try again.
		view.findViewById(R.id.proximity_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				initUi();
			}
		});
		
	}
	
	public void initWV()
	{
		// The stored "geofencing_promotion_url" preference is used when present, with a built-in
		// address as fallback.
		url = App.getSharedPrefs().getString("geofencing_promotion_url", "http://www.samsung.com/it");
		// The proximity code is appended as the only query parameter, e.g. code X gives "<stored
		// url>?deviceId=X".
		url += "?deviceId=" + DeviceCodeManager.getProximityCode(getActivity());
		WebView mWebview = (WebView) view.findViewById(R.id.proximity_webview);
		mWebview.setVisibility(View.VISIBLE);
		view.findViewById(R.id.proximity_ll).setVisibility(View.VISIBLE);
		
		// The loading indicator stays visible until onPageFinished hides it, or until
		// onReceivedError does.
		view.findViewById(R.id.proximity_loading).setVisibility(View.VISIBLE);
		mWebview.getSettings().setJavaScriptEnabled(true);
		
		mWebview.setWebViewClient(new WebViewClient()
		{
			
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url)
			{
				// Google Maps links are opened outside the WebView
				String action = url.contains("://") ? url.split("://")[1] : url;
				if(action.contains("maps.google.com")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					// Returning true stops the WebView from loading the map link itself; false
					// lets every other link load inside it.
					return true;
				}
				return false;
			}
			
			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
			{
				// On a load error the web view is hidden and the panel shows a connection error in
				// place of the page.
				if(ProximityFragment.this.isAlive()) {
					view.setVisibility(View.GONE);
					((ViewGroup) view.getParent()).findViewById(R.id.proximity_ll).setVisibility(View.VISIBLE);
					((ViewGroup) view.getParent()).findViewById(R.id.proximity_loading).setVisibility(View.GONE);
					((TextView) ((ViewGroup) view.getParent()).findViewById(R.id.proximity_tv_error)).setText(R.string.proximity_connection_error);
				}
			}
			
			@Override
			public void onPageFinished (WebView view, String url)
			{
				if(isAlive()) {
					// The view or its parent may already be gone when the page finishes, so each
					// lookup is null-checked.
					if(view != null && view.getParent() != null) {
						View tmp = ((ViewGroup) view.getParent()).findViewById(R.id.proximity_loading);
						if(tmp != null)
							tmp.setVisibility(View.GONE);
					}
				}
			}
		});
		view.findViewById(R.id.proximity_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				initUi();
			}
		});
		// These headers go with this initial load request.
		HashMap<String, String> header = new HashMap<>();
		header.put("x-apikey","YOUR_API_KEY");
		mWebview.loadUrl(url,header);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public String getFragmentName ()
	{
		// The name is a readable label rather than the class name the other screens return.
		return "Promozione Proximity";
	}
	
	@Override
	protected void setToolbar (View view)
	{
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar, R.color.section_status_bar);
	}
	
	@Override
	public void myOnRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the phone-state request code is handled; any other result is ignored.
		switch (requestCode) {
			case PermissionManager.RES_READ_PHONE: {
				// If request is cancelled, the result arrays are empty.
				if(PermissionManager.isGranted(getActivity(), permissions, grantResults)) {
					initWV();
				} else {
					// On denial the web view and spinner are hidden, and the panel explains why
					// the permission is needed.
					view.findViewById(R.id.proximity_webview).setVisibility(View.GONE);
					((ViewGroup) view.getParent()).findViewById(R.id.proximity_ll).setVisibility(View.VISIBLE);
					((ViewGroup) view.getParent()).findViewById(R.id.proximity_loading).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.proximity_tv_error)).setText(R.string.permission_read_phone_state_prox);
				}
				break;
			}
			default:
				break;
		}
	}
}
