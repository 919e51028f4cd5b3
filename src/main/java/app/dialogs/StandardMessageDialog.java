package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolio.truth_or_dare_custom.R;

// This is a plain/standard message dialog type box with an OK button, to display a simple short
// message to the user
public class StandardMessageDialog {

    /**
     * There is no listener, so nothing is reported back when the dialog closes.
     */
    public StandardMessageDialog(Activity activity, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_standard_message, null);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.show();
        // Set after show. Not cancelable, so the OK button is the way to close it.
        alertDialog.setCancelable(false);

        // Set the message for this dialog
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setMovementMethod(new ScrollingMovementMethod()); // Makes the TextView scrollable
        // message must not be null, since isEmpty would throw. An empty message keeps the layout's
        // text.
        if (!message.isEmpty()) { txtMessage.setText(message); }

        //region BUTTON OK
        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> onOkClicked(alertDialog, view));
        //endregion
    }

    private static void onOkClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
