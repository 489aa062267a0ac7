/*
 * Checks for an update against a version description bundled with the app and, after the user
 * confirms, downloads and installs the package. checkAndUpdate compares the installed versionCode
 * with the "version" entry that VersionXmlParser reads from version.xml on the classpath. A higher
 * number shows the update dialog; otherwise a toast appears. Accepting opens a progress dialog and
 * starts PackageDownloadThread, which fetches updateInfo's "url" into the download folder on
 * external storage under updateInfo's "name" and posts progress to handler. The finished file goes
 * straight to the installer without a second dialog.
 */
package com.evvirel.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager {
    private String TAG = "UpdateManager";

    private int progress;
    private Dialog progressDialog;
    private Context context;
    private ProgressBar progressBar;
    private boolean cancelled = false;    // 是否取消更新
    /**
     * Filled by isUpdateAvailable with the parsed entries; the download and install steps read its
     * "url" and "name", so they need a successful check first.
     */
    HashMap<String, String> updateInfo;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_INSTALL = 2;
    private String savePath;

    //显示更新进度
    private Handler handler = new Handler() {
        // The Handler binds to the thread that builds this manager, the UI thread when created
        // from Upgrade. MSG_PROGRESS needs progressBar from showProgressDialog, and MSG_INSTALL
        // installs immediately.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新进度条
                case MSG_PROGRESS:
                    progressBar.setProgress(progress);
                    break;
                //安装
                case MSG_INSTALL:
                    installApk();
                    break;
            }
        }
    };

    /**
     * The context shows the dialogs and toasts and starts the installer; Upgrade passes its
     * Activity, which both AlertDialog and a plain startActivity need.
     */
    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Runs on the caller's thread; the check reads only a bundled resource and the package
     * manager.
     */
    public void checkAndUpdate() {
        if (this.isUpdateAvailable()) {
            this.showUpdateDialog();
        } else {
            Toast.makeText(this.context, context.getResources().getString(R.string.latest_version), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断有无更新
     */
    private boolean isUpdateAvailable() {
        int localVersion = getVersionCode(context);//获取当前版本号
        Logger.log(TAG, "当前软件版本:" + localVersion);
        InputStream inStream = VersionXmlParser.class.getClassLoader().getResourceAsStream("version.xml");//获取要更新的文件信息
        VersionXmlParser parser = new VersionXmlParser();
        try {
            updateInfo = parser.parse(inStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure leaves updateInfo null on a first check, which reports no update.
        // Otherwise the comparison is numeric: a "version" of "6" against an installed 5 gives
        // true, while "5" gives false.
        if (updateInfo != null)
            if (Integer.valueOf(updateInfo.get("version")) > localVersion) {
                return true;
            }
        return false;
    }

    /**
     * 获取版本号
     */
    private int getVersionCode(Context context) {
        // 0 is returned when the package is not found, so any positive "version" in version.xml
        // then counts as newer.
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.syvevel.im", 0).versionCode;
            Logger.log(TAG, "versionCode=" + verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }


    /**
     * 显示软件更新对话框
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.soft_update));
        builder.setMessage(context.getResources().getString(R.string.new_version));
        // 更新
        builder.setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // 显示下载对话框
                showProgressDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton(context.getResources().getString(R.string.later_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog updateDialog = builder.create();
        updateDialog.show();
    }


    /**
     * 显示下载进度对话框
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.being_updated));

        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.upgrade_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        // 取消更新
        builder.setNegativeButton(context.getResources().getString(R.string.camera_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel sets the flag that the download loop checks after each written chunk; the
                // loop then stops without sending the install message.
                dialog.dismiss();
                // 设置取消状态
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.show();
        // 下载安装文件
        startDownload();
    }


    /**
     * 下载apk文件
     */
    private void startDownload() {
        new PackageDownloadThread().start();
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Looks for the file under savePath with the parsed "name"; a missing file returns without
        // any message.
        File apkfile = new File(savePath, updateInfo.get("name"));
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * A null-tolerant close that only logs an IOException, so the finally block may run it on
     * streams that were never opened or were already closed in the try.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载apk
     */
    private class PackageDownloadThread extends Thread {
        @Override
        public void run() {
            // Declared outside the try so the finally can release whatever was opened, whether the
            // loop ended, was cancelled or threw.
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Only downloads when external storage is mounted; otherwise nothing is fetched
                // and only the dialog is dismissed.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Logger.log(TAG, "downloadApkThread");
                    // 获取存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    savePath = sdpath + "download";
                    Logger.log(TAG, "mSavePath=" + savePath);

                    URL url = new URL(updateInfo.get("url"));
                    Logger.log("downloadApkThread", "url==" + url.toString());

                    conn = (HttpURLConnection) url.openConnection();
                    // Identity encoding keeps getContentLength equal to the number of bytes the
                    // loop reads.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int length = conn.getContentLength();

                    is = conn.getInputStream();

                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(savePath, updateInfo.get("name"));
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    // Each pass reads up to 1024 bytes and recomputes the percentage before
                    // writing. For example, 512000 of 2048000 bytes gives 25. A read of -1 sends
                    // MSG_INSTALL and breaks before writing.
                    do {
                        int numread = is.read(buf);
                        if (numread > 0) count += numread;
                        Logger.log(TAG, "mCount=====" + count);
                        Logger.log(TAG, "numread====" + numread);
                        Logger.log(TAG, "length====" + length);
                        progress = (int) (((float) count / length) * 100);
                        Logger.log(TAG, "进度条====" + String.valueOf(progress));
                        // 更新进度
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        if (numread <= 0) {
                            // 下载完成提示安装
                            handler.sendEmptyMessage(MSG_INSTALL);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelled);
                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // 取消下载对话框显示
            progressDialog.dismiss();
        }
    }
}
