package gudamuic.bananaone.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the bananaone library's preferences: keeps the last-opened time. */
public class AppPreferences {

    private static final String KEY_LAST_OPENED = "last_opened_time";

    private final SharedPreferences prefs;

    private AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** A new instance on every call, so no stale context is kept. */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context.getSharedPreferences("bananaone", Context.MODE_PRIVATE));
    }

    public long getLastOpenedTime() {
        return prefs.getLong(KEY_LAST_OPENED, 0);
    }

    public void setLastOpenedTime(long millis) {
        prefs.edit().putLong(KEY_LAST_OPENED, millis).apply();
    }
}
