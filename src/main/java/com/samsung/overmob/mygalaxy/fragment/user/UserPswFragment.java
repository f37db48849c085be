/*
 * Lets the user set a new password through two text fields and an update button. A click on the
 * button calls aggiornaPsw. That method trims both inputs and sends a request through
 * CrmFeedHelper.modifyPsw only when the new value is non-empty and matches the confirmation. A
 * loading overlay covers the form while the request runs. On success the server's message is shown
 * and the fragment is popped. On error the message is shown and the form stays open for another
 * try.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;

@SuppressLint("NewApi")
public class UserPswFragment extends AbsFragmentV3{

	/**
	 * Root view from onCreateView. Every input and overlay lookup goes through it.
	 */
	View 	view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_psw_user, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI();
	}

	public void initUI() {
		// A single listener instance dispatches by view id, and only the update button is wired to
		// it.
		MyOnClick myClick = new MyOnClick();
		view.findViewById(R.id.profilo_aggiorna_psw).setOnClickListener(myClick);
	}

	/**
	 * Routes clicks by view id. Ids it does not know are ignored.
	 */
	public class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.profilo_aggiorna_psw:
				aggiornaPsw();
				break;

			default:
				break;
			}
		}

	}

	public void aggiornaPsw() {
		String newPsw = ((EditText) view.findViewById(R.id.profile_input_new_password)).getText().toString();
		String confPsw = ((EditText) view.findViewById(R.id.profile_input_confirm_password)).getText().toString();
		// Trimming happens before the comparison. "abc " and "abc" therefore count as equal, and
		// an input of only spaces becomes empty and is rejected.
		newPsw = newPsw.trim();
		confPsw = confPsw.trim();
		// When the value is empty or does not match, nothing happens: no request is sent and no
		// message is shown.
		if(!newPsw.equals("") && confPsw.equals(newPsw)) {
			CrmFeedHelper.getInstance(getContext()).modifyPsw(newPsw, new CrmFeedHelper.OnModifyPswListener() {

				@Override
				public void onStartSync() {
					showLoading();
				}

				@Override
				public void onDataReady(CrmResponseResult responseResult) {
					if(isAlive()){
						// The dialog text comes from the server response. The fragment is then
						// removed through the host, and the overlay is hidden last.
						PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
						((MainActivityV3) getActivity()).removeLastFregment();	
						hideLoading();
					}
				}

				@Override
				public void onError(CrmResponseResult responseResult) {
					if(isAlive()){
						// On failure the fragment is not removed, so the user can correct the
						// input and retry once the overlay is hidden.
						PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());						
						hideLoading();
					}
				}
			});

		}
	}

	/**
	 * Resets the action bar logo on each resume, before the superclass logic runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return UserPswFragment.class.getSimpleName();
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

		// The home/up button pops this fragment and consumes the event. Any other item returns
		// false.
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
		// Applies the section colours and the back-arrow indicator on top of the base toolbar
		// setup.
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}

	public void showLoading() {
		if(isAlive()){
			view.findViewById(R.id.profile_load_rl).setVisibility(View.VISIBLE);
			// Consume clicks so the content below the loading overlay is not touchable
			view.findViewById(R.id.profile_load_rl).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

	}

	public void hideLoading() {
		if(isAlive()){
			// Hiding with GONE stops the overlay from intercepting clicks after a request ends.
			view.findViewById(R.id.profile_load_rl).setVisibility(View.GONE);

		}

	}

}
