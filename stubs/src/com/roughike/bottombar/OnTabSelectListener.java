package com.roughike.bottombar;

/** Stand-in for the BottomBar library: tab selection listener. */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
