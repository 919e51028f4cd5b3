/*
 * Runs the home screen of a truth-or-dare game: it keeps the player list, seeds and moves prompt
 * category lists, and drives each turn by swapping fragments in one container and reacting to
 * their callbacks. Players, category lists and per-category used-card lists go through
 * DiskManager, whose loads answer through callbacks, so several steps chain one callback into the
 * next. Turn position, review counter and purchase flags live in SharedPreferences. A turn flows
 * from onPlayCategory to onChoice, then two list loads, onCardPicked and showCommitCard, and back
 * through onResult, which scores the player, advances NAME_COUNT and reopens the chooser. Billing
 * state decides whether banner and interstitial ads load, and the consent check in onStart picks
 * personalized or non-personalized ad requests.
 */
package com.synolio.truth_or_dare_custom.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.synolio.truth_or_dare_custom.R;
import com.synolio.truth_or_dare_custom.custom_views.CustomEditText;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.disk.DiskManager;
import app.disk.GameItemAdapter;
import app.disk.ItemBuilder;
import app.disk.NetworkUtils;
import app.disk.PromptLists;

import app.dialogs.HowToPlayDialog;
import app.dialogs.InstallDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.StandardMessageDialog;
import app.dialogs.TurnTimeDialog;

import app.entries.AddEntryFragment;
import app.entries.ChooseCategoryFragment;
import app.entries.ChooseTruthDareFragment;
import app.entries.CommitActionFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.model.ImageLoader;
import app.model.Player;
import kotlin.Unit;

/**
 * Each implemented listener interface lets a fragment or dialog call back here, and the turn state
 * those callbacks update is kept in this activity.
 */
public class MainActivity extends AppCompatActivity implements AddEntryFragment.OnDoneListener, ChooseTruthDareFragment.ChoiceListener, CommitActionFragment.ResultListener, ChooseCategoryFragment.CategoryListener, InstallDialog.InstallListener, HowToPlayDialog.HowToPlayListener, SettingsDialog.SettingsListener {

    // region FIELDS AND INITIALIZERS

    private static final String SKU = "com.synolio.truth_or_dare_custom";
    /**
     * Serves both as a category name in the CATEGORY list and as the key prefix of its card lists,
     * giving keys such as 'Old CustomTruths'.
     */
    private static final String CATEGORY_CUSTOM = "Old Custom";
    private SharedPreferences prefs;
    /**
     * Set in onResume and cleared in onPause; while false, onResult ignores results and
     * showMessage and canShowMessage suppress dialogs and toasts.
     */
    private boolean isResumed;
    /**
     * Holds the interstitial loaded on an ad turn until onResult shows it; cleared on load failure
     * or dismissal.
     */
    private InterstitialAd interstitialAd;
    private boolean isAdLoading;
    /**
     * Starts at 1 and is incremented by each onResult; when it is a non-zero multiple of 4 the
     * card display loads an interstitial and the matching result shows it and restarts the count,
     * giving the cycle 1, 2, 3, 4, 1.
     */
    private int turnCount = 1;
    /**
     * Position awaiting a second remove tap, or -1 when none is pending.
     */
    private int pendingRemoveIndex = -1;
    /**
     * Set while a consent request runs and left set after a successful update, so later onStart
     * calls in this activity instance neither repeat the check nor add another banner; cleared
     * only on failure or when finishing.
     */
    private boolean isConsentChecking = false;
    /**
     * Becomes true when the billing setup callback fires, whatever its result code;
     * queryInAppPurchases does nothing before that.
     */
    private boolean isBillingReady = false;
    private ReviewManager reviewManager;

    // UI
    private TextView continueButton;
    private CustomEditText playerEditText;
    private TextView installText;
    /**
     * Holds the banner AdView; setPurchased hides or shows it.
     */
    private FrameLayout adContainer;
    private RecyclerView playerRecycler;
    private Toolbar toolbar;

    // Billing
    private BillingClient billingClient;

    // Data
    private final List<Player> players = new ArrayList<>();
    /**
     * Category names as stored under the key 'CATEGORY'; filled asynchronously by
     * onCategoriesLoaded.
     */
    private final List<String> categories = new ArrayList<>();
    /**
     * Category chosen in onPlayCategory; it prefixes the keys of its card and used-card lists for
     * the rest of the turn.
     */
    private String currentCategory;
    private int selectedMode; // 0=truths, 1=dares
    /**
     * Name of the player whose avatar was tapped, kept across the permission request so
     * launchCamera can pass it on.
     */
    private String cameraPlayerName;
    /**
     * Every load answers through a callback, so code that needs a loaded list runs inside that
     * callback rather than after the call.
     */
    private final DiskManager categoryStore = new DiskManager();

    // Adapters
    private GameItemAdapter playerAdapter;

    // Camera
    private ActivityResultLauncher<Intent> cameraLauncher;

    // Review
    private ReviewInfo reviewInfo;

    // endregion

    // region LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Preferences file holding the flags, NAME_COUNT, REVIEW_COUNT and purchase state used
        // throughout the activity.
        prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // Views must be bound before setupRecyclerView and before any load callback reaches
        // refreshPlayerList, which touches continueButton.
        bindViews();
        showHowToPlay();
        setupRecyclerView();
        setupBillingClient();

        // Both loads answer later; onCategoriesLoaded then continues with category seeding and
        // moving.
        categoryStore.getPlayers(this, this::onPlayersLoaded);
        categoryStore.loadArrayList(this, "CATEGORY", this::onCategoriesLoaded);

        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCameraResult);

        // Used by the review flow: showCommitCard prefetches ReviewInfo and onResult launches it.
        reviewManager = ReviewManagerFactory.create(this);

    }

    // endregion

    // region MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the soft keyboard before any menu action opens a dialog or fragment.
        hideKeyboard();
        int id = item.getItemId();
        if (id == R.id.more_apps) {
            try {
                // A device with no handler for this store link lands in the catch and gets a toast
                // instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio"));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                if (canShowMessage()) ImageLoader.showToast(this, "Unable to open");
            }
        } else if (id == R.id.rate_app) {
            openRateApp();
        } else if (id == R.id.privacy_policy) {
            openPrivacyPolicy();
        } else if (id == R.id.change_countdown_time) {
            new TurnTimeDialog(this);
        } else if (id == R.id.manage_categories) {
            Bundle args = new Bundle();
            // IS_MANAGE_CATEGORY true opens the chooser for managing; navigateToCategoryChooser
            // passes false when opening it to start play.
            args.putBoolean("IS_MANAGE_CATEGORY", true);
            showFragment(ChooseCategoryFragment.newInstance(), "FRAG_CHOOSE_CATEGORY", args);
        } else if (id == R.id.reset_scores) {
            resetScores();
        } else if (id == R.id.remove_adverts) {
            startRemoveAdsPurchase();
        } else if (id == R.id.share_this_app) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try the 'Truth Or Dare: ultimate party' Android app.");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.store_address) + " ");
                startActivity(Intent.createChooser(shareIntent, "Share this app!"));
            } else {
                new StandardMessageDialog(this, getString(R.string.no_internet_msg));
            }
        }
        // Falls through to the superclass for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region LIFECYCLE OVERRIDES

    @Override
    public void onResume() {
        // Marked resumed before anything below can show a message.
        isResumed = true;
        super.onResume();
        updateContinueButton();
        // The install link is shown only when running as an instant app.
        installText.setVisibility(ImageLoader.isInstantApp(this) ? View.VISIBLE : View.GONE);
        // Refreshes purchase state on each resume; the call is a no-op until billing has
        // connected.
        queryInAppPurchases();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Consent decides between personalized and non-personalized requests, so it runs before
        // any banner is loaded.
        checkGdprConsent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one requestCameraPermission uses; an empty grant array, as from a
        // cancelled request, is ignored.
        if (grantResults.length > 0 && requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                // SettingsDialog's onOk then opens this app's page in system settings.
                new SettingsDialog(this, "Allow permission to access the camera in device settings to use this feature.");
            }
        }
    }

    // endregion

    // region INITIALIZATION

    private void bindViews() {
        adContainer = findViewById(R.id.adContainerView);
        findViewById(R.id.txtNewGame).setOnClickListener(this::onNewGameClicked);
        continueButton = findViewById(R.id.txtContinueGame);
        continueButton.setOnClickListener(this::onContinueClicked);
        playerRecycler = findViewById(R.id.rvPlayers);
        playerEditText = findViewById(R.id.edtAddPlayer);
        playerEditText.setHint("Enter new player");
        // The keyboard's Done action adds a player the same way the add button does.
        playerEditText.setOnEditorActionListener(this::onEditorAction);
        findViewById(R.id.txtAddPlayer).setOnClickListener(this::onAddPlayerClicked);
        installText = findViewById(R.id.txtInstall);
        installText.setOnClickListener(this::onInstallClicked);
    }

    /**
     * Called only on the non-EEA path of the consent check; obtaining the instance is the whole
     * body.
     */
    private void initAnalytics() {
        FirebaseAnalytics.getInstance(this);
    }

    // endregion

    // region FRAGMENT NAV

    private void showFragment(Fragment fragment, String tag, Bundle extras) {
        // Arguments are attached before the transaction so the fragment has them when it is
        // created.
        if (extras != null) fragment.setArguments(extras);
        // replace keeps at most one of these fragments in frag_container, so opening one screen
        // removes the one shown before it.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.frag_container, fragment, tag)
                .commit();
    }

    private void hideFragment(String tag) {
        // Does nothing when no fragment with that tag is attached.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.stationary, R.anim.slide_out_bottom)
                    .remove(frag)
                    .commit();
        }
    }

    // endregion

    // region CATEGORIES

    private Unit onTruthsLoaded(ArrayList<String> saved) {
        // A non-empty list under the plain 'Truths' key holding any entry outside the built-in
        // questions is moved into the 'Old Custom' category and the old file deleted; a list of
        // only built-in entries is left where it is.
        if (!saved.isEmpty() && !allContained(saved, PromptLists.loadQuestions())) {
            addOldCustomCategory();
            categoryStore.saveArrayList(this, saved, CATEGORY_CUSTOM + "Truths");
            categoryStore.deleteFile(this, "Truths");
        }
        return null;
    }

    private Unit onDaresLoaded(ArrayList<String> saved) {
        // Same move for dares, into 'Old CustomDares'.
        if (!saved.isEmpty() && !allContained(saved, PromptLists.loadDares())) {
            addOldCustomCategory();
            categoryStore.saveArrayList(this, saved, CATEGORY_CUSTOM + "Dares");
            categoryStore.deleteFile(this, "Dares");
        }
        return null;
    }

    private Unit onCategoriesLoaded(ArrayList<String> loaded) {
        // Appends the stored names; the list starts empty, so this is its first fill.
        categories.addAll(loaded);
        initCategories();
        return null;
    }

    private void initCategories() {
        // An empty CATEGORY list seeds the built-in 'Teen' category and its two card lists.
        if (categories.isEmpty()) {
            categories.add("Teen");
            categoryStore.saveArrayList(this, categories, "CATEGORY");
            // Existing Teen lists are loaded first so stored entries survive; saveCategory writes
            // the defaults only when nothing was stored.
            categoryStore.loadArrayList(this, "TeenTruths", this::onTeenTruthsLoaded);
            categoryStore.loadArrayList(this, "TeenDares", this::onTeenDaresLoaded);
        }
        // Runs on every start, seeded or not, so the plain-key lists are checked each time.
        loadCustomCategories();
    }

    private Unit onTeenTruthsLoaded(ArrayList<String> saved) {
        saveCategory("TeenTruths", PromptLists.loadQuestions(), saved);
        return null;
    }

    private Unit onTeenDaresLoaded(ArrayList<String> saved) {
        saveCategory("TeenDares", PromptLists.loadDares(), saved);
        return null;
    }

    private void saveCategory(String key, List<String> defaultItems, List<String> savedItems) {
        // Writes the stored list back, or the defaults when it is empty, dropping empty strings
        // either way; e.g. stored ['', 'Sing'] is saved as ['Sing'].
        if (savedItems.size() == 0) {
            categoryStore.saveArrayList(this, removeEmptyStrings(defaultItems), key);
        } else {
            categoryStore.saveArrayList(this, removeEmptyStrings(savedItems), key);
        }
    }

    private void loadCustomCategories() {
        categoryStore.loadArrayList(this, "Truths", this::onTruthsLoaded);
        categoryStore.loadArrayList(this, "Dares", this::onDaresLoaded);
    }

    private void addOldCustomCategory() {
        // Adds the name once and saves the list; the contains check stops the truths and dares
        // moves from adding it twice.
        if (!categories.contains(CATEGORY_CUSTOM)) {
            categories.add(CATEGORY_CUSTOM);
            categoryStore.saveArrayList(this, categories, "CATEGORY");
        }
    }

    // endregion

    // region PLAYERS

    private void setupRecyclerView() {
        playerRecycler.setLayoutManager(new LinearLayoutManager(this));
        playerAdapter = new GameItemAdapter(this);
        playerRecycler.setAdapter(playerAdapter);
        // Remove taps go through the double-tap check, avatar taps start the photo flow.
        playerAdapter.setRemoveListener(this::onRemovePlayerClicked);
        playerAdapter.setSelectListener(this::onPlayerPhotoClicked);
    }

    private void refreshPlayerList() {
        // Rebuilds every row from players, then recolours Continue, since progress depends on the
        // list.
        playerAdapter.setItems(ItemBuilder.buildPlayers(players, false));
        updateContinueButton();
    }

    private void onRemovePlayerClicked(int position) {
        // Two taps on the same row's remove delete it: the first tap stores the position, a second
        // matching tap removes the player and stores -1 instead.
        if (pendingRemoveIndex == position) {
            removePlayer(position);
            position = -1;
        }
        pendingRemoveIndex = position;
        try {
            // Each tap schedules a check 1000 ms later; if a tap is still pending then, the hint
            // is shown and the position dropped. Example: tap row 2, tap row 2 again after 400 ms,
            // the player is removed and the later check finds -1 and stays silent.
            new Handler().postDelayed(this::clearPendingRemove, 1000);
        } catch (Exception ignored) {
        }
        hideKeyboard();
    }

    private void clearPendingRemove() {
        if (pendingRemoveIndex != -1) {
            if (canShowMessage()) ImageLoader.showToast(this, "Double tap 'remove' to remove");
            pendingRemoveIndex = -1;
        }
    }

    private void onPlayerPhotoClicked(int position) {
        // Tapping an avatar counts as having seen the photo hint, so addPlayer will not show it
        // afterwards.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ADD_PHOTO_SHOWN", true);
        editor.apply();

        if (!hasCamera()) {
            showMessage("Unable to take a photo as no camera detected on this device.");
            return;
        }

        // Instant apps cannot add player photos; the dialog offers installation through onInstall.
        if (ImageLoader.isInstantApp(this)) {
            new InstallDialog(this, "Unable to add player photos due to instant app security restrictions. To add player photos please install the game!");
            return;
        }

        // Stored for launchCamera, which may run only later from the permission callback.
        cameraPlayerName = players.get(position).getName();
        requestCameraPermission();
    }

    private Unit onPlayersLoaded(ArrayList<Player> loaded) {
        // Until this callback runs the player list is empty.
        players.addAll(loaded);
        refreshPlayerList();
        return null;
    }

    public void addPlayer(String name) {
        // The photo hint appears once, on the first add outside an instant app.
        if (!prefs.getBoolean("ADD_PHOTO_SHOWN", false) && !ImageLoader.isInstantApp(this)) {
            new StandardMessageDialog(this, "You can add an optional player photo by pressing the player avatar on the left of the player name!");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ADD_PHOTO_SHOWN", true);
            editor.apply();
        }
        // Appends at the end, so turn order follows the order players were added.
        players.add(players.size(), new Player(name));
        // Saved on every change so the list survives restarts.
        categoryStore.savePlayers(this, players);
        refreshPlayerList();
    }

    public void removePlayer(int position) {
        // An out-of-range position skips the removal, but the list is still saved and redrawn.
        if (!players.isEmpty() && position < players.size()) {
            // The photo file is named after the player, so it is deleted while the name is still
            // at hand.
            deletePlayerPhoto(players.get(position).getName());
            players.remove(position);
        }
        categoryStore.savePlayers(this, players);
        refreshPlayerList();
    }

    /**
     * Zeroes points and turns and sets NAME_COUNT back to the first player, which also makes
     * hasGameProgress false.
     */
    private void resetScores() {
        for (Player player : players) {
            player.setPoints(0);
            player.setTurns(0);
        }
        saveNameCount(0);
        categoryStore.savePlayers(this, players);
        refreshPlayerList();
    }

    private void addPlayerFromInput() {
        if (ImageLoader.isInstantApp(this)) {
            // Instant apps are limited to two players; a third name is discarded with an install
            // prompt.
            if (players.size() >= 2) {
                new InstallDialog(this, "To add more players please install the game!");
                hideKeyboard();
                playerEditText.setText("");
                return;
            }
        }

        Editable text = playerEditText.getText();
        // Trimmed, so '  Ann ' and 'Ann' count as the same name.
        String name = (text != null) ? text.toString().trim() : "";

        if (name.isEmpty()) {
            new StandardMessageDialog(this, "Tap 'Enter new player' to enter a new player name.");
            return;
        }

        for (Player player : players) {
            // Names are compared ignoring case, so 'ann' is rejected when 'Ann' exists; the name
            // also names the player's photo file.
            if (player.getName().equalsIgnoreCase(name)) {
                new StandardMessageDialog(this, "Please enter a unique name.");
                return;
            }
        }

        addPlayer(name);
        playerEditText.setText("");
        hideKeyboard();
    }

    // endregion

    // region GAME FLOW

    private boolean hasGameProgress() {
        // Progress means any recorded turn or a turn position past the first player, with at least
        // one player present; after resetScores both are 0 and this returns false.
        int score = 0;
        for (Player player : players) {
            score += player.getTurns();
        }
        return (score > 0 || getNameCount() > 0) && !players.isEmpty();
    }

    private void updateContinueButton() {
        // Blue when continuing is possible, greyed otherwise; onContinueClicked uses the same
        // check.
        if (hasGameProgress()) {
            continueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_blue));
            continueButton.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            continueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_greyed));
            continueButton.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
        }
    }

    private String getNoPlayersMessage(int playerCount) {
        // An empty string means there are enough players; only zero players produces a message.
        if (playerCount == 0) {
            return "You need at least 1 player to play. Tap 'Enter new player' to enter a new player name.";
        }
        return "";
    }

    private void navigateToCategoryChooser(boolean clearScores) {
        String message = getNoPlayersMessage(players.size());
        if (message.equals("")) {
            // New Game clears scores before opening the chooser; Continue keeps them.
            if (clearScores) resetScores();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_MANAGE_CATEGORY", false);
            showFragment(ChooseCategoryFragment.newInstance(), "FRAG_CHOOSE_CATEGORY", bundle);
        } else {
            new StandardMessageDialog(this, message);
        }
    }

    @Override
    public void onCategorySelected(String category) {
        Bundle bundle = new Bundle();
        // The chosen category reaches the entry screen under CATEGORY.
        bundle.putString("CATEGORY", category);
        showFragment(AddEntryFragment.newInstance(), "FRAG_ADD_GAME_CARD", bundle);
    }

    @Override
    public void onEditCategories() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_MANAGE_CATEGORY", true);
        showFragment(ChooseCategoryFragment.newInstance(), "FRAG_CHOOSE_CATEGORY", bundle);
    }

    @Override
    public void onFinish() {
        hideFragment("FRAG_CHOOSE_CATEGORY");
    }

    @Override
    public void onDone() {
        // On the first call only, the overflow menu is opened; IsFirstGo2 records that it
        // happened.
        if (!prefs.getBoolean("IsFirstGo2", false)) {
            toolbar.showOverflowMenu();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IsFirstGo2", true);
            editor.apply();
        }
    }

    @Override
    public void onAddEntryDone() {
        // Closes the entry screen and redraws the player list and Continue button.
        hideFragment("FRAG_ADD_GAME_CARD");
        refreshPlayerList();
    }

    @Override
    public void onPlayCategory(String category) {
        // Kept for the turn: onChoice and onCardPicked build list keys from it.
        currentCategory = category;
        Bundle args = new Bundle();
        // false returns the current player without advancing; the index is clamped and saved, and
        // at least one player must exist.
        args.putString("NAME", getNextPlayerName(false));
        showFragment(ChooseTruthDareFragment.newInstance(), "FRAG_CHOOSE_TRUTH_OR_DARE", args);
    }

    @Override
    public void onChoice(int mode) {
        int resolvedMode = mode;
        // Mode 9 closes the chooser without drawing a card. Any other mode above 1 is a random
        // pick, resolving to 0 or 1.
        if (mode == 9) {
            showCommitCard(mode, "");
            return;
        }
        if (mode > 1) {
            // e.g. mode 2 resolves to 0 (truths) or 1 (dares) with equal chance.
            resolvedMode = new Random().nextInt(2);
        }
        selectedMode = resolvedMode;

        // Keys are the category plus a suffix, e.g. 'TeenDares' and 'TeenUsedDares'.
        final String listName = resolvedMode == 1 ? "Dares" : "Truths";
        final String usedList = resolvedMode == 1 ? "UsedDares" : "UsedTruths";

        // The original mode, not resolvedMode, is passed on; showCommitCard only compares it with
        // 9, and the resolved value travels in selectedMode.
        categoryStore.loadArrayList(this, currentCategory + listName, items ->
                onUsedListLoaded(usedList, mode, items));
    }

    /**
     * Second load in the chain: fetches the used-card list for the same category, then hands both
     * lists to onCardPicked.
     */
    private Unit onUsedListLoaded(String usedList, int mode, ArrayList<String> allItems) {
        categoryStore.loadArrayList(this, currentCategory + usedList, used ->
                onCardPicked(allItems, usedList, mode, used));
        return null;
    }

    private Unit onCardPicked(ArrayList<String> allItems, String usedList, int mode, ArrayList<String> used) {
        // An empty full list yields an empty pick and the error toast.
        String picked = pickRandomItem(allItems, used);
        if (picked.equals("")) {
            if (canShowMessage()) ImageLoader.showToast(this, "Error, please start game again");
        } else {
            // The pick is recorded and saved before the card is shown, so it is not drawn again
            // until its round resets.
            used.add(picked);
            categoryStore.saveArrayList(this, used, currentCategory + usedList);
            showCommitCard(mode, picked);
        }
        return null;
    }

    private void showCommitCard(int mode, String action) {
        // Mode 9 or an empty action closes the chooser instead of showing a card.
        if (mode != 9 && !action.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION", action);
            bundle.putString("NAME", getNextPlayerName(false));
            // IS_DARES carries the resolved mode: 0 truths, 1 dares.
            bundle.putInt("IS_DARES", selectedMode);
            showFragment(CommitActionFragment.newInstance(), "FRAG_COMMIT_ACTION", bundle);

            // every fourth turn loads an interstitial instead of asking for a review
            boolean showReview = true;
            // The interstitial loads when the card appears so it can be ready when onResult shows
            // it on the same turn.
            if (turnCount != 0 && turnCount % 4 == 0) {
                loadInterstitialAd();
                showReview = false;
            }
            // At REVIEW_COUNT 10 the review info is fetched ahead of onResult, which launches the
            // review.
            if (showReview && prefs.getInt("REVIEW_COUNT", 0) == 10 && NetworkUtils.isNetworkAvailable(this)) {
                requestReviewFlow();
            }
        } else {
            hideFragment("FRAG_CHOOSE_TRUTH_OR_DARE");
            refreshPlayerList();
        }
    }

    @Override
    public void onResult(Boolean commitPoint) {
        // Results arriving while paused are dropped; nothing is scored or saved.
        if (isResumed) {
            // NAME_COUNT is the index of the player whose card was just played.
            Player current = players.get(getNameCount());

            if (commitPoint) {
                current.setPoints(current.getPoints() + 1);
            }
            current.setTurns(current.getTurns() + 1);
            categoryStore.savePlayers(this, players);

            Bundle args = new Bundle();
            // true advances to the next player, wrapping to the first; e.g. with three players
            // index 2 goes to 0.
            args.putString("NAME", getNextPlayerName(true));
            showFragment(ChooseTruthDareFragment.newInstance(), "FRAG_CHOOSE_TRUTH_OR_DARE", args);

            boolean reviewAllowed = true;
            // On an ad turn the ad is shown and the counter set to 0; the increment below brings
            // it to 1, restarting the four-card cycle.
            if (turnCount != 0 && turnCount % 4 == 0) {
                showInterstitialAd();
                reviewAllowed = false;
                turnCount = 0;
            }
            turnCount++;

            // REVIEW_COUNT rises by one per result. At 10 it moves on only when a review launch
            // was tried (network up, not an ad turn), so 10 repeats until then. Past 90 it wraps,
            // e.g. 90 becomes 91 then 0, so the request returns after about ninety more results.
            int reviewCount = prefs.getInt("REVIEW_COUNT", 0);
            if (reviewCount == 10) {
                if (reviewAllowed && NetworkUtils.isNetworkAvailable(this)) {
                    // Does nothing if the prefetched ReviewInfo has not arrived, but the count
                    // still moves on.
                    requestReview();
                    reviewCount++;
                }
            } else {
                reviewCount++;
            }
            if (reviewCount > 90) reviewCount = 0;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("REVIEW_COUNT", reviewCount);
            editor.apply();
        }
    }

    private String pickRandomItem(List<String> all, List<String> used) {
        if (all.isEmpty()) return "";
        // Once the used list is as long as the full list, or holds every entry (the full list may
        // repeat one), it is cleared and a new round starts. The caller then saves the cleared
        // list with the new pick added.
        if (used.size() >= all.size() || used.containsAll(all)) used.clear();
        // The loop ends because, after the check above, at least one entry of all is missing from
        // used. Example: all [a,b,c] with used [a,b] yields c; used [a,b,c] is cleared first and
        // any entry can come.
        Random random = new Random();
        String picked;
        do {
            picked = all.get(random.nextInt(all.size()));
        } while (containsString(picked, used));
        return picked;
    }

    private String getNextPlayerName(Boolean advance) {
        int index = getNameCount();
        if (advance) index++;
        // Out-of-range indexes, e.g. after players were removed, fall back to the first player;
        // players.get(0) is then read, so the list must not be empty.
        if (index > players.size() - 1 || index < 0) index = 0;
        saveNameCount(index);
        return players.get(index).getName();
    }

    private int getNameCount() {
        // Index of the current player, kept in preferences so a game can be continued after a
        // restart.
        return prefs.getInt("NAME_COUNT", 0);
    }

    private void saveNameCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NAME_COUNT", count);
        editor.apply();
    }

    // endregion

    // region DIALOG CALLBACKS

    @Override
    public void onInstall() {
        // The install prompt needs network; request code 7 identifies this prompt's result.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            new StandardMessageDialog(this, getString(R.string.no_internet_msg));
        } else {
            Uri uri = Uri.parse("https://install.example/trytruthordare");
            Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);
            installIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            InstantApps.showInstallPrompt(this, installIntent, 7, "InstallApiActivity");
        }
    }

    @Override
    public void onOk() {
        // Opens this app's details page in system settings, where the camera permission can be
        // granted.
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(settingsIntent);
    }

    // endregion

    // region BILLING

    private void setupBillingClient() {
        // Purchase updates from the billing flow arrive in onPurchaseUpdated; startPurchase calls
        // this again when the client is not ready, building a new client.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this::onPurchaseUpdated)
                .build();
        connectBilling();
    }

    private void connectBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Marked ready whatever the result code, then purchases are checked right away.
                isBillingReady = true;
                queryInAppPurchases();
            }
        });
    }

    private void queryInAppPurchases() {
        // onResume may run before setup finishes; this guard makes those calls no-ops, and setup
        // runs the query itself when done.
        if (!isBillingReady) return;
        try {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // Exceptions from the query are swallowed; purchase state then stays as last saved.
            billingClient.queryPurchasesAsync(params, this::onInAppPurchasesResult);
        } catch (Exception ignored) {
        }
    }

    private void onInAppPurchasesResult(BillingResult result, List<Purchase> purchases) {
        // Only the first purchase's products are checked for SKU; an empty list counts as not
        // purchased.
        if (!purchases.isEmpty()) {
            for (String product : purchases.get(0).getProducts()) {
                if (SKU.equals(product)) {
                    setPurchased(true);
                    acknowledgePurchases(purchases);
                    return;
                }
            }
        }
        // Not found: the ad container is shown again and the acknowledged flag reset.
        setPurchased(false);
    }

    public void onPurchaseUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a list grants ad removal and acknowledges; a cancel does nothing; an
        // already-owned item is treated as purchased; any other code shows a retry message.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            setPurchased(true);
            acknowledgePurchases(purchases);
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // cancelled by the user: nothing to show
        } else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            setPurchased(true);
            if (purchases != null) acknowledgePurchases(purchases);
            new StandardMessageDialog(this, getString(R.string.already_purchased));
        } else {
            new StandardMessageDialog(this, getString(R.string.error_please_try_again));
        }
    }

    private void setPurchased(boolean purchased) {
        // Updates the ad container at once and stores PURCHASED, which loadBannerAd,
        // loadInterstitialAd and showInterstitialAd check. Clearing the acknowledged flag when not
        // purchased lets a future purchase be acknowledged.
        SharedPreferences.Editor editor = prefs.edit();
        if (purchased) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            editor.putBoolean("isPurchaseAcknowledged", false);
        }
        editor.putBoolean("PURCHASED", purchased);
        editor.apply();
    }

    private void acknowledgePurchases(List<Purchase> purchases) {
        // Skipped once acknowledged or when offline; a later purchase query, such as the one in
        // onResume, retries it.
        if (prefs.getBoolean("isPurchaseAcknowledged", false) || !NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        for (Purchase purchase : purchases) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Each purchase is acknowledged by its token; the shared listener records success.
            billingClient.acknowledgePurchase(params, acknowledgeListener);
        }
    }

    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
            // Sets isPurchaseAcknowledged only on an OK response, so a failed acknowledgement is
            // retried by later calls.
            if (result.getResponseCode() == BillingResponseCode.OK) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isPurchaseAcknowledged", true);
                editor.apply();
            }
        }
    };

    private void startPurchase() {
        if (billingClient.isReady()) {
            // Queries details for the single SKU product; the purchase flow starts from
            // onPurchaseFlowResult.
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(SKU)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()
                            )
                    ).build();
            billingClient.queryProductDetailsAsync(queryParams, this::onPurchaseFlowResult);
        } else {
            new StandardMessageDialog(this, getString(R.string.unable_to_perfom_action_please_try_again));
            // Builds and reconnects a new client so a later tap can succeed.
            setupBillingClient();
        }
    }

    private void onPurchaseFlowResult(BillingResult result, List<com.android.billingclient.api.ProductDetails> detailsList) {
        // Only an OK result with a non-null list continues; other codes end without a message.
        if (result.getResponseCode() == BillingResponseCode.OK && detailsList != null) {
            if (detailsList.isEmpty()) {
                showMessage("Error - please try again.");
                return;
            }
            // The first details entry is used, as the query asked for one product.
            com.android.billingclient.api.ProductDetails productDetails = detailsList.get(0);
            BillingFlowParams.ProductDetailsParams productParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();
            ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(productParams);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build();
            // The outcome arrives in onPurchaseUpdated.
            billingClient.launchBillingFlow(this, flowParams);
        }
    }

    // endregion

    // region ADS

    private void checkGdprConsent() {
        if (isConsentChecking) return;
        isConsentChecking = true;

        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(
                new String[]{getString(R.string.gdpr_id)},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // A finishing activity ends the check and loads nothing.
                        if (isFinishing()) {
                            isConsentChecking = false;
                            return;
                        }

                        // EEA or unknown location stores non_personalized true, which ad requests
                        // turn into the npa extra; elsewhere personalized ads are used and
                        // analytics is started.
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("inEU", true);
                            editor.putBoolean("non_personalized", true);
                            editor.apply();
                            loadBannerAd();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("inEU", false);
                            editor.putBoolean("non_personalized", false);
                            editor.apply();
                            loadBannerAd();
                            initAnalytics();
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // Clearing the flag lets the next onStart try again; no banner is loaded
                        // on this path.
                        isConsentChecking = false;
                    }
                });
    }

    private void loadBannerAd() {
        // No banner once PURCHASED is stored.
        if (prefs.getBoolean("PURCHASED", false)) return;

        BaseAdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Each call adds another AdView to the container.
        adContainer.addView(adView);

        AdRequest adRequest;
        if (prefs.getBoolean("non_personalized", false)) {
            Bundle extras = new Bundle();
            // npa set to 1 asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        // The adaptive size must be set before loadAd.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        // isAdLoading stays set from the request until the load fails or onAdDismissedFullScreenContent below
        // clears it, so a loaded ad is not replaced before it is used.
        if (isAdLoading) return;
        if (prefs.getBoolean("PURCHASED", false)) return;

        AdRequest adRequest;
        if (prefs.getBoolean("non_personalized", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // Marked before the asynchronous load so a second ad turn does not start another request.
        isAdLoading = true;
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed load clears both, so the next ad turn tries again.
                        interstitialAd = null;
                        isAdLoading = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Dismissal clears the ad so each one is shown once, and allows the next
                        // load.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                isAdLoading = false;
                            }
                        });
                    }
                });
    }

    private void showInterstitialAd() {
        // A purchase may have happened after the ad loaded, so it is checked again here.
        if (prefs.getBoolean("PURCHASED", false)) return;
        // Nothing is shown if the load has not finished or has failed.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Banner width in dp is pixel width divided by density, e.g. 1080 px at density 2.625
        // gives 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // endregion

    // region CAMERA

    private void launchCamera() {
        // No-op until onCreate has registered the launcher.
        if (cameraLauncher == null) return;
        try {
            Intent intent = new Intent(this, CameraXActivity.class);
            intent.putExtra("PLAYER_NAME_EXTRA", cameraPlayerName);
            // The camera activity receives the player name; any failure to start it shows the
            // camera error message.
            cameraLauncher.launch(intent);
        } catch (Exception e) {
            showCameraError();
        }
    }

    private void onCameraResult(ActivityResult result) {
        try {
            // Only a successful result redraws the player rows; a cancel leaves them unchanged.
            if (result.getResultCode() == RESULT_OK) {
                refreshPlayerList();
            }
        } catch (Exception e) {
            showPhotoError();
        }
    }

    private void requestCameraPermission() {
        // Request code 0 matches the check in onRequestPermissionsResult; with permission already
        // granted the camera starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            launchCamera();
        }
    }

    private boolean hasCamera() {
        try {
            // Any camera, front or back, counts; an exception counts as no camera.
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Exception e) {
            return false;
        }
    }

    private void deletePlayerPhoto(String playerName) {
        // The photo file in app storage is named exactly as the player; a missing file is skipped.
        File photo = new File(getFilesDir(), playerName);
        if (photo.exists()) {
            photo.delete();
        }
    }

    private void showCameraError() {
        showMessage("There was a problem taking a photo. Please try again.");
    }

    private void showPhotoError() {
        showMessage("There was a problem retrieving the photo. Please try again.");
    }

    // endregion

    // region REVIEW

    private void requestReviewFlow() {
        if (reviewManager == null) return;
        // Fetches ReviewInfo ahead of time; requestReview uses it later.
        reviewManager.requestReviewFlow().addOnCompleteListener(this::onReviewInfoReady);
    }

    private void onReviewInfoReady(Task<ReviewInfo> result) {
        if (result.isSuccessful()) {
            reviewInfo = result.getResult();
        } else {
            // On failure the counter is set to 9, so a following result raises it back to 10 and
            // the fetch is tried again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("REVIEW_COUNT", 9);
            editor.apply();
        }
    }

    private void requestReview() {
        // Without prefetched info no review is shown.
        if (reviewManager == null || reviewInfo == null) return;
        reviewManager.launchReviewFlow(this, reviewInfo);
    }

    // endregion

    // region DIALOGS AND UI

    private void showHowToPlay() {
        // Shown at each start while HOW_TO_PLAY_CHECKED_2 is unset; skipped while finishing.
        if (!prefs.getBoolean("HOW_TO_PLAY_CHECKED_2", false) && !isFinishing()) {
            new HowToPlayDialog(this, "HOW TO PLAY\n\nAdd 1 or more players to play a game.\n\n" +
                    "Press menu button (3 dots) to:\n1.Remove the adverts\n2.Edit categories\n" +
                    "3.Set a turn time\n4.Reset scores");
        }
    }

    public void startRemoveAdsPurchase() {
        // Purchases need network; offline shows the no-internet dialog.
        if (NetworkUtils.isNetworkAvailable(this)) {
            startPurchase();
        } else {
            new StandardMessageDialog(this, getString(R.string.no_internet_msg));
        }
    }

    public void openRateApp() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SharedPreferences.Editor editor = prefs.edit();
            // isRated is stored as soon as the store page is attempted, before it is known to have
            // opened.
            editor.putBoolean("isRated", true);
            editor.apply();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_address)));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                if (canShowMessage()) ImageLoader.showToast(this, "Error, unable to open");
            }
        } else {
            new StandardMessageDialog(this, getString(R.string.no_internet_msg));
        }
    }

    private void openPrivacyPolicy() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                if (canShowMessage()) ImageLoader.showToast(this, "Error, unable to open");
            }
        } else {
            new StandardMessageDialog(this, getString(R.string.no_internet_msg));
        }
    }

    private void onInstallClicked(View v) {
        onInstall();
    }

    private void showMessage(String message) {
        // Dialogs appear only while resumed and not finishing; the message is dropped otherwise.
        if (isResumed && !isFinishing()) {
            new StandardMessageDialog(this, message);
        }
    }

    private boolean canShowMessage() {
        return isResumed && !isFinishing();
    }

    private void hideKeyboard() {
        // Failures while hiding the keyboard are ignored; focus is cleared from the name field
        // either way.
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ignored) {
        }
        playerEditText.clearFocus();
    }

    // endregion

    // region EVENT HANDLERS

    private void onNewGameClicked(View v) {
        hideKeyboard();
        navigateToCategoryChooser(true);
    }

    private void onContinueClicked(View v) {
        // Continue acts only with game progress, matching the button's colour from
        // updateContinueButton.
        if (hasGameProgress()) {
            hideKeyboard();
            navigateToCategoryChooser(false);
        } else {
            new StandardMessageDialog(this, "Tap 'Play!' button to start a new game.");
        }
    }

    private void onAddPlayerClicked(View v) {
        addPlayerFromInput();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Exceptions while adding from the keyboard action are swallowed.
            try {
                addPlayerFromInput();
            } catch (Exception ignored) {
            }
        }
        // Returning false leaves the event unconsumed, so the default Done handling still runs.
        return false;
    }

    // endregion

    // region UTILITY

    private boolean allContained(List<String> source, List<String> defaults) {
        // True when every entry of source is in defaults; an empty source returns true, which
        // callers exclude with their own isEmpty check.
        for (String s : source) {
            if (!defaults.contains(s)) return false;
        }
        return true;
    }

    private boolean containsString(String value, List<String> list) {
        for (String s : list) {
            if (s.equals(value)) return true;
        }
        return false;
    }

    private List<String> removeEmptyStrings(List<String> strings) {
        final List<String> filtered = new ArrayList<>();
        for (String string : strings) {
            // Drops only exact empty strings; whitespace-only entries stay.
            if (!string.equals("")) {
                filtered.add(string);
            }
        }
        return filtered;
    }

    // endregion
}
