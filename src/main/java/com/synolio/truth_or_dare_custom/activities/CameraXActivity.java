package com.synolio.truth_or_dare_custom.activities;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the player's photo with the device's camera app and saves it in internal storage under
 * the player's name, the file ImageLoader shows and MainActivity deletes.
 */
public class CameraXActivity extends AppCompatActivity {

    private final ActivityResultLauncher<Void> takePicture =
            registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::onPhotoTaken);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the pending result is delivered again, so the camera opens once.
        if (savedInstanceState == null) {
            takePicture.launch(null);
        }
    }

    private void onPhotoTaken(Bitmap bitmap) {
        if (bitmap != null) {
            try (FileOutputStream out = openFileOutput(getIntent().getStringExtra("PLAYER_NAME_EXTRA"), MODE_PRIVATE)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                setResult(RESULT_OK);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
