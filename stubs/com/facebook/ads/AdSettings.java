/* Stand-in for Facebook Audience Network (its classes fail the verifier under Robolectric): no ad
 * network is reachable, so a load reports onError unless a test sets AdSettings.fillForTests. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdSettings {
    /** Only a test sets this: ad loads then succeed, to reach the app's loaded paths. */
    public static boolean fillForTests = false;

    /**
     * Does nothing here, unlike the SDK, which registers the test device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }

    /** Runs a load's result on the main looper: onLoaded when there is fill, else onError. */
    static void deliver(final Runnable onLoaded, final Runnable onError) {
        final boolean fill = fillForTests;
        new Handler(Looper.getMainLooper()).post(fill ? onLoaded : onError);
    }
}
