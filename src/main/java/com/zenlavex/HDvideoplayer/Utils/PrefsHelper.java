/*
 * Static getters and setters that take the Context on every call. setString and setBoolean write
 * with commit, which blocks until the write finishes. setPrefList uses apply, which returns at
 * once and writes in the background.
 */
package com.zenlavex.HDvideoplayer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every accessor reads and writes the single preference file named by AppConstants.loginPrefFile,
 * in private mode.
 */
public class PrefsHelper {

    public static void setString(Context mContext, String pref, String setPref) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(pref, setPref);
        editor.commit();
    }

    public static String getString(Context mContext, String pref) {
        // Returns null when the key is absent, so callers must check before using the value.
        return mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE).getString(pref, null);
    }

    public static void setBoolean(Context mContext, String pref, boolean setPref) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(pref, setPref);
        editor.commit();
    }

    public static boolean getBoolean(Context mContext, String pref) {
        // A missing key reads as false, the same as a stored false.
        return mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE).getBoolean(pref, false);
    }


    public static String getPrefList(Context mContext) {
        // Stored under the fixed key pref_list. An empty result means either nothing was saved or
        // an empty string was saved.
        return mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE).getString("pref_list", "");
    }

    public static void setPrefList(Context mContext, String mSubList){
        mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE).edit().putString("pref_list",mSubList).apply();
    }

    public static String getSortOrder(Context mContext, String pref) {
        // When the key is missing, the order is "lastDate": last modified first.
        return mContext.getSharedPreferences(AppConstants.loginPrefFile, Context.MODE_PRIVATE).getString(pref, "lastDate");
    }
}
