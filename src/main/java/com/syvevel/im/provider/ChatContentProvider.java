/*
 * Exposes two SQLite tables, chat messages and the message list, through the ContentProvider
 * interface, routing each call by the code that ChatContract.URI_MATCHER returns for the URI.
 * MESSAGE and LIST address a whole table, while MESSAGE_ID and LIST_ID address rows by the
 * trailing numeric id. Every operation opens the database afresh through the helper set in
 * onCreate and keeps it in a shared field. Writes post notifyChange on the request URI, and query
 * registers that same URI on the cursor it returns, so observers of that URI are told to reload.
 * Unmatched URIs throw IllegalArgumentException, except in bulkInsert, which passes them to the
 * base class.
 */
package com.syvevel.im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.log.Logger;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteException;
import com.syvevel.im.dao.im.MessageDbHelper;

public class ChatContentProvider extends ContentProvider {
    private static final String TAG = ChatContentProvider.class.getSimpleName();
    /**
     * Obtained once in onCreate, which the framework runs before any other call, and used by every
     * operation to open the database.
     */
    private MessageDbHelper dbHelper;
    /**
     * Reassigned by each operation to the writable or readable database it has just opened; no
     * method relies on a value left by an earlier call.
     */
    private SQLiteDatabase database;

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        // Delegates to queryInternal, whose WCDB cursor is returned here as an android Cursor.
        return queryInternal(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public boolean onCreate() {
        // 内容提供者被创建的时候会执行这个方法  初始化数据库
        dbHelper = MessageDbHelper.getInstance(getContext());
        // No database is opened here; each later operation opens it through getWritableDatabase or
        // getReadableDatabase.
        return true;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // 从cp中插入数据数据  外部传入 URI然后对应封装ContentValues的值
        // 解析uri 获取数据表类型
        int code = ChatContract.URI_MATCHER.match(uri);
        // 打开数据库
        database = dbHelper.getWritableDatabase();
        Uri itemUri = null;
        // Only the two table URIs accept inserts; an id URI such as the message URI with /7
        // appended falls to default and throws.
        switch (code) {
            // Like the LIST branch, a successful insert here sends a change notification.
            case ChatContract.MESSAGE:
                // 使用sqLiteDatabase 操作数据库插入值
                long msgId = database.insert(ChatContract.MessageColumns.TABLE_NAME, null, values);
                // There are three outcomes: a positive row id notifies and builds the item URI, so
                // row 42 becomes the message CONTENT_URI with /42 appended; -1 throws; any other
                // value leaves itemUri null, so the caller gets null and no notification is sent.
                if (msgId > 0) {
                    getContext().getContentResolver().notifyChange(uri, null); // 发送更新通知
                    // 将id以字符串形式拼接在uri后面
                    itemUri = ChatContract.MessageColumns.uriForId(msgId);
                    Logger.log(TAG, "插入消息数据成功:itemUri=" + itemUri.toString());
                } else if (msgId == -1) {
                    throw new SQLiteException("Failed to insert values into table message.");
                }
                break;
            // CONFLICT_REPLACE removes an existing row that clashes on a unique or primary key and
            // then inserts the new one, so re-inserting a list entry with a known _id overwrites
            // it instead of failing; _ID is the null-column hack used when values is empty.
            case ChatContract.LIST:
                // 使用sqLiteDatabase 操作数据库插入值
                // 当有主键冲突的时候直接替换
                long msgListId = database.insertWithOnConflict(ChatContract.ListColumns.TABLE_NAME,
                        ChatContract.ListColumns._ID, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (msgListId > 0) {
                    getContext().getContentResolver().notifyChange(uri, null); // 发送更新通知

                    // 将id以字符串形式拼接在uri后面
                    itemUri = ChatContract.ListColumns.uriForId(msgListId);
                    Logger.log(TAG, "插入列表数据成功:itemUri=" + itemUri.toString() + " rowId=" + msgListId);
                } else if (msgListId == -1) {
                    throw new SQLiteException("Failed to insert values into table message.");
                }
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return itemUri;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // 从cp中删除数据
        // 解析uri 获取数据表类型
        int code = ChatContract.URI_MATCHER.match(uri);
        int rowsDeleted = 0;

        database = dbHelper.getWritableDatabase();

        switch (code) {
            case ChatContract.MESSAGE:
                // 按条件删除消息表数据
                rowsDeleted = database.delete(ChatContract.MessageColumns.TABLE_NAME, selection, selectionArgs);
                break;
            // The id is the last path segment, which the matcher's # pattern only accepts as
            // digits; the caller's selection and selectionArgs are ignored in this branch.
            case ChatContract.MESSAGE_ID:
                // 删除指定id的数据表记录
                rowsDeleted = database.delete(ChatContract.MessageColumns.TABLE_NAME, "_id LIKE ?",
                        new String[]{uri.getLastPathSegment()});
                break;
            case ChatContract.LIST:
                // 按条件删除列表表数据
                rowsDeleted = database.delete(ChatContract.ListColumns.TABLE_NAME, selection, selectionArgs);
                break;
            // Follows the same rule as MESSAGE_ID, against the list table: the caller's selection
            // is not applied.
            case ChatContract.LIST_ID:
                // 删除指定id的数据表记录
                rowsDeleted = database.delete(ChatContract.ListColumns.TABLE_NAME, "_id LIKE ?",
                        new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        if (rowsDeleted < 0) {
            throw new SQLiteException("Failed to delete message!");
        } else {
            // The notification fires even when zero rows matched, so observers of this URI hear of
            // every delete call.
            getContext().getContentResolver().notifyChange(uri, null); // 发送更新通知
        }
        return rowsDeleted;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        int code = ChatContract.URI_MATCHER.match(uri);
        int rowIdUpdated = 0;
        database = dbHelper.getWritableDatabase();
        switch (code) {
            case ChatContract.MESSAGE:
                // 更新多条数据
                rowIdUpdated = database
                        .update(ChatContract.MessageColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
            // The id is a digits-only path segment, so it is joined into the SQL text. A caller
            // selection is appended in parentheses with AND, e.g. "_id=5 AND (readed=0)", and selectionArgs only
            // bind the caller's placeholders.
            case ChatContract.MESSAGE_ID:
                // 更新一条制定id的数据
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowIdUpdated = database.update(ChatContract.MessageColumns.TABLE_NAME, values, "_id=" + id,
                            null);
                } else {
                    rowIdUpdated = database.update(ChatContract.MessageColumns.TABLE_NAME, values, "_id=" + id
                                    + " AND (" + selection + ")", selectionArgs);
                }
                break;
            case ChatContract.LIST:
                // 更新多条数据
                rowIdUpdated = database
                        .update(ChatContract.ListColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
            // Builds the WHERE clause the same way as MESSAGE_ID: with id 9 and selection readed=0
            // it becomes _id=9 AND (readed=0).
            case ChatContract.LIST_ID:
                // 更新一条制定id的数据
                String id1 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowIdUpdated = database.update(ChatContract.ListColumns.TABLE_NAME, values, "_id=" + id1,
                            null);
                } else {
                    rowIdUpdated = database.update(ChatContract.ListColumns.TABLE_NAME, values, "_id=" + id1
                                    + " AND (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        if (rowIdUpdated < 0) {
            throw new SQLiteException("Failed to update the Message ");
        } else {
            // As in delete, a change is announced even when zero rows were updated.
            getContext().getContentResolver().notifyChange(uri, null); // 发送更新通知
        }
        return rowIdUpdated;
    }

    @Override
    public String getType(final Uri uri) {
        // 单纯的获取uri对应的类型
        String type;
        // Table URIs map to the dir MIME type and id URIs to the item type, each ending in the
        // table path, so MESSAGE_ID gives vnd.android.cursor.item/vnd.syvevel. followed by the
        // message table name.
        switch (ChatContract.URI_MATCHER.match(uri)) {
            case ChatContract.MESSAGE:
                type = ChatContract.MessageColumns.CONTENT_TYPE_DIR;
                break;
            case ChatContract.MESSAGE_ID:
                type = ChatContract.MessageColumns.CONTENT_TYPE_ITEM;
                break;
            case ChatContract.LIST:
                type = ChatContract.ListColumns.CONTENT_TYPE_DIR;
                break;
            case ChatContract.LIST_ID:
                type = ChatContract.ListColumns.CONTENT_TYPE_ITEM;
                break;

            default:
                throw new IllegalArgumentException("Wrong URI:" + uri);
        }
        return type;
    }

    /**
     * Serves query() on a readable database and is public, typed to return the WCDB cursor itself.
     */
    public com.tencent.wcdb.Cursor queryInternal(final Uri uri, final String[] projection, final String selection,
                                                 final String[] selectionArgs, final String sortOrder) {
        // 从cp中查询数据
        //  投射到查询结果中的字段 projection
        //  selection 删选条件
        //  selectionArgs 选择参数
        //  SortOrder 排序
        int code = ChatContract.URI_MATCHER.match(uri);
        com.tencent.wcdb.Cursor cursor = null;
        database = dbHelper.getReadableDatabase();
        switch (code) {
            case ChatContract.MESSAGE:
                // 查询消息表数据
                cursor = database.query(ChatContract.MessageColumns.TABLE_NAME, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ChatContract.MESSAGE_ID:
                // 查询一条制定id的消息记录
                String id = uri.getLastPathSegment();
                // Only the id from the path filters rows here; the caller's selection and
                // selectionArgs are not used, though sortOrder is passed through.
                cursor = database.query(ChatContract.MessageColumns.TABLE_NAME, projection, "_id LIKE ?",
                        new String[]{String.valueOf(id)}, null, null, sortOrder);

                break;
            case ChatContract.LIST:
                // 查询列表表数据
                cursor = database.query(ChatContract.ListColumns.TABLE_NAME, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case ChatContract.LIST_ID:
                // 查询一条制定id的列表数据
                String id1 = uri.getLastPathSegment();
                cursor = database.query(ChatContract.ListColumns.TABLE_NAME, projection, "_id LIKE ?",
                        new String[]{String.valueOf(id1)}, null, null, sortOrder);

                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        //设置Cursor访问的ContentProvider中的内容发生改变后的通知uri
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Counts only the rows whose insert did not return -1; this count is the return value.
        int numValues = 0;
        int code = ChatContract.URI_MATCHER.match(uri);
        database = dbHelper.getWritableDatabase();
        switch (code) {
            case ChatContract.MESSAGE:
                // All rows share one transaction, and notifyChange is posted once after the loop
                // rather than once per row. If any insert throws, endTransaction runs without the
                // success mark and the whole batch is rolled back.
                database.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        long msgId = database.insert(ChatContract.MessageColumns.TABLE_NAME, null, cv);
                        if (msgId != -1) {
                            numValues ++;
                        }
                    }
                    database.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null); // 发送更新通知
                } finally {
                    database.endTransaction();
                }
                break;
            // Unlike the LIST branch of insert, this uses a plain insert, so a row with an
            // existing key is not replaced; its insert returns -1 and it is left out of the count.
            case ChatContract.LIST:
                database.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        long msgId = database.insert(ChatContract.ListColumns.TABLE_NAME, null, cv);
                        if (msgId != -1) {
                            numValues ++;
                        }
                    }
                    database.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null); // 发送更新通知
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                // Id URIs and unknown URIs go to the base implementation, which calls insert once
                // per value; insert then throws IllegalArgumentException for them.
                return super.bulkInsert(uri, values);
        }
        return numValues;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.log(TAG, "--->>" + method);
        // Ignores arg and extras and returns a Bundle holding the single key returnCall, whatever
        // the method name is.
        Bundle bundle = new Bundle();
        bundle.putString("returnCall", "call被执行了");
        return bundle;
    }
}
