package app.model;

/**
 * One row of GameItemAdapter: 0 player, 1 prompt, 2 message, 3 category.
 */
public interface ListItem {

  int getViewType();
}
