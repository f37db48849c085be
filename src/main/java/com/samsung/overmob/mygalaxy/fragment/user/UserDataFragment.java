/*
 * Profile editor for the logged-in CRM user. onViewCreated calls initData, which runs autoLogin
 * with a loading overlay; on success it stores userData, initUI wires the clicks and the province
 * spinner, and initUserInfo fills the form. The birth date lives in two places: the year, month
 * and day strings parsed from the server value, or a millisecond tag on the date field once the
 * user picks a date; updateUserInfo prefers the tag. Saving sends every field through modifyUser.
 * When the START_WEBVIEW_ONRESULT argument holds a non-empty URL, leaving the screen by error
 * dialog, successful save, up arrow or back press pops this fragment and opens WebViewFragment
 * with that URL.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class UserDataFragment extends AbsFragmentV3 {
	/**
	 * Argument key whose non-empty value is forwarded to WebViewFragment as
	 * "webview_authenticated_url" when the screen is left.
	 */
	public static final String START_WEBVIEW_ONRESULT = "start_webview_onresult";
	View view;
	CrmUserDataV3 userData;
	/**
	 * If the server gives no date and the user picks none, updateUserInfo sends year+month+day,
	 * which is "0000"+"00"+"00" = "00000000".
	 */
	String year = "0000";
	String month = "00";
	String day = "00";
	/**
	 * Set only when a date field is tapped, and used there to hide the keyboard.
	 */
	private InputMethodManager im;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_data_user, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	public void initData() {
		CrmFeedHelper.getInstance(getContext()).autoLogin(false,
				new CrmFeedHelper.LoginFeedListener() {

					@Override
					public void onStartSync() {
						// The overlay stays up until onDataReady hides it; onError leaves it
						// showing under the popup.
						showLoading();
					}

					@Override
					public void onDataReady(CrmUserDataV3 user) {
						if (isAlive()) {
							userData = user;
							// initUI runs before hideLoading, so the form is filled before the
							// overlay goes away.
							initUI();
							hideLoading();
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
											// Arguments are read after popping the fragment; the
											// WebViewFragment is opened only for a non-empty URL.
											Bundle arg = getArguments();
											if (arg != null
													&& arg.containsKey(START_WEBVIEW_ONRESULT)
													&& !arg.getString(
															START_WEBVIEW_ONRESULT)
															.equals("")) {
												Bundle b = new Bundle();
												b.putString(
														"webview_authenticated_url",
														arg.getString(START_WEBVIEW_ONRESULT));
												((MainActivityV3) getActivity())
														.updateMainContent(
																WebViewFragment.class
																		.getSimpleName(),
																b);
											}

										}
									});
						}
					}
				});
	}

	public void initUI() {
		// One listener instance serves all six views and tells them apart by view id.
		MyOnClick myOnClick = new MyOnClick();
		view.findViewById(R.id.profilo_psw).setOnClickListener(myOnClick);
		view.findViewById(R.id.profilo_aggiorna).setOnClickListener(myOnClick);
		view.findViewById(R.id.profile_male).setOnClickListener(myOnClick);
		view.findViewById(R.id.profile_female).setOnClickListener(myOnClick);
		view.findViewById(R.id.profile_input_nascita).setOnClickListener(
				myOnClick);
		view.findViewById(R.id.profile_input_nascita_).setOnClickListener(
				myOnClick);

		Spinner spinnerProv = (Spinner) view
				.findViewById(R.id.profile_input_prov);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getContext(), R.layout.crm_profile_spinner, getResources()
						.getStringArray(R.array.province_keys));

		// Drop down layout style
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerProv.setAdapter(dataAdapter);

		initUserInfo();
	}

	public void initUserInfo() {
		// Maps the server province to a spinner index. The value is upper-cased and compared with
		// each key; if none matches, pr stays 0 and the first entry is selected. For example "mi"
		// becomes "MI" and selects that key's index.
		String prov[] = getContext().getResources().getStringArray(
				R.array.province_keys);
		String provTmp = userData.getProvincia();
		int pr = 0;
		provTmp = provTmp.toUpperCase();
		for (int i = 0; i < prov.length; i++) {
			if (prov[i].equals(provTmp)) {
				pr = i;
			}
		}

		// Only "m" and "f" select a button; any other value leaves both unselected.
		if (userData.getSesso().equals("m"))
			view.findViewById(R.id.profile_male).setSelected(true);
		if (userData.getSesso().equals("f"))
			view.findViewById(R.id.profile_female)
					.setSelected(true);
		((CheckBox) view.findViewById(R.id.profile_promo)).setChecked(userData
				.getRiceviPromo());
		((Spinner) view.findViewById(R.id.profile_input_prov))
				.setSelection(pr);
		((EditText) view.findViewById(R.id.profile_input_name))
				.setText(userData.getNome());
		((EditText) view.findViewById(R.id.profile_input_cognome))
				.setText(userData.getCognome());
		((EditText) view.findViewById(R.id.profile_input_email))
				.setText(userData.getMail());
		((EditText) view.findViewById(R.id.profile_input_telefono))
				.setText(userData.getCellulare());
		((EditText) view.findViewById(R.id.profile_input_indirizzo))
				.setText(userData.getIndirizzo());
		((EditText) view.findViewById(R.id.profile_input_numero))
				.setText(userData.getCivico());
		((EditText) view.findViewById(R.id.profile_input_citta)).setText(userData.getCitta());
		((EditText) view.findViewById(R.id.profile_input_cap)).setText(userData.getCap());
		// The date is split by position: day from characters 0–1, month from 3–4 and year from
		// 6–9, whatever the separators are. For "25/12/1980" this gives day "25", month "12", year
		// "1980", shown as "25-12-1980". A non-empty value shorter than 10 characters makes
		// substring throw. An empty value keeps the defaults.
		String dtNascita = userData.getDataNascita();
		if (!dtNascita.equals("")) {
			year = dtNascita.substring(6, 10);
			month = dtNascita.substring(3, 5);
			day = dtNascita.substring(0, 2);
			((EditText) view.findViewById(R.id.profile_input_nascita)).setText(day +"-"+month+"-"+year);
		}
	}

	/**
	 * The dialog opens on today's date, not on the stored birth date.
	 */
	public void picker() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(
							DatePickerDialog datePickerDialog, int year,
							int month, int day) {

						// The picker is seeded with Calendar.MONTH, so the month it returns is
						// zero-based, the same as Calendar.set expects.
						SimpleDateFormat dateFormatter = new SimpleDateFormat(
								"dd-MM-yyyy", Locale.ITALIAN);
						Calendar newDate = Calendar.getInstance();
						// Only year, month and day are set; the time of day stays at the current
						// time.
						newDate.set(year, month, day);
						((TextView) view.findViewById(R.id.profile_input_nascita)).setText(dateFormatter
										.format(newDate.getTime()));
						// The tag marks that the user picked a date; updateUserInfo then reads the
						// date from it instead of from the year, month and day fields.
						view.findViewById(R.id.profile_input_nascita)
								.setTag("" + newDate.getTimeInMillis());
						L.d("dateFormatter: "
								+ dateFormatter.format(newDate.getTime()));
					}

				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show(
				getActivity().getSupportFragmentManager(), "datepicker");
	}

	public void updateUserInfo() {
		String prov = ((Spinner) view
				.findViewById(R.id.profile_input_prov)).getSelectedItem().toString();
		String nome = ((EditText) view
				.findViewById(R.id.profile_input_name)).getText().toString();
		String cognome = ((EditText) view
				.findViewById(R.id.profile_input_cognome)).getText().toString();
		String mail = ((EditText) view
				.findViewById(R.id.profile_input_email)).getText().toString();
		String telefono = ((EditText) view
				.findViewById(R.id.profile_input_telefono)).getText()
				.toString();
		String indirizzo = ((EditText) view
				.findViewById(R.id.profile_input_indirizzo)).getText()
				.toString();
		String numero = ((EditText) view
				.findViewById(R.id.profile_input_numero)).getText().toString();
		String citta = ((EditText) view
				.findViewById(R.id.profile_input_citta)).getText().toString();
		String cap = ((EditText) view
				.findViewById(R.id.profile_input_cap)).getText().toString();
		boolean promo = ((CheckBox) view
				.findViewById(R.id.profile_promo)).isChecked();
		// With a tag, the millis are formatted as yyyyMMdd, for example 25 Dec 1980 gives
		// "19801225". Without a tag the loaded parts are joined year+month+day, which gives the
		// same "19801225" layout.
		String date = "";
		if(view.findViewById(R.id.profile_input_nascita).getTag()!=null){
			long time = Long.parseLong(view.findViewById(R.id.profile_input_nascita)
					.getTag().toString());
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"yyyyMMdd", Locale.ITALIAN);
			Calendar newDate = Calendar.getInstance();
			newDate.setTimeInMillis(time);
			date=dateFormatter.format(newDate.getTime());
			}
		else
			date=year+month+day;
		// Trimming happens before the required-field check, so a name of only spaces counts as
		// empty.
		nome = nome.trim();
		cognome = cognome.trim();
		mail = mail.trim();
		telefono = telefono.trim();
		indirizzo = indirizzo.trim();
		numero = numero.trim();
		citta = citta.trim();
		cap = cap.trim();
		// The promo flag is sent as "s" or "n".
		String riceviPromo = "n";
		if (promo)
			riceviPromo = "s";
		// Stays "" when neither button is selected; female is checked last.
		String sesso = "";
		if (view.findViewById(R.id.profile_male).isSelected())
			sesso = "m";
		if (view.findViewById(R.id.profile_female).isSelected())
			sesso = "f";
		// Only first name, last name and email are required; if one is empty, a toast is shown and
		// nothing is sent.
		if(!nome.equals("")&&!cognome.equals("")&&!mail.equals("")){
		CrmFeedHelper.getInstance(getContext()).modifyUser(nome, cognome, mail,
				CrmFeedHelper.getInstance(getContext()).getPassword(),
				riceviPromo, prov, sesso, telefono, cap, citta, indirizzo,
				numero, date, new CrmFeedHelper.LoginFeedListener() {

					@Override
					public void onStartSync() {
						showLoading();
					}

					@Override
					public void onDataReady(CrmUserDataV3 userData) {
						if (isAlive()) {
							hideLoading();
							PopupManager
									.genericAlertDialog(
											getContext(),
											getString(R.string.dialog_generic_mysamsung),
											"Utente modificato",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Same exit path as the error dialog in initData:
													// pop, then open the web view only for a non-empty
													// URL.
													Bundle arg = getArguments();
													((MainActivityV3) getActivity())
															.removeLastFregment();
													if (arg != null
															&& arg.containsKey(START_WEBVIEW_ONRESULT)
															&& !arg.getString(
																	START_WEBVIEW_ONRESULT)
																	.equals("")) {
														Bundle b = new Bundle();
														b.putString(
																"webview_authenticated_url",
																arg.getString(START_WEBVIEW_ONRESULT));
														((MainActivityV3) getActivity())
																.updateMainContent(
																		WebViewFragment.class
																				.getSimpleName(),
																		b);
													}
												}
											});
						}
					}

					@Override
					public void onError(CrmResponseResult responseResult) {
						// On failure the server's message is shown and the form stays open so the
						// user can correct it.
						if (isAlive()) {
							hideLoading();
							PopupManager.genericAlertDialog(getContext(),
									getString(R.string.dialog_generic_mysamsung),
									responseResult.getMessage());
						}
					}
				});
		}else
			Toast.makeText(getContext(), getString(R.string.completa_campi), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(
				R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return UserDataFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow pops this fragment and, when the argument holds a URL, opens the web
			// view.
			Bundle arg = getArguments();
			((MainActivityV3) getActivity()).removeLastFregment();
			if (arg != null && arg.containsKey(START_WEBVIEW_ONRESULT)
					&& !arg.getString(START_WEBVIEW_ONRESULT).equals("")) {
				Bundle b = new Bundle();
				b.putString("webview_authenticated_url",
						arg.getString(START_WEBVIEW_ONRESULT));
				((MainActivityV3) getActivity()).updateMainContent(
						WebViewFragment.class.getSimpleName(), b);
			}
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

	/**
	 * Setting an empty click listener makes the overlay clickable, so it takes taps and the form
	 * underneath cannot be used while a request runs.
	 */
	public void showLoading() {
		if (isAlive()) {
			view.findViewById(R.id.profile_load_rl).setVisibility(View.VISIBLE);
			view.findViewById(R.id.profile_load_rl).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
		}
	}

	public void hideLoading() {
		if (isAlive())
			view.findViewById(R.id.profile_load_rl).setVisibility(View.GONE);
	}
	
	/**
	 * Returns true only after handling the back press itself by swapping to the web view;
	 * otherwise returns false and leaves the back press to the caller.
	 */
	@Override
	public boolean onBack(){
		boolean ret=false;
		Bundle arg = getArguments();
		
		if (arg != null && arg.containsKey(START_WEBVIEW_ONRESULT)
				&& !arg.getString(START_WEBVIEW_ONRESULT).equals("")) {
			((MainActivityV3) getActivity()).removeLastFregment();
			Bundle b = new Bundle();
			b.putString("webview_authenticated_url",
					arg.getString(START_WEBVIEW_ONRESULT));
			((MainActivityV3) getActivity()).updateMainContent(
					WebViewFragment.class.getSimpleName(), b);
			ret=true;
		}
		return ret;
	}

	/**
	 * Handles the form's clicks. Both date views open the picker after hiding the keyboard. The
	 * gender buttons always leave exactly one of the pair selected. The password button opens
	 * UserPswFragment with no arguments, and the update button saves.
	 */
	public class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.profile_input_nascita_:
			case R.id.profile_input_nascita:
				L.d("people_product_data_picker");
				// The keyboard is hidden before the dialog opens so it does not cover the picker.
				im = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				picker();
				break;
			case R.id.profile_male:
				view.findViewById(R.id.profile_male)
						.setSelected(true);
				view.findViewById(R.id.profile_female)
						.setSelected(false);
				break;
			case R.id.profile_female:
				view.findViewById(R.id.profile_male)
						.setSelected(false);
				view.findViewById(R.id.profile_female)
						.setSelected(true);
				break;
			case R.id.profilo_psw:
				((MainActivityV3) getActivity()).updateMainContent(
						UserPswFragment.class.getSimpleName(), null);
				break;
			case R.id.profilo_aggiorna:
				updateUserInfo();
				break;
			default:
				break;
			}
		}
	}
}
