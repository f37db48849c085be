/*
 * Provides a ViewPager with one CatalogueCategoryPage per Category, titled with the category's
 * name. Each page gets the category id as its "id" argument plus a direct reference to the owning
 * CatalogueSegmentFragment. createFragment builds and logs a page only when getItem finds no entry
 * for that position in the position-keyed map; later requests reuse the stored instance. Returning
 * POSITION_NONE makes the pager treat every page as changed after a data-set change.
 */
package com.samsung.overmob.mygalaxy.adapter.catalogue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.overmob.mygalaxy.data.catalog.Category;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueCategoryPage;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSegmentFragment;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesPagerAdapter extends FragmentStatePagerAdapter {
    public final static String SUBCATEGORY_ID = "SUBCATEGORY_ID";
    /**
     * Held by reference, not copied, so changes to the caller's list change getCount and the page
     * titles.
     */
    private final ArrayList<Category> values;
    private Context context;
    private final HashMap<Integer, CatalogueCategoryPage> mFragments = new HashMap<>();
    private CatalogueSegmentFragment parent;

    public CategoriesPagerAdapter(FragmentManager fragmentManager, Context c, ArrayList<Category> items, CatalogueSegmentFragment parent ) {
        super(fragmentManager);
        this.context = c;
        values = items;
        this.parent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        CatalogueCategoryPage ret;
        if (!mFragments.containsKey(position))
            ret = createFragment(position);
        else
            ret = mFragments.get(position);
        return ret;
    }

    /**
     * Both the cache and getItem depend on this storing the new page under its position before
     * returning it.
     */
    public CatalogueCategoryPage createFragment(int position) {
        CatalogueCategoryPage ret = new CatalogueCategoryPage();
        Bundle b = new Bundle();
        b.putInt("id", values.get(position).getId());
        ret.setArguments(b);
        // The parent link is set on the instance directly rather than through the arguments
        // Bundle.
        ret.setParent(parent);
        L.d("Category adapter creo frag: " + position + " " + ret);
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
        return values.get(position).name;
    }

}
