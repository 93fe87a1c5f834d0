/*
 * Shows either a loading panel or a connection-lost panel, both inflated from one layout, and
 * passes taps on the connection-lost panel to a retry listener the caller sets. setLoading
 * switches which panel is visible and records the state that the tap handler checks. Taps made
 * while loading, or before any listener is set, are dropped. Which panel shows before the first
 * setLoading call depends on the layout itself.
 */
package com.lorvavia.musickaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavia.musickaraoke.R;

public class LoadingLayout extends LinearLayout {
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private LinearLayout connectionLostLayout;
    private TextView errorMessage;
    private OnClickListener retryListener;
    /**
     * Starts true, so retry taps are ignored until setLoading(false) is called.
     */
    private boolean loading = true;

    public LoadingLayout(Context context) {
        super(context);
        // Attaching to this view makes the inflated panels its children, which bindViews needs
        // before it can look them up by id.
        LayoutInflater.from(context).inflate(R.layout.loading_data_layout, this, true);
        retryListener = null;
        bindViews();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_data_layout, this, true);
        retryListener = null;
        bindViews();
    }

    private void bindViews() {
        connectionLostLayout = (LinearLayout) findViewById(R.id.ll_connection_lost);
        errorMessage = (TextView) findViewById(R.id.tv_error_message);
        loadingLayout = (LinearLayout) findViewById(R.id.myLayoutLoading);
        loadingText = (TextView) findViewById(R.id.myTextViewLoading);
        connectionLostLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null && !loading) {
                    retryListener.onClick(v);
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            connectionLostLayout.setVisibility(View.GONE);
        }else {
            loadingLayout.setVisibility(View.GONE);
            connectionLostLayout.setVisibility(View.VISIBLE);
        }
        // Stored after the visibility change so the tap guard matches the panel now on screen.
        this.loading = loading;
    }

    public void setLoadingMessage(String message){
        loadingText.setText(message);
    }

    public void setOnclick(OnClickListener listener){
        this.retryListener = listener;
    }
}
