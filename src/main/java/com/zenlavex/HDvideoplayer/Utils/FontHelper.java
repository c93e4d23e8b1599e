/*
 * Replaces one of Typeface's static font fields with a font loaded from the app's assets, so later
 * reads of that field return the new font.
 */
package com.zenlavex.HDvideoplayer.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontHelper {
    /**
     * newFont is an asset path, and oldFont must be a declared Typeface field name; otherwise the
     * exception is printed and nothing changes.
     */
    public static void overrideTypeface(Context context, String oldFont, String newFont) {
        replaceSystemTypeface(oldFont, Typeface.createFromAsset(context.getAssets(), newFont));
    }

    // Replaces a static Typeface field (e.g. a default font) via reflection
    protected static void replaceSystemTypeface(String oldFont, Typeface newTypeface) {
        try {
            Field staticField = Typeface.class.getDeclaredField(oldFont);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
