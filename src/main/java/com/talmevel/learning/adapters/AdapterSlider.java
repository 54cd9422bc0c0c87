/*
 * Serves a ready-made list of fragments to a ViewPager, page i being fragment i. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is moved to resumed; the others stay
 * started.
 */
package com.talmevel.learning.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a slider, one given fragment per page.
 */
public class AdapterSlider extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;

    public AdapterSlider(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }
}
