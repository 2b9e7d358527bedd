/*
 * Stand-in for Google Mobile Ads' InterstitialAd: a load answers "no fill" through the main looper,
 * unless a test marked interstitials as filled; show() is counted, since no ad can be shown here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    /** Set by tests alone: loads are then answered with an ad. */
    public static boolean filled;
    /** How often a loaded interstitial was shown. */
    public static int shown;

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (!loaded) {
                    MobileAds.noFill("InterstitialAd", adListener);
                } else if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown++;
        }
    }
}
