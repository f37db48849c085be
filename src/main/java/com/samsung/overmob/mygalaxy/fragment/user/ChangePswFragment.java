/*
 * Lets the user set a new password for an email address received encrypted in the arguments.
 * onViewCreated decrypts the PARAM value, keeps the part after the first "=" as the address, shows
 * it and wires the update button. A missing argument or any failure while decoding removes the
 * fragment through MainActivityV3. aggiornaPsw sends a trimmed, confirmed password to
 * CrmFeedHelper.resetPsw. Its callbacks drive a blocking loading overlay, show the server message
 * in a dialog and, on success, leave the screen; they act only while isAlive holds.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.utils.CrmEncrypter;

@SuppressLint("NewApi")
public class ChangePswFragment extends AbsFragmentV3 {
    /**
     * Argument key for the encrypted text that holds the email address.
     */
    public static String PARAM = "p";
    View view;
    /**
     * Stays empty unless decoding succeeds; it is the address sent with the reset request.
     */
    public String mail = "";

    /**
     * Routes clicks by view id; only the update button does anything.
     */
    public class MyOnClick implements View.OnClickListener {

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_change_psw, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean error = false;
        if (getArguments() != null && getArguments().containsKey(PARAM)) {
            String cryptedMail = getArguments().getString(PARAM);
            try {
                // Takes the piece between the first and second "=", so decrypted text a=b gives b.
                // Text without "=" throws ArrayIndexOutOfBoundsException, which the catch below
                // turns into an error like any decrypt failure.
                mail = CrmEncrypter.decrypt(cryptedMail).split("=")[1];
                initUI();
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
        } else {
            error = true;
        }
        // On error the fragment removes itself right away, so the screen is not left open with a
        // bad or missing address.
        if (error) {
            ((MainActivityV3) getActivity()).removeLastFregment();
        }
    }

    public void initUI() {
        ((TextView) view.findViewById(R.id.profile_user)).setText("email: " + mail);
        MyOnClick myOnClick = new MyOnClick();
        view.findViewById(R.id.profilo_aggiorna_psw).setOnClickListener(myOnClick);
    }

    /**
     * METODI PER L'AGGIORNAMENTO
     */
    public void aggiornaPsw() {

        String newPsw = ((EditText) view.findViewById(R.id.profile_input_new_password)).getText().toString();
        String confPsw = ((EditText) view.findViewById(R.id.profile_input_confirm_password)).getText().toString();
        // Surrounding spaces are ignored: " abc " and "abc" match, and a field of only spaces
        // counts as empty.
        newPsw = newPsw.trim();
        confPsw = confPsw.trim();
        // Empty or mismatching input sends nothing and shows no message.
        if (!newPsw.equals("") && confPsw.equals(newPsw))
            CrmFeedHelper.getInstance(getContext()).resetPsw(this.mail, newPsw, new CrmFeedHelper.OnModifyPswListener() {
                @Override
                public void onStartSync() {
                    showLoading();
                }

                @Override
                public void onDataReady(CrmResponseResult responseResult) {
                    if (isAlive()) {
                        // The keyboard is hidden from whichever view holds focus before the result
                        // dialog is shown.
                        View v = getActivity().getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        // On success the server message is shown and the fragment is removed;
                        // hideLoading runs after that and still checks isAlive.
                        PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
                        ((MainActivityV3) getActivity()).removeLastFregment();
                        hideLoading();
                    }
                }

                @Override
                public void onError(CrmResponseResult responseResult) {
                    if (isAlive()) {
                        // On failure the form stays open so the user can try again.
                        PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), responseResult.getMessage());
                        hideLoading();
                    }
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
        return ChangePswFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here, where it leaves the screen just as a successful
        // reset does; other items return false so they are passed on for normal handling.
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivityV3) getActivity()).removeLastFregment();
                res = true;
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    protected void setToolbar(View view) {
        // Back arrow as the home indicator, matching the home button's removal of this fragment.
        super.setToolbar(view);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }

    /**
     * The overlay is shared with hideLoading and is shown from onStartSync of the reset request.
     */
    public void showLoading() {
        if (isAlive()) {
            view.findViewById(R.id.profile_load_rl).setVisibility(View.VISIBLE);
            // swallow clicks so the form underneath is blocked while loading
            view.findViewById(R.id.profile_load_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public void hideLoading() {
        if (isAlive()) {
            // Hides the overlay only; the empty click listener stays attached, but a GONE view
            // receives no clicks.
            view.findViewById(R.id.profile_load_rl).setVisibility(View.GONE);
        }
    }

}
