/*
 * Lets the user edit the title, URL and icon of a task that arrives as a serialized TaskInfo, and
 * sends the changes to the server. onCreate fills the form from that TaskInfo. Tapping the icon
 * launches an image picker; its result is resolved to a file path, shrunk into a JPEG copy under
 * the cache directory, and flagged in isPickImg. On submit, a change of title or URL goes straight
 * to submitTask. When an image was picked, uploadImageAndSubmit first uploads the copy and then
 * passes the returned image URL to submitTask. picPath, picBitmap, imgUrl and isPickImg carry
 * state from the picker result through the thumbnail step to the upload.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.SurfEditRequest2;
import com.syvevel.im.tryant.request.FileUploader;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.TaskInfo;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.utils.ToastUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyHtActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ModifyHtActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise the picker's result among other
     * activity results.
     */
    private static final int REQUEST_PICK_IMAGE = 12;

    private ImageView backButton;            //返回按钮
    private TextView searchTv;
    private EditText taskTitleEdit;                 //任务标题
    private EditText taskUrlEdit;                   //任务网址
    private EditText stayTimeEdit;                  //停留时间
    private ImageView addTaskIcon;                  //添加icon
    private EditText taskAmountEdit;                //任务数量
    private EditText taskPriceEdit;                 //任务单价
    private TextView totalPriceTv;                   //任务总价
    private TextView openVipTv;                      //开通VIP
    private Button submitBtn;                        //提交

    /**
     * Task being edited, read from the intent extras; its siteName, url and surfIcon are the
     * baseline that submit compares the form against.
     */
    private TaskInfo taskInfo = null;

    /**
     * Downsampled picked image; it is held only between onActivityResult and saveThumbnail, which
     * recycles it and sets it back to null.
     */
    private Bitmap picBitmap;
    /**
     * Folder that holds thumbnails, set once by prepareCacheDir during initViews.
     */
    private String picDir;
    /**
     * First the picked file's path from MediaStore, then replaced by saveThumbnail with the
     * compressed copy's path, which is the file that gets uploaded.
     */
    private String picPath;

    /**
     * Set only after a picked image has been loaded; makes submit take the upload path even when
     * title and URL are unchanged.
     */
    private boolean isPickImg = false;
    /**
     * Icon URL sent with the edit: filled from the upload response, or, if still null when
     * submitting without a new image, from taskInfo.surfIcon.
     */
    private String imgUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_modify_ht);
        taskInfo = new TaskInfo();
        // The activity must be started with a Serializable extra under "task_obj", as
        // MyPublishDetailActivity's edit action does; without any extras, getExtras() returns null
        // and this line throws.
        taskInfo = (TaskInfo) getIntent().getExtras().getSerializable("task_obj");
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_traff_publish);
        searchTv = (TextView) findViewById(R.id.search_tv);
        addTaskIcon = (ImageView) findViewById(R.id.add_task_icon);
        taskTitleEdit = (EditText) findViewById(R.id.task_title_edt);
        taskUrlEdit = (EditText) findViewById(R.id.task_url_edt);
        stayTimeEdit = (EditText) findViewById(R.id.stay_time_edt);
        taskAmountEdit = (EditText) findViewById(R.id.task_amount_edt);
        taskPriceEdit = (EditText) findViewById(R.id.task_price_edt);
        totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        openVipTv = (TextView) findViewById(R.id.open_vip_tv);
        submitBtn = (Button) findViewById(R.id.submit_btn);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        addTaskIcon.setClickable(true);
        addTaskIcon.setOnClickListener(this);
        searchTv.setClickable(true);
        searchTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        openVipTv.setClickable(true);
        openVipTv.setOnClickListener(this);

        // showTaskInfo needs the views found above, and prepareCacheDir must run before any picker
        // result reaches saveThumbnail, which writes under picDir.
        showTaskInfo();
        prepareCacheDir();
    }

    private void showTaskInfo() {
        Logger.log(TAG, "taskPrice" + taskInfo.goldOne);
        taskTitleEdit.setText(taskInfo.siteName);
        taskUrlEdit.setText(taskInfo.url);
        // The TaskInfo fields are Strings, so setText shows them as text, for example "30" for the
        // stay time, rather than treating them as resource ids.
        stayTimeEdit.setText(taskInfo.stopSec);
        taskAmountEdit.setText(taskInfo.totalNum);
        taskPriceEdit.setText(taskInfo.goldOne);
        totalPriceTv.setText(taskInfo.totalGold);
        Glide.with(this)
                .load("http://" + taskInfo.surfIcon)
                .placeholder(R.drawable.add_icon)
                .into(addTaskIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_traff_publish:
                finish();
                break;
            case R.id.search_tv:
                finish();
                break;
            case R.id.add_task_icon:
                pickImage();
                break;
            case R.id.submit_btn:
                // Checks run in order: empty title, then empty URL, then whether anything changed;
                // only the first failing check shows its toast.
                if (taskTitleEdit.getText().toString().isEmpty()) {
                    ToastUtils2.showToast(this, "请输入任务标题");
                } else if (taskUrlEdit.getText().toString().isEmpty()) {
                    ToastUtils2.showToast(this, "请输入任务地址");
                } else if (!taskTitleEdit.getText().toString().equals(taskInfo.siteName) || !taskUrlEdit.getText().toString().equals(taskInfo.url) || isPickImg) {
                    if (isPickImg) {
                        uploadImageAndSubmit();
                    } else {
                        Logger.log(TAG, "mIsPickImg false");
                        // Keeps any URL already set, so the task's existing icon is reused only
                        // when no upload has produced one.
                        if (imgUrl == null) {
                            imgUrl = taskInfo.surfIcon;
                            Logger.log(TAG, "mImgUrl: " + imgUrl);
                        }
                        submitTask(taskInfo.taskId, taskTitleEdit.getText().toString(), taskUrlEdit.getText().toString(), imgUrl);
                    }
                } else {
                    ToastUtils2.showToast(this, "内容未改变");
                }
                break;
            case R.id.open_vip_tv:
                Intent intent = new Intent(this, MineVipUpgradeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the task id, the user id (twice), the new site name, URL and image URL, and the
     * platform string "Android" to the edit endpoint; the response arrives through the listeners
     * set below.
     */
    private void submitTask(String task_id, String sitename, String url, String image) {
        SurfEditRequest2 surfEditRequest = new SurfEditRequest2(task_id, YjbApplication.getInstance().getSpUtil().getUserId(), sitename,
                url, image, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://api.example/taskapi/manual.php");
        // On success the activity closes, and the caller sees the edited task only if it reloads
        // it.
        surfEditRequest.setSuccessListener(new SurfEditRequest2.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ToastUtils2.showToast(ModifyHtActivity.this, "任务修改成功");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // The error payload is read as JSON for its "message" field; if that parse throws, the
        // catch only logs, and no toast appears.
        surfEditRequest.setErrorListener(new SurfEditRequest2.ErrorListener() {
            @Override
            public void onError(String error_code) {
                try {
                    ToastUtils2.showToast(ModifyHtActivity.this, JsonHelper.getStringField(error_code, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        surfEditRequest.sendRequest();
    }

    /**
     * Uploads the file at picPath, then submits the edit with the URL from the response, so
     * submitTask runs only after a successful upload.
     */
    private void uploadImageAndSubmit() {
        ArrayList<String> imgPicArr = new ArrayList<>();
        imgPicArr.add(picPath);
        FileUploader fileUploader = new FileUploader(imgPicArr, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://api.example/taskapi/upload_img.php");
        fileUploader.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Expected shape: data.img_list is a JSON array of objects that each carry
                    // img_url.
                    String data = JsonHelper.getStringField(result, "data");
                    String imgList = JsonHelper.getStringField(data, "img_list");
                    JSONArray jsonArray = new JSONArray(imgList);
                    // Each element overwrites imgUrl, so with several entries the last one is
                    // used; with an empty array imgUrl keeps its earlier value, which may be null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        imgUrl = (String) obj.get("img_url");
                        Logger.log(TAG, "mImgUrl: " + imgUrl);
                    }
                    // Called inside the upload callback so the edit always carries the newly
                    // uploaded image URL.
                    submitTask(taskInfo.taskId, taskTitleEdit.getText().toString(), taskUrlEdit.getText().toString(), imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        fileUploader.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String error_code) {
                try {
                    ToastUtils2.showToast(ModifyHtActivity.this, JsonHelper.getStringField(error_code, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        fileUploader.execute2();
    }

    /**
     * Uses shared external storage when it is mounted, otherwise the app's internal files
     * directory; mkdirs also creates the YJB parent folder.
     */
    private void prepareCacheDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断是否插入sd卡
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB" + "/pic_video/";
        } else {
            picDir = getApplicationContext().getFilesDir().getPath() + "/YJB" + "/pic_video/";
        }
        File f = new File(picDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private void pickImage() {
        Intent intent;
        // Before KitKat, any openable content is offered; from KitKat on, the picker lists only
        // images in external MediaStore storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled picker returns early and leaves isPickImg and picPath as they were.
            if (resultCode != Activity.RESULT_OK) {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the content Uri to a file path through MediaStore's DATA
                        // column, reading the first row; a null cursor or empty result throws and
                        // lands in the outer catch.
                        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        Logger.log(TAG, "本地图片" + "====path=" + path);
                        picPath = path;
                        // The image is loaded downsampled, with 480 and 800 passed as the target
                        // size, so a full camera photo is not decoded for the thumbnail.
                        picBitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(new File(picPath), 480, 800);
                        Glide.with(YjbApplication.getInstance()).load("file://" + picPath).into(addTaskIcon);
                        // saveThumbnail catches its own errors, so if saving fails picPath keeps
                        // the original file path and the upload sends the full image.
                        saveThumbnail();
                        // Set last, so an exception in any step above leaves the flag unchanged.
                        isPickImg = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "xxxx" + e.toString());
        }
    }

    /**
     * Writes picBitmap as a JPEG at quality 70 into picDir/Thumbnail/, named by the current time
     * in milliseconds (for example 1500000000000.png), then frees the bitmap.
     */
    private void saveThumbnail() {
        try {
            String thumbIconPath = picDir + "/" + "Thumbnail/";
            File f = new File(thumbIconPath);
            // mkdir creates only the last folder; it relies on prepareCacheDir having created
            // picDir.
            if (!f.exists()) {
                f.mkdir();
            }

            Date currentTime = new Date();
            File saveFile = new File(thumbIconPath + currentTime.getTime() + ".png");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            try {
                picBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // Points the upload at the compressed copy rather than the picked original.
            picPath = saveFile.getAbsolutePath();
            Logger.log(TAG, "原图地址--->" + picPath);
            if (picBitmap != null) {
                picBitmap.recycle();
                picBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }
}
