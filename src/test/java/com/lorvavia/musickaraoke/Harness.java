package com.lorvavia.musickaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvavia.musickaraoke.activity.KaraokeActivity;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.utils.AppDirectory;
import com.lorvavia.musickaraoke.utils.Constants;
import com.lorvavia.musickaraoke.utils.Preferences;
import com.lorvavia.musickaraoke.utils.ToastHelper;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What every test shares: the content-server stand-in on 127.0.0.1, the app's singletons cleared
 * for the new application, media info for Robolectric's MediaPlayer, and moving from screen to
 * screen the way the app starts them.
 */
public abstract class Harness {
    public static final File CATALOGUE = new File(System.getProperty("catalogue.dir", "stubs/server/catalogue"));

    protected ContentServer server;

    @Before
    public void setUpApp() throws Exception {
        for (Class<?> c : new Class<?>[]{Preferences.class, AppDirectory.class, SongDatabase.class, ToastHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Constants.recordingDir = Files.createTempDirectory("recordings").toString();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        startServer(CATALOGUE);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts the stand-in with this catalogue and points the app's settings at it. */
    protected void startServer(File catalogue) throws Exception {
        if (server != null) server.stop();
        server = new ContentServer(catalogue, Files.createTempDirectory("server").toFile());
        server.start();
        Constants.mirrorUrl = server.url() + "/geo";
        Constants.serverUrl = server.url() + "/config";
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The launcher activity that the manifest names, started as the launcher starts it. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another of the app's activities, and starts that one. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return start(next[0]);
    }

    /** A list's row as the user sees it: the looper idled, the list laid out on a 1080x1920 screen. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Karaoke screen's intent for the first song, singing or recording. */
    public static Intent karaokeIntent(boolean record) {
        return new Intent(RuntimeEnvironment.getApplication(), KaraokeActivity.class)
                .putExtra("ID", 1).putExtra("RECORD", record);
    }

    /** First start up to Home: download, unpack, Home. */
    public static Activity firstStart() throws Exception {
        return follow(launch());
    }
}
