/*
 * Runs the main screen: a toolbar, a two-tab pager, a slide-in menu built from a fixed item list,
 * an interstitial ad and an exit prompt asking for a store rating. onCreate wires these up in
 * order. It also counts each opening in shared preferences and starts the ad load, and the ad
 * listener reads that count to decide whether to show the ad. Menu taps map list positions to
 * actions: settings, the system battery usage screen, store pages or a share sheet. Back presses
 * close the menu first, then read a first-launch flag to choose between the rating dialog and
 * finishing at once.
 */
package com.galsator.batterylonglife.charge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galsator.batterylonglife.charge.splash.AppState;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements OnMenuItemClickListener, OnMenuItemLongClickListener {

    /**
     * Reset from isFirstLaunch on every back press that is not closing the menu. It only decides
     * whether the rating dialog appears, and it falls back to true when reading the flag throws.
     */
    public boolean showRateDialog = true;
    /**
     * Preference file holding the check_first1 and check_fix flags; the open counter is kept in a
     * separate file, OPENING_APP_COUNT.
     */
    public static String prefsName = "my_data";
    private FirebaseAnalytics firebaseAnalytics;
    private FragmentManager fragmentManager;
    private InterstitialAd interstitialAd;
    /**
     * Built once by setupDrawer during onCreate. onOptionsItemSelected shows it and onBackPressed
     * dismisses it, so both depend on onCreate having run first.
     */
    private ContextMenuDialogFragment drawer;

    /**
     * Builds a request that names a test device and starts an asynchronous load. The ad is not
     * shown here; that happens in the listener's onAdLoaded once loading finishes.
     */
    private void loadAdRequest() {
        String testDeviceId = "SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID";
        AdRequest request = (new AdRequest.Builder()).addTestDevice(testDeviceId).build();
        this.interstitialAd.loadAd(request);
    }

    /**
     * Sets the menu's action bar size to the toolbar height dimension, gives it the item list and
     * registers this activity for both click and long click.
     */
    private void setupDrawer() {
        MenuParams options = new MenuParams();
        options.setActionBarSize((int) this.getResources().getDimension(R.dimen.tool_bar_height));
        options.setMenuObjects(this.buildDrawerItems());
        // Touches outside the open menu do not close it.
        options.setClosableOutside(false);
        this.drawer = ContextMenuDialogFragment.newInstance(options);
        this.drawer.setItemClickListener(this);
        this.drawer.setItemLongClickListener(this);
    }

    /**
     * The order of this list fixes the positions handled in onMenuItemClick and
     * onMenuItemLongClick. The first item carries only an icon and no title.
     */
    private List<MenuObject> buildDrawerItems() {
        List<MenuObject> items = new ArrayList<>();
        MenuObject closeItem = new MenuObject();
        closeItem.setResource(R.drawable.icn_close);
        MenuObject settingsItem = new MenuObject(this.getResources().getString(R.string.action_settings));
        settingsItem.setBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icn_5));
        MenuObject graphItem = new MenuObject(this.getResources().getString(R.string.graph));
        graphItem.setResource(R.drawable.icn_1);
        MenuObject rateItem = new MenuObject(this.getResources().getString(R.string.rate));
        rateItem.setBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icn_2));
        MenuObject moreAppsItem = new MenuObject(this.getResources().getString(R.string.mores));
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.icn_3));
        moreAppsItem.setDrawable(drawable);
        MenuObject shareItem = new MenuObject(this.getResources().getString(R.string.share));
        shareItem.setResource(R.drawable.icn_4);
        items.add(closeItem);
        items.add(settingsItem);
        items.add(graphItem);
        items.add(rateItem);
        items.add(moreAppsItem);
        items.add(shareItem);
        return items;
    }

    private void setupToolbar() {
        Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
        TextView tvTitle = (TextView)
                this.findViewById(R.id.text_view_toolbar_title);
        this.setSupportActionBar(tb);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        tb.setNavigationIcon(R.drawable.btn_back);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvTitle.setText(this.getResources().getString(R.string.app_name));
    }

    /**
     * Opens this app's own store listing, using the package name of the context passed in.
     */
    public void rateApp(Context context) {

        this.openMarket(context, context.getPackageName());

    }

    public void openMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse(new StringBuilder(
                            "market://details?id=")
                            .append(packageName).toString())));
        } catch (ActivityNotFoundException exception1) {
            try {
                context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(
                                new StringBuilder(
                                        "http://play.google.com/store/apps/details?id=")
                                        .append(packageName)
                                        .toString())));
            } catch (Exception exception2) {
                // The toast uses this activity as its context, not the context argument.
                Toast.makeText(this, "unable to find market app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Position 0 is the icon-only close item and does nothing. Positions 1 to 5 follow the order
     * of buildDrawerItems: settings, graph, rate, mores, share. Reordering that list means
     * changing this switch and onMenuItemLongClick together.
     */
    @Override
    public void onMenuItemClick(View view, int position) {
        Intent intent;
        switch (position) {
            case 1:
                intent = new Intent(this, SettingFastActivity.class);
                this.startActivity(intent);
                break;
            case 2:
                // Opens the system battery usage summary screen by its action string, in a new
                // task.
                intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                break;
            case 3:
                // Rate tries the web store address first and falls back to the market: scheme only
                // on ActivityNotFoundException, which is the reverse order of openMarket.
                Uri uri = Uri.parse(new StringBuilder(
                        "http://play.google.com/store/apps/details?id=")
                        .append(this.getApplicationContext().getPackageName()).toString());
                intent = new Intent("android.intent.action.VIEW", uri);

                try {
                    this.startActivity(intent);
                    // Each branch of the try ends in its own break, so a started activity does not
                    // fall through into case 4.
                    break;
                } catch (ActivityNotFoundException exception1) {
                    intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(new StringBuilder("market://details?id=")
                                    .append(this.getApplicationContext().getPackageName()).toString()));

                    this.startActivity(intent);
                    break;
                }
            case 4:
                this.getPackageName();

                // More apps opens a developer listing page on the store through a VIEW intent.
                try {
                    this.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                    break;
                } catch (ActivityNotFoundException exception2) {
                    intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en"));
                    this.startActivity(intent);
                    break;
                }
            case 5:
                String packageName = this.getPackageName();
                String shareName = getResources().getString(R.string.app_name);
                // The shared text puts the app name in twice and ends with the store address built
                // from the package name. If the app name is X, it reads New X on GOOGLE PLAY
                // Download Now, then X, then the store link, separated by line breaks.
                String msgString = new StringBuilder("New ").append(shareName).append(" on GOOGLE PLAY Download Now \n ").append(shareName).append(" \n ").append("https://play.google.com/store/apps/details?id=").append(packageName).toString();
                // Started directly, with no chooser around it, so the system resolves which app
                // receives the text/plain message.
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", shareName);
                intent.putExtra("android.intent.extra.TEXT", msgString);
                this.startActivity(intent);
                break;
            // Position 0, the close item, and any unmapped position end here with no action.
            default:
                return;
        }

    }

    /**
     * Same mapping as onMenuItemClick. Case 5 is last, so it needs no break.
     */
    @Override
    public void onMenuItemLongClick(View view, int position) {
        Intent intent;
        switch (position) {
            case 1:
                intent = new Intent(this, SettingFastActivity.class);

                this.startActivity(intent);
                break;
            case 2:
                intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                break;
            case 3:
                Uri uri = Uri.parse(new StringBuilder("http://play.google.com/store/apps/details?id=")
                        .append(this.getApplicationContext().getPackageName()).toString());

                intent = new Intent("android.intent.action.VIEW", uri);
                // A single break follows the try here, which has the same effect as the separate
                // breaks in onMenuItemClick.
                try {
                    this.startActivity(intent);
                } catch (ActivityNotFoundException exception1) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("market://details?id=")
                            .append(this.getApplicationContext().getPackageName()).toString()));
                    this.startActivity(intent);
                }
                break;
            case 4:
                this.getPackageName();
                try {
                    this.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                } catch (ActivityNotFoundException exception2) {
                    intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en"));
                    this.startActivity(intent);
                }
                break;
            case 5:
                String packageName = this.getPackageName();
                String appName = this.getResources().getString(R.string.app_name);
                String msgString = new StringBuilder("New ").append(appName)
                        .append(" on GOOGLE PLAY Download Now \n ").append(appName)
                        .append(" \n ").append("https://play.google.com/store/apps/details?id=")
                        .append(packageName).toString();

                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", appName);
                intent.putExtra("android.intent.extra.TEXT", msgString);
                this.startActivity(intent);
        }
    }

    /**
     * Reads the current count and writes back that count plus one with a synchronous commit. The
     * value is therefore stored before onCreate goes on to load the ad. The first opening stores
     * 1.
     */
    public void incrementOpenCount() {
        SharedPreferences.Editor editor = this
                .getSharedPreferences("OPENING_APP_COUNT", MODE_PRIVATE).edit();
        editor.putInt("numOfOpenning", this.getOpenCount() + 1);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    public int getOpenCount() {
        return this.getSharedPreferences("OPENING_APP_COUNT", MODE_PRIVATE).getInt("numOfOpenning", 0);
    }

    /**
     * Clearing check_first1 keeps the exit rating dialog from appearing again. Only the dialog's
     * positive button calls this.
     */
    public void markFirstLaunchDone() {
        SharedPreferences.Editor editor = this.getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putBoolean("check_first1", false);
        editor.commit();
    }

    /**
     * Defaults to true, so the rating dialog keeps appearing on exit until markFirstLaunchDone has
     * run.
     */
    public boolean isFirstLaunch() {
        return this.getSharedPreferences(prefsName, MODE_PRIVATE).getBoolean("check_first1", true);
    }

    /**
     * Stores check_fix as true; every exit path in onBackPressed calls this before finish.
     */
    public void markFixApplied() {
        SharedPreferences.Editor editor = this.getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putBoolean("check_fix", true);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // An attached menu is dismissed first, so back closes the menu instead of leaving the
        // screen.
        if (this.drawer != null && this.drawer.isAdded()) {
            this.drawer.dismiss();
        } else {
            try {
                // Any exception while reading the flag counts as a first launch, so the prompt is
                // shown rather than skipped.
                this.showRateDialog = this.isFirstLaunch();
            } catch (Exception exception) {
                this.showRateDialog = true;
            }

            if (this.showRateDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getResources().getString(R.string.ad_exit_rate_msg));
                builder.setPositiveButton(this.getResources().getString(R.string.ad_exit_rate_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rateApp(MainActivity.this);
                                // Rating marks the first launch done, so later exits skip the
                                // dialog. Cancel leaves the flag alone, so the dialog comes back
                                // on the next exit.
                                markFirstLaunchDone();
                                markFixApplied();
                                AppState.foreground = false;
                                finish();
                            }
                        });

                builder.setNegativeButton(this.getResources().getString(R.string.ad_exit_rate_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markFixApplied();
                                AppState.foreground = false;
                                finish();
                            }
                        });
                // Dismissing the dialog by touching outside or pressing back leaves the activity
                // open, because finish runs only in the two button handlers.
                builder.setCancelable(true);
                builder.show();
            } else {
                // Once the prompt has been answered with rate, exiting goes straight to finish.
                this.markFixApplied();
                AppState.foreground = false;
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Crash reporting is initialized before it logs a non-fatal exception that marks this
        // screen being opened.
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("Activity Main"));
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // if android version >=6
        if (Build.VERSION.SDK_INT >= 23) {
            // system preference setting permission
            if (!Settings.System.canWrite(this)) {
                // On API 23 and above, if this app may not change system settings, the system
                // screen for granting that is opened for this package. onCreate does not wait for
                // a result and continues.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }
        // Counted before the ad request, so onAdLoaded already sees this opening in the count.
        this.incrementOpenCount();
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        this.loadAdRequest();
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            // With the check below, the sixth and eighth openings show the ad, the fifth and
            // seventh do not, and openings one to four never do. isLoaded is checked again just
            // before show.
            @Override
            public void onAdLoaded() {
                // show the interstitial only from the fifth opening on, every other time
                if (getOpenCount() >= 5 && getOpenCount() % 2 == 0) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        });
        // Kept so onOptionsItemSelected can find the menu fragment by tag and show it.
        this.fragmentManager = getSupportFragmentManager();
        this.setupToolbar();
        // Must run before the options menu is used, since onOptionsItemSelected calls show on the
        // drawer field.
        this.setupDrawer();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TabLayout.Tab tab1 = tabLayout.newTab().setText(getResources().getString(R.string.tab1));
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab().setText(getResources().getString(R.string.tab2));
        tabLayout.addTab(tab2);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the tab count, which is 2 here, so its page count matches the tabs just
        // added.
        final TabPagerAdapter adapter = new TabPagerAdapter
                (this.getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab, and the tab listener below moves the pager
        // when a tab is tapped, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The tag lookup stops a second tap from showing the menu again while it is already added.
        if (item.getItemId() == R.id.context_menu && this.fragmentManager.findFragmentByTag(ContextMenuDialogFragment.TAG) == null) {
            this.drawer.show(this.fragmentManager, ContextMenuDialogFragment.TAG);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set to true each time the screen starts; the exit paths in onBackPressed set it to false
        // before finish.
        AppState.foreground = true;
    }

}
