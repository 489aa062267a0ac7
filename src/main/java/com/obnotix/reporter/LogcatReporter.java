package com.obnotix.reporter;

import android.content.Context;
import android.os.Process;

import com.log.Logger;
import com.syvevel.im.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's own log lines: startLogging runs logcat for this process on a thread of its
 * own and appends its lines to a file of the day under the crash log folder beside CrashHandler's.
 */
public class LogcatReporter {

    private static final String TAG = "LogcatReporter";
    private static LogcatReporter instance;

    private final String logDir;
    private LogDumper dumper;

    private LogcatReporter(Context context) {
        logDir = FileUtils.getStoragePath() + "YjbCrashInfo/logcat/";
    }

    public static synchronized LogcatReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatReporter(context);
        }
        return instance;
    }

    /** Starts copying the log, unless it is being copied already. */
    public synchronized void startLogging() {
        if (dumper != null && dumper.isAlive()) {
            return;
        }
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error(TAG, "can't make " + logDir);
            return;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dumper = new LogDumper(String.valueOf(Process.myPid()), new File(dir, "logcat-" + day + ".log"));
        dumper.start();
    }

    private static class LogDumper extends Thread {
        private final String pid;
        private final File file;

        LogDumper(String pid, File file) {
            super("LogcatReporter");
            this.pid = pid;
            this.file = file;
        }

        @Override
        public void run() {
            java.lang.Process logcat = null;
            BufferedReader reader = null;
            FileOutputStream out = null;
            try {
                logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + pid});
                reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()), 1024);
                out = new FileOutputStream(file, true);
                String line;
                while ((line = reader.readLine()) != null) {
                    out.write((line + "\n").getBytes());
                }
            } catch (IOException e) {
                Logger.error(TAG, "logcat: " + e);
            } finally {
                if (logcat != null) {
                    logcat.destroy();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}
