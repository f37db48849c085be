/*
 * Builds the support screen. After the view is inflated, one shared click listener wires every
 * support card to one of three actions: swapping the hosting activity's main content, opening a
 * web page, or showing a small dialog. For a logged-in user, devices are fetched asynchronously
 * and shown as tappable cards keyed by list position; otherwise that section is hidden. The manual
 * flow runs from a dialog through connectivity and storage-permission checks and a catalog fetch.
 * It then either opens an already-saved PDF or queues a download whose id and path are kept in
 * shared preferences.
 */
package com.samsung.overmob.mygalaxy.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.crm.CrmDeviceV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmDevicesV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.ListFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.ContattaciFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.DiagnosticaFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.PersonalAssistantFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserProductFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.File;

public class ContentSupportoFragment extends Fragment {

	/**
	 * Page opened by the ass_card_trova branch of MyOnClick; it is an instance field, so each
	 * fragment carries its own copy.
	 */
	public final String TROVA_CENTRO_URL = "http://www.samsung.com/it/support/servicelocation/";

	/**
	 * Inner, non-static class so it can call getActivity() and the popup methods of the enclosing
	 * fragment; the navigation branches cast the activity to MainActivityV3, so hosting this
	 * fragment elsewhere would throw ClassCastException on those cards.
	 */
	public class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A fresh Bundle per click; only the suggestions branch fills it (id_list set to "2"),
			// the other navigation branches pass it empty.
			Bundle b = new Bundle();
			switch (v.getId()) {

			case R.id.ass_card_dia:
				GaTrackingManager.trackEvent("Evento Service", "DEVICE_STATE", null, null);
				((MainActivityV3) getActivity()).updateMainContent(DiagnosticaFragment.class.getSimpleName(), b);
				break;

			case R.id.ass_card_update:
				popupAggiornamentoSoftware();
				break;

			case R.id.ass_card_man:
				popupManualeRemote();
				break;

			case R.id.ass_card_sugg:
				b.putString("id_list", "2");
				((MainActivityV3) getActivity()).updateMainContent(ListFragment.class.getSimpleName(), b);
				break;

			case R.id.ass_card_pers:
				GaTrackingManager.trackEvent("Evento Service", "PERSONAL_ASSISTANT", null, null);
				((MainActivityV3) getActivity()).updateMainContent(PersonalAssistantFragment.class.getSimpleName(), b);
				break;

			case R.id.ass_card_remote:
				popupServiceRemote();
				break;

			case R.id.ass_card_call:
				((MainActivityV3) getActivity()).updateMainContent(ContattaciFragment.class.getSimpleName(), b);
				break;

			case R.id.ass_card_trova:
				GaTrackingManager.trackEvent("Evento Service", "FIND_HELP_SERIVCE", null, null);
				ActionManagerInternal.openUrl(v.getContext(), TROVA_CENTRO_URL, true);
				break;

			case R.id.ass_card_stato:
				popupRiparazione();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Root of the inflated layout, assigned in onCreateView and read by initUI, initProdottiData
	 * and initTuoiProdotti; it is a field because those methods take no view argument.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_content_supporto, container, false);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here rather than in onCreateView's caller chain because by now the view field is
		// set, so every findViewById in initUI resolves against the inflated layout.
		initUI();

        
        
	}

	public void initUI() {

		// A single listener instance serves all nine cards; MyOnClick tells them apart by view id.
		MyOnClick myOnClick = new MyOnClick();

		view.findViewById(R.id.ass_card_call).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_dia).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_man).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_pers).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_stato).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_sugg).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_trova).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_update).setOnClickListener(myOnClick);
		view.findViewById(R.id.ass_card_remote).setOnClickListener(myOnClick);
		// Called after the listeners are set; it either starts the device fetch or hides the
		// products section right away.
		initProdottiData();

	}
	

	public void popupRiparazione() {
		// Shows a two-button dialog that routes by product category: each button dismisses first,
		// opens its own page, then tracks RIPARAZIONE with label MOBILE or OTHER.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.service_dialog_card_2);
		dialog.show();

		// The dialog is already shown with its content set, so the buttons and texts can be looked
		// up and filled afterwards.
		Button btn1 = (Button) dialog.findViewById(R.id.service_dialog_card_btn_1);
		Button btn2 = (Button) dialog.findViewById(R.id.service_dialog_card_btn_2);

		TextView title = (TextView) dialog.findViewById(R.id.service_dialog_card_title);
		TextView txt = (TextView) dialog.findViewById(R.id.service_dialog_card_text);
		TextView txt2 = (TextView) dialog.findViewById(R.id.service_dialog_card_text_2);
		btn1.setText("DISPOSITIVI MOBILI");
		btn2.setText("AUDIO VIDEO, ELETTRODOMESTICI, INFORMATICA");
		txt.setText("Segui in tempo reale lo stato della tua riparazione");
		txt2.setText("ed inserisci le informazioni richieste.");
		title.setText("Stato di riparazione");

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				ActionManagerInternal.openUrl(getActivity(),

				"https://www.samsung.com/it/support/assistenzamobile/statoriparazione.html", false);

				GaTrackingManager.trackEvent("Evento Service", "RIPARAZIONE", "MOBILE", null);
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActionManagerInternal.openUrl(
						getActivity(),
						"http://cybersvc1.samsungcsportal.com/cyberservice/csc/account/withoutLoginpop.jsp?locale_id=it_it",
						false);
				GaTrackingManager.trackEvent("Evento Service", "RIPARAZIONE", "OTHER", null);

			}
		});
	}

	public void popupServiceRemote() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.service_dialog_card);
		dialog.show();
		Button btn = (Button) dialog.findViewById(R.id.service_dialog_card_btn);
		TextView title = (TextView) dialog.findViewById(R.id.service_dialog_card_title);
		TextView txt = (TextView) dialog.findViewById(R.id.service_dialog_card_text);
		btn.setText("Scarica Ora");

		txt.setText("Scarica l’applicazione Smart tutor e chiamando il nostro Servizio Clienti, un esperto potrà supportarti controllando in remoto il tuo dispositivo.");
		title.setText("Controllo Remoto");
		// Only chooses the button label: "Prova ora" when the package is installed, otherwise
		// "Scarica Ora"; the same string is repeated in the listener below and both must match.
		String packageName = "com.rsupport.rs.activity.rsupport.aas2";
		if (ActionManagerInternal.isInstalled(getActivity(), packageName)) {
			btn.setText("Prova ora");
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String packageName = "com.rsupport.rs.activity.rsupport.aas2";
				// A true result from openApp is tracked as LAUNCH and a false one as DOWNLOAD; the
				// dialog is dismissed in both cases.
				if (ActionManagerInternal.openApp(getActivity(), "playstore", packageName, false)) {
					GaTrackingManager.trackEvent("Evento Service", "EXT_APP " + packageName, "LAUNCH", null);
				} else {
					GaTrackingManager.trackEvent("Evento Service", "EXT_APP " + packageName, "DOWNLOAD", null);
				}

				dialog.dismiss();

			}
		});
	}

	public void popupAggiornamentoSoftware() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.service_dialog_aggiornamento);
		dialog.show();
		// Only this button gets a listener; closing the dialog any other way relies on the
		// Dialog's default cancel behaviour.
		dialog.findViewById(R.id.service_dialog_card_btn_fota).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActionManagerInternal.openSetting(getActivity());
						GaTrackingManager.trackEvent("Evento Service", "UPGRADE", null, null);
						dialog.dismiss();
					}
				});

	}

	public void initProdottiData() {
		// Without a logged-in user no request is made and the products header and list are hidden
		// instead.
		if (CrmFeedHelper.getInstance(getContext()).isUserLogged()) {
			CrmFeedHelper.getInstance(getContext()).retrieDevices(false, new CrmFeedHelper.DevicesFeedListener() {
				@Override
				public void onStartSync() {
				}

				@Override
				public void onDataReady(CrmDevicesV3 devices, CrmUserDataV3 userData) {
					// The callback can arrive after the fragment was detached, when getContext()
					// would be null inside initTuoiProdotti, so rendering is skipped then.
					if (isAdded() && !isRemoving())
						initTuoiProdotti(devices);
				}

				// Errors are ignored, leaving the products section as the layout defines it.
				@Override
				public void onError(CrmResponseResult responseResult) {
				}
			});
		} else {
			view.findViewById(R.id.ass_prod_tv).setVisibility(View.GONE);
			view.findViewById(R.id.ass_prod_ll).setVisibility(View.GONE);

		}

	}

	/**
	 * Rebuilds the products list from scratch; removeAllViews first keeps a repeated call from
	 * duplicating cards.
	 */
	public void initTuoiProdotti(CrmDevicesV3 devices) {
		((ViewGroup) view.findViewById(R.id.ass_prod_ll)).removeAllViews();

		// Each card's tag is its index in devices.getDevices(): the third device gets tag 2, and a
		// click parses "2" into product_pos = 2 for UserProductFragment, which therefore has to
		// see the devices in the same order.
		int pos = 0;
		for (CrmDeviceV3 device : devices.getDevices()) {
			ViewGroup v;
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the list for layout params but not attached; addView below attaches
			// it.
			v = (ViewGroup) inflater.inflate(R.layout.fragment_content_catalogue_item,
					(ViewGroup) view.findViewById(R.id.ass_prod_ll), false);

			LoadAsyncImage.loadImage(device.getDeviceUrlImage(), (ImageView) v.findViewById(R.id.cat_item_iv));

			((TextView) v.findViewById(R.id.cat_item_tv)).setText(device.getDeviceName());
			((ViewGroup) view.findViewById(R.id.ass_prod_ll)).addView(v);

			v.findViewById(R.id.cat_item_card).setTag(pos++);
			v.findViewById(R.id.cat_item_card).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a connection the product page is not opened and a catalogue network
					// error popup is shown instead.
					if (HttpManager.isConnected(v.getContext())) {
						// setTransitionName exists only from API 21, so older devices navigate
						// without the shared-element name; the image view is still passed along.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							v.findViewById(R.id.cat_item_iv).setTransitionName("userProd");
						}
						Bundle b = new Bundle();
						b.putInt("product_pos", Integer.parseInt(v.getTag().toString()));
						((MainActivityV3) v.getContext()).updateMainContent(UserProductFragment.class.getSimpleName(), b,
								v.findViewById(R.id.cat_item_iv));
					} else {
						PopupManager.catalogueNetworkError(v.getContext(), null);
					}
				}
			});
		}

		// After an empty loop nothing was added, so the header and container are hidden rather
		// than left blank.
		if (devices.getDevices().size() == 0) {
			view.findViewById(R.id.ass_prod_tv).setVisibility(View.GONE);
			view.findViewById(R.id.ass_prod_ll).setVisibility(View.GONE);
		}

	}

	public void popupManualeRemote() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.service_dialog_card);
		dialog.show();
		Button btn = (Button) dialog.findViewById(R.id.service_dialog_card_btn);
		TextView title = (TextView) dialog.findViewById(R.id.service_dialog_card_title);
		TextView txt = (TextView) dialog.findViewById(R.id.service_dialog_card_text);
		btn.setText("SCARICA");
		txt.setText("Scaricare il manuale per il tuo dispositivo?");
		title.setText("Manuale");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The dialog is closed before the checks; offline shows a connection error, a
				// granted permission starts the download, otherwise a permission request is made
				// with RES_WRITE_EXTERNAL_STORAGE.
				dialog.dismiss();
				if (HttpManager.isConnected(getContext())) {
					if (PermissionManager.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						permissionWriteExternalStorageGranted();
					} else {
						PermissionManager.showDialogWithoutHelper(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.RES_WRITE_EXTERNAL_STORAGE);
					}
				} else {
					PopupManager.connectionError(getContext());
				}
			}
		});
	}

	/**
	 * Does not check the permission itself, so callers must only invoke it once write access is
	 * granted.
	 */
	public void permissionWriteExternalStorageGranted() {
		downoladManuale();
		GaTrackingManager.trackEvent("Evento Service", "MANUAL", null, null);
	}

	private void downoladManuale() {

		// The catalog arrives asynchronously; every UI step is inside the callback and guarded by
		// isAdded() and !isRemoving().
		FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
			@Override
			public void onStartSync() {
				L.d("onStartSync");
			}

			@Override
			public void onDataReady(CatalogModel catalog) {
				L.d("onDataReady");
				if (isAdded() && !isRemoving()) {

					// The manual is chosen by matching Build.MODEL against the catalog; no match
					// shows the download error toast.
					Article a = catalog.getArticleByDeviceCode(Build.MODEL);

					if (a != null) {
						String folder = "/Download/";
						// mkdir creates only the last path level, so this relies on the external
						// storage root existing.
						String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
						String fileName = getManualName(a.name);
						File dir = new File(baseDir);
						if (!dir.exists()) {
							dir.mkdir();
						}

						// For an article named "X" the path is the Download folder plus
						// "manuale_X.pdf"; the download below targets the same name in
						// DIRECTORY_DOWNLOADS, so a later tap finds the file and opens it instead
						// of downloading again.
						File manuale = new File(baseDir + fileName);
						if (manuale.exists()) {
							openPdf(Uri.fromFile(manuale));

						} else {
							DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
							try {
								// Only the first document's url is used; an article with no
								// documents makes get(0) throw IndexOutOfBoundsException, which
								// the catch turns into the error toast.
								Uri downloadUri = Uri.parse(a.getDocuments().get(0).url);
								DownloadManager.Request request = new DownloadManager.Request(downloadUri);
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
										.setAllowedOverRoaming(true).setTitle("Manuale per " + a.name)
										.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

								Long downloadReference = downloadManager.enqueue(request);

								SharedPreferences preferences = App.getSharedPrefs();
								SharedPreferences.Editor edit = preferences.edit();
								// Each download overwrites both keys, so only the latest queued
								// manual is remembered; commit writes synchronously on this
								// thread.
								edit.putLong("MANUALE_DOWNLOAD_REFERENCES", downloadReference);
								edit.putString("MANUALE_DOWNLOAD_FILE_URI", manuale.toString());
								edit.commit();
							} catch (IndexOutOfBoundsException e) {
								Toast.makeText(getContext(), getString(R.string.download_catalogue_error),
										Toast.LENGTH_SHORT).show();
								L.e(e.getMessage());
							}
						}
					} else {
						Toast.makeText(getContext(), getString(R.string.download_catalogue_error), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onErrorSync(Exception e) {
				L.d("onErrorSync");
				// Same attachment guard as onDataReady, since getString needs an attached
				// fragment.
				if (isAdded() && !isRemoving())
					Toast.makeText(getContext(), getString(R.string.download_catalogue_error), Toast.LENGTH_SHORT)
							.show();
			}
		});
	}

	/**
	 * Builds "manuale_" + name + ".pdf" with no cleanup: name "A5" gives "manuale_A5.pdf", and a
	 * null name gives "manuale_null.pdf".
	 */
	public String getManualName(String name) {
		String pdf = ".pdf";
		String manuale = "manuale_";
		return manuale + name + pdf;
	}

	public void openPdf(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), getResources().getString(R.string.service_manuale_error), Toast.LENGTH_SHORT).show();

		}
	}

}
