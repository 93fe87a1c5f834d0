/*
 * Robolectric tests of the start-up flow against the content server that Harness starts and points
 * Constants at. They cover the first start through download and unpacking to Home, later starts
 * when the data is current or the server is down, an unreachable server with retry and exit, an
 * answer with no data, and a catalogue row whose file name leaves the data folder. follow waits
 * for the next activity the current one starts and launches it, so each step mirrors the app's own
 * navigation.
 */
package com.lorvavia.musickaraoke;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.lorvavia.musickaraoke.activity.HomeActivity;
import com.lorvavia.musickaraoke.activity.SplashActivity;
import com.lorvavia.musickaraoke.utils.AppDirectory;
import com.lorvavia.musickaraoke.utils.Constants;
import com.lorvavia.musickaraoke.utils.Preferences;
import com.lorvavia.musickaraoke.utils.UrlSafeAes;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends Harness {

    @Test
    public void firstStartDownloadsUnpacksAndOpensHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        Activity home = follow(splash);
        assertTrue(home instanceof HomeActivity);
        File data = AppDirectory.getInstance(home).getDirectory();
        Preferences prefs = Preferences.getInstance(home);
        assertEquals(3, prefs.getVersion());
        assertEquals("songs", prefs.getDataPath());
        assertTrue(new File(data, "pro.home").isFile());
        // More than 44 bytes means the unpacked song holds samples beyond a bare WAV header.
        assertTrue(new File(data, "songs/song1.wav").length() > 44);
        // The downloaded package is gone after unpacking.
        assertFalse(new File(data, "pack.dat").exists());
        assertEquals("report@example.com", prefs.getEmail());
    }

    @Test
    public void laterStartsGoHomeWhenUpToDateOrOfflineWithData() throws Exception {
        Activity home = firstStart();
        home.findViewById(R.id.myTextViewSingNow).performClick();
        follow(home);
        File song = new File(AppDirectory.getInstance(home).getDirectory(), "songs/song1.wav");
        // With the song deleted, any later download would make it reappear, which the assertion
        // below detects.
        assertTrue(song.delete());

        assertTrue(follow(launch()) instanceof HomeActivity);
        assertFalse("an up-to-date start downloads nothing", song.exists());

        // With the server stopped, only the data already stored lets the app reach Home.
        server.stop();
        assertTrue(follow(launch()) instanceof HomeActivity);
    }

    @Test
    public void unreachableWithoutDataOffersRetryAndExit() throws Exception {
        server.stop();
        Activity splash = launch();
        View retry = splash.findViewById(R.id.myLayoutRetry);
        // idleUntil keeps running the main looper until the failed request's callback shows the
        // retry layout.
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.myTextViewExit).performClick();
        assertTrue(splash.isFinishing());

        Activity again = launch();
        idleUntil(() -> again.findViewById(R.id.myLayoutRetry).getVisibility() == View.VISIBLE);
        // The server must be back before retry, so that the config request has something to answer
        // it.
        startServer(CATALOGUE);
        // The geo info is not to be had either: the config request goes on with the saved info,
        // whose country has an accent.
        Constants.mirrorUrl = "http://127.0.0.1:1/geo";
        // The country is a non-ASCII saved value; the request must succeed with it and leave it
        // unchanged.
        Preferences.getInstance(again).setCountryCode("C\u00f4te d'Ivoire");
        again.findViewById(R.id.myTextViewRetry).performClick();
        assertTrue(follow(again) instanceof HomeActivity);
        assertEquals("C\u00f4te d'Ivoire", Preferences.getInstance(again).getCountryCode());
        // A 100-character input gives a long encrypted text, and it must contain no line break.
        assertFalse(UrlSafeAes.encrypt("x".repeat(100)).contains("\n"));
    }

    @Test
    public void anAnswerWithoutDataOffersRetry() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the config URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/config", ex -> {
            // A 200 answer with the 2-byte body "{}" is a well-formed reply that carries no data.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        empty.start();
        Constants.serverUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/config";
        Activity splash = launch();
        idleUntil(() -> splash.findViewById(R.id.myLayoutRetry).getVisibility() == View.VISIBLE);
        empty.stop(0);
    }

    @Test
    public void zipEntryOutsideTheDataFolderIsRefused() throws Exception {
        File catalogue = Files.createTempDirectory("catalogue").toFile();
        // The shared catalogue is copied, so the appended row affects only this test.
        for (File f : CATALOGUE.listFiles()) Files.copy(f.toPath(), new File(catalogue, f.getName()).toPath());
        Files.write(new File(catalogue, "songs.tsv").toPath(),
                "9\tEscape\tNobody\t0:10\t../../escaped.wav\t0\n".getBytes(), StandardOpenOption.APPEND);
        startServer(catalogue);

        Activity splash = launch();
        idleUntil(() -> splash.findViewById(R.id.myLayoutRetry).getVisibility() == View.VISIBLE);
        File data = AppDirectory.getInstance(splash).getDirectory();
        assertFalse(new File(data.getParentFile(), "escaped.wav").exists());
        // The version stays below 1 because the refused unpack is not recorded as done.
        assertTrue(Preferences.getInstance(splash).getVersion() < 1);
    }
}
