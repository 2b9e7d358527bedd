package com.galsator.batterylonglife.charge;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Page 0 is the battery page and page 1 the optimize page; the count follows the tabs.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;

    public TabPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new BatteryChargeFragment();
        }
        return new OptimizeFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
