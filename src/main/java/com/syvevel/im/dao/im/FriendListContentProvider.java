package com.syvevel.im.dao.im;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.syvevel.im.dao.DynamicContract;

/**
 * Serves the address book, the "_friendlistinfo_" table that MessageDbHelper creates, under
 * DynamicContract.FriendListColumns (authority com.syvevel.im.dao.FriendListContentProvider). A
 * contact inserted again under the same user_id replaces the one before. Other uris are refused.
 */
public class FriendListContentProvider extends ContentProvider {
    private static final String TABLE = DynamicContract.FriendListColumns.PATH;
    private static final int FRIENDS = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(DynamicContract.FriendListColumns.AUTHORITY, DynamicContract.FriendListColumns.PATH, FRIENDS);
    }

    private MessageDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = MessageDbHelper.getInstance(getContext());
        return true;
    }

    private static void check(Uri uri) {
        if (URI_MATCHER.match(uri) != FRIENDS) {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long row = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (row == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int rows = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int rows = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        return "vnd.android.cursor.dir/vnd." + DynamicContract.FriendListColumns.AUTHORITY + TABLE;
    }
}
