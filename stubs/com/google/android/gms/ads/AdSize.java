/* Stand-in for Google Mobile Ads (not served here): no ad network is reachable, so a load reports
 * failure unless a test sets AdRequest.fillForTests. Names are the ones the app calls. */
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner size: full width, automatic height. */
    public static final AdSize g = new AdSize();
}
