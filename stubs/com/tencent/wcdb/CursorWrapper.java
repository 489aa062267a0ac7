// Part of the WCDB stand-in (see com.tencent.wcdb.database.SQLiteDatabase): a platform cursor
// under WCDB's cursor type.
package com.tencent.wcdb;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
