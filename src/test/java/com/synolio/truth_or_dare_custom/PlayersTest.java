package com.synolio.truth_or_dare_custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.synolio.truth_or_dare_custom.activities.CameraXActivity;
import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.disk.PromptLists;
import app.model.Player;

/** The main screen: first run, adding, removing and photographing players. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    static Object read(String name) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(name)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static View row(Activity a, int i) {
        return row((RecyclerView) a.findViewById(R.id.rvPlayers), i);
    }

    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static List<String> names(Activity a) {
        return names((RecyclerView) a.findViewById(R.id.rvPlayers));
    }

    static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) names.add(((TextView) row(rv, i).findViewById(R.id.txtName)).getText().toString());
        return names;
    }

    static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (Object p : (List<?>) read("Players")) names.add(((Player) p).getName());
        return names;
    }

    static void add(Activity a, String name, boolean byDone) {
        EditText edit = a.findViewById(R.id.edtAddPlayer);
        edit.setText(name);
        if (byDone) edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        else a.findViewById(R.id.txtAddPlayer).performClick();
        TestSupport.settle();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstRunShowsHowToPlayAndSeedsTeen() {
        TestSupport.startMain();
        assertTrue(TestSupport.dialogMessage().startsWith("HOW TO PLAY"));
        List<String> truths = PromptLists.loadQuestions(), dares = PromptLists.loadDares();
        truths.removeIf(String::isEmpty);
        dares.removeIf(String::isEmpty);
        TestSupport.waitFor(() -> dares.equals(read("TeenDares")) && truths.equals(read("TeenTruths")));
        assertEquals(List.of("Teen"), read("CATEGORY"));
    }

    @Test
    public void addsUniquePlayersByButtonAndDoneAndKeepsThem() {
        MainActivity a = TestSupport.startMain();
        add(a, "  ", false);
        assertEquals("Tap 'Enter new player' to enter a new player name.", TestSupport.dialogMessage());
        add(a, "Ann", false);
        add(a, "Bob", true);
        add(a, " aNN ", true);
        assertEquals("Please enter a unique name.", TestSupport.dialogMessage());
        add(a, "BOB", false);
        assertEquals(List.of("Ann", "Bob"), names(a));
        assertEquals(List.of("Ann", "Bob"), savedNames());
        assertEquals(List.of("Ann", "Bob"), names(TestSupport.startMain()));
    }

    @Test
    public void doubleTapWithinASecondRemovesPlayerAndPhoto() throws Exception {
        MainActivity a = TestSupport.startMain();
        add(a, "Ann", false);
        add(a, "Bob", false);
        assertTrue(file("Ann").createNewFile());
        row(a, 0).findViewById(R.id.txtRemove).performClick();
        idle(1100);
        assertEquals("Double tap 'remove' to remove", ShadowToast.getTextOfLatestToast());
        row(a, 0).findViewById(R.id.txtRemove).performClick();
        idle(1100);
        assertEquals(List.of("Ann", "Bob"), names(a));
        ShadowToast.reset();
        row(a, 0).findViewById(R.id.txtRemove).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        idle(1100);
        assertNull(ShadowToast.getTextOfLatestToast());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        row(a, 0).findViewById(R.id.txtRemove).performClick();
        row(a, 0).findViewById(R.id.txtRemove).performClick();
        TestSupport.settle();
        assertEquals(List.of("Bob"), names(a));
        assertEquals(List.of("Bob"), savedNames());
        assertFalse(file("Ann").exists());
    }

    @Test
    public void avatarTakesPhotoWithTheCameraApp() {
        MainActivity a = TestSupport.startMain();
        add(a, "Ann", false);
        PackageManager pm = a.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        row(a, 0).findViewById(R.id.imgPlayer).performClick();
        assertEquals("Unable to take a photo as no camera detected on this device.", TestSupport.dialogMessage());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        row(a, 0).findViewById(R.id.imgPlayer).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Allow permission to access the camera in device settings to use this feature.", TestSupport.dialogMessage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(a, 0).findViewById(R.id.imgPlayer).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraXActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("PLAYER_NAME_EXTRA"));

        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class, intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(camera.isFinishing() && file("Ann").length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        ImageView avatar = row(a, 0).findViewById(R.id.imgPlayer);
        assertEquals(7, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        camera = Robolectric.buildActivity(CameraXActivity.class, intent).setup().get();
        capture = shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
