/*
 * Covers category management and the truth-or-dare editor through MainActivity. TestSupport
 * helpers start the activity, pick menu items, type and submit text, click, and read or write
 * stored lists by key. A category's lists are keyed by its name followed by Truths, Dares or
 * UsedTruths, and the category names themselves are stored under CATEGORY. The tests expect a
 * fresh start to have Teen as the only category, with 141 truths.
 */
package com.synolio.truth_or_dare_custom;

import static com.synolio.truth_or_dare_custom.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.activities.MainActivity;

import app.disk.GameItemAdapter;
import app.disk.ItemBuilder;
import app.disk.PromptLists;
import app.model.ListItem;
import app.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Managing categories, editing a category's truths and dares, and the legacy custom lists. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void manageCategoriesAddsRenamesRemovesAndKeepsThem() throws Exception {
        MainActivity a = startMain();
        menu(a, R.id.manage_categories);
        assertEquals(View.VISIBLE, a.findViewById(R.id.groupManageCategories).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.groupChooseCategories).getVisibility());
        // Teen is the built-in first row, so it must show neither edit nor remove.
        View teen = row(a, R.id.rvCategories, 0);
        assertEquals(View.GONE, teen.findViewById(R.id.txtEdit).getVisibility());
        assertEquals(View.GONE, teen.findViewById(R.id.txtRemove).getVisibility());

        enter(a, R.id.edtNewCategory, "Party", R.id.btnAddCategory);
        // A name that differs only in case and surrounding spaces counts as a duplicate: a dialog
        // warns, and the list stays Teen, Party.
        enter(a, R.id.edtNewCategory, " party ", R.id.btnAddCategory);
        assertEquals("Please enter a unique entry.", dialogMessage());
        assertEquals(Arrays.asList("Teen", "Party"), read("CATEGORY"));

        // Renaming must carry a category's lists along. PartyTruths is seeded first, and the edit
        // button fills the box with Party. Submitting Night then renames instead of adding, so the
        // truth moves to NightTruths and PartyTruths is deleted.
        write("PartyTruths", "Why?");
        row(a, R.id.rvCategories, 1).findViewById(R.id.txtEdit).performClick();
        assertEquals("Party", ((EditText) a.findViewById(R.id.edtNewCategory)).getText().toString());
        enter(a, R.id.edtNewCategory, "Night", R.id.btnAddCategory);
        assertEquals(Arrays.asList("Teen", "Night"), read("CATEGORY"));
        assertEquals(Arrays.asList("Why?"), read("NightTruths"));
        assertNull(read("PartyTruths"));

        // Removal takes a double tap. One click followed by 1100 ms of idle only shows the hint
        // toast; two clicks in a row then remove Night together with its truth list.
        enter(a, R.id.edtNewCategory, "Zed", R.id.btnAddCategory);
        row(a, R.id.rvCategories, 1).findViewById(R.id.txtRemove).performClick();
        idle(1100);
        assertEquals("Double tap 'remove' to remove", ShadowToast.getTextOfLatestToast());
        View remove = row(a, R.id.rvCategories, 1).findViewById(R.id.txtRemove);
        remove.performClick();
        click(remove);
        assertEquals(Arrays.asList("Teen", "Zed"), read("CATEGORY"));
        assertNull(read("NightTruths"));

        // A new activity must read the stored categories back, with Zed second.
        MainActivity again = startMain();
        menu(again, R.id.manage_categories);
        assertEquals("Zed", ((TextView) row(again, R.id.rvCategories, 1).findViewById(R.id.txtName)).getText());
        Fragment shown = again.getSupportFragmentManager().findFragmentByTag("FRAG_CHOOSE_CATEGORY");
        // Detaching and re-attaching the category fragment rebuilds its view, and the list must
        // then hold the two categories once each, not twice.
        again.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        again.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        settle();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rvCategories)).getAdapter().getItemCount());
    }

    @Test
    public void recycledRowsShowTheButtonsOfTheirOwnItem() {
        MainActivity a = startMain();
        GameItemAdapter adapter = new GameItemAdapter(a);
        adapter.setItems(ItemBuilder.buildCategories(Arrays.asList("Teen", "Party"), false));
        // A category holder bound first to Teen and then to Party must end up showing Party's edit
        // and remove buttons, so a recycled row does not keep the built-in row's hidden buttons.
        RecyclerView.ViewHolder category = adapter.onCreateViewHolder(new FrameLayout(a), 3);
        adapter.onBindViewHolder(category, 0);
        adapter.onBindViewHolder(category, 1);
        assertEquals(View.VISIBLE, category.itemView.findViewById(R.id.txtEdit).getVisibility());
        assertEquals(View.VISIBLE, category.itemView.findViewById(R.id.txtRemove).getVisibility());

        // The list holds the same player twice, first built with false, then with true. After
        // binding positions 1, 0 and 1 again, position 0 shows remove. A remove click while bound
        // to position 1 must not reach the listener.
        List<Player> players = Arrays.asList(new Player("Ann"));
        List<ListItem> items = new ArrayList<>(ItemBuilder.buildPlayers(players, false));
        items.addAll(ItemBuilder.buildPlayers(players, true));
        adapter.setItems(items);
        List<Integer> removed = new ArrayList<>();
        adapter.setRemoveListener(removed::add);
        RecyclerView.ViewHolder player = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.onBindViewHolder(player, 1);
        adapter.onBindViewHolder(player, 0);
        assertEquals(View.VISIBLE, player.itemView.findViewById(R.id.txtRemove).getVisibility());
        adapter.onBindViewHolder(player, 1);
        player.itemView.findViewById(R.id.txtRemove).performClick();
        assertTrue(removed.isEmpty());
    }

    @Test
    public void editorAddsEditsRemovesRestoresAndCloses() throws Exception {
        MainActivity a = startMain();
        menu(a, R.id.manage_categories);
        // Clicking a category row opens the editor fragment, titled with the category's name and
        // its truth count.
        click(row(a, R.id.rvCategories, 0));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FRAG_ADD_GAME_CARD") != null);
        assertEquals("Teen has 141 truths", ((TextView) a.findViewById(R.id.txtTitle)).getText());

        // A truth gets a question mark appended. Entering one that matches a stored truth apart
        // from case is refused, so the count stays at 142.
        enter(a, R.id.edtNewTruthOrDare, "Aaa", R.id.txtAddTruthOrDare);
        assertTrue(read("TeenTruths").contains("Aaa?"));
        enter(a, R.id.edtNewTruthOrDare, "aaa?", R.id.txtAddTruthOrDare);
        assertEquals("Please enter a unique entry.", dialogMessage());
        assertEquals(142, read("TeenTruths").size());

        // Row 0 holds Aaa? here. Editing it replaces it in place: Abc? is stored, Aaa? is gone and
        // the count stays at 142.
        row(a, R.id.rvTruthOrDares, 0).findViewById(R.id.txtEdit).performClick();
        assertEquals("Aaa?", ((EditText) a.findViewById(R.id.edtNewTruthOrDare)).getText().toString());
        enter(a, R.id.edtNewTruthOrDare, "Abc?", R.id.txtAddTruthOrDare);
        List<String> truths = read("TeenTruths");
        assertTrue(truths.contains("Abc?") && !truths.contains("Aaa?") && truths.size() == 142);

        // Row 0 now holds Abc?. Removing it must also drop it from TeenUsedTruths while the other
        // used entry stays.
        write("TeenUsedTruths", "Abc?", "Who is your crush?");
        View remove = row(a, R.id.rvTruthOrDares, 0).findViewById(R.id.txtRemove);
        remove.performClick();
        click(remove);
        assertFalse(read("TeenTruths").contains("Abc?"));
        assertEquals(Arrays.asList("Who is your crush?"), read("TeenUsedTruths"));

        // On the dares tab a dare without ending punctuation gets an exclamation mark, while one
        // already ending in ! is stored as typed.
        click(a.findViewById(R.id.btnDares));
        enter(a, R.id.edtNewTruthOrDare, "Hop", R.id.txtAddTruthOrDare);
        enter(a, R.id.edtNewTruthOrDare, "Jump!", R.id.txtAddTruthOrDare);
        assertTrue(read("TeenDares").containsAll(Arrays.asList("Hop!", "Jump!")));
        RecyclerView rv = a.findViewById(R.id.rvTruthOrDares);
        // After scrolling down on dares, switching to the truths tab must bring the list back to
        // the top.
        rv.scrollToPosition(60);
        settle();
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        click(a.findViewById(R.id.btnTruths));
        assertEquals(0, lm.findFirstVisibleItemPosition());

        // The bar holding groupTeen has remove-all and restore actions, each confirmed in a
        // dialog. After restore the list must hold 141 truths, including all of
        // PromptLists.loadQuestions().
        View bar = (View) a.findViewById(R.id.groupTeen).getParent();
        bar.findViewById(R.id.txtRemove).performClick();
        clickInDialog(R.id.btnRemove);
        assertTrue(read("TeenTruths").isEmpty());
        bar.findViewById(R.id.txtRestore).performClick();
        clickInDialog(R.id.btnRestore);
        List<String> restored = read("TeenTruths");
        assertTrue(restored.size() == 141 && restored.containsAll(PromptLists.loadQuestions()));

        // Done must close the editor fragment.
        click(a.findViewById(R.id.txtDone));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FRAG_ADD_GAME_CARD"));
    }

    @Test
    public void legacyCustomListsMoveToOldCustom() throws Exception {
        write("Truths", "Who is your crush?", "My own truth?");
        write("Dares", "Show your belly button!");
        startMain();
        assertEquals(Arrays.asList("Who is your crush?", "My own truth?"), read("Old CustomTruths"));
        assertNull(read("Truths"));
        assertTrue(read("CATEGORY").contains("Old Custom"));
        assertEquals(Arrays.asList("Show your belly button!"), read("Dares"));
        assertNull(read("Old CustomDares"));
    }
}
