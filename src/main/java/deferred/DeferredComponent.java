package deferred;

import java.util.function.Consumer;

/**
 * A component that may arrive later; the handler is called once it is available.
 */
public interface DeferredComponent<T> {
    void onAvailable(Consumer<ComponentProvider<T>> handler);
}
