/*
 * Tests the main screen's player list under Robolectric. It covers the first-run how-to-play
 * dialog and the seeding of the Teen category from PromptLists, adding names with validation,
 * double-tap removal, and taking an avatar photo. The photo path runs through the camera feature
 * check, the permission request, CameraXActivity and a returned bitmap. Each test starts
 * MainActivity fresh and checks RecyclerView rows, toasts, dialogs and the serialized files.
 */
package com.synolio.truth_or_dare_custom;

import static com.synolio.truth_or_dare_custom.TestSupport.*;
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.synolio.truth_or_dare_custom.activities.CameraXActivity;
import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.disk.PromptLists;

/** The main screen: first run, adding, removing and photographing players. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Test
    public void firstRunShowsHowToPlayAndSeedsTeen() {
        startMain();
        assertTrue(dialogMessage().startsWith("HOW TO PLAY"));
        List<String> truths = PromptLists.loadQuestions(), dares = PromptLists.loadDares();
        // Empty strings are dropped from the prompt lists, so the seeded files must hold only the
        // non-blank prompts.
        truths.removeIf(String::isEmpty);
        dares.removeIf(String::isEmpty);
        // Seeding happens off the main thread, so waitFor polls until both files match.
        waitFor(() -> dares.equals(read("TeenDares")) && truths.equals(read("TeenTruths")));
        assertEquals(List.of("Teen"), read("CATEGORY"));
    }

    @Test
    public void addsUniquePlayersByButtonAndDoneAndKeepsThem() {
        MainActivity a = startMain();
        // A name of only spaces counts as empty and brings the reminder dialog.
        addPlayer(a, "  ", false);
        assertEquals("Tap 'Enter new player' to enter a new player name.", dialogMessage());
        addPlayer(a, "Ann", false);
        addPlayer(a, "Bob", true);
        // Names are compared after trimming and ignoring case, so " aNN " clashes with Ann and
        // "BOB" with Bob.
        addPlayer(a, " aNN ", true);
        assertEquals("Please enter a unique name.", dialogMessage());
        addPlayer(a, "BOB", false);
        assertEquals(List.of("Ann", "Bob"), names(a.findViewById(R.id.rvPlayers)));
        assertEquals(List.of("Ann 0/0", "Bob 0/0"), saved());
        // A fresh activity reloads the same two players from disk.
        assertEquals(List.of("Ann", "Bob"), names(startMain().findViewById(R.id.rvPlayers)));
    }

    @Test
    public void doubleTapWithinASecondRemovesPlayerAndPhoto() throws Exception {
        MainActivity a = startMain();
        addPlayer(a, "Ann", false);
        addPlayer(a, "Bob", false);
        // A player's photo lives in a file named after the player.
        assertTrue(file("Ann").createNewFile());
        row(a, R.id.rvPlayers, 0).findViewById(R.id.txtRemove).performClick();
        // One tap followed by a second without another tap brings the hint toast.
        idle(1100);
        assertEquals("Double tap 'remove' to remove", ShadowToast.getTextOfLatestToast());
        // Taps 1100 ms apart, longer than the one-second window, leave both players in place.
        row(a, R.id.rvPlayers, 0).findViewById(R.id.txtRemove).performClick();
        idle(1100);
        assertEquals(List.of("Ann", "Bob"), names(a.findViewById(R.id.rvPlayers)));
        ShadowToast.reset();
        row(a, R.id.rvPlayers, 0).findViewById(R.id.txtRemove).performClick();
        // Pausing before the delay falls due stops the hint, as the null toast shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        idle(1100);
        assertNull(ShadowToast.getTextOfLatestToast());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        row(a, R.id.rvPlayers, 0).findViewById(R.id.txtRemove).performClick();
        // click() taps at once, inside the window, so the second tap removes Ann along with her
        // photo file.
        click(row(a, R.id.rvPlayers, 0).findViewById(R.id.txtRemove));
        assertEquals(List.of("Bob"), names(a.findViewById(R.id.rvPlayers)));
        assertEquals(List.of("Bob 0/0"), saved());
        assertFalse(file("Ann").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarTakesPhotoWithTheCameraApp() {
        MainActivity a = startMain();
        addPlayer(a, "Ann", false);
        PackageManager pm = a.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        row(a, R.id.rvPlayers, 0).findViewById(R.id.imgPlayer).performClick();
        assertEquals("Unable to take a photo as no camera detected on this device.", dialogMessage());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        row(a, R.id.rvPlayers, 0).findViewById(R.id.imgPlayer).performClick();
        // With a camera but no permission, the first tap asks for CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Allow permission to access the camera in device settings to use this feature.", dialogMessage());

        // Once the permission is granted, the tap starts CameraXActivity with the player's name as
        // an extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(a, R.id.rvPlayers, 0).findViewById(R.id.imgPlayer).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraXActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("PLAYER_NAME_EXTRA"));

        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class, intent).setup().get();
        // CameraXActivity hands off to the system camera app as soon as it is set up.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        // The 7x5 magenta bitmap comes back under the "data" extra, like an image-capture
        // thumbnail.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(camera.isFinishing() && file("Ann").length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Returning the result to MainActivity reloads the avatar; pixel (3, 2) lies inside the
        // 7x5 photo.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        ImageView avatar = row(a, R.id.rvPlayers, 0).findViewById(R.id.imgPlayer);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(Color.MAGENTA, shown.getPixel(3, 2));

        camera = Robolectric.buildActivity(CameraXActivity.class, intent).setup().get();
        capture = shadowOf(camera).getNextStartedActivity();
        // A cancelled capture still finishes the activity, passing RESULT_CANCELED back.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
