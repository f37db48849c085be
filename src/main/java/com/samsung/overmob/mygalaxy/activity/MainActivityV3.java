/*
 * Hosts the app's screens in one fragment container with a side drawer menu, and keeps the tag of
 * the visible screen in currentContentFragmentTag, which is saved and restored across recreation.
 * Drawer touches go through MyTouchListener to open(), which clears the back stack and calls
 * updateMainContent(). updateMainContent() either builds a new fragment through FragmentFactoryV3,
 * or reopens the current one. Back presses, activity results, permission results and CRM login
 * changes are all forwarded to the fragment found under the current tag. At start it also runs CRM
 * auto-login and starts or stops the geofencing and lockscreen services from shared preferences.
 */
package com.samsung.overmob.mygalaxy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.overmob.easysociallogin.SocialLoginActivity;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.fragment.InstantWinFragment;
import com.samsung.overmob.mygalaxy.fragment.SettingFragment;
import com.samsung.overmob.mygalaxy.fragment.SocialFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueProductFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSegmentFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSubCategoryFragment;
import com.samsung.overmob.mygalaxy.fragment.home.HomeFragment;
import com.samsung.overmob.mygalaxy.fragment.news.NewsTabFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoListFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserProductFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.manager.FragmentFactoryV3;
import com.samsung.overmob.mygalaxy.manager.OrientationManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.service.GeoFencingService;
import com.samsung.overmob.mygalaxy.service.LockscreenService;
import com.samsung.overmob.mygalaxy.utils.L;

public class MainActivityV3 extends SocialLoginActivity {
    public static String PROXIMITY_ALREADY_REQUIRED="proximity_already_required";

    /**
     * Request code for the app-details settings screen; its result still reaches onActivityResult
     * and is forwarded to the current fragment like any other.
     */
    private static final int REQUEST_APP_SETTINGS=168;
    public void goToSettings() {
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }

    /**
     * Simple class name of the fragment shown in main_content, also used as its fragment-manager
     * tag; null only on a fresh start before startFragment() runs.
     */
    private String currentContentFragmentTag;
    private Bundle currentContentFragmentBundle;
    private FragmentManager fm;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout mDrawerList;
	/**
	 * Gate for drawer navigation: open() navigates only while this is true, and
	 * updateMainContent() clears it for the span of a fragment change.
	 */
	private boolean menuEnabled=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before startFragment(), because the restored tag it reads is how
		// startFragment() tells a fresh start from a recreation.
		initFragmentManager(savedInstanceState);
		OrientationManager.mLockScreenRotation(this);
		setContentView(R.layout.activity_main_v3);
		initUI();
		CrmFeedHelper.getInstance(getApplicationContext())
				.peopleAutoLogin(null, false);
        CrmFeedHelper.getInstance(getApplicationContext())
                .socialAutoLogin(null, false);
		initGeofancing();
		initLocker();
		// Posting to main_content defers the first fragment until the layout is attached, and the
		// isFinishing() check skips it when the activity is already closing.
		findViewById(R.id.main_content).post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()){
					startFragment();
				}				
			}
		});
	}
	private void startFragment() {
		boolean openWizard = true;
		// A restored activity has its tag back and its screens already open.
		boolean restored = currentContentFragmentTag != null;

		if (getIntent().getExtras()!=null) {
			L.d("startFragment WITH EXTRAS: "+getIntent().getExtras().getString("action_extra_value"));
		}		
		
		// Both extras must be present; with only one of them the wizard still opens and no
		// external action runs.
		if (getIntent().getExtras() != null &&
				getIntent().getExtras().containsKey("action_extra_value") &&
				getIntent().getExtras().containsKey("action_extra_action")) {
		
			L.d("ACTION_EXTRA_ACTION: "+getIntent().getExtras().getString("action_extra_action"));
			L.d("ACTION_EXTRA_VALUE: "+getIntent().getExtras().getString("action_extra_value"));
			openWizard = false;
		}

		if (currentContentFragmentTag == null) {
			currentContentFragmentTag = HomeFragment.class.getSimpleName();
			if (currentContentFragmentBundle == null) {
				currentContentFragmentBundle = new Bundle();
			}
			currentContentFragmentBundle.putBoolean("open_wizard", openWizard);
			updateMainContent(currentContentFragmentTag, currentContentFragmentBundle);
		}

		// The external action runs after Home has been requested, so it opens on top of Home; a
		// restored activity does not run it again.
		if (!openWizard && !restored) {
			ActionManagerExternal.actionManger(
					this, 
					getIntent().getExtras().getString("action_extra_action"),
					getIntent().getExtras().getString("action_extra_value"));	
		}				
	}

	/**
	 * Proximity is on unless the user has turned it off (default true); the location permission
	 * dialog is shown at most once, because the flag is committed before the dialog appears.
	 */
	private void initGeofancing() {
        SharedPreferences prefsPin=App.getSharedPrefs();

        boolean proximityActive=prefsPin.getBoolean("setting_proximity_is_active", true);

        Intent intentGeofencing = new Intent(getApplicationContext(), GeoFencingService.class);
        if (proximityActive) {
            boolean alreadyRequired=prefsPin.getBoolean(PROXIMITY_ALREADY_REQUIRED, false);
            if (!PermissionManager.checkPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)&&!alreadyRequired) {
                prefsPin.edit().putBoolean(PROXIMITY_ALREADY_REQUIRED, true).commit();
                PermissionManager.showDialogWithoutHelper(this, android.Manifest.permission.ACCESS_FINE_LOCATION,PermissionManager.RES_ACCESS_FINE_LOCATION);
            }
            // The service starts whether or not the permission was granted; a later denial flips
            // the setting off in onRequestPermissionsResult, so the next start takes the
            // stopService branch.
            getApplicationContext().startService(intentGeofencing);

        } else {
            getApplicationContext().stopService(intentGeofencing);
        }
	}

	private void initLocker() {
		boolean lockerActive = App.getSharedPrefs().getBoolean("locker", false);
		if (lockerActive){
			Intent lockerIntent = new Intent(this, LockscreenService.class);
			// The extra is passed as the string "true", not as a boolean.
			lockerIntent.putExtra("screen_state", "true");
			startService(lockerIntent);		
		}
	}

	private void initFragmentManager(Bundle savedInstanceState) {
		fm = getSupportFragmentManager();
		// After each back-stack change the tag is reset to whatever fragment now sits in
		// main_content, so after a pop the tag follows the screen that became visible.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				Fragment f = fm.findFragmentById(R.id.main_content);
				if (f != null) {
					currentContentFragmentTag = f.getClass().getSimpleName();
				}
			}
		});

		if (savedInstanceState != null) {
			currentContentFragmentTag = savedInstanceState.getString(STATE_FRAGMENT_TAG);
			currentContentFragmentBundle = savedInstanceState.getBundle(STATE_FRAGMENT_BUNDLE);
		}
	}

	/**
	 * Returns the bundle passed with the last fragment change, or the restored one after
	 * recreation; it may be null.
	 */
	public Bundle getSavedInstanceBundle() {
		return currentContentFragmentBundle;
	}

	private void initUI() {
		this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (RelativeLayout) findViewById(R.id.left_drawer);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
				this,
				mDrawerLayout,
				null,
				R.string.drawer_open,
				R.string.drawer_close
				);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		MyTouchListener myTouchListener=new MyTouchListener();
		findViewById(R.id.menu_divertimento).setOnTouchListener(myTouchListener);
		findViewById(R.id.menu_home).setOnTouchListener(myTouchListener);
		findViewById(R.id.menu_news).setOnTouchListener(myTouchListener);
		findViewById(R.id.menu_promo).setOnTouchListener(myTouchListener);
		findViewById(R.id.menu_settings).setOnTouchListener(myTouchListener);
		findViewById(R.id.menu_social).setOnTouchListener(myTouchListener);
	}

	/**
	 * popBackStack() only queues a pop, so the count read in the loop stays the same; with 4
	 * entries i runs 1..3, three pops are queued and the bottom entry is kept.
	 */
	public void clearStack () {
		for (int i = 1; i< fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	/**
	 * Same pattern with a caller-chosen floor: with 5 entries and i = 2, three pops are queued and
	 * two entries remain.
	 */
	public void clearStack(int i) {
		for (; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	public void removeLastFregment() {
		// Popping after the state has been saved throws; the exception is logged and the stack is
		// left as it was.
		try {
			fm.popBackStack();
        }catch (Exception e){
            L.e("Can not perform this action after onSaveInstanceState");
            e.printStackTrace();
        }
	}

	public int fragmentCount() {
		return fm.getBackStackEntryCount();
	}


	private static final String STATE_FRAGMENT_TAG = "state:fragment_tag";
	private static final String STATE_FRAGMENT_BUNDLE = "state:fragment_bundle";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_FRAGMENT_TAG, currentContentFragmentTag);
		outState.putBundle(STATE_FRAGMENT_BUNDLE, currentContentFragmentBundle);
	}

	public void updateMainContent (String className) {
		updateMainContent(className, null);
	}

	public void updateMainContent (String className, Bundle bundle) {
		updateMainContent(className, bundle, null);
	}
	/**
	 * v is the view shared with the incoming screen when a shared-element transition applies; pass
	 * null for a plain replace.
	 */
	public void updateMainContent(String className, Bundle bundle, View v) {
		boolean isDestroyed=false;				
		boolean open=true;						
		// isDestroyed() exists only from API 17; on older devices only isFinishing() guards the
		// change.
		if (android.os.Build.VERSION.SDK_INT >= 17) {	
			isDestroyed=isDestroyed();					
		}

		AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(currentContentFragmentTag);
		// Asking for Home while a fragment is already found under the current tag does not build a
		// new one; that fragment gets onReopen(bundle) instead, when a bundle is given.
		if (f!=null && className.equals(HomeFragment.class.getSimpleName())) open = false;

		// Must be computed before the tag below is overwritten, since the transition is chosen
		// from the old tag paired with the target class.
		String transactionName=getTransictionType(className, v);

		if (!isFinishing()&&!isDestroyed&&open) {
			menuEnabled = false;
			Fragment newFrag = FragmentFactoryV3.create(fm, className, bundle);
			// Updated before transiction() runs, so the incoming fragment is added under its own
			// class name as tag.
			currentContentFragmentTag = newFrag.getClass().getSimpleName();
			FragmentTransaction ft = fm.beginTransaction();
			currentContentFragmentBundle = bundle;

			// An empty name means no shared-element pair applies, so a plain replace with the
			// standard open animation is used.
			if(transactionName.equals("")) {
				ft.replace(R.id.main_content, newFrag, currentContentFragmentTag);
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			} else {
				// The shared-element path commits its own transaction, so ft below carries no
				// operations on this branch.
				transiction(f, newFrag, v, transactionName);
			}
			ft.commitAllowingStateLoss();
			invalidateOptionMenu();
			menuEnabled = true;
		} else {
			L.d("Reopen");
			if (bundle!= null)
				f.onReopen(bundle);
		}
	}
	/**
	 * Returns the shared-element name for a known from/to pair, or "" for none; below Lollipop it
	 * is always "". Example: with the tag HomeFragment, target DetailFragment and a non-null v,
	 * the result is "detail".
	 */
	public String getTransictionType(String className, View v) {
		String transactionName="";
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The two catalogue pairs are chosen without checking v, unlike the detail and
			// user-product pairs.
			if (currentContentFragmentTag.equals(CatalogueSubCategoryFragment.class.getSimpleName()) &&
					className.equals(CatalogueProductFragment.class.getSimpleName())) {
				transactionName = "catProduct";
			}else if (currentContentFragmentTag.equals(CatalogueSegmentFragment.class.getSimpleName()) &&
					className.equals(CatalogueSubCategoryFragment.class.getSimpleName())) {
				transactionName = "catBanner";
			}else if(currentContentFragmentTag.equals(HomeFragment.class.getSimpleName()) && className.equals(DetailFragment.class.getSimpleName()) && v!=null) {
				transactionName = "detail";
			}else if(currentContentFragmentTag.equals(NewsTabFragment.class.getSimpleName()) && className.equals(DetailFragment.class.getSimpleName()) && v!=null){
				transactionName = "detail";
			}else if(currentContentFragmentTag.equals(PromoListFragment.class.getSimpleName()) && className.equals(PromoFragment.class.getSimpleName()) && v!=null) {
				transactionName = "detail";
			} else if(currentContentFragmentTag.equals(HomeFragment.class.getSimpleName()) && className.equals(UserProductFragment.class.getSimpleName())&&v!=null) {
				transactionName = "userProd";
			} else if(currentContentFragmentTag.equals(UserFragment.class.getSimpleName()) && className.equals(UserProductFragment.class.getSimpleName())&&v!=null) {				
				transactionName = "userProd";
			}
		}
		return transactionName;
	}
	@SuppressLint("NewApi")
	public void transiction(Fragment fragmentOne, Fragment fragmentTwo, View v,String animName) {
		Transition changeTransform = TransitionInflater.from(this).	inflateTransition(R.transition.change_image_transform);			
		Transition fadeTransform = TransitionInflater.from(this).	inflateTransition(android.R.transition.fade);			

		fragmentOne.setSharedElementReturnTransition(changeTransform);
		fragmentOne.setExitTransition(fadeTransform);
		fragmentTwo.setSharedElementEnterTransition(changeTransform);
		fragmentTwo.setEnterTransition(fadeTransform);

		FragmentTransaction ft = fm.beginTransaction()
				.replace(R.id.main_content, fragmentTwo, currentContentFragmentTag)
				.addToBackStack("transaction")
				.addSharedElement(v, animName); 
		ft.commit();		
	}

	@Override
	public void onBackPressed() {
		invalidateOptionMenu();
		AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(currentContentFragmentTag);
		// The current fragment gets the first chance at a back press; returning true from onBack()
		// consumes it and nothing is popped.
		if (f!=null && !f.onBack()) {
			super.onBackPressed();
			// Home is itself added to the back stack, so popping it leaves count 0 and an empty
			// container; finishing here closes the activity instead.
			if (fm.getBackStackEntryCount()==0) 
				finish();
		}
	}	

	public void activeMenu() {
		// Drawer can be opened again by swipe; disactiveMenu() locks it closed.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);		
	}
	public void disactiveMenu() {		
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);	
	}
	public void setMenuEdabled(boolean enabled) {
		menuEnabled=enabled;
	}	
	public boolean isMenuEnabled() {
		return menuEnabled;
	}
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(currentContentFragmentTag);
		if (f!=null) f.onGplusActivityResult(requestCode, responseCode, intent);
	}

	public void changeTitle(String title) {
		changeTitle(title, getResources().getColor(R.color.White));
	}
	public void changeTitle(String title, int color) {
		// Only the color span affects the title text; the logo is cleared so a logo set by
		// changeActionBarLogo does not stay next to the new title.
		Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

		ForegroundColorSpan fcs = new ForegroundColorSpan(color);

		SpannableStringBuilder ss = new SpannableStringBuilder(title);

		// The span covers the whole title, from 0 to title.length().
		ss.setSpan(fcs, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setTitle(ss);

		if (getSupportActionBar()!=null)
			getSupportActionBar().setLogo(null);
	}	

	public void changeActionBarLogo(int id,String title) {
		setTitle(title);				
		getSupportActionBar().setLogo(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		return super.onOptionsItemSelected(item);			
	}

	public void invalidateOptionMenu(){
		invalidateOptionsMenu();
	}	

	public void openDrawerLayout() {
		if (mDrawerLayout!=null) {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Both arguments are color resource ids, not color values; the status bar is colored only on
	 * Lollipop and later.
	 */
	public void setActionBarColor(int primaryColor, int secondaryColor) {
		ColorDrawable toolbarColor = new ColorDrawable(getResources().getColor(primaryColor));
		getSupportActionBar().setBackgroundDrawable(toolbarColor);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(secondaryColor));
		}
	}

	/**
	 * Scans every fragment the manager holds, not only back-stack entries, and skips null slots;
	 * it matches by simple class name.
	 */
	public boolean backStackContainsFragment(String simpleName) {
		boolean ret=false;
		for (Fragment f: fm.getFragments()) {
			if (f!=null&&f.getClass().getSimpleName().equals(simpleName)) ret=true;
		}
		return ret;
	}
	
	public void showPlus() {
		// The lookup guards against a layout where that drawer item is absent.
		if (findViewById(R.id.menu_divertimento)!=null) {
			findViewById(R.id.menu_divertimento).setVisibility(View.VISIBLE);			
		}
	}
	
	public void open(View v) {		
		String fragmentName="";		
		Bundle b = new Bundle();		
		switch (v.getId()) {			    		
		
		case R.id.menu_settings :			
			fragmentName = SettingFragment.class.getSimpleName();			
			break;		
		case R.id.menu_home:
			fragmentName = HomeFragment.class.getSimpleName();
			setMenuEdabled(true);
			break;	
		case R.id.menu_promo:
			fragmentName = PromoListFragment.class.getSimpleName();
			break;
		case R.id.menu_divertimento:
			fragmentName = InstantWinFragment.class.getSimpleName();
			break;		
		case R.id.menu_news:
			// News opens with list id "3" in its bundle; other menu entries pass an empty bundle.
			b.putString("id_list", "3");
			fragmentName = NewsTabFragment.class.getSimpleName();			
			break;		
		case R.id.menu_social:
			fragmentName = SocialFragment.class.getSimpleName();
			break;
		default: 
			break;
		}


		// The stack is cleared even when navigation is then refused because the menu is disabled
		// or the view id is unknown.
		clearStack();
		if (isMenuEnabled() && fragmentName!="") {
			// Setting the tag to the target first makes updateMainContent look up an existing
			// instance of that screen, so choosing Home while Home is still held reopens it rather
			// than stacking a copy.
			currentContentFragmentTag = fragmentName;				
			updateMainContent(currentContentFragmentTag, b);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered on each resume and removed in onPause, so CRM callbacks touch
		// this activity's views only while it is in the foreground.
		CrmFeedHelper.getInstance(getApplicationContext())
		.setOnLoginListener(new CrmFeedHelper.ApplicationLoginListener() {
			@Override
			public void onLogout() {
				// Resets the drawer header to the default avatar and greeting text and hides the
				// personal greeting, then tells the current fragment about the logout.
				if (findViewById(R.id.menu_user_iv)!=null) {
					((ImageView)findViewById(R.id.menu_user_iv)).setImageResource(R.drawable.ic_menu_user);
					((TextView)findViewById(R.id.menu_user_tv)).setText("Benvenuto");
					findViewById(R.id.menu_user_ciao).setVisibility(View.GONE);

					AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(currentContentFragmentTag);
					if (f!=null) f.crmLogout();
				}
			}
			@Override
			public void onLogin() {
				// A login first fetches the user data, and the header is refreshed only when that
				// data arrives; errors leave the header unchanged.
				CrmFeedHelper.getInstance(getApplicationContext())
				.autoLogin(new CrmFeedHelper.LoginFeedListener() {					
					@Override
					public void onStartSync() {}
					@Override
					public void onError(CrmResponseResult responseResult) {}
					@Override
					public void onDataReady(CrmUserDataV3 usrData) {
						if (findViewById(R.id.menu_user_iv)!=null) {
							
							LoadAsyncImage.loadCircleImage(
									usrData.getUrlProfilo(), 
									(ImageView)findViewById(R.id.menu_user_iv));
							
							
							// The length check keeps substring(0, 1) from failing on an empty
							// name; for "mario" the header shows "Mario".
							if (usrData.getNome().length()>0) {
                                String name = usrData.getNome();
                                String firstChar = name.substring(0, 1).toUpperCase();
                                String nameCapitalized = firstChar + name.substring(1);
								((TextView)findViewById(R.id.menu_user_tv)).setText(nameCapitalized);
								findViewById(R.id.menu_user_ciao).setVisibility(View.VISIBLE);

							}
							AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(currentContentFragmentTag);
							if (f!=null) f.crmLogin();
						}				
					}					
					
				});
			}
		});			
			
		// Calls the just-registered listener at once, so the header matches the current login
		// state without waiting for a change.
		if (CrmFeedHelper.getInstance(getApplicationContext()).isUserLogged()) {
			CrmFeedHelper.getInstance(getApplicationContext()).applicationLoginListener.onLogin();
		} else {
			CrmFeedHelper.getInstance(getApplicationContext()).applicationLoginListener.onLogout();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		CrmFeedHelper.getInstance(getApplicationContext())
		.setOnLoginListener(null);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment sees the result first; the activity then handles only the location request
        // it made itself in initGeofancing.
        AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(currentContentFragmentTag);
        if (f!=null) f.myOnRequestPermissionsResult(requestCode, permissions, grantResults);
        L.d("onRequestPermissionsResult");
        switch (requestCode) {
            case PermissionManager.RES_ACCESS_FINE_LOCATION:
                if (!PermissionManager.isGranted(this, permissions, grantResults)) {
                    SharedPreferences prefsPin=App.getSharedPrefs();
                    // A denied location permission turns proximity off, so the next initGeofancing
                    // stops the geofencing service and asks no more.
                    prefsPin.edit().putBoolean("setting_proximity_is_active", false).commit();
                }
                break;
        }
    }

    /**
     * One instance is shared by all six drawer items, so isMenuPressed is a single flag for the
     * whole menu.
     */
    public class MyTouchListener implements View.OnTouchListener {
		boolean isMenuPressed=false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret=false;			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// While one item is held, a down on another is not consumed and returns false,
					// so that item receives no further events of its gesture; only one item can be
					// pressed at a time.
					if (!isMenuPressed) {
						isMenuPressed=true;				
						v.setSelected(true);
						v.setPressed(true);
						ret=true;
					}
					break;
				case MotionEvent.ACTION_MOVE:				
					// Leaving the item only clears its pressed look; the flag stays set until UP
					// or CANCEL.
					if (!contains(v, event.getX(), event.getY())) {
						v.setSelected(false);
						v.setPressed(false);					
					}
					break;
				case MotionEvent.ACTION_CANCEL:	
					isMenuPressed=false;
					v.setSelected(false);
					v.setPressed(false);					
					break;
				case MotionEvent.ACTION_UP:
					isMenuPressed=false;
					v.setSelected(false);
					v.setPressed(false);
					// Navigation happens only if the finger is lifted inside the item, so sliding
					// off and releasing cancels the tap.
					if (contains(v, event.getX(), event.getY())) {						
						open(v);						
					}
					break;		
			}			
			return ret;
		}

		/**
		 * Coordinates are relative to the view; the bounds are strict, so x = 0 or x = getWidth()
		 * counts as outside.
		 */
		public boolean contains(View v, float x, float y) {
			boolean ret=false;
			if (x>0&&y>0&&x<v.getWidth()&&y<v.getHeight()) ret=true;				
			return ret;
		}
	}
}
