package com.synolio.truth_or_dare_custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Ad removal, ads, consent, instant-app install, Play review and the overflow menu hint. */
@RunWith(RobolectricTestRunner.class)
public class MonetizationTest {

    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases(List.of());
    }

    @Test
    public void removeAdvertsOfflineShowsNoInternet() {
        TestSupport.setOnline(false);
        MainActivity a = TestSupport.startMain();
        removeAdverts(a);
        assertEquals(a.getString(R.string.no_internet_msg), TestSupport.dialogMessage());
    }

    @Test
    public void removeAdvertsCancelledKeepsAds() {
        TestSupport.setOnline(true);
        MainActivity a = TestSupport.startMain();
        removeAdverts(a);
        assertTrue(TestSupport.dialogMessage().startsWith("HOW TO PLAY"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.adContainerView).getVisibility());
        assertFalse(prefs(a).getBoolean("PURCHASED", true));
    }

    @Test
    public void purchaseFoundOnResumeHidesAdsAndIsAcknowledged() throws Exception {
        TestSupport.setOnline(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        Purchase p = new Purchase("{\"productId\":\"com.synolio.truth_or_dare_custom\",\"purchaseToken\":\"t\",\"acknowledged\":false}", "");
        BillingClient.setTestPurchases(List.of(p));
        c.pause().resume();
        TestSupport.settle();
        MainActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(R.id.adContainerView).getVisibility());
        assertTrue(prefs(a).getBoolean("PURCHASED", false));
        assertTrue(prefs(a).getBoolean("isPurchaseAcknowledged", false));
        assertTrue(p.isAcknowledged());
    }

    @Test
    public void purchaseUpdateErrorsShowMessages() {
        MainActivity a = TestSupport.startMain();
        a.onPurchaseUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertEquals(a.getString(R.string.already_purchased), TestSupport.dialogMessage());
        assertTrue(prefs(a).getBoolean("PURCHASED", false));
        a.onPurchaseUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
        assertEquals(a.getString(R.string.error_please_try_again), TestSupport.dialogMessage());
    }

    @Test
    public void consentOnStartStoresNonPersonalizedAndAddsBanner() {
        MainActivity a = TestSupport.startMain();
        assertTrue(prefs(a).getBoolean("inEU", false) && prefs(a).getBoolean("non_personalized", false));
        ViewGroup ads = a.findViewById(R.id.adContainerView);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialsLoadOnFourthCardAndSecondEntry() throws Exception {
        assertEquals(2, playAndAddEntries(false));
    }

    @Test
    public void interstitialsSkippedWhenPurchased() throws Exception {
        assertEquals(0, playAndAddEntries(true));
    }

    @Test
    public void installButtonOfInstantAppStartsInstallOrNeedsInternet() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        shadowOf(pm).installPackage(info);
        TestSupport.setOnline(true);
        MainActivity a = TestSupport.startMain();
        View install = a.findViewById(R.id.txtInstall);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        TestSupport.setOnline(false);
        install.performClick();
        assertEquals(a.getString(R.string.no_internet_msg), TestSupport.dialogMessage());
    }

    @Test
    public void failedReviewRequestSetsReviewCountToNine() {
        TestSupport.setOnline(true);
        MainActivity a = TestSupport.startMain();
        prefs(a).edit().putInt("REVIEW_COUNT", 10).commit();
        addPlayer(a);
        a.onDaresRequested("Teen");
        TestSupport.settle();
        tap(a, "FRAG_CHOOSE_TRUTH_OR_DARE", R.id.btnTruth);
        TestSupport.waitFor(() -> prefs(a).getInt("REVIEW_COUNT", 0) == 9);
    }

    @Test
    public void firstHowToPlayDoneOpensOverflowMenuOnce() {
        MainActivity a = TestSupport.startMain();
        TestSupport.clickInDialog(R.id.btnDone);
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).isOverflowMenuShowing());
        assertTrue(prefs(a).getBoolean("IsFirstGo2", false));
        MainActivity b = TestSupport.startMain();
        TestSupport.clickInDialog(R.id.btnDone);
        assertFalse(((Toolbar) b.findViewById(R.id.toolbar)).isOverflowMenuShowing());
    }

    /** Plays four cards, then adds two entries; returns how often the held interstitial showed. */
    private int playAndAddEntries(boolean purchased) throws Exception {
        MainActivity a = TestSupport.startMain();
        if (purchased) prefs(a).edit().putBoolean("PURCHASED", true).commit();
        int[] shown = {0};
        InterstitialAd ad = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        };
        addPlayer(a);
        a.onDaresRequested("Teen");
        TestSupport.settle();
        for (int turn = 1; turn <= 4; turn++) {
            if (turn == 4) swap(a, ad);
            tap(a, "FRAG_CHOOSE_TRUTH_OR_DARE", R.id.btnTruth);
            if (turn == 4) assertSame(purchased ? ad : null, swap(a, ad));
            tap(a, "FRAG_COMMIT_ACTION", R.id.btnCompleted);
        }
        a.onCategorySelected("Teen");
        TestSupport.settle();
        Object f = a.getSupportFragmentManager().findFragmentByTag("FRAG_ADD_GAME_CARD");
        swap(f, ad);
        addEntry(a, "First");
        assertSame(purchased ? ad : null, swap(f, ad));
        addEntry(a, "Second");
        return shown[0];
    }

    /** Puts the test's ad in the host's interstitialAd field (a failed load clears it); returns the old one. */
    private static Object swap(Object o, Object ad) throws Exception {
        Field f = o.getClass().getDeclaredField("interstitialAd");
        f.setAccessible(true);
        Object old = f.get(o);
        f.set(o, ad);
        return old;
    }

    private static void addPlayer(MainActivity a) {
        ((EditText) a.findViewById(R.id.edtAddPlayer)).setText("Ann");
        a.findViewById(R.id.txtAddPlayer).performClick();
        TestSupport.settle();
    }

    private static void addEntry(MainActivity a, String text) {
        ((EditText) a.findViewById(R.id.edtNewTruthOrDare)).setText(text);
        a.findViewById(R.id.txtAddTruthOrDare).performClick();
        TestSupport.settle();
    }

    private static void tap(MainActivity a, String tag, int id) {
        a.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id).performClick();
        TestSupport.settle();
    }

    private static void removeAdverts(MainActivity a) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.remove_adverts));
        TestSupport.settle();
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("MyPreferences", 0);
    }
}
