/*
 * Runs the login screen, which offers three ways in: email and password checked by the CRM through
 * CrmFeedHelper, social sign-in through the shared EasySocialLogin instance, and a registration
 * form. One layout holds three panels, base, people and register, and the code switches between
 * them by setting their visibility; onBack returns from either sub-panel to base. A social success
 * sets socialType and calls crmSocialLogin. If the CRM answers -5, the register panel opens
 * prefilled from the social profile with socialLogin set, and checkRegistration then sends the
 * social token instead of a password. A successful login or a confirmed registration closes the
 * fragment through MainActivityV3.removeLastFregment, and callbacks check that the fragment is
 * still attached before touching any view.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.samsung.overmob.easysociallogin.EasySocialLogin;
import com.samsung.overmob.easysociallogin.ProfileData;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.utils.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class MyLoginFragment extends AbsFragmentV3 {
    /**
     * Root view inflated in onCreateView; every findViewById below goes through it, so it is null
     * until onCreateView has run.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    /**
     * Overrides the base hook with an empty body, so no toolbar setup runs for this screen.
     */
    @Override
    protected void setToolbar(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the view field is set; initUI wires the clicks, initForm
        // prefills the user field and initSocialLogin registers the callbacks that receive the
        // results of the social logins started from those clicks.
        initUI();
        initForm();
        initSocialLogin();
    }

    public void initUI() {
        // One listener instance serves every button and dispatches on the clicked view's id.
        MyOnClick myOnClick = new MyOnClick();
        view.findViewById(R.id.login_facebook).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_twitter).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_gplus).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_samsung).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_people).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_register).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_salta).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_people_register_btn).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_people_btn).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_privacy).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_tc).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_reset_password).setOnClickListener(myOnClick);
        view.findViewById(R.id.profile_female).setOnClickListener(myOnClick);
        view.findViewById(R.id.profile_male).setOnClickListener(myOnClick);
        view.findViewById(R.id.login_data_nascita).setOnClickListener(myOnClick);

        // The login_sa row stays visible only when App reports isSamsungDevice and the API level
        // is at least LOLLIPOP_MR1 (22); otherwise both the label and its container are removed
        // from layout.
        if (!App.getInstance().isSamsungDevice() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            view.findViewById(R.id.login_sa_tv).setVisibility(View.GONE);
            view.findViewById(R.id.login_sa_ll).setVisibility(View.GONE);
        }
    }

    public void initForm() {
        SharedPreferences prefsPin = App.getSharedPrefs();
        // "anonymous" is the default returned when no user was stored, so the field is prefilled
        // only with a real saved user.
        if (!prefsPin.getString("user", "anonymous").equals("anonymous")) {
            ((EditText) view.findViewById(R.id.login_user)).setText(prefsPin.getString("user", "anonymous"));
        }

    }

    public void initSocialLogin() {
        // getInstance returns a shared instance, so the login calls made in MyOnClick report back
        // to this listener; each callback returns early once the fragment is no longer alive.
        EasySocialLogin.getInstance(getActivity()).setEasySocialLoginListener(new EasySocialLogin.EasySocialLoginListener() {
            @Override
            public void onError() {
                if (!isAlive()) {
                    return;
                }
            }

            @Override
            public void onFacebookSuccess(final ProfileData profile) {
                if (!isAlive()) {
                    return;
                }
                // Kept in the field because checkRegistration later passes it to register if the
                // CRM reports that no user exists for this social account.
                socialType = "FB";
                if (getActivity() != null) {
                    crmSocialLogin("FB", profile.getToken(), profile.getProfileId());
                }
            }

            @Override
            public void onTwitterSuccess(final ProfileData profile) {
                if (!isAlive()) {
                    return;
                }
                socialType = "Twitter";
                if (getActivity() != null) {
                    crmSocialLogin("Twitter", profile.getToken(), profile.getProfileId());
                }
            }

            @Override
            public void onGPlusSuccess(final ProfileData profile) {
                if (!isAlive()) {
                    return;
                }

                socialType = "Gplus";
                if (getActivity() != null) {
                    crmSocialLogin("Gplus", profile.getToken(), profile.getProfileId());
                }
            }

            @Override
            public void onSamsungAccountSuccess(final ProfileData profile) {
                if (!isAlive()) {
                    return;
                }
                // The try block covers only synchronous failures of crmSocialLogin; on one, the
                // loading overlay is hidden, the CRM session is logged out and an alert is shown.
                socialType = "Samsung";
                if (isAlive()) {
                    try {
                        crmSocialLogin("Samsung", profile.getToken(), profile.getProfileId());
                    } catch (Exception e) {
                        hideLoading();
                        CrmFeedHelper.getInstance(getContext()).logout();
                        PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), getString(R.string.dialog_samsung_login));
                    }
                }
            }
        });
    }

    /**
     * accountPermissionRequest records which GET_ACCOUNTS flow, ACC_SA or ACC_GP, to resume in
     * myOnRequestPermissionsResult; it starts empty and is overwritten by each new request.
     */
    private final String ACC_SA = "samsung";
    private final String ACC_GP = "google";
    private String accountPermissionRequest = "";

    public class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_male: {
                    // Male and female work as a two-way toggle through the selected state, which
                    // checkRegistration reads to build the gender code.
                    view.findViewById(R.id.profile_male).setSelected(true);
                    view.findViewById(R.id.profile_female).setSelected(false);
                }
                break;
                case R.id.profile_female: {
                    view.findViewById(R.id.profile_male).setSelected(false);
                    view.findViewById(R.id.profile_female).setSelected(true);
                }
                break;

                case R.id.login_data_nascita: {
                    L.d("people_product_data_picker");
                    // The keyboard is hidden before the date picker opens; the manager is kept in
                    // the im field.
                    im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    picker();
                }
                break;
                case R.id.login_privacy: {
                    // Shows the privacy page in a web dialog whose button listener does nothing
                    // beyond dismissing.
                    PopupManager.webAlertDialog(getContext(), "http://terms.example/assets/terms-and-conditions/privacy_People_v4.html", null, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
                }
                break;
                case R.id.login_tc: {
                    PopupManager.webAlertDialog(getContext(), "http://terms.example/assets/terms-and-conditions/terms_People_v4.html", null, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
                }
                break;
                case R.id.login_people_register_btn: {
                    checkRegistration();
                }
                break;
                case R.id.login_people_btn: {
                    peopleLogin();
                }
                break;
                case R.id.login_reset_password: {
                    ActionManagerExternal.actionManger(getContext(), "url", "https://accounts.example/user/password");

                }
                break;
                case R.id.login_facebook: {
                    // checkConnection already shows the connection-error popup when it returns
                    // false, so this case does nothing more when offline.
                    if (checkConnection(getContext())) {
                        EasySocialLogin.getInstance(getActivity()).facebookLogin(getActivity(), null);
                    }
                }
                break;

                case R.id.login_twitter: {
                    if (checkConnection(getContext())) {
                        EasySocialLogin.getInstance(getActivity()).twitterLogin();
                    }
                }
                break;
                case R.id.login_gplus: {
                    if (checkConnection(getContext())) {
                        // Both account-based logins need GET_ACCOUNTS; when it is missing the flow
                        // is recorded and the permission is requested, and the login resumes only
                        // if it is granted.
                        if (PermissionManager.checkPermission(getContext(), Manifest.permission.GET_ACCOUNTS)) {
                            EasySocialLogin.getInstance(getActivity()).gplusLogin();
                        } else {
                            accountPermissionRequest = ACC_GP;
                            PermissionManager.showDialogWithoutHelper(getActivity(), Manifest.permission.GET_ACCOUNTS, PermissionManager.RES_GET_ACCOUNTS);
                        }
                    }
                }
                break;
                case R.id.login_samsung: {
                    if (checkConnection(getContext())) {
                        if (PermissionManager.checkPermission(getContext(), Manifest.permission.GET_ACCOUNTS)) {
                            EasySocialLogin.getInstance(getActivity()).samsungAccountLogin();
                        } else {
                            accountPermissionRequest = ACC_SA;
                            PermissionManager.showDialogWithoutHelper(getActivity(), Manifest.permission.GET_ACCOUNTS, PermissionManager.RES_GET_ACCOUNTS);
                        }
                    }
                }
                break;
                case R.id.login_people: {
                    // Clears the social state and signs out of every provider before the email and
                    // password panel is shown, so a later registration goes through the password
                    // branch.
                    socialType = "";
                    socialLogout();
                    view.findViewById(R.id.login_ll_base).setVisibility(View.GONE);
                    view.findViewById(R.id.login_ll_people).setVisibility(View.VISIBLE);
                }
                break;
                case R.id.login_register: {
                    socialLogout();
                    // With socialLogin false, showRegisterLl empties the fields and shows the
                    // password input for a plain registration.
                    socialLogin = false;
                    showRegisterLl();
                }
                break;
                case R.id.login_salta: {
                    ((MainActivityV3) getActivity()).removeLastFregment();
                }
                break;
                default: {

                }
            }
        }


    }

    /**
     * Sends the social login to the CRM with an empty user and password plus the provider type,
     * token and id; the listener shows loading on start, closes the fragment on success and, on
     * error, either switches to registration or shows the message.
     */
    public void crmSocialLogin(String socialTyp, String socialToken, String socialId) {
        CrmFeedHelper.LoginFeedListener loginFeedListener = new CrmFeedHelper.LoginFeedListener() {
            @Override
            public void onStartSync() {
                if (isAlive()) {
                    showLoading();
                }
            }

            @Override
            public void onDataReady(CrmUserDataV3 userData) {
                if (isAlive()) {
                    ((MainActivityV3) getActivity()).removeLastFregment();
                }
            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                if (isAlive()) {
                    hideLoading();
                    // -5: the social account has no registered user yet
                    if (responseResult.getCode() == -5) {
                        Toast.makeText(getActivity(), getString(R.string.completa_registrazione), Toast.LENGTH_LONG).show();
                        // Setting socialLogin before showRegisterLl makes it prefill from the
                        // social profile and hide the password, and makes checkRegistration
                        // register with the token.
                        socialLogin = true;
                        showRegisterLl();
                    } else {
                        PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
                    }
                }
            }
        };
        // Argument order here is user, password, type, token, id, then the boolean flag, followed
        // by the listener.
        CrmFeedHelper.getInstance(getContext()).login("", "", socialTyp, socialToken, socialId, true, loginFeedListener);
    }


    /**
     * socialLogin selects between social and password registration; it is set by the -5 error path
     * and cleared by login_register and by onBack.
     */
    boolean socialLogin = false;
    /**
     * socialType holds the last provider label ("FB", "Twitter", "Gplus", "Samsung"), or empty
     * after the people login is chosen.
     */
    String socialType = "";

    /**
     * Fills and reveals the register panel while hiding the base panel; the social branch reads
     * name, surname and mail from the current EasySocialLogin profile.
     */
    public void showRegisterLl() {
        if (socialLogin) {
            String mail = EasySocialLogin.getInstance(getContext()).getProfile().getMail();
            ((TextView) view.findViewById(R.id.login_data_name)).setText(EasySocialLogin.getInstance(getContext()).getProfile().getName());
            ((TextView) view.findViewById(R.id.login_data_surname)).setText(EasySocialLogin.getInstance(getContext()).getProfile().getSurname());
            ((TextView) view.findViewById(R.id.login_data_email)).setText(mail);
            // The profile mail may be null, empty or the literal text "null"; the email field is
            // locked only when it holds a real value, so the user can still type one in.
            if (mail != null && !mail.equals("") && !mail.equals("null")) {
                view.findViewById(R.id.login_data_email).setEnabled(false);
            } else {
                view.findViewById(R.id.login_data_email).setEnabled(true);
            }
            // The password row is hidden for a social registration because checkRegistration sends
            // an empty password in that branch.
            view.findViewById(R.id.login_data_pass).setVisibility(View.GONE);
            view.findViewById(R.id.login_data_pass_txt).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.login_data_name)).setText("");
            ((TextView) view.findViewById(R.id.login_data_surname)).setText("");
            ((TextView) view.findViewById(R.id.login_data_email)).setText("");
            view.findViewById(R.id.login_data_email).setEnabled(true);
            view.findViewById(R.id.login_data_pass).setVisibility(View.VISIBLE);
            view.findViewById(R.id.login_data_pass_txt).setVisibility(View.VISIBLE);
        }
        // Whichever branch ran, the register panel ends up visible and the base panel gone, which
        // is the state onBack looks for.
        view.findViewById(R.id.login_ll_register).setVisibility(View.VISIBLE);
        view.findViewById(R.id.login_ll_base).setVisibility(View.GONE);
    }

    public void showLoading() {
        if (isAlive()) {
            view.findViewById(R.id.login_loading).setVisibility(View.VISIBLE);
            // The empty click listener makes the overlay consume taps, so the controls beneath
            // cannot be pressed while a request is running.
            view.findViewById(R.id.login_loading).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public void hideLoading() {
        if (isAlive()) {
            view.findViewById(R.id.login_loading).setVisibility(View.GONE);
        }
    }

    /**
     * Input manager obtained when the date field is clicked; it stays null until then.
     */
    private InputMethodManager im;

    @Override
    public boolean onBack() {
        // While alive, every back press resets socialLogin and logs the CRM session out, even when
        // it falls through to the base handling.
        if (isAlive()) {
            L.d("BACK");
            socialLogin = false;
            CrmFeedHelper.getInstance(getContext()).logout();
            // If either sub-panel is showing, back restores the base panel and returns true to
            // consume the event; otherwise the base class decides.
            if (view.findViewById(R.id.login_ll_people).getVisibility() == View.VISIBLE || view.findViewById(R.id.login_ll_register).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.login_ll_base).setVisibility(View.VISIBLE);
                view.findViewById(R.id.login_ll_people).setVisibility(View.GONE);
                view.findViewById(R.id.login_ll_register).setVisibility(View.GONE);
                return true;
            }
        }
        return super.onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the picker on today's date; Calendar months are zero-based, as the picker expects.
     */
    public void picker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // The field shows dd-MM-yyyy: picking 5 March 2001 arrives as month 2 and displays
                // "05-03-2001", while the tag keeps the same instant in millis.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);
                Calendar newDate = Calendar.getInstance();
                // set changes only the date, so the time of day from getInstance stays in the
                // stored millis; only the day is used when it is read back.
                newDate.set(year, month, day);
                ((TextView) view.findViewById(R.id.login_data_nascita)).setText(dateFormatter.format(newDate.getTime()));
                // the selected date is kept as millis in the tag and read back in checkRegistration()
                view.findViewById(R.id.login_data_nascita).setTag("" + newDate.getTimeInMillis());
                L.d("dateFormatter: " + dateFormatter.format(newDate.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog is shown through the activity's support fragment manager under the tag
        // "datepicker".
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");
    }

    @Override
    public String getFragmentName() {
        // The class name serves as this fragment's identifying name.
        return MyLoginFragment.class.getName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared main menu before calling the base implementation.
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Only the home button is handled, by opening the drawer; every other item returns
            // false so other handlers can take it.
            case android.R.id.home:
                ((MainActivityV3) getActivity()).openDrawerLayout();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Signs out of all four providers on the shared EasySocialLogin instance, whichever was used.
     */
    public void socialLogout() {
        EasySocialLogin.getInstance(getActivity()).facebookLogout();
        EasySocialLogin.getInstance(getActivity()).twitterLogout();
        EasySocialLogin.getInstance(getActivity()).gplusLogout();
        EasySocialLogin.getInstance(getActivity()).samsungAccountLogout();
    }

    /**
     * Connectivity is checked against the fragment's own context; the parameter c is used only to
     * show the connection-error popup.
     */
    public boolean checkConnection(Context c) {
        if (HttpManager.isConnected(getContext())) {
            return true;
        } else {
            PopupManager.connectionError(c);
            return false;
        }
    }

    @Override
    public void myOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only RES_GET_ACCOUNTS is handled; on a grant the stored flow resumes its login, and a
        // denial leaves the screen unchanged.
        switch (requestCode) {
            case PermissionManager.RES_GET_ACCOUNTS: {
                if (PermissionManager.isGranted(getActivity(), permissions, grantResults)) {
                    if (accountPermissionRequest.equals(ACC_SA)) {
                        EasySocialLogin.getInstance(getActivity()).samsungAccountLogin();
                    }
                    if (accountPermissionRequest.equals(ACC_GP)) {
                        EasySocialLogin.getInstance(getActivity()).gplusLogin();
                    }
                }
            }
            break;
        }
    }


    /**
     * Reads and trims the form fields, converts the picked date and the gender toggle, validates
     * them and calls register in either the social or the password mode.
     */
    public void checkRegistration() {
        String name = ((TextView) view.findViewById(R.id.login_data_name)).getText().toString();
        String surname = ((TextView) view.findViewById(R.id.login_data_surname)).getText().toString();
        String mail = ((TextView) view.findViewById(R.id.login_data_email)).getText().toString();
        String psw = ((TextView) view.findViewById(R.id.login_data_pass)).getText().toString();
        name = name.trim();
        surname = surname.trim();
        mail = mail.trim();
        psw = psw.trim();
        boolean tec = ((CheckBox) view.findViewById(R.id.login_check_tc)).isChecked();
        boolean privacy = ((CheckBox) view.findViewById(R.id.login_check_privacy)).isChecked();
        boolean offerte = ((CheckBox) view.findViewById(R.id.login_check_offerte)).isChecked();

        String date = "";
        if (view.findViewById(R.id.login_data_nascita).getTag() != null) {
            // The tag holds the millis stored by picker; it is reformatted to yyyyMMdd, so the
            // date picked as "05-03-2001" becomes "20010305". With no tag the date stays empty and
            // fails validation.
            long time = Long.parseLong(view.findViewById(R.id.login_data_nascita).getTag().toString());
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
            Calendar newDate = Calendar.getInstance();
            newDate.setTimeInMillis(time);
            date = dateFormatter.format(newDate.getTime());
        }

        String sesso = "";

        // If neither toggle is selected, sesso stays empty and the validation below rejects the
        // form.
        if (view.findViewById(R.id.profile_male).isSelected()) {
            sesso = "m";
        }
        if (view.findViewById(R.id.profile_female).isSelected()) {
            sesso = "f";
        }

        // Gender, birth date, name, surname, mail and both the terms and privacy boxes are
        // required; the offers box is optional.
        if (sesso.equals("") || date.equals("") || name.equals("") || surname.equals("") || mail.equals("") || !tec || !privacy) {
            Toast.makeText(getContext(), "Completa correttamenti tutti i campi", Toast.LENGTH_SHORT).show();
            return;
        }

        // The social branch sends an empty password, the stored socialType, the profile's token
        // and id, and the flag "1"; the plain branch needs a non-empty password and sends the flag
        // "0" with empty social fields.
        if (socialLogin) {
            register(name, surname, "", mail, date, sesso, socialType, EasySocialLogin.getInstance(getContext()).getProfile().getToken(), EasySocialLogin.getInstance(getContext()).getProfile().getProfileId(), "1", tec, privacy, offerte);
        } else if (!psw.equals("")) {
            register(name, surname, psw, mail, date, sesso, "", "", "", "0", tec, privacy, offerte);
        } else {
            Toast.makeText(getContext(), "Completa correttamenti tutti i campi ", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Forwards the data to newCreateUser, where socialProfile comes after the three consent flags
     * in the argument list.
     */
    public void register(String name, String surname, String psw, String mail, String nascita, String sesso, String socialType, String socialToken, String socialId, String socialProfile, boolean termini, boolean provacy, boolean promo) {
        CrmFeedHelper.OnCreateUserFeedListener onCreateUserFeedListener = new CrmFeedHelper.OnCreateUserFeedListener() {
            @Override
            public void onStartSync() {
                // showLoading does its own isAlive check, so none is needed here.
                showLoading();
            }

            @Override
            public void onDataReady(CrmResponseResult responseResult) {
                if (isAlive()) {
                    hideLoading();
                    // Code 0 means the user was created: the login field is filled from the saved
                    // "user" preference, the base panel returns, and the fragment closes only
                    // after the dialog's button is pressed; any other code just shows the server
                    // message.
                    if (responseResult.getCode() == 0) {
                        SharedPreferences prefsPin = App.getSharedPrefs();
                        ((EditText) view.findViewById(R.id.login_user)).setText(prefsPin.getString("user", ""));
                        view.findViewById(R.id.login_ll_base).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.login_ll_register).setVisibility(View.GONE);
                        PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivityV3) getActivity()).removeLastFregment();
                            }
                        });
                    } else {
                        PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung),
                                responseResult.getMessage());
                    }
                }
            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                if (isAlive()) {
                    hideLoading();
                    PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung),
                            responseResult.getMessage());
                }
            }
        };

        CrmFeedHelper.getInstance(getContext()).newCreateUser(name, surname, psw, mail, nascita, sesso, socialType, socialToken, socialId, termini, provacy, promo, socialProfile, onCreateUserFeedListener);
    }

    public void peopleLogin() {
        String mail = ((TextView) view.findViewById(R.id.login_user)).getText().toString();
        String psw = ((TextView) view.findViewById(R.id.login_password)).getText().toString().trim();
        // The password is trimmed as registration stores it; the mail is not, so whitespace-only
        // mail passes this check.
        if (mail.equals("") || psw.equals("")) {
            Toast.makeText(getContext(), R.string.dialog_login_userpass, Toast.LENGTH_SHORT).show();
            return;
        } else {
            loginCrm(mail, psw);
        }
    }

    /**
     * @param user user
     * @param psw  password
     */
    private void loginCrm(String user, String psw) {
        // Loading is shown here because this listener's onStartSync does nothing.
        showLoading();
        String socialId = "";
        String socialType = "";
        String socialToken = "";
        // Password login sends empty social values with the same boolean flag as the social path.
        CrmFeedHelper.getInstance(getContext())
                .login(user, psw, socialType, socialId, socialToken, true,
                        new CrmFeedHelper.LoginFeedListener() {
                            @Override
                            public void onStartSync() {

                            }

                            @Override
                            public void onDataReady(CrmUserDataV3 userData) {

                                // These callbacks check isRemoving and isAdded rather than isAlive
                                // before using the activity and views.
                                if (isRemoving() || !isAdded()) {
                                    return;
                                }
                                ((MainActivityV3) getActivity()).removeLastFregment();
                                // After success the keyboard is hidden using the root view's
                                // window token.
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            @Override
                            public void onError(CrmResponseResult responseResult) {
                                if (isRemoving() || !isAdded()) {
                                    return;
                                }
                                // On failure the overlay is removed so the form can be used again,
                                // and the server message is shown in an alert.
                                hideLoading();
                                PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung),
                                        responseResult.getMessage());
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        });
    }
}
