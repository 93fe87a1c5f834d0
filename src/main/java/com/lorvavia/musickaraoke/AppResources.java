package com.lorvavia.musickaraoke;

/**
 * Resource arrays that aapt does not put in R in the order the code reads them.
 */
public final class AppResources {

    public static final class Styleable {
        /**
         * DynamicSeekBarView's attributes, in the index order that DynamicSeekBarView.init reads.
         */
        public static final int[] DynamicSeekBarView = {
                R.attr.infoBackground,
                R.attr.infoText,
                R.attr.infoCornerRadius,
                R.attr.infoWidth,
                R.attr.infoTextColor,
                R.attr.infoTextSize,
                R.attr.infoHide,
                R.attr.seekMax,
                R.attr.seekProgress,
                R.attr.seekProgressBackTint,
                R.attr.seekProgressTint,
                R.attr.seekProgressDrawable,
                R.attr.thumbDrawable,
                R.attr.thumbSize
        };
    }
}
