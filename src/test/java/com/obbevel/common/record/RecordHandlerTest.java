/*
 * Drives RecordHandler's game-over, name-entry, high-score and settings dialogs inside a launched
 * game under Robolectric, with a local GameServer answering the score requests. Before each test
 * the server and the game are started. Then a SavesHandler is built for the paxmanmasters saves,
 * with a RecordHandler over it and the game's ad handler; the assertions read that same saves
 * object back. Dialogs are reached as the latest one Robolectric has shown. Host.run is called
 * after each step before the screen or saves are read. Screen.texts gathers the visible text, and
 * Screen.png records a picture of each step.
 */
package com.obbevel.common.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obbevel.common.Game;
import com.obbevel.common.IGameHandler;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.RealTabHost;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.sound.SoundManager;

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

/** RecordHandler's dialogs as a game calls them, with Pathman as the game and the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowHostSurfaceView.class, RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Tabs.class})
public class RecordHandlerTest
{
    private Activity game;
    private SavesHandler saves;
    private RecordHandler records;

    @Before
    public void launch () throws Exception
    {
        // Started before the game so the server is up for every request the test makes; close
        // stops it again.
        GameServer.start();
        game = Host.launch().get();
        Host.run(2000);
        // Uses the paxmanmasters save name, the same name the ScoreService calls below send
        // records under.
        saves = new SavesHandler(game, "paxmanmasters");
        // RecordHandler writes its results into these saves, which every test then asserts on.
        records = new RecordHandler(saves, ((IGameHandler) game).getAdHandler());
    }

    @After
    public void close ()
    {
        game.finish();
        GameServer.stop();
    }

    // Builds a Game carrying the given score; each test passes the same value here and as
    // finishGame's first argument.
    private Game scored (int score)
    {
        Game played = new Game((IGameHandler) game);
        played.setGameScore(score);
        return played;
    }

    // The dialog Robolectric saw shown last, which after each step is the one that step opened.
    private static Dialog top ()
    {
        return ShadowDialog.getLatestDialog();
    }

    // Fills the name field of the topmost dialog and presses OK, then runs the game so the submit
    // and the dialog it leads to can follow. It is used after the game-over send button, after
    // submitToGlobal, and after the high-score send button.
    private static void send (String name)
    {
        Dialog dialog = top();
        ((EditText) dialog.findViewById(R.id.submit_score_edit)).setText(name);
        dialog.findViewById(R.id.submit_score_ok).performClick();
        Host.run(1500);
    }

    @Test
    public void aNewRecordIsSubmittedAndTheOnlineRecordsShowThePlayer () throws Exception
    {
        // Bob's 300 is stored first, so the player's later 120 can rank no better than second.
        new ScoreService("paxmanmasters", "classic", "other-player", "Bob", 300, "lvl").submitRecord();

        // A score of 120 with nothing saved before, so the dialog reports a new high score and one
        // game played.
        records.finishGame(120, RecordHandler.GAME_MODE_CLASSIC, scored(120), "lvl");
        Host.run(500);
        String texts = Screen.texts();
        Screen.png("gameover");
        assertTrue(texts, texts.contains("New high score: 120!"));
        assertTrue(texts, texts.contains("Games played: 1"));
        // The world position fetched after the new classic record: Bob is ahead.
        assertEquals(2, saves.getSavedPosition());

        // The game-over send button opens the name dialog that send then fills in.
        top().findViewById(R.id.finishgame_send).performClick();
        Host.run(300);
        Screen.png("name");
        send("Ann");

        texts = Screen.texts();
        Screen.png("records");
        assertTrue(texts, texts.contains("Leaderboard"));
        // Bob's name comes before Ann's row, which reads second.
        assertTrue(texts, texts.indexOf("Bob") < texts.indexOf("2.  Ann"));
        // After the submit, both the global score and the global total hold 120, and Ann is kept
        // as the name for later submits.
        assertEquals(120, saves.getGlobalSavedScore());
        assertEquals(120, saves.getGlobalSavedTOTALScore());
        assertEquals("Ann", saves.getSavedNameForScore());
    }

    @Test
    public void aGameWithoutRecordOrTotalOffersTryAgain ()
    {
        // A best of 50 is already saved, so a game scoring 0 sets no record and the dialog offers
        // to try again instead.
        saves.setSavedScore(50);
        records.finishGame(0, RecordHandler.GAME_MODE_CLASSIC, scored(0), "lvl");
        Host.run(300);
        String texts = Screen.texts();
        Screen.png("plain");
        assertTrue(texts, texts.contains("Your score: 0\nBest score: 50"));
        assertTrue(texts, texts.contains("Try again"));
        assertEquals(50, saves.getSavedScore());
    }

    @Test
    public void aFailedSubmitIsMarkedUnsentAndTheHighScoreDialogSendsItAgain () throws Exception
    {
        // Saved best 80, total 80 over 2 games; the high-score dialog shows these later.
        saves.setSavedScore(80);
        saves.setSavedTOTALScore(80);
        saves.setSavedTOTALGames(2);
        // The server is stopped before the submit, so the send fails and the error dialog appears
        // instead of the leaderboard.
        GameServer.stop();
        records.submitToGlobal(80, "classic", "lvl", false, false, false);
        Host.run(300);
        send("Ann");
        String texts = Screen.texts();
        Screen.png("error");
        assertFalse(texts, texts.contains("Leaderboard"));
        // A global score of -1 means no submit was recorded as sent.
        assertEquals(-1, saves.getGlobalSavedScore());
        top().findViewById(R.id.error_close).performClick();

        // The server is back before the high-score dialog, so its send can succeed.
        GameServer.start();
        records.showHighScoreDialog("classic", false, false);
        Host.run(300);
        texts = Screen.texts();
        Screen.png("highscores");
        // Pathman's start(true), called by the error dialog's button, counts into the saved score.
        assertTrue(texts, texts.contains("Best result:  \n" + saves.getSavedScore() + "\nTotal score:  \n80\nGames played:  \n2"));
        top().findViewById(R.id.highscores_send).performClick();
        Host.run(300);
        send("Ann");

        // The resent global score equals the local best, whatever start(true) added to it.
        assertEquals(saves.getSavedScore(), saves.getGlobalSavedScore());
        assertTrue(Screen.texts().contains("1.  Ann\n" + saves.getSavedScore()));
    }

    @Test
    public void theSettingsCheckboxesChangeTheSavesAtOnce ()
    {
        records.showSettingsDialog((ObbevelBaseActivity) game);
        Host.run(300);
        Screen.png("settings");
        Dialog dialog = top();
        // Each checkbox id is paired by index with the saves read in the before array below.
        int[] boxes = {R.id.checkBox_vibro, R.id.checkBox_music, R.id.checkBox_sound, R.id.checkBox_stats,
                R.id.checkBox_ads, R.id.checkBox_notif, R.id.checkBox_hint};
        boolean[] before = {saves.canVibrate(), saves.getMusic(), saves.getSound(), saves.canShowPopup(),
                saves.canVideoOffer(), saves.canPushNotif(), saves.canShowHint()};
        // Each box must open in its saved state; one click then flips both the box and the save.
        for (int i = 0; i < boxes.length; i++)
        {
            CheckBox box = (CheckBox) dialog.findViewById(boxes[i]);
            assertEquals(before[i], box.isChecked());
            box.performClick();
        }
        assertEquals(!before[0], saves.canVibrate());
        assertEquals(!before[1], saves.getMusic());
        assertEquals(!before[2], saves.getSound());
        assertEquals(!before[3], saves.canShowPopup());
        assertEquals(!before[4], saves.canVideoOffer());
        assertEquals(!before[5], saves.canPushNotif());
        assertEquals(!before[6], saves.canShowHint());
        // Toggling sound also switches SoundManager's flag, so the two agree after the loop.
        assertEquals(saves.getSound(), SoundManager.getInstance().getSoundOn());
    }
}
