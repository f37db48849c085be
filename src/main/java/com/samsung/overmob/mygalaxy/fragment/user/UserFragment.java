/*
 * Shows the logged-in user's profile (greeting, call-center pin, round photo and a horizontal
 * strip of registered products) and lets the user edit data, add a product, log out or replace the
 * photo. On view creation it either redirects to login or fetches devices and user data into
 * fields, and only then builds the UI from them. Photo replacement runs permission check, choice
 * dialog, camera or gallery intent, onActivityResult storing the URI in imagePath, preview dialog,
 * and on confirm rotate, compress to a cache file, upload and re-login to refresh the shown photo.
 * A full-screen loading overlay brackets the network steps, and network callbacks check the
 * fragment is still attached before touching views.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.conf.Conf;
import com.samsung.overmob.mygalaxy.data.crm.CrmDeviceV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmDevicesV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.BitmapTrasformation;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class UserFragment extends AbsFragmentV3 {

	/**
	 * Inflated root; every findViewById here goes through it, so it must be set before initUI or
	 * the loading helpers run.
	 */
	View view;
	Dialog imageDialog;

	/**
	 * Filled only in onDataReady, before initUI reads them; null until the first successful fetch.
	 */
	CrmDevicesV3 devices;
	CrmUserDataV3 userData;

	/**
	 * Content URI string of the image being handled: set by grantedCameraPermission or
	 * onActivityResult and read by dialogUploadImage and its callbacks.
	 */
	String imagePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_user, container, false);

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A logged-out user never sees this screen: it is popped and the login fragment shown
		// instead.
		if (CrmFeedHelper.getInstance(getContext()).isUserLogged()) {
			initData();
		} else {
			((MainActivityV3) getActivity()).removeLastFregment();
			((MainActivityV3) getActivity()).updateMainContent(MyLoginFragment.class.getSimpleName());
		}

	}

	public void initData() {
		// On success the fetched devices and user are stored, then the UI is built and the overlay
		// hidden; on error the message is shown and dismissing it pops this fragment.
		CrmFeedHelper.getInstance(getContext()).retrieDevices(false, new CrmFeedHelper.DevicesFeedListener() {
			@Override
			public void onStartSync() {
				showLoading();
			}

			@Override
			public void onDataReady(CrmDevicesV3 dev, CrmUserDataV3 user) {
				// The fetch may finish after the fragment is gone; skipping then avoids touching a
				// destroyed view.
				if (isAlive()) {
					// Both fields must be assigned before initUI, because initUserInfo and
					// initDevice read them directly.
					devices = dev;
					userData = user;
					initUI();
					hideLoading();
				}
			}

			@Override
			public void onError(final CrmResponseResult responseResult) {
				if (isAlive()) {
					PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivityV3) getActivity()).removeLastFregment();
						}
					});
				}
			}
		});
	}

	/**
	 * One shared listener serves all four buttons and dispatches on the view id.
	 */
	public void initUI() {
		MyOnClick oc = new MyOnClick();

		view.findViewById(R.id.profilo_aggiorna).setOnClickListener(oc);
		view.findViewById(R.id.profilo_logout).setOnClickListener(oc);
		view.findViewById(R.id.profilo_aggiungi).setOnClickListener(oc);
		view.findViewById(R.id.profilo_image).setOnClickListener(oc);

		initUserInfo();
		initDevice();
	}

	public void initUserInfo() {

		// Nome
		if (userData.getNome().length() > 0) {
			String name = userData.getNome();
			String first = name.substring(0, 1).toUpperCase();
			name = first + name.substring(1);

			((TextView) view.findViewById(R.id.profilo_name)).setText(Html.fromHtml("Ciao <b>" + name + "</b>"));
		}

		// Pin
		if (userData.getPin() != null && userData.getPin().length() > 0 && userData.getPeopleDevicesServiceBooking().size() > 0) {
			SpannableString ss = new SpannableString("Il tuo pin di accesso al Call Center dedicato ai clienti Samsung People (800.578.277) è " + userData.getPin());

			ClickableSpan clickableSpan = new ClickableSpan() {
				public void onClick(View textView) {
					ActionManagerInternal.call(getActivity(), "800.578.277");
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			};

			// Offsets 73 to 84 are hard-coded to the position of the parenthesised phone number in
			// the sentence above (11 characters starting after the opening bracket), so any change
			// to that text must move them too.
			ss.setSpan(clickableSpan, 73, 84, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 73, 84, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), 73, 84, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			TextView tv = (TextView) view.findViewById(R.id.profilo_pin);
			tv.setText(ss);
			// LinkMovementMethod is what makes the ClickableSpan receive taps; without it the
			// number is only styled.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			// A highlight colour of 0 is transparent, so tapping the number does not flash a
			// background.
			tv.setHighlightColor(0);
		} else {
			((TextView) view.findViewById(R.id.profilo_pin)).setText(Html.fromHtml("Completa la tua registrazione aggiungendo un prodotto al tuo profilo per accedere a tutti i servizi e contenuti"));
		}

		//Foto
		LoadAsyncImage.loadCircleImage(userData.getUrlProfilo(),
				(ImageView) view.findViewById(R.id.profilo_image));
	}

	public void initDevice() {
		// With products the strip, its title and container are shown and filled; with none, the
		// strip and title are hidden.
		if (devices.getDevices().size() > 0) {
			view.findViewById(R.id.profilo_prodotti_hsv).setVisibility(View.VISIBLE);
			view.findViewById(R.id.profilo_prodotti_tv).setVisibility(View.VISIBLE);
			view.findViewById(R.id.profilo_prodotti_ll).setVisibility(View.VISIBLE);

			initTuoiProdotti(devices);
		} else {
			view.findViewById(R.id.profilo_prodotti_hsv).setVisibility(View.GONE);
			view.findViewById(R.id.profilo_prodotti_tv).setVisibility(View.GONE);
		}
	}

	public void initTuoiProdotti(CrmDevicesV3 devices) {
		((ViewGroup) view.findViewById(R.id.profilo_prodotti_ll)).removeAllViews();

		int pos = 0;
		for (CrmDeviceV3 device : devices.getDevices()) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_content_catalogue_item, (ViewGroup) view.findViewById(R.id.profilo_prodotti_ll), false);

			LoadAsyncImage.loadImage(device.getDeviceUrlImage(), (ImageView) v.findViewById(R.id.cat_item_iv));
			((TextView) v.findViewById(R.id.cat_item_tv)).setText(device.getDeviceName());

			((ViewGroup) view.findViewById(R.id.profilo_prodotti_ll)).addView(v);

			// The tag is the device's index in the list, e.g. the third card gets 2; the click
			// handler parses it back and passes it as "product_pos" to UserProductFragment.
			v.findViewById(R.id.cat_item_card).setTag(pos);
			v.findViewById(R.id.cat_item_card).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (HttpManager.isConnected(v.getContext())) {

						// Transition names exist only from Lollipop on; the card is then passed as
						// the shared element of the fragment change.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							v.setTransitionName("userProd");
						}

						Bundle b = new Bundle();
						b.putInt("product_pos", Integer.parseInt(v.getTag().toString()));
						((MainActivityV3) v.getContext()).updateMainContent(UserProductFragment.class.getSimpleName(), b, v);
					} else {
						// Offline taps show a network error instead of opening the detail screen.
						PopupManager.catalogueNetworkError(v.getContext(), null);
					}
				}
			});

			pos++;
		}

		// Hides the assistance section for a caller passing an empty list; through initDevice this
		// method is reached only with at least one device.
		if (devices.getDevices().size() == 0) {
			view.findViewById(R.id.ass_prod_tv).setVisibility(View.GONE);
			view.findViewById(R.id.ass_prod_ll).setVisibility(View.GONE);
		}
	}

	public class MyOnClick implements OnClickListener {
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.profilo_aggiorna:
					((MainActivityV3) getActivity()).updateMainContent(UserDataFragment.class.getSimpleName(), null);
					break;
				case R.id.profilo_image:
					// Reading storage is required before the photo choice dialog; when missing,
					// permission is requested and myOnRequestPermissionsResult reopens the dialog
					// once granted.
					if (PermissionManager.checkPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
						changeImage();
					} else {
						PermissionManager.showDialogWithoutHelper(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, PermissionManager.RES_READ_EXTERNAL_STORAGE);
					}
					break;
				case R.id.profilo_aggiungi:
					((MainActivityV3) getActivity()).updateMainContent(ProductAddFragment.class.getSimpleName(), null);
					break;
				case R.id.profilo_logout:
					// Session is cleared before the fragment is popped.
					CrmFeedHelper.getInstance(getContext()).logout();
					((MainActivityV3) getActivity()).removeLastFregment();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Each option starts its flow and then dismisses the dialog; the stored imageDialog reference
	 * is what the button listeners dismiss.
	 */
	public void changeImage() {
		imageDialog = new Dialog(getContext());

		imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageDialog.setContentView(R.layout.crm_image_dialog);
		imageDialog.setCancelable(true);

		imageDialog.show();

		Button imageTake = (Button) imageDialog.findViewById(R.id.image_take);
		imageTake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
				imageDialog.dismiss();
			}
		});

		Button imagePick = (Button) imageDialog.findViewById(R.id.image_pick);
		imagePick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
				imageDialog.dismiss();
			}
		});

	}

	/**
	 * Request code that tells camera results apart from gallery ones in onActivityResult.
	 */
	public static final int PICK_IMAGE_CAMERA = 9673;

	/**
	 * With CAMERA granted the capture starts at once; otherwise the request result comes back
	 * through myOnRequestPermissionsResult, which calls grantedCameraPermission.
	 */
	public void getImageFromCamera() {
		if (PermissionManager.checkPermission(getContext(), Manifest.permission.CAMERA)) {
			grantedCameraPermission();
		} else {
			PermissionManager.showDialogWithoutHelper(getActivity(), Manifest.permission.CAMERA, PermissionManager.RES_CAMERA);
		}
	}

	public void grantedCameraPermission() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to a new MediaStore entry, read back like a gallery pick.
		Uri output = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// Stored before launching so onActivityResult can fall back to it when the camera returns
		// no data URI.
		imagePath = output.toString();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startActivityForResult(intent, PICK_IMAGE_CAMERA);
	}

	@Override
	public void onResume() {
		((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
		super.onResume();
	}

	@Override
	public String getFragmentName() {
		return UserFragment.class.getSimpleName();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here, popping this fragment; other items return false so
		// the menu callback can continue elsewhere.
		boolean res = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				((MainActivityV3) getActivity()).removeLastFregment();
				res = true;
				break;
		}
		return res;
	}

	@Override
	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
	}

	/**
	 * The overlay gets an empty click listener so it consumes taps and the views beneath cannot be
	 * pressed while loading.
	 */
	public void showLoading() {
		if (isAlive()) {
			view.findViewById(R.id.profile_load_rl).setVisibility(View.VISIBLE);
			view.findViewById(R.id.profile_load_rl).setOnClickListener(new OnClickListener() {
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
	 * Request code for gallery picks, matched in onActivityResult.
	 */
	public static final int PICK_IMAGE = 9672;

	public void pickImage() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_IMAGE);
	}

	/**
	 * Non-cancelable preview of the image at imagePath: it loads and rotation-corrects the image
	 * for display, Undo only closes it, and OK loads it again, rotates it and passes it to
	 * saveToInternalSorage.
	 */
	public void dialogUploadImage() {
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.crm_foto_dialog);
		dialog.setCancelable(false);

		dialog.show();

		// Overlay stays up until the preview bitmap arrives, loading fails, or Undo is pressed.
		showLoading();
		Bitmap bmpPic = null;
		try {
			L.d("Uri.parse(path): " + Uri.parse(imagePath));
			if (bmpPic != null) {
				L.d("bitmap.recycle");
				bmpPic.recycle();
			}

			LoadAsyncImage.loadImageFromUri(imagePath, ((ImageView) dialog.findViewById(R.id.people_add_img)),
					new LoadAsyncImage.BitmapDownloadListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onBitmapReady(Bitmap bitmap) {

							//super ruota le immagini di un po'.
							hideLoading();
							// Orientation is read from the file path resolved from the content
							// URI, and the bitmap is rotated to match before display.
							bitmap = BitmapTrasformation.adaptImageRotation(
									bitmap,
									BitmapTrasformation.getCameraPhotoOrientation(
											getContext(),
											Uri.parse(BitmapTrasformation.getRealPathFromURI(getContext(), Uri.parse(imagePath))),
											BitmapTrasformation.getRealPathFromURI(getContext(), Uri.parse(imagePath)))
							);

							// The dialog's own spinner is hidden only once a bitmap is shown; on
							// error the whole dialog closes.
							dialog.findViewById(R.id.people_add_loader).setVisibility(View.GONE);
							((ImageView) dialog.findViewById(R.id.people_add_img)).setImageBitmap(bitmap);
						}

						@Override
						public void onError() {
							hideLoading();
							dialog.dismiss();
						}
					}
			);

		} catch (Exception e) {
			e.printStackTrace();
			L.d("bitmap null");
		}

		Button undoButton = (Button) dialog.findViewById(R.id.people_add_undo);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLoading();
				dialog.dismiss();
			}
		});

		Button okButton = (Button) dialog.findViewById(R.id.people_add_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bitmap bmpPic2 = null;
				try {
					if (bmpPic2 != null) {
						bmpPic2.recycle();
					}

					// The image is decoded again from imagePath rather than reusing the preview
					// bitmap, so the same rotation step must be applied before saving.
					LoadAsyncImage.loadImageFromUri(imagePath, ((ImageView) dialog.findViewById(R.id.people_add_img)),
							new LoadAsyncImage.BitmapDownloadListener() {

								@Override
								public void onStart() {
									showLoading();
								}

								@Override
								public void onBitmapReady(Bitmap bitmap) {
									hideLoading();
									bitmap = BitmapTrasformation.adaptImageRotation(
											bitmap,
											BitmapTrasformation.getCameraPhotoOrientation(
													getContext(),
													Uri.parse(BitmapTrasformation.getRealPathFromURI(getContext(), Uri.parse(imagePath))),
													BitmapTrasformation.getRealPathFromURI(getContext(), Uri.parse(imagePath)))
									);

									// Saving also starts the upload, so the dialog closes only
									// after both have been kicked off.
									saveToInternalSorage(bitmap);

									dialog.dismiss();
								}

								@Override
								public void onError() {
									hideLoading();
									dialog.dismiss();
								}
							}
					);
				} catch (Exception e) {
					L.d("bitmap null");
				}


			}
		});


	}

	/**
	 * Writes the bitmap as JPEG to profile.jpg in the cache directory, replacing any earlier file,
	 * then uploads that path.
	 */
	private void saveToInternalSorage(Bitmap bitmapImage) {
		ContextWrapper cw = new ContextWrapper(getContext());
		File directory = cw.getCacheDir();

		File mypath = new File(directory, "/profile.jpg");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(mypath);

			int width = bitmapImage.getWidth();
			int height = bitmapImage.getHeight();

			// Develop builds always use quality 70; otherwise quality drops with size: both sides
			// within 1280 use 80, within 1920 use 65, anything larger 40. E.g. 1600x1200 gives 65
			// and 2000x1000 gives 40.
			boolean compByDevelop = Conf.isDevelop();
			if (compByDevelop) {
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			} else {

				boolean compBy1920 = (width <= 1920 && height <= 1920);
				if (compBy1920) {

					boolean compBy1280 = (width <= 1280 && height <= 1280);
					if (compBy1280) {
						bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					} else {
						bitmapImage.compress(Bitmap.CompressFormat.JPEG, 65, fos);
					}

				} else {
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, 40, fos);
				}
			}

			// Closing flushes the JPEG before uploadImage reads the file below.
			fos.close();
		} catch (Exception e) {
			L.d("Exception");
			e.printStackTrace();
		}

		// Upload runs after the try block, with the cache path as its only input.
		uploadImage(mypath.toString());
	}

	public void uploadImage(String path) {
		// Every callback checks the fragment is attached and not being removed before touching the
		// view or showing dialogs.
		CrmFeedHelper.getInstance(getContext()).uploadImage(path, new CrmFeedHelper.ImageUploadListener() {
			@Override
			public void onStart() {
				if (isAdded() && !isRemoving()) {
					showLoading();
				}
			}

			@Override
			public void onError(CrmResponseResult responseResult) {
				if (isAdded() && !isRemoving()) {
					hideLoading();
					PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
				}
			}

			@Override
			public void onSuccess(final CrmResponseResult responseResult) {
				if (isAdded() && !isRemoving()) {
					// After a successful upload the session is refreshed to obtain the new profile
					// photo URL, which is then loaded into the round image.
					CrmFeedHelper.getInstance(getContext()).autoLogin(true, new CrmFeedHelper.LoginFeedListener() {
						@Override
						public void onStartSync() {
						}

						@Override
						public void onDataReady(CrmUserDataV3 userData) {
							if (isAdded() && !isRemoving()) {
								hideLoading();
								LoadAsyncImage.loadCircleImage(userData.getUrlProfilo(), (ImageView) view.findViewById(R.id.profilo_image));
								// The message shown is the upload's response, captured from the
								// enclosing onSuccess, not the login's.
								PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
							}
						}

						@Override
						public void onError(CrmResponseResult responseResult) {
							// Here responseResult is the login error's, shadowing the upload's.
							if (isAdded() && !isRemoving()) {
								hideLoading();
								PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
							}
						}
					});
				}
			}

			@Override
			public void onProgress(double onProgress) {
				if (isAdded() && !isRemoving()) {
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Gallery picks and camera captures are handled the same way. The returned data URI
		// becomes imagePath before the confirmation dialog reads it; a capture that returns none
		// keeps the output entry set in grantedCameraPermission.
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
			imagePath = intent.getData().toString();
			this.dialogUploadImage();
		}

		if (requestCode == PICK_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
			imagePath = intent != null && intent.getData() != null ? intent.getData().toString() : imagePath;
			this.dialogUploadImage();
		}
	}

	@Override
	public void myOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each request code resumes the flow that asked for it; a denial does nothing further.
		switch (requestCode) {
			case PermissionManager.RES_CAMERA: {
				if (PermissionManager.isGranted(getActivity(), permissions, grantResults)) {
					grantedCameraPermission();
				}
				return;
			}

			case PermissionManager.RES_READ_EXTERNAL_STORAGE: {
				// Granted storage access reopens the photo choice dialog the user originally
				// tapped for.
				if (PermissionManager.isGranted(getActivity(), permissions, grantResults)) {
					changeImage();
				}
				return;
			}
		}
	}

}
