/*
 * Opens a single encrypted WCDB database for the IM data and builds or upgrades its per-account
 * tables, whose names all end in a suffix read from the app's preferences. getInstance lazily
 * builds one helper with the first passphrase it is given. The base helper then calls onCreate
 * when the file has no schema and onUpgrade when its stored version is below DB_VERSION. onCreate
 * either copies an older plain file into the encrypted one and hands that schema to onUpgrade, or
 * creates the tables and widens them with ALTER TABLE steps. onUpgrade falls through a switch from
 * the old version's case to the end, and guards around it keep task_id, card_'s isSendStaus and
 * the card-message columns from being added twice, since a repeated ADD COLUMN fails.
 */
package com.syvevel.im.dao.im;

import android.content.Context;
import android.util.Log;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;
import com.syvevel.im.YjbApplication;
import com.log.Logger;

import java.io.File;

/**
 * Subclass of the WCDB open helper; the constructor is private, so getInstance is the only way to
 * get one.
 */
public class ImDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库表名的后缀，如前缀: _   后缀aaaaa，得出的表名就是_aaaaa
     */
    private String tableSuffix;
    private String TAG = "IMYJBDBHelper";
    private static String LEGACY_DB_NAME = "YJBIM.db";
    /**
     * Name of the encrypted file this helper opens; it is the only file name passed to the base
     * constructor.
     */
    private static final String ENCRYPTED_DB_NAME = "encrypted_yjb_im.db";
    /**
     * Replaced in the constructor by the passphrase given to getInstance; onCreate reuses its
     * bytes as the key for the repair backup, so the backup and the database share one key.
     */
    private String passphrase = "YOUR_DB_PASSPHRASE";
    /**
     * Volatile so the double-checked read in getInstance sees a fully built helper from any
     * thread.
     */
    private static volatile ImDbHelper instance = null;
    /**
     * Application context kept so onCreate can locate the legacy plain file through
     * getDatabasePath.
     */
    private Context context;


    //    版本迭代记录
    //v137 新增un_read_msg_sum_ 表 用于存放消息列表中没有阅读的消息的数量

    //默认版本137
    private static int schemaVersion = 137;

    /**
     * Target schema version handed to the base helper, which compares it with the stored
     * user_version to pick onCreate or onUpgrade; it is also the version the legacy migration
     * upgrades or downgrades to.
     */
    private static final int DB_VERSION = 137;
    /**
     * Name of the unencrypted file that onCreate migrates and then deletes when it exists in the
     * app's database directory.
     */
    private static final String PLAIN_DB_NAME = "YJBIM.db";

    private ImDbHelper(Context context, String passphrase) {
        // The passphrase string becomes the cipher key through getBytes() with the platform
        // default charset; the same call in onCreate must yield the same bytes for the repair
        // backup to match.
        super(context, ENCRYPTED_DB_NAME, passphrase.getBytes(), null, null, DB_VERSION, null);
        this.passphrase = passphrase;
        this.context = context;
    }

    /**
     * Only the first call builds the helper; later calls return it unchanged and ignore their
     * context and passphrase, so a different passphrase passed later has no effect.
     */
    public static ImDbHelper getInstance(Context context, String passphrase) {
        if (instance == null) {
            synchronized (ImDbHelper.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // building a helper.
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the singleton
                    // does not keep an activity alive.
                    instance = new ImDbHelper(context.getApplicationContext(), passphrase);
                }
            }
        }
        return instance;
    }

    /**
     * Called by the base helper when the encrypted file has no schema yet. The table suffix is
     * read first because every table name below is built from it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Logger.log(TAG, "IMYJBDBHelper-------onCreate");
            // Stored in the field, so an onUpgrade call made during migration sees the same
            // suffix; onUpgrade reads it again anyway.
            tableSuffix = YjbApplication.getInstance().getSpUtil().getTableSuffix();
            File legacyDb = context.getDatabasePath(PLAIN_DB_NAME);
            // A leftover plain file means earlier unencrypted data exists, so its contents are
            // copied instead of creating empty tables.
            if (legacyDb.exists()) {
                // Migrate plain-text database to encrypted
                Log.i(TAG, "Migrating plain-text database to encrypted one.");

                // Closes the transaction the base helper opened around onCreate, since SQLite
                // refuses ATTACH inside a transaction; nothing has been written yet, so nothing is
                // lost.
                db.endTransaction();
                // sqlEscapeString quotes the path so spaces or quote marks in it cannot break the
                // statement.
                db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';",
                        DatabaseUtils.sqlEscapeString(legacyDb.getPath())));
                // The export runs in its own transaction so the copy is committed as one unit.
                db.beginTransaction();
                // sqlcipher_export copies every table and row from the attached alias old into
                // main, the encrypted file; it runs as a query and its result string is discarded.
                DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
                db.setTransactionSuccessful();
                db.endTransaction();
                // Read after the export but before DETACH, because the alias old must still be
                // attached; this is the schema version the copied tables are at.
                int oldVersion = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
                db.execSQL("DETACH DATABASE old;");
                // Deleted only after DETACH, once the file is no longer attached; its presence is
                // what triggers this branch, so a later onCreate will not migrate again.
                legacyDb.delete();

                // Database is now encrypted; bring the old schema to the current version.
                db.beginTransaction();
                // A new transaction was opened just before this so the base helper, which commits
                // one after onCreate returns, finds one open. Example: a legacy file at version
                // 130 calls onUpgrade(db, 130, 137); one at 137 skips both calls.
                if (oldVersion > DB_VERSION) {
                    onDowngrade(db, oldVersion, DB_VERSION);
                } else if (oldVersion < DB_VERSION) {
                    onUpgrade(db, oldVersion, DB_VERSION);
                }
            } else {
                // No legacy file, so the full schema is built here directly.
                Log.i(TAG, "Creating new encrypted database.");
                // Main message table, one row per message; msg_id is unique, so a second row with
                // the same msg_id is rejected by a plain insert.
                db.execSQL("CREATE table IF NOT EXISTS " + "_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, icon integer, is_coming integer ," +
                        "message text , nickname text , yjbdate text , isSend text , isVideo text , isPicOrVideosend text , isPicOrVideocoming text , real_image text , msg_type text , froUser text , image text , " +
                        "type integer , toUser text , msg_id text unique, frouserid text , touserid text , is_send_red_pkg integer ,is_received_red_pkg integer ,headImg text , group_title text , " +
                        "user_name text , friend_remark text , nick text , msglist_remark text , readed integer); ");

                // Message list table; like the main table its msg_id is unique, and readed is text
                // here rather than integer.
                db.execSQL("CREATE table IF NOT EXISTS " + "_msglistinfo_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, froUser text , frouserid text , toUser text  , touserid text , message text ,msg_type text ,type text ,nick  text  " +
                        " ,friend_remark  text  " +
                        " ,msglist_remark  text  " +
                        " ,readed  text  " +
                        " ,msg_id  text unique " +
                        " ,yjbdate text" +
                        " );  ");
                // Friend list table keyed uniquely by user_id, so each user appears once.
                db.execSQL("CREATE table IF NOT EXISTS " + "_friendlistinfo_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT , headImg text , user_id TEXT unique" +
                        " , friend_remark TEXT  , nickname TEXT  , user_name TEXT  , other text  );  ");
                // Group list table keyed uniquely by group_id.
                db.execSQL("CREATE table IF NOT EXISTS " + "_grouplistinfo_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_title TEXT , headImg text , group_id TEXT  unique );");

                //向数据库中新增一个字段,分享标题
                db.execSQL("alter table  _" + tableSuffix + " add column share_tilte  text   ");
                //向数据库中新增一个字段,分享链接
                db.execSQL("alter table  _" + tableSuffix + " add column blog_url  text   ");
                //向数据库中新增一个字段,是否是发送的分享消息
                db.execSQL("alter table  _" + tableSuffix + " add column send_share_msg  integer   ");
                //向数据库中新增一个字段,是否时接收到的分享消息
                db.execSQL("alter table  _" + tableSuffix + " add column come_share_msg  integer   ");
                // These ALTER steps widen the freshly created main table one column at a time;
                // each ADD COLUMN fails if the column already exists, so none of them may also be
                // listed in the CREATE statement above.
                Logger.log(TAG, "数据库新增字段-----分享消息");

                //向数据库中新增一个字段,是否是发送的卡消息
                db.execSQL("alter table  _" + tableSuffix + " add column send_card_msg  integer   ");
                //向数据库中新增一个字段,是否是接收到的卡消息
                db.execSQL("alter table  _" + tableSuffix + " add column come_card_msg  integer   ");
                Logger.log(TAG, "数据库新增字段-----卡消息");

                //向数据库中新增一个字段,是否接收到图片验证码消息
                db.execSQL("alter table  _" + tableSuffix + " add column isPicCaptchaComing  integer   ");
                Logger.log(TAG, "数据库新增字段-----接收图片验证码消息");

                //向数据库中新增一个字段,是否接收到推广码消息
                db.execSQL("alter table  _" + tableSuffix + " add column isReffCodeComing  integer   ");
                Logger.log(TAG, "数据库新增字段-----接收推广码消息");

                // Card table repeats the main table's columns, including the share, card, captcha
                // and referral columns added above, but makes type unique instead of msg_id, so it
                // holds at most one row per type value.
                db.execSQL("CREATE table IF NOT EXISTS " + "card_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, icon integer, is_coming integer ,message text , nickname text , yjbdate text , isSend text , isVideo text " +
                        ", isPicOrVideosend text , isPicOrVideocoming text , real_image text , msg_type text , froUser text , image text , " +
                        "type integer  unique, toUser text , msg_id text , frouserid text , touserid text , is_send_red_pkg integer ,is_received_red_pkg integer" +
                        " ,headImg text , group_title text , user_name text , friend_remark text , share_tilte text" +
                        " , blog_url text , send_share_msg integer" +
                        " , come_share_msg integer , send_card_msg integer , come_card_msg integer , isPicCaptchaComing integer , isReffCodeComing integer , " +
                        "nick text , msglist_remark text , readed integer); ");
                Logger.log(TAG, "数据库新增表-----卡消息");

                //向数据库中新增一个字段,是否发送成功
                db.execSQL("alter table  _" + tableSuffix + " add column isSendStaus  integer  ");
                Logger.log(TAG, "数据库新增字段-----消息发送成功失败标志");
                // card_ gets isSendStaus by ALTER too, because its CREATE statement does not list
                // that column.
                db.execSQL("alter table  card_" + tableSuffix + " add column isSendStaus  integer  ");

                Logger.log(TAG, "数据库新增字段-----卡消息发送成功失败标志");

                //向数据库中新增一个字段,是否包含撤销提示消息
                db.execSQL("alter table  _" + tableSuffix + " add column revocation_msg  integer  ");
                Logger.log(TAG, "数据库新增字段----撤销提示消息标记");

                //新增一个字段，是否为卡
                db.execSQL("alter table  _friendlistinfo_" + tableSuffix + " add column IS_CARD  integer  ");
                Logger.log(TAG, "数据库新增字段----卡标记");

                //新增一个字段，是否为发送图片消息
                db.execSQL("alter table  _" + tableSuffix + " add column IS_PIC_MSG_SEND  integer   ");
                Logger.log(TAG, "数据库新增字段-----发送图片消息");

                //新增一个字段，是否为接收图片消息
                db.execSQL("alter table  _" + tableSuffix + " add column IS_PIC_MSG_COME  integer   ");
                Logger.log(TAG, "数据库新增字段-----接收图片消息");

                //新增一个字段，是否为发送视频消息
                db.execSQL("alter table  _" + tableSuffix + " add column IS_VIDEO_MSG_SEND  integer   ");
                Logger.log(TAG, "数据库新增字段-----发送视频消息");

                //新增一个字段，是否为接收视频消息
                db.execSQL("alter table  _" + tableSuffix + " add column IS_VIDEO_MSG_COME  integer   ");
                Logger.log(TAG, "数据库新增字段-----接收视频消息");

                //新增一个字段，是否为发送语音消息
                db.execSQL("alter table  _" + tableSuffix + " add column IS_VOICE_MSG_SEND  integer   ");
                Logger.log(TAG, "数据库新增字段-----发送语音消息");

                //新增一个字段，是否为接收语音消息
                db.execSQL("alter table  _" + tableSuffix + " add column IS_VOICE_MSG_COME  integer   ");
                Logger.log(TAG, "数据库新增字段-----接收语音消息");

                //新增一个字段，接收的消息文件的大小
                db.execSQL("alter table  _" + tableSuffix + " add column file_size  TEXT   ");
                Logger.log(TAG, "数据库新增字段-----接收的文件消息");

                //新增一个字段，语音消息是否已读
                db.execSQL("alter table  _" + tableSuffix + " add column voice_read  integer  default 0 ");
                Logger.log(TAG, "数据库新增字段-----语音消息是否已读");

                //新增一个字段，红包是否已领取
                db.execSQL("alter table  _" + tableSuffix + " add column get_read_pkg  integer  default 0 ");
                Logger.log(TAG, "数据库新增字段-----红包否已领取");

                //新增一个字段，发红包方领取红包提示
                db.execSQL("alter table  _" + tableSuffix + " add column isGetRedPkgTipscCome  integer  default 0 ");
                Logger.log(TAG, "数据库新增字段-----发红包方红包领取提示");

                //新增一个字段，在群中显示的昵称
                db.execSQL("alter table  _" + tableSuffix + " add column group_nick_name  text   ");
                Logger.log(TAG, "数据库新增字段-----在群中显示的昵称");

                //新增一个字段，接收显示建群提示消息
                db.execSQL("alter table  _" + tableSuffix + " add column group_build_come_tip  integer   ");
                Logger.log(TAG, "数据库新增字段-----接收显示建群提示消息");

                //新增一个字段，发送显示建群提示消息
                db.execSQL("alter table  _" + tableSuffix + " add column group_build_send_tip  integer   ");
                Logger.log(TAG, "数据库新增字段-----发送显示建群提示消息");

                //新增一个字段，广告红包标识
                db.execSQL("alter table  _" + tableSuffix + " add column ad_red_pkg  text   ");
                Logger.log(TAG, "数据库新增字段-----广告红包标识");

                //新增一个字段，消息列表群昵称
                db.execSQL("alter table  _msglistinfo_" + tableSuffix + " add column group_nick_name  text   ");
                Logger.log(TAG, "数据库消息列表新增字段-----群昵称");

                //新增一个字段，发表情图片消息
                db.execSQL("alter table  _" + tableSuffix + " add column pic_emotion_send  integer   ");
                Logger.log(TAG, "数据库新增字段-----表情图片发送消息");
                //新增一个字段，接收表情图片消息
                db.execSQL("alter table  _" + tableSuffix + " add column pic_emotion_come  integer   ");
                Logger.log(TAG, "数据库新增字段-----表情图片接收消息");

                // Emotion category table; emotion_class_home_id is unique, so each category is
                // stored once.
                db.execSQL("CREATE table IF NOT EXISTS " + "_emotionclass_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_class_home_url TEXT , emotion_class_home_id text  unique);  ");
                Logger.log(TAG, "数据库新增表-----新建表情分类表");
                // In this table and the favourites table below, uniqueness is on the list text or
                // url rather than the id column, so two rows may share an id but not a url.
                db.execSQL("CREATE table IF NOT EXISTS " + "_emotionlist_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_urls_id TEXT " +
                        ", emotion_list TEXT unique );");
                Logger.log(TAG, "数据库新增表-----新建表情列表");
                db.execSQL("CREATE table IF NOT EXISTS " + "_collect_emotionlist_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_emoji_id TEXT " +
                        ", collect_emoji_url TEXT unique );");
                Logger.log(TAG, "数据库新增表-----新建表情收藏表");
                //向数据库中新增一个字段,土豪任务ID
                db.execSQL("alter table  _" + tableSuffix + " add column task_id  text   ");
                Logger.log(TAG, "数据库新增字段-----土豪任务id");
                //向数据库中新增一个字段,群消息头像
                db.execSQL("alter table  _" + tableSuffix + " add column group_img  text   ");
                Logger.log(TAG, "数据库新增字段-----群消息头像");
                //向数据库中新增一个字段,发送转账消息
                db.execSQL("alter table  _" + tableSuffix + " add column trans_money_send  text   ");
                Logger.log(TAG, "数据库新增字段-----发送转账消息");
                //向数据库中新增一个字段,接收转账消息
                db.execSQL("alter table  _" + tableSuffix + " add column trans_money_recv  text   ");
                Logger.log(TAG, "数据库新增字段-----接收转账消息");
                //向数据库中新增一个字段,视频缩略图服务器地址
                db.execSQL("alter table  _" + tableSuffix + " add column video_thumbnail  text   ");
                Logger.log(TAG, "数据库新增字段-----视频缩略图服务器地址");
                //向数据库中新增一个字段,视频服务器地址
                db.execSQL("alter table  _" + tableSuffix + " add column video_addr_url  text   ");
                Logger.log(TAG, "数据库新增字段-----视频服务器地址");

                //新建未读消息数量表
                db.execSQL("CREATE table IF NOT EXISTS " + "un_read_msg_sum_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unreadmsg_count_sum integer, unreadmsg_from_id TEXT unique); ");
                Logger.log(TAG, "数据库创建成功");
            }
            // Runs on both branches once the schema exists: saves a backup of the schema master
            // info beside the database, at its path plus -mbak, keyed with the passphrase bytes,
            // for RepairKit to use when recovering a damaged file.
            RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", passphrase.getBytes());
        } catch (Exception e) {
            // Exceptions are logged and rethrown, so the helper does not commit or stamp
            // DB_VERSION when only part of the schema was built.
            Logger.log(TAG, "数据库创建异常-->" + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Called by the base helper with the stored and target versions, and directly by onCreate
     * after a legacy migration. The suffix is read again since this can run in a process where
     * onCreate never ran.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Logger.log(TAG, "------oldVersion=" + oldVersion);
            Logger.log(TAG, "-----newVersion=" + newVersion);
            tableSuffix = YjbApplication.getInstance().getSpUtil().getTableSuffix();

            // A version-120 database takes this branch and then also continues into the switch
            // below.
            if (oldVersion == 120) {
                Logger.log(TAG, "数据库120");
                // The switch reaches this table again at case 131, but CREATE IF NOT EXISTS makes
                // the second run a no-op. Example: from 120 this runs, then the switch adds
                // get_read_pkg and every later step through case 136.
                db.execSQL("CREATE table IF NOT EXISTS " + "_collect_emotionlist_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_emoji_id TEXT " +
                        ", collect_emoji_url TEXT unique );");
                Logger.log(TAG, "数据库120-----新建表情收藏表");
            }
            {
                Logger.log(TAG, "数据库版本正常往下走");
                // Version 131 gets task_id here, and case 132 skips the same ALTER when oldVersion
                // is 131, so the column is added once.
                if (oldVersion == 131) {
                    Logger.log(TAG, "数据库131");
                    //向数据库中新增一个字段,土豪任务ID
                    db.execSQL("alter table  _" + tableSuffix + " add column task_id  text   ");
                    Logger.log(TAG, "数据库升级字段-----土豪任务id");
                }
                // 各版本依次向下执行，补齐之后版本新增的字段和表
                switch (oldVersion) {
                    // The old version's case is the entry point; with no break, every later case
                    // also runs, so steps apply oldest first. Example: oldVersion 128 runs cases
                    // 128 through 136. A version with no label, such as 110 or 130, enters no case
                    // and runs no switch step.
                    case 99:
                        //向数据库中新增一个字段,是否是发送的卡消息
                        db.execSQL("alter table  _" + tableSuffix + " add column send_card_msg  integer   ");
                        //向数据库中新增一个字段,是否是接收到的卡消息
                        db.execSQL("alter table  _" + tableSuffix + " add column come_card_msg  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----卡消息");
                    // Versions 100 to 102 share the captcha column step; their card-message
                    // columns come from the check after the switch.
                    case 100:
                    case 101:
                    case 102:
                        //向数据库中新增一个字段,是否接收到图片验证码消息
                        db.execSQL("alter table  _" + tableSuffix + " add column isPicCaptchaComing  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----接收图片验证码消息");
                    case 103:
                        //向数据库中新增一个字段,是否接收到推广码消息
                        db.execSQL("alter table  _" + tableSuffix + " add column isReffCodeComing  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----接收推广码消息");
                    case 104:
                        // The card table is created here without isSendStaus; case 105 or case 106
                        // adds that column.
                        db.execSQL("CREATE table IF NOT EXISTS " + "card_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, icon integer, is_coming integer ,message text , nickname text , yjbdate text , isSend text , isVideo text " +
                                ", isPicOrVideosend text , isPicOrVideocoming text , real_image text , msg_type text , froUser text , image text , " +
                                "type integer  unique, toUser text , msg_id text , frouserid text , touserid text , is_send_red_pkg integer ,is_received_red_pkg integer" +
                                " ,headImg text , group_title text , user_name text , friend_remark text , share_tilte text" +
                                " , blog_url text , send_share_msg integer" +
                                " , come_share_msg integer , send_card_msg integer , come_card_msg integer , isPicCaptchaComing integer , isReffCodeComing integer , " +
                                "nick text , msglist_remark text , readed integer); ");
                        Logger.log(TAG, "数据库升级表-----卡消息");
                    case 105:

                        //向数据库中新增一个字段,是否发送成功
                        db.execSQL("alter table  _" + tableSuffix + " add column isSendStaus  integer  ");
                        // The new column is NULL in existing rows, so every older message is
                        // marked as sent with 1.
                        db.execSQL("update   _" + tableSuffix + " set  isSendStaus=1 ");

                        Logger.log(TAG, "数据库老版本升级成功-----消息发送成功失败标志并更新以前数据的该字段值为1");
                        //向数据库中新增一个字段,是否发送成功
                        db.execSQL("alter table  card_" + tableSuffix + " add column isSendStaus  integer  ");
                        db.execSQL("update   card_" + tableSuffix + " set  isSendStaus=1 ");

                        Logger.log(TAG, "数据库老版本升级成功-----卡消息发送成功失败标志并更新以前数据的该字段值为1");
                    case 106:
                        // Entering at 105 also runs this; the repeated UPDATE changes nothing
                        // further. The card_ ALTER is guarded: from 105 the column was added in
                        // case 105, from 106 it is added here.
                        db.execSQL("update   _" + tableSuffix + " set  isSendStaus=1 ");
                        //向数据库中新增一个字段,是否发送成功

                        if (oldVersion == 106) {
                            db.execSQL("alter table  card_" + tableSuffix + " add column isSendStaus  integer  ");
                        }
                        db.execSQL("update   card_" + tableSuffix + " set  isSendStaus=1 ");

                        Logger.log(TAG, "数据库老版本升级成功-----更新以前消息发送成功失败数据的该字段值为1");
                    case 107:
                        //向数据库中新增一个字段，是否包含撤回提示消息
                        db.execSQL("alter table  _" + tableSuffix + " add column revocation_msg  integer  ");
                        Logger.log(TAG, "数据库老版本升级成功----撤销提示消息标记");
                    case 108:
                        //新增一个字段，是否为卡
                        db.execSQL("alter table  _friendlistinfo_" + tableSuffix + " add column IS_CARD  integer  ");
                        Logger.log(TAG, "数据库老版本升级成功----卡标记");
                    case 109:
                        //新增一个字段，是否为发送图片消息
                        db.execSQL("alter table  _" + tableSuffix + " add column IS_PIC_MSG_SEND  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----发送图片消息");
                        //新增一个字段，是否为接收图片消息
                        db.execSQL("alter table  _" + tableSuffix + " add column IS_PIC_MSG_COME  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----接收图片消息");
                        //新增一个字段，是否为发送视频消息
                        db.execSQL("alter table  _" + tableSuffix + " add column IS_VIDEO_MSG_SEND  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----发送视频消息");
                        //新增一个字段，是否为接收视频消息
                        db.execSQL("alter table  _" + tableSuffix + " add column IS_VIDEO_MSG_COME  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----接收视频消息");
                        //新增一个字段，是否为发送语音消息
                        db.execSQL("alter table  _" + tableSuffix + " add column IS_VOICE_MSG_SEND  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----发送语音消息");
                        //新增一个字段，是否为接收语音消息
                        db.execSQL("alter table  _" + tableSuffix + " add column IS_VOICE_MSG_COME  integer   ");
                        Logger.log(TAG, "数据库老版本升级成功-----接收语音消息");
                    case 111:
                        //新增一个字段，接收文件消息的大小
                        db.execSQL("alter table  _" + tableSuffix + " add column file_size  TEXT   ");
                        Logger.log(TAG, "数据库新增字段-----接收的文件消息");
                    case 112:
                        //新增一个字段，语音消息是否已读
                        db.execSQL("alter table  _" + tableSuffix + " add column voice_read  integer default 0  ");
                        Logger.log(TAG, "数据库新增字段-----语音消息是否已读");
                    // Reached directly from 120 after the block before the switch, or by
                    // fall-through from 112.
                    case 120:
                        //新增一个字段，红包是否已领取
                        db.execSQL("alter table  _" + tableSuffix + " add column get_read_pkg  integer  default 0 ");
                        Logger.log(TAG, "数据库新增字段-----红包否已领取");
                    case 121:
                        //新增一个字段，发红包方领取红包提示
                        db.execSQL("alter table  _" + tableSuffix + " add column isGetRedPkgTipscCome  integer  default 0 ");
                        Logger.log(TAG, "数据库升级字段-----发红包方红包领取提示");
                    case 122:
                        //新增一个字段，在群中显示的昵称
                        db.execSQL("alter table  _" + tableSuffix + " add column group_nick_name  text   ");
                        Logger.log(TAG, "数据库升级字段-----在群中显示的昵称");

                    case 125:
                        //新增一个字段，接收显示建群提示消息
                        db.execSQL("alter table  _" + tableSuffix + " add column group_build_come_tip  integer   ");
                        Logger.log(TAG, "数据库升级字段-----接收显示建群提示消息");
                        //新增一个字段，发送显示建群提示消息
                        db.execSQL("alter table  _" + tableSuffix + " add column group_build_send_tip  integer   ");
                        Logger.log(TAG, "数据库升级字段-----发送显示建群提示消息");

                    case 126:
                        //新增一个字段，广告红包标识
                        db.execSQL("alter table  _" + tableSuffix + " add column ad_red_pkg  text   ");
                        Logger.log(TAG, "数据库升级字段-----广告红包标识");
                    case 127:
                        //新增一个字段，消息列表群昵称
                        db.execSQL("alter table  _msglistinfo_" + tableSuffix + " add column group_nick_name  text   ");
                        Logger.log(TAG, "数据库消息列表升级字段-----群昵称");
                    case 128:
                        //新增一个字段，发表情图片消息
                        db.execSQL("alter table  _" + tableSuffix + " add column pic_emotion_send  integer   ");
                        Logger.log(TAG, "数据库升级字段-----表情图片发送消息");
                        //新增一个字段，接收表情图片消息
                        db.execSQL("alter table  _" + tableSuffix + " add column pic_emotion_come  integer   ");
                        Logger.log(TAG, "数据库升级字段-----表情图片接收消息");
                    case 129:
                        //创建表情分类表和表情列表
                        db.execSQL("CREATE table IF NOT EXISTS " + "_emotionclass_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_class_home_url TEXT , emotion_class_home_id text  unique);  ");
                        Logger.log(TAG, "数据库升级-----新建表情分类表");
                        db.execSQL("CREATE table IF NOT EXISTS " + "_emotionlist_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_urls_id TEXT " +
                                ", emotion_list TEXT unique );");
                        Logger.log(TAG, "数据库升级-----新建表情列表");
                    case 131:
                        //创建表情收藏列表
                        db.execSQL("CREATE table IF NOT EXISTS " + "_collect_emotionlist_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_emoji_id TEXT " +
                                ", collect_emoji_url TEXT  unique );");
                        Logger.log(TAG, "数据库升级-----新建表情收藏表");
                    case 132:
                        //向数据库中新增一个字段,土豪任务ID
                        if (oldVersion != 131) {
                            db.execSQL("alter table  _" + tableSuffix + " add column task_id  text   ");
                        }
                        Logger.log(TAG, "数据库升级字段-----土豪任务id");
                    case 133:
                        //向数据库中新增一个字段,群消息头像
                        db.execSQL("alter table  _" + tableSuffix + " add column group_img  text   ");
                        Logger.log(TAG, "数据库升级字段-----群消息头像");
                    case 134:
                        //向数据库中新增一个字段,发送转账消息
                        db.execSQL("alter table  _" + tableSuffix + " add column trans_money_send  text   ");
                        Logger.log(TAG, "数据库新增字段-----发送转账消息");
                        //向数据库中新增一个字段,接收转账消息
                        db.execSQL("alter table  _" + tableSuffix + " add column trans_money_recv  text   ");
                        Logger.log(TAG, "数据库新增字段-----接收转账消息");
                    case 135:
                        //向数据库中新增一个字段,视频缩略图服务器地址
                        db.execSQL("alter table  _" + tableSuffix + " add column video_thumbnail  text   ");
                        Logger.log(TAG, "数据库新增字段-----视频缩略图服务器地址");
                        //向数据库中新增一个字段,视频服务器地址
                        db.execSQL("alter table  _" + tableSuffix + " add column video_addr_url  text   ");
                        Logger.log(TAG, "数据库新增字段-----视频服务器地址");
                    // Last step; a start at 136 runs only this table creation and then the card
                    // check below.
                    case 136:
                        //新建未读消息数量表
                        db.execSQL("CREATE table IF NOT EXISTS " + "un_read_msg_sum_" + tableSuffix + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unreadmsg_count_sum integer, unreadmsg_from_id TEXT unique); ");
                }
                // Card-message columns for starts below 101: 99 already added them in its case, so
                // it is excluded. Example: 100 runs cases 100 onward and then gets both columns
                // here; 98 has no case, so it gets only these two columns.
                if (oldVersion < 101 && oldVersion != 99) {
                    //向数据库中新增一个字段,是否是发送的卡消息
                    db.execSQL("alter table  _" + tableSuffix + " add column send_card_msg  integer   ");
                    //向数据库中新增一个字段,是否是接收到的卡消息
                    db.execSQL("alter table  _" + tableSuffix + " add column come_card_msg  integer   ");
                    Logger.log(TAG, "数据库老版本升级成功-----卡消息");
                }

                // Reached only when every statement above succeeded; the base helper then records
                // newVersion.
                Logger.log(TAG, "数据库升级成功");
            }

        } catch (Exception e) {
            // Exceptions are logged and rethrown, so a failed step stops the upgrade and the
            // helper does not stamp newVersion.
            Logger.log(TAG, "数据库升级异常-->" + e.toString());
            throw new RuntimeException(e);
        }
    }
}
