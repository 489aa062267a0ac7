/*
 * Shows a form for reporting a task and sends the report in one or two asynchronous requests.
 * onCreate reads a ReportInfo from the launching intent, pre-fills the account and task title, and
 * builds the loading dialog and picture directory. Tapping the image opens a picker, and
 * onActivityResult turns the chosen image into a file path and previews it. On submit, with a
 * reason entered, a picked image is downsampled into a temporary file and uploaded, and its
 * returned URL goes into submitReport; without an image, submitReport runs at once with an empty
 * image string.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.request.MultiImageUploader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.ReportSender;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.task.ReportInfo;
import com.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 举报页面
 */
public class TaskReportActivity extends Activity implements View.OnClickListener {

    /**
     * Key for the Serializable ReportInfo the caller must put in the intent extras; onCreate reads
     * it, and both submit paths take taskId and taskTitle from it.
     */
    public static final String EXTRA_REPORT_INFO = "report_info_obj";

    /**
     * 选择图片
     */
    private final static int REQUEST_PICK_IMAGE = 12;

    /**
     * Tag passed to every Logger call in this class.
     */
    private final static String TAG = TaskReportActivity.class.getSimpleName();
    private View topView;
    private ImageView backImageView;            //返回
    private EditText reportNameEdit;            //举报人帐号
    private EditText qqEdit;                    //qq号
    private EditText taskTitleEdit;             //任务标题
    private EditText reasonEdit;                //举报原因
    private ImageView reportImageView;          //举报截图
    private Button submitButton;                //提交按钮
    /**
     * Holds the downsampled image only between loading it on submit and writing it in
     * saveThumbnail, which recycles it after a successful write.
     */
    private Bitmap bitmap;
    /**
     * Set by saveThumbnail to the temporary file's absolute path, which is the path handed to the
     * uploader.
     */
    private String originalPath;//图片原图地址
    /**
     * Filesystem path read from the MediaStore DATA column of the picked image; it is loaded again
     * on each submit.
     */
    private String localPath;
    /**
     * Base folder for temporary images, chosen in initPicDir; saveThumbnail creates its Thumbnail
     * subfolder inside it.
     */
    private String picDir;
    /**
     * Created at the end of onCreate; the tip dialogs post their delayed dismissals on it.
     */
    private Handler handler;
    private QMUITipDialog loadingDialog;
    /**
     * Becomes true only after a picker result yields a path and is never reset, so later submits
     * reuse the last picked image.
     */
    private boolean hasPickedImage;
    /**
     * The temporary image written by saveThumbnail; it is deleted before the next save, after a
     * successful report, and in onDestroy.
     */
    private File thumbnailFile;         //临时文件

    private ReportInfo reportInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested only when the current request differs, so an activity already set
        // to portrait is not asked again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {    //强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The translucent status bar applies only on API 19 and 20, the same range in which
        // topView is left visible further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < Build
                .VERSION_CODES.LOLLIPOP) {
            //设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_report);

        // Read before the views are set up so the pre-fill below can use it.
        reportInfo = (ReportInfo) getIntent().getExtras().getSerializable(EXTRA_REPORT_INFO);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initViews();
        // Outside API 19–20 the status bar is not translucent, so topView is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || android.os.Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.GONE);
        }

        // The loading dialog must exist before any submit click, since onClick shows it directly.
        createLoadingDialog();
        initPicDir();
        // Only the account and title are pre-filled; the QQ and reason fields start empty.
        if (reportInfo != null) {
            reportNameEdit.setText(YjbApplication.getInstance().getSpUtil().getUserAccount());
            taskTitleEdit.setText(reportInfo.taskTitle);
        }

        // showErrorTip and showSuccessTipAndFinish post on this handler.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除临时文件
        if (thumbnailFile != null && thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
    }

    /**
     * 初始化页面UI
     */
    private void initViews() {
        topView = findViewById(R.id.top_view);
        backImageView = (ImageView) findViewById(R.id.back_task);
        reportNameEdit = (EditText) findViewById(R.id.report_name_edt);
        qqEdit = (EditText) findViewById(R.id.qq_edt);
        taskTitleEdit = (EditText) findViewById(R.id.task_title_edt);
        reasonEdit = (EditText) findViewById(R.id.reason_edt);
        reportImageView = (ImageView) findViewById(R.id.report_img);
        submitButton = (Button) findViewById(R.id.submit_btn);

        // ImageViews are made clickable explicitly before the shared listener is attached; all
        // three views route to onClick.
        backImageView.setClickable(true);
        backImageView.setOnClickListener(this);
        reportImageView.setClickable(true);
        reportImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * 创建加载中提示框
     */
    private void createLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
    }

    /**
     * 错误提示框
     */
    private void showErrorTip(String errorTitle) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(errorTitle)
                .create();
        tipDialog.show();
        // The failure tip closes itself after 1500 ms and leaves the screen open so the user can
        // retry.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    /**
     * 成功提示，同时退出当前页面
     */
    private void showSuccessTipAndFinish(String successTitle) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(successTitle)
                .create();
        tipDialog.show();
        // After the 1500 ms delay the tip is closed and the activity finishes, so success always
        // ends the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
                TaskReportActivity.this.finish();
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_task:
                finish();
                break;
            case R.id.report_img:
                pickImage();
                break;
            case R.id.submit_btn:
                // The reason is the only required field; an empty reason shows a tip and skips the
                // dialog and all requests.
                if (reasonEdit.getText().toString().isEmpty()) {
                    showErrorTip("举报原因不能为空");
                    break;
                }
                // This dialog is dismissed by a failed thumbnail save and by the upload and report
                // callbacks, not here.
                loadingDialog.show();
                if (hasPickedImage) {   //选择了图片
                    //如之前临时文件存在先删除
                    if (thumbnailFile != null && thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }

                    // The picked image is loaded again from localPath with 480 and 800 passed as
                    // the size bounds to the application's camera helper.
                    bitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(new File(localPath), 480, 800);
                    // When the save fails, saveThumbnail has already closed the loading dialog and
                    // shown an error, so nothing else runs.
                    if (saveThumbnail()) {      //保存临时文件成功
                        uploadImageAndReport();
                    }
                } else {
                    // Without an image the report is sent directly with an empty image string, and
                    // the reason is trimmed.
                    submitReport(reportInfo.taskId, reportInfo.taskTitle, reasonEdit.getText().toString().trim(),
                            qqEdit.getText().toString(), "");

                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化图片存放的位置
     */
    private void initPicDir() {
        // External storage is used when mounted; otherwise the same relative folder goes under the
        // app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        } else {
            picDir = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File dir = new File(picDir);
        // mkdirs creates the whole chain here, which lets saveThumbnail use a single-level mkdir
        // for its subfolder.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 选择图片
     */
    private void pickImage() {
        Intent localIntent;
        // Below API 19 a generic openable-content chooser of any type is used; from 19 up the
        // picker targets MediaStore images.
        if (Build.VERSION.SDK_INT < 19) {   //4.4以下版本
            localIntent = new Intent(Intent.ACTION_GET_CONTENT);
            localIntent.setType("*/*");
            localIntent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(localIntent, REQUEST_PICK_IMAGE);
    }

    /**
     * 选取图片后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick is ignored, so any earlier selection and preview stay as they were.
            if (resultCode != Activity.RESULT_OK) {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The returned URI is queried for the DATA column to get a real file path;
                        // any exception from the query or cursor is caught below and logged,
                        // leaving hasPickedImage unchanged.
                        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        Logger.log(TAG, "本地图片====mPath=" + path);    //图片地址
                        localPath = path;
                        Glide.with(YjbApplication.getInstance()).load("file://" + localPath).into(reportImageView);
                        hasPickedImage = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, "xxxx" + e.toString());
        }
    }

    /**
     * 保存图像临时文件，等举报界面提交成功后删除该文件
     */
    private boolean saveThumbnail() {
        boolean result = false;
        try {
            // picDir already ends in a slash, and mkdir works only because initPicDir created
            // picDir beforehand.
            String imgPath = picDir + "/Thumbnail/";
            File fileDir = new File(imgPath);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            Date date = new Date();
            // The file name is the current time in milliseconds, so saves at different times do
            // not collide.
            thumbnailFile = new File(imgPath + date.getTime() + ".png");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream
                    (thumbnailFile));
            try {
                // The image is written as JPEG at quality 70, and the stream is closed in finally
                // even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // originalPath is updated only after a complete write, so the upload never points at a
            // file that failed to save.
            originalPath = thumbnailFile.getAbsolutePath();
            Logger.log(TAG, "原图地址--->" + originalPath);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            result = true;
        } catch (Exception e) {
            // Any failure while writing closes the loading dialog, shows an error and returns
            // false, which stops the submit.
            loadingDialog.dismiss();
            showErrorTip("图片选择异常");
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
        return result;
    }


    /**
     * 上传图片并提交举报
     */
    private void uploadImageAndReport() {
        //先上传图片，再提交回执
        ArrayList<String> list = new ArrayList<>();
        // The upload list always holds just the one temporary file.
        list.add(originalPath);
        MultiImageUploader uploader = new MultiImageUploader(list, YjbApplication.getInstance().getSpUtil().getUserAccount(),
                "Android", "http://report.example/api/upload_img.php");
        uploader.setSuccessListener(new MultiImageUploader.MultiUploadSuccessListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    String reporturl = "";
                    // The response is unwrapped as data, then img_list, then parsed as a JSON
                    // array.
                    data = JsonHelper.getString(data, "data");
                    data = JsonHelper.getString(data, "img_list");

                    JSONArray array = new JSONArray(data);
                    // Only the last entry's img_url is kept; with two entries the second URL is
                    // sent, and with an empty array the report goes out with an empty image
                    // string.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject mJsonObject = (JSONObject) array.get(i);
                        reporturl = (String) mJsonObject.get("img_url");
                    }
                    //图片上传成功，再提交回执
                    submitReport(reportInfo.taskId, reportInfo.taskTitle, reasonEdit.getText().toString().trim(),
                            qqEdit.getText().toString(), reporturl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                    showErrorTip("系统出错");
                }
            }
        });
        uploader.setErrorListener(new MultiImageUploader.MultiUploadErrorListener() {
            @Override
            public void onImagesUploadFailed(String data) {
                // The error text shown is the message field if present, otherwise the raw
                // response, otherwise a generic system error.
                try {
                    loadingDialog.dismiss();
                    String str1 = JsonHelper.getString(data, "message");
                    if (!TextUtils.isEmpty(str1)) {
                        showErrorTip(str1);
                    } else if (!TextUtils.isEmpty(data)) {
                        showErrorTip(data);
                    } else {
                        showErrorTip("系统出错");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        uploader.startUpload();
    }

    /**
     * 提交举报
     *
     * @param taskId      任务ID
     * @param taskTitle   任务标题
     * @param reason      举报原因
     * @param qqNumber    QQ号码
     * @param reportImage 举报截图
     */
    private void submitReport(String taskId, String taskTitle, String reason, String qqNumber, String reportImage) {
        // The user account is passed twice, and the fixed "2" and platform label are forwarded as
        // given; the report goes to a separate endpoint from the upload.
        ReportSender reportSender = new ReportSender(YjbApplication.getInstance().getSpUtil().getUserAccount(), taskId, taskTitle,
                "2", reason, qqNumber, reportImage, YjbApplication.getInstance().getSpUtil().getUserAccount(), "Android",
                "http://report.example/api/report.php");
        reportSender.setSuccessListener(new ReportSender.SuccessListener() {
            @Override
            public void onSuccess(String requestResult) {
                try {
                    loadingDialog.dismiss();
                    showSuccessTipAndFinish("举报成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                } finally {
                    //删除临时文件
                    if (thumbnailFile != null && thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }
                }
            }
        });

        reportSender.setErrorListener(new ReportSender.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    loadingDialog.dismiss();
                    // A JSON message field takes priority; otherwise the sentinel strings
                    // noNetwork and sendError map to network and timeout tips, and anything else
                    // gets the generic error.
                    String str = JsonHelper.getString(error, "message");
                    if (!TextUtils.isEmpty(str)) {
                        showErrorTip(str);
                    } else if ("noNetwork".equals(error)) {
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showErrorTip("请求超时");
                    } else {
                        showErrorTip("系统出错");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        reportSender.send();
    }


}
