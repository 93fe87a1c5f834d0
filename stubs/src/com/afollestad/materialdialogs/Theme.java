package com.afollestad.materialdialogs;

/** Stand-in for the Material Dialogs library: dialog themes. */
public enum Theme {
    LIGHT
}
