package com.afollestad.materialdialogs;

/** Stand-in for the Material Dialogs library: dialog button kinds. */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
