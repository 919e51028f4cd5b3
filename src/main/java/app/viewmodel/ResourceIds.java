/*
 * Holds one integer constant, iconResId, for other code to read statically.
 */
package app.viewmodel;

public final class ResourceIds {
  public static final int iconResId = 2131231279;
}
