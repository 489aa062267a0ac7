/*
 * Exposes two tables, coin_list and account_book, to other components through Android's
 * content-provider calls. Each operation asks DynamicContract.URI_MATCHER which table a URI means:
 * match code 1 selects coin_list, code 2 selects account_book, and any other code touches no
 * table. onCreate must have run before any operation, because it fetches the MessageDbHelper that
 * every operation gets its database from. Writes notify observers of the URI, and query registers
 * its cursor on that URI so those notifications reach it.
 */
package com.syvevel.im.dao.im;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.syvevel.im.dao.DynamicContract;

public class CoinListContentProvider extends ContentProvider {

    /**
     * Null until onCreate assigns it; Android calls onCreate before it routes requests to the
     * provider.
     */
    private MessageDbHelper dbHelper;
    /**
     * Code for coin_list URIs; account_book is matched by the literal 0x02 in each switch.
     */
    private static final int matchCode = 0x01;

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int row = 0;
        // An unmatched URI deletes nothing and returns 0.
        switch (DynamicContract.URI_MATCHER.match(uri)) {
            case CoinListContentProvider.matchCode:
                row = db.delete("coin_list", whereClause, whereArgs);
                break;
            case 0x02:
                row = db.delete("account_book", whereClause, whereArgs);
                break;

            default:
                break;
        }
        // Observers are told of a change even when no row was removed, unlike in update.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        // Stays null for a URI the matcher does not know.
        String type = null;
        switch (DynamicContract.URI_MATCHER.match(uri)) {
            case CoinListContentProvider.matchCode:
                // The table name is appended to the provider name, giving the subtype of a
                // directory (many-row) cursor type.
                type = "vnd.android.cursor.dir/vnd.com.syvevel.im.dao.CoinListContentProvider"
                        + "coin_list";
                break;
            case 0x02:
                type = "vnd.android.cursor.dir/vnd.com.syvevel.im.dao.CoinListContentProvider"
                        + "account_book";
                break;

            default:
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returned as null when the URI matches neither table.
        Uri nuri = null;
        long row = 0;
        switch (DynamicContract.URI_MATCHER.match(uri)) {
            case CoinListContentProvider.matchCode:
                // CONFLICT_REPLACE removes a row that clashes on a unique key before inserting, so
                // saving the same coin again overwrites it instead of failing.
                row = db.insertWithOnConflict("coin_list", null, contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // row is the new row id, or -1 when the insert failed; for example, id 7 yields a
                // URI ending in /coin_list/7.
                nuri = Uri.parse("content://com.syvevel.im.dao.CoinListContentProvider/coin_list/"
                        + row);
                break;
            case 0x02:
                row = db.insertWithOnConflict("account_book", null, contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE);
                nuri = Uri.parse("content://com.syvevel.im.dao.CoinListContentProvider/account_book/"
                        + row);
                break;
            default:
                break;
        }
        this.getContext().getContentResolver().notifyChange(uri, null);
        return nuri;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider started; no database work happens here.
        dbHelper = MessageDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (DynamicContract.URI_MATCHER.match(uri)) {
            case CoinListContentProvider.matchCode:
                // Rows come back ordered by _id; the caller's sortOrder is not passed to the
                // query.
                cursor =
                        db.query("coin_list", projection, selection, selectionArgs,
                                null, null, BaseColumns._ID);
                break;
            case 0x02:
                cursor =
                        db.query("account_book", projection, selection,
                                selectionArgs, null, null, BaseColumns._ID);
                break;
            default:
                break;
        }
        // An unmatched URI leaves cursor null, and null is returned unchanged.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int row = 0;
        switch (DynamicContract.URI_MATCHER.match(uri)) {
            case CoinListContentProvider.matchCode:
                row = db.update("coin_list", values, selection, selectionArgs);
                break;
            case 0x02:
                row = db.update("account_book", values, selection, selectionArgs);
                break;
            default:
                break;
        }
        // Notifies only when at least one row changed, so an update that matches nothing wakes no
        // observers.
        if (row > 0) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return row;
    }
}
