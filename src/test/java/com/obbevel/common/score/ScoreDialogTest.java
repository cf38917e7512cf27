/*
 * Opens ScoreDialog's tabbed and single-list dialogs, and the scores screen, from a launched game,
 * and checks the lists against records sent to the local GameServer. Setup stores twelve rival
 * scores, 1001 to 1012, then the player's 500 under the device id, so the player ranks thirteenth
 * of thirteen. The lists, text and bold helpers walk the view tree of a dialog or activity to find
 * ScoreListView instances, row text and bold rows. Setup clears the activities started during
 * launch, so the intent check reads only what showRecords starts.
 */
package com.obbevel.common.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.activity.base.ScoresTotalTab;
import com.obbevel.common.saves.SavesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/** The online records, as a game opens them, listing what the game-server stand-in stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowHostSurfaceView.class, RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Tabs.class})
public class ScoreDialogTest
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
        // Twelve rivals scoring 1001 to 1012, every one ahead of the player's 500.
        for (int i = 1; i <= 12; i++)
        {
            assertTrue(new ScoreService("paxmanmasters", "classic", "player" + i, "Rival" + i, 1000 + i).submitRecord());
        }
        // The player's own score, sent as RecordHandler sends it.
        assertTrue(new ScoreService("paxmanmasters", "classic", saves.getDeviceId(), "Ann", 500, "lvl").submitRecord());
        // Drops activities started during launch so the next started activity read is the one
        // showRecords opens.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void close ()
    {
        game.finish();
        GameServer.stop();
    }

    // Depth-first: collects ScoreListViews in view-tree order and does not search inside a list
    // once it is found.
    private static void lists (View view, List<ScoreListView> found)
    {
        if (view instanceof ScoreListView)
        {
            found.add((ScoreListView) view);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static List<ScoreListView> lists (View root)
    {
        List<ScoreListView> found = new ArrayList<>();
        lists(root, found);
        return found;
    }

    @Test
    public void aStoredScoreIsListedWithTheSendersRowInBoldAndScrolledTo ()
    {
        ScoreDialog.showScoreTotalTabDialog(false, false, null);
        Host.run(2500);
        Screen.png("tabs");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        // Two tabs, with duels off.
        assertEquals(2, tabs.getTabCount());
        List<ScoreListView> lists = lists(root);
        assertEquals(2, lists.size());

        ScoreListView classic = lists.get(0);
        // Thirteen rows. getPositionOfUser counts from 1 and gives 13, while getView takes the
        // zero-based index 12 for the same row.
        assertEquals(13, classic.getAdapter().getCount());
        assertEquals(13, classic.getAdapter().getPositionOfUser());
        View own = classic.getAdapter().getView(12, null, classic);
        String texts = text(own);
        assertTrue(texts, texts.contains("13.  Ann") && texts.contains("500"));
        assertTrue(bold(own));
        // Row 0 holds Rival12 at 1012 and is not bold.
        assertFalse(bold(classic.getAdapter().getView(0, null, classic)));
        // The list has been scrolled far enough that the player's row at index 12 is visible.
        assertTrue(classic.getLastVisiblePosition() >= 12);
    }

    @Test
    public void nothingIsShownWhenTheGameFinishesBeforeTheOnlineCheckAnswers ()
    {
        ScoreDialog.showScoreTotalTabDialog(false, false, null);
        // Only the lists' wait dialogs so far.
        int shown = ShadowDialog.getShownDialogs().size();
        // The game is finished before Host.run lets the online check answer, and afterwards no
        // further dialog may appear.
        game.finish();
        Host.run(1500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theDuelsTabIsAddedWhenDuelsAreEnabled ()
    {
        // A true first argument gives a third tab and a third list.
        ScoreDialog.showScoreTotalTabDialog(true, false, null);
        Host.run(1500);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(3, ((TabWidget) root.findViewById(android.R.id.tabs)).getTabCount());
        assertEquals(3, lists(root).size());
    }

    @Test
    public void offlineTheNoInternetDialogShowsInstead ()
    {
        // With the server stopped and no active network, the no-connection dialog is expected
        // instead of the records.
        GameServer.stop();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ScoreDialog.showScoreTotalTabDialog(false, false, null);
        Host.run(500);
        String texts = Screen.texts();
        Screen.png("offline");
        assertFalse(texts, texts.contains("Leaderboard"));
        assertTrue(texts, texts.contains(game.getString(com.obbevel.common.R.string.no_connection_title)));
    }

    @Test
    public void theSingleListDialogShowsTheSavedTab ()
    {
        // The single-list dialog opens on the tab saved here.
        saves.setScoreTab("classic");
        ScoreDialog.showScoreDialog(false);
        Host.run(1500);
        String texts = Screen.texts();
        Screen.png("single");
        // Scrolled down to the player's row.
        assertTrue(texts, texts.contains("13.  Ann") && !texts.contains("1.  Rival12"));
    }

    @Test
    public void showRecordsOpensTheScoresScreenWithTheSameLists ()
    {
        ((ICommonHandler) game).showRecords("total", true);
        // showRecords starts the scores activity for a result and saves the tab name it was given.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(ScoresTotalTab.class.getName(), intent.getComponent().getClassName());
        assertEquals("total", saves.getScoreTab());

        // The activity is built from that same intent, so it gets whatever showRecords put in it.
        Activity screen = Robolectric.buildActivity(ScoresTotalTab.class, intent).setup().get();
        Host.run(1500);
        Screen.png("activity");
        List<ScoreListView> lists = lists(screen.getWindow().getDecorView());
        assertEquals(2, lists.size());
        for (ScoreListView list : lists)
        {
            assertNotNull(list.getAdapter());
        }
        // The same counts as the dialog: 13 rows, with the player at position 13.
        assertEquals(13, lists.get(0).getAdapter().getCount());
        assertEquals(13, lists.get(0).getAdapter().getPositionOfUser());
        screen.finish();
    }

    // Joins the text of every TextView in the tree in child order, each followed by a newline.
    private static String text (View view)
    {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
        {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    // True if any TextView in the tree has a bold typeface; a null typeface counts as not bold.
    private static boolean bold (View view)
    {
        if (view instanceof TextView)
        {
            Typeface face = ((TextView) view).getTypeface();
            return face != null && face.isBold();
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                if (bold(((ViewGroup) view).getChildAt(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
