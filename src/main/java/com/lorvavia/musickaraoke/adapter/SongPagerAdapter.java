/*
 * Feeds a view pager from a list of FragmentTab entries: page n is the fragment held by the nth
 * tab, and the page count is the list size. Every page is reported as changed, so a data refresh
 * rebuilds all pages.
 */
package com.lorvavia.musickaraoke.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvavia.musickaraoke.model.FragmentTab;

import java.util.ArrayList;

public class SongPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<FragmentTab> fragments;

    public SongPagerAdapter(FragmentManager fm, ArrayList<FragmentTab> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment the tab already holds rather than building a new one, so callers
        // such as RecordingAdapter reach the same fragment instance each time.
        return fragments.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is recreated on refresh
        return POSITION_NONE;
    }

}
