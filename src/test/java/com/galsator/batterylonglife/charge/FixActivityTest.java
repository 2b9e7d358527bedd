/*
 * Tests FixActivity and the native ad slot it shares with SettingFastActivity. Opening FixActivity
 * must reset "check_fix" and its done button must close it; each screen must leave its ad
 * placeholder empty when AdLoader.served is null, and otherwise inflate one UnifiedNativeAdView
 * filled from the served ad's headline, body, call to action, icon and first image.
 */
package com.galsator.batterylonglife.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FixActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * AdLoader.served is static, so it is reset after each test to keep a served ad from reaching
     * the next one.
     */
    @After
    public void noAds() {
        AdLoader.served = null;
    }

    @Test
    public void resultClearsTheFlagAndDoneCloses() {
        app.getSharedPreferences("my_data", 0).edit().putBoolean("check_fix", true).commit();
        FixActivity activity = Robolectric.buildActivity(FixActivity.class).setup().get();
        // Reading with a default of true proves the activity wrote false rather than removing the
        // key.
        assertFalse(app.getSharedPreferences("my_data", 0).getBoolean("check_fix", true));
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Minimal image that only answers getDrawable, which is all the binding needs for icons and
     * pictures.
     */
    private static NativeAd.Image image(final Drawable drawable) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    /**
     * Each call builds and resumes a new activity, so the ad served at the time of the call is the
     * one it loads; the idle runs work queued on the main looper before the placeholder is read.
     */
    private ViewGroup placeholder(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.fl_adplaceholder);
    }

    @Test
    public void servedNativeAdIsBoundIntoTheAdLayout() {
        // Both screens must bind the ad the same way, so one loop checks each.
        for (Class<? extends Activity> screen : List.of(FixActivity.class, SettingFastActivity.class)) {
            AdLoader.served = null;
            assertEquals(0, placeholder(screen).getChildCount());

            // Two separate drawables, so assertSame can tell the icon slot from the image slot.
            final Drawable icon = new ColorDrawable(0xFF00FF00);
            final Drawable picture = new ColorDrawable(0xFF0000FF);
            AdLoader.served = new UnifiedNativeAd() {
                public String getHeadline() { return "Headline"; }
                public String getBody() { return "Body"; }
                public String getCallToAction() { return "Install"; }
                public NativeAd.Image getIcon() { return image(icon); }
                public List<NativeAd.Image> getImages() { return Collections.singletonList(image(picture)); }
                public VideoController getVideoController() { return new VideoController(); }
            };
            // The second placeholder call opens a fresh screen, which now loads the served ad into
            // child 0.
            UnifiedNativeAdView ad = (UnifiedNativeAdView) placeholder(screen).getChildAt(0);
            assertEquals("Headline", ((TextView) ad.findViewById(R.id.ad_headline)).getText());
            assertEquals("Body", ((TextView) ad.findViewById(R.id.ad_body)).getText());
            assertEquals("Install", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText());
            assertSame(icon, ((ImageView) ad.findViewById(R.id.ad_app_icon)).getDrawable());
            assertSame(picture, ((ImageView) ad.findViewById(R.id.ad_image)).getDrawable());
            // The media view ends up hidden while the image view shows the picture.
            assertEquals(View.GONE, ad.findViewById(R.id.ad_media).getVisibility());
        }
    }
}
