package com.mitazo.app.directionalviewpager;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

public class SeeHowItWorksAdapter extends p {
    /**
     * Each id picks a layout in SeeHowItWorksFragment, and the array length is the page count. A
     * new page needs both an id here and a matching branch there.
     */
    protected static final String[] PAGE_IDS = new String[] {"0" , "1", "2", "3"};
   
    public SeeHowItWorksAdapter(l fm) {
        super(fm);
    }

    @Override
    public g a(int position) {
        return SeeHowItWorksFragment.newInstance(PAGE_IDS[position]);
    }

    @Override
    public int b() {
        return PAGE_IDS.length;
    }
}
