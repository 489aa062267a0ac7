// Part of the WCDB stand-in (see SQLiteDatabase): WCDB's SQL error, a subtype of the platform's so
// that either catch takes it.
package com.tencent.wcdb.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
