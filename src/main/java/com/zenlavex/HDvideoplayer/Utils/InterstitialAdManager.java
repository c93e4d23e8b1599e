/*
 * Holds one Facebook Audience Network interstitial in a static field, plus one Google Mobile Ads
 * interstitial created after a Facebook load error, and shows whichever one is loaded.
 * initFacebookInterstitial starts the chain, and its onError callback calls
 * initGoogleInterstitial. Each listener reloads after its ad is dismissed or closed. The static
 * showInterstitial tries Facebook first, then Google, and records a display in
 * AppConstants.adDisplayed.
 */
package com.zenlavex.HDvideoplayer.Utils;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.zenlavex.HDvideoplayer.R;

import java.util.Random;

public class InterstitialAdManager {

    private static InterstitialAdManager instance = null;
    /**
     * Lazily creates the single instance on the first call. The ad objects are static fields, so
     * they are shared whatever instance is used.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    private static InterstitialAd facebookInterstitial;
    private static com.google.android.gms.ads.InterstitialAd googleInterstitial;

    /**
     * Exceptions thrown while the ad is created or loaded are caught and printed. The switch to
     * Google runs only from the onError callback.
     */
    public void initFacebookInterstitial(Context context){
            try{

                AdSettings.addTestDevice("18853df4-b925-413f-9fb7-be35d0b40e5c");
                facebookInterstitial = new InterstitialAd(context, context.getResources().getString(R.string.fb_full));
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        facebookInterstitial.loadAd();
                    }
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Facebook ad failed to load, fall back to AdMob
                        initGoogleInterstitial(context);
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        facebookInterstitial.loadAd();
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                facebookInterstitial.loadAd();

            }catch (Exception e){
                e.printStackTrace();
            }

    }

    public void initGoogleInterstitial(Context context){

        // Each call replaces the previous Google interstitial object, so a later Facebook error
        // discards any Google ad that was already loaded.
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        googleInterstitial.setAdUnitId(context.getResources().getString(R.string.interstitial));
        // The first request marks a test device; the reload in onAdClosed() builds a request
        // without it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("1CAC5AE05090C9CC7583D6886151CC68").build();
        googleInterstitial.loadAd(adRequest);
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                googleInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    /**
     * nthTime gives about one chance in nthTime. With 3, Random yields 0, 1 or 2, and only 0 goes
     * on. With 0, it always goes on. A negative value makes nextInt throw, which is caught and
     * printed, so nothing is shown.
     */
    public static void showInterstitial(int nthTime) {
        try {
            int i = 0;
            if (nthTime != 0) {
                i = new Random().nextInt(nthTime);
            }
            if (i == 0) {
                // Facebook wins when both ads are loaded. When neither is loaded, nothing happens
                // and adDisplayed keeps its value.
                if ((facebookInterstitial != null) && (facebookInterstitial.isAdLoaded())) {
                    facebookInterstitial.show();
                    AppConstants.adDisplayed = true;

                } else if ((googleInterstitial != null) && (googleInterstitial.isLoaded())) {
                    googleInterstitial.show();
                    AppConstants.adDisplayed = true;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
