package com.lorvavia.musickaraoke.widget.lyric.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar inside DynamicSeekBarView, whose thumb can be set from a drawable at a given size.
 */
public class CustomSeekBar extends SeekBar {
    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawable is drawn into a square bitmap of size pixels, which becomes the thumb.
     */
    public void setThumbDrawable(int resId, int size) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        setThumb(new BitmapDrawable(getResources(), bitmap));
    }
}
