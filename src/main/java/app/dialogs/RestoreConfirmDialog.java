/*
 * Asks the user to confirm replacing custom truths or dares with the ones bundled with the app,
 * using the alert_restore layout. The hosting fragment must implement RestoreListener and must be
 * attached, because requireActivity throws IllegalStateException otherwise. Restore calls
 * restoreAll and then dismisses; Cancel and a back press only dismiss.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synolio.truth_or_dare_custom.R;

//region RESTORE DIALOG
public class RestoreConfirmDialog {

    public interface RestoreListener {
        void restoreAll();
    }

    public RestoreConfirmDialog(Fragment fragment, int mode) {
        // Throws ClassCastException when the fragment does not implement RestoreListener.
        RestoreListener restoreListener = (RestoreListener)fragment;

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
        LayoutInflater inflater = fragment.requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_restore, null);

        // Set the message for this dialog
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        // Mode 0 picks the truths message; every other value picks the dares message.
        if(mode == 0) {
            txtMessage.setText("Confirm you will lose any custom truths and restore the truths that came with this app.");
        }
        else {
            txtMessage.setText("Confirm you will lose any custom dares and restore the dares that came with this app.");
        }

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.show();

        View btnRestore = dialogView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(view -> onRestoreClicked(restoreListener, alertDialog, view));

        View btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> onCancelClicked(alertDialog, view));
    }

    private static void onRestoreClicked(RestoreListener restoreListener, AlertDialog alertDialog, View view) {
        // restoreAll is invoked before dismissal, while the dialog is still showing.
        restoreListener.restoreAll();
        alertDialog.dismiss();
    }

    private static void onCancelClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
//endregion
