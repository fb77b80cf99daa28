/*
 * Supplies four pages, one fragment for each key "0" to "3", each built through
 * SeeHowItWorksFragment.newInstance.
 */
package com.mitazo.app.directionalviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SeeHowItWorksAdapter extends FragmentPagerAdapter {
    /**
     * The key count sets getCount, and each key picks that page's layout in the fragment.
     */
    protected static final String[] PAGE_IDS = new String[] {"0" , "1", "2", "3"};
   
    public SeeHowItWorksAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return SeeHowItWorksFragment.newInstance(PAGE_IDS[position]);
    }

    @Override
    public int getCount() {
        return PAGE_IDS.length;
    }
}
