/*
 * Checks two helpers of this package against Room. An InsertionAdapter subclass supplies its
 * INSERT text and binds each value. A pooled SqliteQuery records typed bindings, replays them onto
 * a program and returns to a static pool on release.
 */
package data.dao;

import static org.junit.Assert.*;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    @Entity
    public static class Item {
        @PrimaryKey(autoGenerate = true)
        public long id;
        public String name;
    }

    @Dao
    public interface ItemDao {
        @Query("SELECT name FROM Item ORDER BY id")
        List<String> names();
    }

    @Database(entities = Item.class, version = 1, exportSchema = false)
    public abstract static class Db extends RoomDatabase {
        public abstract ItemDao items();
    }

    @Test
    public void insertsRowsThroughOneStatement() {
        Db db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), Db.class).allowMainThreadQueries().build();
        List<SupportSQLiteStatement> used = new ArrayList<>();
        InsertionAdapter<String> adapter = new InsertionAdapter<String>(db) {
            @Override
            protected String createQuery() {
                return "INSERT INTO Item (name) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, String name) {
                used.add(statement);
                statement.bindString(1, name);
            }
        };
        for (String name : new String[]{"a", "b", "c"}) {
            adapter.insert(name);
        }
        assertEquals(List.of("a", "b", "c"), db.items().names());
        // The same statement reaches bind on all three inserts, so the adapter compiles its query
        // once and reuses it.
        assertSame(used.get(0), used.get(1));
        assertSame(used.get(0), used.get(2));
        db.close();
    }

    @Test
    public void queryBindsTypedArgumentsAndPoolsItself() {
        SqliteQuery.pool.clear();
        List<String> bound = new ArrayList<>();
        // The proxy turns every call on the program into its method name plus arguments, so the
        // list shows what bindTo forwards and in what order. Slot 6 is never bound and leaves no
        // entry.
        SupportSQLiteProgram program = (SupportSQLiteProgram) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SupportSQLiteProgram.class}, (p, m, a) -> bound.add(m.getName() + Arrays.deepToString(a)));
        SqliteQuery query = SqliteQuery.acquire("SELECT ?, ?, ?, ?, ?, ?", 6);
        query.bindNull(1);
        query.bindLong(2, 7);
        query.bindDouble(3, 1.5);
        query.bindString(4, "s");
        query.bindBlob(5, new byte[]{9});
        query.bindTo(program);
        assertEquals(List.of("bindNull[1]", "bindLong[2, 7]", "bindDouble[3, 1.5]", "bindString[4, s]", "bindBlob[5, [9]]"), bound);
        query.release();
        // A pooled query sized for six arguments serves a request for three and takes the new SQL
        // and count. It is not released again, so the pool is empty before the loop.
        assertSame(query, SqliteQuery.acquire("SELECT ?", 3));
        assertEquals("SELECT ?", query.getSql());
        assertEquals(3, query.getArgCount());
        // No pooled query is big enough for the next count, so each pass adds one: sizes run 1 to
        // 15. Releasing the sixteenth trims the pool to ten entries whose largest key is 10.
        for (int i = 1; i <= 16; i++) {
            SqliteQuery.acquire("", i).release();
            assertEquals(i < 16 ? i : 10, SqliteQuery.pool.size());
        }
        assertEquals(10, (int) SqliteQuery.pool.lastKey());
    }
}
