/* Stand-in for a Google Mobile Ads internal type (not served here), named by ll.java or w.java; empty. */
package com.google.android.gms.internal.ads;

public @interface pp {
}
