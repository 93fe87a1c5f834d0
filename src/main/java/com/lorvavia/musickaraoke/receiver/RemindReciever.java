/*
 * Posts a reminder notification when this broadcast arrives, choosing the text from how many
 * calendar days have passed since the last recorded open. The last-open time comes from
 * AppPreferences. The notification uses the launcher icon and app name as its icon and title, and
 * NotificationHelper sets it to open MainActivity.
 */
package com.lorvavia.musickaraoke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.activity.MainActivity;

import gudamuic.bananaone.util.AppPreferences;
import gudamuic.bananaone.util.NotificationHelper;

import java.util.Calendar;

public class RemindReciever extends BroadcastReceiver {

    /**
     * Only the first two entries are ever chosen in onReceive.
     */
    private final String[] messages = {"Haven't heard from you for days, click to launch me now.",
            "Haven't heard from you for a long time", "You haven't open me for a long time, click to open now,:)" };

    @Override
    public void onReceive(Context context, Intent intent) {

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        String title = context.getString(R.string.app_name);

        Calendar now = Calendar.getInstance();
        long savedInMillis = AppPreferences.getInstance(context).getLastOpenedTime();
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(savedInMillis);


        // A stored time of zero or less means no open was recorded, so the first message is shown
        // right away.
        if (savedInMillis > 0) {
            // For example, saved on Dec 30 (day 364 of a 365-day year) and now Jan 2 (day 2) gives
            // 2 - 364 = -362, and the loop below adds 365 to reach 3.
            int days = now.get(Calendar.DAY_OF_YEAR) - saved.get(Calendar.DAY_OF_YEAR);
            // Adds the length of each year crossed so the two day-of-year values line up;
            // getActualMaximum counts 366 for leap years.
            while (saved.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                days += saved.getActualMaximum(Calendar.DAY_OF_YEAR);
                saved.add(Calendar.YEAR, 1);
            }
            // A result of zero (opened today) posts nothing.
            if (days >= 1 && days <= 3) {
                NotificationHelper.showNotification(context, title, messages[0], icon, MainActivity.class);
            } else if (days > 3)
                NotificationHelper.showNotification(context, title, messages[1], icon, MainActivity.class);
        } else {
            NotificationHelper.showNotification(context, title, messages[0], icon, MainActivity.class);
        }
    }
}
