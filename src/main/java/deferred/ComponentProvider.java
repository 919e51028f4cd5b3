/*
 * Supplies a component on demand through a single get() call.
 */
package deferred;

public interface ComponentProvider<T> {
    T get();
}
