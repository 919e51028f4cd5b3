package app.io;

import app.pool.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers the stream in an array borrowed from the pool. The buffer grows while a mark is held,
 * up to its limit; release hands the array back.
 */
public final class MarkableInputStream extends InputStream {
    private final InputStream in;
    private final ByteArrayPool pool;
    private byte[] buf;
    private int count;
    private int pos;
    private int markPos = -1;
    private int markLimit;

    public MarkableInputStream(InputStream in, ByteArrayPool pool) {
        this.in = in;
        this.pool = pool;
        buf = pool.get(65536, byte[].class);
    }

    private boolean fill() throws IOException {
        if (markPos < 0 || pos - markPos >= markLimit) {
            // No mark, or reading on would pass its limit: the buffered bytes are dropped.
            markPos = -1;
            pos = count = 0;
        } else if (markPos > 0) {
            System.arraycopy(buf, markPos, buf, 0, count - markPos);
            pos -= markPos;
            count -= markPos;
            markPos = 0;
        } else if (count == buf.length) {
            byte[] bigger = pool.get(Math.min(buf.length * 2, markLimit), byte[].class);
            System.arraycopy(buf, 0, bigger, 0, count);
            pool.put(buf);
            buf = bigger;
        }
        int n = in.read(buf, count, buf.length - count);
        if (n > 0) {
            count += n;
        }
        return n > 0;
    }

    @Override
    public int read() throws IOException {
        if (pos >= count && !fill()) {
            return -1;
        }
        return buf[pos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= count && !fill()) {
            return -1;
        }
        int n = Math.min(len, count - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public void mark(int readLimit) {
        markLimit = readLimit;
        markPos = pos;
    }

    @Override
    public void reset() {
        if (markPos < 0) {
            throw new IllegalStateException("Mark has been invalidated");
        }
        pos = markPos;
    }

    /**
     * Keeps the mark within the current buffer, so it grows no further.
     */
    public void fixMarkLimit() {
        markLimit = buf.length;
    }

    public void release() {
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
