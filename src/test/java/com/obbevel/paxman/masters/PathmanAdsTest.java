/*
 * Drives the ad flow of the Pathman activity in simulated time and checks it through analytics
 * counts. Each test starts the local GameServer, launches the activity through Host and advances
 * the clock with Host.run. It reads interstitial impressions from Firebase "custom_ad" events and
 * video and level results from Google Analytics hits. The server delay, the purchase list and the
 * tracking flag are statics that outlive a test, so setUp and tearDown reset them around every
 * test.
 */
package com.obbevel.paxman.masters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.record.RateShareNoAdsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.paxman.masters.util.GameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * The ads, from Pathman's start: the AppLovin banner in adLayout, the
 * interstitial after a won level and on opening the menu (spaced by the ad server's delay), the
 * rewarded video behind "continue", and none of the ads once "no_ads" is bought.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class PathmanAdsTest {

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // One second between interstitials; tests that need another spacing override this static
        // before launching.
        GameServer.interstitialDelaySeconds = 1;
        // A "no_ads" grant from an earlier test would otherwise remove every ad from this launch.
        BillingClient.clearPurchases();
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = false;
        // Past the tutorial, so a won level counts for an interstitial.
        new SavesHandler(RuntimeEnvironment.getApplication(), Pathman.GAME_NAME).setIntParam("savedTotalGames_SWIPE", 3);
    }

    @After
    public void tearDown() {
        // Puts every static back so the next test begins from defaults; the server is stopped
        // last, after its settings are cleared.
        GameServer.interstitialDelaySeconds = 0;
        GameServer.promotedGames.clear();
        BillingClient.clearPurchases();
        GameServer.stop();
    }

    @Test
    public void bannerInterstitialAfterWinAndMenuAndContinueVideo() {
        Pathman p = (Pathman) Host.launch().get();
        // Gives the launch 2.5 s of simulated time before the banner and the first interstitial
        // are checked.
        Host.run(2500);
        View banner = bannerSlot(p);
        assertTrue(banner instanceof MaxAdView);
        assertTrue(p.isAdMobInterReady());

        // The event log may already hold impressions from earlier launches, so only the increase
        // over this baseline is checked.
        int inters = adImpressions("inter");
        // With 3 games saved in setUp, the level after this win is numbered 4.
        p.checkSolutions(true);
        Host.run(3000);
        assertEquals(inters + 1, adImpressions("inter"));
        assertEquals(4, GameData.getInstance().getLevelNumber("SWIPE"));

        // The next interstitial is loaded at once, but the menu opened within the server's 1 s
        // shows none; the menu shows the banner.
        assertTrue(p.isAdMobInterReady());
        p.menu.performClick();
        Host.run(300);
        assertEquals(inters + 1, adImpressions("inter"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        Screen.png("menu-banner");

        // A level started from the menu hides the banner once its countdown is over.
        p.start(false);
        // 4.5 s covers the level's countdown, and by the next menu click more than the server's 1
        // s has passed since the first interstitial, so a second one shows.
        Host.run(4500);
        assertEquals(View.GONE, banner.getVisibility());
        p.menu.performClick();
        Host.run(300);
        assertEquals(inters + 2, adImpressions("inter"));

        // A lost level with a video loaded offers "continue": OK plays it and the level goes on.
        p.start(false);
        Host.run(500);
        assertTrue(p.isRewardedAdIsLoaded());
        // Baselines taken just before the loss; the continue must add a video hit and no Fail hit.
        int fails = hits("SWIPE_Level", "Fail");
        int videos = hits("SWIPE_Hint", "EndVideo");
        p.checkSolutions(false);
        Host.run(100);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(View.VISIBLE, banner.getVisibility());
        offer.findViewById(R.id.submit_score_ok).performClick();
        Host.run(2000);
        assertEquals(videos + 1, hits("SWIPE_Hint", "EndVideo"));
        // An accepted continue records no failed level, and the level stays at 4.
        assertEquals(fails, hits("SWIPE_Level", "Fail"));
        assertEquals(4, GameData.getInstance().getLevelNumber("SWIPE"));
        p.finish();
    }

    @Test
    public void hintRewardVideoLeavesTheContinueVideoToTheGame() {
        // A 5 s delay keeps any interstitial unloaded for this test's 2.5 s start.
        GameServer.interstitialDelaySeconds = 5;
        Pathman p = (Pathman) Host.launch().get();
        Host.run(2500);
        // No interstitial before the server's delay.
        assertFalse(p.isAdMobInterReady());
        SavesHandler saves = new SavesHandler(p, Pathman.GAME_NAME);
        int hints = saves.getNumberOfHints();
        RateShareNoAdsHandler.rewardDialog(saves, 2);
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout2);
        // The camera button, there while a video is loaded, beside the OK Button.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Every child that is not a Button is clicked, so the video starts wherever the camera
            // button sits in the row.
            if (!(buttons.getChildAt(i) instanceof android.widget.Button)) buttons.getChildAt(i).performClick();
        }
        Host.run(500);
        // The hint dialog was opened with 2, and the finished video adds 4 hints.
        assertEquals(hints + 4, saves.getNumberOfHints());

        // The continue offer after a loss must still play its own video once the hint video has
        // run.
        int videos = hits("SWIPE_Hint", "EndVideo");
        p.checkSolutions(false);
        Host.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_score_ok).performClick();
        Host.run(1000);
        assertEquals(videos + 1, hits("SWIPE_Hint", "EndVideo"));
        p.finish();
    }

    @Test
    public void aRewardedInterstitialAskedForBeforeOneLoadedRewardsNoLaterInterstitial() {
        // With a 3 s delay, the rewarded interstitial is asked for at 2.5 s, before any
        // interstitial has loaded.
        GameServer.interstitialDelaySeconds = 3;
        Pathman p = (Pathman) Host.launch().get();
        Host.run(2500);
        assertFalse(p.isAdMobInterReady());
        p.getAdHandler().getAdService().showRewardedInterstitial();
        Host.run(4000);
        // After 4 s more, the delay has passed and an interstitial has loaded.
        assertTrue(p.isAdMobInterReady());

        int inters = adImpressions("inter");
        int videos = hits("SWIPE_Hint", "EndVideo");
        p.checkSolutions(true);
        Host.run(3000);
        assertEquals(inters + 1, adImpressions("inter"));
        // The win shows a plain interstitial: the count rises by one and no video reward hit is
        // sent.
        assertEquals(videos, hits("SWIPE_Hint", "EndVideo"));
        p.finish();
    }

    @Test
    public void noAdsBoughtLeavesThePlaceholderAndNoInterstitial() {
        GameServer.promotedGames.add("com.obbevel.other");
        // The purchase exists before launch, so the activity finds it on its first query.
        BillingClient.grantPurchase("no_ads");
        Pathman p = (Pathman) Host.launch().get();
        Host.run(2500);
        View slot = bannerSlot(p);
        assertTrue(slot instanceof ImageView);
        assertFalse(slot instanceof MaxAdView);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The launch acknowledges the granted purchase.
        assertEquals(1, BillingClient.getAcknowledgedPurchases().size());
        Screen.png("ads-removed");

        int inters = adImpressions("inter");
        p.checkSolutions(true);
        Host.run(3000);
        p.menu.performClick();
        Host.run(300);
        assertEquals(inters, adImpressions("inter"));
        // No banner was built and no menu ad loaded; the placeholder is still in the slot after
        // the menu opened.
        assertEquals(0, p.getAdHandler().getBanners().size());
        assertFalse(p.getAdHandler().isObbevelMenuAdLoaded());
        assertTrue(bannerSlot(p) instanceof ImageView);
        p.finish();
    }

    /**
     * What adLayout's flipper holds.
     */
    static View bannerSlot(Pathman p) {
        // Treats adLayout's first child as a ViewGroup; if adLayout has no child, this throws
        // instead of failing an assertion.
        ViewGroup flipper = (ViewGroup) ((ViewGroup) p.findViewById(R.id.adLayout)).getChildAt(0);
        return flipper.getChildAt(0);
    }

    static int adImpressions(String format) {
        int n = 0;
        // The whole log is scanned on each call, so callers compare differences, not totals.
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            // Calling equals on format means an event without an "ad_format" entry simply does not
            // match.
            if (e.name.equals("custom_ad") && format.equals(e.params.getString("ad_format"))) n++;
        }
        return n;
    }

    static int hits(String category, String action) {
        int n = 0;
        for (Map<String, String> hit : GoogleAnalytics.getInstance(null).getSentHits()) {
            // "&ec" and "&ea" are the Measurement Protocol keys for event category and action.
            if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) n++;
        }
        return n;
    }
}
