/*
 * Supplies the home screen's pager fragments, with the page count given at construction.
 */
package com.norsalix.game.colorfy.activities.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsalix.game.colorfy.activities.LibraryFragment;

/**
 * Pages of the home screen: the library first, then my art.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * With a count of 1 only the library page exists; the enum values double as page positions.
     */
    private final int pageCount;

    public enum Tab {
        HOME(0),
        MY_ART(1);

        private final int value;

        Tab(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public HomePagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than MY_ART's 1 gets a new library fragment; FragmentPagerAdapter
        // calls this only when it holds no fragment for the position yet.
        if (position == Tab.MY_ART.getValue()) {
            return new MyArtFragment();
        }
        return new LibraryFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
