/*
 * Shows live battery details and runs a charge mode that, while the device is on power, turns off
 * Wi-Fi, mobile data, Bluetooth and auto-rotate and can dim the screen, then turns them back on.
 * onCreateView binds the views, registers batteryReceiver for battery-changed broadcasts and wires
 * the action button, whose click-count parity picks startCharging or stopCharging.
 * handleChargeStatus reads the current battery status, records what was on with
 * saveConnectionStates and applies each preference-gated step. stopCharging undoes them through
 * restoreSettings, and the receiver calls it when the cable is pulled if the khac preference
 * allows. StarAnimator cycles star drawables while charge mode runs, and an ad banner loads once
 * the view has been created at least three times.
 */
package com.galsator.batterylonglife.charge;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class BatteryChargeFragment extends Fragment {
    /**
     * Text for the status row, set from the plug code on every battery broadcast to one of two
     * string resources.
     */
    String chargeSource;

    /**
     * Brightness read when the view is created and written back by restoreSettings; it stays 0 if
     * the setting cannot be read.
     */
    int savedBrightness;


    private AdView adView;

    /**
     * Click counter whose parity picks the action: it starts at 1, so the first click makes it 2
     * (even) and starts charge mode, and the next makes it 3 (odd) and stops it.
     */
    int toggleCount = 1;


    /**
     * Set by handleChargeStatus and cleared by the receiver once the plug is gone; it tells the
     * receiver whether charge mode has to be undone.
     */
    boolean chargingStarted = false;
    /**
     * These four flags record what was on before charge mode changed it; saveConnectionStates
     * fills them and restoreSettings re-enables only what they mark.
     */
    boolean wifiConnected;
    boolean bluetoothWasEnabled;
    /**
     * A new instance is made by the click handler before each startCharging, so stopAnimation
     * halts only the current run.
     */
    StarAnimator starAnimator;
    boolean mobileDataConnected;
    boolean autoRotateWasOn;
    /**
     * Stays null until a broadcast reports one of the four handled health codes, and until then
     * the row shows " null".
     */
    String healthStatus;
    /**
     * Last level from the battery broadcast, matched against the 0 to 100 ranges in
     * updateStarImage.
     */
    int batteryLevel;
    /**
     * Drawable ids for the animation; each fillStarFrames call appends seven ids and
     * starFrameCount follows the stack size.
     */
    Stack<Integer> starFrames;
    ImageView starImage;
    int starFrameCount;
    /**
     * Captured at construction and null on devices without Bluetooth, which the enable and disable
     * methods guard against by asking for the default adapter again.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Read only by setMobileData to choose its reflection path.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    TextView statusTitle, statusText;
    TextView healthTitle, healthText;
    TextView chargeTitle, chargeText;
    TextView pluggedTitle, pluggedText;
    TextView temperatureTitle, temperatureText;
    TextView technologyTitle, technologyText;
    TextView voltageTitle, voltageText;
    TextView modelTitle, modelText;
    TextView versionTitle, versionText;
    TextView buildTitle, buildText;
    TextView percentText;
    DashedCircularProgress batteryProgress;

    String deviceModel;
    String osVersion;
    String buildNumber;

    FloatingActionButton actionButton;
    /**
     * Null until checkFirstTime first reads the preference; after that the cached value is
     * returned, so the file is read once per fragment instance.
     */
    private Boolean firstTimeFlag = null;
    private View contentView;

    View anchorView;
    /**
     * Set by handleChargeStatus when the status is charging, not charging or full, and cleared by
     * stopCharging and by the receiver on unplug.
     */
    boolean isCharging;

    /**
     * Writes the accelerometer_rotation system setting as 1 or 0; the write needs the
     * write-settings permission that the click handler asks for on API 23 and above.
     */
    public static void setAutoRotate(Context context, boolean z) {
        Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", z ? 1 : 0);
    }

    /**
     * Takes the segment of the build fingerprint that follows the release version. Example with
     * release "9" and fingerprint "brand/prod/dev:9/ABC1/123:user/keys": the substring from "9/"
     * is "9/ABC1/123:user/keys", removing "9/" gives "ABC1/123:user/keys", and cutting at the next
     * slash gives "ABC1".
     */
    public static String getBuildNumber() {
        String result = Build.FINGERPRINT;

        String delimiter = Build.VERSION.RELEASE + "/";
        try {
            result = result.substring(result.indexOf(delimiter));
            result = result.replace(delimiter, "");
            result = result.substring(0, result.indexOf("/"));
            return result;
        } catch (Exception e) {
            Log.e("getOSBuildNumber", "Exception while parsing - " + e.getMessage());
            return result;
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it: maker "acme" with model
     * "acme x1" gives "Acme X1", while maker "acme" with model "X1" gives "Acme X1" built from
     * both parts.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Called on every battery broadcast, so the stack keeps growing; starFrameCount is reset to
     * the new size each time, which keeps StarAnimator's wrap point inside the stack.
     */
    private void fillStarFrames() {
        starFrames.add(R.drawable.star01);
        starFrames.add(R.drawable.star02);
        starFrames.add(R.drawable.star03);
        starFrames.add(R.drawable.star04);
        starFrames.add(R.drawable.star05);
        starFrames.add(R.drawable.star06);
        starFrames.add(R.drawable.star07);
        starFrameCount = starFrames.size();
    }

    private void updateBatteryProgress() {
        batteryProgress.setValue(batteryLevel);
    }

    /**
     * Order matters here: the open count is raised before the ad check reads it, and the receiver
     * is registered only after every view it writes to has been bound, because the sticky battery
     * broadcast is delivered to it soon after registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.fast_fragment, container, false);
        incrementOpenCount();
        try {
            // Brightness must be captured before any charge mode can change it, so restoreSettings
            // has the user's value to put back.
            savedBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e2) {
            e2.printStackTrace();
        }
        MobileAds.initialize(getContext(), getString(R.string.app_ad_unit_id));
        adView = (AdView)contentView.findViewById(R.id.ad_view);
        // The ad request only loads when the stored open count, already raised above, is at least
        // 3, so it first loads on the third view creation.
        AdRequest adRequest =  new  AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        if(getOpenCount() >= 3){
            adView.loadAd(adRequest);
        }


        starFrames = new Stack<>();
        actionButton = (FloatingActionButton) contentView.findViewById(R.id.android_floating_action_button_fab);
        starImage = (ImageView) contentView.findViewById(R.id.imagepin);
        batteryProgress = (DashedCircularProgress) contentView.findViewById(R.id.simple);
        // Colors the progress ring from a color resource before any battery value arrives.
        batteryProgress.setProgressColor(this.getResources().getColor(R.color.xanh));

        percentText = (TextView) contentView.findViewById(R.id.number);
        statusTitle = (TextView) contentView.findViewById(R.id.txt_status1);
        statusText = (TextView) contentView.findViewById(R.id.txt_status2);
        healthTitle = (TextView) contentView.findViewById(R.id.txt_heath1);
        healthText = (TextView) contentView.findViewById(R.id.txt_heath2);
        chargeTitle = (TextView) contentView.findViewById(R.id.txt_charge1);
        chargeText = (TextView) contentView.findViewById(R.id.txt_charge2);
        pluggedTitle = (TextView) contentView.findViewById(R.id.txt_plugged1);
        pluggedText = (TextView) contentView.findViewById(R.id.txt_plugged2);
        temperatureTitle = (TextView) contentView.findViewById(R.id.txt_teamperature1);
        temperatureText = (TextView) contentView.findViewById(R.id.txt_teamperature2);
        technologyTitle = (TextView) contentView.findViewById(R.id.txt_teachnology1);
        technologyText = (TextView) contentView.findViewById(R.id.txt_teachnology2);
        voltageTitle = (TextView) contentView.findViewById(R.id.txt_voltage1);
        voltageText = (TextView) contentView.findViewById(R.id.txt_voltage2);
        modelTitle = (TextView) contentView.findViewById(R.id.txt_model1);
        modelText = (TextView) contentView.findViewById(R.id.txt_model2);
        versionTitle = (TextView) contentView.findViewById(R.id.txt_version1);
        versionText = (TextView) contentView.findViewById(R.id.txt_version2);
        buildTitle = (TextView) contentView.findViewById(R.id.txt_build1);
        buildText = (TextView) contentView.findViewById(R.id.txt_build2);
        // The receiver registered here is unregistered in onDestroy(), so the two calls must stay
        // paired.
        getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        checkFirstTime();
        // The service is started on each view creation; repeated start calls for the same service
        // do not create a second instance.
        getActivity().startService(new Intent(getActivity(), ChargerService.class));
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and above, without write-settings permission the click opens the
                // system screen to grant it and returns before toggleCount changes, so the next
                // click after granting still starts charge mode.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.System.canWrite(getActivity())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                    // The click handler makes a fresh StarAnimator before each start so the
                    // stopped one is not reused. Example: count 1 becomes 2 and charge mode
                    // starts, then 2 becomes 3 and it stops.
                    BatteryChargeFragment.this.toggleCount++;
                    if (BatteryChargeFragment.this.toggleCount % 2 == 0) {
                        BatteryChargeFragment.this.starAnimator = new StarAnimator();
                        BatteryChargeFragment.this.startCharging();
                        return;
                    }
                    BatteryChargeFragment.this.stopCharging();
                    return;
                }
                // Below API 23 no permission check is done and the same parity toggle runs.
                BatteryChargeFragment.this.toggleCount++;
                if (BatteryChargeFragment.this.toggleCount % 2 == 0) {
                    BatteryChargeFragment.this.starAnimator = new StarAnimator();
                    BatteryChargeFragment.this.startCharging();
                    return;
                }
                BatteryChargeFragment.this.stopCharging();
            }
        });
        return contentView;
    }

    /**
     * Runs on every battery-changed broadcast: it refreshes the progress ring and all detail rows,
     * updates the star image from the level, and when power is gone while charge mode runs, ends
     * charge mode.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing extras read as 0, so a broadcast without a plug code is handled as unplugged
            // below.
            int healthCode = intent.getIntExtra("health", 0);
            int level = intent.getIntExtra("level", 0);
            int pluggedCode = intent.getIntExtra("plugged", 0);
            String technology = intent.getExtras().getString("technology");
            int temperature = intent.getIntExtra("temperature", 0);
            int voltage = intent.getIntExtra("voltage", 0);

            batteryLevel = level;
            updateBatteryProgress();

            // These values do not come from the broadcast but are computed again on every one.
            deviceModel = getDeviceName();
            osVersion = Build.VERSION.RELEASE;
            buildNumber = getBuildNumber();

            Random rand = new Random();

                    // Health codes other than good, overheat, dead and cold leave the previous
                    // healthStatus in place.
                    if (healthCode == BatteryManager.BATTERY_HEALTH_GOOD) {
                        healthStatus = getResources().getString(R.string.tot);
                    }
                    if (healthCode == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                        healthStatus = "Over heat";
                    }
                    if (healthCode == BatteryManager.BATTERY_HEALTH_DEAD) {
                        healthStatus = "battery dead";
                    }
                    if (healthCode == BatteryManager.BATTERY_HEALTH_COLD) {
                        healthStatus = "battery cold";
                    }
            // USB sets the same status text as AC and wireless; only plugTypeName tells them apart
            // in the plugged row.
            if (pluggedCode == BatteryManager.BATTERY_PLUGGED_USB) {
                        rand.nextInt(200);
                        chargeSource = getResources().getString(R.string.sac);
                        fillStarFrames();
                        updateStarImage();
                    }
                    if (pluggedCode == BatteryManager.BATTERY_PLUGGED_AC || pluggedCode == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        rand.nextInt(isCharging ? 500 : 400);
                        chargeSource = getResources().getString(R.string.sac);
                        fillStarFrames();
                        updateStarImage();
                    }
            // Any plug code other than AC, USB or wireless counts as unplugged.
            if (pluggedCode != BatteryManager.BATTERY_PLUGGED_AC && pluggedCode != BatteryManager.BATTERY_PLUGGED_USB && pluggedCode != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        chargeSource = getResources().getString(R.string.khongsac);
                        rand.nextInt(200);
                        fillStarFrames();
                        updateStarImage();

                        // When charge mode was on, the khac preference decides whether unplugging
                        // also turns the saved settings back on.
                        if (chargingStarted) {
                            // getPreference returns "0" for an unset key, so by default the unplug
                            // handling restores settings through stopCharging.
                            if (getPreference("khac").equalsIgnoreCase("Yes") || getPreference("khac").equalsIgnoreCase("0")) {
                                stopCharging();
                            } else {
                                // When khac is set to anything other than "Yes" or "0", this
                                // branch only resets the icon and stops the animation, and Wi-Fi,
                                // data, Bluetooth and rotation stay as charge mode left them.
                                isCharging = false;
                                actionButton.setImageResource(R.drawable.ic_media_play);
                                starAnimator.stopAnimation();
                            }
                        }
                        chargingStarted = false;
                    }



           // The listener is replaced on every broadcast and shows the level captured from that
           // broadcast whenever the ring's value changes.
           batteryProgress.setOnValueChangeListener(
                    new DashedCircularProgress.OnValueChangeListener() {
                        @Override
                        public void onValueChange(float value) {
                            percentText.setText(level + "%");
                        }
                    }
            );


                    statusText.setText(" " + chargeSource);
                    healthText.setText(" " + healthStatus);
                    chargeText.setText(" " + level + "%");
                    pluggedText.setText(" " + plugTypeName(pluggedCode));
                    // The temperature extra is in tenths of a degree Celsius and integer division
                    // is used throughout. Example: 315 gives 31 °C, and 9 × 31 = 279, 279 / 5 =
                    // 55, 55 + 32 = 87 °F.
                    temperatureText.setText(" " + (temperature / 10) + "\u00B0C" + "(" + celsiusToFahrenheit(temperature / 10) + "\u00B0F)");
                    technologyText.setText(" " + technology);
                    voltageText.setText(" " + voltage + " mV");
                    modelText.setText(" " + deviceModel);
                    versionText.setText(" " + osVersion);
                    buildText.setText(" " + buildNumber);

            }
    };

    /**
     * Uppercases the first letter of the string and each letter that follows whitespace; other
     * characters are kept. Example: "hello world" gives "Hello World" and "1abc" gives "1Abc",
     * since a non-letter leaves the capitalize flag set.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * On the first call ever, it reads true, stores false and commits, so every later fragment
     * instance reads false. The value is also cached in firstTimeFlag.
     */
    private boolean checkFirstTime() {
        if (firstTimeFlag == null) {
            SharedPreferences mPreferences = getActivity().getSharedPreferences("first_time", Context.MODE_PRIVATE);
            firstTimeFlag = mPreferences.getBoolean("firstTime", true);
            if (firstTimeFlag) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }
        }
        return firstTimeFlag;
    }

    /**
     * An unset key returns "0"; most callers treat "0" like "Yes", so those features are on unless
     * the user has saved some other value. The brightness key "brigh" is the exception and needs
     * an explicit "Yes".
     */
    private String getPreference(String key) {
        SharedPreferences mPreferences = getActivity().getSharedPreferences("preffast", Context.MODE_PRIVATE);
        return mPreferences.getString(key, "0");

    }

    // Toggles mobile data through hidden system APIs via reflection.
    boolean setMobileData(boolean enabled) {
        // With sdkVersion 8 it calls enable or disableDataConnectivity on the service returned by
        // getITelephony. Otherwise it reads the connectivity manager's mService field and calls
        // setMobileDataEnabled on it. Any exception, including a missing method or field, makes
        // the method return false.
        try {
            if (sdkVersion == 8) {
                TelephonyManager dataManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                Method dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("getITelephony");
                dataMtd.setAccessible(true);
                Object mobileDataService = dataMtd.invoke(dataManager);
                Method mobileDataMtd = Class.forName(mobileDataService.getClass().getName()).getDeclaredMethod(enabled ? "enableDataConnectivity" : "disableDataConnectivity");
                mobileDataMtd.setAccessible(true);
                mobileDataMtd.invoke(mobileDataService);
                return true;
            } else {
                ConnectivityManager dataManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                Field dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
                dataMtd.setAccessible(true);
                Object mobileDataService = dataMtd.get(dataManager);
                Method mobileDataMtd = Class.forName(mobileDataService.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                mobileDataMtd.setAccessible(true);
                mobileDataMtd.invoke(mobileDataService, enabled);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The guard asks for the default adapter again, so bluetoothAdapter is never used on a device
     * without Bluetooth.
     */
    public void disableBluetooth() {
        if (BluetoothAdapter.getDefaultAdapter() == null) return;
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.disable();
        }
    }

    public void enableBluetooth() {
        if (BluetoothAdapter.getDefaultAdapter() == null) return;
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Flags are set in order: Wi-Fi, mobile data, rotation, Bluetooth. An exception part-way
     * leaves the remaining flags false. Example: with no Bluetooth adapter the last check throws,
     * the catch swallows it, and bluetoothWasEnabled stays false.
     */
    public void saveConnectionStates() {
        try {
            ConnectivityManager dataManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Flags are cleared first, so each session saves only its own states; a device without
            // a network type has no info for it.
            wifiConnected = mobileDataConnected = autoRotateWasOn = bluetoothWasEnabled = false;
            NetworkInfo wifiInfo = dataManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnected()) {
                wifiConnected = true;
            }
            NetworkInfo mobileInfo = dataManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                mobileDataConnected = true;
            }
            // The default of 0 treats a missing setting as auto-rotate off.
            if (Settings.System.getInt(getActivity().getContentResolver(), "accelerometer_rotation", 0) == 1) {
                autoRotateWasOn = true;
            }
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                bluetoothWasEnabled = true;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Asks the system to kill background processes of every installed non-system app except this
     * one.
     */
    public void killBackgroundApps() {

        final List<ApplicationInfo> packages;
        PackageManager pm;

        pm = getActivity().getPackageManager();


        packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        String myPackage = getActivity().getApplicationContext().getPackageName();

        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM has the bit value 1, so masking with it and comparing to 1 skips exactly
            // the system apps.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            if (packageInfo.packageName.equals(myPackage)) continue;
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
        }


    }

    /**
     * The GPS broadcast goes out before the status check, so it fires even when the status check
     * then shows the unplug dialog.
     */
    public void startCharging() {
        openGpsWidget();
        handleChargeStatus(anchorView);
    }

    /**
     * Ends charge mode from the click handler or the receiver. starAnimator must exist, which the
     * click handler ensures by creating one before any start.
     */
    public void stopCharging() {
        isCharging = false;
        actionButton.setImageResource(R.drawable.ic_media_play);
        starAnimator.stopAnimation();
        restoreSettings();
    }

    /**
     * Only turns features back on when their saved flag is set; nothing is turned off here.
     * Brightness is written back only when "brigh" is "Yes", matching the only case in which
     * handleChargeStatus lowers it.
     */
    public void restoreSettings() {
        if (wifiConnected) enableWifi();
        if (bluetoothWasEnabled) enableBluetooth();
        if (mobileDataConnected) setMobileData(true);
        if (autoRotateWasOn) setAutoRotate(getActivity(), autoRotateWasOn);
        if (getPreference("brigh").equalsIgnoreCase("Yes")) {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
        }


    }

    public void disableWifi() {
        // Uses the application context to get the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    public void enableWifi() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }


    /**
     * Reads the current count through getOpenCount and commits count plus one under the same file
     * and key, so the two methods must keep the same names.
     */
    public void incrementOpenCount() {
        int previousCount = getOpenCount();
        SharedPreferences openingCountPreferences = getActivity().getSharedPreferences("OPENING_APP_COUNT1", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = openingCountPreferences.edit();
        spEditor.putInt("numOfOpenning1", previousCount + 1);
        spEditor.commit();
    }


    // Toggles GPS through the settings widget when it is currently on.
    private void openGpsWidget() {
        // The broadcast is sent only when the allowed-providers setting contains "gps".
        String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider.contains("gps")) {
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            getActivity().sendBroadcast(poke);
        }
    }

    /**
     * chargingStarted is set before the status is known, so it stays true even when the default
     * branch shows the unplug dialog. Passing a null receiver returns the current sticky battery
     * intent without registering anything.
     */
    public void handleChargeStatus(View arg0) {
        chargingStarted = true;
        Intent intent =
                getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing status extra reads as -1 and falls to the default branch.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Charging, not charging and full all run the same steps: save states, show the stop icon,
        // start the animation, then apply each preference-gated action.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                saveConnectionStates();
                actionButton.setImageResource(R.drawable.ic_media_stop);
                starAnimator.run();
                isCharging = true;
                Toast.makeText(getActivity(), getResources().getString(R.string.Modelfast), Toast.LENGTH_SHORT).show();
                // Each action is skipped only when its key holds a value other than "Yes" or "0".
                if (getPreference("ram").equalsIgnoreCase("Yes") || getPreference("ram").equalsIgnoreCase("0"))
                    killBackgroundApps();
                if (getPreference("wifi").equalsIgnoreCase("Yes") || getPreference("wifi").equalsIgnoreCase("0"))
                    disableWifi();
                if (getPreference("inter").equalsIgnoreCase("Yes") || getPreference("inter").equalsIgnoreCase("0"))
                    setMobileData(false);
                if (getPreference("blue").equalsIgnoreCase("Yes") || getPreference("blue").equalsIgnoreCase("0"))
                    disableBluetooth();
                if (getPreference("rotate").equalsIgnoreCase("Yes") || getPreference("rotate").equalsIgnoreCase("0"))
                    setAutoRotate(getActivity(), false);
                // Only an explicit "Yes" for brightness reaches the break and the dim step after
                // the switch; any other value returns here.
                if (getPreference("brigh").equalsIgnoreCase("Yes")) {
                    break;
                } else {
                    return;
                }
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                saveConnectionStates();
                actionButton.setImageResource(R.drawable.ic_media_stop);
                starAnimator.run();
                isCharging = true;
                Toast.makeText(getActivity(), getResources().getString(R.string.Modelfast), Toast.LENGTH_SHORT).show();
                if (getPreference("ram").equalsIgnoreCase("Yes") || getPreference("ram").equalsIgnoreCase("0"))
                    killBackgroundApps();
                if (getPreference("wifi").equalsIgnoreCase("Yes") || getPreference("wifi").equalsIgnoreCase("0"))
                    disableWifi();
                if (getPreference("inter").equalsIgnoreCase("Yes") || getPreference("inter").equalsIgnoreCase("0"))
                    setMobileData(false);
                if (getPreference("blue").equalsIgnoreCase("Yes") || getPreference("blue").equalsIgnoreCase("0"))
                    disableBluetooth();
                if (getPreference("rotate").equalsIgnoreCase("Yes") || getPreference("rotate").equalsIgnoreCase("0"))
                    setAutoRotate(getActivity(), false);
                if (getPreference("brigh").equalsIgnoreCase("Yes")) {
                    break;
                } else {
                    return;
                }
            case BatteryManager.BATTERY_STATUS_FULL:
                saveConnectionStates();
                actionButton.setImageResource(R.drawable.ic_media_stop);
                starAnimator.run();
                isCharging = true;
                Toast.makeText(getActivity(), getResources().getString(R.string.Modelfast), Toast.LENGTH_SHORT).show();
                if (getPreference("ram").equalsIgnoreCase("Yes") || getPreference("ram").equalsIgnoreCase("0"))
                    killBackgroundApps();
                if (getPreference("wifi").equalsIgnoreCase("Yes") || getPreference("wifi").equalsIgnoreCase("0"))
                    disableWifi();
                if (getPreference("inter").equalsIgnoreCase("Yes") || getPreference("inter").equalsIgnoreCase("0"))
                    setMobileData(false);
                if (getPreference("blue").equalsIgnoreCase("Yes") || getPreference("blue").equalsIgnoreCase("0"))
                    disableBluetooth();
                if (getPreference("rotate").equalsIgnoreCase("Yes") || getPreference("rotate").equalsIgnoreCase("0"))
                    setAutoRotate(getActivity(), false);
                if (getPreference("brigh").equalsIgnoreCase("Yes")) {
                    break;
                } else {
                    return;
                }
            // Discharging, unknown or missing status lands here. Decrementing undoes the click's
            // increment, so the next click is even again. Example: 1 becomes 2 on the click, drops
            // back to 1 here, and the next click makes 2 and tries to start again.
            default:
                toggleCount--;
                showUnplugDialog();
                return;
        }
        // Reached only through the break in the three power branches when "brigh" is "Yes"; value
        // 1 is inside the accepted 0 to 255 range.
        setScreenBrightness(1);
    }

    /**
     * Values outside 0 to 255 are ignored without writing anything.
     */
    public void setScreenBrightness(int brightnessValue) {
        if (brightnessValue >= 0 && brightnessValue <= 255) {
            Settings.System.putInt(
                    getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    brightnessValue);
        }
    }

    public int getOpenCount() {
        // Returns 0 when nothing has been stored yet.
        return getActivity().getSharedPreferences("OPENING_APP_COUNT1", Context.MODE_PRIVATE).getInt("numOfOpenning1", 0);
    }

    /**
     * Maps the level onto seven drawables: 10 or below gives the first, 11 to 25 the second, up to
     * 91 to 100 the seventh. Example: 50 falls in 41 to 60 and gives the fourth. A level above 100
     * leaves the image unchanged.
     */
    public void updateStarImage() {
        if (batteryLevel <= 10) {
            starImage.setBackgroundResource(R.drawable.star01);
        } else if (batteryLevel <= 25 && batteryLevel > 10) {
            starImage.setBackgroundResource(R.drawable.star02);
        } else if (batteryLevel <= 40 && batteryLevel > 25) {
            starImage.setBackgroundResource(R.drawable.star03);
        } else if (batteryLevel <= 60 && batteryLevel > 40) {
            starImage.setBackgroundResource(R.drawable.star04);
        } else if (batteryLevel <= 75 && batteryLevel > 60) {
            starImage.setBackgroundResource(R.drawable.star05);
        } else if (batteryLevel <= 90 && batteryLevel > 75) {
            starImage.setBackgroundResource(R.drawable.star06);
        } else if (batteryLevel <= 100 && batteryLevel > 90) {
            starImage.setBackgroundResource(R.drawable.star07);
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so only its buttons close it.
     */
    private void showUnplugDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setCancelable(false);
        mBuilder.setIcon(R.drawable.iconcon);
        mBuilder.setTitle(getResources().getString(R.string.plug));
        mBuilder.setMessage(getResources().getString(R.string.please));
        // The button labeled from the cancel string shows a reminder toast; the one labeled ok
        // just cancels the dialog. Both close it.
        mBuilder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(getActivity(), getResources().getString(R.string.plugin), Toast.LENGTH_SHORT).show();
            }
        });
        mBuilder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }




    private int celsiusToFahrenheit(int c) {
        // Integer arithmetic truncates. Example: 25 gives 225 / 5 = 45, plus 32 = 77.
        return (9 * c) / 5 + 32;
    }

    /**
     * Only USB and AC get a name; wireless and every other code show "Unknown".
     */
    private String plugTypeName(int code) {
        String name = "Unknown";
        switch (code) {
            case BatteryManager.BATTERY_PLUGGED_USB:
                name = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                name = "AC";
                break;
            default:
                break;
        }
        return name;
    }



    /**
     * The thread is never started; run is called directly and then rescheduled through postDelayed
     * on the image view, so every frame runs on the main thread.
     */
    public class StarAnimator extends Thread {
        int frameDelayMs = 250;
        boolean running = true;
        int frameIndex = 0;

        public void stopAnimation() {
            running = false;
        }

        @Override
        public void run() {
            // Once running is false the next scheduled call does nothing and does not post again,
            // which ends the loop. The index is raised before use and wraps at starFrameCount, so
            // with 7 frames the order is 1, 2, ..., 6, 0, 1 and so on.
            if (running) {
                frameIndex++;
                if (frameIndex == starFrameCount) frameIndex = 0;
                starImage.setBackgroundResource(starFrames.get(frameIndex));
                starImage.postDelayed(this, frameDelayMs);
            }
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        getActivity().unregisterReceiver(batteryReceiver);
    }
}
