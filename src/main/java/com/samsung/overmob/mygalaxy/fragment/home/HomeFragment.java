/*
 * Home screen fragment. After its view exists it asks FeedHelper for the Structure, and only when
 * that arrives, with the fragment still alive, does it build a five-tab ViewPager and apply any
 * pager position from its arguments. initUI also runs, without waiting, the wizard, login or
 * add-product routing and the stored promo popup. The options menu shows a profile image for
 * logged users, downloaded on demand and cached in profileDrawable; login and logout callbacks
 * invalidate the menu so it is rebuilt. Back first returns the pager to tab 0 before letting the
 * activity handle it.
 */
package com.samsung.overmob.mygalaxy.fragment.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.HomePagerAdapter;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.WizardFragment;
import com.samsung.overmob.mygalaxy.fragment.user.MyLoginFragment;
import com.samsung.overmob.mygalaxy.fragment.user.ProductAddFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserFragment;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class HomeFragment extends AbsFragmentV3 {
    /**
     * Null until initViewPager runs after the Structure arrives, which is why onBack checks it.
     */
    ViewPager pager;
    /**
     * Also null until the Structure arrives; crmLogout and onReopen test it before use.
     */
    HomePagerAdapter adapter = null;
    /**
     * Root view kept so initViewPager, which runs later from an async callback, can find the tab
     * layout and pager.
     */
    View view;
    /**
     * Argument key; only when true may showWizard redirect or prompt the user.
     */
    public static final String OPEN_WIZARD = "open_wizard";
    /**
     * Argument key whose value is a tab index stored as a String and parsed in onReopen.
     */
    public static final String PAGER_POSITION = "pager_position";
    /**
     * Cached circular profile image; while null, onCreateOptionsMenu starts a download instead of
     * setting the icon.
     */
    Drawable profileDrawable;
    Structure structure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();
    }

    public void initUI() {
        // Structure
        FeedHelper.getInstance().retrieveStructure(false, new FeedHelper.StructureFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(Structure struct) {
                // The callback can arrive after the fragment is gone, so nothing is touched unless
                // it is still alive.
                if (isAlive()) {
                    structure = struct;
                    // The plus button is shown only when there is at least one instant win.
                    if (structure.instantWins != null && structure.instantWins.size() > 0) {
                        ((MainActivityV3) getActivity()).showPlus();
                    }
                    // The adapter needs the Structure, so pager and adapter cannot exist before
                    // this point.
                    initViewPager();
                }
            }

            @Override
            public void onErrorSync(Exception e, int errCode) {

            }
        });
        // These run at once and do not depend on the Structure request.
        showWizard();
        showPromoArrivata();
    }

    public void showWizard() {
        // Defaults to false when there are no arguments or no OPEN_WIZARD key.
        boolean open_wiz = false;
        if (getArguments() != null && getArguments().containsKey(OPEN_WIZARD))
            open_wiz = getArguments().getBoolean(OPEN_WIZARD);
        // Not logged and first time this session: the wizard is shown unless
        // "prefs_wizard_checked" is already true, in which case the login screen opens instead.
        if (!App.wizard_show && !CrmFeedHelper.getInstance(getContext()).isUserLogged() && open_wiz) {
            // Set before navigating so a recreated Home does not redirect again while the flag
            // stays true.
            App.wizard_show = true;
            if (!App.getSharedPrefs().getBoolean("prefs_wizard_checked", false))
                ((MainActivityV3) getActivity()).updateMainContent(WizardFragment.class.getSimpleName(), null);
            else
                ((MainActivityV3) getActivity()).updateMainContent(MyLoginFragment.class.getSimpleName(), null);
        }
        // Logged branch, also guarded by an App-wide flag so the add-product prompt is offered at
        // most once while that flag stays true.
        if (!App.add_prod_show && CrmFeedHelper.getInstance(getContext()).isUserLogged() && open_wiz) {
            App.add_prod_show = true;
            CrmFeedHelper.getInstance(getContext()).autoLogin(false, new CrmFeedHelper.LoginFeedListener() {
                @Override
                public void onStartSync() {

                }

                @Override
                public void onDataReady(CrmUserDataV3 usrData) {
                    // Second alive check because autoLogin answers asynchronously; the prompt
                    // appears only when the user has no booked devices, the list being null or
                    // empty.
                    if(isAlive())
                        if(usrData.getPeopleDevicesServiceBooking()==null || usrData.getPeopleDevicesServiceBooking().size()==0)
                            PopupManager.genericAlertDialog(getContext(), getString(R.string.popup_add_prod_title), getString(R.string.popup_add_prod_content), "ok", "più tardi", new DialogInterface.OnClickListener() {
                                // Accepting opens ProductAddFragment; the other button does
                                // nothing further.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivityV3) getActivity()).updateMainContent(ProductAddFragment.class.getSimpleName());
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                }

                @Override
                public void onError(CrmResponseResult result) {

                }
            });
        }
    }

    public void initViewPager() {
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.home_tab);
        // ViewPager
        ArrayList<String> fragmentList = new ArrayList<>();
        // The order of this list is handed to HomePagerAdapter, and onBack treats position 0 as
        // the first entry.
        fragmentList.add(ContentLandingFragment.class.getSimpleName());
        fragmentList.add(ContentCatalogueFragment.class.getSimpleName());
        fragmentList.add(ContentLiveFragment.class.getSimpleName());
        fragmentList.add(ContentEcosistemaFragment.class.getSimpleName());
        fragmentList.add(ContentSupportoFragment.class.getSimpleName());

        adapter = new HomePagerAdapter(getChildFragmentManager(), getActivity(), fragmentList, tabLayout, structure);
        pager = (ViewPager) view.findViewById(R.id.home_pager);

        pager.setAdapter(adapter);
        // The listener below moves the pager itself at its end, so a tab tap always switches page.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                L.d("thereIsNewLive: here w");
                // Pages are matched by the simple class name of the adapter item.
                if (adapter.getItem(tab.getPosition()).getClass().getSimpleName().equals(ContentEcosistemaFragment.class.getSimpleName())) {
                    ((ContentEcosistemaFragment) adapter.getItem(tab.getPosition())).openHeptagon();
                }

                // Selecting Live replaces the tab label with a single-space string whose only
                // character is drawn as the ic_live icon, then marks all live items read.
                if (adapter.getItem(tab.getPosition()).getClass().getSimpleName().equals(ContentLiveFragment.class.getSimpleName())) {
                    L.d("thereIsNewLive: here");
                    Drawable image = ContextCompat.getDrawable(getContext(), R.drawable.ic_live);
                    // ImageSpan draws the drawable within its bounds, so without these it would
                    // have zero size.
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    SpannableString sb = new SpannableString(" ");
                    ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
                    // The span covers index 0 to 1, exactly the one space character.
                    sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tab.setText(sb);
                    tabLayout.invalidate();

                    // structure is set here because the pager only exists once the Structure has
                    // been received.
                    structure.setAllLiveAsRead();
                }
                pager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A Home opened new by a deep link gets its tab from its own arguments.
        onReopen(getArguments());
    }

    @Override
    public void onResume() {

        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        // The logo is changed before super.onResume and the menu is activated after it.
        super.onResume();
        ((MainActivityV3) getActivity()).activeMenu();
    }


    @Override
    public String getFragmentName() {
        return HomeFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.people, menu);
        // Not-logged users keep the icon from the menu resource; logged users get the cached
        // image, or a download whose completion invalidates the menu so this method runs again
        // with profileDrawable set.
        if (CrmFeedHelper.getInstance(getContext()).isUserLogged()) {
            if (profileDrawable != null)
                menu.findItem(R.id.action_profile).setIcon(profileDrawable);
            else
                downloadUserImage();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items return false so other handlers may process them.
        boolean handled = true;
        switch (item.getItemId()) {
            // The home button opens the navigation drawer.
            case android.R.id.home:
                ((MainActivityV3) getActivity()).openDrawerLayout();
                break;
            case R.id.action_profile:
                if (CrmFeedHelper.getInstance(getContext()).isUserLogged())
                    ((MainActivityV3) getActivity()).updateMainContent(UserFragment.class.getSimpleName(), null);
                else
                    ((MainActivityV3) getActivity()).updateMainContent(MyLoginFragment.class.getSimpleName(), null);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected void setToolbar(View v) {
        super.setToolbar(v);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_light);
    }

    @Override
    public void crmLogin() {
        // Invalidating rebuilds the menu so the profile icon follows the new login state.
        super.crmLogin();
        ((MainActivityV3) getActivity()).invalidateOptionMenu();
    }

    /**
     * Chains two async steps, autoLogin for user data and then a circular bitmap load of the
     * profile URL. Errors are ignored, leaving profileDrawable null so the next menu creation
     * tries again.
     */
    public void downloadUserImage() {
        CrmFeedHelper.getInstance(getContext()).autoLogin(new CrmFeedHelper.LoginFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(CrmUserDataV3 usrData) {
                if (isAlive())
                    LoadAsyncImage.loadCircleBitmap(getContext(), usrData.getUrlProfilo(), new LoadAsyncImage.LoadBitmapListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap b) {
                            // Checked again because the image load is a separate async step that
                            // can finish after the fragment is gone.
                            if (isAlive()) {
                                profileDrawable = new BitmapDrawable(getResources(), b);
                                ((MainActivityV3) getActivity()).invalidateOptionMenu();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
            }

            @Override
            public void onError(CrmResponseResult result) {

            }
        });
    }

    @Override
    public void myOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the external-storage write request code is handled; any other code is ignored.
        switch (requestCode) {
            case PermissionManager.RES_WRITE_EXTERNAL_STORAGE:
                PermissionManager.isGranted(getActivity(), permissions, grantResults);
                break;
        }
    }

    @Override
    public void crmLogout() {
        super.crmLogout();
        ((MainActivityV3) getActivity()).invalidateOptionMenu();
        // The cached profileDrawable is kept, but onCreateOptionsMenu applies it only while the
        // user is logged in; pages are refreshed only if the adapter exists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onReopen(Bundle b) {
        // Example: "2" selects the third page, an empty string or missing key only logs, and "abc"
        // throws NumberFormatException, which is caught and logged.
        if (b != null && b.containsKey(PAGER_POSITION) && !b.getString(PAGER_POSITION).equals("")) {
            // Ignored until the Structure has been loaded and the adapter exists.
            if (isAlive() && adapter != null) {
                try {
                    pager.setCurrentItem(Integer.parseInt(b.getString(PAGER_POSITION)));
                } catch (Exception ex) {
                    L.e("HOME POSITION CAST EXCEPTION");
                }
            }
        } else
            L.d("HOME POSITION NULL");
    }

    @Override
    public boolean onBack() {
        boolean back = true;
        // Returns true when it consumed back: on tab 3 it scrolls to tab 0 and returns true; on
        // tab 0, or before the pager exists, it returns false.
        if (pager == null || pager.getCurrentItem() <= 0) {
            back = false;
        } else
            pager.setCurrentItem(0, true);
        return back;
    }

    public void showPromoArrivata() {
        final SharedPreferences pref = App.getSharedPrefs();
        // A positive "promo_verificata" count means a promo message is waiting in preferences.
        int num = pref.getInt("promo_verificata", 0);
        if (num > 0) {
            PopupManager.genericAlertDialog(getContext(), getString(R.string.dialog_generic_mysamsung), pref.getString("promo_verificata_messaggio", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Acknowledging clears the count and message so the popup stops appearing;
                    // commit writes synchronously.
                    SharedPreferences.Editor e = App.getSharedPrefs().edit();
                    e.putInt("promo_verificata", 0);
                    e.putString("promo_verificata_messaggio", "");
                    e.commit();
                }
            });
        }
    }
}
