// Part of the WCDB stand-in (see com.tencent.wcdb.database.SQLiteDatabase).
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
