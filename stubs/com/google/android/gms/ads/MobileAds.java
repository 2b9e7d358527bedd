/*
 * Stand-in for Google Mobile Ads' MobileAds: there is no ad network here. Every load of the other
 * stand-ins answers later through the main looper, as the real one answers after a round trip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Answers a load with "no fill", error code 3, as the real one does with nothing to serve. */
    static void noFill(String who, AdListener listener) {
        Log.i("Ads", who + ": Ad failed to load : 3");
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
