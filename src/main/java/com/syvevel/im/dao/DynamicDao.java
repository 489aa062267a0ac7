/*
 * Routes insert, query, delete and update calls to one of four cached dynamic tables through the
 * ContentResolver of the stored Context. Each method takes a table name that must equal one of the
 * PATH constants in DynamicContract's dynamic column classes, and it sends the request to that
 * class's CONTENT_URI. Any other name falls through the switch without touching data. All other
 * arguments reach the resolver unchanged.
 */
package com.syvevel.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DynamicDao {
    /**
     * Every method asks this Context for a ContentResolver afresh, and the DAO keeps the same
     * reference for its whole life.
     */
    Context context;

    public DynamicDao(Context context) {
        this.context = context;
    }


    /**
     * 插入数据
     */
    public void insertDynamic(ContentValues contentValues, String TableName) {
        // The case labels are compile-time constants from DynamicContract, so the string must
        // match exactly, for example "hot_dynamic". A null TableName throws NullPointerException
        // in a String switch, and an unknown name inserts nothing. The Uri returned by insert is
        // discarded, so callers never learn the new row's address.
        switch (TableName) {
            case DynamicContract.HotDynamicColumns.PATH:
                context.getContentResolver().insert(DynamicContract.HotDynamicColumns.CONTENT_URI, contentValues);
                break;
            case DynamicContract.FriendDynamicColumns.PATH:
                context.getContentResolver().insert(DynamicContract.FriendDynamicColumns.CONTENT_URI, contentValues);
                break;
            case DynamicContract.AllDynamicColumns.PATH:
                context.getContentResolver().insert(DynamicContract.AllDynamicColumns.CONTENT_URI, contentValues);
                break;
            case DynamicContract.MineDynamicColumns.PATH:
                context.getContentResolver().insert(DynamicContract.MineDynamicColumns.CONTENT_URI, contentValues);
                break;
        }

    }



    /**
     * 查询数据
     */
    public Cursor queryDynamic(String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder, String TableName) {
        // Stays null when TableName matches no case, and ContentResolver.query can itself return
        // null. Callers must therefore null-check the result, and they must close any non-null
        // cursor.
        Cursor cursor = null;
        switch (TableName) {
            case DynamicContract.HotDynamicColumns.PATH:
                cursor = context.getContentResolver().query(DynamicContract.HotDynamicColumns.CONTENT_URI
                        , projection, selection, selectionArgs, sortOrder);
                break;
            case DynamicContract.FriendDynamicColumns.PATH:
                 cursor = context.getContentResolver().query(DynamicContract.FriendDynamicColumns.CONTENT_URI
                        , projection, selection, selectionArgs, sortOrder);
                break;
            case DynamicContract.AllDynamicColumns.PATH:
                 cursor = context.getContentResolver().query(DynamicContract.AllDynamicColumns.CONTENT_URI,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case DynamicContract.MineDynamicColumns.PATH:
                 cursor = context.getContentResolver().query(DynamicContract.MineDynamicColumns.CONTENT_URI
                        , projection, selection, selectionArgs, sortOrder);
                break;
        }
        return cursor;
    }



    /**
     * 删除数据
     */
    public int deleteDynamic(String selection, String[] selectionArgs, String TableName) {
        // -1 signals that no case matched. This keeps it apart from 0, which is what a matched
        // table returns when the selection hits no rows.
        int deleteCount = -1 ;
        switch (TableName) {
            case DynamicContract.HotDynamicColumns.PATH:
                deleteCount =  context.getContentResolver().delete(DynamicContract.HotDynamicColumns.CONTENT_URI
                        , selection, selectionArgs);
                break;
            case DynamicContract.FriendDynamicColumns.PATH:
                deleteCount = context.getContentResolver().delete(DynamicContract.FriendDynamicColumns.CONTENT_URI
                        , selection, selectionArgs);
                break;
            case DynamicContract.AllDynamicColumns.PATH:
                deleteCount = context.getContentResolver().delete(DynamicContract.AllDynamicColumns.CONTENT_URI,
                        selection, selectionArgs);
                break;
            case DynamicContract.MineDynamicColumns.PATH:
                deleteCount = context.getContentResolver().delete(DynamicContract.MineDynamicColumns.CONTENT_URI
                        , selection, selectionArgs);
                break;
        }
        return deleteCount;
    }
    /**
     * 更新数据
     */
    public  void updateDynamic(ContentValues contentValues, String selection, String[] selectionArgs,String TableName) {
        // The count of updated rows returned by the resolver is dropped, so a caller cannot tell a
        // selection that matched nothing from an unknown table name.
        switch (TableName) {
            case DynamicContract.HotDynamicColumns.PATH:
                context.getContentResolver().update(DynamicContract.HotDynamicColumns.CONTENT_URI, contentValues,
                        selection, selectionArgs);
                break;
            case DynamicContract.FriendDynamicColumns.PATH:
                context.getContentResolver().update(DynamicContract.FriendDynamicColumns.CONTENT_URI, contentValues,
                        selection, selectionArgs);
                break;
            case DynamicContract.AllDynamicColumns.PATH:
                context.getContentResolver().update(DynamicContract.AllDynamicColumns.CONTENT_URI, contentValues,
                        selection, selectionArgs);
                break;
            case DynamicContract.MineDynamicColumns.PATH:
                context.getContentResolver().update(DynamicContract.MineDynamicColumns.CONTENT_URI, contentValues,
                        selection, selectionArgs);
                break;
        }

    }
}
