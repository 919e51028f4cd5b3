/*
 * Pooled, reusable holder for a SQL string and its bound arguments. It acts both as the query Room
 * runs and as the program that bind calls target. Each bind call records a type code and a value
 * at a 1-based index, and bindTo later replays them onto a real program. Instances come from
 * acquire and go back to a static pool through release. The pool is keyed by capacity and guarded
 * by its own lock.
 */
package data.dao;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * The pool holds one entry per capacity, so releasing a second instance of the same capacity
     * replaces the first.
     */
    static final TreeMap<Integer, SqliteQuery> pool = new TreeMap<>();
    int argCount;
    final double[] doubleArgs;
    private volatile String sql;
    final String[] stringArgs;
    final long[] longArgs;
    final int capacity;
    // Per-index bind type: 1 null, 2 long, 3 double, 4 string, 5 blob
    private final int[] bindTypes;
    final byte[][] blobArgs;

    private SqliteQuery(int capacity) {
        this.capacity = capacity;
        // Index 0 is unused because bind indices start at 1; capacity 3 allocates arrays of length
        // 4.
        int size = capacity + 1;
        this.bindTypes = new int[size];
        this.longArgs = new long[size];
        this.doubleArgs = new double[size];
        this.stringArgs = new String[size];
        this.blobArgs = new byte[size][];
    }

    public static SqliteQuery acquire(String sql, int capacity) {
        synchronized (pool) {
            // ceilingEntry picks the smallest pooled capacity at or above the request. For
            // example, asking for 3 with 2 and 5 pooled takes the 5, yet argCount is still set to
            // 3.
            Map.Entry<Integer, SqliteQuery> ceilingEntry = pool.ceilingEntry(capacity);
            if (ceilingEntry != null) {
                pool.remove(ceilingEntry.getKey());
                SqliteQuery sqliteQuery = ceilingEntry.getValue();
                sqliteQuery.init(sql, capacity);
                return sqliteQuery;
            }
        }
        SqliteQuery sqliteQuery = new SqliteQuery(capacity);
        sqliteQuery.init(sql, capacity);
        return sqliteQuery;
    }

    /**
     * Runs under the pool lock. Once more than 15 entries are pooled, the largest capacities are
     * dropped until 10 remain; with 16 entries, the 6 largest are removed.
     */
    private static void trimPool() {
        if (pool.size() > 15) {
            int size = pool.size() - 10;
            Iterator<Integer> it = pool.descendingKeySet().iterator();
            while (true) {
                int i2 = size - 1;
                if (size <= 0) {
                    return;
                }
                it.next();
                it.remove();
                size = i2;
            }
        }
    }

    public void release() {
        synchronized (pool) {
            pool.put(this.capacity, this);
            trimPool();
        }
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    @Override
    public void close() {
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Only indices 1 to argCount are replayed, so the extra slots of a larger pooled instance
        // are ignored. A type code of 0 or any unknown value binds nothing.
        for (int i = 1; i <= this.argCount; i++) {
            int type = this.bindTypes[i];
            if (type == 1) {
                program.bindNull(i);
            } else if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type == 5) {
                            program.bindBlob(i, this.blobArgs[i]);
                        }
                    } else {
                        program.bindString(i, this.stringArgs[i]);
                    }
                } else {
                    program.bindDouble(i, this.doubleArgs[i]);
                }
            } else {
                program.bindLong(i, this.longArgs[i]);
            }
        }
    }

    @Override
    public void bindNull(int index) {
        this.bindTypes[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        this.bindTypes[index] = 2;
        this.longArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.bindTypes[index] = 3;
        this.doubleArgs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        this.bindTypes[index] = 4;
        this.stringArgs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.bindTypes[index] = 5;
        this.blobArgs[index] = value;
    }

    @Override
    public void clearBindings() {
        // Marks every slot as null but leaves the old values in the arrays. bindTo never reads a
        // value whose type is 1.
        Arrays.fill(this.bindTypes, 1);
    }
}
