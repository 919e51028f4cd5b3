package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.synolio.truth_or_dare_custom.R;

// This dialog lets us choose the turn time
// Either not timed or timed options like (20, 40, 60, .. etc.)
public class TurnTimeDialog {

    /**
     * Shows the picker on the value saved under SECONDS_PREFS and saves every change straight
     * away.
     */
    public TurnTimeDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_number_picker, null);

        builder.setView(dialogView);
        // Cancelable by default. Closing it that way still keeps the last value, because each
        // change is saved as it happens.
        final AlertDialog alertDialog = builder.show();

        // Set the message for this dialog
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setMovementMethod(new ScrollingMovementMethod()); // Makes the TextView scrollable
        txtMessage.setText("Choose a turn time in seconds\n(Default: Not Timed)");

        // Get an instance of our shared preferences
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Get the seconds value from Shared Preferences, pass default value "Not Timed"
        // in case value does not exist
        String secondsSharedValue = sharedPreferences.getString("SECONDS_PREFS", "Not Timed");

        //region NUMBER PICKER
        NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker);

        // Number Picker preloaded with the following turn times
        final String[] turnDataSet = { "Not Timed", "20", "40", "60", "80",
                "100", "120", "140", "160", "180", "200" };

        numberPicker.setDisplayedValues(turnDataSet);
        // Indices 0 to 10 each show one entry of turnDataSet. Keep the max at length - 1 when the
        // list changes.
        numberPicker.setMaxValue(turnDataSet.length - 1);
        numberPicker.setMinValue(0);
        // No wrapping, so scrolling stops at Not Timed at one end and 200 at the other.
        numberPicker.setWrapSelectorWheel(false);

        // Set the value of the Number Picker to the value saved in shared preferences
        for (int i = 0; i < turnDataSet.length; i++) {
            // Stored values are compared as strings. For example, "60" selects index 3.
            if (turnDataSet[i].equals(secondsSharedValue)) {
                // If value from shared preferences is found in our data set
                // jump to that value otherwise stay on 'Not Timed'
                numberPicker.setValue(i);
            }
        }

        // This will write to shared preferences the value the user has chosen every time the value changes
        // by scrolling up or down on the number picker
        numberPicker.setOnValueChangedListener((numPicker, oldIndex, newIndex) -> saveSeconds(sharedPreferences, turnDataSet, numPicker, oldIndex, newIndex));
        //endregion

        //region BUTTON OK
        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> onOkClicked(alertDialog, view));
        //endregion
    }

    /**
     * Scrolling to index 2 stores "40", and index 0 stores "Not Timed" rather
     * than a number.
     */
    private static void saveSeconds(SharedPreferences sharedPreferences, String[] turnDataSet, NumberPicker numberPicker, int oldIndex, int newIndex) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECONDS_PREFS", turnDataSet[newIndex]);
        // Save the value the user has chosen from the items
        // of the Number Picker
        editor.apply();
    }

    private static void onOkClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
