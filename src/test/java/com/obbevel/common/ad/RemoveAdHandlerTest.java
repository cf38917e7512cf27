/*
 * Checks two ad-removal flows against the local GameServer, whose static fields decide what the
 * server answers. The first test builds RemoveAdHandler again and again: the first run shows
 * nothing, and the second shows the offer dialog, whose button starts the store. Ads count as
 * removed only once the promoted package is installed, and a relaunch clears that again. The
 * second test loads RemoveForDownloadHandler for runs 2 to 18 and answers each dialog shown. It
 * checks that the offers fall on multiples of six and that installing the package removes ads.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.paxman.masters.Pathman;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * The free ad-removal offers. Each handler shows its offer on the runs it picks and removes
 * ads once the games are installed; the purchase restore of the next start puts them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class RemoveAdHandlerTest {

    /**
     * Replaced by a relaunch inside the first test, so tearDown finishes whichever game is current
     * at that point.
     */
    Pathman game;
    /**
     * Saves under the game's name; the same object still sees the state after the relaunch in the
     * first test.
     */
    SavesHandler saves;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        BillingClient.clearPurchases();
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = false;
        game = (Pathman) Host.launch().get();
        saves = new SavesHandler(game, Pathman.GAME_NAME);
    }

    @After
    public void tearDown() {
        // The server settings are static and outlive a test, so they are reset here.
        GameServer.adRemoveTimes = 0;
        GameServer.downloadOfferPackage = "";
        GameServer.downloadOfferFreq = 0;
        game.finish();
        GameServer.stop();
    }

    @Test
    public void installingMoreGamesRemovesAdsUntilTheRestore() {
        GameServer.adRemoveTimes = 1;
        GameServer.adRemoveMarket = "market";
        GameServer.adRemoveDevId = "DEV";
        new RemoveAdHandler(saves, game);
        Host.run(300);
        // The first handler run shows no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        new RemoveAdHandler(saves, game);
        // The second run shows the offer at once, without any host run.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        ViewGroup content = offer.findViewById(R.id.adoffer);
        assertEquals(game.getString(R.string.offer_text), ((TextView) content.getChildAt(0)).getText().toString());
        Host.run(50);
        Screen.png("removead-offer");
        ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        // The first button inside the second child of the offer view starts the seller page.
        assertEquals("samsungapps://SellerDetail/SELLER_ID", shadowOf(game).getNextStartedActivity().getDataString());

        new RemoveAdHandler(saves, game);
        // Ads stay on while no promoted game is installed.
        assertFalse(saves.isAdRemoved());
        install("com.obbevel.quadris");
        new RemoveAdHandler(saves, game);
        assertTrue(saves.isAdRemoved());
        // Removing the ads shows no further dialog; the count still holds only the one offer.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // No purchase backs it: the next start's restore turns ads on again.
        game.finish();
        game = (Pathman) Host.launch().get();
        Host.run(300);
        assertFalse(saves.isAdRemoved());
    }

    @Test
    public void downloadOfferAtTheServersFrequencyThreeTimesThenTheGameRemovesAds() {
        GameServer.downloadOfferMarket = "market";
        GameServer.downloadOfferPackage = "com.obbevel.quadris";
        GameServer.downloadOfferName = "Quadris";
        // freq=2: every sixth run.
        GameServer.downloadOfferFreq = 2;
        RemoveForDownloadHandler handler = new RemoveForDownloadHandler(saves, game);
        // This first load counts as run 1 and shows nothing.
        handler.load();
        Host.run(300);
        int shows = 0;
        // Runs 2 to 18 give shows at runs 6, 12 and 18, which the run % 6 check and the final
        // count of 3 confirm.
        for (int run = 2; run <= 18; run++) {
            handler.load();
            Host.run(10);
            // A larger dialog count means that this run showed the offer.
            if (ShadowDialog.getShownDialogs().size() > shows) {
                shows++;
                assertEquals(0, run % 6);
                ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.adoffer);
                assertEquals(game.getString(R.string.offer_title), ((TextView) content.getChildAt(0)).getText().toString());
                if (run == 6) Screen.png("download-offer");
                // "No, thanks" twice, then "Download": no offer after that.
                ((ViewGroup) content.getChildAt(2)).getChildAt(shows < 3 ? 1 : 0).performClick();
            }
        }
        assertEquals(3, shows);
        // The last answer was Download, so the store intent names the package the server gave.
        assertEquals("market://details?id=com.obbevel.quadris", shadowOf(game).getNextStartedActivity().getDataString());
        handler.load();
        // Ads are removed only by a load that comes after the package is installed.
        assertFalse(saves.isAdRemoved());
        install("com.obbevel.quadris");
        handler.load();
        assertTrue(saves.isAdRemoved());
    }

    /**
     * Registers a package with Robolectric's package manager, so the handlers see it as installed;
     * CrossPromotionTest uses this too.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
