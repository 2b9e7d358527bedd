package com.galsator.batterylonglife.charge;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Runs while the full-battery alarm is on. It sounds the default alarm once when the charger is in
 * and the battery is full, and again only after the charger was out.
 */
public class AlarmService extends Service {
    Ringtone ringtone;
    private boolean alerted;

    /**
     * Starts or stops the service after the boolean "alarm" of the "preffast" file.
     */
    public static void updateAlarm(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        if (context.getSharedPreferences("preffast", Context.MODE_PRIVATE).getBoolean("alarm", false)) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            boolean full = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    == BatteryManager.BATTERY_STATUS_FULL;
            if (!plugged) {
                alerted = false;
            } else if (full && !alerted) {
                alerted = true;
                ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
