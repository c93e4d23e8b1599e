/* Stand-in for ExoPlayer (not served here), under the names MyApplication calls. */
package com.google.android.exoplayer2.h;

import android.content.Context;

/** Makes data sources for local files and content, handing network addresses to the HTTP factory. */
public class m implements f.a {
    private final Context context;
    private final k listener;
    private final f.a baseFactory;

    public m(Context context, k listener, f.a baseFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseFactory = baseFactory;
    }
}
