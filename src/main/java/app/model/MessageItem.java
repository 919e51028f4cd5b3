/*
 * A list row that holds a message text and reports view type 2.
 */
package app.model;

public class MessageItem implements ListItem {

  private String message;

  public String getMessage() {
    return message;
  }

  @Override
  public int getViewType() {
    return 2;
  }
}
