/*
 * Triggers the prompts that RateShareNoAdsHandler.handleRateShare picks from the count of won
 * levels stored under obbevel.paxmanmasters.gamesnum, and plays each prompt through its buttons.
 * afterWonLevels writes the count and calls the handler directly. winLevel goes through
 * Pathman.checkSolutions, so the game itself raises the count by one and calls the handler. The
 * tests check the saved flags, the started activities, the hint count and the reported analytics
 * events. The counts used show a rate prompt at 7 and 14, a hint reward at 22 and the share prompt
 * at 85.
 */
package com.obbevel.common.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.paxman.masters.Pathman;

import io.appmetrica.analytics.AppMetrica;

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

/** The prompts RateShareNoAdsHandler.handleRateShare shows after a won level, as Pathman calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class RateShareNoAdsHandlerTest
{
    private Activity game;
    private SavesHandler saves;

    @Before
    public void launch () throws Exception
    {
        GameServer.start();
        game = Host.launch().get();
        // Long enough for the launch, including the first-start permission request, to settle
        // before the test changes the saves.
        Host.run(2000);
        saves = new SavesHandler(game, "paxmanmasters");
        // The notification permission request of the first start.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void close ()
    {
        game.finish();
        GameServer.stop();
    }

    /** Pathman's call after a won level, with this many levels won. */
    private Dialog afterWonLevels (int gamesNum)
    {
        // The handler reads the won-level count from this key, so setting it selects which prompt
        // appears.
        saves.setIntParam("obbevel.paxmanmasters.gamesnum", gamesNum);
        RateShareNoAdsHandler.handleRateShare(saves, true, false);
        Host.run(200);
        return ShadowDialog.getLatestDialog();
    }

    /** A level won, as the board reports it, that makes this many levels won; Pathman then calls the handler. */
    private Dialog winLevel (int gamesNum)
    {
        // One less than wanted, because the solved board counts the level itself.
        saves.setIntParam("obbevel.paxmanmasters.gamesnum", gamesNum - 1);
        ((Pathman) game).checkSolutions(true);
        // Long enough for the board's win handling to reach the handler and open its dialog.
        Host.run(2800);
        assertEquals(gamesNum, saves.getGamesNum());
        return ShadowDialog.getLatestDialog();
    }

    private void rate (Dialog dialog, int stars)
    {
        ((ViewGroup) dialog.findViewById(R.id.rating_bar)).getChildAt(stars - 1).performClick();
        dialog.findViewById(R.id.rate_button).performClick();
        Host.run(200);
    }

    @Test
    public void theSeventhWonLevelAsksForStarsAndFiveOpenTheStore ()
    {
        // The tutorial first, then level 1: every won level counts.
        winLevel(6);
        // The sixth win is played first, so the seventh arrives after a win has already raised the
        // count.
        Dialog dialog = winLevel(7);
        assertTrue(dialog.isShowing());
        // The rate button stays invisible until a star is chosen.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.rate_button).getVisibility());
        Screen.png("rate");

        rate(dialog, 5);

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(), store.getDataString());
        // Besides opening the store page, five stars mark the game as rated in the saves.
        assertTrue(saves.getBooleanParam("gamerate", false));
    }

    @Test
    public void fewerStarsJustCloseAndTheGameIsAskedAgain ()
    {
        // Fewer than five stars close the dialog without starting any activity or marking the game
        // as rated.
        rate(afterWonLevels(7), 4);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(saves.getBooleanParam("gamerate", false));
        // Because it was not marked as rated, the game asks again at the 14th win.
        assertTrue(afterWonLevels(14).isShowing());
    }

    @Test
    public void theHintRewardGivesHintsAndMoreForTheVideo ()
    {
        // Enables the hint reward that the 22nd win offers.
        saves.setShowHint(true);
        int hints = saves.getNumberOfHints();
        Dialog dialog = afterWonLevels(22);
        Screen.png("reward");
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.linearLayout2);
        // The camera button comes first, the Get button last.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertEquals(hints + 2, saves.getNumberOfHints());

        // Lets the first prompt finish before the same count raises it again.
        Host.run(1000);
        buttons = (ViewGroup) afterWonLevels(22).findViewById(R.id.linearLayout2);
        // The second time only two buttons are shown, with the video button first.
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        Host.run(500);
        // The video adds 4 more hints, on top of the 2 from Get.
        assertEquals(hints + 2 + 4, saves.getNumberOfHints());
    }

    @Test
    public void aContinueVideoAfterTheHintVideoStillContinuesTheLevel ()
    {
        saves.setShowHint(true);
        ViewGroup buttons = (ViewGroup) afterWonLevels(22).findViewById(R.id.linearLayout2);
        // Plays the hint video first, so that the continue video below follows one.
        buttons.getChildAt(0).performClick();
        Host.run(1000);
        // Only events reported after this point are checked, so the hint video's events do not
        // count.
        int before = AppMetrica.getReportedEvents().size();

        // A lost level: Pathman offers the video to continue, and OK plays it.
        ((Pathman) game).showRewardedDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_score_ok).performClick();
        Host.run(500);

        StringBuilder events = new StringBuilder();
        for (AppMetrica.ReportedEvent event : AppMetrica.getReportedEvents().subList(before, AppMetrica.getReportedEvents().size()))
        {
            events.append(event.name).append(event.value).append('\n');
        }
        // Pathman's videoRewarded, then videoClosed starts the level again.
        assertTrue(events.toString(), events.toString().contains("EndVideo"));
    }

    @Test
    public void theShareDialogOpensTheSendChooser () throws Exception
    {
        // A plain-text send target, so the chooser has something to offer; an implicit send
        // matches an activity only when its filter has the default category.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(mail, send);
        Dialog dialog = afterWonLevels(85);
        Screen.png("share");

        // Share opens the chooser and marks the game as shared in the saves.
        dialog.findViewById(R.id.share_ok).performClick();

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(game.getPackageName()));
        assertTrue(saves.getBooleanParam("sharegame", false));
    }
}
