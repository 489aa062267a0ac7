/*
 * Handles exceptions no thread caught: init remembers the previous default handler and installs
 * this singleton in its place. On a crash it writes the time, app version, OS version, device data
 * and stack trace to a single log file. It then passes the exception to the remembered handler, or
 * ends the process if there was none. getCrashLogPath reports that file when it exists and is not
 * empty. init must run before a crash, because writing the version info uses the stored context.
 */
package com.obnotix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.log.Logger;
import com.syvevel.im.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃时间、版本信息、手机信息和错误堆栈写入本地日志文件，
 * 再交给系统默认的处理器，没有默认处理器时结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final boolean DEBUG = false;
    private static final String CRASH_FILE_PREFIX = "yjb_crash";
    private static final String LOG_SUFFIX = ".log";
    /**
     * Built once, when the class is loaded.
     */
    private static final String LOG_DIR = FileUtils.getStoragePath() + "YjbCrashInfo/log/";

    // 系统default异常捕获
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler 单例对象
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context context;

    private CrashHandler() {
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context ctx) {
        // 存储默认的handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 同时把本类的类对象(如下)赋值给默认的类对象
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context lives as long as the process, so holding it here ties no screen
        // to this handler.
        this.context = ctx.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 保存版本信息, 手机信息, 错误信息
        try {
            // saveCrashInfo catches its own failures, so the IOException branch covers
            // onCrashSaved only.
            saveCrashInfo(ex);
            onCrashSaved(); // 崩溃错误保存回调
        } catch (IOException e) {
            e.printStackTrace();
        }
        ex.printStackTrace();

        // 有系统默认的处理器则交给它处理, 没有则自己退出
        if (defaultHandler != null) {
            // Handing the exception on keeps the usual platform handling after the log is written.
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 程序自己退出
            android.os.Process.killProcess(android.os.Process.myPid());
            // Reached only when no earlier handler existed; System.exit follows killProcess in
            // case the process is still running.
            System.exit(1);
        }
    }

    /**
     * 把崩溃时间、设备参数信息和异常堆栈写入日志文件
     */
    private void saveCrashInfo(Throwable ex) {
        File dir = new File(LOG_DIR);
        if (!dir.exists()) dir.mkdirs();
        long current = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
        // The name never changes and FileWriter without append truncates, so each crash overwrites
        // the previous log.
        String fileName = CRASH_FILE_PREFIX + LOG_SUFFIX;
        File file = new File(LOG_DIR + fileName);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeSystemInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            // Any failure here, including missing package info from writeSystemInfo, only logs an
            // error, and crash handling goes on.
            Logger.error(TAG, "dump crash info failed");
        }
    }

    /**
     * @return 返回收集到的崩溃日志的路径，如果没有崩溃日志，则返回null
     */
    public String getCrashLogPath() {
        // Stays null when the file is missing, empty or cannot be checked.
        String logPath = null;
        try {
            String fileName = CRASH_FILE_PREFIX + LOG_SUFFIX;
            File logFile = new File(LOG_DIR + fileName);
            if (logFile.exists() && logFile.length() > 0) {
                logPath = logFile.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return logPath;
    }

    /**
     * 在崩溃日志记录保存后被调用
     */
    private void onCrashSaved() throws IOException {

    }

    private void writeSystemInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        // 应用版本信息
        PackageManager pm = context.getPackageManager();
        PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(appInfo.versionName);
        // versionName and versionCode are joined by an underscore, so name 1.2 with code 12 gives
        // 1.2_12.
        pw.print('_');
        pw.println(appInfo.versionCode);

        // 操作系统信息
        pw.print("OS Version: ");
        pw.print(android.os.Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        // 设备相关信息
        pw.print("Vendor: ");
        pw.println(android.os.Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(android.os.Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }
}
