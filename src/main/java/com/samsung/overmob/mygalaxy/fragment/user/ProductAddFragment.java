/*
 * Registers a product for the logged-in user from an IMEI or serial and a purchase date. Once the
 * view exists, the fragment chains an auto-login and a device-list fetch. Only after both succeed
 * does it wire the buttons and pre-fill the IMEI field. The field can also be filled by a QR scan,
 * and the date comes from a picker that stores epoch millis in the date view's tag. Submitting
 * checks that date, sends the device, logs in again and refreshes the devices, then closes the
 * fragment from a confirmation dialog.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmDevicesV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmNewDevice;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.DeviceCodeManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class ProductAddFragment extends AbsFragmentV3 {

	/**
	 * Root view inflated in onCreateView; every findViewById in this class goes through it, so it
	 * must be set before any other method touches the UI.
	 */
	View view;

	/**
	 * Profile returned by auto-login; initUI reads it to check whether this phone's IMEI is
	 * already registered.
	 */
	CrmUserDataV3 userData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_product_add, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	/**
	 * Either fills the field at once or asks for READ_PHONE_STATE; the answer arrives in
	 * myOnRequestPermissionsResult with RES_READ_PHONE, which then calls setImei.
	 */
	public void initImei() {
		if (PermissionManager.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE))
			setImei();
		else
			PermissionManager.showDialogWithoutHelper(getActivity(), Manifest.permission.READ_PHONE_STATE, PermissionManager.RES_READ_PHONE);
	}

	public void setImei() {
		((EditText) view.findViewById(R.id.product_imei)).setText(DeviceCodeManager.getImei(getContext()));
	}

	/**
	 * Runs autoLogin(false) and then retrieDevices(true); only when both succeed are initUI and
	 * hideLoading called. Either failure shows a connection-error popup whose button pops this
	 * fragment.
	 */
	public void initData() {
		CrmFeedHelper.getInstance(getContext()).autoLogin(false, new CrmFeedHelper.LoginFeedListener() {

			@Override
			public void onStartSync() {
				showLoading();
			}

			@Override
			public void onDataReady(CrmUserDataV3 user) {
				// Callbacks can arrive after the fragment is gone, so each one checks isAlive
				// before touching views or fields.
				if (isAlive()) {
					L.d("onDataReady CrmUserDataV3");
					userData = user;
					// The overlay shown at the login's start stays up across this second request,
					// because this listener's onStartSync does nothing.
					CrmFeedHelper.getInstance(getContext()).retrieDevices(true, new CrmFeedHelper.DevicesFeedListener() {

						@Override
						public void onStartSync() {
						}

						@Override
						public void onDataReady(CrmDevicesV3 devices, CrmUserDataV3 userData) {
							if (isAlive()) {
								L.d("onDataReady CrmDevicesV3");
								initUI();
								hideLoading();
							}
						}

						@Override
						public void onError(CrmResponseResult responseResult) {
							if (isAlive()) {
								L.e("onError CrmDevicesV3 " + responseResult);

								PopupManager.connectionError(getContext(), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((MainActivityV3) getActivity()).removeLastFregment();
									}
								});
								hideLoading();
							}
						}
					});

				}
			}

			@Override
			public void onError(CrmResponseResult responseResult) {
				L.e("onError CrmUserDataV3 " + responseResult);
				if (isAlive()) {

					PopupManager.connectionError(getContext(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivityV3) getActivity()).removeLastFregment();
						}
					});

					hideLoading();
				}
			}
		});

	}

	/**
	 * Click listeners are attached only here, after data has loaded, so the buttons do nothing
	 * while the screen is still loading; userData must already be set.
	 */
	public void initUI() {
		MyOnClick myOnClick = new MyOnClick();
		view.findViewById(R.id.people_product_data_picker).setOnClickListener(myOnClick);
		view.findViewById(R.id.add_product).setOnClickListener(myOnClick);
		view.findViewById(R.id.product_imei_qr).setOnClickListener(myOnClick);

		// With permission granted and this phone's IMEI already among the user's devices, the
		// field is left empty and the prompt text changes; otherwise initImei pre-fills the field
		// or asks for permission.
		if (PermissionManager.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
			if (userData.isThisDeviceAdded(DeviceCodeManager.getImei(getContext())))
				((TextView) view.findViewById(R.id.profilo_text)).setText("Inserisci o scansiona l’IMEI (smartphone o tablet) o il seriale del tuo prodotto");
			else
				initImei();
		} else
			initImei();

	}

	private void addProduct() {
		String imei = ((EditText) view.findViewById(R.id.product_imei)).getText().toString();


		// Stays empty and time stays 0 when no date was picked, since the picker is the only place
		// that sets the tag.
		String date = "";
		Calendar c = Calendar.getInstance();
		Long now = c.getTimeInMillis();

		long time = 0;
		if (view.findViewById(R.id.people_product_data_picker).getTag() != null) {
			time = Long.parseLong(view.findViewById(R.id.people_product_data_picker).getTag().toString());
			// Formats for the request as yyyyMMdd, so a picked 5th of March becomes the year
			// followed by 0305.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
			Calendar newDate = Calendar.getInstance();
			newDate.setTimeInMillis(time);
			date = dateFormatter.format(newDate.getTime());
		}

		// Rejects a missing date (0) or a future one. Picking today passes, because the picker
		// keeps the current time of day, which is earlier than now at submit time.
		if (time == 0 || time > now) {
			hideLoading();
			Toast.makeText(getContext(), getResources().getString(R.string.not_valid_date), Toast.LENGTH_SHORT).show();
			return;
		}

		// The field's text is sent as typed or scanned, with no check on its content here.
		CrmFeedHelper.getInstance(getContext()).addDevice(imei, date, new CrmFeedHelper.AddDeviceFeedListener() {

			@Override
			public void onStartSync() {
				showLoading();
			}

			@Override
			public void onDataReady(CrmNewDevice device) {
				L.d("addProduct OK: " + device);

				//logging under new data
				CrmFeedHelper.getInstance(getContext()).autoLogin(true, new CrmFeedHelper.LoginFeedListener() {

					@Override
					public void onStartSync() {

					}

					// Login with true reloads the profile so it includes the newly added product.
					@Override
					public void onDataReady(CrmUserDataV3 user) {
						if (isAlive()) {
							hideLoading();

							// Refreshes the device list with no listener, so nothing here waits
							// for or reacts to that result.
							CrmFeedHelper.getInstance(getContext()).retrieDevices(true, null);
							PopupManager.genericAlertDialog(getContext(), "Samsung People", "Prodotto registrato correttamente", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									((MainActivityV3) getContext()).removeLastFregment();
								}
							});
						}
					}

					// Ends the same way as onDataReady, with a refresh and the confirmation
					// dialog, since the add call itself already reported success.
					@Override
					public void onError(CrmResponseResult responseResult) {
						if (isAlive()) {
							hideLoading();

							CrmFeedHelper.getInstance(getContext()).retrieDevices(true, null);
							PopupManager.genericAlertDialog(getContext(), "Samsung People", "Prodotto registrato correttamente", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									((MainActivityV3) getContext()).removeLastFregment();
								}
							});


						}
					}}
				);
			}

			@Override
			public void onError(CrmResponseResult responseResult) {
				L.d("addProduct onError: " + responseResult);

				hideLoading();

				// Shows the server's message from the failed add in a plain alert.
				message(responseResult.getMessage());

			}
		});


	}

	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return ProductAddFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the main menu; the back arrow is set up in setToolbar.
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops this fragment; other items return false so they can be handled elsewhere.
		switch (item.getItemId()) {
			case android.R.id.home: {
				((MainActivityV3) getActivity()).removeLastFregment();
				return true;
			}
			default:
				return false;
		}
	}

	@Override
	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}

	/**
	 * The overlay gets a no-op click listener so it consumes taps and the form underneath can't be
	 * used while a request runs.
	 */
	public void showLoading() {
		if (isAlive()) {
			view.findViewById(R.id.profile_load_rl).setVisibility(View.VISIBLE);
			view.findViewById(R.id.profile_load_rl).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// swallow clicks on the loading overlay
				}
			});
		}
	}

	public void hideLoading() {
		if (isAlive()) {
			view.findViewById(R.id.profile_load_rl).setVisibility(View.GONE);
		}
	}

	/* picker */
	public void picker() {
		// The dialog opens on today's date.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);
				Calendar newDate = Calendar.getInstance();
				// month arrives zero-based, as Calendar expects, so it is passed through
				// unchanged; hour and minute keep the current time.
				newDate.set(year, month, day);
				((TextView) view.findViewById(R.id.people_product_data_picker)).setText(dateFormatter.format(newDate.getTime()));
				// The tag holds epoch millis as a string, which addProduct parses back with
				// Long.parseLong.
				view.findViewById(R.id.people_product_data_picker).setTag("" + newDate.getTimeInMillis());
				L.d("dateFormatter: " + dateFormatter.format(newDate.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");
	}

	public void message(String error) {

		PopupManager.genericAlertDialog(getContext(), "Samsung People", error);

	}

	@Override
	public void myOnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only RES_READ_PHONE is handled; on denial the field is left as it was.
		switch (requestCode) {
			case PermissionManager.RES_READ_PHONE: {
				if (PermissionManager.isGranted(getActivity(), permissions, grantResults))
					setImei();
			}
		}
	}

	/**
	 * One listener is shared by the three clickable views and dispatches on the view id.
	 */
	public class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.product_imei_qr:
					getQr();
					break;
				case R.id.people_product_data_picker:
					L.d("people_product_data_picker");
					// Hides the soft keyboard before the date dialog opens.
					im = (InputMethodManager) (getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
					picker();
					break;
				case R.id.add_product:
					L.d("add_product");
					addProduct();
					break;
			}

		}

	}

	private InputMethodManager im;

	/* QR */
	public void getQr() {
		L.d("QR start");
		// forSupportFragment makes the scan result come back to this fragment's onActivityResult
		// rather than only to the activity's.
		IntentIntegrator qrIntegrator = IntentIntegrator.forSupportFragment(this);
		qrIntegrator.setPrompt(getString(R.string.people_register_suggestion_qr));
		qrIntegrator.initiateScan();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		L.d("QR onActivityResult");

		// Results with other request codes are ignored.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

			// A null result or null contents, for example when the scan is cancelled, shows a
			// toast instead of changing the field.
			if (scanResult != null && scanResult.getContents() != null) {
				L.d("QR code:" + scanResult.getContents());
				((EditText) view.findViewById(R.id.product_imei)).setText(scanResult.getContents());
			} else
				Toast.makeText(getActivity(), getString(R.string.people_noqr), Toast.LENGTH_SHORT).show();
		}

	}

}
