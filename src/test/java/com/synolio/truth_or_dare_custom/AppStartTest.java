/*
 * Starts the main activity under Robolectric on a 360 by 640 dp xhdpi screen with native graphics.
 * It checks the toolbar menu, the players list, the add player, new game and continue game
 * controls, and the how-to-play dialog. It then draws the window to target/main-screen.png.
 */
package com.synolio.truth_or_dare_custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: opens the main screen and saves a screenshot of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void mainScreenStartsWithMenuPlayersAndHowToPlay() throws Exception {
        MainActivity activity = TestSupport.startMain();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().size() > 0);
        assertNotNull(toolbar.getMenu().findItem(R.id.manage_categories));
        assertTrue(activity.findViewById(R.id.rvPlayers) instanceof RecyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edtAddPlayer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtAddPlayer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNewGame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtContinueGame).getVisibility());
        // The dialog open after start must be the how-to-play text, checked before anything closes
        // it.
        assertTrue(TestSupport.dialogMessage().startsWith("HOW TO PLAY"));

        // Drawing the decor view into an ARGB_8888 bitmap captures the whole window, toolbar
        // included. Native graphics mode makes Robolectric produce real pixels rather than a blank
        // image.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows the PNG was written; the image itself is not compared with
        // anything.
        assertTrue(png.length() > 0);
    }
}
