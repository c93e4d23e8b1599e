/*
 * Starts Mobile Ads and loads this screen's own interstitial. It also prepares the shared
 * InterstitialAdManager's two interstitials, then picks a route by the app-lock preference. With
 * the lock on, it goes straight to PatternLoakActivity. Otherwise it waits, opens MainActivity and
 * shows its interstitial if that ad has loaded by then.
 */
package com.zenlavex.HDvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.InterstitialAdManager;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

public class SplashActivity extends AppCompatActivity {
    public static boolean interstitialReady;
    public static boolean interstitialShown = false;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this,
                getResources().getString(R.string.interstitial));

        // The load starts before the delay so the ad has about 2500 ms to arrive before run()
        // checks it.
        loadInterstitialAd();
        InterstitialAdManager mInterstitialAdManager = InterstitialAdManager.getInstance();
        mInterstitialAdManager.initFacebookInterstitial(SplashActivity.this);
        mInterstitialAdManager.initGoogleInterstitial(SplashActivity.this);
        // The lock branch never posts the delayed Runnable, so this screen's own interstitial is
        // never shown on that route.
        if (PrefsHelper.getBoolean(this, AppConstants.setAppLockKey)) {
            // The extra under key "Activity" names this screen as the caller of the lock screen.
            startActivity(new Intent(this, PatternLoakActivity.class).putExtra("Activity", "SplashActivity"));
            finish();
        } else {
            // Waits 2500 ms. The Handler posts to the main looper because onCreate runs on it.
            // Nothing starts when the user has already left the splash with back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // MainActivity is started and the splash finished before the ad is shown.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    try {
                        // isLoaded() is false when loading failed or has not finished within the
                        // delay, and then no ad is shown.
                        if (interstitialAd != null && interstitialAd.isLoaded())
                            interstitialAd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2500);
        }
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field. The listener callbacks do
     * nothing, so the only readiness check is the later isLoaded() poll.
     */
    public void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));


            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B6C12550416AA2AF8430AC847A396C5A").build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                }
            });

        } catch (Exception e) {
        }
    }
}
