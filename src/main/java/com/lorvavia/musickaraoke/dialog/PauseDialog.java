/*
 * Shows a full-screen pause menu that cannot be cancelled, with four text buttons. Every button
 * goes to the same click handler, which closes the dialog and passes the clicked view's id to the
 * listener. The caller chooses whether the save-early button is shown.
 */
package com.lorvavia.musickaraoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.listener.ProgressListener;

/**
 * Dialog for the player pause state.
 */
public class PauseDialog extends Dialog implements View.OnClickListener {
    // Listener.
    private ProgressListener listener;

    // Constructor.
    public PauseDialog(Context context, ProgressListener listener, boolean showSaveEarly) {
        // Uses a no-title black theme over a transparent background. The layout must be set before
        // setupButtons looks up its views.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_pause);
        this.listener = listener;
        setupButtons(showSaveEarly);
        // Turning off cancel means back presses and outside taps do nothing, so a button is the
        // only way out.
        setCancelable(false);
    }

    // Runs when the layout buttons are clicked.
    @Override
    public void onClick(View view) {
        // Dismisses first, so the dialog is already closing when the listener reacts to the button
        // id.
        dismiss();

        if (this.listener != null) {
            this.listener.onProgress(view.getId());
        }
    }

    private void setupButtons(boolean showSaveEarly) {
        findViewById(R.id.myTextViewKeepSinging).setOnClickListener(this);
        findViewById(R.id.myTextViewSaveEarly).setOnClickListener(this);
        findViewById(R.id.myTextViewQuit).setOnClickListener(this);
        findViewById(R.id.myTextViewRestart).setOnClickListener(this);

        // When hidden, the button still has its listener attached, but it takes no space and
        // cannot be tapped.
        if (!showSaveEarly) {
            findViewById(R.id.myTextViewSaveEarly).setVisibility(View.GONE);
        }  else {
            findViewById(R.id.myTextViewSaveEarly).setVisibility(View.VISIBLE);
        }
    }
}
