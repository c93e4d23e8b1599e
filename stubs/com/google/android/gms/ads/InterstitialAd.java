/* Stand-in for Google Mobile Ads, under the SDK's own names: no ad network is reachable, so a load
 * reports failure unless a test sets AdRequest.fillForTests. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdLoad.Target {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here; the SDK's loadAd throws when none was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdLoad.start(this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; the stand-in has no ad screen, so it is closed at once. */
    public void show() {
        if (loaded) {
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    @Override
    public void loaded() {
        loaded = true;
    }
}
