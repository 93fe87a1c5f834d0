/*
 * A single Robolectric test walks two screens: launch() from Harness gives the first Activity and
 * follow(screen) gives the next. show() draws each one's window decor view onto a fixed-size
 * bitmap and writes it as a PNG named after its class.
 */
package com.lorvavia.musickaraoke;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the manifest's launcher activity against the content-server
 * stand-in and follows the app to Home, printing each screen and saving a PNG of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        System.out.println("Content server stand-in at " + server.url());
        Activity screen = launch();
        show(screen);
        show(follow(screen));
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels is the qualifier's 360 by 640 dp at xxhdpi's factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so writing fails if target/ is
        // absent; two screens of the same class overwrite one PNG.
        File file = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName() + " (" + file.getAbsolutePath() + ")");
    }
}
