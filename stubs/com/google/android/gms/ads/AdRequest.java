/* Stand-in for Google Mobile Ads, under the SDK's own names: no ad network is reachable, so a load
 * reports failure unless a test sets AdRequest.fillForTests. */
package com.google.android.gms.ads;

public class AdRequest {
    /** Only a test sets this: ad loads then succeed, to reach the app's loaded paths. */
    public static boolean fillForTests = false;
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        /**
         * The test device ID is ignored, where the SDK records it.
         */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
