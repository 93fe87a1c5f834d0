package gudamuic.bananaone.dialog;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the bananaone library's share dialog: opens the system share chooser. */
public class ShareDialog {

    public enum ShareType { TEXT }

    private final Activity activity;
    private final ShareType type;
    private final String text;

    public ShareDialog(Activity activity, ShareType type, String text) {
        this.activity = activity;
        this.type = type;
        this.text = text;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
