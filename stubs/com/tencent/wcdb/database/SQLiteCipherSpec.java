// Part of the WCDB stand-in (see SQLiteDatabase): cipher settings, taken and not used, since the
// platform's SQLite has no cipher.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int kdfIteration;
    public boolean hmacEnabled = true;
}
