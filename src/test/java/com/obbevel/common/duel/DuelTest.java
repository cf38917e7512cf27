/*
 * Plays a full duel between two DuelService clients of the same game against the local GameServer.
 * It also checks how DuelManager saves and restores a finished duel, and what the finish dialog
 * does. Replies from both services land in one list through a shared listener, and nextReply waits
 * for exactly one new entry, so every request must be followed by its own nextReply before the
 * next is sent. DuelManager state is persisted through SavesHandler, which is why fresh handlers
 * over the game's store see what an earlier one wrote.
 */
package com.obbevel.common.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.duel.service.DuelResultListener;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.duel.service.ResponseInfo;
import com.obbevel.common.duel.service.ResponseResult;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;
import server.GameServer;

/** A game's duel, from the name dialog through the duel server to the saved state and the finish dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuelTest {

    private ObbevelActivity game;
    private SavesHandler saves;
    /** The game's DuelResultListener: it keeps every reply. */
    private final List<ResponseInfo> replies = new ArrayList<>();
    /**
     * Both services in the first test share this listener, so replies from either side are
     * appended in arrival order.
     */
    private final DuelResultListener listener = replies::add;

    @Before
    public void launch() throws Exception {
        GameServer.start();
        game = (ObbevelActivity) Host.launch().get();
        saves = new SavesHandler(game, "paxmanmasters");
    }

    @After
    public void stop() {
        game.finish();
        GameServer.stop();
    }

    /**
     * Polls the host in 50 ms steps, up to 100 times (about 5 seconds), until a reply arrives;
     * anything other than exactly one new reply fails the test.
     */
    private ResponseInfo nextReply() {
        int before = replies.size();
        for (int i = 0; i < 100 && replies.size() == before; i++) {
            Host.run(50);
        }
        assertEquals(before + 1, replies.size());
        return replies.get(before);
    }

    @Test
    public void theNameDialogChecksAndSavesTheNameAndTheDuelIsPlayedOnTheServer() {
        // The local player's service, built with the device id and the name currently stored in
        // the saves.
        DuelService mine = new DuelService(game, listener, "paxmanmasters", saves.getDeviceId(), saves.getSavedNameForScore());
        DuelDialogs.showNameDialog(game, mine, saves, game.displayMetrics, mine);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.submit_score_edit);

        // Two letters are below the accepted length: the dialog shows the name error and stays
        // open.
        name.setText("Al");
        nameDialog.findViewById(R.id.submit_score_ok).performClick();
        Host.run(100);
        Screen.png("duel-name-too-short");
        assertTrue(Screen.texts().contains(game.getString(R.string.name_error)));
        assertTrue(nameDialog.isShowing());

        // A valid name closes the dialog, is written to the saves and leads on to the duel offer.
        name.setText("Alice B");
        nameDialog.findViewById(R.id.submit_score_ok).performClick();
        assertFalse(nameDialog.isShowing());
        assertEquals("Alice B", saves.getSavedNameForScore());
        Dialog offer = ShadowDialog.getLatestDialog();
        Host.run(100);
        Screen.png("duel-offer");
        assertTrue(Screen.texts().contains("in 50 moves"));

        // Accepting the offer starts the duel; with no opponent yet, the server answers wait with
        // a new duel id.
        offer.findViewById(R.id.duel_ok).performClick();
        ResponseInfo started = nextReply();
        assertEquals(ResponseResult.wait, started.getResult());
        String duelId = started.getDuelID();

        // A second device of the same game joins, and the server pairs it with the waiting duel,
        // so the ids match.
        DuelService opponent = new DuelService(game, listener, "paxmanmasters", "opponent", "Bob");
        opponent.startDuel();
        ResponseInfo joined = nextReply();
        assertEquals(ResponseResult.ok, joined.getResult());
        assertEquals(duelId, joined.getDuelID());

        // Built on the shared saves, so finalizeDuel stores this duel for the game.
        DuelManager myDuel = new DuelManager(saves, duelId);
        myDuel.registerFigure(3);
        myDuel.registerFigure(5);
        myDuel.registerMove(3, 1, new Point(2, 4));
        myDuel.finalizeDuel(120);
        // Submitted first, this result only gets wait, because the opponent has not played yet.
        mine.submitResult(duelId, myDuel.getFinalScore(), myDuel.getMoves(), myDuel.getFigures());
        assertEquals(ResponseResult.wait, nextReply().getResult());

        // The opponent's moves are kept in a separate saves store so they do not overwrite the
        // duel saved above.
        DuelManager theirs = new DuelManager(new SavesHandler(game, "other"), duelId);
        theirs.registerFigure(7);
        theirs.registerMove(7, 0, new Point(5, 1));
        theirs.registerMove(7, 2, new Point(6, 0));
        opponent.submitResult(duelId, 80, theirs.getMoves(), theirs.getFigures());
        ResponseInfo lost = nextReply();
        // Score 80 against 120: the opponent loses, and the reply carries the winner's name and
        // moves, with column 4 coming from Point(2, 4).
        assertEquals(ResponseResult.loose, lost.getResult());
        assertEquals("Alice B", lost.getName());
        assertEquals(4, lost.getMoves().get(0).getPlace().getCol());

        // Now that both sides are in, the winner asks for the result again: win, with the
        // opponent's score, name and two moves, where row 6 comes from Point(6, 0).
        mine.requestResult(duelId);
        ResponseInfo won = nextReply();
        assertEquals(ResponseResult.win, won.getResult());
        assertEquals(80, won.getScore());
        assertEquals("Bob", won.getName());
        assertEquals(2, won.getMoves().size());
        assertEquals(6, won.getMoves().get(1).getPlace().getRow());
        assertEquals(1, won.getCups());
    }

    @Test
    public void aFinishedDuelIsRestoredAfterARestartUntilTheOpponentsResultIsIn() {
        DuelManager duel = new DuelManager(saves, "7");
        // Every move up to DUEL_MAX_MOVES is allowed and the next one is not; i % 8 keeps the
        // column between 0 and 7.
        for (int i = 0; i < DuelManager.DUEL_MAX_MOVES; i++) {
            assertTrue(duel.canMove());
            duel.registerMove(1, 0, new Point(0, i % 8));
        }
        assertFalse(duel.canMove());
        duel.finalizeDuel(95);

        // The game starts again: the duel comes back from the saves, twice if need be.
        DuelManager restored = DuelManager.populate(new SavesHandler(game, "paxmanmasters"));
        assertTrue(restored.isOpponentToLoad());
        assertEquals("7", restored.getDuelID());
        assertEquals(95, restored.getFinalScore());
        restored = DuelManager.populate(new SavesHandler(game, "paxmanmasters"));
        assertEquals(95, restored.getFinalScore());

        // An opponent result of 110 against the saved 95 marks the result as ready.
        restored.setOpponentResult(new java.util.Vector<>(), new java.util.Vector<>(), 110, 0, 2, 3, "Bob", "opponent");
        assertTrue(restored.isOpponentResultReady());
        assertTrue(restored.getFinalScore() < restored.getDuel().getOpponentFinalPoints());
        // Once the opponent's result is in, nothing is left to restore and populate returns null.
        assertNull(DuelManager.populate(new SavesHandler(game, "paxmanmasters")));
    }

    @Test
    public void theFinishDialogStartsTheGameAgain() {
        // Read before the dialog, so that the check after it can expect exactly one more.
        int starts = saves.getSavedScore();
        DuelDialogs.showDuelFinishDialog(game, R.string.duel_dialog_info_title, "Bob won 110 : 95", R.string.dialog_ok);
        Dialog finish = ShadowDialog.getLatestDialog();
        Host.run(100);
        Screen.png("duel-finish");
        assertTrue(Screen.texts().contains("Bob won 110 : 95"));

        finish.findViewById(R.id.error_close).performClick();
        assertFalse(finish.isShowing());
        // Read through a new SavesHandler, so the check sees the stored value.
        assertEquals(starts + 1, new SavesHandler(game, "paxmanmasters").getSavedScore());
    }
}
