/* Stand-in for ExoPlayer (not served here), under the names MyApplication calls. */
package com.google.android.exoplayer2.h;

/** A bandwidth meter, handed to the data sources as their transfer listener. */
public interface k {
}
