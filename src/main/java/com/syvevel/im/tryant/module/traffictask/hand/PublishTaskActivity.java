/*
 * Lets a user publish a traffic task: they enter a title, URL and task count, choose a stay time
 * from server-provided options, and optionally attach an icon picked from the gallery. On start it
 * shows a loading dialog and requests the stay-time options and the user's VIP/gold configuration.
 * The chosen option sets unitPrice and stayTimeCode, and a watcher on the count field recomputes
 * the total gold from them. On submit, a picked image is first shrunk to a thumbnail file and
 * uploaded, and the returned image URL is then sent with the task fields; without an image the
 * task is sent with an empty URL. The thumbnail file is deleted after a successful publish and
 * again when the activity is destroyed.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.syvevel.im.tryant.request.StopTimeGoldRequest;
import com.syvevel.im.tryant.request.SurfAddSender;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.adapter.TimeGoldAdapter;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.ContactInfo;
import com.syvevel.im.tryant.model.VipConfig;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布任务
 */
public class PublishTaskActivity extends Activity implements View.OnClickListener {

    private static final String TAG = PublishTaskActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult to tell a gallery pick apart from other results.
     */
    private static final int REQUEST_PICK_IMAGE = 12;

    /**
     * Minimum count for the VIP discount branch in updatePrice; it is an int field, so it holds 0
     * unless assigned.
     */
    protected int minAmount;
    private ImageView backButton, addTaskIcon;
    private EditText titleEdit, urlEdit, amountEdit, vipOffValEdit;
    private TextView priceText, totalGoldText, vipOffPerText, stayTimeText;
    private TextView openVipText, tryantConcertText;
    private Button submitButton;
    private ImageView selectedStayTimeImg;
    private RelativeLayout stayTimeLayout;

    /**
     * imagePath first holds the gallery file path and, after saveThumbnail, the thumbnail path
     * that uploadImage sends; picDir is the base folder chosen in initSaveDir.
     */
    private String imagePath, picDir;
    /**
     * The thumbnail written by saveThumbnail, removed on success, on destroy, or when a new
     * thumbnail replaces it.
     */
    private File captureFile;
    private Bitmap bitmap;
    private TaskPublishDialog exitDialog;
    /**
     * Gold per task for the selected stay time, read from the option label with its unit suffix
     * removed.
     */
    private float unitPrice;
    private SharePreferenceUtil spUtil;
    private ArrayList<ContactInfo> timeItems = new ArrayList<ContactInfo>();
    private String stayTimeCode; //选择的停留时间（秒）
    private ListView timeListView;
    private PopupWindow popupWindow;
    private View popupView;
    private String uploadedImgUrl = null;
    /**
     * Set only after a gallery pick; it decides whether submit uploads an image before publishing.
     */
    private boolean hasLocalImage = false;
    private QMUITipDialog loadingDialog;
    private VipConfig vipConfig;
    /**
     * Fraction removed from the price when the discount branch applies; vipDiscountEnabled
     * defaults to false, so that branch needs it set first.
     */
    private float vipDiscountRate;
    private boolean vipDiscountEnabled;
    /**
     * Created in onCreate before any request is sent, because the error callbacks call showTip,
     * which posts its dismissal through this handler.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, calling setRequestedOrientation only when it is not
        // already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 19 and above the status bar is made translucent so the layout can draw beneath
        // it.
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_publishtask_ht);

        // Views must be bound first, since the later steps and the callbacks write into them.
        initViews();
        initSaveDir();
        // The loading dialog is dismissed by the stay-time request's callbacks, either on success
        // (in its finally block) or on error.
        showLoading();
        handler = new Handler();
        loadTimeOptions();
        loadConfig();
        hasLocalImage = false;
        addAmountWatcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any thumbnail left behind when the user leaves without publishing.
        if (captureFile != null && captureFile.exists()) {
            captureFile.delete();
            Logger.log(TAG, "myCaptureFile.delete()---3  ");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so leaving always goes through the exit confirmation instead of closing
        // at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        // Holds the user id passed to every request in this activity.
        spUtil = YjbApplication.getInstance().getSpUtil();
        backButton = (ImageView) findViewById(R.id.back_traff_publish);
        titleEdit = (EditText) this.findViewById(R.id.task_title_edt);
        urlEdit = (EditText) this.findViewById(R.id.task_url_edt);
        amountEdit = (EditText) this.findViewById(R.id.task_amount_edt);
        priceText = (TextView) this.findViewById(R.id.task_price_tv);
        totalGoldText = (TextView) this.findViewById(R.id.total_gold_num_tv);
        vipOffValEdit = (EditText) this.findViewById(R.id.vip_off_val_edt);
        openVipText = (TextView) this.findViewById(R.id.open_vip_tv);
        tryantConcertText = (TextView) this.findViewById(R.id.tryant_concert_tv);
        submitButton = (Button) this.findViewById(R.id.submit_btn);
        vipOffPerText = (TextView) this.findViewById(R.id.vip_off_per_tv);
        stayTimeText = (TextView) this.findViewById(R.id.stay_time_tv);
        selectedStayTimeImg = (ImageView) this.findViewById(R.id.selected_staytime_img);
        stayTimeLayout = (RelativeLayout) this.findViewById(R.id.stay_time_layout);
        addTaskIcon = (ImageView) this.findViewById(R.id.add_task_icon);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        addTaskIcon.setClickable(true);
        addTaskIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        openVipText.setClickable(true);
        openVipText.setOnClickListener(this);
        tryantConcertText.setClickable(true);
        tryantConcertText.setOnClickListener(this);
        stayTimeText.setClickable(true);
        stayTimeText.setOnClickListener(this);
        stayTimeLayout.setClickable(true);
        stayTimeLayout.setOnClickListener(this);
    }

    private void showLoading() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setTipWord("加载中")
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        loadingDialog.show();
    }

    private void showTip(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tip)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    private void addAmountWatcher() {
        //任务数量监听
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // An emptied count field resets the total to 0 and clears the discount field
                    // rather than parsing an empty string.
                    if (s.length() == 0) {
                        totalGoldText.setText("0");
                        vipOffValEdit.setText("");
                    } else {
                        // Any exception from the recalculation, such as a count beyond the long
                        // range (for example 20 digits), is caught here and shown as a
                        // number-too-large toast.
                        updatePrice();
                    }
                } catch (Exception ex) {
                    ToastUtils2.showToast(PublishTaskActivity.this, "数字过大");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // validateInput shows its own tip and returns false on bad input, so nothing is
                // sent in that case.
                if (validateInput()) {
                    loadingDialog.show();
                    if (hasLocalImage) {
                        // The picked image is loaded downsampled with bounds of 480 by 800 before
                        // being rewritten as a smaller thumbnail for upload.
                        bitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(new File(imagePath), 480, 800);
                        if (saveThumbnail()) {
                            // The upload's success callback calls publishTask, so the task is only
                            // sent after the image URL is known.
                            uploadImage();
                        } else {
                            loadingDialog.dismiss();
                            showTip("上传图片出错");
                        }
                    } else {
                        // Without a picked image the URL is sent as an empty string instead of
                        // null.
                        if (uploadedImgUrl == null)
                            uploadedImgUrl = "";
                        publishTask();
                    }
                }
                break;
            case R.id.open_vip_tv:
                startActivity(new Intent(this, MineVipUpgradeActivity.class));
                break;
            case R.id.stay_time_tv:
            case R.id.stay_time_layout:
                // The popup exists only after the stay-time options have loaded, so taps before
                // that or after a failed load do nothing.
                if (popupWindow == null)
                    break;
                QMUIKeyboardHelper.hideKeyboard(v);
                popupWindow.showAsDropDown(stayTimeLayout);
                // The arrow flips up while the list is open and back down in the popup's dismiss
                // listener.
                selectedStayTimeImg.setBackgroundResource(R.drawable.arr_up);
                break;
            case R.id.add_task_icon:
                pickImage();
                break;
            case R.id.back_traff_publish:
                showExitConfirm();
                break;
        }
    }

    /**
     * Builds the stay-time dropdown as wide as stayTimeLayout is at call time; it is called from
     * the options' success callback, before the adapter is set on timeListView.
     */
    private void initPopup() {
        //PopupWindow初始化并设置大小
        int WIDTH = stayTimeLayout.getWidth();
        Log.e(TAG, "--------WIDTH=" + WIDTH);
        LayoutInflater li = LayoutInflater.from(this);
        popupView = li.inflate(R.layout.popup_timegold, null, false);
        popupWindow = new PopupWindow(popupView, WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        //PopupWindow的属性
        popupWindow.setTouchable(true);
        // Focusable lets the popup take touches and close on outside taps and back, and the
        // background drawable is set with it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        //取出控件实例
        timeListView = (ListView) popupView.findViewById(R.id.timegold_listview);
        timeListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row selected by keyboard or trackball with a light grey background.
                view.setBackgroundColor(Color.parseColor("#f0eeee"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactInfo contactInfo = (ContactInfo) timeListView.getItemAtPosition(position);
                stayTimeText.setText(contactInfo.name);
                // The price label without its unit suffix is parsed, so a label of "3金豆" gives
                // a unit price of 3.0; the label text is shown unchanged in priceText.
                unitPrice = Float.parseFloat(contactInfo.phone.replace("金豆", ""));
                // The stay-time code is the label without its unit suffix, so "30秒" sends "30"
                // to the server.
                stayTimeCode = contactInfo.name.replace("秒", "");
                priceText.setText(contactInfo.phone);
                // With a count already entered, the total is recalculated at the new unit price; a
                // failure is only logged here, unlike in the count watcher.
                if (!amountEdit.getText().toString().isEmpty()) {
                    try {
                        updatePrice();
                    } catch (Exception ex) {
                        Logger.log(TAG, ex.toString());
                    }
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedStayTimeImg.setBackgroundResource(R.drawable.arr_down);
            }
        });
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // The count is parsed before the checks so a non-numeric or overflowing entry, for example
        // "12a", yields null and reaches the number-too-large tip once the field checks pass.
        Long amount = parseAmount();
        // Checks run in order and only the first failing one shows a tip; title and URL are tested
        // untrimmed, so a blank-spaces title passes.
        if (titleEdit.getText().toString().isEmpty()) {
            showTip("任务标题不能为空");
        } else if (urlEdit.getText().toString().isEmpty()) {
            showTip("任务网址不能为空");
        } else if (amountEdit.getText().toString().trim().isEmpty()) {
            showTip("任务数量不能为空");
        } else if (amount == null) {
            showTip("数字过大");
        }  else if (amount < 20) {
            showTip("任务数量不能少于20");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the trimmed text is not a valid long.
     */
    private Long parseAmount() {
        try {
            return Long.parseLong(amountEdit.getText().toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void loadTimeOptions() {
        // Requests the list of stay times and their per-task gold price for this user.
        final StopTimeGoldRequest sender = new StopTimeGoldRequest(spUtil.getUserId(), "Android", "http://app.example/api/manual.php");
        sender.setSuccessCallback(new StopTimeGoldRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Each option's labels get unit suffixes here, and the price and stay-time
                    // codes are later read from these labels with the suffixes removed.
                    String responseJson = JsonHelper.getStringField(response, "data");
                    JSONArray jsonArray = new JSONArray(responseJson);
                    // Each entry becomes a ContactInfo whose name is the stay time with "秒"
                    // appended and whose phone is the price with "金豆" appended.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        ContactInfo info = new ContactInfo();
                        info.name = object.getString("stoptime") + "秒";
                        info.phone = object.getString("gold_one") + "金豆";
                        timeItems.add(info);
                    }
                    // The first option is preselected; an empty list makes get(0) throw, which is
                    // caught below, so the popup is never built and stay-time taps are ignored.
                    unitPrice = Float.parseFloat(timeItems.get(0).phone.replace("金豆", ""));
                    stayTimeCode = timeItems.get(0).name.replace("秒", "");
                    priceText.setText(timeItems.get(0).phone);
                    //弹窗里面的ListView初始化
                    initPopup();
                    TimeGoldAdapter adapter = new TimeGoldAdapter(PublishTaskActivity.this);
                    adapter.setEntries(timeItems);
                    timeListView.setAdapter(adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.log(TAG, ex.toString());
                } finally {
                    // The loading dialog is dismissed whether parsing succeeds or fails.
                    loadingDialog.dismiss();
                }
            }
        });

        sender.setErrorCallback(new StopTimeGoldRequest.ErrorCallback() {
            @Override
            public void onError(String result) {
                loadingDialog.dismiss();
                // An empty result, the two sentinel strings "noNetwork" and "sendError", and a
                // JSON body carrying a message each map to a different tip; anything else shows
                // the raw result.
                if (TextUtils.isEmpty(result)) {
                    showTip("系统出错");
                } else if ("noNetwork".equals(result)) {
                    showTip("网络出错");
                } else if ("sendError".equals(result)) {
                    showTip("请求失败");
                } else {
                    String message = JsonHelper.getStringField(result, "message");
                    if (!TextUtils.isEmpty(message)) {
                        showTip(message);
                    } else {
                        showTip(result);
                    }
                }
            }
        });
        sender.send();
    }


    /**
     * Total equals count times unit price, rounded half up to a whole number; for example 100
     * tasks at 3.0 gives 300. In the discount branch, a rate of 0.1 would make the discount 30 and
     * the total 270.
     */
    private void updatePrice() {
        // Throws NumberFormatException on non-numeric or overflowing text; callers catch it.
        long stockNum = Long.parseLong(amountEdit.getText().toString().trim());
        double price, vipDiscount;
        if (vipDiscountEnabled && unitPrice > 1 && stockNum >= minAmount) {
            vipDiscount = stockNum * unitPrice * vipDiscountRate;
            price = stockNum * unitPrice * (1 - vipDiscountRate);
        } else {
            price = stockNum * unitPrice;
            vipDiscount = 0;
        }
        BigDecimal priceBigDecimal = new BigDecimal(price).setScale(0, RoundingMode.HALF_UP);
        BigDecimal vipDiscountBigDecimal = new BigDecimal(vipDiscount).setScale(0, RoundingMode.HALF_UP);
        totalGoldText.setText(priceBigDecimal.longValue() + "");
        vipOffValEdit.setText(vipDiscountBigDecimal.longValue() + "");
        // Warns when the unrounded price exceeds the gold balance from loadConfig; the total is
        // still displayed.
        if (price > Long.parseLong(vipConfig.totalGold))
            ToastUtils2.showToast(this, "超出金豆余额：" + vipConfig.totalGold);
    }

    // 上传任务图标
    private void uploadImage() {
        // The upload takes a list but only the thumbnail path is put in it.
        ArrayList<String> list = new ArrayList<String>();
        list.add(imagePath);
        FileUploader fileUploader = new FileUploader(list, spUtil.getUserId(), "Android", "http://app.example/api/upload_img.php");
        fileUploader.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String responseJson = JsonHelper.getStringField(result, "data");
                    responseJson = JsonHelper.getStringField(responseJson, "img_list");
                    JSONArray jsonArray = new JSONArray(responseJson);

                    // The URL is read from data.img_list; with several entries the last img_url is
                    // kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        uploadedImgUrl = (String) object.get("img_url");
                    }

                    publishTask();
                } catch (Exception ex) {
                    // A response that cannot be parsed closes the loading dialog without a tip,
                    // and the task is not published.
                    loadingDialog.dismiss();
                    ex.printStackTrace();
                    Logger.log(TAG, ex.toString());
                }
            }
        });
        fileUploader.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    loadingDialog.dismiss();
                    // Any non-empty failure result is shown as the same image upload error.
                    if (TextUtils.isEmpty(result)) {
                        showTip("系统出错");
                    } else {
                        showTip("上传图片出错");
                    }
                } catch (Exception ex) {
                    loadingDialog.dismiss();
                    ex.printStackTrace();
                    Logger.log(TAG, ex.toString());
                }
            }
        });
        fileUploader.execute2();
    }

    private void initSaveDir() {
        // Uses shared external storage when it is mounted and the app's internal files folder
        // otherwise; mkdirs creates any missing parent folders.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        } else {
            picDir = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File temp = new File(picDir);
        if (!temp.exists()) {
            temp.mkdirs();
        }
    }

    // 从相册选择任务图标
    private void pickImage() {
        Intent photoPickerIntent;

        // Below API 19 a generic openable-content chooser for any type is used; from 19 on the
        // MediaStore image gallery is opened.
        if (Build.VERSION.SDK_INT < 19) {
            photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("*/*");
            (photoPickerIntent).addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick leaves the previous image and hasLocalImage unchanged.
            if (resultCode != RESULT_OK) {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }
            switch (requestCode) {

                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        // The returned content URI is turned into a file path through the DATA
                        // column, since later steps open the image as a File.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        Logger.log(TAG, "本地图片====path=" + path);
                        imagePath = path;
                        // Shows the picked image as a preview in the add-icon view.
                        Glide.with(YjbApplication.getInstance()).load("file://" + imagePath).into(addTaskIcon);
                        hasLocalImage = true;
                    }
                    break;
                default:
                    break;

            }
        } catch (Exception ex) {
            // Any failure resolving the path, such as a null cursor, is only logged, and no image
            // is marked as picked.
            Logger.log(TAG, "xxxx" + ex.toString());
        }

    }

    private boolean saveThumbnail() {
        try {
            // Thumbnails go into a Thumbnail subfolder of picDir, named by the current time in
            // milliseconds so each save gets a new file.
            String thumbnailPath = picDir + "/Thumbnail/";
            File mkFolder = new File(thumbnailPath);
            if (!mkFolder.exists()) {
                mkFolder.mkdir();
            }
            Date dt = new Date();
            // Only one thumbnail is kept: the file from an earlier submit attempt is removed
            // before a new one is written.
            if (captureFile != null && captureFile.exists()) {
                captureFile.delete();
                Logger.log(TAG, "myCaptureFile.delete()---2  ");
            }
            captureFile = new File(thumbnailPath + dt.getTime() + ".png");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(captureFile));
            try {
                // The bitmap is compressed at quality 70; a null bitmap throws here, so the method
                // returns false and submit shows the upload error tip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // imagePath now points at the thumbnail so uploadImage sends the smaller file.
            imagePath = captureFile.getAbsolutePath();
            Logger.log(TAG, "原图地址--->" + imagePath);
            // The bitmap is recycled right away because only the saved file is needed from here
            // on.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            return true;
        } catch (Exception et) {
            Logger.log(TAG, et.toString());
            return false;
        }
    }


    /**
     * 发布任务
     */
    private void publishTask() {
        String userId = spUtil.getUserId();
        // Sends title, URL and count as trimmed text, the unit price as float text (3.0f becomes
        // "3.0"), the stay-time code and the image URL, which may be empty.
        SurfAddSender sender = new SurfAddSender(userId, titleEdit.getText().toString().trim(),
                urlEdit.getText().toString().trim(), amountEdit.getText().toString().trim(), unitPrice + "",
                stayTimeCode, uploadedImgUrl, spUtil.getUserId(), "Android", "http://app.example/api/manual.php");
        sender.setSuccessListener(new SurfAddSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    loadingDialog.dismiss();
                    ToastUtils2.showToast(PublishTaskActivity.this, "发布任务成功！");
                    // RESULT_OK tells the calling screen a task was published before this one
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception ex) {
                    loadingDialog.dismiss();
                    ex.printStackTrace();
                    Logger.log(TAG, ex.toString());
                } finally {
                    // The thumbnail is deleted after a successful publish whether or not the
                    // success handling threw.
                    if (captureFile != null && captureFile.exists()) {
                        captureFile.delete();
                    }
                }
            }
        });
        sender.setFailureListener(new SurfAddSender.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    loadingDialog.dismiss();
                    // Failure results are mapped to tips the same way as in loadTimeOptions.
                    if (TextUtils.isEmpty(result)) {
                        showTip("系统出错");
                    } else if ("noNetwork".equals(result)) {
                        showTip("网络出错");
                    } else if ("sendError".equals(result)) {
                        showTip("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(result, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showTip(message);
                        } else {
                            showTip(result);
                        }
                    }
                } catch (Exception ex) {
                    loadingDialog.dismiss();
                    ex.printStackTrace();
                    Logger.log(TAG, ex.toString());
                }
            }
        });
        sender.sendRequest();
    }

    /**
     * Loads the user's VIP and gold settings into vipConfig; updatePrice reads totalGold from it
     * for the balance warning.
     */
    private void loadConfig() {
        GetUserBenefitSender sender = new GetUserBenefitSender(spUtil.getUserId(), spUtil.getUserId(), "Android", "http://app.example/api/configure.php");
        sender.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String responseStr = JsonHelper.getStringField(result, "data");
                    vipConfig = new VipConfig();
                    vipConfig.isVip = JsonHelper.getStringField(responseStr, "isvip");
                    vipConfig.totalGold = JsonHelper.getStringField(responseStr, "totalgold");
                    vipConfig.vipBenefit = JsonHelper.getStringField(responseStr, "vip_benef");
                    vipConfig.autoTraffVipNeed = JsonHelper.getStringField(responseStr, "autotraff_vip_need");
                    vipConfig.malTraffVipNeed = JsonHelper.getStringField(responseStr, "maltraff_vip_need");
                    vipConfig.taskVipNeed = JsonHelper.getStringField(responseStr, "task_vip_need");
                    vipConfig.cpcVipNeed = JsonHelper.getStringField(responseStr, "cpc_vip_need");
                    // The benefit fraction is shown as a whole percent, truncated; "0.2" shows as
                    // 20%.
                    vipOffPerText.setText((int) (Float.parseFloat(vipConfig.vipBenefit) * 100) + "%");
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }
        });
        sender.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // On error only the response's message field is toasted.
                    ToastUtils2.showToast(PublishTaskActivity.this, JsonHelper.getStringField(result, "message"));
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }
        });
        sender.send();
    }

    /**
     * 退出确认操作
     */
    private void showExitConfirm() {
        // A new dialog is built on each call; confirming closes the activity without setting a
        // result, so the caller receives RESULT_CANCELED.
        exitDialog = new TaskPublishDialog(this);
        exitDialog.setSureButton("确定", new TaskPublishDialog.SureCallback() {
            @Override
            public void onSure() {
                finish();
            }
        });
        exitDialog.show();
    }

}
