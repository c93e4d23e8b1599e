/*
 * Shared constants: loginPrefFile names the SharedPreferences file that every PrefsHelper accessor
 * opens, and the other strings are fixed values kept in one place, next to a single mutable static
 * flag.
 */
package com.zenlavex.HDvideoplayer.Utils;

public class AppConstants {

    public static String loginPrefFile="login_preference";

    public static String shortingKey = "shorting";
    public static String patternPasswordKey = "patternpassword";
    public static String securityQuestionKey = "SecurityQuesttion";
    public static String securityAnswerKey = "Securityanswer";
    public static String isQuestionSetKey = "isquestionset";

    public static String lastPlayVideoKey = "lastPlayVideo";

    /**
     * InterstitialAdManager.showInterstitial sets this to true each time it shows an interstitial.
     */
    public static boolean adDisplayed = false;

    public static String setScreenLockKey = "SetScreenLock";

    public static String setHiddenVideoLockKey = "SetHiddenVideoLock";

    public static String setAppLockKey = "SetAppLock";


}
