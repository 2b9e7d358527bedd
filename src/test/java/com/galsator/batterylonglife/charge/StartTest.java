/*
 * Asks the package manager for the app's launch intent, builds whichever activity it names with
 * that intent, checks that it is SplashActivity and renders its whole window to a PNG.
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the launcher activity, as the system opens it, drawn to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startsTheLauncherActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This gives the manifest's launcher activity; with none it is null and the next line
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent the system would start it
        // with.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        assertEquals(SplashActivity.class, activity.getClass());

        View screen = activity.getWindow().getDecorView();
        // The qualifiers size the window: 360 by 640 dp at xhdpi's scale of 2 is 720 by 1280
        // pixels, and native graphics mode makes the drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory and the target folder must already exist;
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
