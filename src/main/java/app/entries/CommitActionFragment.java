/*
 * Shows one truth or dare to the current player and collects whether it was done, reporting true
 * or false to the host through ResultListener. Arguments supply the player name, the action text
 * and whether it is a dare. The "SECONDS_PREFS" preference chooses between two modes. In untimed
 * mode the action shows at once. In timed mode a Handler posts itself a message every second to
 * drive a countdown. The countdown touches views and sounds only while the fragment is resumed,
 * and onResume catches up on a time-up that happened while paused.
 */
package app.entries;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dialogs.StopwatchDialog;

import com.synolio.truth_or_dare_custom.R;

import app.model.ImageLoader;

public class CommitActionFragment extends Fragment {
    private TextView completedButton;
    private TextView failedButton;
    private TextView stopWatchButton;
    private String actionValue;
    private TextView actionText;
    private boolean isResumed;
    private MediaPlayer mediaPlayer;
    private View rootView;
    private ImageView playerImage;
    private ResultListener listener;
    private SharedPreferences preferences;
    /**
     * 0 means truth and 1 means dare, read from the "IS_DARES" argument. It selects the colours,
     * button labels, texts and stopwatch visibility.
     */
    private int isDare;
    private boolean timerPaused;
    private TextView timerText;
    private String playerName;
    /**
     * True from setupActionView until a result button is pressed. While it is false the result
     * buttons do nothing and the countdown stops rescheduling.
     */
    private boolean timerActive;
    /**
     * Starts at secondsTotal + 6. Values above secondsTotal are the get-ready phase, and 1 or less
     * means time is up.
     */
    private int secondsLeft;
    private int secondsTotal;
    /**
     * On each tick, while active and secondsLeft > 1, the handler decrements the count unless
     * paused and reschedules itself a second later. The stopwatch pause therefore freezes the
     * count but keeps the loop alive. Example with 30 seconds: secondsLeft starts at 36, and the
     * first tick gives 35, shown as 5 with "GET READY!". At 30 the action appears, the buttons
     * enable, and "GO!" with the air horn replaces the number. From 10 down the number turns red
     * with a ding. The tick after reaching 1 calls onTimeUp and ends the loop.
     */
    private final Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (CommitActionFragment.this.timerActive) {
                if (CommitActionFragment.this.secondsLeft > 1) {
                    if (!CommitActionFragment.this.timerPaused) {
                        CommitActionFragment.this.secondsLeft--;
                        // While not resumed the count still drops, but views and sounds are left
                        // alone.
                        if (CommitActionFragment.this.isResumed) {
                            if (CommitActionFragment.this.secondsLeft > CommitActionFragment.this.secondsTotal) {
                                CommitActionFragment.this.timerText.setText(String.valueOf(CommitActionFragment.this.secondsLeft - CommitActionFragment.this.secondsTotal));
                                CommitActionFragment.this.actionText.setText("GET READY!");
                            } else {
                                CommitActionFragment.this.timerText.setText(String.valueOf(CommitActionFragment.this.secondsLeft));
                                CommitActionFragment.this.failedButton.setEnabled(true);
                                CommitActionFragment.this.completedButton.setEnabled(true);
                                CommitActionFragment.this.showAction();
                            }
                            if (CommitActionFragment.this.secondsLeft < 11) {
                                CommitActionFragment.this.timerText.setTextColor(Color.RED);
                                CommitActionFragment.this.playSound(0);
                            }
                            // This runs after the number was set above, so on the first action
                            // second the text shows "GO!" instead of the count.
                            if (CommitActionFragment.this.secondsLeft == CommitActionFragment.this.secondsTotal) {
                                CommitActionFragment.this.timerText.setText("GO!");
                                CommitActionFragment.this.playSound(1);
                            }
                        }
                    }
                    CommitActionFragment.this.timerHandler.sendMessageDelayed(new Message(), 1000);
                } else {
                    CommitActionFragment.this.onTimeUp();
                }
            }
            return false;
        }
    });

    private void bindViews() {
        this.playerImage = this.rootView.findViewById(R.id.imgPlayer);
        this.actionText = this.rootView.findViewById(R.id.txtAction);
        this.actionText.setMovementMethod(new ScrollingMovementMethod());
        this.actionText.setKeepScreenOn(true);
        this.failedButton = this.rootView.findViewById(R.id.btnFailed);
        this.failedButton.setOnClickListener(v -> onFailedClicked(v));
        this.completedButton = this.rootView.findViewById(R.id.btnCompleted);
        this.completedButton.setOnClickListener(v -> onCompletedClicked(v));
        this.stopWatchButton = this.rootView.findViewById(R.id.btnStopWatch);
        this.stopWatchButton.setOnClickListener(v -> onStopWatchClicked(v));
        this.timerText = this.rootView.findViewById(R.id.txtTimer);
    }

    private void onFailedClicked(View view) {
        // The timerActive guard lets only the first press report a result, and clearing it also
        // ends the countdown loop.
        if (this.timerActive) {
            this.timerActive = false;
            this.listener.onResult(false);
        }
    }

    private void onCompletedClicked(View view) {
        if (this.timerActive) {
            this.timerActive = false;
            this.listener.onResult(true);
        }
    }

    private void unpauseTimer() {
        this.timerPaused = false;
    }

    private void onStopWatchClicked(View view) {
        // Pausing only stops the decrement. The dialog is given unpauseTimer as its callback to
        // resume the count.
        this.timerPaused = true;
        new StopwatchDialog(requireActivity(), () -> unpauseTimer());
    }

    private void startPlayback(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();
    }

    private void resetPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer.reset();
    }

    public static CommitActionFragment newInstance() {
        return new CommitActionFragment();
    }

    /**
     * Sound codes 0, 1 and 2 map to the ding, air horn and gong resources. The single player is
     * created lazily, with listeners that start it when async preparation finishes and reset it
     * after playback. Each call resets the player first, so a new sound cuts off the one playing.
     * Any exception is caught, so a failed sound only means silence.
     */
    private void playSound(int sound) {
        if (this.isResumed) {
            sound = sound == 0 ? R.raw.ding : sound == 1 ? R.raw.air_horn : sound == 2 ? R.raw.gong : 0;
            try {
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setOnPreparedListener(mediaPlayer -> startPlayback(mediaPlayer));
                    this.mediaPlayer.setOnCompletionListener(mediaPlayer -> resetPlayer(mediaPlayer));
                }
                this.mediaPlayer.reset();
                AssetFileDescriptor descriptor = requireActivity().getResources().openRawResourceFd(sound);
                this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource has
                // returned.
                descriptor.close();
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) { }
        }
    }

    private void showAction() {
        this.actionText.setText(this.playerName.toUpperCase() + ",\n" + this.actionValue.toUpperCase());
        if (this.isDare == 1) {
            this.stopWatchButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupActionView() {
        // Setting timerActive here also arms the result buttons in untimed mode, where no
        // countdown ever runs.
        this.timerActive = true;
        this.actionText.setTextColor(Color.WHITE);
        int[] colors = new int[2];
        // Truth gets one fixed colour and dare gets red. Both gradient ends are equal, so the
        // background is solid.
        if (this.isDare == 0) {
            colors[0] = -16722944;
            colors[1] = -16722944;
        } else {
            colors[0] = Color.RED;
            colors[1] = Color.RED;
        }
        this.actionText.setTextColor(Color.WHITE);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(0.0f);
        this.rootView.setBackground(gd);
        this.rootView.clearFocus();
    }

    private void startCountdown() {
        // The result buttons stay disabled through the get-ready phase until a tick reaches
        // secondsTotal. The first tick comes a second later, after onViewCreated has set
        // secondsLeft and secondsTotal.
        this.timerHandler.sendMessageDelayed(new Message(), 1000);
        this.timerText.setVisibility(View.VISIBLE);
        this.failedButton.setEnabled(false);
        this.completedButton.setEnabled(false);
    }

    private void onTimeUp() {
        // While not resumed nothing changes here; onResume calls this again if time has run
        // out.
        if (this.isResumed) {
            // Only the failed button stays usable. Because timerActive is still true, pressing it
            // reports false to the host.
            playSound(2);
            this.completedButton.setEnabled(false);
            this.failedButton.setEnabled(true);
            this.completedButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.button_greyed));
            this.completedButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_grey));
            this.actionText.setText(this.playerName + " didn't " + (this.isDare == 0 ? "answer their truth in time!" : "complete their dare in time!") + "\n\nPress " + (this.isDare == 0 ? "UNANSWERED" : "FAILED") + " button to continue.");
            this.timerText.setText("TIME UP!");
            this.stopWatchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.frag_commit_action, viewGroup, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
        // In timed mode, secondsLeft <= 1 means a tick reached time-up while paused and skipped
        // the UI. In untimed mode secondsLeft stays 0, which is why the preference is checked
        // first.
        if (!this.preferences.getString("SECONDS_PREFS", "Not Timed").equals("Not Timed") && this.secondsLeft <= 1) {
            onTimeUp();
        }
    }

    @Override
    public void onStop() {
        try {
            // The player is released and nulled so the next playSound builds a fresh one. Errors
            // raised here are ignored.
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception e) { }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootView = view;
        bindViews();
        // The host activity must implement ResultListener, because the result buttons call
        // listener without a null check.
        if (requireActivity() instanceof ResultListener) {
            this.listener = (ResultListener) requireActivity();
        }
        bundle = getArguments();
        if (bundle != null) {
            this.playerName = bundle.getString("NAME", "");
            this.actionValue = bundle.getString("ACTION", "");
            // IS_DARES defaults to 0, so a missing value behaves as a truth.
            this.isDare = bundle.getInt("IS_DARES", 0);
        }
        this.preferences = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String seconds = this.preferences.getString("SECONDS_PREFS", "Not Timed");
        setupActionView();
        // "Not Timed" is also the preference default, so an unset preference shows the action
        // immediately.
        if (seconds.equals("Not Timed")) {
            showAction();
        } else {
            startCountdown();
            // The preference must hold an integer number of seconds here; any other text makes
            // parseInt throw NumberFormatException.
            this.secondsTotal = Integer.parseInt(seconds);
            // The extra seconds run a "GET READY!" phase before the action timer starts
            this.secondsLeft = this.secondsTotal + 6;
        }
        // A truth reads ANSWERED/UNANSWERED and a dare reads COMPLETED/FAILED. Either way the
        // result scores 1 or 0, and only dares get the stopwatch.
        this.stopWatchButton.setVisibility(this.isDare == 1 ? View.VISIBLE : View.GONE);
        this.completedButton.setText(this.isDare == 1 ? "COMPLETED\nSCORE 1" : "ANSWERED\nSCORE 1");
        this.failedButton.setText(this.isDare == 1 ? "FAILED\nSCORE 0" : "UNANSWERED\nSCORE 0");
        ImageLoader.load(requireActivity(), this.playerName, this.playerImage, R.drawable.avatar_turn);
    }

    public interface ResultListener {
        void onResult(Boolean commitPoint);
    }
}
