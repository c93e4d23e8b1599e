/* Stand-in for ExoPlayer (not served here), under the names MyApplication calls. */
package com.google.android.exoplayer2.h;

/** An HTTP data source. */
public interface q extends f {
    /** Makes HTTP data sources. */
    interface b extends f.a {
    }
}
