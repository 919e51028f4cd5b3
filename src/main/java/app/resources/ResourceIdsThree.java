/*
 * Holds three int constants whose values are consecutive, each one greater than the previous.
 */
package app.resources;

@SuppressWarnings("ALL")
public final class ResourceIdsThree {

    public static final int firstResourceId = 2131099798;

    public static final int secondResourceId = 2131099799;

    public static final int thirdResourceId = 2131099800;
}
