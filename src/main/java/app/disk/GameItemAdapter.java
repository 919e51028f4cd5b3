/*
 * Shows a mixed list of players, prompts, categories and messages in a RecyclerView. Each item's
 * view type picks a layout and holder in onCreateViewHolder, and onBindViewHolder passes the item
 * and its position to that holder's bind. Holders send clicks to the listeners set on the adapter,
 * passing a row index into items or, for a category row, its name. The listener for a button must
 * be set before that button is clicked, and editable is read only when a row is bound.
 */
package app.disk;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.truth_or_dare_custom.R;

import java.util.ArrayList;
import java.util.List;

import app.model.CategoryItem;
import app.model.ImageLoader;
import app.model.ListItem;
import app.model.MessageItem;
import app.model.PlayerItem;
import app.model.PromptItem;

public class GameItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Private copy of the caller's list. The positions passed to the remove, edit and select
   * listeners index into this list.
   */
  private final List<ListItem> items = new ArrayList<>();
  private final Activity activity;
  private RemoveListener removeListener;
  private EditListener editListener;
  private SelectListener selectListener;
  private CategoryListener categoryListener;
  /**
   * When true, prompt rows get the red background, otherwise green. Changing it affects only rows
   * bound afterwards.
   */
  private boolean editable;

  public GameItemAdapter(Activity activity) {
    this.activity = activity;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public void setCategoryListener(CategoryListener categoryListener) {
    this.categoryListener = categoryListener;
  }

  public void setEditListener(EditListener editListener) {
    this.editListener = editListener;
  }

  public void setSelectListener(SelectListener selectListener) {
    this.selectListener = selectListener;
  }

  public void setRemoveListener(RemoveListener removeListener) {
    this.removeListener = removeListener;
  }

  /**
   * Copies the entries instead of keeping the caller's list, then rebinds every row. Later changes
   * to the caller's list stay hidden until setItems runs again.
   */
  public void setItems(List<ListItem> items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The value must match a case in onCreateViewHolder: 0 player, 1 prompt, 2 message, 3
    // category.
    return items.get(position).getViewType();
  }

  /**
   * The raw cast to BaseViewHolder means each item's class must match the holder built for its
   * view type, such as PromptItem with view type 1, or bind fails with ClassCastException.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    ((BaseViewHolder) viewHolder).bind(items.get(position), position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any view type outside 0 to 3 falls through to the message row below.
    switch (viewType) {
      case 1:
        return new TruthOrDareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_truth_or_dare, parent, false));
      case 0:
        return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_player, parent, false));
      case 3:
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false));
      case 2:
        return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_data, parent, false));
    }
    return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_data, parent, false));
  }

  /**
   * Static because it reads no adapter state. It only sets the message text and has no clicks.
   */
  static class NoDataViewHolder extends BaseViewHolder<MessageItem> {

    TextView messageView;

    NoDataViewHolder(View itemView) {
      super(itemView);
      messageView = itemView.findViewById(R.id.txtMessage);
    }

    @Override
    void bind(MessageItem item, int position) {
      messageView.setText(item.getMessage());
    }
  }

  /**
   * Inner rather than static so bind can read editable and the listeners that the adapter holds.
   */
  class TruthOrDareViewHolder extends BaseViewHolder<PromptItem> {

    private final TextView nameView;
    private final TextView removeView;
    private final TextView editView;
    private final View rowView;

    TruthOrDareViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.txtName);
      removeView = itemView.findViewById(R.id.txtRemove);
      editView = itemView.findViewById(R.id.txtEdit);
      rowView = itemView;
    }

    private void onRemoveClicked(int position, View v) {
      removeListener.onRemove(position);
    }

    private void onEditClicked(int position, View v) {
      editListener.onEdit(position);
    }

    @Override
    void bind(PromptItem item, int position) {
      nameView.setText(item.getText());
      int background = editable ? R.drawable.button_red : R.drawable.button_green;
      rowView.setBackground(ContextCompat.getDrawable(rowView.getContext(), background));

      // Each lambda captures the position passed to this bind, so a click reports the index the
      // row had when it was last bound.
      removeView.setOnClickListener(view -> TruthOrDareViewHolder.this.onRemoveClicked(position, view));
      editView.setOnClickListener(view -> TruthOrDareViewHolder.this.onEditClicked(position, view));
    }
  }

  /**
   * Common base that lets onBindViewHolder call bind without knowing the concrete holder.
   */
  static abstract class BaseViewHolder<T extends ListItem> extends RecyclerView.ViewHolder {

    BaseViewHolder(View itemView) {
      super(itemView);
    }

    abstract void bind(T item, int position);
  }

  class CategoryViewHolder extends BaseViewHolder<CategoryItem> {

    private final View layoutView;
    private final TextView nameView;
    private final TextView removeView;
    private final TextView editView;

    CategoryViewHolder(View itemView) {
      super(itemView);
      layoutView = itemView.findViewById(R.id.layoutCategory);
      nameView = itemView.findViewById(R.id.txtName);
      removeView = itemView.findViewById(R.id.txtRemove);
      editView = itemView.findViewById(R.id.txtEdit);
    }

    private void onCategoryClicked(CategoryItem item, View view) {
      categoryListener.onCategorySelected(item.getName());
    }

    private void onRemoveClicked(int position, View view) {
      removeListener.onRemove(position);
    }

    private void onEditClicked(int position, View view) {
      editListener.onEdit(position);
    }

    @Override
    void bind(CategoryItem item, int position) {
      // Tapping the whole category reports its name, not its position, so the listener does not
      // depend on list order.
      layoutView.setOnClickListener(view -> CategoryViewHolder.this.onCategoryClicked(item, view));
      nameView.setText(item.getName());
      // Fixed categories get a centered name because their edit and remove buttons are hidden.
      nameView.setGravity(item.isFixed() ? Gravity.CENTER : Gravity.START);

      // fixed categories and the built-in "Teen" category cannot be edited or removed
      if (item.isFixed() || item.getName().equalsIgnoreCase("Teen")) {
        removeView.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
      } else {
        removeView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.VISIBLE);
        // Listeners are attached only here. A recycled holder that later shows a fixed or Teen
        // category keeps its old listeners, but GONE views cannot be tapped.
        removeView.setOnClickListener(view -> CategoryViewHolder.this.onRemoveClicked(position, view));
        editView.setOnClickListener(view -> CategoryViewHolder.this.onEditClicked(position, view));
      }
    }
  }

  /**
   * Player row whose avatar tap selects the player and whose remove button deletes it, unless the
   * item is read-only.
   */
  class PlayerViewHolder extends BaseViewHolder<PlayerItem> {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView removeView;
    private final TextView scoreView;
    private final View rootView;

    PlayerViewHolder(View view) {
      super(view);
      rootView = view;
      avatarView = rootView.findViewById(R.id.imgPlayer);
      nameView = rootView.findViewById(R.id.txtName);
      scoreView = rootView.findViewById(R.id.txtScore);
      removeView = rootView.findViewById(R.id.txtRemove);
    }

    private void onRemoveClicked(int position, View view) {
      removeListener.onRemove(position);
    }

    private void onSelectClicked(int position, View view) {
      selectListener.onSelect(position);
    }

    @Override
    void bind(PlayerItem item, int position) {
      // Gives the avatar a minimum width equal to its current height. Before the first layout the
      // height is 0, so a freshly created row gets no minimum.
      avatarView.setMinimumWidth(avatarView.getHeight());
      // Read-only rows keep the remove button's space (INVISIBLE, not GONE) and have no click
      // listeners. Only editable rows respond to remove and select.
      if (item.isReadOnly()) {
        removeView.setVisibility(View.INVISIBLE);
        // Clearing both listeners matters because a recycled holder may still hold lambdas from an
        // earlier editable row.
        removeView.setOnClickListener(null);
        avatarView.setOnClickListener(null);
        // Read-only rows pass avatar_score as the fallback drawable, and editable rows pass
        // avatar_player.
        ImageLoader.load(activity, item.getName(), avatarView, R.drawable.avatar_score);
      } else {
        removeView.setVisibility(View.VISIBLE);
        ImageLoader.load(activity, item.getName(), avatarView, R.drawable.avatar_player);
        removeView.setOnClickListener(view -> PlayerViewHolder.this.onRemoveClicked(position, view));
        avatarView.setOnClickListener(view -> PlayerViewHolder.this.onSelectClicked(position, view));
      }
      nameView.setText(item.getName());
      // For example, a player with score 5 and 3 turns shows "score 5  turns 3", with two spaces
      // before "turns".
      scoreView.setText("score " + item.getScore() + "  turns " + item.getTurns());
    }
  }

  /**
   * The callback interfaces below get an index into items, except CategoryListener, which gets the
   * category name.
   */
  public interface RemoveListener {

    void onRemove(int position);
  }

  public interface EditListener {

    void onEdit(int position);
  }

  public interface SelectListener {

    void onSelect(int position);
  }

  public interface CategoryListener {

    void onCategorySelected(String text);
  }
}
