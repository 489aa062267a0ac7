/*
 * Holds the constants that name the app's content provider endpoints and the columns of the cached
 * dynamic tables, so callers such as DynamicDao work with shared strings instead of literals. Each
 * nested class pairs a provider authority with a path and builds a content URI from them once,
 * when the class loads. The four dynamic classes also list the same 27 column names, which match
 * the columns DynamicDbHelper creates. The shared UriMatcher is filled in a static block and maps
 * only the coin_list and account_book paths, under the coin list authority, to integer codes.
 */
package com.syvevel.im.dao;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DynamicContract {

    /**
     * Same string as CoinListColumns.AUTHORITY and AccountBookColumns.AUTHORITY. The matcher
     * entries below are registered under this field, so changing one copy without the others makes
     * those URIs stop matching.
     */
    public static final String AUTHORITY = "com.syvevel.im.dao.CoinListContentProvider";

    /**
     * Starts with NO_MATCH (-1) as the result for the root and for any URI not added below. For
     * example, match() on the hot_dynamic CONTENT_URI returns -1, because that authority and path
     * are never registered here.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int COIN_LIST_CODE = 1;
    public static final int ACCOUNT_BOOK_CODE = 2;

    public DynamicContract() {
    }

    static {
        // Runs once when the class is first loaded, so the matcher is filled before any code can
        // read URI_MATCHER. Only these two paths are registered; no dynamic path is added.
        URI_MATCHER.addURI(AUTHORITY, CoinListColumns.PATH, COIN_LIST_CODE);
        URI_MATCHER.addURI(AUTHORITY, AccountBookColumns.PATH,ACCOUNT_BOOK_CODE);
    }


    /**
     * Column holder for the coin list endpoint. Implementing BaseColumns supplies the _ID ("_id")
     * and _COUNT constants, and no further column names are declared here.
     */
    public static abstract class CoinListColumns implements BaseColumns {
        public static final String PATH = "coin_list";
        public static final String AUTHORITY = "com.syvevel.im.dao.CoinListContentProvider";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    }

    /**
     * Same shape as CoinListColumns and under the same authority, but for the account_book path,
     * which URI_MATCHER maps to ACCOUNT_BOOK_CODE.
     */
    public static abstract class AccountBookColumns implements BaseColumns {
        public static final String PATH = "account_book";
        public static final String AUTHORITY = "com.syvevel.im.dao.CoinListContentProvider";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    }


    /**
     * Endpoint for the friend list, under an authority of its own. It declares no column names
     * beyond those from BaseColumns and is not registered in URI_MATCHER.
     */
    public static abstract class FriendListColumns implements BaseColumns {
        public static final String AUTHORITY = "com.syvevel.im.dao.FriendListContentProvider";

        public static final String PATH = "_friendlistinfo_";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    }

    /**
     * Endpoint and column names for the hot_dynamic table. PATH is also the key DynamicDao
     * switches on to choose this CONTENT_URI, and it equals the table name in DynamicDbHelper's
     * create statement.
     */
    public static abstract class HotDynamicColumns implements BaseColumns {
        public static final String AUTHORITY = "com.syvevel.im.dao.CircleHotContentProvider";

        public static final String PATH = "hot_dynamic";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);

        /**
         * Each value must equal a column name in DynamicDbHelper's CREATE statements, since these
         * strings serve as column keys. The same list is repeated word for word in the three other
         * dynamic classes, so renaming a column means editing all four classes and the SQL.
         */
        public static final String USER_ID = "user_id";
        public static final String TYPE = "type";
        /**
         * infoId is declared UNIQUE in each dynamic table, so no two rows of one table can share a
         * value for it.
         */
        public static final String INFO_ID = "infoId";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String DIG = "dig";
        public static final String BLOG_URL = "blog_url";
        public static final String HONGBAO_ID = "hongbao_id";
        public static final String COMMENT1_COUNT = "commen1count";
        public static final String COMMENT2_COUNT = "commen2count";
        public static final String COMMENT3_COUNT = "commen3count";
        public static final String STATUS = "status";
        public static final String REMARK = "remark";
        /**
         * create_time and love_cnt are INTEGER columns in the tables. Every other name in this
         * list maps to a TEXT column, so values written under those names are kept as text.
         */
        public static final String CREATE_TIME = "create_time";
        public static final String IS_STICKED = "is_sticked";
        public static final String IMG_LIST = "img_list";
        public static final String SMALL_IMG_LIST = "small_img_list";
        public static final String USER_NAME = "user_name";
        public static final String NICK_NAME = "nick_name";
        public static final String IMAGE = "image";
        public static final String MARK_NAME = "mark_name";
        public static final String LOVE_CNT = "love_cnt";
        public static final String REVIEW_CNT = "review_cnt";
        public static final String REWARD_CNT = "reward_cnt";
        public static final String IS_LOVE = "is_love";
        public static final String LOVE_TYPE = "love_type";
        public static final String IS_HONGBAO = "is_hongbao";

    }

    /**
     * Same 27 column names as HotDynamicColumns, but reached through a separate authority and the
     * all_dynamic path, which is also the table name.
     */
    public static abstract class AllDynamicColumns implements BaseColumns {
        public static final String AUTHORITY = "com.syvevel.im.dao.CircleAllContentProvider";

        public static final String PATH = "all_dynamic";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);

        /**
         * These strings must stay in step with the all_dynamic CREATE statement and with the
         * matching fields of the other three dynamic classes.
         */
        public static final String USER_ID = "user_id";
        public static final String TYPE = "type";
        public static final String INFO_ID = "infoId";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String DIG = "dig";
        public static final String BLOG_URL = "blog_url";
        public static final String HONGBAO_ID = "hongbao_id";
        public static final String COMMENT1_COUNT = "commen1count";
        public static final String COMMENT2_COUNT = "commen2count";
        public static final String COMMENT3_COUNT = "commen3count";
        public static final String STATUS = "status";
        public static final String REMARK = "remark";
        public static final String CREATE_TIME = "create_time";
        public static final String IS_STICKED = "is_sticked";
        public static final String IMG_LIST = "img_list";
        public static final String SMALL_IMG_LIST = "small_img_list";
        public static final String USER_NAME = "user_name";
        public static final String NICK_NAME = "nick_name";
        public static final String IMAGE = "image";
        public static final String MARK_NAME = "mark_name";
        public static final String LOVE_CNT = "love_cnt";
        public static final String REVIEW_CNT = "review_cnt";
        public static final String REWARD_CNT = "reward_cnt";
        public static final String IS_LOVE = "is_love";
        public static final String LOVE_TYPE = "love_type";
        public static final String IS_HONGBAO = "is_hongbao";
    }

    /**
     * Same column set again, for the friend_dynamic path and table, under its own authority.
     */
    public static abstract class FriendDynamicColumns implements BaseColumns {
        public static final String AUTHORITY = "com.syvevel.im.dao.CircleFriendContentProvider";

        public static final String PATH = "friend_dynamic";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);

        /**
         * As in the other dynamic classes, these strings must keep matching the friend_dynamic
         * column names in DynamicDbHelper.
         */
        public static final String USER_ID = "user_id";
        public static final String TYPE = "type";
        public static final String INFO_ID = "infoId";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String DIG = "dig";
        public static final String BLOG_URL = "blog_url";
        public static final String HONGBAO_ID = "hongbao_id";
        public static final String COMMENT1_COUNT = "commen1count";
        public static final String COMMENT2_COUNT = "commen2count";
        public static final String COMMENT3_COUNT = "commen3count";
        public static final String STATUS = "status";
        public static final String REMARK = "remark";
        public static final String CREATE_TIME = "create_time";
        public static final String IS_STICKED = "is_sticked";
        public static final String IMG_LIST = "img_list";
        public static final String SMALL_IMG_LIST = "small_img_list";
        public static final String USER_NAME = "user_name";
        public static final String NICK_NAME = "nick_name";
        public static final String IMAGE = "image";
        public static final String MARK_NAME = "mark_name";
        public static final String LOVE_CNT = "love_cnt";
        public static final String REVIEW_CNT = "review_cnt";
        public static final String REWARD_CNT = "reward_cnt";
        public static final String IS_LOVE = "is_love";
        public static final String LOVE_TYPE = "love_type";
        public static final String IS_HONGBAO = "is_hongbao";

    }

    /**
     * Same column set for the mine_dynamic path and table, under its own authority. DynamicDao
     * treats it exactly like the other three.
     */
    public static abstract class MineDynamicColumns implements BaseColumns {
        public static final String AUTHORITY = "com.syvevel.im.dao.CircleMineContentProvider";

        public static final String PATH = "mine_dynamic";
        public static final String SCHEME = "content";
        public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);

        /**
         * As in the other dynamic classes, these strings must keep matching the mine_dynamic
         * column names in DynamicDbHelper.
         */
        public static final String USER_ID = "user_id";
        public static final String TYPE = "type";
        public static final String INFO_ID = "infoId";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String DIG = "dig";
        public static final String BLOG_URL = "blog_url";
        public static final String HONGBAO_ID = "hongbao_id";
        public static final String COMMENT1_COUNT = "commen1count";
        public static final String COMMENT2_COUNT = "commen2count";
        public static final String COMMENT3_COUNT = "commen3count";
        public static final String STATUS = "status";
        public static final String REMARK = "remark";
        public static final String CREATE_TIME = "create_time";
        public static final String IS_STICKED = "is_sticked";
        public static final String IMG_LIST = "img_list";
        public static final String SMALL_IMG_LIST = "small_img_list";
        public static final String USER_NAME = "user_name";
        public static final String NICK_NAME = "nick_name";
        public static final String IMAGE = "image";
        public static final String MARK_NAME = "mark_name";
        public static final String LOVE_CNT = "love_cnt";
        public static final String REVIEW_CNT = "review_cnt";
        public static final String REWARD_CNT = "reward_cnt";
        public static final String IS_LOVE = "is_love";
        public static final String LOVE_TYPE = "love_type";
        public static final String IS_HONGBAO = "is_hongbao";
    }

}
