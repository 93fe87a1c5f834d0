package gudamuic.bananaone.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import gudamuic.bananaone.ads.AdManager;
import gudamuic.bananaone.flow.ActionRunner;
import gudamuic.bananaone.util.AppPreferences;

/** Stand-in for the bananaone library's base activity: sets up the helpers and stores the last-opened time. */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected AdManager adManager;
    protected ActionRunner actionRunner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        adManager = new AdManager(this);
        actionRunner = new ActionRunner(this);
        AppPreferences.getInstance(this).setLastOpenedTime(System.currentTimeMillis());
    }

    /** Called by HomeActivity; does nothing here, as there are no ads to load. */
    protected void initAds() {
    }
}
