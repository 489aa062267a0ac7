// Part of the WCDB stand-in (see com.tencent.wcdb.database.SQLiteDatabase): MasterInfo.save keeps
// a copy of the schema (the sqlite_master rows) in a file, for repair. The key is taken and not
// used, since the stand-in has no cipher.
package com.tencent.wcdb.repair;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class RepairKit {

    public static class MasterInfo {
        /** Writes one line per schema entry: type, name, table and SQL, tab-separated. */
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            try (Cursor c = db.rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master", null);
                 Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
                while (c.moveToNext()) {
                    for (int i = 0; i < 4; i++) {
                        String v = c.getString(i);
                        w.write(v == null ? "" : v.replace('\n', ' ').replace('\t', ' '));
                        w.write(i < 3 ? '\t' : '\n');
                    }
                }
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
    }
}
