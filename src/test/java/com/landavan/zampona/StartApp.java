/*
 * Launches MainActivity under Robolectric with native graphics and runs the AsyncTasks that were
 * held back during setup. It then drains the main looper so that their posted results are applied.
 * Finally it draws the window's decor view into an ARGB bitmap and writes that bitmap as a PNG at
 * full quality.
 */
package com.landavan.zampona;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in Robolectric, the Android host here: `mvn -B test -Dtest=StartApp`. It does the
 * host's part alone: launches MainActivity, lets the sounds load, and saves the screen as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor is installed before the activity is built, so that tasks started
        // during setup wait in it. runAll then runs them, and idle delivers what they posted to
        // the main thread; only after that is the screen drawn.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        background.runAll();
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view after setup, so the saved image matches the
        // laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The main screen is in " + png.getAbsolutePath());
    }
}
