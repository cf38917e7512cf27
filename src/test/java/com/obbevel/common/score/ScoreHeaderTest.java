/*
 * Checks the score header widgets and the game-over dialog's world rank against two records, 300
 * and 150, sent to the local GameServer in setup. The first test builds seven header kinds, gives
 * each the score 200 and reads their flippers. The second loads the records through
 * GlobalPositionServiceOptimal before finishing a game with 200. Since 200 lies between the two
 * stored scores, both tests expect rank 2.
 */
package com.obbevel.common.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.Game;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.IGameHandler;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/** The score header widgets a game puts in its screen, with the world rank from the stand-in's records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class ScoreHeaderTest
{
    private Activity game;
    private SavesHandler saves;

    @Before
    public void launch () throws Exception
    {
        GameServer.start();
        game = Host.launch().get();
        Host.run(2000);
        saves = new SavesHandler(game, "paxmanmasters");
        new ScoreService("paxmanmasters", "classic", "rival1", "Rival1", 300).submitRecord();
        new ScoreService("paxmanmasters", "classic", "rival2", "Rival2", 150).submitRecord();
    }

    @After
    public void close ()
    {
        game.finish();
        GameServer.stop();
    }

    /**
     * Text of the flipper's current child, which must be a TextView or the cast fails.
     */
    private static String shown (ViewFlipper flipper)
    {
        return String.valueOf(((TextView) flipper.getCurrentView()).getText());
    }

    @Test
    public void theHeadersShowTheScoreAndFlipInTheWorldRankWhenItChanges ()
    {
        // row and column are each shared by two or more headers.
        TableRow row = new TableRow(game);
        LinearLayout column = new LinearLayout(game);
        ScorePlaceFlipper place = new ScorePlaceFlipper();
        place.initScoreHeader(row, 100);
        ScorePlaceFlipperDeluxe deluxe = new ScorePlaceFlipperDeluxe(200);
        deluxe.initScoreHeader(column, 100, 100, 40);
        ScoreRecordField field = new ScoreRecordField(40, 200);
        field.initScoreHeader(new TableRow(game), 100);
        ScoreRecordField2 field2 = new ScoreRecordField2(40, 200);
        field2.initScoreHeader(new LinearLayout(game), 100);
        ScoreRecordField3 field3 = new ScoreRecordField3(40, 200);
        field3.initScoreHeader((ICommonHandler) game, new LinearLayout(game), 100, false);
        ScorePlaceFlipperDeluxeNoFlip noFlip = new ScorePlaceFlipperDeluxeNoFlip(200);
        noFlip.initScoreHeader(column, 100, 100, 40);
        ScorePlaceFlipperCustom custom = new ScorePlaceFlipperCustom(200);
        custom.initScoreHeader(row, 100);
        // Only column is attached to the activity; the other containers stay outside the window.
        game.addContentView(column, new LinearLayout.LayoutParams(300, 200));
        Host.run(1000);

        // 200 lies between the stored 300 and 150: second in the world.
        place.updateScore(200);
        deluxe.updateScore(200);
        field.updateScore(200);
        field2.updateScore(200);
        field3.updateScore(200);
        noFlip.updateScore(200);
        custom.updateScore(200);
        Host.run(100);
        Screen.png("headers");

        // The five headers checked here show the rank text as the flipper's current view; noFlip
        // is not read, and custom's flipper holds a LinearLayout instead.
        for (ViewFlipper flipper : new ViewFlipper[] {place.getFlipper(), deluxe.getFlipper(), field.getFlipper(),
                field2.getFlipper(), field3.getFlipper()})
        {
            assertEquals("World #2 ", shown(flipper));
        }
        String texts = Screen.texts();
        assertTrue(texts, texts.contains("200"));
        // custom's first flipper child is a LinearLayout whose first TextView holds the score.
        assertEquals("200", String.valueOf(((TextView) ((LinearLayout) custom.getFlipper().getChildAt(0)).getChildAt(0)).getText()));
    }

    @Test
    public void theGameOverDialogShowsTheWorldRankOnceTheRecordsAreLoaded ()
    {
        // Loads the world records and runs the game so they have arrived before finishGame reads
        // the rank.
        GlobalPositionServiceOptimal.updateRecords("paxmanmasters");
        Host.run(1000);
        Game played = new Game((IGameHandler) game);
        played.setGameScore(200);
        new RecordHandler(saves, ((IGameHandler) game).getAdHandler()).finishGame(200, RecordHandler.GAME_MODE_CLASSIC, played, "lvl");
        Host.run(500);
        String texts = Screen.texts();
        Screen.png("gameover-rank");
        assertTrue(texts, texts.contains("World rank: 2"));
    }
}
