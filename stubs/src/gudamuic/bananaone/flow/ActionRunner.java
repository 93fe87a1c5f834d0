package gudamuic.bananaone.flow;

import android.app.Activity;

/** Stand-in for the bananaone library's action runner: completes at once. */
public class ActionRunner {

    public interface Callback {
        void onComplete(boolean isGranted);
    }

    private final Activity activity;

    public ActionRunner(Activity activity) {
        this.activity = activity;
    }

    public void run(Callback callback) {
        callback.onComplete(true);
    }
}
