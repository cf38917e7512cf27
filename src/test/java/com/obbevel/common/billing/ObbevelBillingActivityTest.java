/*
 * Drives Pathman under Robolectric against a fake BillingClient whose purchases the tests grant
 * and clear. Each test launches the game with Host and lets it run so the billing work can settle.
 * It then reads the outcome from three places: a SavesHandler over the same game saves, the static
 * NO_AD_NO_LINKS flag, and the client's lists of consumed and acknowledged purchases. Grants are
 * static state of the fake client, so they must be made before the purchase calls that should find
 * them, and cleared around every test.
 */
package com.obbevel.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.paxman.masters.Pathman;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * The purchase restore at every start of Pathman, the purchase flows and their
 * effects, and the price labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class ObbevelBillingActivityTest {

    /**
     * Reads and writes the same stored game data that Pathman uses, so a test can seed a state
     * before launch and check what the game wrote.
     */
    SavesHandler saves;

    @Before
    public void setUp() throws Exception {
        // Started before the launch because the game talks to this local server from its start.
        GameServer.start();
        // Grants live in static state of the fake client; clearing them here keeps one test's
        // purchases from being restored in the next.
        BillingClient.clearPurchases();
        // A static flag outlives the activity, so it is reset both here and in tearDown.
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = false;
        saves = new SavesHandler(RuntimeEnvironment.getApplication(), Pathman.GAME_NAME);
    }

    @After
    public void tearDown() {
        BillingClient.clearPurchases();
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = false;
        GameServer.stop();
    }

    @Test
    public void restoreAtStartRevokesAnUnpaidRemovalAndKeepsABoughtOne() {
        // Ads stored as removed without a purchase (as a free offer does): the restore puts them back.
        saves.setAdRemoved(true);
        Pathman p = (Pathman) Host.launch().get();
        // Gives the start-up restore time to finish before its result is read.
        Host.run(300);
        assertFalse(saves.isAdRemoved());
        assertFalse(ObbevelCBAndTrackActivity.NO_AD_NO_LINKS);
        p.finish();

        // The next start, with "no_ads" bought: removed, and the purchase acknowledged.
        saves.setAdRemoved(true);
        // Granted before this launch so that the restore at start finds it.
        BillingClient.grantPurchase(ObbevelBillingActivity.NO_ADS_PRODUCT_ID);
        p = (Pathman) Host.launch().get();
        Host.run(300);
        assertTrue(saves.isAdRemoved());
        assertTrue(ObbevelCBAndTrackActivity.NO_AD_NO_LINKS);
        // Exactly one acknowledgement: the restore acknowledges the owned no_ads, and purchases
        // were cleared before the test, so nothing else is owned.
        assertEquals(1, BillingClient.getAcknowledgedPurchases().size());
        p.finish();
    }

    @Test
    public void eachPurchaseRunsItsFlowAndItsEffectLands() {
        Pathman p = (Pathman) Host.launch().get();
        Host.run(300);
        // Not bought: the flow is cancelled and nothing changes.
        p.purchaseNoAds();
        p.purchase10Hints();
        Host.run(100);
        assertFalse(saves.isAdRemoved());
        assertEquals(0, saves.getNumberOfHints());

        // Granted only now, after the cancelled flows above, so those first calls find nothing to
        // buy.
        for (String id : new String[]{"10hints", "25hints", "skip5", "skip10", "limited_offer", "20hints_noads", "unlim", "no_ads"}) {
            BillingClient.grantPurchase(id);
        }
        // The subscription ids are granted with the SUBS product type, so they are added apart
        // from the loop.
        BillingClient.grantPurchase("subscription", BillingClient.ProductType.SUBS);
        BillingClient.grantPurchase("subscription_month", BillingClient.ProductType.SUBS);
        p.purchase10Hints();
        p.purchase25Hints();
        p.purchase5Skips();
        p.purchase10Skips();
        p.purchaseLimitedOffer();
        p.purchase20HintsAndNoAds();
        p.purchaseUnlimMode();
        p.purchaseNoAds();
        p.purchaseSubscriptionA();
        p.purchaseSubscriptionB();
        Host.run(300);

        // Expected total of 70 hints: the hint packs and hint bundles add up as 10 + 25 + 15 + 20,
        // and the cancelled 10-hint flow earlier adds nothing.
        assertEquals(10 + 25 + 15 + 20, saves.getNumberOfHints());
        assertEquals(5 + 10, saves.getNumberOfSkips());
        assertTrue(saves.isAdRemoved());
        assertTrue(ObbevelCBAndTrackActivity.NO_AD_NO_LINKS);
        assertTrue(saves.getBooleanParam("subscription_issued", false));
        // Only the hint and skip packs are consumed, so they can be bought again; the bundles,
        // no_ads, unlim and both subscriptions are acknowledged and stay owned.
        assertEquals(List.of("10hints", "25hints", "skip10", "skip5"), products(BillingClient.getConsumedPurchases()));
        assertEquals(List.of("20hints_noads", "limited_offer", "no_ads", "subscription", "subscription_month", "unlim"),
                products(BillingClient.getAcknowledgedPurchases()));
        p.finish();
    }

    @Test
    public void pricesAreTheBillingClients() {
        Pathman p = (Pathman) Host.launch().get();
        AutoResizeTextViewNew label = new AutoResizeTextViewNew(p);
        label.setText("--");
        Host.run(300);
        // A product the store does not know keeps the label's own text.
        p.setActualItemPrice(label, "unknown");
        assertEquals("--", label.getText().toString());
        // Each known product, in-app or subscription, reports the client's price of $0.99; an
        // unknown one falls back to the default passed in.
        assertEquals("$0.99", p.getActualItemPrice("no_ads", "1$"));
        assertEquals("$0.99", p.getActualItemPrice("subscription", "1$"));
        assertEquals("1$", p.getActualItemPrice("unknown", "1$"));
        p.setActualItemPrice(label, "25hints");
        assertEquals("$0.99", label.getText().toString());
        p.finish();
    }

    /**
     * Turns purchases into their first product id, sorted in natural order, so the checks do not
     * depend on the order in which the flows completed.
     */
    static List<String> products(List<Purchase> purchases) {
        List<String> ids = new ArrayList<>();
        for (Purchase purchase : purchases) ids.add(purchase.getProducts().get(0));
        ids.sort(null);
        return ids;
    }
}
