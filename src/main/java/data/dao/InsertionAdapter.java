package data.dao;

import androidx.room.h_2;

import sqlite.SqlStatement;

public abstract class InsertionAdapter<T> extends SharedStatement {
    protected abstract void bind(SqlStatement statement, T obj);

    public InsertionAdapter(h_2 database) {
        super(database);
    }

    /**
     * The statement is released even when binding or the insert throws.
     */
    public final void insert(T t) {
        SqlStatement statement = acquire();
        try {
            bind(statement, t);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
