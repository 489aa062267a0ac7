package com.syvevel.im.provider;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.syvevel.im.YjbApplication;

/**
 * 消息记录里面使用的columns
 */
public class ChatContract {

    /**
     * 内容提供者的标识
     */
    public static final String AUTHORITY = "com.syvevel.im.contentProvider";

    /**
     * 内容提供者的URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * 数据库的名称
     */
    public static final String DATABASE_NAME = "YJBIM.db";

    /**
     * 数据库版本
     */
    public static final int DATABASE_VERSION = 1;

    public static final String VENDOR = "syvevel";

    // 表名
    public static final String TABLE_MESSAGE = "chat_message"; // 消息记录表名

    /**
     * Uri 类型匹配
     */
    public static final int MESSAGE = 0;            // 消息记录
    /**
     * These codes must stay distinct, since the provider switches on them directly.
     */
    public static final int MESSAGE_ID = 1;         // 指定的消息
    public static final int LIST = 2;               // 消息列表
    public static final int LIST_ID = 3;               // 指定的消息列表数据

    /**
     * 获取和设置CP的数据表内容列
     */
    public static final String[] MESSAGE_COLUMNS = new String[]{
            BaseColumns._ID, "user_id", "icon", "is_coming", "message", "nickname", "nick", "msglist_remark",
            "readed", "isSend", "isVideo", "isPicOrVideosend", "isPicOrVideocoming", "real_image", "msg_type",
            "froUser", "type", "image", "toUser", "yjbdate", "touserid", "frouserid", "is_send_red_pkg",
            "is_received_red_pkg", "headImg", "group_title", "friend_remark", "user_name", "share_tilte",
            "blog_url", "send_share_msg", "come_share_msg", "send_card_msg", "come_card_msg",
            "isPicCaptchaComing", "isReffCodeComing", "isSendStaus", "revocation_msg", "IS_PIC_MSG_SEND",
            "IS_PIC_MSG_COME", "IS_VIDEO_MSG_SEND", "IS_VIDEO_MSG_COME", "IS_VOICE_MSG_SEND",
            "IS_VOICE_MSG_COME", "file_size", "voice_read", "get_read_pkg", "isGetRedPkgTipscCome",
            "group_nick_name", "group_build_come_tip", "group_build_send_tip", "ad_red_pkg",
            "pic_emotion_come", "pic_emotion_send", "task_id", "group_img", "trans_money_send",
            "trans_money_recv", "video_thumbnail", "video_addr_url", "share_contact_2friend_send",
            "share_contact_2friend_recv", "red_pkg_sender", "audio_msg_recv", "audio_msg_send",
            "audio_addr", "msg_id"};

    /**
     * 列表数据查询的字段名
     */
    public static final String[] LIST_COLUMNS = new String[]{
            BaseColumns._ID, "user_id", "froUser", "toUser", "message", "frouserid", "touserid",
            "msg_type", "type", "nick", "friend_remark", "readed", "msg_id", "group_nick_name","yjbdate"};


    /**
     * 资源匹配器
     */
    public static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH makes match() return -1 for unknown URIs, which every provider switch rejects
        // in its default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Reading MessageColumns.PATH here loads its TABLE_NAME from the current user id. For
        // example, user 1001 gives the paths "_1001" and "_1001/#". As static finals they stay
        // fixed for the rest of the process.
        URI_MATCHER.addURI(AUTHORITY, MessageColumns.PATH, MESSAGE);
        // "#" matches a single numeric segment, so ID codes are returned only for URIs ending in
        // digits.
        URI_MATCHER.addURI(AUTHORITY, MessageColumns.PATH_WITH_ID, MESSAGE_ID);
        // For user 1001 the list paths are "_msglistinfo_1001" and "_msglistinfo_1001/#".
        URI_MATCHER.addURI(AUTHORITY, ListColumns.PATH, LIST);
        URI_MATCHER.addURI(AUTHORITY, ListColumns.PATH_WITH_ID, LIST_ID);
    }

    /**
     * 消息记录表的字段设置
     */
    public static final class MessageColumns implements BaseColumns {

        /**
         * The name of the table
         */
        public static final String TABLE_NAME = "_" + YjbApplication.getInstance().getSpUtil().getUserId();

        /**
         * The path of the queries with result are Messages
         */
        public static final String PATH = TABLE_NAME;

        /**
         * The path to query a single {@link MessageColumns} with a combination of _id and {@link #TABLE_NAME} in Uri.
         */
        public static final String PATH_WITH_ID = TABLE_NAME + "/#";

        /**
         * The {@link Uri} to query Messages
         */
        public static final Uri CONTENT_URI = ChatContract.CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.syvevel." + PATH;

        /**
         * The mime type of a directory of items.
         */
        public static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.syvevel." + PATH;

        /**
         * Build a {@link Uri} to represent a _id.
         */
        public static Uri uriForId(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

    }

    /**
     * 列表表的字段设置
     */
    public static final class ListColumns implements BaseColumns {

        /**
         * The id of talking list
         */
        public static final String MSGLIST_ID = "msglist_id";
        /**
         * The name of the table
         */
        public static final String TABLE_NAME = "_msglistinfo_" + YjbApplication.getInstance().getSpUtil().getUserId();

        /**
         * The path of the queries with result are list entries
         */
        public static final String PATH = TABLE_NAME;

        /**
         * The path to query a single {@link ListColumns} with a combination of _id and {@link #TABLE_NAME} in Uri.
         */
        public static final String PATH_WITH_ID = TABLE_NAME + "/#";

        /**
         * The {@link Uri} to query list entries
         */
        public static final Uri CONTENT_URI = ChatContract.CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.syvevel." + PATH;

        /**
         * The mime type of a directory of items.
         */
        public static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.syvevel." + PATH;

        /**
         * Build a {@link Uri} to represent a _id.
         */
        public static Uri uriForId(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }
}
