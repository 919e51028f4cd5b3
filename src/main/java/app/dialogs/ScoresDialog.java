/*
 * Shows a leaderboard dialog. The alert_view_scores layout is displayed first; then its
 * RecyclerView gets a LinearLayoutManager and a GameItemAdapter, and DiskManager.getPlayers is
 * asked for the players. Each result handed to that callback passes through addAndSubmit, which
 * fills the adapter. OK simply dismisses.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.R;

import app.disk.DiskManager;
import app.disk.GameItemAdapter;
import app.disk.ItemBuilder;
import app.model.Player;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class ScoresDialog {

    public ScoresDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_view_scores, null);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.show();

        // Loading runs after show, so the adapter starts with no items and only receives them when
        // the player callback runs.
        loadPlayers(activity, dialogView);

        //region BUTTON OK
        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> onOkClicked(alertDialog, view));
        //endregion
    }

    private static void onOkClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private static Unit addAndSubmit(List<Player> allPlayers, GameItemAdapter itemAdapter, ArrayList<Player> loaded) {
        // Players accumulate in the shared list. If the callback fires more than once, each call
        // appends and the adapter is given the whole combined list, rebuilt from scratch.
        allPlayers.addAll(loaded);
        itemAdapter.setItems(ItemBuilder.buildPlayers(allPlayers, true));
        return null;
    }

    private void loadPlayers(Activity activity, View dialogView) {
        //region LEADERBOARD RV
        RecyclerView rvPlayers = dialogView.findViewById(R.id.rvPlayers);
        rvPlayers.setLayoutManager(new LinearLayoutManager(activity));

        GameItemAdapter itemAdapter = new GameItemAdapter(activity);
        rvPlayers.setAdapter(itemAdapter);
        List<Player> allPlayers = new ArrayList<>();
        new DiskManager().getPlayers(activity, loaded -> addAndSubmit(allPlayers, itemAdapter, loaded));
        //endregion
    }

}
