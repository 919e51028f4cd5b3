/*
 * Makes an InputStream re-readable from the point where it was wrapped. The constructor wraps it
 * in a pool-backed MarkableInputStream and marks the current position. rewindAndGet then resets to
 * that mark and returns the same wrapper every time. The Factory builds one rewinder per stream,
 * all sharing its pool.
 */
package app.streams;

import app.io.MarkableInputStream;
import app.pool.ByteArrayPool;

import java.io.InputStream;

public final class InputStreamRewinder implements Rewinder<InputStream> {
    private final MarkableInputStream markingStream;

    public static final class Factory implements Rewinder.RewinderFactory<InputStream> {
        private final ByteArrayPool pool;

        public Factory(ByteArrayPool byteArrayPool) {
            pool = byteArrayPool;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public Rewinder<InputStream> build(InputStream inputStream) {
            return new InputStreamRewinder(inputStream, pool);
        }
    }

    public InputStreamRewinder(InputStream inputStream, ByteArrayPool bytePool) {
        markingStream = new MarkableInputStream(inputStream, bytePool);
        // The read limit is 5 × 1024 × 1024 bytes; by the InputStream mark contract, a reset after
        // reading past it may fail.
        markingStream.mark(5242880);
    }

    @Override
    public void cleanup() {
        markingStream.release();
    }

    public void release() {
        markingStream.fixMarkLimit();
    }

    @Override
    public InputStream rewindAndGet() {
        markingStream.reset();
        return markingStream;
    }
}
