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
   * compareTo on the name, so it may not be null.
   */
  public static List<ListItem> buildPlayers(List<Player> players, boolean readOnly) {
    List<ListItem> result = new ArrayList<>();
    Comparator<Player> nameComparator = (o1, o2) -> compareByName(o1, o2);
    Comparator<Player> turnsComparator = (o1, o2) -> compareByTurns(o1, o2);
    Comparator<Player> pointsComparator = (o1, o2) -> compareByPoints(o1, o2);
    // stable sorts: ends up by points descending, then turns descending, then name ascending
    Collections.sort(players, nameComparator);
    // Reversing after the name sort, and again at the end, turns name back to ascending while
    // points and turns end up descending.
    Collections.reverse(players);
    Collections.sort(players, turnsComparator);
    Collections.sort(players, pointsComparator);
    Collections.reverse(players);

    for (Player p : players) {
      PlayerItem playerItem = new PlayerItem();
      playerItem.setPlayer(p);
      // Every item gets the same read-only flag.
      playerItem.setReadOnly(readOnly);
      result.add(playerItem);
    }
    return result;
  }

  /**
   * Every category gets the same fixed flag. Fixed rows hide their
   * edit and remove buttons and center their name.
   */
  public static List<ListItem> buildCategories(List<String> categories, boolean fixed) {
    List<ListItem> result = new ArrayList<>();
    for (String c : categories) {
      CategoryItem categoryItem = new CategoryItem();
      categoryItem.setName(c);
      categoryItem.setFixed(fixed);
      result.add(categoryItem);
    }
    return result;
  }

  private static int compareByName(Player o1, Player o2) {
    return o1.getName().compareTo(o2.getName());
  }

  private static int compareByTurns(Player o1, Player o2) {
    return Integer.compare(o1.getTurns(), o2.getTurns());
  }

  private static int compareByPoints(Player o1, Player o2) {
    return Integer.compare(o1.getPoints(), o2.getPoints());
  }
}
