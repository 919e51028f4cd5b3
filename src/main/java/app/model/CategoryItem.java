/*
 * A category row for the list: it holds the category's name and a fixed flag, and reports view
 * type 3.
 */
package app.model;

public class CategoryItem implements ListItem {

  private String name;
  private boolean fixed;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  public boolean isFixed() {
    return fixed;
  }

  @Override
  public int getViewType() {
    return 3;
  }
}
