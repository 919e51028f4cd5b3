/*
 * Drives MainActivity under Robolectric from the main menu into the category list, the
 * truth-or-dare chooser and the card screen. After each tap it checks the serialized files and the
 * "NAME_COUNT" preference. Every test starts from the category files written by the @Before
 * method: "Teen" has two truths and one dare, "Empty" has neither, and "NoDares" has only truths.
 * Players are written straight to the "Players" file with chosen scores, and saved() reads them
 * back as "name points/turns".
 */
package com.synolio.truth_or_dare_custom;

import static com.synolio.truth_or_dare_custom.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.model.Player;

/** A game from Play! through categories, cards, scoring and the player rotation. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * Tags under which view() finds the category list, the truth/dare chooser and the card screen
     * fragments.
     */
    static final String CATS = "FRAG_CHOOSE_CATEGORY", CHOOSER = "FRAG_CHOOSE_TRUTH_OR_DARE", CARD = "FRAG_COMMIT_ACTION";

    /**
     * Seeds a player with a preset score, so p("Ann", 2, 3) reads back from saved() as "Ann 2/3".
     */
    static Player p(String name, int points, int turns) {
        Player p = new Player(name);
        p.setPoints(points);
        p.setTurns(turns);
        return p;
    }

    /**
     * The cast fails the test if the id found under that tag is not a TextView.
     */
    static String text(MainActivity a, String tag, int id) {
        return ((TextView) view(a, tag, id)).getText().toString();
    }

    /**
     * Row index follows the order of the CATEGORY file, so 0 is Teen, 1 is Empty and 2 is NoDares.
     */
    static void pick(MainActivity a, int i) {
        click(row((RecyclerView) view(a, CATS, R.id.rvCategories), i).findViewById(R.id.layoutCategory));
    }

    /**
     * Draws are random, so the last recorded entry is how a test learns which card came up; it
     * throws on a missing or empty list.
     */
    static Object last(String name) {
        List<?> list = read(name);
        return list.get(list.size() - 1);
    }

    /**
     * List files are named category plus "Truths" or "Dares"; Empty gets no file at all and
     * NoDares gets no dares file.
     */
    @Before
    public void categories() throws Exception {
        write("CATEGORY", "Teen", "Empty", "NoDares");
        write("TeenTruths", "T1", "T2");
        write("TeenDares", "D1");
        write("NoDaresTruths", "T3");
    }

    @Test
    public void playNeedsAPlayerAndResetsScoresContinueNeedsProgress() throws Exception {
        MainActivity a = startMain();
        click(a.findViewById(R.id.txtNewGame));
        assertEquals("You need at least 1 player to play. Tap 'Enter new player' to enter a new player name.", dialogMessage());
        write("Players", p("Ann", 0, 0));
        a = startMain();
        // With only Ann at 0 points and 0 turns and no NAME_COUNT stored, Continue refuses to
        // resume.
        click(a.findViewById(R.id.txtContinueGame));
        assertEquals("Tap 'Play!' button to start a new game.", dialogMessage());

        write("Players", p("Ann", 2, 3), p("Bob", 1, 1));
        // NAME_COUNT is the index of the player whose turn comes next (the rotation test shows 1
        // after Ann's turn), so 1 here points at Bob.
        prefs().edit().putInt("NAME_COUNT", 1).commit();
        a = startMain();
        click(a.findViewById(R.id.txtContinueGame));
        assertEquals(View.VISIBLE, view(a, CATS, R.id.groupChooseCategories).getVisibility());
        assertEquals(List.of("Ann 2/3", "Bob 1/1"), saved());
        // Play! during a game zeroes every score and the rotation index, then opens the category
        // list without the manage group.
        click(a.findViewById(R.id.txtNewGame));
        assertEquals(List.of("Ann 0/0", "Bob 0/0"), saved());
        assertEquals(0, prefs().getInt("NAME_COUNT", -1));
        assertEquals(View.VISIBLE, view(a, CATS, R.id.groupChooseCategories).getVisibility());
        assertEquals(View.GONE, view(a, CATS, R.id.groupManageCategories).getVisibility());
    }

    @Test
    public void categoryNeedsTruthsAndDaresAndOpensTheChooser() throws Exception {
        write("Players", p("Ann", 0, 0), p("Bob", 0, 0));
        MainActivity a = startMain();
        click(a.findViewById(R.id.txtNewGame));
        pick(a, 1);
        assertTrue(dialogMessage().startsWith("Empty has no truths"));
        pick(a, 2);
        assertTrue(dialogMessage().startsWith("NoDares has no dares"));
        pick(a, 0);
        // Ann comes first in the saved order, so she chooses first, and her name is upper-cased.
        assertEquals("ANN\nit's your turn to choose", text(a, CHOOSER, R.id.txtPlayer));
    }

    @Test
    public void cardsAreDrawnRecordedScoredAndTurnsRotate() throws Exception {
        write("Players", p("Ann", 0, 0), p("Bob", 0, 0));
        MainActivity a = startMain();
        click(a.findViewById(R.id.txtNewGame));
        pick(a, 0);
        // The truth is drawn at random from T1 and T2 and appended to TeenUsedTruths, which last()
        // reads back.
        click(view(a, CHOOSER, R.id.btnTruth));
        assertEquals("ANN,\n" + last("TeenUsedTruths"), text(a, CARD, R.id.txtAction));
        // Failed adds a turn but no point, and the rotation index moves from 0 to 1.
        click(view(a, CARD, R.id.btnFailed));
        assertEquals(List.of("Ann 0/1", "Bob 0/0"), saved());
        assertEquals(1, prefs().getInt("NAME_COUNT", -1));
        assertTrue(text(a, CHOOSER, R.id.txtPlayer).startsWith("BOB\n"));

        // D1 is Teen's only dare, so this draw is fixed.
        click(view(a, CHOOSER, R.id.btnDare));
        assertEquals("BOB,\nD1", text(a, CARD, R.id.txtAction));
        assertEquals(List.of("D1"), read("TeenUsedDares"));
        // Completed adds a point and a turn; with two players the index wraps from 1 back to 0.
        click(view(a, CARD, R.id.btnCompleted));
        assertEquals(List.of("Ann 0/1", "Bob 1/1"), saved());
        assertEquals(0, prefs().getInt("NAME_COUNT", -1));
        assertTrue(text(a, CHOOSER, R.id.txtPlayer).startsWith("ANN\n"));

        // Deleting the used-dares file makes D1 available again, so Random can give D1 or the
        // truth not yet drawn.
        file("TeenUsedDares").delete();
        click(view(a, CHOOSER, R.id.btnRandom));
        String card = text(a, CARD, R.id.txtAction);
        // A dare leaves only D1 in the used dares; a truth must be the second one, which grows the
        // used truths to two entries.
        assertTrue(card, card.equals("ANN,\nD1") ? read("TeenUsedDares").equals(List.of("D1"))
                : read("TeenUsedTruths").size() == 2 && card.equals("ANN,\n" + last("TeenUsedTruths")));
        click(view(a, CARD, R.id.btnCompleted));
        assertEquals(List.of("Ann 1/2", "Bob 1/1"), saved());
    }

    @Test
    public void scoresListByPointsQuitReturnsAndMenuResets() throws Exception {
        write("Players", p("Ann", 0, 2), p("Bob", 1, 1), p("Cy", 0, 1));
        prefs().edit().putInt("NAME_COUNT", 1).commit();
        MainActivity a = startMain();
        click(a.findViewById(R.id.txtContinueGame));
        pick(a, 0);
        // Bob leads with one point; Ann and Cy tie at zero, and the expected order puts Ann before
        // Cy.
        click(view(a, CHOOSER, R.id.btnViewScores));
        assertEquals(List.of("Bob", "Ann", "Cy"), names(latestDialog().findViewById(R.id.rvPlayers)));
        // Quit empties the fragment container and deletes both of the category's used lists.
        click(view(a, CHOOSER, R.id.btnQuit));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frag_container));
        assertNull(read("TeenUsedTruths"));
        assertNull(read("TeenUsedDares"));
        // The order of the reset list is not pinned, so it is compared as a set.
        menu(a, R.id.reset_scores);
        assertEquals(0, prefs().getInt("NAME_COUNT", -1));
        assertEquals(Set.of("Ann 0/0", "Bob 0/0", "Cy 0/0"), new HashSet<>(saved()));
    }

    @Test
    public void drawsRepeatOnlyWhenTheListIsUsedUpAndRotationStaysInRange() throws Exception {
        write("Players", p("Ann", 0, 0));
        // An index of 3 with a single player is out of range; every turn must still go to Ann.
        prefs().edit().putInt("NAME_COUNT", 3).commit();
        MainActivity a = startMain();
        click(a.findViewById(R.id.txtContinueGame));
        pick(a, 0);
        List<Object> used = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            assertTrue(text(a, CHOOSER, R.id.txtPlayer).startsWith("ANN\n"));
            click(view(a, CHOOSER, R.id.btnTruth));
            used.add(read("TeenUsedTruths"));
            click(view(a, CARD, R.id.btnFailed));
        }
        // Used truths go from one entry, to both, to one again: the list starts over only after
        // every truth was drawn.
        assertEquals(1, ((List<?>) used.get(0)).size());
        assertEquals(Set.of("T1", "T2"), new HashSet<>((List<?>) used.get(1)));
        assertEquals(1, ((List<?>) used.get(2)).size());

        // A list that repeats an entry is used up once every entry was drawn. The draw runs on its
        // own thread, so a draw that never ends fails the test instead of hanging the run.
        Method draw = MainActivity.class.getDeclaredMethod("pickRandomItem", List.class, List.class);
        draw.setAccessible(true);
        // Both distinct entries are already drawn, and the list must be mutable because the test
        // expects it empty afterwards.
        List<String> drawn = new ArrayList<>(List.of("T1", "T2"));
        // Reflection runs on the draw thread, so the call's result is read through the FutureTask.
        FutureTask<Object> task = new FutureTask<>(() -> draw.invoke(a, List.of("T1", "T2", "T1"), drawn));
        Thread thread = new Thread(task);
        // A daemon thread cannot keep the JVM alive if the draw never returns.
        thread.setDaemon(true);
        thread.start();
        // get() throws TimeoutException after ten seconds, turning a hang into a failure.
        assertTrue(Set.of("T1", "T2").contains(task.get(10, TimeUnit.SECONDS)));
        assertTrue(drawn.isEmpty());
    }
}
