/*
 * A prompt row for the list that holds its text and reports view type 1.
 */
package app.model;

public class PromptItem implements ListItem {

  private String text;

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public int getViewType() {
    return 1;
  }
}
