/*
 * Covers the ad-removal purchase through Play Billing, the banner and interstitial ads, consent
 * preferences, the instant-app install button, the review counter and the first-run overflow menu.
 * Several tests reach into private fields by reflection. field() opens a declared field, swap()
 * replaces its value and returns the old one, and spyBilling() wraps the activity's billing client
 * in a Mockito spy so that calls can be verified. Network state comes from setOnline, and
 * purchases are seeded through BillingClient.setTestPurchases.
 */
package com.synolio.truth_or_dare_custom;

import static com.synolio.truth_or_dare_custom.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Ad removal, ads, consent, instant-app install, Play review and the overflow menu hint. */
@RunWith(RobolectricTestRunner.class)
public class MonetizationTest {

    /**
     * Empties the seeded purchases after each test, so a purchase seeded in one test cannot hide
     * ads in the next.
     */
    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases(List.of());
    }

    @Test
    public void removeAdvertsOfflineShowsNoInternet() {
        // Offline, the menu item stops at the no-internet dialog and no billing query is checked.
        setOnline(false);
        MainActivity a = startMain();
        menu(a, R.id.remove_adverts);
        assertEquals(a.getString(R.string.no_internet_msg), dialogMessage());
    }

    @Test
    public void removeAdvertsCancelledKeepsAds() throws Exception {
        setOnline(true);
        MainActivity a = startMain();
        // The spy is installed after start-up, once the activity holds its billing client; calls
        // made before the swap are not recorded.
        BillingClient billing = spyBilling(a);
        menu(a, R.id.remove_adverts);
        ArgumentCaptor<QueryProductDetailsParams> query = ArgumentCaptor.forClass(QueryProductDetailsParams.class);
        verify(billing).queryProductDetailsAsync(query.capture(), any());
        // The product list and product id are private fields of the query objects, so they are
        // read by reflection.
        Object product = ((List<?>) field(query.getValue(), "productList").get(query.getValue())).get(0);
        assertEquals("com.synolio.truth_or_dare_custom", field(product, "productId").get(product));
        verify(billing).launchBillingFlow(same(a), any());
        // The latest dialog is still the start-up how-to-play one, so no error dialog followed the
        // unfinished flow.
        assertTrue(dialogMessage().startsWith("HOW TO PLAY"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.adContainerView).getVisibility());
        // The default of true means this passes only if PURCHASED is actually stored as false.
        assertFalse(prefs().getBoolean("PURCHASED", true));
    }

    @Test
    public void purchaseFoundOnResumeHidesAdsAndIsAcknowledged() throws Exception {
        setOnline(true);
        // The controller is kept so the test can drive pause and resume, which makes the activity
        // query purchases again.
        ActivityController<MainActivity> c = startController();
        BillingClient billing = spyBilling(c.get());
        // The purchase matches the ad-removal product and starts unacknowledged, with an empty
        // signature.
        Purchase p = new Purchase("{\"productId\":\"com.synolio.truth_or_dare_custom\",\"purchaseToken\":\"t\",\"acknowledged\":false}", "");
        BillingClient.setTestPurchases(List.of(p));
        c.pause().resume();
        settle();
        c.pause().resume();
        settle();
        // Mockito's default of times(1) means the purchase is acknowledged exactly once across
        // both resumes.
        verify(billing).acknowledgePurchase(any(), any());
        MainActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(R.id.adContainerView).getVisibility());
        assertTrue(prefs().getBoolean("PURCHASED", false));
        assertTrue(prefs().getBoolean("isPurchaseAcknowledged", false));
        assertTrue(p.isAcknowledged());
    }

    @Test
    public void purchaseUpdateErrorsShowMessages() {
        MainActivity a = startMain();
        // ITEM_ALREADY_OWNED shows the already-purchased message and also records PURCHASED as
        // true.
        a.onPurchaseUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertEquals(a.getString(R.string.already_purchased), dialogMessage());
        assertTrue(prefs().getBoolean("PURCHASED", false));
        // A code other than ITEM_ALREADY_OWNED, here 6, gives the generic try-again message.
        a.onPurchaseUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
        assertEquals(a.getString(R.string.error_please_try_again), dialogMessage());
    }

    @Test
    public void consentOnStartStoresNonPersonalizedAndAddsBanner() {
        MainActivity a = startMain();
        // Consent at start-up stores both flags as true, and a single AdView banner is added to
        // the container.
        assertTrue(prefs().getBoolean("inEU", false) && prefs().getBoolean("non_personalized", false));
        ViewGroup ads = a.findViewById(R.id.adContainerView);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialsLoadOnFourthCardAndSecondEntryUnlessPurchased() throws Exception {
        // Without a purchase the stub shows twice, once on the fourth card and once on the second
        // added entry; with a purchase it never shows.
        assertEquals(2, playAndAddEntries(false));
        assertEquals(0, playAndAddEntries(true));
    }

    @Test
    public void installButtonOfInstantAppStartsInstallOrNeedsInternet() throws Exception {
        // The instant flag is set before the activity starts so that its creation sees it.
        makeInstantApp();
        setOnline(true);
        MainActivity a = startMain();
        View install = a.findViewById(R.id.txtInstall);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        setOnline(false);
        install.performClick();
        assertEquals(a.getString(R.string.no_internet_msg), dialogMessage());
    }

    @Test
    public void failedReviewRequestSetsReviewCountToNine() {
        setOnline(true);
        MainActivity a = startMain();
        prefs().edit().putInt("REVIEW_COUNT", 10).commit();
        addPlayer(a, "Ann", false);
        // Calling onPlayCategory directly skips the category list.
        a.onPlayCategory("Teen");
        settle();
        click(view(a, "FRAG_CHOOSE_TRUTH_OR_DARE", R.id.btnTruth));
        // The review result arrives asynchronously, so waitFor polls until a failed request has
        // set REVIEW_COUNT from 10 to 9.
        waitFor(() -> prefs().getInt("REVIEW_COUNT", 0) == 9);
    }

    @Test
    public void firstHowToPlayDoneOpensOverflowMenuOnce() {
        MainActivity a = startMain();
        clickInDialog(R.id.btnDone);
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).isOverflowMenuShowing());
        assertTrue(prefs().getBoolean("IsFirstGo2", false));
        // A second start shares the stored IsFirstGo2 flag, so Done no longer opens the overflow
        // menu.
        MainActivity b = startMain();
        clickInDialog(R.id.btnDone);
        assertFalse(((Toolbar) b.findViewById(R.id.toolbar)).isOverflowMenuShowing());
    }

    /** Plays four cards, then adds two new entries; returns how often the held interstitial showed. */
    private int playAndAddEntries(boolean purchased) throws Exception {
        MainActivity a = startMain();
        // PURCHASED is stored after start-up, so the later card and entry flows read it.
        if (purchased) prefs().edit().putBoolean("PURCHASED", true).commit();
        // A one-element array lets the anonymous stub count calls to show().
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
        addPlayer(a, "Ann", false);
        a.onPlayCategory("Teen");
        settle();
        for (int turn = 1; turn <= 4; turn++) {
            // The stub is placed only for the fourth truth, so earlier turns run on whatever the
            // field held.
            if (turn == 4) swap(a, "interstitialAd", ad);
            click(view(a, "FRAG_CHOOSE_TRUTH_OR_DARE", R.id.btnTruth));
            // With a purchase the field still holds the unused stub; without one it is null after
            // the stub was shown. swap() then puts the stub back.
            if (turn == 4) assertSame(purchased ? ad : null, swap(a, "interstitialAd", ad));
            click(view(a, "FRAG_COMMIT_ACTION", R.id.btnCompleted));
        }
        // Opens the entry screen, whose fragment has its own interstitialAd field.
        a.onCategorySelected("Teen");
        settle();
        Object f = a.getSupportFragmentManager().findFragmentByTag("FRAG_ADD_GAME_CARD");
        swap(f, "interstitialAd", ad);
        // After the first entry the field is left as the expected value, and swap() restores the
        // stub so the second entry can show it.
        enter(a, R.id.edtNewTruthOrDare, "First " + purchased, R.id.txtAddTruthOrDare);
        assertSame(purchased ? ad : null, swap(f, "interstitialAd", ad));
        enter(a, R.id.edtNewTruthOrDare, "Second " + purchased, R.id.txtAddTruthOrDare);
        // For example, without a purchase the count is 2: one show on the fourth card and one on
        // the second entry.
        return shown[0];
    }

    private static Field field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields the object's own class declares, never inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Puts a value in the named field (a failed ad load clears interstitialAd); returns the old one. */
    private static Object swap(Object o, String name, Object value) throws Exception {
        Object old = field(o, name).get(o);
        field(o, name).set(o, value);
        return old;
    }

    /** Replaces the activity's billing client, once connected, with a spy of it. */
    private static BillingClient spyBilling(MainActivity a) throws Exception {
        // The activity is made to call through the spy by storing it back in its billingClient
        // field.
        BillingClient billing = spy((BillingClient) field(a, "billingClient").get(a));
        swap(a, "billingClient", billing);
        return billing;
    }
}
