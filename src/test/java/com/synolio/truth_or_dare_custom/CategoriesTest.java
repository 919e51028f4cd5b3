package com.synolio.truth_or_dare_custom;

import static com.synolio.truth_or_dare_custom.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.activities.MainActivity;

import app.disk.PromptLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        View teen = row(a, R.id.rvCategories, 0);
        assertEquals(View.GONE, teen.findViewById(R.id.txtEdit).getVisibility());
        assertEquals(View.GONE, teen.findViewById(R.id.txtRemove).getVisibility());

        enter(a, R.id.edtNewCategory, "Party", R.id.btnAddCategory);
        enter(a, R.id.edtNewCategory, " party ", R.id.btnAddCategory);
        assertEquals("Please enter a unique entry.", dialogMessage());
        assertEquals(Arrays.asList("Teen", "Party"), read("CATEGORY"));

        write("PartyTruths", "Why?");
        row(a, R.id.rvCategories, 1).findViewById(R.id.txtEdit).performClick();
        assertEquals("Party", ((EditText) a.findViewById(R.id.edtNewCategory)).getText().toString());
        enter(a, R.id.edtNewCategory, "Night", R.id.btnAddCategory);
        assertEquals(Arrays.asList("Teen", "Night"), read("CATEGORY"));
        assertEquals(Arrays.asList("Why?"), read("NightTruths"));
        assertNull(read("PartyTruths"));

        enter(a, R.id.edtNewCategory, "Zed", R.id.btnAddCategory);
        row(a, R.id.rvCategories, 1).findViewById(R.id.txtRemove).performClick();
        idle(1100);
        assertEquals("Double tap 'remove' to remove", ShadowToast.getTextOfLatestToast());
        View remove = row(a, R.id.rvCategories, 1).findViewById(R.id.txtRemove);
        remove.performClick();
        click(remove);
        assertEquals(Arrays.asList("Teen", "Zed"), read("CATEGORY"));
        assertNull(read("NightTruths"));

        MainActivity again = startMain();
        menu(again, R.id.manage_categories);
        assertEquals("Zed", ((TextView) row(again, R.id.rvCategories, 1).findViewById(R.id.txtName)).getText());
    }

    @Test
    public void editorAddsEditsRemovesRestoresAndCloses() throws Exception {
        MainActivity a = startMain();
        menu(a, R.id.manage_categories);
        click(row(a, R.id.rvCategories, 0));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FRAG_ADD_GAME_CARD") != null);
        assertEquals("Teen has 141 truths", ((TextView) a.findViewById(R.id.txtTitle)).getText());

        enter(a, R.id.edtNewTruthOrDare, "Aaa", R.id.txtAddTruthOrDare);
        assertTrue(read("TeenTruths").contains("Aaa?"));
        enter(a, R.id.edtNewTruthOrDare, "aaa?", R.id.txtAddTruthOrDare);
        assertEquals("Please enter a unique entry.", dialogMessage());
        assertEquals(142, read("TeenTruths").size());

        row(a, R.id.rvTruthOrDares, 0).findViewById(R.id.txtEdit).performClick();
        assertEquals("Aaa?", ((EditText) a.findViewById(R.id.edtNewTruthOrDare)).getText().toString());
        enter(a, R.id.edtNewTruthOrDare, "Abc?", R.id.txtAddTruthOrDare);
        List<String> truths = read("TeenTruths");
        assertTrue(truths.contains("Abc?") && !truths.contains("Aaa?") && truths.size() == 142);

        write("TeenUsedTruths", "Abc?", "Who is your crush?");
        View remove = row(a, R.id.rvTruthOrDares, 0).findViewById(R.id.txtRemove);
        remove.performClick();
        click(remove);
        assertFalse(read("TeenTruths").contains("Abc?"));
        assertEquals(Arrays.asList("Who is your crush?"), read("TeenUsedTruths"));

        click(a.findViewById(R.id.btnDares));
        enter(a, R.id.edtNewTruthOrDare, "Hop", R.id.txtAddTruthOrDare);
        enter(a, R.id.edtNewTruthOrDare, "Jump!", R.id.txtAddTruthOrDare);
        assertTrue(read("TeenDares").containsAll(Arrays.asList("Hop!", "Jump!")));
        RecyclerView rv = a.findViewById(R.id.rvTruthOrDares);
        rv.scrollToPosition(60);
        settle();
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        click(a.findViewById(R.id.btnTruths));
        assertEquals(0, lm.findFirstVisibleItemPosition());

        View bar = (View) a.findViewById(R.id.groupTeen).getParent();
        bar.findViewById(R.id.txtRemove).performClick();
        clickInDialog(R.id.btnRemove);
        assertTrue(read("TeenTruths").isEmpty());
        bar.findViewById(R.id.txtRestore).performClick();
        clickInDialog(R.id.btnRestore);
        List<String> restored = read("TeenTruths");
        assertTrue(restored.size() == 141 && restored.containsAll(PromptLists.loadQuestions()));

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
