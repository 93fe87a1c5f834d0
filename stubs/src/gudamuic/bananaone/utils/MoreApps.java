package gudamuic.bananaone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the bananaone library's more-apps helper: opens the store search for this package. */
public class MoreApps {

    /** The index is unused in this stand-in. */
    public static void open(Context context, int index) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
