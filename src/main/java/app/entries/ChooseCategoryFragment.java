/*
 * Shows the stored category names, either for picking one to play or, when the IS_MANAGE_CATEGORY
 * argument is true, for adding, renaming, removing and opening categories to edit. The names are
 * kept under the "CATEGORY" key in DiskManager, and each category's prompts under its name plus
 * "Truths" or "Dares". Renaming or deleting a category therefore renames or deletes those two
 * lists too. The adapter is created only after the name list finishes loading. To play, a category
 * needs at least one truth and then at least one dare before the host activity is told.
 */
package app.entries;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.R;
import com.synolio.truth_or_dare_custom.custom_views.CustomEditText;

import app.disk.DiskManager;
import app.disk.GameItemAdapter;
import app.disk.ItemBuilder;

import app.dialogs.InstallDialog;
import app.dialogs.StandardMessageDialog;

import kotlin.Unit;

import app.model.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseCategoryFragment extends Fragment {

    /**
     * In-memory mirror of the CATEGORY list; saved in full after every add, rename or removal.
     */
    private final List<String> categories = new ArrayList<>();
    private final DiskManager dataStore = new DiskManager();

    /**
     * Host activity callbacks; attached in onViewCreated only if the activity implements the
     * interface.
     */
    private CategoryListener listener;

    private GameItemAdapter categoryAdapter;
    private RecyclerView categoryRecycler;
    private CustomEditText categoryEditText;
    private View manageGroup;
    private View chooseGroup;
    private View rootView;

    /**
     * Index armed by the first remove tap, or -1 when none is armed.
     */
    private int removeIndex = -1;
    /**
     * Index of the category being renamed, or -1 when a submission adds a new one.
     */
    private int editIndex = -1;
    /**
     * Set from the IS_MANAGE_CATEGORY argument; decides which button group is visible, what a
     * category tap does and the flag passed to buildCategories.
     */
    private boolean manageMode;
    private boolean resumed;

    public interface CategoryListener {
        void onPlayCategory(String category);

        void onCategorySelected(String category);

        void onFinish();

        void onEditCategories();
    }

    public static ChooseCategoryFragment newInstance() {
        return new ChooseCategoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_choose_category, container, false);
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindViews();
        if (requireActivity() instanceof CategoryListener) {
            listener = (CategoryListener) requireActivity();
        }
        Bundle args = getArguments();
        if (args != null) {
            manageMode = args.getBoolean("IS_MANAGE_CATEGORY");
        }
        updateManageVisibility();
        // The recycler is set up inside this load's callback, so the adapter exists only once the
        // list has arrived.
        dataStore.loadArrayList(requireActivity(), "CATEGORY", this::onCategoriesLoaded);
    }

    private void bindViews() {
        categoryRecycler = rootView.findViewById(R.id.rvCategories);
        categoryEditText = rootView.findViewById(R.id.edtNewCategory);
        categoryEditText.setHint("Enter new category");
        categoryEditText.setOnEditorActionListener(this::onEditorAction);
        rootView.findViewById(R.id.btnAddCategory).setOnClickListener(this::onAddClick);
        rootView.findViewById(R.id.btnDone).setOnClickListener(this::onDoneClick);
        rootView.findViewById(R.id.btnManageCategories).setOnClickListener(this::onManageClick);
        manageGroup = rootView.findViewById(R.id.groupManageCategories);
        chooseGroup = rootView.findViewById(R.id.groupChooseCategories);
    }

    /**
     * The Unit return type matches the Kotlin function type loadArrayList takes; the list is
     * replaced, not appended to, before the recycler is built from it.
     */
    private Unit onCategoriesLoaded(ArrayList<String> loaded) {
        categories.clear();
        categories.addAll(loaded);
        setupRecycler();
        return null;
    }

    private void setupRecycler() {
        categoryRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));
        categoryAdapter = new GameItemAdapter(requireActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        // buildCategories receives the inverse of manageMode.
        categoryAdapter.setItems(ItemBuilder.buildCategories(categories, !manageMode));
        categoryAdapter.setRemoveListener(this::onItemClick);
        categoryAdapter.setEditListener(this::onItemEdit);
        categoryAdapter.setCategoryListener(this::onCategoryClick);
    }

    private boolean isActive() {
        return resumed && !requireActivity().isFinishing();
    }

    /**
     * Here an armed index is cleared only while the fragment is active; while paused it stays
     * armed until a later timeout or tap.
     */
    private void onRemoveTapTimeout() {
        if (removeIndex != -1 && isActive()) {
            ImageLoader.showToast(requireActivity(), "Double tap 'remove' to remove");
            clearRemoveIndex();
        }
    }

    // A second tap on the same item before the timeout removes it.
    private void onItemClick(int index) {
        // Example: a first tap on row 2 arms removeIndex = 2; a second tap on row 2 before the
        // one-second timeout deletes that category, while a tap on another row re-arms to that
        // row.
        if (removeIndex == index) {
            removeCategory(index);
            clearRemoveIndex();
        } else {
            removeIndex = index;
        }
        try {
            // Each tap posts its own one-second timeout, so an earlier pending timeout can also
            // clear an index armed by a later tap.
            new Handler().postDelayed(this::onRemoveTapTimeout, 1000L);
        } catch (Exception ignored) {
        }
        categoryEditText.setText("");
        clearEditIndex();
        hideKeyboard();
    }

    private void onItemEdit(int index) {
        // Puts the name in the input with the cursor at its end; the next submission renames this
        // category.
        editIndex = index;
        categoryEditText.setText(categories.get(index));
        CharSequence text = categoryEditText.getText();
        if (text != null) {
            categoryEditText.setSelection(text.length());
        }
        categoryEditText.requestFocus();
        showKeyboard();
    }

    private void onCategoryClick(String category) {
        // In manage mode the tap opens the category for editing; otherwise it starts the checks
        // needed before play.
        if (manageMode) {
            listener.onCategorySelected(category);
            hideKeyboard();
        } else {
            loadTruthsFor(category);
        }
    }

    /**
     * Returning false leaves the IME action unconsumed; exceptions from submitCategory are
     * swallowed only on this path.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                submitCategory();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private void onAddClick(View view) {
        submitCategory();
    }

    private void onDoneClick(View view) {
        listener.onFinish();
    }

    private void onManageClick(View view) {
        listener.onEditCategories();
    }

    private void submitCategory() {
        if (ImageLoader.isInstantApp(requireActivity())) {
            new InstallDialog(requireActivity(), "To add categories please install the game!");
            categoryEditText.setText("");
            hideKeyboard();
            return;
        }
        Editable editable = categoryEditText.getText();
        String value = editable != null ? editable.toString().trim() : "";
        if (!value.isEmpty()) {
            int index = 0;
            for (String existing : categories) {
                // Case-insensitive uniqueness check that skips the category being renamed, so
                // changing only its case, e.g. "party" to "Party", is accepted.
                if (existing.equalsIgnoreCase(value) && index != editIndex) {
                    new StandardMessageDialog(requireActivity(), "Please enter a unique entry.");
                    return;
                }
                index++;
            }
            // A rename moves the Truths and Dares lists to the new name's keys before the old name
            // is dropped, e.g. "PartyTruths" to "GamesTruths"; the range check ignores a stale
            // index.
            if (editIndex != -1 && !categories.isEmpty() && editIndex < categories.size()) {
                dataStore.renameFile(requireActivity(), categories.get(editIndex) + "Truths", value + "Truths");
                dataStore.renameFile(requireActivity(), categories.get(editIndex) + "Dares", value + "Dares");
                categories.remove(editIndex);
                clearEditIndex();
            }
            // New or renamed names go at the end of the list; nothing is sorted here.
            categories.add(value);
            categoryAdapter.setItems(ItemBuilder.buildCategories(categories, !manageMode));
            dataStore.saveArrayList(requireActivity(), categories, "CATEGORY");
            categoryEditText.setText("");
        } else {
            new StandardMessageDialog(requireActivity(), "Tap 'Enter new category' to enter a new category name.");
        }
        hideKeyboard();
    }

    /**
     * Chains two loads: dares are read only after the truths list proves non-empty, and the host
     * is told to play only if both lists have items.
     */
    private void loadTruthsFor(String category) {
        dataStore.loadArrayList(requireActivity(), category + "Truths", truths -> onTruthsLoaded(category, truths));
    }

    private Unit onTruthsLoaded(String category, ArrayList<String> truths) {
        if (truths.isEmpty()) {
            new StandardMessageDialog(requireActivity(), category + " has no truths, you need at least 1 truth to play.\nTo add truths to " + category + " press 'Edit Categories' button.");
        } else {
            dataStore.loadArrayList(requireActivity(), category + "Dares", dares -> onDaresLoaded(category, dares));
        }
        return null;
    }

    private Unit onDaresLoaded(String category, ArrayList<String> dares) {
        if (dares.isEmpty()) {
            new StandardMessageDialog(requireActivity(), category + " has no dares, you need at least 1 dare to play.\nTo add dares to " + category + " press 'Edit Categories' button.");
        } else {
            listener.onPlayCategory(category);
        }
        return null;
    }

    /**
     * Deletes the category's Truths and Dares lists before dropping its name; the list is saved
     * and the adapter rebuilt even when the index is out of range.
     */
    private void removeCategory(int index) {
        clearEditIndex();
        if (!categories.isEmpty() && index < categories.size()) {
            dataStore.deleteFile(requireActivity(), categories.get(index) + "Truths");
            dataStore.deleteFile(requireActivity(), categories.get(index) + "Dares");
            categories.remove(index);
        }
        dataStore.saveArrayList(requireActivity(), categories, "CATEGORY");
        categoryAdapter.setItems(ItemBuilder.buildCategories(categories, !manageMode));
    }

    private void clearEditIndex() {
        editIndex = -1;
    }

    private void clearRemoveIndex() {
        removeIndex = -1;
    }

    /**
     * Manage mode and choose mode show mutually exclusive button groups.
     */
    private void updateManageVisibility() {
        manageGroup.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        chooseGroup.setVisibility(manageMode ? View.GONE : View.VISIBLE);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(categoryEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * clearFocus runs outside the try so the input loses focus even if hiding the keyboard throws.
     */
    private void hideKeyboard() {
        try {
            View focusedView = requireActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        } catch (Exception ignored) {
        }
        categoryEditText.clearFocus();
    }
}
