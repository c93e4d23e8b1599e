/* Stand-in for Facebook Audience Network (its classes fail the verifier under Robolectric): no ad
 * network is reachable, so a load reports onError unless a test sets AdSettings.fillForTests. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
