/*
 * Builds and shows a non-cancelable help dialog from the alert_how_to_play layout, with a
 * scrollable message, a check box and a Done button. The constructor casts the activity to
 * HowToPlayListener and opens the "MyPreferences" store. It then wires Done to onDoneClicked,
 * which may record the check box state before it notifies the listener and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synolio.truth_or_dare_custom.R;

public class HowToPlayDialog {

    public interface HowToPlayListener {
        void onDone();
    }

    public HowToPlayDialog(Activity activity, String message) {
        // The activity must implement HowToPlayListener, or this cast throws ClassCastException.
        HowToPlayListener howToPlayListener = (HowToPlayListener)activity;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_how_to_play, null);

        CheckBox checkBox = dialogView.findViewById(R.id.checkBox);

        TextView textView = dialogView.findViewById(R.id.txtMessage);
        textView.setMovementMethod(new ScrollingMovementMethod()); // Makes the TextView scrollable
        // A null or empty message leaves whatever text the layout itself supplies.
        if (message != null && !message.isEmpty()) {
            textView.setText(message);
        }

        builder.setView(dialogView);
        // With cancel disabled, back presses do not close the dialog, so Done is the way out and
        // it always calls the listener.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.show();

        View btnDone = dialogView.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(view -> onDoneClicked(checkBox, sharedPreferences, howToPlayListener, alertDialog, view));
    }

    private static void onDoneClicked(CheckBox checkBox, SharedPreferences sharedPreferences, HowToPlayListener howToPlayListener, AlertDialog alertDialog, View view) {
        // Only a checked box writes; an unchecked box leaves any earlier true value in place
        // rather than clearing it.
        if (checkBox.isChecked()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // If check box is checked it will write value into shared preferences
            editor.putBoolean("HOW_TO_PLAY_CHECKED_2", true);
            // Saving the state of the check box above
            editor.apply();
        }
        howToPlayListener.onDone();
        alertDialog.dismiss();
    }
}
