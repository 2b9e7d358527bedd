package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryChargeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("plugged", plugged).putExtra("status", status).putExtra("health", 2)
                .putExtra("temperature", 325).putExtra("voltage", 4200).putExtra("technology", "Li-ion");
    }

    private void send(Intent intent) {
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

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
        BatteryChargeFragment fragment = open();
        send(battery(55, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("55%", text(fragment, R.id.number));
        assertEquals(" Charging", text(fragment, R.id.txt_status2));
        assertEquals(" Good", text(fragment, R.id.txt_heath2));
        assertEquals(" 55%", text(fragment, R.id.txt_charge2));
        assertEquals(" USB", text(fragment, R.id.txt_plugged2));
        assertEquals(" 32\u00B0C(89\u00B0F)", text(fragment, R.id.txt_teamperature2));
        assertEquals(" Li-ion", text(fragment, R.id.txt_teachnology2));
        assertEquals(" 4200 mV", text(fragment, R.id.txt_voltage2));
        assertEquals(" " + Build.VERSION.RELEASE, text(fragment, R.id.txt_version2));
        assertEquals(R.drawable.star04, shadowOf(fragment.getView().findViewById(R.id.imagepin).getBackground()).getCreatedFromResId());

        send(battery(95, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(" AC", text(fragment, R.id.txt_plugged2));
        assertEquals(R.drawable.star07, shadowOf(fragment.getView().findViewById(R.id.imagepin).getBackground()).getCreatedFromResId());
        send(battery(5, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(" Unknown", text(fragment, R.id.txt_plugged2));
        assertEquals(" Not charging", text(fragment, R.id.txt_status2));
        assertEquals("5%", text(fragment, R.id.number));
    }
}
