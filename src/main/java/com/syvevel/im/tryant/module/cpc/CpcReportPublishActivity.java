/*
 * Collects a report against a task and sends it, with an optional picture uploaded first. The form
 * is prefilled from the MakeTaskInfo in the launching intent and from the stored user id. Picking
 * a picture resolves its file path through MediaStore, previews it with Glide and writes a
 * compressed copy under picDir; imagePath then points at that copy and imageSelected is set. On
 * submit, an empty reason stops with a toast. With a picture, uploadImageAndReport uploads the
 * copy and passes the returned url to submitReport; otherwise submitReport runs at once with an
 * empty url.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.request.ReportSender;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.cpc.MakeTaskInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/*
	提交任务举报
 */
public class CpcReportPublishActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = CpcReportPublishActivity.class.getSimpleName();

    /**
     * Request code passed to the picker; onActivityResult matches it to route the result.
     */
    private static final int REQUEST_PICK_IMAGE = 12;

    // param
    public static final String EXTRA_TASK_INFO = "report_task_info";

    private ImageView backView;
    private EditText reportNameEdit;
    private EditText qqEdit;
    private EditText taskTitleEdit;
    private EditText reasonEdit;
    private ImageView reportImage;
    private Button submitButton;

    /**
     * Holds the downsampled picture only between onActivityResult and saveThumbnail, which
     * recycles it and sets it back to null.
     */
    private Bitmap bitmap;
    private String imagePath; // 本地图片地址(包含文件名)
    private String picDir;    // 本地保存目录
    /**
     * Set true after a pick finishes without an exception in onActivityResult and never reset, so
     * once a picture is chosen every later submit takes the upload path.
     */
    private boolean imageSelected;

    private MakeTaskInfo taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_cpc_report_publisher);

        // The launching intent must carry a MakeTaskInfo under EXTRA_TASK_INFO; its advId and
        // advTitle go into every report and the title fills the form.
        taskInfo = (MakeTaskInfo) getIntent().getExtras().getSerializable(CpcReportPublishActivity.EXTRA_TASK_INFO);

        // initViews reads taskInfo.advTitle, so it must run after taskInfo is assigned.
        initViews();
    }

    private void initViews()
    {
        backView = (ImageView) findViewById(R.id.back_cpc);
        reportNameEdit = (EditText) findViewById(R.id.report_name_edt);
        qqEdit = (EditText) findViewById(R.id.qq_edt);
        taskTitleEdit = (EditText) findViewById(R.id.task_title_edt);
        reasonEdit = (EditText) findViewById(R.id.reason_edt);
        reportImage = (ImageView) findViewById(R.id.report_img);
        submitButton = (Button) findViewById(R.id.submit_btn);

        backView.setClickable(true);
        backView.setOnClickListener(this);
        reportImage.setClickable(true);
        reportImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The reporter field shows the stored user id, which submitReport also sends.
        reportNameEdit.setText(YjbApplication.getInstance().getSpUtil().getUserId());
        taskTitleEdit.setText(taskInfo.advTitle);

        // Sets picDir, which saveThumbnail builds on when a picture is picked later.
        createPicDir();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_cpc:
                finish();
                break;
            case R.id.submit_btn:
                // Only an empty box is refused here; a reason of spaces passes but is sent as ""
                // after trim.
                if (reasonEdit.getText().toString().isEmpty())
                {
                    ToastUtils2.showToast(this, "请输入举报原因！");
                }
                else if (imageSelected)
                {
                    uploadImageAndReport();
                }
                else
                {
                    // No picture chosen, so the report goes out directly with an empty image url.
                    submitReport(taskInfo.advId,
                            taskInfo.advTitle,
                            reasonEdit.getText().toString().trim(),
                            qqEdit.getText().toString(),
                            "");
                }
                break;
            case R.id.report_img:
                openImagePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the external storage root when it is mounted, else the app's files directory, giving a
     * picDir that ends in "/YJB/pic_video/"; mkdirs creates any missing parent folders.
     */
    private void createPicDir()
    {
        // 图片以如下目录命名 : 根目录/YJB/pic_video
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            ////如果有sd卡用sd卡
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        }
        else
        {
            picDir = this.getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File file = new File(picDir);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    private void openImagePicker()
    {
        Intent intent;
        // Below API 19 the picker accepts any openable content; from 19 on it picks from external
        // MediaStore images.
        if (Build.VERSION.SDK_INT < 19)
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        else
        {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // A cancelled pick returns here and leaves any earlier picture, path and imageSelected
            // unchanged.
            if (resultCode != RESULT_OK)
            {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }

            switch (requestCode)
            {
                case REQUEST_PICK_IMAGE:
                    if (data != null)
                    {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn =
                                {MediaStore.Images.Media.DATA};

                        // Reads the file path from the DATA column of the first row; a null cursor
                        // or a missing column throws into the catch below, so imageSelected keeps
                        // its old value.
                        Cursor cursor = managedQuery(selectedImage, filePathColumn,
                                null, null, null);
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();

                        String picturePath = cursor.getString(column_index);
                        Logger.log(TAG, "本地图片====path=" + picturePath);
                        imagePath = picturePath;

                        File file = new File(imagePath);
                        // Loads a bitmap sampled with 480 and 800 as the size arguments;
                        // saveThumbnail compresses this bitmap, not the original file.
                        bitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(file, 480, 800);

                        // The preview is loaded from the original file path before saveThumbnail
                        // replaces imagePath with the copy's path.
                        Glide.with(YjbApplication.getInstance())
                                .load("file://" + imagePath)
                                .into(reportImage);

                        // Must follow the bitmap load: it writes the bitmap out, repoints
                        // imagePath at the copy and frees the bitmap.
                        saveThumbnail();

                        imageSelected = true;
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            Logger.log(TAG, "xxxx" + e.toString());
        }
    }

    // 保存缩略图
    private void saveThumbnail()
    {
        try
        {
            // picDir already ends in "/", and mkdir makes only this last folder, so it depends on
            // createPicDir having created picDir.
            String tempPath = picDir + "/Thumbnail/";
            File file = new File(tempPath);
            if (!file.exists())
            {
                file.mkdir();
            }
            Date time = new Date();
            // Named by the current time in milliseconds, so each pick writes a new file.
            File file_temp = new File(tempPath + time.getTime() + ".png");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file_temp));
            try
            {
                // Writes JPEG data at quality 70; if the bitmap is null this throws, the stream is
                // still closed and imagePath keeps the original path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
            }
            finally
            {
                bos.close();
            }
            // Reached only after a successful write, so the upload sends the compressed copy.
            imagePath = file_temp.getAbsolutePath();
            Logger.log(TAG, "原图地址--->" + imagePath);
            if (null != bitmap)
            {
                bitmap.recycle();
                bitmap = null;
            }
        }
        catch (Exception e)
        {
            Logger.log(TAG, e.toString());
        }

    }

    private void uploadImageAndReport()
    {
        final ArrayList<String> imageLocalPathList = new ArrayList<>();
        imageLocalPathList.add(imagePath);
        // Uploads the single path in imagePath together with the stored user id.
        FileUploader fileUploader = new FileUploader(imageLocalPathList,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://service.example/api/upload_img.php");
        fileUploader.setSuccessListener(new FileUploader.SuccessListener()
        {
            private String imageUrl;
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    String result = JsonHelper.getStringField(response, "data");
                    result = JsonHelper.getStringField(result, "img_list");
                    JSONArray jsonArray = new JSONArray(result);
                    // Each entry overwrites imageUrl, so with several entries the last url is
                    // sent; an empty list leaves it null.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        org.json.JSONObject obj = (org.json.JSONObject) jsonArray.get(i);
                        imageUrl = (String) obj.get("img_url");
                    }

                    // 提交举报
                    submitReport(taskInfo.advId,
                            taskInfo.advTitle,
                            reasonEdit.getText().toString().trim(),
                            qqEdit.getText().toString(),
                            imageUrl);
                }
                catch (Exception e)
                {
                    Logger.log(TAG, e.toString());
                    // Any parse failure here means the report is not sent at all.
                    ToastUtils2.showToast(CpcReportPublishActivity.this, "上传图片失败！");
                }
            }
        });

        fileUploader.setFailureListener(new FileUploader.FailureListener()
        {
            @Override
            public void onFailure(String error)
            {
                try
                {
                    // The error text is read as JSON and its "message" field is shown; if that
                    // parse fails only a log entry is made.
                    String message = JsonHelper.getStringField(error, "message");
                    ToastUtils2.showToast(CpcReportPublishActivity.this, message);
                }
                catch (Exception e)
                {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        fileUploader.execute2();
    }

    /**
     * Sends the report with the stored user id in two places, the task id and title, the fixed
     * value "3", the reason, the target contact and the image url. Success and error replies are
     * both shown as the toast of their "message" field.
     */
    private void submitReport(String taskId,
                              String taskTitle,
                              String reason,
                              String targetQq,
                              String imageUrl)
    {
        ReportSender sender = new ReportSender(YjbApplication.getInstance().getSpUtil().getUserId(),
                taskId,
                taskTitle,
                "3",
                reason,
                targetQq,
                imageUrl,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://service.example/api/report.php");
        sender.setSuccessListener(new ReportSender.SuccessListener()
        {
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(CpcReportPublishActivity.this, message);
                }
                catch (Exception e)
                {
                    Logger.log(TAG, e.toString());
                }
            }
        });

        sender.setErrorListener(new ReportSender.ErrorListener()
        {
            @Override
            public void onError(String err)
            {
                try
                {
                    String message = JsonHelper.getStringField(err, "message");
                    ToastUtils2.showToast(CpcReportPublishActivity.this, message);
                }
                catch (Exception e)
                {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // Only starts the request; the listeners above handle the reply.
        sender.send();
    }
}
