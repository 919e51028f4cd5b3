/*
 * Tests the pooled stream helpers with a pool that hands out fresh arrays and records each array
 * it lends and takes back. Since list equality compares arrays by identity, assertEquals(lent,
 * back) checks that every borrowed array came back, in lending order.
 */
package app.streams;

import static org.junit.Assert.*;

import app.pool.ByteArrayPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class StreamsTest {
    final List<Object> lent = new ArrayList<>(), back = new ArrayList<>();
    final ByteArrayPool pool = new ByteArrayPool() {
        @Override
        public <T> T get(int size, Class<T> arrayClass) {
            byte[] a = new byte[size];
            lent.add(a);
            return arrayClass.cast(a);
        }

        @Override
        public <T> void put(T array) {
            back.add(array);
        }
    };

    @Test
    public void rewinderGivesStreamFromStartAfterReads() throws Exception {
        byte[] data = new byte[100000];
        new Random(1).nextBytes(data);
        Rewinder<InputStream> rewinder = new InputStreamRewinder.Factory(pool).build(new ByteArrayInputStream(data));
        // Each round first reads part of the data (10 bytes) or all of it, then rewinds and must
        // still get all 100000 bytes from the start.
        for (int n : new int[]{10, 100000}) {
            assertEquals(n, rewinder.rewindAndGet().readNBytes(n).length);
            assertArrayEquals(data, rewinder.rewindAndGet().readAllBytes());
        }
        rewinder.cleanup();
        assertEquals(lent, back);
    }

    @Test
    public void outputStreamWritesEveryByteInOrderAndGivesBufferBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With an 8-byte buffer, writes of 1, 2, 8, 20 and 9 bytes cover sizes below, equal to and
        // above the buffer, and all 40 bytes must come out in order.
        PooledBufferedOutputStream stream = new PooledBufferedOutputStream(out, pool, 8);
        byte[] data = new byte[40];
        new Random(2).nextBytes(data);
        stream.write(data[0]);
        stream.write(data, 1, 2);
        stream.write(data, 3, 8);
        stream.write(data, 11, 20);
        stream.write(data, 31, 9);
        // close must flush whatever is still buffered and hand the buffer back to the pool.
        stream.close();
        assertArrayEquals(data, out.toByteArray());
        assertEquals(lent, back);
    }
}
