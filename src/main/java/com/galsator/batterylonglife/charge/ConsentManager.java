package com.galsator.batterylonglife.charge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the splash still has to be shown. An absent key reads as true, so the first
 * launch shows it.
 */
public class ConsentManager {
    private final SharedPreferences preferences;

    public ConsentManager(Context context) {
        this.preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public boolean shouldShowConsent() {
        return preferences.getBoolean("show_consent", true);
    }

    public void setShowConsent(boolean show) {
        preferences.edit().putBoolean("show_consent", show).commit();
    }
}
