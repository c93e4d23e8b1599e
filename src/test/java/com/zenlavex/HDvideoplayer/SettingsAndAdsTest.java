/*
 * Drives MainActivity in Robolectric to check the settings sheet rows, the app-share image, the
 * store links, the back-press rate dialog and the ad code. Most tests open the main screen, click
 * a view, then read the Intent returned by nextStarted. settingsRow does this for rows of the
 * settings dialog and keeps the activity in the main field for later checks. Ad tests set the
 * static fillForTests flags so that loads succeed. Those results, which the Facebook classes post
 * to the main looper, arrive only once the tests idle the looper.
 */
package com.zenlavex.HDvideoplayer;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlavex.HDvideoplayer.Security.ForgotPassword;
import com.zenlavex.HDvideoplayer.Security.SecurityQuestion;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.InterstitialAdManager;
import com.zenlavex.HDvideoplayer.Utils.NativeAdHelper;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.zenlavex.HDvideoplayer.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 18 to 21: settings sheet, share app, store addresses, the exit dialog, ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {

    /**
     * Prefix of each store details address checked here, with a package appended, e.g. STORE +
     * "com.zenlavex.HDvideoplayer" for the app's own page.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host();
    }

    /**
     * Set by settingsRow, adRow and some tests so assertions after a click can still reach the
     * activity, e.g. isFinishing or a click on adsIcon.
     */
    private MainActivity main;

    /**
     * Builds a fresh main screen, opens the settings dialog through moreOption, clicks the given
     * row in the newest dialog and returns the next started Intent. Two calls in one test build
     * two activities, so state saved in between, such as the pattern key, is seen by the second.
     */
    private Intent settingsRow(int rowId) {
        main = mainScreen(app).get();
        main.findViewById(R.id.moreOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        return nextStarted(main);
    }

    @Test
    public void settingsRowsOpenTheLockScreenOrSetUpByWhetherAPatternIsSaved() {
        // With no pattern saved, the hide row and the forgot row both lead to SecurityQuestion,
        // and the hide row also finishes the main screen.
        assertEquals(SecurityQuestion.class.getName(), settingsRow(R.id.hideVideoLayout).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(SecurityQuestion.class.getName(), settingsRow(R.id.forgetLayout).getComponent().getClassName());

        // Saving a value under patternPasswordKey switches hide to the lock screen with the
        // HiddenFolder extra and forgot to ForgotPassword.
        PrefsHelper.setString(app, AppConstants.patternPasswordKey, "123");
        Intent lock = settingsRow(R.id.hideVideoLayout);
        assertEquals(PatternLoakActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("HiddenFolder", lock.getStringExtra("Activity"));
        assertEquals(ForgotPassword.class.getName(), settingsRow(R.id.forgetLayout).getComponent().getClassName());
    }

    @Test
    public void shareAppWritesSharePngOnceAndSharesItWithTheStoreText() throws Exception {
        Intent chooser = settingsRow(R.id.shareLayout);
        // The image sits in the app's external files dir under Share; a non-zero length shows the
        // share row wrote it.
        File image = new File(app.getExternalFilesDir("Share"), "Share.png");
        assertTrue(image.length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream must equal the FileProvider URI for that file under the app's provider
        // authority.
        assertEquals(FileProvider.getUriForFile(app, "com.zenlavex.HDvideoplayer.provider", image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + "com.zenlavex.HDvideoplayer"));

        // Overwriting the image with one byte and sharing again shows the second share reuses the
        // existing file instead of rewriting it.
        Files.write(image.toPath(), new byte[]{1});
        settingsRow(R.id.shareLayout);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void rateMoreAppsAndAdsIconOpenTheStoreAddresses() {
        Intent rate = settingsRow(R.id.rateLayout);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE + "com.zenlavex.HDvideoplayer"), rate.getData());
        // The more-apps row opens a developer page, not a details page, so it does not use STORE.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Video+Player."), settingsRow(R.id.moreLayout).getData());
        // The ads icon is on the main screen itself, so it is clicked on the activity left by the
        // last settingsRow call.
        main.findViewById(R.id.adsIcon).performClick();
        assertEquals(Uri.parse(STORE + "org.Gallery.PhotoGallery.GalleryDownload"), nextStarted(main).getData());
    }

    @Test
    public void backShowsTheRateDialogWhosePromoImageMatchesItsAddress() {
        main = mainScreen(app).get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView promo = dialog.findViewById(R.id.adsLayout);
        // The promo may show either of two drawables; the test reads which from the shadow and
        // derives the expected package from it, so it passes with either.
        int image = shadowOf(promo.getDrawable()).getCreatedFromResId();
        assertTrue(image == R.drawable.music_ads || image == R.drawable.filemanager_ads);
        promo.performClick();
        assertEquals(Uri.parse(STORE + (image == R.drawable.music_ads ? "bmp.music.player" : "org.FileManager")), nextStarted(main).getData());

        dialog.findViewById(R.id.rateTxt).performClick();
        assertEquals(Uri.parse(STORE + "com.zenlavex.HDvideoplayer"), nextStarted(main).getData());
        // A second back press brings up the dialog again, and No Thanks finishes the activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.noThanks).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * One video makes the list non-empty so its row 0 is an ad row; idleFor(100) lets the posted
     * ad results arrive before the row is returned.
     */
    private ViewGroup adRow() throws Exception {
        video("Movies/a.mp4", 10);
        main = mainScreen(app).get();
        ViewGroup row = (ViewGroup) row(main, R.id.folderrecyclerView, 0);
        idleFor(100);
        return row;
    }

    @Test
    public void nativeAdRowFallsBackToAnAdMobBannerAndHidesWhenThatFailsToo() throws Exception {
        ViewGroup row = adRow();
        // With no fill the native banner fails and the row gets an AdView as first child; that
        // load failing too leaves the row GONE.
        assertTrue(row.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, row.getVisibility());

        // the same row, loaded again once the native banner fills, shows
        AdSettings.fillForTests = true;
        NativeAdHelper.showNativeBanner(main, (RelativeLayout) row);
        idle();
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void loadedNativeBannerFillsTheRowWithItsAdChoicesView() throws Exception {
        // Set before adRow so the first native load already succeeds.
        AdSettings.fillForTests = true;
        ViewGroup row = adRow();
        assertEquals(View.VISIBLE, row.getVisibility());
        LinearLayout banner = (LinearLayout) row.getChildAt(0);
        // The AdChoicesView goes inside the banner's ad_choices_container, not straight into the
        // row.
        assertTrue(((ViewGroup) banner.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
    }

    /**
     * Reads a private static field of InterstitialAdManager by name through reflection; get(null)
     * works only for static fields, and a wrong name throws NoSuchFieldException.
     */
    private static Object loadedAd(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = InterstitialAdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void showInterstitialPrefersFacebookThenAdMobAndShowsNothingWhenNoneIsLoaded() throws Exception {
        AdSettings.fillForTests = true;
        AdRequest.fillForTests = true;
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.initFacebookInterstitial(app);
        manager.initGoogleInterstitial(app);
        // Runs the posted load results so both interstitials report loaded before any show.
        idle();

        com.facebook.ads.InterstitialAd facebook = (com.facebook.ads.InterstitialAd) loadedAd("facebookInterstitial");
        com.google.android.gms.ads.InterstitialAd google = (com.google.android.gms.ads.InterstitialAd) loadedAd("googleInterstitial");
        // Facebook is tried first: it is used up while Google stays loaded.
        InterstitialAdManager.showInterstitial(0);
        assertTrue(AppConstants.adDisplayed);
        assertFalse(facebook.isAdLoaded());
        assertTrue(google.isLoaded());
        // With Facebook no longer loaded, this call falls through to Google.
        InterstitialAdManager.showInterstitial(0);
        assertFalse(google.isLoaded());

        // both shown once: nothing is loaded until their reloads come back
        AppConstants.adDisplayed = false;
        // With neither loaded, adDisplayed stays false.
        InterstitialAdManager.showInterstitial(0);
        assertFalse(AppConstants.adDisplayed);
        idle();
        InterstitialAdManager.showInterstitial(0);
        assertTrue(AppConstants.adDisplayed);
    }
}
