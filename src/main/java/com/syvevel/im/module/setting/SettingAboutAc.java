/*
 * Shows the app's about screen with its version, and runs an in-app update. A tap on the version
 * row asks a VersionFetcher for the server's version data. If the server's version code is higher
 * than the installed one, it offers an update dialog. Choosing to update opens a progress dialog
 * and starts ApkDownloadThread, which streams the package into the app's apk directory. The thread
 * reports through the shared handler, posting progress and then an install message. On the main
 * thread, the handler opens the install dialog. Its confirm button checks the package name and
 * signatures against the installed app before handing the file to the system installer. The
 * dialogs and the download thread share the fields downloadProgress, downloadCancelled,
 * progressBar, progressDialog and apkDir.
 */
package com.syvevel.im.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.ToastDialog;
import com.syvevel.im.MainTabSettingsAbout;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.request.VersionFetcher;
import com.evvirel.update.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 设置—关于
 */
public class SettingAboutAc extends Activity implements View.OnClickListener{

    /**
     * These are the "what" codes for handler messages. Only the download thread sends the first
     * two, and only the version callback sends the third.
     */
    private static final int MSG_PROGRESS = 1;//下载的消息
    private static final int MSG_INSTALL = 2;//安装的消息
    private static final int MSG_LATEST_VERSION = 291;//当前已经是最新版本

    private ImageView backButton;
    private ImageView newIcon;
    private TextView versionText;
    private TextView weText;
    private TextView contactText;
    private TextView version1Text;
    private RelativeLayout versionLayout;

    private String tag = SettingAboutAc.class.getSimpleName();
    private VersionFetcher versionRequest;
    private String versionCode;
    private int clientVersionCode;
    private int serverVersionCode;
    private String versionName;
    private String updateContent;
    private String apkSize;
    private Button nowButton;
    private Button laterButton;
    private ProgressDialog progressDialog;
    private TextView dialogVersionText;
    private TextView dialogSizeText;
    private TextView dialogContentText;
    /**
     * Set to false when a download starts and to true by the progress dialog's cancel button. The
     * download loop tests it after each written chunk, so a cancel takes effect at the next chunk
     * boundary.
     */
    private boolean downloadCancelled;
    /**
     * Percent written by the download thread and read by the handler on MSG_PROGRESS. The message
     * carries no value, so the bar shows whatever this field holds when the message is handled.
     */
    private int downloadProgress;
    private ProgressBar progressBar;
    private Button progressCancelButton;
    private Button installNowButton;
    private Button installLaterButton;
    private Dialog installDialog;
    /**
     * Assigned by the download thread before any bytes are read. The install dialog looks for the
     * package here, so it stays null until a download has started with storage mounted.
     */
    private String apkDir;
    private ToastDialog toastDialog;
    private SharePreferenceUtil spUtil;
    /**
     * The handler is created on the main thread along with the activity, so handleMessage runs
     * there. This is what lets the download thread move the progress bar and open dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_PROGRESS:
                    progressBar.setProgress(downloadProgress);
                    break;
                case MSG_INSTALL:
                    showInstallDialog();
                    break;

                case MSG_LATEST_VERSION://当前已是最新版本
                    Toast.makeText(SettingAboutAc.this,getResources().getString(R.string.latest_version),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires title removal to be requested before setContentView, which is why
        // it comes first.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before setContentView, so any locale change it makes applies to the strings this
        // layout loads.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.setting_about);

        backButton = (ImageView) findViewById(R.id.setting_about_back);
        versionText = (TextView) findViewById(R.id.setting_about_version);
        weText = (TextView) findViewById(R.id.setting_about_we);
        contactText = (TextView) findViewById(R.id.setting_about_contact);
        versionLayout = (RelativeLayout) findViewById(R.id.rl_setting_about_version);
        newIcon = (ImageView) findViewById(R.id.setting_about_new);
        version1Text = (TextView) findViewById(R.id.setting_about_version1);

        spUtil = YjbApplication.getInstance().getSpUtil();
        String verName = VersionInfo.getVersionName(this);
        // Prefixes the version name with "V1.", so a version name of 2.3 shows as V1.2.3. Both
        // labels use the same text.
        versionText.setText("V1." + verName);
        version1Text.setText("V1." + verName);

        backButton.setOnClickListener(this);
        weText.setOnClickListener(this);
        contactText.setOnClickListener(this);
        versionLayout.setOnClickListener(this);//检查版本
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.setting_about_back:
                this.finish();
                break;
            case R.id.setting_about_we:
                startActivity(new Intent(SettingAboutAc.this, MainTabSettingsAbout.class));
                break;
            case R.id.rl_setting_about_version:
                checkVersion();
                break;
        }
    }

    /**
     * 检查版本更新
     */
    private void checkVersion(){
        // Reads the installed version code, then builds and starts the request. The comparison and
        // dialogs happen later, inside the success listener.
        try {
            int checkedClientVersionCode = VersionInfo.getVersionCode(this);

            Logger.log(tag, "getClientVercode=" + checkedClientVersionCode);
            clientVersionCode = Integer.valueOf(checkedClientVersionCode);
            Logger.log(tag, "clientVercode=" + clientVersionCode);

            versionRequest = new VersionFetcher("1",spUtil.getUserId(),"Android","api/version.php");
            versionRequest.setSuccessListener(new VersionFetcher.VersionSuccessListener() {
                @Override
                public void onSuccess(String json) {
                    if (json != null) {
                        try {
                            // Each value is read by descending through return, then data, then the
                            // key, and the result is kept in a field for the dialog.
                            versionName =  JsonHelper.getString(JsonHelper.getString(JsonHelper.getString(json, "return"), "data"), "vername");
                            Logger.log(tag, "vername=" + versionName);
                            versionCode =  JsonHelper.getString(JsonHelper.getString(JsonHelper.getString(json, "return"), "data"), "vercode");
                            Logger.log(tag, "vercode=" + versionCode);
                            updateContent =  JsonHelper.getString(JsonHelper.getString(JsonHelper.getString(json, "return"), "data"), "content");
                            Logger.log(tag, "content=" + updateContent);
                            apkSize =  JsonHelper.getString(JsonHelper.getString(JsonHelper.getString(json, "return"), "data"), "size");
                            Logger.log(tag, "size=" + apkSize);
                            // Integer.valueOf throws NumberFormatException on a null or
                            // non-numeric vercode. The catch below only logs it, so neither a
                            // dialog nor a toast appears.
                            serverVersionCode = Integer.valueOf(versionCode);
                            Logger.log(tag, "serverVercode=" + serverVersionCode);
                            // Only a strictly higher server code offers an update. For example,
                            // server 12 against client 12 posts MSG_LATEST_VERSION, which shows
                            // the up-to-date toast.
                            if (serverVersionCode > clientVersionCode) {//有新版本更新
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.update_dialog, null);
                                dialogVersionText = (TextView) layout.findViewById(R.id.update_dialog_vercode);
                                dialogSizeText = (TextView) layout.findViewById(R.id.update_dialog_size);
                                dialogContentText = (TextView) layout.findViewById(R.id.update_dialog_content);
                                laterButton = (Button) layout.findViewById(R.id.update_later);
                                nowButton = (Button) layout.findViewById(R.id.update_now);

                                final Dialog dialog = new Dialog(SettingAboutAc.this);
                                // The dialog is shown first, and its window is then styled and
                                // given content. A ColorDrawable of 0 is fully transparent, so
                                // only the inflated layout is drawn.
                                dialog.show();
                                Window window = dialog.getWindow();
                                WindowManager.LayoutParams lp = window.getAttributes();
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                window.setGravity(Gravity.CENTER);
                                window.setAttributes(lp);
                                dialog.setContentView(layout);
                                dialogVersionText.setText("V1." + versionName);
                                dialogSizeText.setText(apkSize);
                                dialogContentText.setText(updateContent);
                                laterButton.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View v) {
                                       dialog.dismiss();

                                    }
                                });
                                nowButton.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        // Reset before each download, so a cancel from an earlier
                                        // download does not stop this one at its first chunk.
                                        downloadCancelled = false;//停止下载flag

                                        getLayoutInflater();
                                        LayoutInflater progressFactory = LayoutInflater.from(SettingAboutAc.this);
                                        View progressDialog = progressFactory.inflate(R.layout.update_dialog_progress,
                                                null);
                                        progressBar = (ProgressBar) progressDialog.findViewById(R.id.update_progress);
                                        progressCancelButton = (Button) progressDialog.findViewById(R.id.update_progress_cancle);
                                        // The field is reached through SettingAboutAc.this because
                                        // the local view variable named progressDialog hides it.
                                        SettingAboutAc.this.progressDialog = new ProgressDialog(SettingAboutAc.this);
                                        // Back cannot dismiss it, so the inflated cancel button is
                                        // the only way to stop the download from this dialog.
                                        SettingAboutAc.this.progressDialog.setCancelable(false);
                                        SettingAboutAc.this.progressDialog.setMax(100);
                                        SettingAboutAc.this.progressDialog.show();
                                        // Replaces the stock progress layout with the inflated one
                                        // after show. Progress then goes to progressBar from that
                                        // layout, not to the dialog's own bar, which is what
                                        // setMax sized.
                                        SettingAboutAc.this.progressDialog.setContentView(progressDialog);
                                        progressCancelButton.setOnClickListener(new View.OnClickListener(){

                                            @Override
                                            public void onClick(View v) {
                                                SettingAboutAc.this.progressDialog.dismiss();
                                                // Only sets the flag. The thread finishes its
                                                // current chunk before the loop sees it.
                                                downloadCancelled = true;
                                            }
                                        });

                                        downloadApk();

                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(MSG_LATEST_VERSION);
                            }
                        } catch (Exception ex) {
                            Logger.log(tag, "parse version failed=" + ex.toString());
                        } finally {
                            // The reference is cleared once the response has been handled, whether
                            // parsing succeeded or threw.
                            if(versionRequest != null){
                                versionRequest = null;
                            }

                        }
                    }
                    if(versionRequest != null){
                        versionRequest = null;
                    }
                }
            });
            versionRequest.setErrorListener(new VersionFetcher.VersionErrorListener() {
                @Override
                public void onError(String json) {
                    // The error payload's return.message is shown directly as the toast text.
                    Toast.makeText(SettingAboutAc.this, JsonHelper.getString(JsonHelper.getString(json, "return"), "message"), Toast.LENGTH_SHORT).show();
                }
            });
            versionRequest.fetch();
        } catch (Exception ex) {
        } finally {
            // This finally block runs as soon as fetch returns, whether or not either listener has
            // been called yet.
            if(versionRequest != null){
                versionRequest = null;
            }
        }
    }
    /**
     * 下载最新版本的APK
     */
	private void downloadApk(){
		// Runs the download off the main thread, since Android does not allow network access on
		// the main thread.
		new ApkDownloadThread().start();
	}
    private class ApkDownloadThread extends Thread{
        @Override
        public void run(){
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Downloads only when external storage is mounted. Otherwise nothing is written,
                // and the thread goes straight to dismissing the progress dialog.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String rootPath= FileUtils.getAppDir() +"/";
                    apkDir = rootPath + "apk";
                    URL url = new URL("http://update.example/Apkandroid/SyveVel_gwm.apk");//apk下载路径
                    Logger.log("downloadApkThread", "url==" + url.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Asking for identity encoding keeps the body uncompressed, so
                    // getContentLength matches the bytes read and the percentage can reach 100.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // HttpURLConnection returns -1 here when the response has no known length.
                    int length = conn.getContentLength();//文件大小
                    Logger.log(tag, "获取文件大小=" + length);
                    is = conn.getInputStream();
                    File file = new File(apkDir);//保存到本地的目录
                    if (!file.exists()) {
                        // mkdir creates only the last directory, so the app directory returned by
                        // FileUtils must already exist.
                        file.mkdir();
                    }
                    File ApkFile = new File(apkDir, "SyveVel_gwm.apk");
                    // Opening the stream truncates any earlier copy of the package at this path.
                    fos = new FileOutputStream(ApkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    // Each pass reads up to 1024 bytes, recomputes the percentage and posts
                    // MSG_PROGRESS. A read of -1 at end of stream posts MSG_INSTALL and leaves the
                    // loop before any write.
                    do {
                        int numread = is.read(buf);
                        if (numread > 0) count += numread;
                        // The float cast keeps integer division from truncating to 0. For example,
                        // 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                        downloadProgress = (int) (((float) count / length) * 100);
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        if (numread <= 0) {
                            handler.sendEmptyMessage(MSG_INSTALL);
                            Logger.log(tag, "下载完成");
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (downloadCancelled == false);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Logger.log("downloadApkThread MalformedURLException=", e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log("downloadApkThread IOException=", e.toString());
            } finally {
                // Each stream is closed in its own try block, so a failure closing the file still
                // lets the input stream close.
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                }
            }
            // Reached after success, after a cancel, or after a caught URL or I/O error, so the
            // progress dialog is closed in each of those cases.
            progressDialog.dismiss();
        }
    }
    /**
     * 显示安装提示
     */
    private void showInstallDialog(){
        // Only the handler calls this, on MSG_INSTALL, so it runs on the main thread once the
        // download loop has hit end of stream.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.update_dialog_install, null);
        installLaterButton = (Button) layout.findViewById(R.id.update_install_later);
        installNowButton = (Button) layout.findViewById(R.id.update_install_now);
        // Styled the same way as the update dialog: shown first, then given a transparent, centred
        // window and the inflated content.
        installDialog = new Dialog(SettingAboutAc.this);
        installDialog.show();
        Window window = installDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        installDialog.setContentView(layout);
        installLaterButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                installDialog.dismiss();

            }
        });
        installNowButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                installDialog.dismiss();
                // Nothing happens unless the package exists in apkDir, which the download thread
                // set.
                if(new File(apkDir, "SyveVel_gwm.apk").exists()){
                    File installFile = new File(Environment.getExternalStorageDirectory(), "/YJB/apk/SyveVel_gwm.apk");
                    // A package that fails the package-name or signature check is deleted and
                    // nothing is launched, so the user has to download again.
                    if (!hasSameSigner(installFile)) {
                        Logger.log(tag, "apk signature mismatch");
                        installFile.delete();
                        return;
                    }
                    Intent apkintent = new Intent(Intent.ACTION_VIEW);
                    Logger.log("zzzzzzzzzzzzzzzzz", Environment.getExternalStorageDirectory() + "SyveVel_gwm.apk");
                    // The package-archive MIME type routes this intent to the system installer.
                    apkintent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
                    // Starts the installer in its own task.
                    apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingAboutAc.this.startActivity(apkintent);
                    // The version labels switch to the downloaded version as soon as the installer
                    // is launched, before any installation has taken place.
                    versionText.setText("V1." + versionName);
                    version1Text.setText("V1." + versionName);
                    Logger.print("--------------="+versionName);
                }
            }
        });
    }

    /**
     * 校验APK与当前应用的包名和签名是否一致
     */
    private boolean hasSameSigner(File apk) {
        // Returns false for a missing file, for an archive PackageManager cannot parse, and for
        // one whose package name differs from this app's.
        if (!apk.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archiveInfo.signatures;
            Signature[] installedSigs = installedInfo.signatures;
            // Arrays.equals compares the two signer arrays by length and element by element. The
            // archive passes only with the same signatures in the same order, and the length check
            // refuses an empty array.
            return archiveSigs != null && installedSigs != null && archiveSigs.length > 0
                    && Arrays.equals(archiveSigs, installedSigs);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is normally found, but this case is still treated as a
            // mismatch.
            return false;
        }
    }
}
