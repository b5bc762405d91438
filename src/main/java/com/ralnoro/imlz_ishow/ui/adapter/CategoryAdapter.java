/*
 * Pager adapter that serves pre-built fragments and titles straight from the caller's list. It
 * creates nothing itself, and it does not keep the context argument.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoro.imlz_ishow.bean.Category;

import java.util.List;

/**
 * Pages of a category tab: one fragment per Category, with Category.title as the page title that
 * PagerSlidingTabStrip shows.
 */
public class CategoryAdapter extends FragmentPagerAdapter {
    private final List<Category> list;

    public CategoryAdapter(FragmentManager fm, Context context, List<Category> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
        // Category must carry its own distinct fragment instance.
        return list.get(position).fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).title;
    }
}
