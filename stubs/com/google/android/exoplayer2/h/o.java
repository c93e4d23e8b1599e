/* Stand-in for ExoPlayer (not served here), under the names MyApplication calls. */
package com.google.android.exoplayer2.h;

/** Makes HTTP data sources that send the given user agent. */
public class o implements q.b {
    private final String userAgent;
    private final k listener;

    public o(String userAgent, k listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
