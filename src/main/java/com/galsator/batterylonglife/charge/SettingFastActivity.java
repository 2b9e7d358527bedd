/*
 * Shows a settings screen of checkboxes whose states live in the preffast preference file, with a
 * native ad loaded into a placeholder. onCreate starts the ad load, reads each saved value to set
 * its checkbox, and only then attaches listeners that write changes back, so the initial
 * setChecked calls store nothing. Most boxes are stored as the strings Yes and No. The alarm box
 * is stored as a boolean named alarm. AlarmService.updateAlarm is called with this activity after
 * the alarm flag is read and again after each alarm toggle.
 */
package com.galsator.batterylonglife.charge;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import io.fabric.sdk.android.Fabric;

public class SettingFastActivity
        extends AppCompatActivity {
    /**
     * Found in onCreate. otherCheck is stored under the key khac and alarmCheck under the boolean
     * alarm; the others use the keys ram, wifi, inter, blue, brigh and rotate.
     */
    CheckBox ramCheck;
    CheckBox wifiCheck;
    CheckBox interCheck;
    CheckBox blueCheck;
    CheckBox brightCheck;
    CheckBox otherCheck;
    CheckBox alarmCheck;
    CheckBox rotateCheck;
    /**
     * The same preffast file that getSetting and saveSetting open; this field holds it for the
     * alarm flag and its listener.
     */
    private SharedPreferences prefs;
    RelativeLayout interLayout;

    /**
     * Returns "0" for a key never written, and the checks in onCreate treat that as each box's
     * default.
     */
    private String getSetting(String key) {
        return this.getSharedPreferences("preffast", MODE_PRIVATE).getString(key, "0");
    }

    /**
     * Fills the inflated ad layout from the loaded ad: first the media or image view, then
     * headline, body, call to action and icon. setNativeAd comes last, after every asset view has
     * been registered on the ad view.
     */
    private void populateAdView(final UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController mVideoController = nativeAd.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        if (!mVideoController.hasVideoContent()) {
            adView.setImageView(mainImageView);
            // Only one of the media and image views stays visible.
            mediaView.setVisibility(View.GONE);
            // get(0) needs the image list from nativeAd.getImages() to hold at least one entry. It is
            // read only on the non-video branch.
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        } else {
            // Registering the MediaView gives the ad SDK a view to play the video content in.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        }

        // The casts below need the layout to hold a TextView, a TextView, a Button and an
        // ImageView under these ids.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // An ad without an icon hides the icon view. An ad with one sets the icon and makes the
        // view visible again, in case it was hidden.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * commit writes synchronously, so the value is stored before the checkbox listener returns.
     */
    private void saveSetting(String key, String value) {
        SharedPreferences.Editor editor = this.getSharedPreferences("preffast", MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void setupToolbar() {
        Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) this.findViewById(R.id.text_view_toolbar_title);
        this.setSupportActionBar(tb);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        tb.setBackgroundColor(Color.parseColor("#6b95f5"));
        tb.setNavigationIcon(R.drawable.btn_back);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon behaves like the back button.
                onBackPressed();
            }
        });
        tvTitle.setText(this.getResources().getString(R.string.action_settings));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settingfast_activity);
        this.setupToolbar();
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("RepairActivity"));
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));
        // The loaded listener puts the ad into the placeholder. onAdFailedToLoad is empty, so a
        // failed load leaves the placeholder as it was.
        AdLoader.Builder builder =
                new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) SettingFastActivity.this
                        .getLayoutInflater().inflate(R.layout.ad_app_install, null);
                populateAdView(unifiedNativeAd, adView);
                // Clearing the placeholder first means a later ad replaces the earlier one instead
                // of stacking below it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        this.prefs = this.getSharedPreferences("preffast", MODE_PRIVATE);
        // Unlike the string settings, the alarm flag is a boolean, and it defaults to false when
        // never written.
        boolean status = this.prefs.getBoolean("alarm", false);
        this.ramCheck = (CheckBox) this.findViewById(R.id.check_ram);
        this.wifiCheck = (CheckBox) this.findViewById(R.id.check_wifi);
        this.interCheck = (CheckBox) this.findViewById(R.id.check_inter);
        this.blueCheck = (CheckBox) this.findViewById(R.id.check_blue);
        this.brightCheck = (CheckBox) this.findViewById(R.id.check_brigh);
        this.otherCheck = (CheckBox) this.findViewById(R.id.check_khac1);
        this.alarmCheck = (CheckBox) this.findViewById(R.id.check_khac2);
        this.rotateCheck = (CheckBox) this.findViewById(R.id.check_rotate);
        this.interLayout = (RelativeLayout) this.findViewById(R.id.reinter);
        // The inter row is hidden from API 22 on, but its checkbox and listener are still set up.
        if (Build.VERSION.SDK_INT >= 22) {
            this.interLayout.setVisibility(View.GONE);
        }

        // Checked when the value is "0" (never saved) or Yes in any letter case; anything else,
        // such as No, leaves it unchecked. So ram starts checked on first use, and the same rule
        // applies to wifi, inter, blue, rotate and khac.
        if (!this.getSetting("ram").equalsIgnoreCase("0")
                && !this.getSetting("ram").equalsIgnoreCase("Yes")) {
            this.ramCheck.setChecked(false);
        } else {
            this.ramCheck.setChecked(true);
        }

        if (!this.getSetting("wifi").equalsIgnoreCase("0")
                && !this.getSetting("wifi").equalsIgnoreCase("Yes")) {
            this.wifiCheck.setChecked(false);
        } else {
            this.wifiCheck.setChecked(true);
        }

        if (!this.getSetting("inter").equalsIgnoreCase("0")
                && !this.getSetting("inter").equalsIgnoreCase("Yes")) {
            this.interCheck.setChecked(false);
        } else {
            this.interCheck.setChecked(true);
        }


        if (!this.getSetting("blue").equalsIgnoreCase("0")
                && !this.getSetting("blue").equalsIgnoreCase("Yes")) {
            this.blueCheck.setChecked(false);
        } else {
            this.blueCheck.setChecked(true);
        }


        // Brightness uses the reverse rule and is checked only when the value is neither "0" nor
        // No. A missing key gives "0" and an unchecked box; a stored Yes gives a checked box.
        if (!this.getSetting("brigh").equalsIgnoreCase("0")
                && !this.getSetting("brigh").equalsIgnoreCase("No")) {
            this.brightCheck.setChecked(true);
        } else {
            this.brightCheck.setChecked(false);
        }

        if (!this.getSetting("rotate").equalsIgnoreCase("0")
                && !this.getSetting("rotate").equalsIgnoreCase("Yes")) {
            this.rotateCheck.setChecked(false);
        } else {
            this.rotateCheck.setChecked(true);
        }

        if (!this.getSetting("khac").equalsIgnoreCase("0")
                && !this.getSetting("khac").equalsIgnoreCase("Yes")) {
            this.otherCheck.setChecked(false);
        } else {
            this.otherCheck.setChecked(true);
        }

        if (status) {
            this.alarmCheck.setChecked(true);
        } else {
            this.alarmCheck.setChecked(false);
        }
        // Called once with the alarm state as just read, before any listener exists.
        AlarmService.updateAlarm(this);
        // Listeners are attached only after every box has its initial state, so the setChecked
        // calls above do not trigger saves.
        this.ramCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked saves Yes and unchecked saves No; each string box below does the same
                // under its own key.
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("ram", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("ram", "No");
                }
            }
        });
        this.wifiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("wifi", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("wifi", "No");
                }

            }
        });
        this.interCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("inter", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("inter", "No");
                }
            }
        });
        this.blueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("blue", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("blue", "No");
                }
            }
        });
        // Saving Yes here makes the box load as checked next time under the reverse rule used for
        // brigh.
        this.brightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("brigh", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("brigh", "No");
                }

            }
        });
        this.rotateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("rotate", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("rotate", "No");
                }

            }
        });
        this.otherCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFastActivity.this.saveSetting("khac", "Yes");
                } else {
                    SettingFastActivity.this.saveSetting("khac", "No");
                }

            }
        });
        this.alarmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store the new checked state. apply updates the in-memory
                // preferences at once, so any read of preffast in this process sees the new value
                // before updateAlarm runs.
                SharedPreferences.Editor editor;
                if (isChecked) {
                    editor = SettingFastActivity.this.prefs.edit().putBoolean("alarm", isChecked);
                } else {
                    editor = SettingFastActivity.this.prefs.edit().putBoolean("alarm", false);
                }

                editor.apply();
                AlarmService.updateAlarm(SettingFastActivity.this);
            }
        });
    }
}
