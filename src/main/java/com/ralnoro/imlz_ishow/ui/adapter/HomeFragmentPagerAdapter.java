/*
 * Pager adapter that returns the caller's fragments by index, holding the list by reference.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The four home tabs of MainActivity, in the order of the list.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> list;

    /**
     * FragmentPagerAdapter keeps the fragments it has already built, so reordering this list
     * afterwards does not move a page that already exists.
     */
    public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
