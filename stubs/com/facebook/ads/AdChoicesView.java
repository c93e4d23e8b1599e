/* Stand-in for Facebook Audience Network (its classes fail the verifier under Robolectric): no ad
 * network is reachable, so a load reports onError unless a test sets AdSettings.fillForTests. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Ignores its ad and shows a blank view, unlike the SDK's AdChoices icon.
 */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}
