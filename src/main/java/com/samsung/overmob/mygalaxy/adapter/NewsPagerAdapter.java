/*
 * Supplies a ViewPager with one NewsListFragment page per string in the tag list, and uses that
 * string both as the page title and as the fragment's "page_tag" argument. getItem builds a page
 * through createFragment only the first time a position is asked for, then returns the same
 * instance from the position-keyed map. Because getItemPosition reports every page as changed, the
 * pager drops and re-requests its pages after each data-set change.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.overmob.mygalaxy.fragment.news.NewsListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<String> tags;
    /**
     * Filled only by createFragment, keyed by page position; entries are never removed here.
     */
    private final HashMap<Integer, Fragment> mFragments = new HashMap<>();

    public NewsPagerAdapter(FragmentManager fragmentManager, Context c, ArrayList<String> tags ) {
        super(fragmentManager);
        this.context = c;
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;
        if (!mFragments.containsKey(position))
            ret = createFragment(position);
        else
            ret = mFragments.get(position);
        return ret;
    }

    public Fragment createFragment(int position) {
        Fragment ret = new NewsListFragment();
        Bundle b = new Bundle();
        b.putString("page_tag", tags.get(position));
        ret.setArguments(b);
        mFragments.put(position, ret);
        return ret;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position);
    }

}
