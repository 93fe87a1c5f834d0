package gudamuic.bananaone.base;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import gudamuic.bananaone.model.RemoteSong;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the bananaone library's base application: holds the remote songs and schedules the daily reminder. */
public class BaseApplication extends Application {

    public static final String ACTION_REMIND = "gudamuic.bananaone.action.REMIND";

    private final List<RemoteSong> remoteSongs = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleReminder();
    }

    /** The application's own list; empty until something adds to it. */
    public List<RemoteSong> getRemoteSongs() {
        return remoteSongs;
    }

    private void scheduleReminder() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(ACTION_REMIND).setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
