package com.galsator.batterylonglife.charge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galsator.batterylonglife.charge.splash.AppState;

/**
 * Listens for the power-connected broadcast for as long as the service lives. On API 26 and up it
 * runs in the foreground.
 */
public class ChargerService extends Service
{
    public static String prefsName = "my_data";

    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens MainActivity only when the static flag says the app is not already in front.
            // NEW_TASK is needed because the start comes from outside an activity.
            if (!AppState.foreground) {
                Intent lanuchIntent = new Intent(getBaseContext(), MainActivity.class);
                lanuchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(lanuchIntent);
            }
        }
    };

    public void markCheckNeeded() {
        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("check_fix", true);
        editor.commit();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            // Notifications on API 26 and up need a channel. Creating a channel with an existing
            // ID does not duplicate it.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("").setOngoing(true)
                    .setContentText("").build();

            // startForeground rejects an ID of 0, so 1 is used.
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(powerReceiver);
        // Sets check_fix so that the next LoadingActivity launch takes the scan path. FixActivity
        // clears the flag again.
        markCheckNeeded();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        markCheckNeeded();
        // Swiping the task away resets the flag, so a later power connection opens MainActivity
        // again.
        AppState.foreground = false;
    }
}
