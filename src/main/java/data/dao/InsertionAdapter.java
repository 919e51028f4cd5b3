/*
 * Runs a single-row insert on a statement shared through Room's SharedSQLiteStatement. It acquires
 * the statement, lets the subclass bind one object's values, executes, and releases the statement
 * in finally even if binding or execution throws.
 */
package data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionAdapter<T> extends SharedSQLiteStatement {
    protected abstract void bind(SupportSQLiteStatement statement, T obj);

    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public final void insert(T t) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, t);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
