/* Stand-in for Google Mobile Ads, under the SDK's own names: no ad network is reachable, so a load
 * reports failure unless a test sets AdRequest.fillForTests. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
