/*
 * Maps pager positions straight onto a list of fragments given at construction: page i is
 * fragments.get(i), and the page count is the list size.
 */
package com.pribenor.star;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of MainActivity's view pager: one per fragment, in list order.
 */
public class Adapter_MainFragemnt extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public Adapter_MainFragemnt(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so the caller's later changes show up in getCount.
        // FragmentPagerAdapter calls getItem only for pages it has not created yet.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
