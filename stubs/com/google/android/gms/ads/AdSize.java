/* Stand-in for Google Mobile Ads (not served here): no ad network is reachable, so a load reports
 * failure unless a test sets AdRequest.fillForTests. Names are the ones the app calls. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
