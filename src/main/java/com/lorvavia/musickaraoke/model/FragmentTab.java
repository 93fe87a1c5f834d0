package com.lorvavia.musickaraoke.model;

import android.support.v4.app.Fragment;

/**
 * A page of the main pager: its title and its fragment.
 */
public class FragmentTab {
    private String title;
    private Fragment fragment;

    public FragmentTab(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
