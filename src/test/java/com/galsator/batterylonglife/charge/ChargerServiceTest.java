/*
 * Checks ChargerService across its life: creation posts a foreground notification, a
 * power-connected broadcast opens MainActivity only when AppState.foreground is false, and both
 * task removal and destruction set "check_fix" in "my_data".
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galsator.batterylonglife.charge.splash.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChargerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An absent key reads as false, so a true result means the service wrote it.
     */
    private boolean checkFix() {
        return app.getSharedPreferences("my_data", 0).getBoolean("check_fix", false);
    }

    @Test
    public void powerConnectedOpensMainUnlessInFront() {
        ServiceController<ChargerService> controller = Robolectric.buildService(ChargerService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        AppState.foreground = true;
        // With the app marked as in front, the broadcast is handled but starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        AppState.foreground = false;
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A service has no task of its own, so the start must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AppState.foreground = true;
        // Task removal both sets the flag and resets the foreground mark.
        controller.get().onTaskRemoved(null);
        assertTrue(checkFix());
        assertFalse(AppState.foreground);

        // Clearing the file first shows that onDestroy writes the flag again on its own.
        app.getSharedPreferences("my_data", 0).edit().clear().commit();
        controller.destroy();
        assertTrue(checkFix());
    }
}
