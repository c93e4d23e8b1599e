/* Stand-in for Facebook Audience Network (its classes fail the verifier under Robolectric): no ad
 * network is reachable, so a load reports onError unless a test sets AdSettings.fillForTests. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A loaded ad's texts are those the network sent; with no network they stay null. */
public class NativeBannerAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private View registeredView;
    private String callToAction;
    private String advertiserName;
    private String socialContext;
    private String sponsoredTranslation;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeBannerAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeBannerAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }
}
