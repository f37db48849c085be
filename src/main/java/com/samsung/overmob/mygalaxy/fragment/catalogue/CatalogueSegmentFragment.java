/*
 * Shows one catalog segment as a tabbed pager of its categories, plus a floating action menu that
 * switches to another showcase segment. onCreateView only inflates the layout. onViewCreated
 * requests the catalog from FeedHelper; once the catalog is ready and the fragment is alive, it
 * reads the segment id from the arguments and runs initUi, which builds the floating menu and then
 * the pager. Each menu button rebuilds the pager for its segment through SegmentClick.
 * CatalogueCategoryPage calls showCatalogueFab from its scroll listener once linked by setParent,
 * and fabVisible keeps the show and hide animations from repeating. The TYPE_SHOP_ONLINE argument
 * only decides the title in onResume.
 */
package com.samsung.overmob.mygalaxy.fragment.catalogue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.catalogue.CategoriesPagerAdapter;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.Segment;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

public class CatalogueSegmentFragment extends AbsFragmentV3 {

	ViewPager pager;
	View view;

	/**
	 * Created in initFab once the catalog arrives, and null until then, which showCatalogueFab
	 * checks. The pager's scroll listener relies on initFab having run first, which the order in
	 * initUi ensures.
	 */
	FloatingActionsMenu menuMultipleActions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.catalogue_segment_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
			@Override
			public void onStartSync() {
				L.d("onStartSync");
			}

			@Override
			public void onDataReady(final CatalogModel catalog) {
				L.d("onDataReady");
				if (isAlive()) {
					Bundle inParams = getArguments();
					if (inParams != null && inParams.containsKey("id")) {
						// The id may be passed either as an int or as a string
						int id = inParams.getInt("id", -1);
						if (id < 0) {
							id = Integer.valueOf(inParams.getString("id"));
							L.d("CSF str: id" + id);
						}

						// The segment found here goes straight to initUi, where the pager reads
						// segment.categories.
						Segment segment = catalog.getSegmentById(id);
						initUi(view, catalog, segment);
					} else {
						L.e("Error params empty");
					}
				}
			}

			@Override
			public void onErrorSync(Exception e) {
				L.d("onErrorSync");

				if (isAlive()) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().onBackPressed();
						}
					};
					PopupManager.catalogueNetworkError(getContext(), onClickListener);
				}
			}
		});

		// Looked up in this fragment's own layout; the listener only logs system UI visibility
		// changes.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					L.d("visibility: " + visibility);
				}
			});
		}
	}

	private void initUi(View view, CatalogModel catalog, Segment segment) {
		L.d("initUi");
		// The menu is built first because the page-change listener set in
		// initCatalogueCatPagerAdapter collapses menuMultipleActions.
		initFab(view, catalog);
		initCatalogueCatPagerAdapter(segment);
	}

	public void initFab(View view, CatalogModel catalog) {
		L.d("initFab");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against the root cast to CoordinatorLayout without attaching it, so the root
		// must be a CoordinatorLayout. The menu is added by hand below with bottom-right gravity.
		menuMultipleActions = (FloatingActionsMenu) inflater.inflate(R.layout.catalogue_fab, (CoordinatorLayout) view, false);

		CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
				CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);

		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		menuMultipleActions.setLayoutParams(lp);

		((ViewGroup) view).addView(menuMultipleActions);

		// One mini button per showcase segment
		for (Segment s : catalog.getShowCaseSegment()) {
			FloatingActionButton action = new FloatingActionButton(getContext());
			action.setSize(FloatingActionButton.SIZE_MINI);
			action.setColorNormalResId(R.color.catalogue_fab_button_el);
			action.setColorPressedResId(R.color.catalogue_fab_button_el_press);
			// A segment whose ident is none of these six gets no icon from this switch but still
			// gets a button.
			switch (s.ident) {
				case "mobile-devices":
					action.setIcon(R.drawable.cat_mobile);
					break;
				case "cameras-and-camcorders":
					action.setIcon(R.drawable.cat_camera);
					break;
				case "home-appliances":
					action.setIcon(R.drawable.cat_elet);
					break;
				case "it":
					action.setIcon(R.drawable.cat_stamp);
					break;
				case "memory-storage":
					action.setIcon(R.drawable.cat_mem);
					break;
				case "tv-av":
					action.setIcon(R.drawable.cat_tv);
					break;
			}
			action.setStrokeVisible(false);

			// Each button's listener keeps its own segment, so tapping it rebuilds the pager with
			// that segment's categories.
			action.setOnClickListener(new SegmentClick(s));
			menuMultipleActions.addButton(action);
		}
	}

	/**
	 * Declared as an inner class so that onClick can call the fragment's
	 * initCatalogueCatPagerAdapter.
	 */
	public class SegmentClick implements View.OnClickListener {
		Segment s;

		public SegmentClick(Segment s) {
			this.s = s;
		}

		@Override
		public void onClick(View v) {
			initCatalogueCatPagerAdapter(s);
		}
	}

	CategoriesPagerAdapter adapter = null;

	public void initCatalogueCatPagerAdapter(Segment segment) {
		// A new adapter on the child fragment manager is created on every call, so switching
		// segments replaces all tabs. This fragment is handed to the adapter along with the
		// categories.
		adapter = new CategoriesPagerAdapter(getChildFragmentManager(), getActivity(), segment.categories, this);
		pager = (ViewPager) view.findViewById(R.id.catalogue_pager);
		pager.setAdapter(adapter);

		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.catalogue_tabs);
		// Runs after setAdapter so that the tabs are created from the adapter's pages.
		tabLayout.setupWithViewPager(pager);


		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any page swipe closes an expanded floating menu; this runs on every scroll
				// callback, not once per swipe.
				menuMultipleActions.collapse();

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public String getFragmentName() {
		return "Catalogo Segmento";
	}

	@Override
	public void onResume() {
		Bundle inParams = getArguments();
		// Same string-or-boolean handling as in CatalogueHomeFragment. A Boolean true or the text
		// "true" selects the shop-online title; anything else, including a missing key, gives the
		// default catalog title.
		if (inParams != null && inParams.containsKey(CatalogueHomeFragment.TYPE_SHOP_ONLINE) && Boolean.parseBoolean(String.valueOf(inParams.get(CatalogueHomeFragment.TYPE_SHOP_ONLINE)))) {
			((MainActivityV3) getActivity()).changeTitle(getString(R.string.shop_online));
		} else
			((MainActivityV3) getActivity()).changeTitle("Sfoglia il catalogo");
		super.onResume();
		((MainActivityV3) getActivity()).activeMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setToolbar(View view) {
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar, R.color.section_status_bar);
	}

	/**
	 * Tracks the state last requested through showCatalogueFab, not the view's actual visibility;
	 * it starts true because the menu is visible when added.
	 */
	boolean fabVisible = true;

	/**
	 * Does nothing before initFab has created the menu. For example, two hide requests in a row
	 * start the dwindle animation only once: the first sets fabVisible to false, and the second
	 * finds it already false.
	 */
	public void showCatalogueFab(boolean show) {
		if (menuMultipleActions != null) {
			if (show) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Made visible when the grow animation starts, because the hide path
						// leaves the menu INVISIBLE.
						menuMultipleActions.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				if (!fabVisible) {
					fabVisible = true;
					menuMultipleActions.startAnimation(animation);
				}
			} else {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dwindle);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Set only after the shrink animation ends, so the animation can play out
						// before the menu disappears.
						menuMultipleActions.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				if (fabVisible) {
					fabVisible = false;
					// Collapsed first so that an expanded menu does not stay open while hidden.
					menuMultipleActions.collapse();
					menuMultipleActions.startAnimation(animation);
				}
			}
		}
	}
}
