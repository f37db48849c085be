/*
 * Shows the lock-screen settings page: a terms checkbox image, a switch that turns the lock screen
 * on or off, and a link that opens the terms dialog. initUi reads the boolean stored under
 * PREF_LOCKER to set the checkbox image, the switch and its label. The switch listener writes that
 * boolean back, starting LockscreenService when it is turned on and stopping it when it is turned
 * off. The termini field gates the switch: turning it on while termini is false flips it straight
 * back off and shows a toast. Leaving the page by the back arrow or the system back key takes a
 * second press within 1.5 seconds unless the lock screen is on, and both paths share timeBack.
 */
package com.samsung.overmob.mygalaxy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.OrientationManager;
import com.samsung.overmob.mygalaxy.service.LockscreenService;

import java.util.Calendar;

public class SettingLockerActivity extends Activity {

	/**
	 * Keys into App.getSharedPrefs(); the two counters are reset each time the switch is turned on
	 * with the terms accepted.
	 */
	public final static String PREF_SHOW_ONE_TIME_EVERY = "LockerShowOneTimeEvery";
	public final static String PREF_SHOW_LOCKER_COUNTER = "LockerShowCounter";
	public final static String PREF_LOCKER = "locker";

	/**
	 * Stored under PREF_SHOW_ONE_TIME_EVERY on every successful enable.
	 */
	public final static int DEFAULT_SHOW_ONE_TIME_EVERY = 40;

	/**
	 * Read from prefs once in initUi and not updated afterwards, which is why the back handlers
	 * re-read the preference into a local of the same name.
	 */
	boolean lockerActive;
	/**
	 * Whether the terms checkbox is ticked; it starts equal to lockerActive, so an already enabled
	 * lock screen counts as accepted.
	 */
	boolean termini;
	/**
	 * Time of the last back press in milliseconds; 0 means no press yet, so the first press always
	 * shows the toast unless the lock screen is on.
	 */
	double timeBack = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views inflated afterwards use it.
		setTheme(R.style.LockerSettingActivity);
		super.onCreate(savedInstanceState);
		OrientationManager.mLockScreenRotation(this);
		setContentView(R.layout.locker_settings);
		GaTrackingManager.trackScreen("Schermata Settings");
		initUi();
	}

	public void initUi() {

		ImageView back = (ImageView) findViewById(R.id.backImpostazioni);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Re-read here because the switch may have changed the preference since initUi
				// ran.
				boolean lockerActive = App.getSharedPrefs().getBoolean(PREF_LOCKER, false);

				Calendar c = Calendar.getInstance();

				// closes on a second press within 1.5 seconds, or at once when the locker is active
				if ((timeBack != 0 && !(c.getTimeInMillis() - timeBack > 1500)) || lockerActive) {
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.locker_exit_toast), Toast.LENGTH_SHORT).show();
				}

				// Stored after either branch, so with presses at 0, 1200 and 4000 ms the first
				// shows the toast, the second closes, and a press after a pause longer than 1500
				// ms starts the window again.
				timeBack = c.getTimeInMillis();

			}
		});

		// Html.fromHtml turns the <u> tag into an underline span on the terms link.
		String htmlString = "<u>TERMINI E CONDIZIONI</u>";
		((TextView) findViewById(R.id.locker_setting_termini)).setText(Html.fromHtml(htmlString));

		// One asset typeface is loaded and applied bold to the four labels.
		Typeface tfRoboto = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

		((TextView) findViewById(R.id.locker_setting_title)).setTypeface(tfRoboto, Typeface.BOLD);
		((TextView) findViewById(R.id.locker_setting_content)).setTypeface(tfRoboto, Typeface.BOLD);
		((TextView) findViewById(R.id.locker_setting_termini)).setTypeface(tfRoboto, Typeface.BOLD);
		((TextView) findViewById(R.id.locker_setting_toggle_text)).setTypeface(tfRoboto, Typeface.BOLD);

		final ImageView ivTermini = (ImageView) findViewById(R.id.locker_conf_check);
		lockerActive = App.getSharedPrefs().getBoolean(PREF_LOCKER, false);
		termini = lockerActive;

		ivTermini.setTag(lockerActive);

		final SwitchCompat toggle = (SwitchCompat) findViewById(R.id.locker_setting_toggle);
		toggle.setChecked(lockerActive);

		// Only the checked image is set here; otherwise the image from the layout stays.
		if (lockerActive)
			ivTermini.setImageResource(R.drawable.locker_check_checked);

		ivTermini.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tick can be removed only while the switch is off, so accepted terms stay
				// accepted while the lock screen is on.
				if (termini) {
					if (!toggle.isChecked()) {
						((ImageView) v).setImageResource(R.drawable.locker_check_unchecked);
						termini = false;
					}
				} else {
					((ImageView) v).setImageResource(R.drawable.locker_check_checked);
					termini = true;
				}
			}
		});

		if (lockerActive) {
			((TextView) findViewById(R.id.locker_setting_toggle_text)).setText("Attiva");
		}
		// The switch was set at 92 before this listener was attached, so restoring the saved state
		// does not restart the service or reset the counters.
		toggle.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SharedPreferences.Editor editor = App.getSharedPrefs().edit();

				if (isChecked) {
					// commit() writes synchronously, so the flag and both counters are stored
					// before startService is called.
					if (termini) {
						editor.putBoolean(PREF_LOCKER, true);
						editor.putInt(PREF_SHOW_ONE_TIME_EVERY, DEFAULT_SHOW_ONE_TIME_EVERY);
						editor.putInt(PREF_SHOW_LOCKER_COUNTER, 0);
						editor.commit();
						Intent intent = new Intent(SettingLockerActivity.this, LockscreenService.class);

						intent.putExtra("screen_state", "true");

						((TextView) findViewById(R.id.locker_setting_toggle_text)).setText("Attiva");

						startService(intent);
						GaTrackingManager.trackEvent("Schermata Settings", "Lockscreen", "ENABLE", null);
					} else {
						// setChecked(false) calls this listener again with isChecked false, so the
						// else branch runs: it writes false, stops the service and tracks a
						// DISABLE event.
						toggle.setChecked(false);
						Toast.makeText(getApplicationContext(), "Accetta termini e condizioni per attivare My Lock Screen", Toast.LENGTH_SHORT).show();
					}

				} else {
					((TextView) findViewById(R.id.locker_setting_toggle_text)).setText("Disattiva");
					// Turning the switch off needs no terms check.
					editor.putBoolean(PREF_LOCKER, false).commit();
					Intent intent = new Intent(SettingLockerActivity.this, LockscreenService.class);
					stopService(intent);
					GaTrackingManager.trackEvent("Schermata Settings", "Lockscreen", "DISABLE", null);

				}
			}
		});

		findViewById(R.id.locker_setting_termini).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				terminiDialog();

			}

			// A new dialog is built on each click, with the HTML text rendered into its TextView
			// and a button that only dismisses it.
			private void terminiDialog() {
				final Dialog dialog;
				final String htmlString = "<p>Cos’è?<br><br>La funzione My Lock Screen arricchisce le funzionalità dell’applicazione MySamsung, gestita da Samsung Electronics Italia S.p.A. (“SEI”). Essa ti consente di visualizzare, attraverso la schermata di blocco del tuo dispositivo Galaxy, news, contenuti speciali e promozioni a te dedicati.</p><p>Come funziona?<br><br>My Lock Screen aggiunge nuove funzioni allo sblocco del dispositivo. Trascinando verso l’alto il servizio mostrato sarà possibile approfondirne il contenuto. Se invece non si desidera più visualizzare le proposte di My Lock Screen, è possibile disabilitarne il funzionamento cliccando sull’icona in basso a sinistra. </p><p>A quali informazioni abbiamo accesso?<br><br>My Lock Screen accede ai seguenti dati:<br><br>- Modello del dispositivo, per inviarti comunicazioni aderenti al tipo di dispositivo da te acquistato.<br><br>- Operatore di rete, per inviarti comunicazioni relative a contenuti esclusivi messo a disposizione da Samsung.<br><br>- Geo localizzazione del dispositivo, per inviarti comunicazioni di prossimità.</p>";
				dialog = new Dialog(SettingLockerActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.locker_termine_dialog);
				// The typeface is loaded again for each dialog and applied to both the text and
				// the button.
				Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
				((TextView) dialog.findViewById(R.id.locker_dialog_tv)).setTypeface(tf);
				((TextView) dialog.findViewById(R.id.locker_dialog_tv)).setText(Html.fromHtml(htmlString));
				Button dialogPositiveButton = (Button) dialog.findViewById(R.id.locker_dialog_dismiss);
				dialogPositiveButton.setTypeface(tf);
				dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

	}

	@Override
	public void onBackPressed() {

		// Same rule as the back arrow; here super.onBackPressed closes the page instead of
		// finish().
		boolean lockerActive = App.getSharedPrefs().getBoolean(PREF_LOCKER, false);

		Calendar c = Calendar.getInstance();

		// closes on a second press within 1.5 seconds, or at once when the locker is active
		if ((timeBack != 0 && !(c.getTimeInMillis() - timeBack > 1500)) || lockerActive) {
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.locker_exit_toast), Toast.LENGTH_SHORT).show();
		}

		timeBack = c.getTimeInMillis();

	}

}
