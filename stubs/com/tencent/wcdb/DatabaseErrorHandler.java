// Part of the WCDB stand-in (see com.tencent.wcdb.database.SQLiteDatabase).
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
