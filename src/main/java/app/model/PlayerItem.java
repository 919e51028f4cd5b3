/*
 * A player row for the list with view type 0. Name, score and turns are read live from the wrapped
 * Player, so setPlayer must be called before any getter.
 */
package app.model;

public class PlayerItem implements ListItem {

  private Player player;
  private boolean readOnly;

  public void setPlayer(Player player) {
    this.player = player;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public String getName() {
    return player.getName();
  }

  public int getScore() {
    return player.getPoints();
  }

  public int getTurns() {
    return player.getTurns();
  }

  @Override
  public int getViewType() {
    return 0;
  }
}
