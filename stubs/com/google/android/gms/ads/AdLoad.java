/* Stand-in for Google Mobile Ads, under the SDK's own names: no ad network is reachable, so a load
 * reports failure unless a test sets AdRequest.fillForTests. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Delivers a load's result on the main looper, after the caller has set its listener. */
class AdLoad {
    interface Target {
        AdListener listener();

        void loaded();
    }

    static void start(final Target target) {
        final boolean fill = AdRequest.fillForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    target.loaded();
                }
                AdListener listener = target.listener();
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
