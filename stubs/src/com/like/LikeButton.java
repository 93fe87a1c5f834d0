package com.like;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/** Stand-in for the Like Button library: a toggle that shows "Liked" on red or "Like" on grey. */
public class LikeButton extends AppCompatTextView {

    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        super(context);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setTextSize(10);
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the library, which swaps an icon and animates, a click here only flips
                // the flag, relabels the text and calls the listener.
                liked = !liked;
                showState();
                if (listener != null) {
                    if (liked) {
                        listener.liked(LikeButton.this);
                    } else {
                        listener.unLiked(LikeButton.this);
                    }
                }
            }
        });
    }

    /** Sets and shows the state without telling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    private void showState() {
        setText(liked ? "Liked" : "Like");
        setBackgroundColor(liked ? Color.RED : Color.GRAY);
    }
}
