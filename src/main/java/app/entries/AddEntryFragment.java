/*
 * Lets the user view, add, edit and remove the truth or dare prompts of one category, with
 * entryType choosing the list (0 for truths, 1 for dares). The category comes from the CATEGORY
 * argument. Each list is read and written through DiskManager under the category name plus
 * "Truths" or "Dares", so category Party keeps its dares under "PartyDares". Each change edits the
 * in-memory entries list, saves it whole, then calls refreshUi to sort the list and rebuild the
 * adapter. Removing one entry needs two taps within a second and also prunes it from the matching
 * "Used" list.
 */
package app.entries;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.google.ads.mediation.admob.AdMobAdapter;

import app.disk.DiskManager;
import app.disk.GameItemAdapter;
import app.disk.ItemBuilder;
import app.disk.PromptLists;

import app.dialogs.InstallDialog;
import app.dialogs.RemoveConfirmDialog;
import app.dialogs.RestoreConfirmDialog;
import app.dialogs.StandardMessageDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.model.ImageLoader;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AddEntryFragment extends Fragment implements RestoreConfirmDialog.RestoreListener, RemoveConfirmDialog.RemoveListener {

    /**
     * In-memory copy of the list being shown; it is cleared and reloaded on each type switch and
     * saved in full after every add, edit, restore or removal.
     */
    private final List<String> entries = new ArrayList<>();
    private final DiskManager dataStore = new DiskManager();

    private String categoryName;
    private SharedPreferences preferences;
    private OnDoneListener doneListener;

    private GameItemAdapter entryAdapter;
    private RecyclerView entryRecycler;

    private CustomEditText entryEditText;
    private View teenGroup;
    private TextView titleText;
    private View rootView;

    /**
     * 0 selects truths and 1 dares; it picks the storage key, the "?" or "!" suffix, the hint text
     * and which default list restoreAll loads.
     */
    private int entryType = 0;
    /**
     * Position in entries being edited, or -1 when a submission should add a new entry rather than
     * replace one.
     */
    private int editIndex = -1;
    /**
     * Position armed by a first tap on an item's remove control; -1 when nothing is armed.
     */
    private int removeIndex = -1;
    /**
     * True only between onResume and onPause, so delayed callbacks can skip toasts while the
     * fragment is hidden.
     */
    private boolean resumed;
    private InterstitialAd interstitialAd;
    /**
     * Alternates between 0 and 1 across accepted submissions; see updateAdCounter.
     */
    private int adCounter;
    /**
     * True while an interstitial is loading or held, which blocks a second load request.
     */
    private boolean adLoading;

    /**
     * Implemented by the host activity to learn that editing is finished; onViewCreated attaches
     * it only if the activity implements it.
     */
    public interface OnDoneListener {
        void onAddEntryDone();
    }

    public static AddEntryFragment newInstance() {
        return new AddEntryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_add_t_or_d, container, false);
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindViews();
        if (requireActivity() instanceof OnDoneListener) {
            doneListener = (OnDoneListener) requireActivity();
        }
        Bundle args = getArguments();
        if (args != null) {
            categoryName = args.getString("CATEGORY");
        }
        preferences = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Runs last because setupRecycler loads the truths list right away, and refreshUi needs
        // the bound views and categoryName set above.
        setupRecycler();
    }

    /**
     * Appends, persists the whole list under the current type's key, then refreshUi re-sorts it,
     * so the new entry lands at its alphabetical position rather than at the end.
     */
    public void addEntry(String entry) {
        entries.add(entry);
        dataStore.saveArrayList(requireActivity(), entries, categoryName + entryTypeName());
        refreshUi(entryType);
    }

    /**
     * Called by RestoreConfirmDialog: replaces the current type's list with the PromptLists
     * defaults for truths or dares and saves it.
     */
    @Override
    public void restoreAll() {
        entries.clear();
        entries.addAll(entryType == 0 ? PromptLists.loadQuestions() : PromptLists.loadDares());
        dataStore.saveArrayList(requireActivity(), entries, categoryName + entryTypeName());
        refreshUi(entryType);
    }

    /**
     * Called by RemoveConfirmDialog: empties only the list for the current type and saves the
     * empty list.
     */
    @Override
    public void remove() {
        entries.clear();
        dataStore.saveArrayList(requireActivity(), entries, categoryName + entryTypeName());
        refreshUi(entryType);
    }

    private void bindViews() {
        entryRecycler = rootView.findViewById(R.id.rvTruthOrDares);
        rootView.findViewById(R.id.txtDone).setOnClickListener(this::onDoneClick);
        rootView.findViewById(R.id.txtRestore).setOnClickListener(this::onRestoreClick);
        rootView.findViewById(R.id.txtRemove).setOnClickListener(this::onRemoveClick);
        entryEditText = rootView.findViewById(R.id.edtNewTruthOrDare);
        entryEditText.setOnEditorActionListener(this::onEditorAction);
        rootView.findViewById(R.id.txtAddTruthOrDare).setOnClickListener(this::onAddClick);
        rootView.findViewById(R.id.btnTruths).setOnClickListener(this::onTruthsClick);
        rootView.findViewById(R.id.btnDares).setOnClickListener(this::onDaresClick);
        teenGroup = rootView.findViewById(R.id.groupTeen);
        titleText = rootView.findViewById(R.id.txtTitle);
    }

    private void setupRecycler() {
        entryRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));
        entryAdapter = new GameItemAdapter(requireActivity());
        entryRecycler.setAdapter(entryAdapter);
        entryAdapter.setRemoveListener(this::onItemClick);
        entryAdapter.setEditListener(this::onItemEdit);
        // Starts on truths; loadEntries sets entryType to 0.
        loadEntries(0);
    }

    /**
     * Guards toasts from delayed callbacks so they appear only while the fragment is resumed and
     * the activity is not finishing.
     */
    private boolean isActive() {
        return resumed && !requireActivity().isFinishing();
    }

    /**
     * Fires one second after an item tap; if an index is still armed, the second tap did not come
     * in time, so the index is disarmed. The toast is skipped while inactive, but the index is
     * cleared either way.
     */
    private void onRemoveTapTimeout() {
        if (removeIndex != -1) {
            if (isActive()) {
                ImageLoader.showToast(requireActivity(), "Double tap 'remove' to remove");
            }
            clearRemoveIndex();
        }
    }

    // A second tap on the same item before the timeout removes it.
    private void onItemClick(int index) {
        // Instant apps get an install prompt instead of removal. Example: tapping item 3 arms
        // removeIndex = 3; tapping item 3 again within a second calls confirmRemove(3), while
        // tapping item 5 instead re-arms to 5.
        if (ImageLoader.isInstantApp(requireActivity())) {
            new InstallDialog(requireActivity(), "To remove truths and dares please install the game!");
            entryEditText.setText("");
        } else {
            if (removeIndex == index) {
                confirmRemove(index);
                clearRemoveIndex();
            } else {
                removeIndex = index;
            }
            try {
                // Each tap posts its own timeout, so an earlier pending timeout can also clear an
                // index armed by a later tap.
                new Handler().postDelayed(this::onRemoveTapTimeout, 1000L);
            } catch (Exception ignored) {
            }
            entryEditText.setText("");
            // Tapping remove cancels any edit in progress, so the next submission adds rather than
            // replaces.
            clearEditIndex();
        }
        hideKeyboard();
    }

    private void onItemEdit(int index) {
        if (ImageLoader.isInstantApp(requireActivity())) {
            new InstallDialog(requireActivity(), "To edit truths and dares please install the game!");
            hideKeyboard();
            entryEditText.setText("");
        } else {
            // Loads the chosen entry into the input with the cursor at its end; the next
            // submission replaces entries[index] instead of appending.
            editIndex = index;
            entryEditText.setText(entries.get(index));
            CharSequence text = entryEditText.getText();
            if (text != null) {
                entryEditText.setSelection(text.length());
            }
            entryEditText.requestFocus();
            showKeyboard();
        }
    }

    private void onDoneClick(View view) {
        clearEditIndex();
        hideKeyboard();
        // Hands control back to the host activity.
        doneListener.onAddEntryDone();
    }

    private void onRestoreClick(View view) {
        clearEditIndex();
        // The dialog gets this fragment as its listener together with the current type.
        new RestoreConfirmDialog(this, entryType);
        hideKeyboard();
    }

    private void onRemoveClick(View view) {
        clearEditIndex();
        new RemoveConfirmDialog(this, entryType);
        hideKeyboard();
    }

    /**
     * Returning false leaves the IME action unconsumed so default handling still runs; exceptions
     * from submitEntry are swallowed here but not on the add button path.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                submitEntry();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private void onAddClick(View view) {
        submitEntry();
    }

    /**
     * Switching type drops any edit index, since it points into the list being replaced.
     */
    private void onTruthsClick(View view) {
        clearEditIndex();
        loadEntries(0);
        entryRecycler.scrollToPosition(0);
        hideKeyboard();
        entryEditText.setText("");
    }

    private void onDaresClick(View view) {
        clearEditIndex();
        loadEntries(1);
        entryRecycler.scrollToPosition(0);
        hideKeyboard();
        entryEditText.setText("");
    }

    private void submitEntry() {
        if (ImageLoader.isInstantApp(requireActivity())) {
            new InstallDialog(requireActivity(), "To add truths and dares please install the game!");
            hideKeyboard();
            entryEditText.setText("");
            return;
        }
        Editable editable = entryEditText.getText();
        // A null Editable is treated as empty text.
        String text = editable != null ? editable.toString().trim() : "";
        if (!text.isEmpty()) {
            // Appends "?" for truths or "!" for dares unless already present, e.g. truth "Who"
            // becomes "Who?" while dare "Sing!" stays as is.
            String finalized = withTypeSuffix(text);
            int index = 0;
            // Rejects text that matches another entry ignoring case, e.g. "who?" against stored
            // "Who?"; the entry being edited is skipped, so saving it unchanged or with new casing
            // is allowed.
            for (String existing : entries) {
                if (existing.equalsIgnoreCase(finalized) && index != editIndex) {
                    new StandardMessageDialog(requireActivity(), "Please enter a unique entry.");
                    return;
                }
                index++;
            }
            // An edit is done as remove-then-add; the range check keeps a stale index from
            // throwing.
            if (editIndex != -1 && !entries.isEmpty() && editIndex < entries.size()) {
                entries.remove(editIndex);
                clearEditIndex();
            }
            addEntry(finalized);
            entryEditText.setText("");
            // Only accepted submissions advance the ad counter; rejected or empty input does not.
            updateAdCounter();
            hideKeyboard();
        } else {
            new StandardMessageDialog(requireActivity(),
                    entryType == 0 ? "Tap 'Enter new truth' to enter a new truth." : "Tap 'Enter new dare' to enter a new dare.");
        }
    }

    // Alternates between preloading an interstitial and showing it.
    private void updateAdCounter() {
        // Example: the first submission starts a load and sets the counter to 1; the second tries
        // to show whatever has loaded and resets it to 0, so an ad can show at most on every
        // second submission.
        if (adCounter == 0) {
            loadInterstitialAd();
            adCounter++;
        } else if (adCounter == 1) {
            showAdIfReady();
            adCounter = 0;
        }
    }

    private String entryTypeName() {
        return entryType == 0 ? "Truths" : "Dares";
    }

    private String withTypeSuffix(String text) {
        String suffix = entryType == 0 ? "?" : "!";
        return text.endsWith(suffix) ? text : text + suffix;
    }

    private void showAdIfReady() {
        // Skipped when the PURCHASED flag is set or no ad has finished loading.
        if (!preferences.getBoolean("PURCHASED", false) && interstitialAd != null) {
            interstitialAd.show(requireActivity());
        }
    }

    /**
     * Closes the soft keyboard for whichever view holds focus; clearFocus runs after the try so
     * the input loses focus even if hiding throws.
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
        entryEditText.clearFocus();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(entryEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Clears entries before the load so items of the previous type never mix in; the callback
     * fills it and refreshes with the same typeKey.
     */
    private void loadEntries(int typeKey) {
        entryType = typeKey;
        entries.clear();
        String suffix = typeKey == 0 ? "Truths" : "Dares";
        dataStore.loadArrayList(requireActivity(), categoryName + suffix, entriesList -> onEntriesLoaded(typeKey, entriesList));
    }

    /**
     * The Unit return type matches the Kotlin function type loadArrayList takes.
     */
    private Unit onEntriesLoaded(int typeKey, ArrayList<String> loaded) {
        entries.addAll(loaded);
        refreshUi(typeKey);
        return null;
    }

    private void refreshUi(int typeKey) {
        entryType = typeKey;
        String hint = typeKey == 0 ? "Enter new truth" : "Enter new dare";
        String singular = typeKey == 0 ? " truth" : " dare";
        String plural = typeKey == 0 ? " truths" : " dares";
        // Only the dares list marks the adapter as editable.
        entryAdapter.setEditable(typeKey == 1);
        entryEditText.setHint(hint);
        // E.g. "Party has 1 truth" or "Party has 0 dares"; zero takes the plural form.
        titleText.setText(categoryName + " has " + (entries.size() == 1 ? entries.size() + singular : entries.size() + plural));
        // The sort is in place, so the next save also stores the list in this order.
        Collections.sort(entries, String.CASE_INSENSITIVE_ORDER);
        entryAdapter.setItems(ItemBuilder.buildPrompts(entries));
        // The teen group is shown only for a category named exactly "Teen", with case mattering.
        teenGroup.setVisibility(categoryName.equals("Teen") ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the Used list for this category and type, e.g. "PartyUsedTruths", and finishes the
     * removal in its callback; an out-of-range index does nothing.
     */
    private void confirmRemove(int index) {
        clearEditIndex();
        if (!entries.isEmpty() && index < entries.size()) {
            String key = categoryName + "Used" + entryTypeName();
            dataStore.loadArrayList(requireActivity(), key, used -> onUsedLoaded(index, used));
        }
    }

    /**
     * Drops every copy of the removed text from the used list by exact, case-sensitive match and
     * saves it, then removes and saves the entry itself. entries.get(index) is read in the loop
     * before entries.remove, so this order matters.
     */
    private Unit onUsedLoaded(int index, ArrayList<String> used) {
        List<String> updated = new ArrayList<>();
        for (String item : used) {
            if (!item.equals(entries.get(index))) {
                updated.add(item);
            }
        }
        dataStore.saveArrayList(requireActivity(), updated, categoryName + "Used" + entryTypeName());
        entries.remove(index);
        dataStore.saveArrayList(requireActivity(), entries, categoryName + entryTypeName());
        refreshUi(entryType);
        return null;
    }

    private void clearEditIndex() {
        editIndex = -1;
    }

    private void clearRemoveIndex() {
        removeIndex = -1;
    }

    private void loadInterstitialAd() {
        // No load starts while one is pending or held, or once the PURCHASED flag is set.
        if (adLoading || preferences.getBoolean("PURCHASED", false)) {
            return;
        }
        AdRequest.Builder builder;
        // When the non_personalized preference is set, the request carries the npa=1 extra through
        // AdMobAdapter, asking for non-personalized ads.
        if (preferences.getBoolean("non_personalized", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            builder = new AdRequest.Builder();
        }
        AdRequest request = builder.build();
        // Stays true after a successful load and is cleared only on failure or in onAdDismissedFullScreenContent(). This means
        // no second ad is requested while one is held.
        adLoading = true;
        InterstitialAd.load(requireActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load frees the flag so the next eligible submission can try again.
                interstitialAd = null;
                adLoading = false;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal releases the shown ad and allows the next load.
                        interstitialAd = null;
                        adLoading = false;
                    }
                });
            }
        });
    }
}
