/*
 * Shows a cancelable prompt from the alert_install layout with a caller-supplied message and two
 * buttons. Install calls the activity's onInstall and then dismisses. Not Now only dismisses, as
 * does the back button, so the listener hears nothing in those cases.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolio.truth_or_dare_custom.R;

public class InstallDialog {

    public interface InstallListener {
        void onInstall();
    }

    public InstallDialog(Activity activity, String message) {
        // The activity must implement InstallListener, or this cast throws ClassCastException.
        InstallListener installListener = (InstallListener)activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_install, null);

        builder.setView(dialogView);
        // The builder is left cancelable by default, so this dialog can be closed without touching
        // either button.
        final AlertDialog alertDialog = builder.show();

        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        //region BUTTON INSTALL
        View btnInstall = dialogView.findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(view -> onInstallClicked(installListener, alertDialog, view));
        //endregion

        //region BUTTON NOT NOW
        View btnNotNow = dialogView.findViewById(R.id.btnNotNow);
        btnNotNow.setOnClickListener(view -> onNotNowClicked(alertDialog, view));
        //endregion
    }

    private static void onInstallClicked(InstallListener installListener, AlertDialog alertDialog, View view) {
        installListener.onInstall();
        alertDialog.dismiss();
    }

    private static void onNotNowClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
