/* Stand-in for Google Mobile Ads, under the SDK's own names: no ad network is reachable, so a load
 * reports failure unless a test sets AdRequest.fillForTests. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements AdLoad.Target {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This runs without a size or unit ID, which the SDK's loadAd requires.
     */
    public void loadAd(AdRequest request) {
        AdLoad.start(this);
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    @Override
    public void loaded() {
    }
}
