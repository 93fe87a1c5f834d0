package gudamuic.bananaone.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** Stand-in for the bananaone library's ad dialog: a plain exit dialog without ads. */
public class AdDialog {

    public enum Kind { TYPE_3 }

    private final Activity activity;
    private final Kind kind;

    /** The flag is unused in this stand-in. */
    public AdDialog(Activity activity, Kind kind, boolean flag) {
        this.activity = activity;
        this.kind = kind;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
