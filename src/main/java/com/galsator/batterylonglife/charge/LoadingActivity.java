package com.galsator.batterylonglife.charge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsator.batterylonglife.charge.model.AppInfo;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads check_fix to choose a path. When set, it runs the scan animation, kills background apps,
 * then opens FixActivity. Otherwise it shows completed and opens FixActivity after 2 s.
 */
public class LoadingActivity extends Activity {
    public static String prefsName = "my_data";
    TextView statusText;
    ImageView appIconView;
    TextView appNameText;
    RelativeLayout scanLayout;
    ImageView checkIcon;
    public boolean fixPending = true;
    ActivityManager activityManager;
    PackageManager packageManager;
    private Context context;
    private int appCount;
    /**
     * Static, so the list outlives the activity. Each scan clears it in onPreExecute.
     */
    public static ArrayList<AppInfo> scannedApps = new ArrayList<AppInfo>();
    private ApplicationInfo currentApp;
    private AppScanTask scanTask;

    /**
     * Handles message 0, which the scan thread sends once its progress loop ends.
     */
    private Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;

                case 0:
                    LoadingActivity.this.scanTask.cancel(true);
                    LoadingActivity.this.scanLayout.setVisibility(View.INVISIBLE);

                    killBackgroundApps();
                    LoadingActivity.this.statusText.setVisibility(View.VISIBLE);
                    LoadingActivity.this.statusText.setText(
                            LoadingActivity.this.getResources().getString(R.string.optimized) + " " + countUserApps() + " " + LoadingActivity.this.getResources().getString(R.string.apps));

                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(LoadingActivity.this, FixActivity.class);
                            LoadingActivity.this.startActivity(intent);
                            LoadingActivity.this.finish();
                        }
                    };
                    // Opens FixActivity after 3.2 s and finishes this activity, so back does not
                    // return to it.
                    handler.postDelayed(runnable, 3200L);
                    return;
            }
        }
    };
    private AnimatedCircleLoadingView circleLoadingView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);
        this.context = this;
        this.statusText = ((TextView) findViewById(R.id.txtcheck));
        this.checkIcon = ((ImageView) findViewById(R.id.imgcheck));
        this.scanLayout = ((RelativeLayout) findViewById(R.id.scanAppLay));
        this.appIconView = ((ImageView) findViewById(R.id.appIcon));
        this.appNameText = ((TextView) findViewById(R.id.processTitle));
        this.circleLoadingView = ((AnimatedCircleLoadingView) findViewById(R.id.circle_loading_view));
        try {
            this.fixPending = readFixPending();
        } catch (Exception e) {
            // If reading preferences fails, the scan path is the fallback.
            this.fixPending = true;
        }

        if (this.fixPending) {
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText(getResources().getString(R.string.optimizing));
            startCircleAnimation();
            startScanThread();
            scanLayout.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    scanTask = new AppScanTask();
                    scanTask.execute(new String[0]);
                }
            };
            handler.postDelayed(runnable, 100L);
        } else {
            checkIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.completed));
            // Replaces finishHandler. In this branch the scan thread never starts, so message 0 is
            // never sent.
            this.finishHandler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(LoadingActivity.this, FixActivity.class);
                    LoadingActivity.this.startActivity(intent);
                    LoadingActivity.this.finish();
                }
            };
            finishHandler.postDelayed(runnable, 2000L);
        }
    }

    /**
     * Called from background threads, so the view update is posted to the UI thread.
     */
    private void updatePercent(int i) {
        final int percent = i;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleLoadingView.setPercent(percent);
            }
        });
    }

    /**
     * Back is ignored, so the loading sequence cannot be left early.
     */
    public void onBackPressed() {
    }

    private void startCircleAnimation() {
        circleLoadingView.startDeterminate();
    }

    /**
     * Waits 3 s, then steps 0..100 at 100 ms each, about 10.1 s more. Message 0 is sent even if
     * the sleep is interrupted, because the send sits outside the try.
     */
    private void startScanThread() {
        Runnable scanRunnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000L);
                    for (int i = 0; i <= 100; ++i) {
                        Thread.sleep(100L);
                        updatePercent(i);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finishHandler.sendEmptyMessage(0);
            }
        };
        new Thread(scanRunnable).start();
    }

    /**
     * Counts apps without FLAG_SYSTEM. Updated system apps still carry the flag, so they are
     * excluded.
     */
    protected int countUserApps() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

        int appCount = 0;
        for (ApplicationInfo app : installedApps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                appCount++;
            }
        }
        return appCount;
    }

    /**
     * A raw AsyncTask whose overrides forward to typed helper methods. Progress and result
     * callbacks run on the UI thread.
     */
    public class AppScanTask extends AsyncTask {
        public AppScanTask() {
        }

        protected String scanInstalledApps(String... params) {

            activityManager = (ActivityManager) context.getSystemService("activity");

            activityManager = (ActivityManager) getSystemService("activity");
            packageManager = context.getPackageManager();
            List<ApplicationInfo> installAppList = getPackageManager().getInstalledApplications(0);
            // Counts all installed apps, system apps included. The padding loop below uses this
            // total.
            appCount = installAppList.size();
            if (installAppList != null) {
                for (int i = 0; i < installAppList.size(); i++) {
                    currentApp = installAppList.get(i);
                    AppInfo appinfo = new AppInfo();
                    if ((currentApp.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        appinfo.setName(currentApp.loadLabel(getPackageManager()).toString());
                        appinfo.setIcon(currentApp.loadIcon(getPackageManager()));
                        appinfo.setSelected(true);
                        scannedApps.add(appinfo);
                        try {
                            // Spreads the user apps over about 3 s. Example: 30 user apps gives
                            // 100 ms each. The count is re-queried on every iteration, and any
                            // failure is only logged before the loop continues.
                            Thread.sleep(3000 / countUserApps());
                            this.publishProgress(new AppInfo[]{appinfo});
                        } catch (Exception e) {
                            Log.i("makemachine", e.getMessage());
                        }
                    }
                }
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Pads with 30 ms per step from appCount up to 100. Example: 60 apps gives 41 steps,
            // about 1.2 s. With more than 100 apps there is no padding.
            for (int step = appCount; step <= 100; step++) {
                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                    Log.i("makemachine", e.getMessage());
                }
            }
            return "COMPLETE!";
        }

        protected void onScanFinished(String result) {
            super.onPostExecute(result);
        }

        /**
         * Shows each published app for 200 ms, then clears the name and icon.
         */
        protected void onScanProgress(AppInfo... apps) {
            super.onProgressUpdate(apps);
            try {
                AppInfo appInfo = apps[0];
                appNameText.setText("" + appInfo.getName());
                appIconView.setBackgroundDrawable(appInfo.getIcon());
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        appNameText.setText(
                                "");
                        appIconView.setBackgroundDrawable(null);
                    }
                };
                handler.postDelayed(runnable, 200);
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        protected Object doInBackground(Object[] params) {
            return scanInstalledApps((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onScanFinished((String) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                LoadingActivity.scannedApps.clear();
                return;
            } catch (Exception e) {
                Log.e("HomeScreen", "LongOperation onPreExecute() Exception: " + e.getMessage());
                return;
            }
        }

        protected void onProgressUpdate(Object[] values) {
            onScanProgress((AppInfo[]) values);
        }
    }

    public boolean readFixPending() {
        SharedPreferences preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        // Defaults to true, so a first launch with no stored value takes the scan path.
        return preferences.getBoolean("check_fix", true);
    }

    public void killBackgroundApps() {
        List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();

        for(ApplicationInfo packageInfo : apps)
        {
            // FLAG_SYSTEM is bit 0, so comparing with 1 skips system apps.
            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM)==1)
                continue;
            if(packageInfo.packageName.equals(myPackage))
                continue;
            // Requires the KILL_BACKGROUND_PROCESSES permission and affects only processes that
            // are in the background. This app's own package is skipped above.
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);

        }
    }
}
