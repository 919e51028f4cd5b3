/*
 * Static UI helpers: one shows a short toast, one asks the package manager whether this is an
 * instant app, and one loads a player's photo.
 */
package app.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class ImageLoader {

  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public static boolean isInstantApp(Context context) {
    return context.getPackageManager().isInstantApp();
  }

  /**
   * Shows the photo CameraXActivity saved under the player's name in internal storage, else the
   * given drawable.
   */
  public static void load(Context context, String playerName, ImageView imageView, int placeholder) {
    // The photo's file name is exactly the player's name inside getFilesDir(). If that file exists
    // but cannot be decoded, decodeFile returns null and the view is left without an image.
    File photo = new File(context.getFilesDir(), playerName);
    if (photo.exists()) {
      imageView.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
    } else {
      imageView.setImageResource(placeholder);
    }
  }
}
