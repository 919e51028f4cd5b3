/*
 * Asks the user to confirm removing all truths or all dares, using the alert_remove layout. The
 * hosting fragment must implement RemoveListener. Remove calls its remove method and then
 * dismisses, while Cancel, like a back press on this cancelable dialog, only dismisses. The
 * fragment has to be attached to an activity, since requireActivity throws IllegalStateException
 * otherwise.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synolio.truth_or_dare_custom.R;

//region REMOVE DIALOG
public class RemoveConfirmDialog {

    public interface RemoveListener {
        void remove();
    }

    public RemoveConfirmDialog(Fragment fragment, int mode) {
        // ClassCastException here means the fragment does not implement RemoveListener.
        RemoveListener removeListener = (RemoveListener)fragment;

        // The same requireActivity() result serves as the context for both the builder and the
        // inflater.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
        LayoutInflater inflater = fragment.requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_remove, null);

        // Set the message for this dialog
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        // Mode 0 selects the truths wording; any other value, not only 1, selects the dares
        // wording.
        if(mode == 0) {
            txtMessage.setText("Confirm you will remove all the truths. You can restore the ones that came with this app anytime by pressing Restore All button.");
        }
        else {
            txtMessage.setText("Confirm you will remove all the dares. You can restore the ones that came with this app anytime by pressing Restore All button.");
        }

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.show();

        View btnRemove = dialogView.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(view -> onRemoveClicked(removeListener, alertDialog, view));

        View btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> onCancelClicked(alertDialog, view));
    }

    private static void onRemoveClicked(RemoveListener removeListener, AlertDialog alertDialog, View view) {
        // The listener is called before dismiss, while the dialog is still showing.
        removeListener.remove();
        alertDialog.dismiss();
    }

    private static void onCancelClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
//endregion
