/*
 * Hands out one shared DatabaseManager, built from the Context of the first getInstance call;
 * later calls return that same object and ignore the Context they pass.
 */
package com.syvevel.im.dao.database;

import android.content.Context;

public class DatabaseManager {

    private static final String databaseName = "test_db";
    private static DatabaseManager instance;
    private Context context;

    public DatabaseManager(Context context) {
        this.context=context;
    }

    /**
     * 单例模式获取数据库管理
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                // Rechecked inside the lock, since another thread may have created it meanwhile.
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }
}
