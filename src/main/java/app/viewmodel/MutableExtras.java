/*
 * Copies another CreationExtras' map into a new instance and lets callers add or replace entries
 * by key with set.
 */
package app.viewmodel;

public final class MutableExtras extends CreationExtras {

    public MutableExtras(CreationExtras initialExtras) {
        super();
        getMap().putAll(initialExtras.getMap());
    }

    public final <T> void set(Key<T> key, T value) {
        getMap().put(key, value);
    }

    public MutableExtras() {
        this(EmptyExtras.INSTANCE);
    }
}
