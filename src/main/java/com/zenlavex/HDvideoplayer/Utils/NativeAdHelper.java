/*
 * Fills a RelativeLayout with a banner ad. It first requests a Facebook native banner; if that
 * request errors or throws, it falls back to a Google Mobile Ads smart banner in the same layout.
 * populateNativeAd inflates a loaded native banner and wires its clicks. The fallback banner shows
 * the layout when it loads and hides it on failure. The passed Activity is the context for the ad
 * objects and for the inflater.
 */
package com.zenlavex.HDvideoplayer.Utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenlavex.HDvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdHelper {

    public static void showNativeBanner(final Activity activity, final RelativeLayout layout){

        // Clears earlier content first, because both the native path and the fallback path add
        // views without removing any.
        layout.removeAllViews();

        //Facebook banner
        try{
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.fb_native));
            AdSettings.addTestDevice("18853df4-b925-413f-9fb7-be35d0b40e5c");
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Falls back to the Google banner in the same layout; the Facebook banner is
                    // not retried.
                    showAdMobBanner(activity, layout);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only the banner created in this call is rendered.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }

                    layout.setVisibility(View.VISIBLE);
                    populateNativeAd(nativeBannerAd, activity, layout);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            nativeBannerAd.loadAd();

        } catch (Exception e) {
            // Failures thrown while the ad is created or loaded, such as a missing resource, go
            // straight to the fallback.
            showAdMobBanner(activity, layout);
        }
    }

    private static void populateNativeAd(NativeBannerAd nativeBannerAd, Activity activity, RelativeLayout layout) {
        // Detaches any views registered earlier with this ad, before new ones are registered at
        // the end.
        nativeBannerAd.unregisterView();
        // Inflate Native Banner Ad into Container
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with attachToRoot set to false, so the layout params come from the container,
        // and then added explicitly.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, layout, false);
        layout.addView(adView);
        // Add the AdChoicesView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(activity, nativeBannerAd, true);
        // Index 0 puts the AdChoices icon first in its container.
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button respond to clicks. The icon view is handed to the SDK,
        // which shows the ad's icon in it.
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);
    }

    private static void showAdMobBanner(Activity activity, RelativeLayout layout) {
        try {
            AdView mAdView = new AdView(activity);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(activity.getResources().getString(R.string.banner));
            // The view is added before loading, so the container's visibility alone decides
            // whether it is seen.
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("1CAC5AE05090C9CC7583D6886151CC68").build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // GONE frees the space of the empty container.
                    layout.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
