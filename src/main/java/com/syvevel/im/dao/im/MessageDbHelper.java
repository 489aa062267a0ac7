/*
 * Builds and migrates the local WCDB database file YJBIM.db, which holds chat messages,
 * message-list rows, contacts, groups, emoticon sets, drafts, unread counters, coin entries and a
 * transaction book. Most tables are made per account: the current user id, read through
 * YjbApplication.getInstance().getSpUtil(), is appended to a fixed prefix, so several accounts
 * keep separate table sets in the same file. One helper instance is handed out through either
 * static getInstance method, and the open helper calls onCreate for a new file or onUpgrade when
 * the stored version is below databaseVersion. onUpgrade first ensures the shared tables and the
 * message-list key exist, then replays the table and column additions from the stored version
 * forward, using checkColumnExists to skip columns that may already be there. Both callbacks log
 * each step and catch any exception themselves.
 */
package com.syvevel.im.dao.im;

import android.content.Context;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.syvevel.im.YjbApplication;
import com.log.Logger;

/**
 * 消息数据库操作类
 */
public class  MessageDbHelper extends SQLiteOpenHelper {
    /**
     * Holds the instance made by the two-argument getInstance; volatile lets the unlocked first
     * null check in double-checked locking see a fully built object.
     */
    private static volatile MessageDbHelper instance;
    /**
     * Double-checked locking: the first test skips the lock once an instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building one. The
     * application context is stored so the helper does not keep a shorter-lived context such as an
     * Activity alive.
     */
    public static MessageDbHelper getInstance(Context context,String databaseName){
        if(instance==null) {
            synchronized (MessageDbHelper.class) {
                if (instance == null) {
                    instance = new MessageDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    /**
     * The account id that every per-user table name is built from; onCreate and onUpgrade refresh
     * it before running any SQL, so it matches the account active when the database is opened.
     */
    private String userId;
    private static final String databaseName = "YJBIM.db";//数据库名字
    /**
     * The open helper compares this with the version stored in the file: no stored version leads
     * to onCreate, a lower one leads to onUpgrade with that value as oldVersion. When this is
     * raised to 145, devices at 144 reach the switch in onUpgrade with oldVersion 144, which does
     * nothing there until a case 144 is added.
     */
    private static int databaseVersion = 144;//数据库版本
    private static final String logTag = "IMYJBDBHelper";//调试标记

    private MessageDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion); // 使用系统默认的factory
    }


    /**
     * 静态实例，应用级别全局唯一
     */
    private static class SingletonHolder {
        /**
         * The holder class is only initialised on its first access, so INSTANCE is built from
         * whatever appContext holds at that moment and never changes afterwards.
         */
        private static final MessageDbHelper INSTANCE = new MessageDbHelper(appContext);
    }

    /**
     * Written by getInstance(Context) on every call, but only the value present when the holder
     * first loads is used to build the instance.
     */
    private static Context appContext;

    /**
     * Holder-based lazy singleton: the JVM initialises SingletonHolder once and thread-safely, so
     * no explicit lock is needed here.
     */
    public static MessageDbHelper getInstance(Context context) {
        // This must run before SingletonHolder is touched on the next line, otherwise INSTANCE
        // would be built with a null appContext.
        appContext = context.getApplicationContext();
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs once, when the file has no stored version. It builds the current schema by creating the
     * base tables and then applying the same kind of ALTER steps that onUpgrade applies to older
     * files.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            Logger.write(logTag, logTag + "-------onCreate");
            String userId = YjbApplication.getInstance().getSpUtil().getUserId();//用户ID
            Logger.write(logTag,"-----"+logTag+"---userid="+userId);
            // The field is set before any SQL, because every per-user table name below is built as
            // a prefix plus this.userId; for example, an id of 42 gives the tables _42,
            // _msglistinfo_42 and card_42.
            this.userId = YjbApplication.getInstance().getSpUtil().getUserId();//用户ID
            // The per-user message table; msg_id is unique, so a second insert carrying the same
            // message id fails instead of adding a duplicate row.
            db.execSQL("CREATE table IF NOT EXISTS _"
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, icon integer, is_coming integer ,"
                    + "message text , nickname text , yjbdate text , isSend text , isVideo text , isPicOrVideosend text , isPicOrVideocoming text , real_image text , msg_type text ,"
                    + " froUser text , image text , type integer , toUser text , msg_id text unique, frouserid text , touserid text , is_send_red_pkg integer ,is_received_red_pkg integer ,"
                    + "headImg text , group_title text , user_name text , friend_remark text , nick text , msglist_remark text , readed integer); ");
            // The message-list table keeps one row per msglist_id through its unique constraint;
            // the unique index built below rests on the same column.
            db.execSQL("CREATE table IF NOT EXISTS _msglistinfo_"
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msglist_id TEXT unique , user_id TEXT, froUser text , frouserid text , toUser text  , touserid text , message text ,msg_type text ,type text ,"
                    + "nick  text   ,friend_remark  text   ,msglist_remark  text   ,readed  text   ,msg_id  text   ,yjbdate text );  ");
            // CREATE INDEX without IF NOT EXISTS fails when an index named msglist is already
            // present, so it is dropped first to let the next statement succeed.
            db.execSQL("DROP INDEX IF EXISTS msglist");//先删除索引
            db.execSQL("create unique index msglist on _msglistinfo_" + this.userId + "(msglist_id)");
            // The per-user contact table is created without IS_CARD; that column is added further
            // down by ALTER, the same way onUpgrade adds it for older files.
            db.execSQL("CREATE table IF NOT EXISTS _friendlistinfo_"
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT , headImg text , user_id TEXT unique"
                    + " , friend_remark TEXT  , nickname TEXT  , user_name TEXT  , other text  );  ");//好友特殊表
            // This table has no user id in its name, so every account on the device shares
            // _friendlistinfo_; unlike the per-user contact table it is created with IS_CARD from
            // the start.
            db.execSQL("CREATE table IF NOT EXISTS _friendlistinfo_"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT , headImg text , user_id TEXT unique"
                    + " , friend_remark TEXT  , nickname TEXT  , user_name TEXT  , other TEXT  , IS_CARD INTEGER  );  ");//通讯录
            // Per-user group list; group_id is unique, so each group has at most one row.
            db.execSQL("CREATE table IF NOT EXISTS _grouplistinfo_"//群名列表
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_title TEXT , headImg text , group_id TEXT  unique );" );
            //---------------------添加分享消息字段-----------------//
            db.execSQL("alter table  _" + this.userId + " add column share_tilte  text   ");
            // Most ALTER statements from here on also appear in a case of onUpgrade. A new column
            // needs an entry in both methods, or new installs and upgraded databases end up with
            // different columns.
            db.execSQL("alter table  _" + this.userId + " add column blog_url  text   ");
            db.execSQL("alter table  _" + this.userId + " add column send_share_msg  integer   ");
            db.execSQL("alter table  _" + this.userId + " add column come_share_msg  integer   ");
            Logger.write(logTag,"数据库新增字段-----分享消息");
            //---------------------添加分享名片消息字段--------------//
            db.execSQL("alter table  _" + this.userId + " add column send_card_msg  integer   ");
            db.execSQL("alter table  _" + this.userId + " add column come_card_msg  integer   ");
            Logger.write(logTag,"数据库新增字段-----卡消息");
            //---------------------添加收图片验证码消息字段--------------//
            db.execSQL("alter table  _" + this.userId + " add column isPicCaptchaComing  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收图片验证码消息");
            //---------------------添加收推广码消息字段--------------//
            db.execSQL("alter table  _" + this.userId + " add column isReffCodeComing  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收推广码消息");
            //---------------------添加用户消息表/卡消息表--------------//
            db.execSQL("CREATE table IF NOT EXISTS card_"
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, icon integer, is_coming integer ,"
                    + "message text , nickname text , yjbdate text , isSend text , isVideo text , isPicOrVideosend text , isPicOrVideocoming text , real_image text , msg_type text ,"
                    + " froUser text , image text , type integer  unique, toUser text , msg_id text , frouserid text , touserid text , is_send_red_pkg integer ,is_received_red_pkg integer ,"
                    + "headImg text , group_title text , user_name text , friend_remark text , share_tilte text , blog_url text , send_share_msg integer , come_share_msg integer ,"
                    + " send_card_msg integer , come_card_msg integer , isPicCaptchaComing integer , isReffCodeComing integer , nick text , msglist_remark text , readed integer); ");
            // The card table created above makes type unique, so it holds at most one row per type
            // value. It is created with the share and card columns that the message table only
            // receives through ALTER.
            Logger.write(logTag,"数据库新增表-----卡消息");
            //--------------消息发送成功失败标志----------------------//
            db.execSQL("alter table  _" + this.userId + " add column isSendStaus  integer  ");//一般消息
            Logger.write(logTag,"数据库新增字段-----消息发送成功失败标志");
            db.execSQL("alter table  card_" + this.userId + " add column isSendStaus  integer  ");//卡消息
            Logger.write(logTag,"数据库新增字段-----卡消息发送成功失败标志");
            //---------------------新增用户消息表字段，撤销提示--------------//
            db.execSQL("alter table  _" + this.userId + " add column revocation_msg  integer  ");
            Logger.write(logTag,"数据库新增字段----撤销提示消息标记");
            //---------------------好友列表名片字段-----------------//
            db.execSQL("alter table  _friendlistinfo_" + this.userId + " add column IS_CARD  integer  ");
            Logger.write(logTag,"数据库新增字段----卡标记");
            //---------------------新增用户消息表字段-----------------//
            //---------------------1.图片-----------------//
            db.execSQL("alter table  _" + this.userId + " add column IS_PIC_MSG_SEND  integer   ");
            Logger.write(logTag,"数据库新增字段-----发送图片消息");
            db.execSQL("alter table  _" + this.userId + " add column IS_PIC_MSG_COME  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收图片消息");
            //---------------------2.视频-----------------//
            db.execSQL("alter table  _" + this.userId + " add column IS_VIDEO_MSG_SEND  integer   ");
            Logger.write(logTag,"数据库新增字段-----发送视频消息");
            db.execSQL("alter table  _" + this.userId + " add column IS_VIDEO_MSG_COME  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收视频消息");
            //---------------------3.语音-----------------//
            db.execSQL("alter table  _" + this.userId + " add column IS_VOICE_MSG_SEND  integer   ");
            Logger.write(logTag,"数据库新增字段-----发送语音消息");
            db.execSQL("alter table  _" + this.userId + " add column IS_VOICE_MSG_COME  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收语音消息");
            //---------------------接收的文件-----------------//
            db.execSQL("alter table  _" + this.userId + " add column file_size  TEXT   ");
            Logger.write(logTag,"数据库新增字段-----接收的文件消息");
            //---------------------语音消息是否已读-----------------//
            db.execSQL("alter table  _" + this.userId + " add column voice_read  integer  default 0 ");
            Logger.write(logTag,"数据库新增字段-----语音消息是否已读");
            //---------------------红包是否已领取-----------------//
            db.execSQL("alter table  _" + this.userId + " add column get_read_pkg  integer  default 0 ");
            Logger.write(logTag,"数据库新增字段-----红包否已领取");
            db.execSQL("alter table  _" + this.userId + " add column isGetRedPkgTipscCome  integer  default 0 ");
            Logger.write(logTag,"数据库新增字段-----发红包方红包领取提示");

            //---------------------群昵称-----------------//
            db.execSQL("alter table  _" + this.userId + " add column group_nick_name  text   ");
            Logger.write(logTag,"数据库新增字段-----在群中显示的昵称");

            //---------------------群建立提示信息-----------------//
            db.execSQL("alter table  _" + this.userId + " add column group_build_come_tip  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收显示建群提示消息");
            db.execSQL("alter table  _" + this.userId + " add column group_build_send_tip  integer   ");
            Logger.write(logTag,"数据库新增字段-----发送显示建群提示消息");

            //---------------------广告红包标识-----------------//
            db.execSQL("alter table  _" + this.userId + " add column ad_red_pkg  text   ");
            Logger.write(logTag,"数据库新增字段-----广告红包标识");

            //---------------------消息列表新增字段-----------------//
            //---------------------群昵称-----------------//
            db.execSQL("alter table  _msglistinfo_" + this.userId + " add column group_nick_name  text   ");
            Logger.write(logTag,"数据库消息列表新增字段-----群昵称");

            //---------------------表情图片消息----------------------//
            db.execSQL("alter table  _" + this.userId + " add column pic_emotion_send  integer   ");
            Logger.write(logTag,"数据库新增字段-----表情图片发送消息");
            db.execSQL("alter table  _" + this.userId + " add column pic_emotion_come  integer   ");
            Logger.write(logTag,"数据库新增字段-----表情图片接收消息");

            //---------------------新建表情分类表及表情列表---------------------//
            db.execSQL("CREATE table IF NOT EXISTS _emotionclass_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_class_home_url TEXT , emotion_class_home_id text  unique);  ");
            Logger.write(logTag,"数据库新增表-----新建表情分类表");

            // emotion_list is the unique column here, so the same list value cannot be stored
            // twice, while emotion_urls_id may repeat.
            db.execSQL("CREATE table IF NOT EXISTS _emotionlist_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_urls_id TEXT , emotion_list TEXT unique );");
            Logger.write(logTag,"数据库新增表-----新建表情列表");

            //---------------------新建表情收藏表---------------------//
            db.execSQL("CREATE table IF NOT EXISTS _collect_emotionlist_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_emoji_id TEXT , collect_emoji_url TEXT unique );");
            Logger.write(logTag,"数据库新增表-----新建表情收藏表");

            //---------------------新增字段，土豪任务id-----------------//
            db.execSQL("alter table  _" + this.userId + " add column task_id  text   ");
            Logger.write(logTag,"数据库新增字段-----土豪任务id");

            //---------------------新增群消息头像-----------------//
            db.execSQL("alter table  _" + this.userId + " add column group_img  text   ");
            Logger.write(logTag,"数据库新增字段-----群消息头像");
            //---------------------end-----------------//

            //---------------------新增接收转账消息-----------------//
            db.execSQL("alter table  _" + this.userId + " add column trans_money_send  text   ");
            Logger.write(logTag,"数据库新增字段-----发送转账消息");
            db.execSQL("alter table  _" + this.userId + " add column trans_money_recv  text   ");
            Logger.write(logTag,"数据库新增字段-----接收转账消息");
            //---------------------end-----------------//

            //---------------------新增视频缩略图服务地址-----------------//
            db.execSQL("alter table  _" + this.userId + " add column video_thumbnail  text   ");
            Logger.write(logTag,"数据库新增字段-----视频缩略图服务器地址");

            //---------------------新增视频服务器地址-----------------//
            db.execSQL("alter table  _" + this.userId + " add column video_addr_url  text   ");
            Logger.write(logTag,"数据库新增字段-----视频服务器地址");

            //-------------------消息列表-----------------------//
            //----------消息未读数量表-----------------------//
            db.execSQL("CREATE table IF NOT EXISTS un_read_msg_sum_"
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unreadmsg_count_sum integer, unreadmsg_from_id TEXT unique); ");

            //----------消息未读ids表-----------------------//
            db.execSQL("CREATE table IF NOT EXISTS un_read_msg_ids_"
                    + this.userId
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unreadmsg_from_id TEXT, unread_msg_id TEXT unique); ");
            //消息列表字段创建索引//
            db.execSQL("CREATE index IF NOT EXISTS  _imsglist_"+this.userId+"  on   _msglistinfo_"+this.userId+" (user_id, froUser, frouserid, toUser,touserid,message,msg_type,type,nick,friend_remark,msglist_remark,readed,msg_id,group_nick_name,yjbdate  ); ");
            // The index above covers fifteen message-list columns, from user_id to yjbdate, and it
            // only succeeds because group_nick_name was added earlier in this method.
            Logger.write(logTag,"创建消息列表索引");
            //-------------------end-----------------------//

            //---------------------新增分享两个用户名片消息-----------------//
            db.execSQL("alter table  _" + this.userId + " add column share_contact_2friend_send  integer   ");
            Logger.write(logTag,"数据库新增字段-----发送分享名片消息");
            db.execSQL("alter table  _" + this.userId + " add column share_contact_2friend_recv  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收分享名片消息");

            //---------------------新增草稿表草稿表-----------------//
            db.execSQL("CREATE table IF NOT EXISTS _draft_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, draft_firend_id TEXT  unique, draft_time TEXT , draft_content TEXT   );");

            //---------------------新增红包者id字段-----------------//
            db.execSQL("alter table  _" + this.userId + " add column red_pkg_sender  TEXT   ");
            // The draft table above keeps one draft per draft_firend_id, because that column is
            // unique.
            Logger.write(logTag,"数据库新增字段-----发送红包者的id");

            //---------------------新增音频消息字段-----------------//
            db.execSQL("alter table  _" + this.userId + " add column audio_msg_send  integer   ");
            Logger.write(logTag,"数据库新增字段-----发送音频消息----分享");
            db.execSQL("alter table  _" + this.userId + " add column audio_msg_recv  integer   ");
            Logger.write(logTag,"数据库新增字段-----接收音频消息----分享");
            //---------------------新增音频消息地址服务器地址字段-----------------//
            db.execSQL("alter table  _" + this.userId + " add column audio_addr  TEXT   ");
            Logger.write(logTag,"数据库新增字段-----音频消息地址服务器地址----分享");

            //---------------------新增订单号字段-----------------//
            db.execSQL("alter table  _" + this.userId + " add column order_id  text   ");
            Logger.write(logTag,"数据库新增字段-----订单号----担保交易");

            //-------------------新增币种账单----------------------//
            //---------------------新增币种列表-----------------//
            db.execSQL("CREATE table IF NOT EXISTS coin_list " + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, coin_name " +
                    "TEXT unique, coin_private_key TEXT, coin_public_key TEXT, coin_address TEXT " +
                    ");");
            //---------------------新增币种账单列表-----------------//
            db.execSQL("CREATE table IF NOT EXISTS account_book" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " is_send_coin TEXT, txid TEXT unique, receive_address TEXT, send_address TEXT, " +
                    "transfer_amonut TEXT, service_charge TEXT, " +
                    "trading_time TEXT );");

            // coin_list and account_book carry no user id in their names, so all accounts on the
            // device share them. coin_name and txid are unique, so a repeated coin name or
            // transaction id is rejected.
            Logger.write(logTag,"数据库创建成功");
        }catch (Exception e){
            // Any failing statement skips everything after it in onCreate, and the exception is
            // only logged, not rethrown, so the caller sees a normal return.
            Logger.write(logTag,"数据库创建异常-->"+e.toString());
        }
    }



    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is lower than databaseVersion. This local userId shadows
        // the field; both come from the same getter, and the local one is used for the msglist_id
        // check and the index, the field for the rest.
        String userId = YjbApplication.getInstance().getSpUtil().getUserId();//用户ID
        try{

            Logger.write(logTag, "------oldVersion=" + oldVersion);
            Logger.write(logTag, "-----newVersion=" + newVersion);
            // The field must be refreshed here too, because onCreate may never have run in this
            // process and every per-user name below reads this.userId.
            this.userId = YjbApplication.getInstance().getSpUtil().getUserId();



            //*************************************************************************************//
            //-----------这里的代码可以在用户升级覆盖安装软件时，创建对应表如果没创建就创建-------------//
            //--1.好友列表--//
            db.execSQL("CREATE table IF NOT EXISTS _friendlistinfo_" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT , headImg text , user_id TEXT unique"
                    + " , friend_remark TEXT  , nickname TEXT  , user_name TEXT  , other TEXT  , IS_CARD INTEGER  );  ");//通讯录
            //--2.币种列表--//
            db.execSQL("CREATE table IF NOT EXISTS coin_list " + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, coin_name " +
                    "TEXT unique, coin_private_key TEXT, coin_public_key TEXT, coin_address TEXT " +
                    ");");
            //--3.账单列表--//
            db.execSQL("CREATE table IF NOT EXISTS account_book" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " is_send_coin TEXT, txid TEXT unique, receive_address TEXT, send_address TEXT, " +
                    "transfer_amonut TEXT, service_charge TEXT, " +
                    "trading_time TEXT );");
            //*************************************************************************************//

            //2.数据库字段升级----加入判断可以防止重复升级----//
            if (!checkColumnExists(db, "_msglistinfo_" + userId, "msglist_id")) {
                // The column is only added when checkColumnExists reports it missing, so running
                // the upgrade again does not fail with a duplicate-column error and abort the rest
                // of the method.
                db.execSQL("alter table  _msglistinfo_" + userId + " add column msglist_id  text ");
                Logger.write(logTag,"数据库新增字段-----消息列表检索ID");
            }else{
                Logger.write(logTag,"******数据库已有:【消息列表检索ID】");
            }

            // Dropped and recreated on every upgrade, whatever the old version was.
            db.execSQL("DROP INDEX IF EXISTS msglist");//先删除索引
            // SQLite lets a unique index hold many NULLs, so rows that only just gained msglist_id
            // do not block the index. Duplicate non-null values would make this statement fail and
            // jump to the catch, skipping all later upgrade steps.
            db.execSQL("create unique index msglist on _msglistinfo_" + userId + "(msglist_id)");

            //3.--------------------------------------升级数据库表---------------------------------------------//
            if(oldVersion==120){
                //---------------------新建表情收藏表---------------------//
                Logger.write(logTag,"数据库120");
                // Version 120 gets this table before the switch; case 131 later creates it again,
                // which IF NOT EXISTS turns into a no-op.
                db.execSQL("CREATE table IF NOT EXISTS _collect_emotionlist_"+this.userId+" " +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_emoji_id TEXT , " +
                        "collect_emoji_url TEXT unique );");
                Logger.write(logTag,"数据库120-----新建表情收藏表");
            }
            {
                // This brace opens a plain block, not an else, so everything inside runs for every
                // oldVersion, including 120.
                Logger.write(logTag,"数据库版本正常往下走");

                // For 131 task_id is added here, and the switch then enters at case 131 and falls
                // into case 132. The column check there is what stops a second ALTER from failing
                // with a duplicate column.
                if(oldVersion==131){
                    //---------------------新增字段，土豪任务id-----------------//
                    Logger.write(logTag,"数据库131");
                    db.execSQL("alter table  _" + this.userId + " add column task_id  text   ");
                    Logger.write(logTag,"数据库升级字段-----土豪任务id");
                }
                // No case ends with break, so execution starts at the label matching oldVersion
                // and runs every later step down to case 143. For example, oldVersion 140 creates
                // the draft table, then adds red_pkg_sender, the three audio columns and order_id.
                // Values with no label, such as 110, 113 to 119, 123, 124 and 130, skip the whole
                // switch.
                switch (oldVersion) {
                    // Version 99 gets the card columns and then falls into the steps from 100
                    // onward.
                    case 99:
                        //---------------------添加分享名片消息字段--------------//
                        db.execSQL("alter table  _" + this.userId + " add column send_card_msg  integer   ");
                        db.execSQL("alter table  _" + this.userId + " add column come_card_msg  integer   ");
                        Logger.write(logTag, "数据库老版本升级成功-----卡消息");
                    // 100, 101 and 102 share one entry point, so all three start by adding
                    // isPicCaptchaComing.
                    case 100:
                    case 101:
                    case 102:
                        //---------------------添加收图片验证码消息字段--------------//
                        db.execSQL("alter table  _" + this.userId + " add column isPicCaptchaComing  integer   ");
                        Logger.write(logTag, "数据库老版本升级成功-----接收图片验证码消息");
                    case 103:
                        //---------------------添加收推广码消息字段--------------//
                        db.execSQL("alter table  _" + this.userId + " add column isReffCodeComing  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----接收推广码消息");
                    // Later cases add isSendStaus to card_, so this table has to exist by the time
                    // execution reaches case 105.
                    case 104:
                        //---------------------添加用户消息表/卡消息表--------------//
                        db.execSQL("CREATE table IF NOT EXISTS card_"
                                + this.userId
                                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, icon integer, is_coming integer ,"
                                + "message text , nickname text , yjbdate text , isSend text , isVideo text , isPicOrVideosend text , isPicOrVideocoming text , real_image text , msg_type text ,"
                                + " froUser text , image text , type integer  unique, toUser text , msg_id text , frouserid text , touserid text , is_send_red_pkg integer ,is_received_red_pkg integer ,"
                                + "headImg text , group_title text , user_name text , friend_remark text , share_tilte text , blog_url text , send_share_msg integer , come_share_msg integer ,"
                                + " send_card_msg integer , come_card_msg integer , isPicCaptchaComing integer , isReffCodeComing integer , nick text , msglist_remark text , readed integer); ");
                        Logger.write(logTag,"数据库升级表-----卡消息");
                    case 105:
                        //--------------消息发送成功失败标志----------------------//
                        db.execSQL("alter table  _" + this.userId + " add column isSendStaus  integer  ");//一般消息
                        // The new column is NULL in every existing row, so this sets all earlier
                        // messages to status 1 and they keep their earlier meaning once the status
                        // is read.
                        db.execSQL("update   _" + this.userId + " set  isSendStaus=1 ");//更新以前的全部
                        Logger.write(logTag, "数据库老版本升级成功-----消息发送成功失败标志并更新以前数据的该字段值为1");
                        db.execSQL("alter table  card_" + this.userId + " add column isSendStaus  integer  ");//卡消息
                        db.execSQL("update   card_"+this.userId+" set  isSendStaus=1 ");//更新以前的全部
                        Logger.write(logTag, "数据库老版本升级成功-----卡消息发送成功失败标志并更新以前数据的该字段值为1");

                    // A file at 106 already has isSendStaus on the message table, so only the
                    // update runs for it, while the card table may or may not have the column yet.
                    case 106:
                        //更新数据表以前失败数据
                        db.execSQL("update   _" + this.userId + " set  isSendStaus=1 ");//更新以前的全部
                        // Coming from case 105 the card column already exists, and a direct start
                        // at 106 may lack it; the check covers both paths without a
                        // duplicate-column error.
                        if (!checkColumnExists(db, "card_" + this.userId, "isSendStaus")) {
                            db.execSQL("alter table  card_" + this.userId + " add column isSendStaus  integer  ");//卡消息
                        }
                        db.execSQL("update   card_" + this.userId + " set  isSendStaus=1 ");//更新以前的全部
                        Logger.write(logTag, "数据库老版本升级成功-----更新以前消息发送成功失败数据的该字段值为1");

                    case 107:
                        //---------------------新增用户消息表字段，撤销提示--------------//
                        db.execSQL("alter table  _" + this.userId + " add column revocation_msg  integer  ");
                        Logger.write(logTag,"数据库老版本升级成功----撤销提示消息标记");

                    case 108:
                        //---------------------好友列表名片字段-----------------//
                        db.execSQL("alter table  _friendlistinfo_" + this.userId + " add column IS_CARD  integer  ");
                        Logger.write(logTag,"数据库老版本升级成功----卡标记");
                    case 109:
                        //---------------------新增用户消息表字段-----------------//
                        //---------------------1.图片-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column IS_PIC_MSG_SEND  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----发送图片消息");
                        db.execSQL("alter table  _" + this.userId + " add column IS_PIC_MSG_COME  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----接收图片消息");
                        //---------------------2.视频-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column IS_VIDEO_MSG_SEND  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----发送视频消息");
                        db.execSQL("alter table  _" + this.userId + " add column IS_VIDEO_MSG_COME  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----接收视频消息");
                        //---------------------3.语音-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column IS_VOICE_MSG_SEND  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----发送语音消息");
                        db.execSQL("alter table  _" + this.userId + " add column IS_VOICE_MSG_COME  integer   ");
                        Logger.write(logTag,"数据库老版本升级成功-----接收语音消息");
                    // This label directly follows case 109, so files at 109 also add file_size
                    // before moving on.
                    case 111:
                        //---------------------文件消息-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column file_size  TEXT   ");
                        Logger.write(logTag,"数据库新增字段-----接收的文件消息");

                    case 112:
                        //---------------------语音消息是否已读-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column voice_read  integer default 0  ");
                        Logger.write(logTag,"数据库新增字段-----语音消息是否已读");

                    // oldVersion 120 enters here directly, after the branch above has run.
                    case 120:
                        //---------------------红包是否已领取-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column get_read_pkg  integer  default 0 ");
                        Logger.write(logTag,"数据库新增字段-----红包否已领取");

                    case 121:
                        db.execSQL("alter table  _" + this.userId + " add column isGetRedPkgTipscCome  integer  default 0 ");
                        Logger.write(logTag,"数据库升级字段-----发红包方红包领取提示");

                    case 122:
                        db.execSQL("alter table  _" + this.userId + " add column group_nick_name  text   ");
                        Logger.write(logTag,"数据库升级字段-----在群中显示的昵称");

                    case 125:
                        //---------------------群建立提示信息-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column group_build_come_tip  integer   ");
                        Logger.write(logTag,"数据库升级字段-----接收显示建群提示消息");
                        db.execSQL("alter table  _" + this.userId + " add column group_build_send_tip  integer   ");
                        Logger.write(logTag,"数据库升级字段-----发送显示建群提示消息");

                    case 126:
                        //---------------------广告红包标识-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column ad_red_pkg  text   ");
                        Logger.write(logTag,"数据库升级字段-----广告红包标识");

                    case 127:
                        //---------------------消息列表新增字段-----------------//
                        //---------------------群昵称-----------------//
                        db.execSQL("alter table  _msglistinfo_" + this.userId + " add column group_nick_name  text   ");
                        Logger.write(logTag,"数据库消息列表升级字段-----群昵称");


                    case 128:
                        //---------------------表情图片消息----------------------//
                        db.execSQL("alter table  _" + this.userId + " add column pic_emotion_send  integer   ");
                        Logger.write(logTag,"数据库升级字段-----表情图片发送消息");
                        db.execSQL("alter table  _" + this.userId + " add column pic_emotion_come  integer   ");
                        Logger.write(logTag,"数据库升级字段-----表情图片接收消息");

                    case 129:

                        //---------------------新建表情分类表及表情列表---------------------//
                        db.execSQL("CREATE table IF NOT EXISTS _emotionclass_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_class_home_url TEXT , emotion_class_home_id text  unique);  ");
                        Logger.write(logTag,"数据库升级-----新建表情分类表");

                        db.execSQL("CREATE table IF NOT EXISTS _emotionlist_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_urls_id TEXT , emotion_list TEXT unique );");
                        Logger.write(logTag,"数据库升级-----新建表情列表");

                    case 131:
                        //---------------------新建表情收藏表---------------------//
                        db.execSQL("CREATE table IF NOT EXISTS _collect_emotionlist_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collect_emoji_id TEXT , collect_emoji_url TEXT  unique );");
                        Logger.write(logTag,"数据库升级-----新建表情收藏表");

                    case 132:
                        //---------------------新增字段，土豪任务id-----------------//
                        if (!checkColumnExists(db, "_" + this.userId, "task_id")) {
                            db.execSQL("alter table  _" + this.userId + " add column task_id  text   ");
                        }
                        Logger.write(logTag,"数据库升级字段-----土豪任务id");
                    case 133:
                        //---------------------新增群消息头像-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column group_img  text   ");
                        Logger.write(logTag,"数据库升级字段-----群消息头像");

                    case 134:
                        //---------------------新增接收转账消息-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column trans_money_send  text   ");
                        Logger.write(logTag,"数据库新增字段-----发送转账消息");
                        db.execSQL("alter table  _" + this.userId + " add column trans_money_recv  text   ");
                        Logger.write(logTag,"数据库新增字段-----接收转账消息");

                    case 135:
                        //---------------------新增视频缩略图服务地址-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column video_thumbnail  text   ");
                        Logger.write(logTag,"数据库新增字段-----视频缩略图服务器地址");
                        //---------------------新增视频服务器地址-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column video_addr_url  text   ");
                        Logger.write(logTag,"数据库新增字段-----视频服务器地址");

                    case 136:

                        //--------------------新增消息列表格式------------------------//
                        //----------消息未读数量表-----------------------//
                        db.execSQL("CREATE table IF NOT EXISTS un_read_msg_sum_"
                                + this.userId
                                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unreadmsg_count_sum integer, unreadmsg_from_id TEXT unique); ");

                    case 137:
                        //----------消息未读ids表-----------------------//
                        db.execSQL("CREATE table IF NOT EXISTS un_read_msg_ids_"
                                + this.userId
                                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unreadmsg_from_id TEXT, unread_msg_id TEXT unique); ");

                    case 138:
                        //---------------------消息列表检索创建索引-----------------------------//
                        db.execSQL("CREATE index IF NOT EXISTS  _imsglist_"+this.userId+"  on   _msglistinfo_"+this.userId+" (user_id, froUser, frouserid, toUser,touserid,message,msg_type,type,nick,friend_remark,msglist_remark,readed,msg_id,group_nick_name,yjbdate  ); ");
                        Logger.write(logTag,"创建消息列表索引");

                    case 139:
                        //---------------------新增分享两个用户名片消息-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column share_contact_2friend_send  integer   ");
                        Logger.write(logTag,"数据库新增字段-----发送分享名片消息");
                        db.execSQL("alter table  _" + this.userId + " add column share_contact_2friend_recv  integer   ");
                        Logger.write(logTag,"数据库新增字段-----接收分享名片消息");

                    case 140:
                        //---------------------新增草稿表草稿表-----------------//
                        db.execSQL("CREATE table IF NOT EXISTS _draft_" + this.userId + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, draft_firend_id TEXT  unique, draft_time TEXT , draft_content TEXT   );");

                    case 141:
                        //---------------------新增红包者id字段-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column red_pkg_sender  TEXT   ");
                        Logger.write(logTag,"数据库新增字段-----发送红包者的id");

                    case 142:
                        //---------------------新增音频消息字段-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column audio_msg_send  integer   ");
                        Logger.write(logTag,"数据库新增字段-----发送音频消息----分享");
                        db.execSQL("alter table  _" + this.userId + " add column audio_msg_recv  integer   ");
                        Logger.write(logTag,"数据库新增字段-----接收音频消息----分享");
                        //---------------------新增音频消息地址服务器地址字段-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column audio_addr  TEXT   ");
                        Logger.write(logTag,"数据库新增字段-----音频消息地址服务器地址----分享");

                    // The last step of the chain; every path through the switch ends by adding
                    // order_id.
                    case 143:
                        //---------------------新增订单号字段-----------------//
                        db.execSQL("alter table  _" + this.userId + " add column order_id  TEXT   ");
                        Logger.write(logTag,"数据库新增字段-----担保交易订单id");
                }
                //---------------------低于某个版本升级卡消息表-----------------//
                if(oldVersion<101){
                    //---------------------添加分享名片消息字段--------------//
                    db.execSQL("alter table  _" + this.userId + " add column send_card_msg  integer   ");
                    // Runs after the switch. Version 100 enters the switch at case 100, below the
                    // card columns, so this block supplies them.
                    db.execSQL("alter table  _" + this.userId + " add column come_card_msg  integer   ");
                    Logger.write(logTag,"数据库老版本升级成功-----卡消息");
                }

                // Reaching this line means no statement in the try threw; on any failure only the
                // catch below runs.
                Logger.write(logTag,"数据库升级成功");
            }
        }catch (Exception e){
            // The first failure stops every later step and is only logged, so a partly applied
            // upgrade is not reported to the caller.
            Logger.write(logTag,"数据库升级异常-->"+e.toString());
        }
    }

    /**
     * Reports whether columnName is one of the columns of tableName by reading the column names of
     * an empty result, without fetching any rows.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            //查询一行
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0"  , null );
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names;
            // getColumnIndex returns -1 when the name is not among them.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
        }catch (Exception e){
            // A query error, for example on a table that does not exist, lands here, and the
            // method then returns false, as it does for a missing column.
            Logger.write(logTag,"checkColumnExists..." + e.getMessage());
        }finally{
            // The cursor is closed on both the normal and the error path, so repeated checks
            // during an upgrade do not leave cursors open.
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }

        return result ;
    }

    /**
     * Delegates to Context.deleteDatabase, which removes the named database file and returns true
     * only if it was deleted.
     */
    public boolean deleteDatabase(Context context, String databaseName)
    {
        boolean result = context.deleteDatabase(databaseName);
        return result;
    }
}
