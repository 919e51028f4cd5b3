package app.pool;

/**
 * Lends arrays of at least the asked size and takes them back for reuse.
 */
public interface ByteArrayPool {
    <T> T get(int size, Class<T> arrayClass);

    <T> void put(T array);
}
