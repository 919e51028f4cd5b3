package app.disk;

import app.model.CategoryItem;
import app.model.ListItem;
import app.model.Player;
import app.model.PlayerItem;
import app.model.PromptItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemBuilder {

  /**
   * One PromptItem per string, in the same order. An empty list gives an empty result.
   */
  public static List<ListItem> buildPrompts(List<String> prompts) {
    List<ListItem> promptItems = new ArrayList<>();
    for (String s : prompts) {
      PromptItem promptItem = new PromptItem();
      promptItem.setText(s);
      promptItems.add(promptItem);
    }
    return promptItems;
  }

  /**
   * Sorts the caller's list in place, so the caller sees the new order. The comparators call
   * compareTo on name, group and label, so none of these may be null.
   */
  public static List<ListItem> buildPlayers(List<Player> players, boolean showAdd) {
    List<ListItem> result = new ArrayList<>();
    Comparator<Player> nameComparator = (o1, o2) -> compareByName(o1, o2);
    Comparator<Player> groupComparator = (o1, o2) -> compareByGroup(o1, o2);
    Comparator<Player> labelComparator = (o1, o2) -> compareByLabel(o1, o2);
    // stable sorts: ends up by label descending, then group descending, then name ascending
    Collections.sort(players, nameComparator);
    // Reversing after the name sort, and again at the end, turns name back to ascending while
    // label and group end up descending.
    Collections.reverse(players);
    Collections.sort(players, groupComparator);
    Collections.sort(players, labelComparator);
    Collections.reverse(players);

    for (Player p : players) {
      PlayerItem playerItem = new PlayerItem();
      playerItem.setPlayer(p);
      // Every item gets the same read-only flag, taken from showAdd.
      playerItem.setReadOnly(showAdd);
      result.add(playerItem);
    }
    return result;
  }

  /**
   * Every category gets the same fixed flag, taken from currentDateItem. Fixed rows hide their
   * edit and remove buttons and center their name.
   */
  public static List<ListItem> buildCategories(List<String> categories, boolean currentDateItem) {
    List<ListItem> result = new ArrayList<>();
    for (String c : categories) {
      CategoryItem categoryItem = new CategoryItem();
      categoryItem.setName(c);
      categoryItem.setFixed(currentDateItem);
      result.add(categoryItem);
    }
    return result;
  }

  private static int compareByName(Player o1, Player o2) {
    return o1.getName().compareTo(o2.getName());
  }

  private static int compareByGroup(Player o1, Player o2) {
    return o1.getGroup().compareTo(o2.getGroup());
  }

  private static int compareByLabel(Player o1, Player o2) {
    return o1.getLabel().compareTo(o2.getLabel());
  }
}
