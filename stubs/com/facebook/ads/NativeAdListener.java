/* Stand-in for Facebook Audience Network (its classes fail the verifier under Robolectric): no ad
 * network is reachable, so a load reports onError unless a test sets AdSettings.fillForTests. */
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
