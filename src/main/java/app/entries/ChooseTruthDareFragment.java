/*
 * Shows whose turn it is and lets that player pick truth, dare, random or quit. The pick is
 * reported to the host activity as an int code through ChoiceListener, and a separate button opens
 * the scores dialog. The player name comes from the "NAME" argument; it fills the prompt and is
 * passed to the avatar lookup.
 */
package app.entries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.ScoresDialog;

import com.synolio.truth_or_dare_custom.R;

import app.model.ImageLoader;

import java.util.Locale;

public class ChooseTruthDareFragment extends Fragment {
    private ChoiceListener listener;
    private String playerName;
    private TextView playerText;
    private ImageView playerImage;
    private View rootView;

    private void bindViews() {
        this.playerText = this.rootView.findViewById(R.id.txtPlayer);
        this.playerImage = this.rootView.findViewById(R.id.imgPlayer);
        this.rootView.findViewById(R.id.btnTruth).setOnClickListener(v -> onTruthClicked(v));
        this.rootView.findViewById(R.id.btnDare).setOnClickListener(v -> onDareClicked(v));
        this.rootView.findViewById(R.id.btnRandom).setOnClickListener(v -> onRandomClicked(v));
        this.rootView.findViewById(R.id.btnQuit).setOnClickListener(v -> onQuitClicked(v));
        this.rootView.findViewById(R.id.btnViewScores).setOnClickListener(v -> onViewScoresClicked(v));
    }

    private void onTruthClicked(View view) {
        // Choice codes are 0 for truth, 1 for dare, 2 for random and 9 for quit. The host must
        // interpret the same numbers.
        this.listener.onChoice(0);
    }

    private void onDareClicked(View view) {
        this.listener.onChoice(1);
    }

    private void onRandomClicked(View view) {
        this.listener.onChoice(2);
    }

    private void onQuitClicked(View view) {
        this.listener.onChoice(9);
    }

    private void onViewScoresClicked(View view) {
        new ScoresDialog(requireActivity());
    }

    public static ChooseTruthDareFragment newInstance() {
        return new ChooseTruthDareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.frag_choose_t_or_d, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootView = view;
        // bindViews reads rootView, so it must run after the assignment above.
        bindViews();
        // The host activity must implement ChoiceListener, because the click handlers call
        // listener without a null check.
        if (requireActivity() instanceof ChoiceListener) {
            this.listener = (ChoiceListener) requireActivity();
        }
        bundle = getArguments();
        if (bundle != null) {
            // A missing key gives "". The fragment must be created with arguments, because
            // playerName is only set here and is upper-cased below.
            this.playerName = bundle.getString("NAME", "");
        }
        this.playerText.setText(this.playerName.toUpperCase(Locale.ROOT) + "\nit's your turn to choose");
        // The avatar is looked up by player name, and R.drawable.avatar_turn is passed along to
        // ImageLoader.
        ImageLoader.load(requireActivity(), this.playerName, this.playerImage, R.drawable.avatar_turn);
    }

    public interface ChoiceListener {
        void onChoice(int mode);
    }
}
