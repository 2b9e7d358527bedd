/*
 * Tests MainActivity's start-up, its two-tab pager, the interstitial schedule, the six-row context
 * menu, and the exit dialog with its rate flow. Ad behaviour is driven through static fields on
 * InterstitialAd that a teardown resets, and each test opens the activity through setup followed
 * by a main-looper idle. Preferences written by one open, such as the opening count, "check_fix"
 * and whether the user rated, carry over to the next open within the same test.
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsator.batterylonglife.charge.splash.AppState;
import com.google.android.gms.ads.InterstitialAd;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Web store page for this app's package, the target of one menu row and of the rate fallback.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.galsator.batterylonglife.charge";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * InterstitialAd.filled and shown are static, so they are reset to keep one test's ad state
     * out of the next.
     */
    @After
    public void noAds() {
        InterstitialAd.filled = false;
        InterstitialAd.shown = 0;
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainScreenShowsToolbarTabsAndPages() {
        // With write-settings denied, opening must send the user to the grant screen at once.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = open();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The first open of a fresh install counts as 1.
        assertEquals(1, activity.getOpenCount());
        // Exactly one entry under the "Ads" log tag on a first open.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertEquals("Battery Charger", ((TextView) activity.findViewById(R.id.text_view_toolbar_title)).getText());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Optimize", tabs.getTabAt(1).getText());
        // Selecting the tab must move the pager and show the optimize page, not only change the
        // tab strip.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        boolean optimizePage = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            optimizePage |= fragment instanceof OptimizeFragment && fragment.isVisible();
        }
        assertTrue(optimizePage);
    }

    @Test
    public void interstitialShowsFromTheFifthOpeningEveryOtherTime() {
        InterstitialAd.filled = true;
        // The stored count starts at 3 and an ad is ready; the first two opens show nothing and
        // the third shows one, so even a loaded ad waits for the right opening.
        app.getSharedPreferences("OPENING_APP_COUNT", 0).edit().putInt("numOfOpenning", 3).commit();
        open();
        assertEquals(0, InterstitialAd.shown);
        open();
        assertEquals(0, InterstitialAd.shown);
        open();
        assertEquals(1, InterstitialAd.shown);
    }

    /**
     * Opens the toolbar's context menu through its menu item, idles so the dialog fragment is
     * added, checks that it has six rows and returns the row at the given position.
     */
    private View menuRow(MainActivity activity, int position) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.context_menu, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ContextMenuDialogFragment menu = (ContextMenuDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG);
        ViewGroup rows = (ViewGroup) menu.getView();
        assertEquals(6, rows.getChildCount());
        return rows.getChildAt(position);
    }

    @Test
    public void contextMenuOpensEachScreen() {
        MainActivity activity = open();
        // Click and long click on every row must act alike: close the menu and start the same
        // screen, with row 0 only closing it.
        for (boolean longClick : new boolean[]{false, true}) {
            for (int position = 0; position <= 5; position++) {
                View row = menuRow(activity, position);
                if (longClick) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(activity.getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG));
                Intent started = shadowOf(activity).getNextStartedActivity();
                switch (position) {
                    case 0:
                        assertNull(started);
                        break;
                    case 1:
                        assertEquals(SettingFastActivity.class.getName(), started.getComponent().getClassName());
                        break;
                    case 2:
                        assertEquals("android.intent.action.POWER_USAGE_SUMMARY", started.getAction());
                        break;
                    case 3:
                        assertEquals(STORE, started.getDataString());
                        break;
                    case 4:
                        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en", started.getDataString());
                        break;
                    default:
                        // The share text must end with the store link for whatever package the app
                        // runs as.
                        assertEquals(Intent.ACTION_SEND, started.getAction());
                        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
                }
            }
        }
        // Back with the menu open closes only the menu: no exit dialog appears and the activity
        // stays.
        menuRow(activity, 0);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG));
        assertFalse(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Back on the main screen must show the exit dialog; it is returned so a caller can cancel it
     * or press a button.
     */
    private AlertDialog exitDialog(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void exit(MainActivity activity, int button) {
        exitDialog(activity).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An absent key reads as false, so true proves the exit path wrote it.
     */
    private boolean checkFix() {
        return app.getSharedPreferences("my_data", 0).getBoolean("check_fix", false);
    }

    @Test
    public void exitAsksToRateUntilRated() {
        MainActivity activity = open();
        // Cancelling leaves the app running and writes nothing.
        exitDialog(activity).cancel();
        assertFalse(activity.isFinishing());
        assertFalse(checkFix());

        // The negative button exits without rating, setting "check_fix" and clearing the
        // foreground mark.
        exit(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(checkFix());
        assertFalse(AppState.foreground);

        // A new open marks the app as in front again.
        activity = open();
        assertTrue(AppState.foreground);
        // The positive button opens the store app's details link, then exits.
        exit(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.galsator.batterylonglife.charge",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(AppState.foreground);

        activity = open();
        // After rating, back quits straight away; resetting drops earlier dialogs, so a null
        // result means no new dialog was made.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebPageThenToAToast() {
        // checkActivities(true) makes starting an intent that nothing handles throw, so the market
        // link fails and the toast appears.
        shadowOf(app).checkActivities(true);
        MainActivity activity = open();
        exit(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a handler for the web page lets rateApp's fallback start succeed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        activity.rateApp(activity);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
