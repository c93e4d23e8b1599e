/* Stand-in for ExoPlayer (not served here), under the names MyApplication calls. */
package com.google.android.exoplayer2.h;

/** A data source. */
public interface f {
    /** Makes data sources. */
    interface a {
    }
}
