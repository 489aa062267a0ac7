/*
 * Creates and versions the SQLite file that holds the four dynamic tables hot_dynamic,
 * all_dynamic, friend_dynamic and mine_dynamic, each with the same 28 columns. SQLiteOpenHelper
 * calls onCreate when the file does not exist yet, and onUpgrade when DATABASE_VERSION is higher
 * than the version stored in the file. onUpgrade drops every table and then reruns onCreate. The
 * table and column names mirror the PATH and column constants in DynamicContract.
 */
package com.syvevel.im.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DynamicDbHelper extends SQLiteOpenHelper {
    /**
     * This number is stored in the database file. Raising it makes the next open run onUpgrade,
     * which throws away all cached rows instead of migrating them.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "yjq.db";

    public DynamicDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * IF EXISTS lets each drop succeed even when its table is missing, so an upgrade of a file
     * that lacks some tables still completes.
     */
    public static final String DROP_HOT_DYNAMIC = "DROP TABLE IF EXISTS " + "hot_dynamic";
    public static final String DROP_ALL_DYNAMIC = "DROP TABLE IF EXISTS "+ "all_dynamic";
    public static final String DROP_FRIEND_DYNAMIC = "DROP TABLE IF EXISTS "+"friend_dynamic";
    public static final String DROP_MINE_DYNAMIC = "DROP TABLE IF EXISTS "+"mine_dynamic";

    /**
     * _id holds the BaseColumns._ID value that cursor consumers expect, and AUTOINCREMENT stops
     * ids of deleted rows from being reused. infoId is UNIQUE, so a second row with an existing
     * infoId violates the constraint. Only create_time and love_cnt are INTEGER. Under SQLite's
     * type affinity, numbers written to the other columns are stored as text, and text sorts
     * differently from numbers.
     */
    public static final String CREATE_HOT_DYNAMIC = "CREATE table IF NOT EXISTS "
            + "hot_dynamic"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "infoId TEXT unique, "
            + "user_id TEXT, "
            + "type TEXT ,"
            + "title TEXT , "
            + "content TEXT , "
            + "dig TEXT , "
            + "blog_url TEXT , "
            + "hongbao_id TEXT , "
            + "commen1count TEXT , "
            + "commen2count TEXT , "
            + "commen3count TEXT , "
            + "status TEXT , "
            + "remark TEXT , "
            + "create_time INTEGER , "
            + "is_sticked TEXT , "
            + "img_list TEXT , "
            + "small_img_list TEXT , "
            + "user_name TEXT , "
            + "nick_name TEXT , "
            + "image TEXT , "
            + "mark_name TEXT , "
            + "love_cnt INTEGER , "
            + "review_cnt TEXT , "
            + "reward_cnt TEXT , "
            + "is_love TEXT , "
            + "love_type TEXT , "
            + "is_hongbao TEXT) ";
    /**
     * Column list identical to CREATE_HOT_DYNAMIC, with only the table name changed. A column
     * change must be repeated in all four statements and in DynamicContract.
     */
    public static final String CREATE_ALL_DYNAMIC = "CREATE table IF NOT EXISTS "
            + "all_dynamic"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "infoId TEXT unique, "
            + "user_id TEXT, "
            + "type TEXT ,"
            + "title TEXT , "
            + "content TEXT , "
            + "dig TEXT , "
            + "blog_url TEXT , "
            + "hongbao_id TEXT , "
            + "commen1count TEXT , "
            + "commen2count TEXT , "
            + "commen3count TEXT , "
            + "status TEXT , "
            + "remark TEXT , "
            + "create_time INTEGER , "
            + "is_sticked TEXT , "
            + "img_list TEXT , "
            + "small_img_list TEXT , "
            + "user_name TEXT , "
            + "nick_name TEXT , "
            + "image TEXT , "
            + "mark_name TEXT , "
            + "love_cnt INTEGER , "
            + "review_cnt TEXT , "
            + "reward_cnt TEXT , "
            + "is_love TEXT , "
            + "love_type TEXT , "
            + "is_hongbao TEXT) ";
    /**
     * Same schema for friend_dynamic; keep it in step with the other three statements.
     */
    public static final String CREATE_FRIEND_DYNAMIC = "CREATE table IF NOT EXISTS "
            + "friend_dynamic"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "infoId TEXT unique, "
            + "user_id TEXT, "
            + "type TEXT ,"
            + "title TEXT , "
            + "content TEXT , "
            + "dig TEXT , "
            + "blog_url TEXT , "
            + "hongbao_id TEXT , "
            + "commen1count TEXT , "
            + "commen2count TEXT , "
            + "commen3count TEXT , "
            + "status TEXT , "
            + "remark TEXT , "
            + "create_time INTEGER , "
            + "is_sticked TEXT , "
            + "img_list TEXT , "
            + "small_img_list TEXT , "
            + "user_name TEXT , "
            + "nick_name TEXT , "
            + "image TEXT , "
            + "mark_name TEXT , "
            + "love_cnt INTEGER , "
            + "review_cnt TEXT , "
            + "reward_cnt TEXT , "
            + "is_love TEXT , "
            + "love_type TEXT , "
            + "is_hongbao TEXT) ";
    /**
     * Same schema for mine_dynamic; keep it in step with the other three statements.
     */
    public static final String CREATE_MINE_DYNAMIC = "CREATE table IF NOT EXISTS "
            + "mine_dynamic"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "infoId TEXT unique, "
            + "user_id TEXT, "
            + "type TEXT ,"
            + "title TEXT , "
            + "content TEXT , "
            + "dig TEXT , "
            + "blog_url TEXT , "
            + "hongbao_id TEXT , "
            + "commen1count TEXT , "
            + "commen2count TEXT , "
            + "commen3count TEXT , "
            + "status TEXT , "
            + "remark TEXT , "
            + "create_time INTEGER , "
            + "is_sticked TEXT , "
            + "img_list TEXT , "
            + "small_img_list TEXT , "
            + "user_name TEXT , "
            + "nick_name TEXT , "
            + "image TEXT , "
            + "mark_name TEXT , "
            + "love_cnt INTEGER , "
            + "review_cnt TEXT , "
            + "reward_cnt TEXT , "
            + "is_love TEXT , "
            + "love_type TEXT , "
            + "is_hongbao TEXT) ";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each statement uses IF NOT EXISTS, so running them again on a file that already holds
        // some tables does no harm. The tables do not depend on one another, so their order does
        // not matter.
        sqLiteDatabase.execSQL(CREATE_HOT_DYNAMIC);
        sqLiteDatabase.execSQL(CREATE_ALL_DYNAMIC);
        sqLiteDatabase.execSQL(CREATE_FRIEND_DYNAMIC);
        sqLiteDatabase.execSQL(CREATE_MINE_DYNAMIC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // All four tables are dropped before any is recreated, so every version bump wipes the
        // cache. oldVersion and newVersion are not read, so each upgrade path behaves the same.
        sqLiteDatabase.execSQL(DROP_HOT_DYNAMIC);
        sqLiteDatabase.execSQL(DROP_ALL_DYNAMIC);
        sqLiteDatabase.execSQL(DROP_FRIEND_DYNAMIC);
        sqLiteDatabase.execSQL(DROP_MINE_DYNAMIC);

        // Recreates the tables with the current schema on the same database handle, so the file is
        // usable as soon as onUpgrade returns.
        onCreate(sqLiteDatabase);

    }
}
