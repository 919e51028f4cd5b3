package app.streams;

/**
 * Gives back its data from the start each time.
 */
public interface Rewinder<T> {
    T rewindAndGet();

    void cleanup();

    interface RewinderFactory<T> {
        Rewinder<T> build(T data);

        Class<T> getDataClass();
    }
}
