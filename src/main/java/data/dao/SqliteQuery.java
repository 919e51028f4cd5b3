package data.dao;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Idle queries keyed by capacity and guarded by synchronizing on pool. There is one entry per
     * key, so releasing a second query of the same capacity replaces the first.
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

    private SqliteQuery(int i) {
        this.capacity = i;
        // Bind indices are 1-based, so each array gets one extra slot and index 0 stays unused.
        int i2 = i + 1;
        this.bindTypes = new int[i2];
        this.longArgs = new long[i2];
        this.doubleArgs = new double[i2];
        this.stringArgs = new String[i2];
        this.blobArgs = new byte[i2][];
    }

    public static SqliteQuery acquire(String str, int capacity) {
        synchronized (pool) {
            // Takes the smallest pooled query with capacity at least the request. A request for 3
            // may get capacity 5, with argCount set to 3 so only indices 1 to 3 are bound.
            Map.Entry<Integer, SqliteQuery> ceilingEntry = pool.ceilingEntry(capacity);
            if (ceilingEntry != null) {
                pool.remove(ceilingEntry.getKey());
                SqliteQuery sqliteQuery = ceilingEntry.getValue();
                sqliteQuery.init(str, capacity);
                return sqliteQuery;
            }
        }
        SqliteQuery sqliteQuery2 = new SqliteQuery(capacity);
        sqliteQuery2.init(str, capacity);
        return sqliteQuery2;
    }

    private static void trimPool() {
        TreeMap<Integer, SqliteQuery> treeMap = pool;
        // Above 15 entries, the largest capacities are removed down to 10. For example, 16 entries
        // lose their 6 largest.
        if (treeMap.size() > 15) {
            int size = treeMap.size() - 10;
            Iterator<Integer> it = treeMap.descendingKeySet().iterator();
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
            // The caller must not touch this query after release, because the next acquire may
            // re-init it.
            pool.put(this.capacity, this);
            trimPool();
        }
    }

    void init(String str, int i) {
        this.sql = str;
        this.argCount = i;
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
        // Binds indices 1 to argCount. An index with type 0, never bound, is skipped.
        for (int i = 1; i <= this.argCount; i++) {
            int i2 = this.bindTypes[i];
            if (i2 == 1) {
                program.bindNull(i);
            } else if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 == 5) {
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
    public void bindNull(int i) {
        this.bindTypes[i] = 1;
    }

    @Override
    public void bindLong(int i, long j) {
        this.bindTypes[i] = 2;
        this.longArgs[i] = j;
    }

    @Override
    public void bindDouble(int i, double d) {
        this.bindTypes[i] = 3;
        this.doubleArgs[i] = d;
    }

    @Override
    public void bindString(int i, String str) {
        this.bindTypes[i] = 4;
        this.stringArgs[i] = str;
    }

    @Override
    public void bindBlob(int i, byte[] bArr) {
        this.bindTypes[i] = 5;
        this.blobArgs[i] = bArr;
    }

    @Override
    public void clearBindings() {
        Arrays.fill(this.bindTypes, 1);
    }
}
