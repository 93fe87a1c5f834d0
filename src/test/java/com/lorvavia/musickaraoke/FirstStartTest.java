package com.lorvavia.musickaraoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lorvavia.musickaraoke.activity.HomeActivity;
import com.lorvavia.musickaraoke.activity.SplashActivity;
import com.lorvavia.musickaraoke.utils.AppDirectory;
import com.lorvavia.musickaraoke.utils.Preferences;

import java.io.File;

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
        assertTrue(new File(data, "songs/song1.wav").length() > 44);
        assertEquals("report@example.com", prefs.getEmail());
    }
}
