/*
 * Feeds a ViewPager with one ProductPageFragment per device in the CRM device list. Each page gets
 * its device, the user's PIN and a flag telling whether it is the page picked when the adapter was
 * built. getItem builds a page through createFragment on the first request for a position and
 * later returns the instance kept in the position-keyed map. The page count follows the live
 * device list size, and POSITION_NONE makes the pager rebuild its pages on every data-set change.
 */
package com.samsung.overmob.mygalaxy.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.overmob.mygalaxy.data.crm.CrmDeviceV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmDevicesV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.user.ProductPageFragment;

import java.util.HashMap;

public class ProductPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private CrmDevicesV3 devicesV3;
    private CrmUserDataV3 userDataV3;
    private final HashMap<Integer, Fragment> mFragments = new HashMap<>();
    int pos = 0;

    public ProductPagerAdapter(FragmentManager fragmentManager, Context c, CrmDevicesV3 devices, CrmUserDataV3 user, int selectedPos ) {
        super(fragmentManager);
        this.context = c;
        this.devicesV3 = devices;
        this.userDataV3 = user;
        this.pos = selectedPos;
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
        ProductPageFragment ret = new ProductPageFragment();
        // The cast assumes the device list holds CrmDeviceV3 objects; any other element type
        // throws ClassCastException here.
        ret.setDevice((CrmDeviceV3) devicesV3.getDevices().get(position));
        ret.setPin(userDataV3.getPin());
        // Only the page matching the constructor's selectedPos is flagged: with selectedPos 2,
        // page 2 gets true and every other page false.
        ret.setSelected(position == pos);
        mFragments.put(position, ret);
        return ret;
    }

    @Override
    public int getCount() {
        return devicesV3.getDevices().size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
