/*
 * Runs the app in Robolectric as a command rather than a check. It opens the pedometer screen, can
 * start a workout and feed walking steps 0.5 s apart, then draws the window into a bitmap saved as
 * PNG.
 */
package com.jalsaro.footsteps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalsaro.footsteps.free.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README), not a test: runs the app in Robolectric, optionally starts a
 * workout and walks -Dsteps=N steps, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        PedometerActivity activity = host.start();
        // Integer.getInteger reads the steps system property and gives 0 when it is absent or not
        // a number; zero or less skips the workout.
        int steps = Integer.getInteger("steps", 0);
        if (steps > 0) {
            activity.findViewById(R.id.btn_start_finish).performClick();
            host.idle();
            host.steps(steps, 500_000_000L, 2);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; the target directory must already
        // exist for the stream to open.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen written to " + out.getAbsolutePath());
    }
}
