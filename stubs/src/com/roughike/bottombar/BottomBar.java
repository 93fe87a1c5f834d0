package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Stand-in for the BottomBar library: a horizontal bar whose tabs are its child views. */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onTabSelected(v.getId());
                    }
                }
            });
        }
    }

    /** Selects the tab at this position without telling the listener. */
    public void a(int position) {
        select(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        // Unlike the library, which by default reports the current tab as soon as a listener is
        // set, this stub only stores the listener.
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
