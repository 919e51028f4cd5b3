package com.synolio.truth_or_dare_custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.model.Player;

/** Shared steps of the tests: start the app, let DiskManager's coroutines land, read dialogs and files, tap views. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts MainActivity through its whole start-up and lets its disk loads land. */
    public static ActivityController<MainActivity> startController() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return c;
    }

    public static MainActivity startMain() {
        return startController().get();
    }

    /** Idles the main looper while DiskManager's IO threads finish, for a short while. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, failing after about five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !holds(condition); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        if (!holds(condition)) throw new AssertionError("condition not reached");
    }

    /** Whether the condition holds; a throw (such as reading a half-written file) counts as not yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Advances the main looper's clock, running the Handler delays that fall due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The message of the latest dialog, or "" when none shows. */
    public static String dialogMessage() {
        AlertDialog dialog = latestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView text = dialog.findViewById(R.id.txtMessage);
        return text == null ? "" : text.getText().toString();
    }

    public static void clickInDialog(int id) {
        latestDialog().findViewById(id).performClick();
        settle();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0);
    }

    public static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** DiskManager's list saved under that name, or null when there is no such file. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> read(String name) {
        if (!file(name).exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(name)))) {
            return (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void write(String name, Object... items) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)))) {
            out.writeObject(new ArrayList<>(Arrays.asList(items)));
        }
    }

    /** Each saved player as "name points/turns", in the saved order. */
    public static List<String> saved() {
        List<String> s = new ArrayList<>();
        for (Player p : TestSupport.<Player>read("Players")) s.add(p.getName() + " " + p.getPoints() + "/" + p.getTurns());
        return s;
    }

    /** The view of a list's row, once the list has settled and been laid out. */
    public static View row(RecyclerView rv, int i) {
        settle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    public static View row(Activity a, int recycler, int i) {
        return row((RecyclerView) a.findViewById(recycler), i);
    }

    /** The names a player list shows. */
    public static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) names.add(((TextView) row(rv, i).findViewById(R.id.txtName)).getText().toString());
        return names;
    }

    /** Types into an edit box, clicks the button that takes the text and lets the save land. */
    public static void enter(Activity a, int edit, String text, int button) {
        ((EditText) a.findViewById(edit)).setText(text);
        a.findViewById(button).performClick();
        settle();
    }

    /** Adds a player on the main screen with 'Add' or the keyboard's Done. */
    public static void addPlayer(Activity a, String name, boolean byDone) {
        EditText edit = a.findViewById(R.id.edtAddPlayer);
        edit.setText(name);
        if (byDone) edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        else a.findViewById(R.id.txtAddPlayer).performClick();
        settle();
    }

    /** A view of the fragment shown under that tag. */
    public static View view(FragmentActivity a, String tag, int id) {
        return a.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }

    /** Clicks, then lets the chained loads and saves land, with room to spare. */
    public static void click(View v) {
        v.performClick();
        settle();
        settle();
    }

    /** Selects an item of the toolbar's menu and lets what it opens show. */
    public static void menu(MainActivity a, int id) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id));
        settle();
    }

    public static void makeInstantApp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
    }

    /** Sets the device online over Wi-Fi, or offline; either can follow the other. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (!online) return;
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
