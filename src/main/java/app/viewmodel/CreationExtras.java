package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keyed values handed to a view model's initializer.
 */
public abstract class CreationExtras {
    private final Map<Key<?>, Object> map = new LinkedHashMap<>();

    public final Map<Key<?>, Object> getMap() {
        return map;
    }

    public interface Key<T> {
    }
}
