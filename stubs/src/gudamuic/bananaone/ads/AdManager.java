package gudamuic.bananaone.ads;

import android.app.Activity;

/** Stand-in for the bananaone library's ad manager: shows no ad and reports it dismissed at once. */
public class AdManager {

    public interface Callback {
        void onAdDismissed(boolean completed);
    }

    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void showAd(Callback callback) {
        callback.onAdDismissed(true);
    }
}
