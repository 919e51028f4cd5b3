/*
 * Holds one int constant, resourceId, for other code to reference.
 */
package app.resources;

@SuppressWarnings("ALL")
public final class ResourceIdsOne {

    public static final int resourceId = 2130903903;
}
