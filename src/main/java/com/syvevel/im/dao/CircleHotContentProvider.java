/*
 * Serves the hot_dynamic table, from the database opened through DynamicDbHelper, as a content
 * provider with one authority and path. That exact URI is the only match; any other URI returns
 * null or 0 without touching the table. Unlike the other dynamic providers, queries are ordered by
 * love_cnt descending rather than by time. Cursors are registered for change notification, and
 * inserts, deletes and row-changing updates call notifyChange on the same URI.
 */
package com.syvevel.im.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 热门动态 ContentProvider
 */
public class CircleHotContentProvider extends ContentProvider {
    /**
     * The sole match code. Any URI other than hot_dynamic under this authority matches NO_MATCH
     * and reaches the empty default branches.
     */
    private static final int MATCH_CODE = 1;
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.syvevel.im.dao.CircleHotContentProvider", "hot_dynamic", MATCH_CODE);
    }

    private DynamicDbHelper dbHelper;
    @Override
    public boolean onCreate() {
        // Only creates the helper; each operation opens the database itself.
        dbHelper =new DynamicDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = null;
        switch (uriMatcher.match(uri)){
            case MATCH_CODE:
                // The caller's sortOrder is dropped: rows come highest love_cnt first. Ties have
                // no defined order here, since no second sort key is given.
                result = db.query("hot_dynamic",projection,selection,selectionArgs,null,null,"love_cnt DESC");
                break;
            default:
        }
        if(result!=null){
            // Registers the URI so that notifyChange calls on it reach this cursor's observers.
            result.setNotificationUri(getContext().getContentResolver(),uri);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)){
            case MATCH_CODE:
                // A directory MIME type for the collection; null is returned for any other URI.
                type = "vnd.android.cursor.dir/vnd.com.syvevel.im.dao.CircleHotContentProviderhot_dynamic";
                break;
            default:
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri result = null;
        switch (uriMatcher.match(uri)){
            case MATCH_CODE:
                // Rows clashing on a unique key are replaced through CONFLICT_REPLACE. A failed
                // insert yields id -1, so the returned URI ends in /hot_dynamic/-1.
                long id = db.insertWithOnConflict("hot_dynamic",null,values, SQLiteDatabase.CONFLICT_REPLACE);
                result = Uri.parse("content://com.syvevel.im.dao.CircleHotContentProvider/hot_dynamic/"+id);
                break;
            default:
        }
        // Observers are notified even when the URI did not match and no insert happened.
        getContext().getContentResolver().notifyChange(uri,null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = 0;
        switch (uriMatcher.match(uri)){
            case MATCH_CODE:
                rows = db.delete("hot_dynamic",selection,selectionArgs);
                break;
            default:
        }
        // The notification is sent regardless of how many rows were deleted, including zero.
        getContext().getContentResolver().notifyChange(uri,null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = 0;
        switch (uriMatcher.match(uri)){
            case MATCH_CODE:
                rows = db.update("hot_dynamic",values,selection,selectionArgs);
                break;
            default:
        }
        // Only a non-zero row count triggers notification here, unlike insert and delete.
        if(rows>0){
            getContext().getContentResolver().notifyChange(uri,null);
        }
        return rows;
    }
}
