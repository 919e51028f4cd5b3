/*
 * Shows a cancelable dialog from the alert_settings layout with a scrollable message and an OK
 * button. The activity must implement SettingsListener. OK calls its onOk and then dismisses,
 * while a back press closes the dialog without calling onOk.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolio.truth_or_dare_custom.R;

//region SETTINGS DIALOG
public class SettingsDialog {

    public interface SettingsListener {
        void onOk();
    }

    public SettingsDialog(Activity activity, String message) {
        // ClassCastException here means the activity does not implement SettingsListener.
        SettingsListener settingsListener = (SettingsListener)activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_settings, null);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.show();
        alertDialog.setCancelable(true);

        // Set the message for this dialog
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setMovementMethod(new ScrollingMovementMethod()); // Makes the TextView scrollable
        // The message must not be null, since isEmpty is called on it; an empty string keeps the
        // layout's own text.
        if (!message.isEmpty()) { txtMessage.setText(message); }

        //region BUTTON OK
        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> onOkClicked(settingsListener, alertDialog, view));
        //endregion
    }

    private static void onOkClicked(SettingsListener settingsListener, AlertDialog alertDialog, View view) {
        settingsListener.onOk();
        alertDialog.dismiss();
    }
}
//endregion
