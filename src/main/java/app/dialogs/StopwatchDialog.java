/*
 * Runs a minutes-and-seconds stopwatch inside a non-cancelable dialog. Start/Stop flips the
 * running flag, and on start it posts one delayed message. The handler callback then adds a
 * second, redraws the mm:ss text and posts the next message for as long as running stays true.
 * Reset zeroes the counters without changing the running state, and Done stops the ticking, tells
 * the listener and dismisses.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synolio.truth_or_dare_custom.R;

// A dialog to display and control a stop watch
public class StopwatchDialog {

    public interface StopwatchListener {
        void onDone();
    }

    private int minutes;
    private int seconds;
    private final TextView display;
    private boolean running;

    /**
     * Created without a Looper argument, this Handler runs ticks on the looper of the thread that
     * constructs the dialog.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A tick that arrives after Stop or Done does nothing and posts no successor, which
            // ends the chain.
            if (running) {
                // Increases our seconds counter
                seconds += 1;

                // 60 seconds eq. 1 minute
                if (seconds >= 60) {
                    seconds = 0;
                    minutes += 1;

                    // Minutes wrap too, so the display rolls from 59:59 back to 00:00.
                    if (minutes >= 60) {
                        minutes = 0;
                    }
                }

                updateDisplay();

                // Schedule the next tick in 1 second
                handler.sendMessageDelayed(new Message(), 1000);
            }

            // Returning false lets dispatch continue to the Handler's own handleMessage, which
            // does nothing here.
            return false;
        }
    });

    public StopwatchDialog(Activity activity, StopwatchListener stopwatchListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_stopwatch, null);

        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.show();

        display = dialogView.findViewById(R.id.txtMessage);
        updateDisplay();

        View btnReset = dialogView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this::onReset);

        TextView btnStartStop = dialogView.findViewById(R.id.btnStartStop);
        btnStartStop.setOnClickListener(view -> onStartStopClicked(btnStartStop, activity, view));

        View btnDone = dialogView.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(view -> onDoneClicked(stopwatchListener, alertDialog, view));
    }

    // Turns a number like 1 into 01
    // If number is 10 or greater then no zero at the beginning
    private String twoDigits(int num) {
        // For example, 7 gives "07" and 42 gives "42".
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    private void onReset(View view) {
        minutes = seconds = 0;
        updateDisplay();
    }

    private void onStartStopClicked(TextView startStop, Activity activity, View view) {
        if (running) {
            running = false;
            startStop.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_green_solid));
            startStop.setText(activity.getString(R.string.start));
        } else {
            running = true;
            // Clearing pending messages first keeps a single tick chain. Stopping and restarting
            // within a second would otherwise leave the old message queued beside the new one, and
            // the clock would count two seconds per second.
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageDelayed(new Message(), 1000);
            startStop.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_red_solid));
            startStop.setText(activity.getString(R.string.stop));
        }
    }

    private void onDoneClicked(StopwatchListener stopwatchListener, AlertDialog alertDialog, View view) {
        running = false;
        stopwatchListener.onDone();
        alertDialog.dismiss();
    }

    private void updateDisplay() {
        display.setText(twoDigits(minutes) + ":" + twoDigits(seconds));
    }
}
