/*
 * Buffers writes to an underlying OutputStream in a byte array borrowed from a ByteArrayPool. The
 * array's contents are sent out whenever it fills, on flush and on close, and close then returns
 * the array to the pool.
 */
package app.streams;

import app.pool.ByteArrayPool;

import java.io.IOException;
import java.io.OutputStream;

public final class PooledBufferedOutputStream extends OutputStream {
    private final OutputStream out;
    private ByteArrayPool pool;
    private byte[] buffer;
    private int pendingCount;

    public PooledBufferedOutputStream(OutputStream stream, ByteArrayPool pool) {
        this(stream, pool, 65536);
    }

    PooledBufferedOutputStream(OutputStream stream, ByteArrayPool pool, int size) {
        out = stream;
        this.pool = pool;
        // Everything else is sized by buffer.length rather than size, so whatever length the pool
        // returns is the capacity used.
        buffer = pool.get(size, byte[].class);
    }

    private void flushBuffer() throws IOException {
        if (pendingCount > 0) {
            out.write(buffer, 0, pendingCount);
            pendingCount = 0;
        }
    }

    private void flushIfFull() throws IOException {
        if (pendingCount == buffer.length) {
            flushBuffer();
        }
    }

    private void releaseBuffer() {
        // The null check means a second close does not put the same array back into the pool
        // twice.
        if (buffer != null) {
            pool.put(buffer);
            buffer = null;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            out.close();
        }
        releaseBuffer();
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        buffer[pendingCount++] = (byte) oneByte;
        flushIfFull();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        int written = 0;
        do {
            int index;
            int remaining = length - written;
            int currentOffset = offset + written;
            // With nothing buffered, a chunk at least as large as the buffer goes straight out in
            // one call instead of being copied in pieces.
            if (pendingCount == 0 && remaining >= this.buffer.length) {
                out.write(buffer, currentOffset, remaining);
                return;
            }
            // Take a 65536-byte buffer holding 1000 bytes and a 100000-byte write. First 64536
            // bytes fill the buffer and it is flushed; on the next pass the remaining 35464 are
            // copied in and stay pending.
            index = Math.min(remaining, this.buffer.length - pendingCount);
            System.arraycopy(buffer, currentOffset, this.buffer, pendingCount, index);
            pendingCount += index;
            written += index;
            flushIfFull();
        } while (written < length);
    }
}
