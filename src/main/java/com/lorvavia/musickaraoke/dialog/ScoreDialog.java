/*
 * Shows the final score in a dialog that cannot be cancelled. A click on the quit or restart
 * button dismisses the dialog and passes that button's view id to the listener.
 */
package com.lorvavia.musickaraoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.listener.ProgressListener;

/**
 * A dialog that shows the final results.
 */
public class ScoreDialog extends Dialog implements View.OnClickListener
{
    private ProgressListener listener;

    private TextView messageView;

    public ScoreDialog(Context context, ProgressListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_score);
        this.listener = listener;
        // The message view is looked up once here, after the layout is set, so showScore can write
        // to it.
        bindViews();
        // Prevent canceling
        setCancelable(false);
    }

    /**
     * Shows the integer as decimal text, so 87 becomes "87". The quit and restart buttons only get
     * their click handler here, so they do nothing until this has been called.
     */
    public void showScore(int score) {
        messageView.setText(score + "");

        findViewById(R.id.myTextViewQuit).setOnClickListener(this);
        findViewById(R.id.myTextViewRestart).setOnClickListener(this);
    }

    private void bindViews() {
        messageView = (TextView) findViewById(R.id.myTextViewMsg);
    }

    @Override
    public void onClick(View view) {
        dismiss();

        if (this.listener != null) {
            this.listener.onProgress(view.getId());
        }
    }
}
