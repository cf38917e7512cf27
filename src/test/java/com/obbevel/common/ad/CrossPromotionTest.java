/*
 * Runs the ad handler against a local GameServer that serves promoted games, banner images and
 * offers, with two offers set up in setUp. The first test checks the launched game's menu banner
 * and builds a second handler that loads the offer rows. It then puts that handler into the game's
 * private adHandler field, so that a dialog shows those rows, and checks that clicking a row
 * starts the store page. The second test checks that installed games and a no_ads purchase remove
 * the offers. tearDown empties the server lists, so no state leaks between tests.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.obbevel.common.R;
import com.obbevel.common.billing.ObbevelBillingActivity;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.paxman.masters.Pathman;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * AdHandler's own cross-promotion from the ad server: the menu banner that Pathman's
 * handler loads, and the offer rows that an offers-loading handler fills and the dialogs show; a
 * row's click opens the store with its referrer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class CrossPromotionTest {

    /**
     * Expected data string of the store intent for the first offer: its package plus an encoded
     * referrer.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.obbevel.quadris"
            + "&referrer=utm_source%3Dpaxmanmasters%26utm_medium%3Downgame%26utm_campaign%3Dbanneradnew";

    @Before
    public void setUp() throws Exception {
        // The server has to run before any handler is built, and purchases are cleared so that no
        // earlier grant carries over.
        GameServer.start();
        BillingClient.clearPurchases();
        // A static field outlives a single test, so it is reset to false before each test.
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = false;
        byte[] png = png(Color.rgb(200, 120, 0));
        // The same image bytes serve as the banner and as the first offer's picture.
        GameServer.promotedGames.add("com.obbevel.quadris");
        GameServer.bannerImages.put("com.obbevel.quadris", png);
        GameServer.offers.add(new GameServer.Offer("com.obbevel.quadris", png, "Drop the blocks, fill the rows.", "Quadris"));
        GameServer.offers.add(new GameServer.Offer("com.obbevel.hexa", png(Color.rgb(0, 120, 200)), "Hexagons that match.", "Hexa"));
    }

    @After
    public void tearDown() {
        GameServer.promotedGames.clear();
        GameServer.bannerImages.clear();
        GameServer.offers.clear();
        GameServer.stop();
    }

    @Test
    public void menuBannerAndOfferRowsFromTheAdServer() throws Exception {
        Pathman game = (Pathman) Host.launch().get();
        // Waits 2000 ms of host time before the menu banner is checked.
        Host.run(2000);
        assertTrue(game.getAdHandler().isObbevelMenuAdLoaded());
        assertTrue(game.hasMenuBanner());
        // Pathman's handler loads no offer rows.
        assertEquals(0, game.getAdHandler().getBanners().size());

        // A second handler with different constructor arguments; unlike the game's own handler, it
        // loads the server's two offers.
        AdHandler offers = new AdHandler(game, new SavesHandler(game, Pathman.GAME_NAME), "", null, "YOUR_APPLOVIN_AD_UNIT_ID_1",
                "YOUR_APPLOVIN_AD_UNIT_ID_2", 100000L, "YOUR_APPLOVIN_AD_UNIT_ID_2", "YOUR_APPLOVIN_AD_UNIT_ID_3", false);
        // Polls until both offers have arrived, giving up after 10000 ms.
        Host.runUntil(() -> offers.getOfferItems().size() == 2, 10000);
        ArrayList<LinearLayout> rows = offers.getBanners();
        assertEquals(2, rows.size());
        assertEquals(2, offers.getOfferItems().size());

        // The game's dialogs take the rows from its ad handler.
        Field field = ObbevelBillingActivity.class.getDeclaredField("adHandler");
        field.setAccessible(true);
        field.set(game, offers);
        DialogsHandler.showInfoDialog(R.string.update_title, R.string.update_text, R.string.dialog_ok, true);
        Host.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup column = dialog.findViewById(R.id.scroll_linear);
        // Both rows end up inside the dialog's scroll column, which shows that the dialog takes
        // its rows from the game's handler.
        assertEquals(column, rows.get(0).getParent());
        assertEquals(column, rows.get(1).getParent());
        Screen.png("crosspromo-rows");

        // A device with a store or browser opens the row's store page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        // Registers a store activity for exactly the STORE uri, so the package manager resolves
        // the view intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.vending";
        browser.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        rows.get(0).performClick();
        // The started activity's data must equal STORE, so the row has to build exactly that uri,
        // referrer included.
        assertEquals(STORE, shadowOf(game).getNextStartedActivity().getDataString());
        game.finish();
    }

    @Test
    public void nothingPromotedWithAdsRemovedOrGamesInstalled() {
        Pathman game = (Pathman) Host.launch().get();
        Host.run(300);
        // Marks the first offer's package as installed before the handler loads.
        RemoveAdHandlerTest.install("com.obbevel.quadris");
        SavesHandler saves = new SavesHandler(game, Pathman.GAME_NAME);
        AdHandler offers = new AdHandler(game, saves, "", null, "", "", 100000L, "", "", false);
        // Waits for at least one offer rather than two, because one of them is expected to be left
        // out.
        Host.runUntil(() -> !offers.getOfferItems().isEmpty(), 10000);
        // The installed game is not offered; the other one is.
        assertEquals(1, offers.getBanners().size());
        // The remaining row is tagged with its package name.
        assertEquals("com.obbevel.hexa", offers.getOfferItems().get(0).getTag());

        // "no_ads" bought: the rows and the menu banner go.
        BillingClient.grantPurchase("no_ads");
        // The grant is followed by purchaseNoAds on the game and reloadAd on the handler, each
        // with a host run, before the checks.
        game.purchaseNoAds();
        Host.run(100);
        offers.reloadAd();
        Host.run(100);
        assertEquals(0, offers.getBanners().size());
        assertFalse(game.getAdHandler().isObbevelMenuAdLoaded());
        game.finish();
    }

    /**
     * Solid-colour PNG of 96x96 px; PNG is lossless, so the quality value of 100 has no effect.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
