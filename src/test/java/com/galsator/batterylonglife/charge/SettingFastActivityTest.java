/*
 * Robolectric tests of the fast-charge settings screen and of AlarmService. The open helper builds
 * the activity and drains the main looper before any check. The first test flips every option box,
 * checks what it saves in the "preffast" shared preferences, reopens the screen to see the saved
 * state, then leaves through the toolbar. The second ties the alarm box to starting and stopping
 * AlarmService. The third drives a bare AlarmService with sticky battery broadcasts and follows
 * its ringtone.
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingFastActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences saved in one test are not
     * seen by another, but both opens in the same test share them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, and idling the main looper then runs any work those
     * steps posted, so the checks see the finished screen.
     */
    private SettingFastActivity open() {
        SettingFastActivity activity = Robolectric.buildActivity(SettingFastActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsShowDefaultsAndStoreEachToggle() {
        SettingFastActivity activity = open();
        // boxes and keys are parallel: box i is expected to save under keys[i].
        int[] boxes = {R.id.check_ram, R.id.check_wifi, R.id.check_inter, R.id.check_blue,
                R.id.check_rotate, R.id.check_khac1, R.id.check_brigh};
        String[] keys = {"ram", "wifi", "inter", "blue", "rotate", "khac", "brigh"};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = activity.findViewById(boxes[i]);
            // The key is the assertion message. The first six boxes start checked and brigh, at i
            // = 6, starts unchecked because 6 < 6 is false.
            assertEquals(keys[i], i < 6, box.isChecked());
            box.performClick();
            // The values are the strings "Yes" and "No", not booleans, so one click turns the six
            // checked boxes into "No" and brigh into "Yes".
            assertEquals(i < 6 ? "No" : "Yes", app.getSharedPreferences("preffast", 0).getString(keys[i], null));
        }
        // check_khac2 is left out of the loop; the next test shows it drives the alarm.
        assertFalse(((CheckBox) activity.findViewById(R.id.check_khac2)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.reinter).getVisibility());

        // A second activity in the same test reads the saved values back, so each box now shows
        // its flipped state.
        activity = open();
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(keys[i], i >= 6, ((CheckBox) activity.findViewById(boxes[i])).isChecked());
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's up button is an ImageButton child, so clicking each ImageButton child
        // includes it, and the screen must then finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmBoxStartsAndStopsTheAlarmService() {
        SettingFastActivity activity = open();
        // Merely opening the screen, with no alarm preference stored, already stops AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        activity.findViewById(R.id.check_khac2).performClick();
        // The alarm is stored as a boolean, unlike the string values of the other boxes.
        assertTrue(app.getSharedPreferences("preffast", 0).getBoolean("alarm", false));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.check_khac2).performClick();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Makes a sticky battery intent from 100, the plug type and the status, then idles the looper
     * so the registered receivers handle it before the caller checks.
     */
    private void send(int plugged, int status) {
        app.sendStickyBroadcast(BatteryChargeFragmentTest.battery(100, plugged, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmSoundsOnceWhenTheBatteryIsFullOnTheCharger() {
        // Every media source gets a 10000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play the ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, Uri.parse("content://media/internal/audio/media/1"));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Only create() runs, with no start command, yet the broadcasts below still reach the
        // service.
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class).create();

        send(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        // Plugged in but only charging: no ringtone is made yet.
        assertEquals(null, controller.get().ringtone);
        send(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        Ringtone first = controller.get().ringtone;
        assertTrue(first.isPlaying());
        send(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        // A second full report keeps the same Ringtone object, so the alarm sounds once per full
        // charge and not on each battery update.
        assertSame(first, controller.get().ringtone);

        // Unplugging resets the alarm, so a later full charge makes a new ringtone, here on USB
        // instead of AC.
        send(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        send(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL);
        assertNotSame(first, controller.get().ringtone);
        controller.destroy();
        // Destroying the service stops the ringtone that is playing.
        assertFalse(controller.get().ringtone.isPlaying());
    }
}
