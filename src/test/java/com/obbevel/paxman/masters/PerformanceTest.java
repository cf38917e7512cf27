/*
 * Checks that one played level reaches every tracker: Google Analytics hits, AppMetrica events and
 * Firebase Analytics events. setUp resets the process-wide PerfTracker and Performance singletons
 * so the launch behaves like a first install. The test records each tracker's log size before
 * launching, wins a level, taps the banner placeholder, and then checks only the records added
 * after those baselines. has matches a hit by key and value pairs, since later hits carry extra
 * parameters.
 */
package com.obbevel.paxman.masters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import host.Host;
import host.ShadowHostSurfaceView;
import io.appmetrica.analytics.AppMetrica;
import server.GameServer;

/**
 * Pathman's and the library's events reach Google Analytics and AppMetrica through
 * EventTracker; PerfTracker's milestones and ad impressions reach Firebase Analytics through
 * Performance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class PerformanceTest {

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        BillingClient.clearPurchases();
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = false;
        // PerfTracker and Performance are made once per process: this start is a new install.
        Field perf = PerfTracker.class.getDeclaredField("INSTANCE");
        perf.setAccessible(true);
        perf.set(null, null);
        Performance.INSTANCE = null;
        // Three saved games make the won level number 4, as the "Complete" hit checks.
        new SavesHandler(RuntimeEnvironment.getApplication(), Pathman.GAME_NAME).setIntParam("savedTotalGames_SWIPE", 3);
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    /**
     * Whether a hit has these parameters (the tracker adds its screen name to later hits).
     */
    static boolean has(List<Map<String, String>> hits, String... params) {
        // params alternate key and value; every pair must match on one hit. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (Map<String, String> hit : hits) {
            boolean all = true;
            // &= does not stop early, so every pair is compared even after a mismatch.
            for (int i = 0; i < params.length; i += 2) all &= params[i + 1].equals(hit.get(params[i]));
            if (all) return true;
        }
        return false;
    }

    @Test
    public void eventsMilestonesAndAdImpressionsReachTheTrackers() {
        // Log sizes before launch; the sublists below keep only this test's records.
        int hits = GoogleAnalytics.getInstance(null).getSentHits().size();
        int metrica = AppMetrica.getReportedEvents().size();
        int firebase = FirebaseAnalytics.getInstance(null).getLoggedEvents().size();
        Pathman p = (Pathman) Host.launch().get();
        Host.run(2500);
        p.checkSolutions(true);
        Host.run(100);
        // The banner placeholder is the ad a player taps.
        ((ViewGroup) PathmanAdsTest.bannerSlot(p)).getChildAt(0).performClick();
        Host.run(100);

        List<Map<String, String>> sent = GoogleAnalytics.getInstance(null).getSentHits();
        sent = sent.subList(hits, sent.size());
        assertTrue(has(sent, "&t", "event", "&ec", "Gameplay", "&ea", "FirstStart", "&el", "Done", "&ev", "0"));
        assertTrue(has(sent, "&t", "screenview", "&cd", "StartView"));
        assertTrue(has(sent, "&t", "event", "&ec", "SWIPE_Level", "&ea", "Complete", "&el", "4", "&ev", "1"));
        assertTrue(has(sent, "&t", "event", "&ec", "Perfomance", "&ea", "Levels", "&el", "1", "&ev", "0"));
        assertTrue(has(sent, "&t", "event", "&ec", "Perfomance", "&ea", "Ads", "&el", "1", "&ev", "0"));
        assertTrue(has(sent, "&t", "event", "&ec", "AdRevenue", "&ea", "banner", "&el", "US", "&ev", "0"));

        List<AppMetrica.ReportedEvent> reported = AppMetrica.getReportedEvents();
        reported = reported.subList(metrica, reported.size());
        // Each Google Analytics hit has one matching AppMetrica event.
        assertEquals(sent.size(), reported.size());
        assertEquals("Gameplay", reported.get(0).name);
        // The event's action and label become a JSON pair, followed by its value.
        assertEquals("{\"FirstStart\":\"Done\",\"value\":0}", reported.get(0).value);

        List<FirebaseAnalytics.LoggedEvent> logged = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        logged = logged.subList(firebase, logged.size());
        Bundle banner = null;
        int levels = 0, clicks = 0;
        for (FirebaseAnalytics.LoggedEvent e : logged) {
            // Only the first ad event is kept, and its fields are expected to describe the banner.
            if (e.name.equals("custom_ad") && banner == null) banner = e.params;
            if (e.name.equals("Levels1")) levels++;
            if (e.name.equals("AdClicks1")) clicks++;
        }
        assertEquals(1, levels);
        assertEquals(1, clicks);
        assertEquals("MAX", banner.getString("ad_platform"));
        assertEquals("StandIn", banner.getString("ad_source"));
        assertEquals("banner", banner.getString("ad_format"));
        assertEquals("YOUR_APPLOVIN_AD_UNIT_ID_1", banner.getString("ad_unit_name"));
        assertEquals(0.0, banner.getDouble("value"), 0);
        assertEquals("USD", banner.getString("currency"));
        p.finish();
    }
}
