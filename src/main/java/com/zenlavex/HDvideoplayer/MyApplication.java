/*
 * Sets up the whole process. MultiDex is installed while the base context attaches, then onCreate
 * builds a user agent string and replaces the SERIF typeface with a bundled font. The two factory
 * methods build ExoPlayer data sources that share that user agent and a caller-supplied bandwidth
 * meter. The static lists hold all videos and the current selection, shared across screens.
 */
package com.zenlavex.HDvideoplayer;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.zenlavex.HDvideoplayer.Utils.FontHelper;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.util.ArrayList;

public class MyApplication extends Application {

    public static ArrayList<VideoItem> allVideos = new ArrayList<>();
    public static ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    public static boolean foldersChanged;
    protected String userAgent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Has to run in attachBaseContext, before onCreate and any other app code, so classes in
        // secondary dex files can load.
        MultiDex.install(base);
    }

    public void onCreate() {
        super.onCreate();
        // createHttpDataSourceFactory reads this field, so the factories give the intended user
        // agent only after onCreate has run.
        userAgent = Util.getUserAgent(this, "Video Player");
        FontHelper.overrideTypeface(this.getApplicationContext(), "SERIF", "fonts/Montserrat-Light.otf");

    }

    /**
     * Local file, asset and content URIs are read directly; only network URIs go through the HTTP
     * factory. Transfers report to the same meter.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this,
                bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


}
