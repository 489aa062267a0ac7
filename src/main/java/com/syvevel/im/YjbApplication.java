/*
 * Application object that starts the client's shared services and holds app-wide state for its
 * screens. attachBaseContext installs multidex and the Tinker patch loader before onCreate;
 * onCreate then publishes the static instance and hands OkHttp setup and patch setup to a thread
 * pool. Only in the process named after the package, it also starts a thread that builds helpers,
 * crash handling and image loading and launches two services, plus a separate logcat thread. Gson,
 * preferences, audio player and databases come from synchronized lazy getters that the startup
 * thread also calls, and the many public fields are plain shared values other code reads and
 * writes directly.
 */
package com.syvevel.im;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.obnotix.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.log.Logger;
import com.obnotix.reporter.LogcatReporter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tools.AudioPlayer;
import com.syvevel.daemon.service.GrayService;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.MessageDB;
import com.syvevel.im.dao.im.ContactDao;
import com.syvevel.im.dao.im.MessageDao;
import com.syvevel.im.module.draft.DraftInfo;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.server.IMpushService;
import com.syvevel.im.tryant.util.AvatarPicker;
import com.syvevel.im.utils.ImageCaptureHelper;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class YjbApplication extends Application {

    private static final boolean DEVELOPER_MODE_4TEST = true;
    private static final boolean DEVELOPER_MODE = false;

    public static final int GWM_MODE = 1;
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * One comma-separated scope string with no spaces, built by concatenation.
     */
    public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final String TAG = "YjbApplication";

    //百度Ak
    public static final String API_KEY = "YOUR_BAIDU_API_KEY";
    //百度Key
    public static final String SECRIT_KEY = "YOUR_BAIDU_SECRET_KEY";
    /**
     * Set at the start of initData; getInstance returns null before onCreate has run, for example
     * inside attachBaseContext.
     */
    private static YjbApplication mApplication;
    private ApiClient mBaiduPushServer;
    private Gson mGson;
    public LogcatReporter mLogcatHelper;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private AudioPlayer mPlayer;
    private SharePreferenceUtil mSpUtil;
    private MessageDB messageDB;
    private ChatDao userDB;
    public static MessageDao messageDao;
    public static ContactDao userDao;
    public static boolean isFromRealNameEditInfo = false;
    public static boolean isFromRealNamePhoto = false;

    public boolean isVoicePlay = false;
    public String voiceMsgId = null;
    public CrashHandler crashHandler;
    public ChatMessage mCardMsg = null;
    public String personalChatType = null;
    public String groupChatType = null;
    public String cardChatType = null;
    public boolean shareType = false;
    public boolean shareTypes = false;
    public boolean ChattingYjbCardAcforegroud;
    public boolean redPkgType = false;
    public boolean recvSound = false;
    public static HashMap msgCount = new HashMap();
    public static final String SP_FILE_NAME = "push_msg_sp";
    public String card_message_id = null;
    public String chatting_cur_user_id = null;
    public String chatting_cur_group_id = null;
    public Timer mTimer;
    public boolean chatttingActivityforegroud,chatttingActivityGroupforegroud;
    public boolean chatttingSysActivityforegroud = false;
    public boolean mainActivityforegroud;
    public String bank_num = null;
    public String bank_id = null;
    public String bank_name = null;
    public String province_name = null;
    public String city_name = null;
    public String region_name = null;

    public String bank_num1 = null;
    public String bank_id1 = null;
    public String bank_name1 = null;
    public String province_name1 = null;
    public String city_name1 = null;
    public String region_name1 = null;
    public String province_name2 = null;
    public String city_name2 = null;
    public String region_name2 = null;
    public boolean noTip = false;
    public boolean initNoTip = false;
    public String shareUrl;
    public String msg_type;

    public boolean forward = false;
    public boolean deleteType = false;
    public boolean longClickFlag = false;

    public static synchronized YjbApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "====================================onCreate()==========================================");
        initData();
        hotFix();
    }

    private void initData() {
        // Assigned before anything else so the background tasks started below, and any code they
        // reach through getInstance, find the instance.
        mApplication = this;
        //全局初始化网络请求框架
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                //设置okhttpclient
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(50000L, TimeUnit.MILLISECONDS)
                        .readTimeout(95000L, TimeUnit.MILLISECONDS)
                        .addInterceptor(new LoggerInterceptor("TAG OkHttp"))
                        .build();
                // Installs this client for the OkHttpUtils helper from the pool thread rather than
                // the main thread.
                OkHttpUtils.initClient(okHttpClient);
            }
        });

        // getProcessName returns the package name when the pid is not found, so an unresolved
        // process is treated as the main process and gets the full setup.
        String currentProcessName = getProcessName(this, Process.myPid());
        if (!TextUtils.isEmpty(currentProcessName) && currentProcessName.equals("com.syvevel.im")) {
            Logger.log(TAG, "=====主进程执行初始化====");
            // Created eagerly here in the main process; in other processes getBaiduPush creates it
            // on first use.
            mBaiduPushServer = new ApiClient("POST", SECRIT_KEY, API_KEY);
            // Runs the main-process setup off the UI thread; the lazy getters it calls are
            // synchronized, so a screen calling the same getter meanwhile gets the same object.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // _TryantAppCamera and _YJBAppCamera stay null until this thread reaches their
                    // assignments, so code reading them right after launch can see null.
                    _TryantAppCamera = new AvatarPicker();
                    getGson();
                    getSpUtil();
                    // Assigned directly here; getNotificationManager fills the same field lazily
                    // if it is read first.
                    mNotificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    getPlayer();
                    crashHandler = CrashHandler.getInstance();
                    crashHandler.init(YjbApplication.this);
                    //初始化imageloader
                    com.syvevel.im.utils.ImageLoaderUtils.init2(YjbApplication.this);
                    com.syvevel.im.tryant.app.TryantApplication.install(YjbApplication.this);
                    _YJBAppCamera = new ImageCaptureHelper();
                    Intent pushIntent = new Intent(YjbApplication.this, IMpushService.class);
                    // Started last in this thread, once the crash handler, image loader and
                    // helpers above have been set up.
                    startService(pushIntent);
                    Intent grayintent = new Intent(YjbApplication.this, GrayService.class);
                    startService(grayintent);
                }
            }).start();
            //log日志的导入和采集在异步线程中
            if (mLogcatHelper == null) {
                final Thread logThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //日志单独启动个线程执行
                        mLogcatHelper = LogcatReporter.getInstance(YjbApplication.this
                                .getApplicationContext());
                        mLogcatHelper.startLogging();
                    }
                });
                logThread.start();
            }
        } else {
            // Other processes get only the OkHttp setup above and hotFix from onCreate.
            Logger.log(TAG, "=====子进程只初始化热修复以及异常上报模块====");
        }
    }

    /**
     * Reapplies the device's current default locale to the app resources, not a locale chosen
     * inside the app.
     */
    public void changeAppLanguage() {
        //变更语言
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        locale = Locale.getDefault();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Synchronized lazy creation with the same method, secret and key as initData, so in the main
     * process callers get the instance built at startup.
     */
    public synchronized ApiClient getBaiduPush() {
        if (mBaiduPushServer == null) {
            mBaiduPushServer = new ApiClient("POST", SECRIT_KEY, API_KEY);
        }
        return mBaiduPushServer;
    }

    public synchronized Gson getGson() {
        if (mGson == null) {
            // serializeNulls makes null fields appear as JSON null instead of being left out of
            // the output.
            mGson = new GsonBuilder().serializeNulls().create();
        }
        return mGson;
    }

    public synchronized LogcatReporter getLogcatHelper() {
        if (mLogcatHelper == null) {
            // Uses the application itself as context, whereas the startup thread passes
            // getApplicationContext().
            mLogcatHelper = LogcatReporter.getInstance(this);
        }
        return mLogcatHelper;
    }

    /**
     * Not synchronized; concurrent first calls just fetch the same system service twice.
     */
    public NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService
                    (NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public synchronized SharePreferenceUtil getSpUtil() {
        if (mSpUtil == null) {
            // Preferences file is push_msg_sp, shared with every caller through this single
            // instance.
            mSpUtil = new SharePreferenceUtil(YjbApplication.this, SP_FILE_NAME);
        }
        return mSpUtil;
    }

    /**
     * Each database helper is built once per application object with this as context, on whichever
     * thread first asks.
     */
    public synchronized MessageDB getMessageDB() {
        if (messageDB == null) {
            messageDB = new MessageDB(this);
        }
        return messageDB;
    }

    public synchronized ChatDao getUserDB() {
        if (userDB == null) {
            userDB = new ChatDao(this);
        }
        return userDB;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //app结束
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //清理imageloader的缓存
        try {
            // 低内存状况下清除所有的内存缓存
            ImageLoader.getInstance().clearMemoryCache();
            // Glide is told about low memory too; exceptions from either call are only logged.
            Glide.with(this).onLowMemory();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Lazily built audio player shared by all screens; the startup thread creates it early in the
     * main process.
     */
    public synchronized AudioPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = new AudioPlayer(this);
        }
        return mPlayer;
    }

    public AvatarPicker _TryantAppCamera;
    public ImageCaptureHelper _YJBAppCamera;
    public HashMap<String, DraftInfo> mDrafts = new HashMap<>();
    public ArrayList<String> notifyIds = new ArrayList<String>();
    public boolean isRedPkgDetails = false;
    public boolean isUnreadStaus = false;
    public String imageFacePath = null;
    public String imageBackPath = null;
    public String imageTake = null;
    public String imageFacePathOver = null;
    public String imageBackPathOver = null;
    public String imageRealnamePath = null;
    public boolean exitGroup = false;

    public boolean isCheckLoginDialogForgroud = false;
    public boolean isTimerCancel = false;
    public boolean isLoginActivityForgroud = false;
    public boolean isHotPoint = false;

    public boolean isPictureActivityForgroud = false;
    public boolean isVideoActivityForgroud = false;
    public boolean isGetUnReadMsgStaus = false;
    public String mCurrentChattingFriendId=null;

    public boolean reLogin = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate and before classes from secondary dex
        // files load; installTinker follows so patched code can be loaded at startup.
        MultiDex.install(this);
        Beta.installTinker();
    }

    /**
     * 热修复初始化
     */
    private void hotFix() {
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                // These Beta flags are set before Bugly.init below so initialization sees them:
                // hotfix on, patches downloaded and applied automatically, and the user told to
                // restart.
                Beta.enableHotfix = true;
                Beta.canAutoDownloadPatch = true;
                Beta.canNotifyUserRestart = true;
                Beta.canAutoPatch = true;
                // Upgrade callbacks are all empty, so upgrade events have no effect here.
                Beta.upgradeStateListener = new UpgradeStateListener() {
                    @Override
                    public void onUpgradeSuccess(boolean b) {

                    }

                    @Override
                    public void onUpgradeFailed(boolean b) {

                    }

                    @Override
                    public void onUpgrading(boolean b) {

                    }

                    @Override
                    public void onUpgradeNoVersion(boolean b) {

                    }

                    @Override
                    public void onDownloadCompleted(boolean b) {

                    }
                };
                // Patch callbacks only log the patch path or status message; download progress and
                // rollback events are ignored.
                Beta.betaPatchListener = new BetaPatchListener() {
                    //设置你想接收补丁的接口(可选)
                    @Override
                    public void onPatchReceived(String s) {
                        Logger.log(TAG, "onPatchReceived热更新补丁包路径========" + s);
                    }

                    @Override
                    public void onDownloadReceived(long l, long l1) {
                    }

                    @Override
                    public void onDownloadSuccess(String s) {
                        Logger.log(TAG, "onDownloadSuccess热更新补丁包路径========" + s);
                    }

                    @Override
                    public void onDownloadFailure(String s) {
                        Logger.log(TAG, "onDownloadFailure热更新========" + s);
                    }

                    @Override
                    public void onApplySuccess(String s) {
                        Logger.log(TAG, "onApplySuccess热更新========" + s);
                    }

                    @Override
                    public void onApplyFailure(String s) {
                        Logger.log(TAG, "onApplyFailure热更新========" + s);
                    }

                    @Override
                    public void onPatchRollback() {

                    }
                };
                long start = System.currentTimeMillis();
                // The third argument turns debug mode off; the elapsed milliseconds of this call
                // alone are logged.
                Bugly.init(YjbApplication.this, "YOUR_BUGLY_APP_ID", false);
                long end = System.currentTimeMillis();
                Logger.log("init time--->", end - start + "ms");
            }
        });
    }

    /**
     * Scans running processes for the pid and returns its name; if the system list is null or has
     * no match it falls back to the package name, so callers never get null.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        String processName = null;
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo rappinfo : runningAppProcesses) {
                if (rappinfo.pid == pid) {
                    processName = rappinfo.processName;
                    break;
                }
            }
        }
        Logger.log(TAG, "========应用的进程名--------->" + processName);
        return processName == null ? "com.syvevel.im" : processName;
    }

}
