/*
 * Drives the main activity under Robolectric through the turn timer and stopwatch, the menu's
 * outward links and an instant app's install refusals. It uses helpers from TestSupport to open
 * menus, read dialogs and preferences and let clock time pass. openDare sets up a one-player game
 * only when no players exist, so a later call just takes another dare.
 */
package com.synolio.truth_or_dare_custom;

import static com.synolio.truth_or_dare_custom.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The turn timer and stopwatch, the menu's links, and what an instant app refuses. */
@RunWith(RobolectricTestRunner.class)
public class TimerMenuTest {

    @Test
    public void turnTimerCountsDownPausesForStopwatchAndTimesOut() {
        ActivityController<MainActivity> c = startController();
        MainActivity a = c.get();
        menu(a, R.id.change_countdown_time);
        NumberPicker picker = latestDialog().findViewById(R.id.numberPicker);
        // Firing the listener by hand replaces a scroll. Moving the picker from 0 to 1 is stored
        // as "20" seconds once OK is pressed, and reopening the dialog shows value 1 again.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
        latestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(latestDialog().isShowing());
        assertEquals("20", prefs().getString("SECONDS_PREFS", ""));
        menu(a, R.id.change_countdown_time);
        assertEquals(1, ((NumberPicker) latestDialog().findViewById(R.id.numberPicker)).getValue());

        TextView timer = openDare(a);
        TextView action = a.findViewById(R.id.txtAction);
        // One second in, the card is in its ready phase: 5 is shown, the action reads GET READY!
        // and Completed is disabled. After six seconds in all it reads GO!.
        idle(1000);
        assertEquals("5", timer.getText().toString());
        assertEquals("GET READY!", action.getText().toString());
        assertFalse(a.findViewById(R.id.btnCompleted).isEnabled());
        idle(5000);
        assertEquals("GO!", timer.getText().toString());
        assertTrue(a.findViewById(R.id.btnCompleted).isEnabled());
        // Four seconds after GO!, the 20-second countdown shows 16.
        idle(4000);
        assertEquals("16", timer.getText().toString());

        // Opening the stopwatch freezes the turn timer at 16 for five seconds. Its Done button
        // restarts it, so one second later it shows 15, and sixteen seconds after that it reads
        // TIME UP! with Completed disabled again.
        a.findViewById(R.id.btnStopWatch).performClick();
        idle(5000);
        assertEquals("16", timer.getText().toString());
        latestDialog().findViewById(R.id.btnDone).performClick();
        idle(1000);
        assertEquals("15", timer.getText().toString());
        idle(16000);
        assertEquals("TIME UP!", timer.getText().toString());
        assertFalse(a.findViewById(R.id.btnCompleted).isEnabled());

        // Failing the dare keeps the player list, so openDare skips setup. Ten seconds in (six of
        // ready phase, four of countdown), the timer shows 16 again.
        click(a.findViewById(R.id.btnFailed));
        timer = openDare(a);
        idle(10000);
        // While paused, the shown value stays at 16 through thirty seconds, yet resuming jumps
        // straight to TIME UP!, so the paused time still counts against the turn.
        c.pause();
        idle(30000);
        assertEquals("16", timer.getText().toString());
        c.resume();
        assertEquals("TIME UP!", timer.getText().toString());
    }

    @Test
    public void menuLinksNeedTheInternet() {
        MainActivity a = startMain();
        setOnline(false);
        // Offline, each of these items only shows the no-internet message and starts nothing, and
        // isRated stays false.
        for (int id : new int[] {R.id.rate_app, R.id.privacy_policy, R.id.share_this_app}) {
            menu(a, id);
            assertEquals(a.getString(R.string.no_internet_msg), dialogMessage());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        assertFalse(prefs().getBoolean("isRated", false));

        setOnline(true);
        menu(a, R.id.more_apps);
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
        menu(a, R.id.rate_app);
        assertEquals(a.getString(R.string.rate_address), shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("isRated", false));
        menu(a, R.id.privacy_policy);
        assertEquals(a.getString(R.string.privacy_policy_url), shadowOf(a).getNextStartedActivity().getDataString());
        // Sharing wraps an ACTION_SEND intent, whose text begins with the store address, in a
        // system chooser.
        menu(a, R.id.share_this_app);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.store_address)));
    }

    @Test
    public void instantAppRefusesWithInstallDialog() {
        makeInstantApp();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        MainActivity a = startMain();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtInstall).getVisibility());
        // The third player is refused, so an instant app holds at most two players, as the item
        // count below confirms.
        addPlayer(a, "Ann", false);
        addPlayer(a, "Bob", false);
        addPlayer(a, "Cal", false);
        assertRefused("To add more players please install the game!");
        row(a, R.id.rvPlayers, 0).findViewById(R.id.imgPlayer).performClick();
        assertRefused("Unable to add player photos due to instant app security restrictions. To add player photos please install the game!");
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvPlayers)).getAdapter().getItemCount());

        menu(a, R.id.manage_categories);
        enter(a, R.id.edtNewCategory, "Party", R.id.btnAddCategory);
        assertRefused("To add categories please install the game!");
        // Row 0 is the category whose title is checked at the end. Adding, editing and removing
        // are all refused, so after settling it still reports 141 truths.
        click(row(a, R.id.rvCategories, 0));
        enter(a, R.id.edtNewTruthOrDare, "Why", R.id.txtAddTruthOrDare);
        assertRefused("To add truths and dares please install the game!");
        row(a, R.id.rvTruthOrDares, 0).findViewById(R.id.txtEdit).performClick();
        assertRefused("To edit truths and dares please install the game!");
        row(a, R.id.rvTruthOrDares, 0).findViewById(R.id.txtRemove).performClick();
        assertRefused("To remove truths and dares please install the game!");
        settle();
        assertEquals("Teen has 141 truths", ((TextView) a.findViewById(R.id.txtTitle)).getText());
    }

    /**
     * Passes only when the latest dialog carries an install button and shows exactly the given
     * message.
     */
    private static void assertRefused(String message) {
        assertNotNull(latestDialog().findViewById(R.id.btnInstall));
        assertEquals(message, dialogMessage());
    }

    /** Adds a player, starts a game in Teen and takes a dare; returns the card's timer. */
    private static TextView openDare(MainActivity a) {
        if (((RecyclerView) a.findViewById(R.id.rvPlayers)).getAdapter().getItemCount() == 0) {
            addPlayer(a, "Ann", false);
            click(a.findViewById(R.id.txtNewGame));
            click(row(a, R.id.rvCategories, 0));
        }
        click(a.findViewById(R.id.btnDare));
        return a.findViewById(R.id.txtTimer);
    }
}
