/*
 * Drives LoadingActivity from the optimize button on MainActivity. With "check_fix" absent it runs
 * a scan that shows each user app's label and kills its background processes before reporting a
 * count; with the flag false it only shows Completed. In both cases FixActivity opens after a
 * fixed delay and the loading screen finishes.
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * Uses the intent the optimize button actually sent, so any extras or flags it carries reach
     * the loading screen.
     */
    private LoadingActivity openFromTheOptimizePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        looper.idle();
        main.findViewById(R.id.btn_optimize).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    private String text(LoadingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Nothing may start by afterMillis − 100 and FixActivity must have started by afterMillis; for
     * 3200 that is a silent 3100 ms and then the start within the last 100 ms.
     */
    private void assertOpensResult(LoadingActivity activity, long afterMillis) {
        looper.idleFor(Duration.ofMillis(afterMillis - 100));
        assertNull(shadowOf(activity).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(FixActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optimizeScansAndKillsTheUserApps() throws Exception {
        BatteryChargeFragmentTest.installUserApp(app);
        LoadingActivity activity = openFromTheOptimizePage();
        assertEquals("Optimizing…", text(activity, R.id.txtcheck));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanAppLay).getVisibility());
        // Back is ignored while the scan runs.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        boolean shown = false;
        // Each step sleeps 50 ms of real time and advances the looper 50 ms; 600 steps cap the
        // wait at 30 s, and shown records whether the installed app's label was ever on screen.
        for (int i = 0; i < 600 && !text(activity, R.id.txtcheck).startsWith("Optimized"); i++) {
            Thread.sleep(50);
            looper.idleFor(Duration.ofMillis(50));
            shown |= text(activity, R.id.processTitle).equals("Other app");
        }
        assertTrue(shown);
        assertEquals("Optimized 2 apps", text(activity, R.id.txtcheck));
        assertEquals("com.example.other", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertOpensResult(activity, 3200);
    }

    @Test
    public void afterAnOptimizeItOnlyShowsCompleted() {
        // Writing false explicitly matters: the other test leaves the key absent and gets the full
        // scan.
        app.getSharedPreferences("my_data", 0).edit().putBoolean("check_fix", false).commit();
        LoadingActivity activity = openFromTheOptimizePage();
        assertEquals("Completed", text(activity, R.id.txtcheck));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgcheck).getVisibility());
        // The shorter path opens FixActivity at 2000 ms instead of 3200.
        assertOpensResult(activity, 2000);
    }
}
