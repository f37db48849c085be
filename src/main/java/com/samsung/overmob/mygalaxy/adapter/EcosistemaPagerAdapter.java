/*
 * Supplies seven EcosistemaPage fragments, each told its index through the bundle key
 * ecosistema_page_position, and an icon-only tab title for each page. Fragments are cached by
 * position in mFragments, so getItem returns the same instance for a position once it has been
 * created. getItemPosition returns POSITION_NONE, so the pager treats every page as changed when
 * notifyDataSetChanged is called.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.fragment.ecosistema.EcosistemaPage;

import java.util.ArrayList;
import java.util.HashMap;

public class EcosistemaPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Position-to-fragment cache filled by createFragment and read by getItem.
	 */
	private final HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

	/**
	 * Icons in page order, indexed by position in getPageTitle; its seven entries match getCount.
	 */
	ArrayList<Integer> icon = new ArrayList<Integer>() {
		{
			add(R.drawable.ic_eco_gear);
			add(R.drawable.ic_eco_vr);
			add(R.drawable.ic_eco_audio);
			add(R.drawable.ic_eco_tv);
			add(R.drawable.ic_eco_ac);
			add(R.drawable.ic_eco_wash);
			add(R.drawable.ic_eco_tab);
		}
	};

	private Context context;

	public EcosistemaPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment ret;
		if (!mFragments.containsKey(position)) {
			ret = createFragment(position);
		} else
			ret = mFragments.get(position);

		return ret;
	}

	public Fragment createFragment(int position) {

		Bundle b = new Bundle();
		b.putInt("ecosistema_page_position", position);
		Fragment ret = new EcosistemaPage();
		ret.setArguments(b);

		mFragments.put(position, ret);
		return ret;
	}

	@Override
	public int getCount() {
		// Fixed at 7, equal to the number of icons; a larger value would run past the icon list in
		// getPageTitle.
		return 7;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		Drawable image = ContextCompat.getDrawable(context, icon.get(position));
		// A drawable's bounds start at zero size, so the intrinsic size is set here for the span
		// to draw it.
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		// The single space is a placeholder character that the ImageSpan over index 0 to 1 draws
		// as the icon.
		SpannableString sb = new SpannableString(" ");
		ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sb;
	}

}
