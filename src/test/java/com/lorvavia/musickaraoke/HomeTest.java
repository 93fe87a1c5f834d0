/*
 * Robolectric tests of the Home screen and what hangs off it: the three list entries opening
 * MainActivity with a TYPE extra, the rate, share and more intents, and the exit dialog on back.
 * They also cover the More tab's list of remote apps and its retry, and the application's daily
 * reminder. Most tests reach Home through firstStart. The More-tab tests put entries into the
 * application's remote list before MainActivity opens. The reminder tests fire the alarm the
 * application scheduled and read back the posted notification.
 */
package com.lorvavia.musickaraoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvavia.musickaraoke.activity.MainActivity;

import gudamuic.bananaone.model.RemoteSong;
import gudamuic.bananaone.util.AppPreferences;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Harness {

    /**
     * Set by each test before tap is used, because tap reads from it.
     */
    private Activity home;

    /**
     * Clicks the view and idles the main looper so the posted work runs. It returns the intent of
     * the next started activity, or null if none was started.
     */
    private Intent tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeButtonsOpenTabsStoreShareMoreAndExitDialog() throws Exception {
        home = firstStart();
        String pkg = home.getPackageName();
        int[] entries = {R.id.myTextViewSingNow, R.id.myTextViewFavourite, R.id.myTextViewListRecord};
        // The TYPE extra equals the entry's index in entries: 0 for sing now, 1 for favourites and
        // 2 for recordings.
        for (int type = 0; type < 3; type++) {
            Intent main = tap(entries[type]);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(type, main.getIntExtra("TYPE", -1));
            // null here shows that each tap started exactly one activity.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        Intent rate = tap(R.id.myImageButtonRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        Intent chooser = tap(R.id.myImageButtonShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the application_url string followed by the package name.
        assertEquals(home.getString(R.string.application_url) + pkg, send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(Intent.ACTION_VIEW, tap(R.id.myImageButtonMore).getAction());

        // Back opens a confirm dialog instead of finishing, and only its positive button finishes
        // Home.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /** Opens MainActivity from Home and moves to the More tab; returns the tab's view. */
    private View openMoreTab(MainActivity[] main) throws Exception {
        // Storage permissions are granted before MainActivity starts, so it has them from the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = firstStart();
        home.findViewById(R.id.myTextViewSingNow).performClick();
        main[0] = follow(home);
        main[0].findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 3 is the More tab, as the pager's current item confirms in the test below.
        return main[0].pagerAdapter.getItem(3).getView();
    }

    /**
     * Returns the clickable card inside the laid-out row rather than the row itself.
     */
    private static View card(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.myCardViewRoot);
    }

    @Test
    public void moreTabCardsOpenInstalledAppOrLinkAndIgnoreEmptyLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This app is registered with a launcher filter, so the package manager can produce a
        // launch intent for it.
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = launcher.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Entries added to the application's list before MainActivity opens are shown by the More
        // tab without loading.
        List<RemoteSong> remote = ((MainApplication) app).getRemoteSongs();
        String png = "http://127.0.0.1:1/none.png";
        remote.add(new RemoteSong(launcher.getPackageName(), png, "https://example.com/installed"));
        remote.add(new RemoteSong("com.example.absent", png, "https://example.com/absent"));
        remote.add(new RemoteSong(launcher.getPackageName(), png, "")); // installed, yet no link: inert

        MainActivity[] main = new MainActivity[1];
        View tab = openMoreTab(main);
        assertEquals(3, main[0].<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).getCurrentItem());
        // The loading layout is hidden because the list has entries.
        assertEquals(View.GONE, tab.findViewById(R.id.myLoadingLayout).getVisibility());
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());

        card(list, 0).performClick();
        // An installed package opens its launcher activity.
        assertEquals(launcher, shadowOf(main[0]).getNextStartedActivity().getComponent());
        card(list, 1).performClick();
        Intent link = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // A package that is not installed opens its link in a view intent.
        assertEquals("https://example.com/absent", link.getDataString());
        card(list, 2).performClick();
        assertNull(shadowOf(main[0]).getNextStartedActivity());
    }

    @Test
    public void moreTabWithoutEntriesShowsRetryWhoseTapReloads() throws Exception {
        MainActivity[] main = new MainActivity[1];
        View tab = openMoreTab(main);
        View loading = tab.findViewById(R.id.myLoadingLayout);
        View retry = tab.findViewById(R.id.ll_connection_lost);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // With no entries, the loading layout stays visible with the retry control inside it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        ((MainApplication) main[0].getApplication()).getRemoteSongs()
                .add(new RemoteSong("com.example.absent", "http://127.0.0.1:1/none.png", "https://example.com/a"));
        // Retry rereads the application's list, which now holds one entry, and the list and layout
        // update immediately.
        retry.performClick();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(card(list, 0));
    }

    /** Fires the application's daily alarm with this last-opened time (null: leave as stored); returns the posted text. */
    private static String remind(Long lastOpened) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With null, whatever time is already stored is used; in a fresh app nothing has been
        // stored yet.
        if (lastOpened != null) AppPreferences.getInstance(app).setLastOpenedTime(lastOpened);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Subtracts calendar days and keeps the time of day, so 1 means this time yesterday.
     */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    private static final String SOON = "Haven't heard from you for days, click to launch me now.";
    private static final String LONG = "Haven't heard from you for a long time";

    /**
     * The expected texts by days since last opening: none stored gives SOON, the same day gives no
     * notification, 1 to 3 days give SOON, and 4 or more give LONG.
     */
    @Test
    public void dailyReminderMessageFollowsDaysSinceLastOpening() throws Exception {
        assertEquals(SOON, remind(null));         // never opened
        firstStart();                             // Home stores the opening: same day
        assertNull(remind(null));
        assertEquals(SOON, remind(daysAgo(1)));
        assertEquals(SOON, remind(daysAgo(3)));
        assertEquals(LONG, remind(daysAgo(4)));
    }

    /**
     * Runs without firstStart, so only the stored time set in remind decides the message.
     */
    @Test
    public void reminderCountsDaysAcrossYears() throws Exception {
        // A year ago is "more than 3 days", though its day of the year is today's (give or take one).
        assertEquals(LONG, remind(daysAgo(365)));
    }
}
