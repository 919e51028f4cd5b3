/*
 * A player with a name fixed at construction plus points and turns that callers set; it is
 * Serializable so a whole player can be written with Java serialization.
 */
package app.model;

import java.io.Serializable;

public class Player implements Serializable {

  private final String name;
  private int points;
  private int turns;

  public Player(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int getPoints() {
    return points;
  }

  public void setPoints(int points) {
    this.points = points;
  }

  public int getTurns() {
    return turns;
  }

  public void setTurns(int turns) {
    this.turns = turns;
  }
}
