/*
 * Builds the home tabs from values, a list of fragment class simple names: createFragment maps
 * each name to a new instance of the matching home fragment and caches it by position. Tab titles
 * show only an icon taken from the icon list by position, except position 2, whose icon switches
 * to ic_live_new when structure.thereIsNewLive() is true. getItemPosition returns POSITION_NONE,
 * so the pager treats every page as changed when notifyDataSetChanged is called.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.fragment.home.ContentCatalogueFragment;
import com.samsung.overmob.mygalaxy.fragment.home.ContentEcosistemaFragment;
import com.samsung.overmob.mygalaxy.fragment.home.ContentLandingFragment;
import com.samsung.overmob.mygalaxy.fragment.home.ContentLiveFragment;
import com.samsung.overmob.mygalaxy.fragment.home.ContentSupportoFragment;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Position-to-fragment cache; getItem returns a cached instance before creating a new one.
	 */
	private final HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

	/**
	 * Five icons indexed by position in getPageTitle, so values should hold no more than five
	 * names.
	 */
	ArrayList<Integer> icon = new ArrayList<Integer>() {
		{
			add(R.drawable.ic_home);
			add(R.drawable.ic_catalogue);
			add(R.drawable.ic_live);
			add(R.drawable.ic_ecosistema);
			add(R.drawable.ic_assistenza);
		}
	};

	private Context context;
	private final ArrayList<String> values;
	private TabLayout tabLayout;

	private Structure structure;

	public HomePagerAdapter(FragmentManager fm, Context context, ArrayList<String> list, TabLayout tabLayout, Structure structure) {
		super(fm);
		this.context = context;
		this.values = list;
		this.tabLayout = tabLayout;
		this.structure = structure;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment ret;
		if (!mFragments.containsKey(position)) {
			ret = createFragment(position);
		} else {
			ret = mFragments.get(position);
		}

		return ret;

	}

	/**
	 * With values ["ContentLandingFragment", "ContentLiveFragment"], position 1 yields a new
	 * ContentLiveFragment; a name matching none of the five leaves ret null, and that null is
	 * cached and returned.
	 */
	public Fragment createFragment(int position) {
		Fragment ret = null;

		if (values.get(position).equals(ContentLandingFragment.class.getSimpleName())) {
			ret = new ContentLandingFragment();
		} else if (values.get(position).equals(ContentCatalogueFragment.class.getSimpleName())) {
			ret = new ContentCatalogueFragment();
		} else if (values.get(position).equals(ContentEcosistemaFragment.class.getSimpleName())) {
			ret = new ContentEcosistemaFragment();
		} else if (values.get(position).equals(ContentSupportoFragment.class.getSimpleName())) {
			ret = new ContentSupportoFragment();
		} else if (values.get(position).equals(ContentLiveFragment.class.getSimpleName())) {
			ret = new ContentLiveFragment();
		}

		L.d("Category adapter creo frag: " + position + " " + ret);

		// Cached so later getItem calls for this position return this instance.
		mFragments.put(position, ret);

		L.d("Category adapter mFragments.add");
		return ret;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		Drawable image;

		// Position 2 is the ic_live slot in the icon list, the only tab whose icon depends on
		// structure.
		if (position != 2) {
			image = ContextCompat.getDrawable(context, icon.get(position));
		} else {
			if (structure.thereIsNewLive()) {
				image = ContextCompat.getDrawable(context, R.drawable.ic_live_new);
			} else {
				image = ContextCompat.getDrawable(context, icon.get(position));
			}
		}

		// Bounds start at zero size, so the intrinsic size is set before the drawable goes into
		// the span.
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		SpannableString sb = new SpannableString(" ");
		ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sb;

	}
}
