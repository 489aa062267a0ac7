/*
 * Checks the server for a different app version, then downloads and installs the new package. A
 * button tap runs checkUpdate on a worker thread. fetchServerVersionCode queries the ApiClient,
 * decodes the reply and fills serverVersionCode and serverVersionName, and a mismatch with the
 * installed version shows the update dialog on the UI thread. Accepting opens a progress dialog
 * and starts ApkDownloadThread, which writes the file to external storage and posts progress and
 * completion messages to handler. The install dialog then hands the file to the package installer
 * and ends the process.
 */
package com.evvirel.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.log.Logger;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

public class Update extends Activity {
    String TAG = "Update";
    Button updateButton;
    private String apkName;
    /**
     * Set by fetchServerVersionCode from the "return" object's "vercode"; the same string is
     * returned and compared with the client version.
     */
    private String serverVersionCode;
    /**
     * Set from "vername"; ApkDownloadThread appends it to the download URL, so a download only
     * makes sense after a successful check has filled it.
     */
    private String serverVersionName;

    private String accessKey;

    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Cleared by startDownload and set by the progress dialog's cancel button; the download loop
     * tests it after each written chunk.
     */
    private boolean cancelled = false;    // 是否取消更新
    /**
     * Percentage written by the download thread and read by handler when MSG_PROGRESS arrives;
     * each message shows whatever value is current at that moment.
     */
    private int progress;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_INSTALL = 2;
    /**
     * Directory chosen by ApkDownloadThread and read by installApk, so it stays null until a
     * download has run with storage mounted.
     */
    private String savePath;
    private ApiClient pushService;
    private SharePreferenceUtil spUtil;

    //显示更新进度
    private Handler handler = new Handler() {
        // The Handler is created during field initialisation on the main thread, so these messages
        // run there and may touch views. MSG_PROGRESS needs progressBar, which showProgressDialog
        // assigns before the download starts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新进度条
                case MSG_PROGRESS:
                    progressBar.setProgress(progress);
                    break;
                //安装
                case MSG_INSTALL:
                    showInstallDialog();//显示安装对话框
                    break;
            }
        }
    };
    int counter = 0;

    /**
     * The trimmed nick from preferences serves as the access key for the server query. Each tap
     * starts a new thread for checkUpdate, which waits on the server reply and posts its UI work
     * back with runOnUiThread.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
        pushService = YjbApplication.getInstance().getBaiduPush();
        updateButton = (Button) findViewById(R.id.btnUpdate);
        spUtil = YjbApplication.getInstance().getSpUtil();
        accessKey = spUtil.getNick().trim();
        apkName = VersionInfo.APK_FILE_NAME;
        Logger.log(TAG, "apkName=" + apkName);
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate();
                    }
                }).start();
            }
        });
    }
    /**
     * Sends the access key, apkName and the given path to the server. After URL decoding as UTF-8
     * and EnCodeOrDecodeUtils.deCode, the reply is expected to be a JSON object holding a "return"
     * object with "vercode" and "vername". Returns the vercode string, or null when the reply
     * contains SEND_MSG_ERROR or the JSON lacks those fields. A failed decode leaves decodedJson
     * empty, so the JSON parse throws and null is returned.
     */
    public String fetchServerVersionCode(String serverVersionPath){
        Logger.log(TAG, "GetMyAppVersionCode()=" + serverVersionPath);
        // 到服务器获取版本号
        String result = pushService.getApkVersion(accessKey, apkName, serverVersionPath);
        Logger.log(TAG, "服务器返回json结果 ：" + result);
        String version = null;
        if (!result.contains("SEND_MSG_ERROR")) {
            String decodedJson = "";
            try {
                decodedJson = EnCodeOrDecodeUtils.deCode(URLDecoder.decode(result, "utf-8"));
                Logger.log(TAG, "json info return=" + decodedJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject obj = new JSONObject(decodedJson);
                JSONObject objJson = obj.getJSONObject("return");
                // Fields are assigned one by one before version, so a missing "vername" still
                // leaves serverVersionCode updated while the method returns null.
                serverVersionCode = objJson.getString("vercode");
                serverVersionName = objJson.getString("vername");
                Logger.log(TAG, "vercode=" + serverVersionCode);
                Logger.log(TAG, "verName=" + serverVersionName);
                version = serverVersionCode;
            } catch (Exception e) {
                Logger.log(TAG, "Error json array :" + e.getMessage());
            }
        }//收到服务器返回的正确字符串

        return version;
    }

    /**
     * Runs on the worker thread started from the button; every dialog or toast it triggers is
     * posted with runOnUiThread because views may only be touched on the main thread.
     */
    private void checkUpdate() {
        // 服务器版本
        String version=fetchServerVersionCode("tp3/index.php/Api/api/phpapi");
        if(null!=version){
            Logger.log(TAG, "-------------------");
            // 客户端版本
            String clientVersion = VersionInfo.getVersionCode(this) + "." + VersionInfo.getVersionName(this);
            Logger.log(TAG, "服务器版本=" + version + "，客户端版本=" + clientVersion);

            // Only string equality is tested, so any server value other than the client string,
            // higher or lower, opens the update dialog.
            if (!version.equals(clientVersion)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Update.this, getResources().getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else {
            // A null result means the query or the parsing failed; the user sees neither a dialog
            // nor a toast in this case.
            Logger.log(TAG, "GetMyAppVersionCode 异常");
        }
    }

    /**
     * 显示软件更新对话框
     */
    private void showUpdateDialog() {
        // Accepting dismisses this dialog before the progress dialog opens; "later" only
        // dismisses, and another check needs another button tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(Update.this);
        builder.setTitle(getResources().getString(R.string.soft_update));
        builder.setMessage(getResources().getString(R.string.new_version));
        // 更新
        builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // 显示下载对话框
                showProgressDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton(getResources().getString(R.string.later_update), new DialogInterface.OnClickListener() {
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
        AlertDialog.Builder builder = new AlertDialog.Builder(Update.this);
        builder.setTitle(getResources().getString(R.string.being_updated));

        final LayoutInflater inflater = LayoutInflater.from(Update.this);
        View v = inflater.inflate(R.layout.upgrade_progress, null);
        // progressBar comes from this inflated layout and must be assigned before startDownload,
        // because the thread's first MSG_PROGRESS makes handler call setProgress on it.
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        // 取消更新
        builder.setNegativeButton(getResources().getString(R.string.camera_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only sets the flag. The thread notices it after its current chunk,
                // leaves the partial file in place and sends no install message.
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
        // Reset here so a cancel from an earlier download does not stop the new one at once.
        cancelled = false;
        new Update.ApkDownloadThread().start();
    }

    /**
     * 显示安装对话框
     */
    private void showInstallDialog() {
        // Shown when MSG_INSTALL arrives, which happens only after the stream reached its end
        // without a cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(Update.this);
        builder.setTitle(getResources().getString(R.string.soft_install));
        builder.setMessage(getResources().getString(R.string.download_completion));
        // 立即安装
        builder.setPositiveButton(getResources().getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                installApk();
            }
        });
        // 稍后安装
        builder.setNegativeButton(getResources().getString(R.string.later_install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog installDialog = builder.create();
        installDialog.show();
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Returns silently when no downloaded file exists under savePath, e.g. when no download
        // has run.
        File apkfile = new File(savePath, VersionInfo.APK_FILE_NAME);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Logger.log("zzzzzzzzzzzzzzzzz",Environment.getExternalStorageDirectory()+VersionInfo.APK_FILE_NAME);
        // The installer Uri points at the same place ApkDownloadThread wrote to: the apk folder on
        // external storage plus APK_FILE_NAME.
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/apk/"+VersionInfo.APK_FILE_NAME)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task; System.exit(0) then ends
        // this app's process right after the hand-off.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }

    /**
     * Closes a stream if it is non-null and only logs an IOException, so the finally block can
     * close both streams and still reach disconnect.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载apk
     */
    private class ApkDownloadThread extends Thread {
        /**
         * Downloads only when external storage is mounted; otherwise it writes nothing and just
         * dismisses the dialog. The file comes from the fixed host path plus serverVersionName and
         * is saved as APK_FILE_NAME in the apk folder.
         */
        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获取存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    savePath = sdpath + "apk";
                    Logger.log(TAG, "sdpath=" + sdpath.toString());
                    Logger.log(TAG, "mSavePath=" + savePath);

                    URL url = new URL("http://www.update-host.example/files/Apkandroid/" + serverVersionName);
                    Logger.log("downloadApkThread", "url==" + url.toString());

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                    // Asking for identity encoding keeps the body uncompressed, so
                    // getContentLength reports the size of the bytes actually read, which the
                    // percentage divides by.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int length = conn.getContentLength();
                    Logger.log(TAG, "获取文件大小=" + length);
                    is = conn.getInputStream();
                    File file = new File(savePath);
                    if (!file.exists()) {
                        // mkdir creates only the last level; the external storage root above it
                        // must already exist.
                        file.mkdir();
                    }
                    File apkFile = new File(savePath, VersionInfo.APK_FILE_NAME);
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    // Each pass reads up to 1024 bytes, updates the percentage, then writes. For
                    // example, 300000 bytes read of a 1200000-byte file gives (300000 / 1200000) ×
                    // 100 = 25. A read of -1 at the end of the stream sends MSG_INSTALL and leaves
                    // before writing.
                    do {
                        int numread = is.read(buf);
                        if (numread > 0) count += numread;
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        if (numread <= 0) {
                            // 下载完成提示安装
                            handler.sendEmptyMessage(MSG_INSTALL);
                            Logger.log(TAG, "下载完成");
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelled);
                    } finally {
                        closeQuietly(fos);
                        closeQuietly(is);
                        conn.disconnect();
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            progressDialog.dismiss();
        }
    }
}
