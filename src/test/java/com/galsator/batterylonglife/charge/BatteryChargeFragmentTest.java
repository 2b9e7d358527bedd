/*
 * Robolectric tests for the battery page: each one publishes a sticky battery broadcast, opens
 * MainActivity and finds its BatteryChargeFragment, then checks the detail texts, the level
 * picture, and the fast-charge toggle behind the floating button. The fast-charge tests seed
 * Wi-Fi, Bluetooth, auto-rotate, brightness and one user app through Robolectric shadows, so both
 * switching off and restoring can be observed. The settings the page reads come from string
 * entries in the "preffast" preferences, written before the activity opens.
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryChargeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the battery intent the page reads; health 2 is BatteryManager's good state,
     * temperature 325 is in tenths of a degree (32.5 °C) and voltage is in millivolts, so only
     * level, plug type and status vary between calls.
     */
    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("plugged", plugged).putExtra("status", status).putExtra("health", 2)
                .putExtra("temperature", 325).putExtra("voltage", 4200).putExtra("technology", "Li-ion");
    }

    /** Installs the user app "com.example.other", labelled "Other app". */
    static void installUserApp(Application app) {
        // Registers a package with an application label, so that killing background processes has
        // a user app to name.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other app";
        shadowOf(app.getPackageManager()).installPackage(other);
    }

    /**
     * Sticky, so a page opened afterwards still receives the last value when it registers; the
     * one-second idle lets main-thread work queued up to a second ahead run.
     */
    private void send(Intent intent) {
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds MainActivity to resumed, idles so the pager attaches its pages, then returns the
     * first BatteryChargeFragment found, failing the test if there is none.
     */
    private BatteryChargeFragment open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BatteryChargeFragment) {
                return (BatteryChargeFragment) fragment;
            }
        }
        throw new AssertionError("no battery page");
    }

    private String text(BatteryChargeFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatteryDetails() {
        // Sent before opening, so the values shown come from the sticky broadcast delivered on
        // registration, not from a later update.
        send(battery(55, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryChargeFragment fragment = open();
        assertEquals("55%", text(fragment, R.id.number));
        assertEquals(" Charging", text(fragment, R.id.txt_status2));
        assertEquals(" Good", text(fragment, R.id.txt_heath2));
        assertEquals(" 55%", text(fragment, R.id.txt_charge2));
        assertEquals(" USB", text(fragment, R.id.txt_plugged2));
        // 32.5 °C appears as 32, and 32 × 9 / 5 + 32 = 89.6 appears as 89, so both figures are cut
        // rather than rounded.
        assertEquals(" 32\u00B0C(89\u00B0F)", text(fragment, R.id.txt_teamperature2));
        assertEquals(" Li-ion", text(fragment, R.id.txt_teachnology2));
        assertEquals(" 4200 mV", text(fragment, R.id.txt_voltage2));
        assertEquals(" " + Build.VERSION.RELEASE, text(fragment, R.id.txt_version2));
        // getCreatedFromResId gives the drawable resource behind the background; at 55% the page
        // picks star04.
        assertEquals(R.drawable.star04, shadowOf(fragment.getView().findViewById(R.id.imagepin).getBackground()).getCreatedFromResId());

        // Later broadcasts reach the page that is already open; 95% on AC switches the picture to
        // star07.
        send(battery(95, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(" AC", text(fragment, R.id.txt_plugged2));
        assertEquals(R.drawable.star07, shadowOf(fragment.getView().findViewById(R.id.imagepin).getBackground()).getCreatedFromResId());
        // Plug value 0 has no named type and reads as Unknown, and a discharging status reads as
        // Not charging.
        send(battery(5, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(" Unknown", text(fragment, R.id.txt_plugged2));
        assertEquals(" Not charging", text(fragment, R.id.txt_status2));
        assertEquals("5%", text(fragment, R.id.number));
    }

    /**
     * Takes alternating key and value strings for "preffast"; an odd count throws on settings[i +
     * 1]. Wi-Fi connected, Bluetooth on, auto-rotate 1 and brightness 120 give each toggled
     * setting a known on state before the page opens and then sees AC charging at 40%.
     */
    private BatteryChargeFragment openCharging(String... settings) {
        for (int i = 0; i < settings.length; i += 2) {
            app.getSharedPreferences("preffast", 0).edit().putString(settings[i], settings[i + 1]).commit();
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        installUserApp(app);
        BatteryChargeFragment fragment = open();
        send(battery(40, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        return fragment;
    }

    /**
     * Clicks the floating button and idles a second so the work it posts has run before the caller
     * asserts.
     */
    private void press(BatteryChargeFragment fragment) {
        fragment.getView().findViewById(R.id.android_floating_action_button_fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The three settings fast charge switches off; -1 as the rotation default makes an absent
     * setting fail both the on and the off check.
     */
    private void assertRadiosOn(boolean on) {
        assertEquals(on, app.getSystemService(WifiManager.class).isWifiEnabled());
        assertEquals(on, BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(on ? 1 : 0, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
    }

    /**
     * Resource id behind the floating button's image, which tells the play and stop states apart.
     */
    private int icon(BatteryChargeFragment fragment) {
        ImageView fab = fragment.getView().findViewById(R.id.android_floating_action_button_fab);
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fastChargeTurnsTheRadiosOffAndBack() {
        BatteryChargeFragment fragment = openCharging();
        press(fragment);
        assertRadiosOn(false);
        // getBackgroundPackage reports the last package passed for background killing, so this
        // proves the installed user app was targeted.
        assertEquals("com.example.other", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertEquals("Fast charge mode on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_media_stop, icon(fragment));
        assertTrue(fragment.starAnimator.running);
        // Without a "brigh" entry of Yes, the brightness stays at the seeded 120.
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        press(fragment);
        assertRadiosOn(true);
        assertEquals(R.drawable.ic_media_play, icon(fragment));
        assertFalse(fragment.starAnimator.running);
    }

    @Test
    public void fastChargeLowersTheBrightnessOnlyWhenAsked() {
        // With "brigh" set to Yes, a session drops brightness to 1 and ending it writes back the
        // 120 seen before.
        BatteryChargeFragment fragment = openCharging("brigh", "Yes");
        press(fragment);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        press(fragment);
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void fastChargeWithoutChargerAsksToPlugIn() {
        BatteryChargeFragment fragment = openCharging();
        // Unplugging before the press: the button must show a dialog and leave all three settings
        // on; plugging in USB afterwards lets the same press succeed.
        send(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        press(fragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Charger not connected", shadowOf(dialog).getTitle().toString());
        assertRadiosOn(true);
        dialog.dismiss();
        send(battery(40, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        press(fragment);
        assertRadiosOn(false);
    }

    @Test
    public void fastChargeWithoutGrantOpensTheGrantScreen() {
        BatteryChargeFragment fragment = openCharging();
        // Denying the write-settings app-op makes the press open the system grant screen instead
        // of changing anything.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        press(fragment);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertRadiosOn(true);
    }

    @Test
    public void unplugDuringSessionRestores() {
        // No mobile network info at all, so the session must start and end without it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        BatteryChargeFragment fragment = openCharging();
        press(fragment);
        // Switching to wireless charging keeps the session running; only losing power ends it.
        send(battery(40, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertRadiosOn(false);
        assertTrue(fragment.starAnimator.running);
        // Power removed with restore left at its default: the settings come back on and the
        // animation stops.
        send(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertRadiosOn(true);
        assertFalse(fragment.starAnimator.running);
    }

    @Test
    public void unplugDuringSessionOnlyStopsWhenRestoreIsOff() {
        // With "khac" set to No, unplugging still ends the session, resetting the icon and the
        // animation, but leaves the settings off.
        BatteryChargeFragment fragment = openCharging("khac", "No");
        press(fragment);
        send(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertRadiosOn(false);
        assertEquals(R.drawable.ic_media_play, icon(fragment));
        assertFalse(fragment.starAnimator.running);
    }

    @Test
    public void bannerIsRequestedFromTheThirdPage() {
        // Each open builds a fresh MainActivity; the banner request, logged under the "Ads" tag
        // with an AdView prefix, first appears on the third.
        open();
        open();
        assertEquals(0, banners());
        open();
        assertEquals(1, banners());
    }

    /**
     * Counts only "Ads" entries starting with AdView, so other entries under that tag do not
     * count.
     */
    private int banners() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            count += item.msg.startsWith("AdView") ? 1 : 0;
        }
        return count;
    }
}
