/*
 * Edits a task that was already published. onCreate reads the task passed in the intent and fills
 * the form: title, need, URL, price fields, icon, and up to five steps with three image slots
 * each. It also starts requests for the VIP settings and the list of need options. Pictures picked
 * from the gallery are stored in pickedImagePaths under slot keys such as "icon" or
 * "step_img_two3", and image URLs already on the server are stored in uploadedImageUrls under the
 * same keys. On submit, checkFormInput validates the form and fills the step lists in publishInfo.
 * If new pictures were picked, they are compressed, uploaded and merged by key before the steps
 * JSON is built; otherwise the steps are built from the stored URLs at once. Both paths end in
 * publishTask, which sends the edit and closes the screen when it succeeds.
 */
package com.syvevel.im.tryant.module.task;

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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.task.PublishNeedAdapter;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.syvevel.im.tryant.request.TaskTypeRequest;
import com.syvevel.im.tryant.request.TaskEditRequest;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.VipConfig;
import com.syvevel.im.tryant.model.task.MyPubDetailInfo;
import com.syvevel.im.tryant.model.task.PublishTaskParams;
import com.syvevel.im.tryant.model.task.NeedItem;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every clickable view reports to this one listener, and onClick dispatches on the view id.
 */
public class TaskModifyActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = "tryant_" + TaskModifyActivity.class.getSimpleName();

    private View topBarView;
    private ImageView backButton;
    private TextView typeText;
    private EditText taskTitleEdit;
    private TextView needText;
    private EditText urlEdit;
    private TextView amountText;
    private TextView priceText;
    private TextView totalPriceText;
    private TextView vipGoldText;
    private ImageView iconImage;
    private LinearLayout stepLayout;
    private LinearLayout stepLayout1;
    private EditText step1TitleEdit;
    private EditText step1ContentEdit;
    private ImageView step1Image1;
    private ImageView step1Image2;
    private ImageView step1Image3;
    private LinearLayout step2Layout;
    private EditText step2TitleEdit;
    private EditText step2ContentEdit;
    private ImageView step2Image1;
    private ImageView step2Image2;
    private ImageView step2Image3;
    private LinearLayout step3Layout;
    private EditText step3TitleEdit;
    private EditText step3ContentEdit;
    private ImageView step3Image1;
    private ImageView step3Image2;
    private ImageView step3Image3;
    private LinearLayout step4Layout;
    private EditText step4TitleEdit;
    private EditText step4ContentEdit;
    private ImageView step4Image1;
    private ImageView step4Image2;
    private ImageView step4Image3;
    private LinearLayout step5Layout;
    private EditText step5TitleEdit;
    private EditText step5ContentEdit;
    private ImageView step5Image1;
    private ImageView step5Image2;
    private ImageView step5Image3;
    /**
     * Hidden by addStep once five steps show, and shown again by removeStep when going back from
     * five.
     */
    private TextView addStepText;
    /**
     * Shown by addStep when going from one to two steps, and hidden by removeStep when going back
     * to one.
     */
    private TextView deleteStepText;
    /**
     * Receives the VIP benefit as a whole percent from the loadVipConfig callback.
     */
    private TextView vipDiscountText;
    private TextView openVipText;
    private Button submitButton;

    /**
     * Filled only by the success callback of loadVipConfig, so it stays null until that request
     * returns.
     */
    private VipConfig vipInfo;
    /**
     * Base folder for thumbnails, set by initImageDir as the last step of onCreate. compressImage
     * writes below it, and onDestroy deletes only files whose path starts with it.
     */
    private String imageDir;
    /**
     * Payload for the edit request, built up by several methods. needId is set in onCreate or by
     * the need popup, iconUrl in fillTaskData or after upload, the step lists in validateSteps,
     * and title, url, userId and steps on submit.
     */
    private PublishTaskParams publishInfo;
    /**
     * A new dialog is created each time confirmDiscard runs.
     */
    private TaskPublishDialog discardDialog;
    private ListView needListView;
    private PopupWindow needPopup;
    /**
     * Rebuilt from the need_sel array each time the need request succeeds.
     */
    private ArrayList<NeedItem> needItems;
    private PublishNeedAdapter needAdapter;
    /**
     * Maps a slot key to a local file path for pictures picked on this screen. Picking the same
     * slot again replaces the earlier path, and on submit each value is swapped for its compressed
     * thumbnail path.
     */
    private HashMap<String, String> pickedImagePaths;
    /**
     * Maps a slot key to a server URL. fillTaskData seeds it with the task's existing step images,
     * and freshly uploaded URLs overwrite it key by key, so an untouched slot keeps its old
     * picture.
     */
    private HashMap<String, String> uploadedImageUrls;

    /* 阶段步骤 */
    private int stepCount;

    /* 任务数据 */
    private MyPubDetailInfo taskDetail;

    /**
     * onCreate casts the Serializable stored under this key to MyPubDetailInfo and uses it with no
     * null check, so the caller must always put it in the intent.
     */
    public static final String EXTRA_TASK_INFO = "modify_task_info";

    /* 图片选择 */
    private static final int REQUEST_ICON = 1;
    /**
     * For step slots the tens digit is the step and the units digit the slot, so 32 means step 3,
     * image 2. The icon uses code 1.
     */
    private static final int REQUEST_STEP1_IMAGE1 = 11;
    private static final int REQUEST_STEP1_IMAGE2 = 12;
    private static final int REQUEST_STEP1_IMAGE3 = 13;
    private static final int REQUEST_STEP2_IMAGE1 = 21;
    private static final int REQUEST_STEP2_IMAGE2 = 22;
    private static final int REQUEST_STEP2_IMAGE3 = 23;
    private static final int REQUEST_STEP3_IMAGE1 = 31;
    private static final int REQUEST_STEP3_IMAGE2 = 32;
    private static final int REQUEST_STEP3_IMAGE3 = 33;
    private static final int REQUEST_STEP4_IMAGE1 = 41;
    private static final int REQUEST_STEP4_IMAGE2 = 42;
    private static final int REQUEST_STEP4_IMAGE3 = 43;
    private static final int REQUEST_STEP5_IMAGE1 = 51;
    private static final int REQUEST_STEP5_IMAGE2 = 52;
    private static final int REQUEST_STEP5_IMAGE3 = 53;
    /**
     * Sixteen codes in all: the icon plus three slots for each of the five steps.
     */
    private static final int[] REQUEST_CODES = {
            REQUEST_ICON,
            REQUEST_STEP1_IMAGE1, REQUEST_STEP1_IMAGE2, REQUEST_STEP1_IMAGE3,
            REQUEST_STEP2_IMAGE1, REQUEST_STEP2_IMAGE2, REQUEST_STEP2_IMAGE3,
            REQUEST_STEP3_IMAGE1, REQUEST_STEP3_IMAGE2, REQUEST_STEP3_IMAGE3,
            REQUEST_STEP4_IMAGE1, REQUEST_STEP4_IMAGE2, REQUEST_STEP4_IMAGE3,
            REQUEST_STEP5_IMAGE1, REQUEST_STEP5_IMAGE2, REQUEST_STEP5_IMAGE3,
    };
    private static final String[] EMPTY_STRINGS = new String[] {};
    private Bitmap pendingBitmap;
    private String cachedPath;
    /**
     * Holds the last thumbnail written by compressImage and is replaced on every call.
     */
    private File thumbnailFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The form is locked to portrait; the orientation is only requested when it differs, which
        // avoids a needless request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // From API 19 on, the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); /* 透明状态栏 */
        }

        // A missing extras bundle or an object of another type throws here, and the screen fails
        // to open.
        taskDetail = (MyPubDetailInfo) getIntent().getExtras().getSerializable(EXTRA_TASK_INFO);

        setContentView(R.layout.activity_task_modify);
        // Binds the views; the callbacks of the requests started below write into them.
        initViews();

        // The success callback of this request writes vipDiscountText, which initViews has just
        // bound.
        loadVipConfig();

        // Below API 19 the status bar is not translucent, so the top view is hidden there.
        if (Build.VERSION.SDK_INT < 19) {
            topBarView.setVisibility(View.GONE);
        }

        // The success callback of this request sets the adapter on needListView, which
        // setupNencPopup creates on the next line.
        loadNeedList();
        setupNencPopup();

        // Both maps and publishInfo must exist before fillTaskData, which writes uploadedImageUrls
        // and publishInfo.iconUrl.
        pickedImagePaths = new HashMap<>();
        uploadedImageUrls = new HashMap<>();
        publishInfo = new PublishTaskParams();
        // Starts from the task's current need, so a submit that never opens the popup keeps it.
        publishInfo.needId = taskDetail.needId;

        fillTaskData();
        // Runs last, so imageDir is null until here; onDestroy checks for that null.
        initImageDir();
    }

    /**
     * Binds every view by id. It registers this activity as the click listener for the back arrow,
     * the need field, the icon, all fifteen step image slots, add step, delete step, submit and
     * the VIP link.
     */
    private void initViews() {
        topBarView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.back_task);
        typeText = (TextView) findViewById(R.id.type_tv);
        taskTitleEdit = (EditText) findViewById(R.id.title_edt);
        needText = (TextView) findViewById(R.id.need_tv);
        urlEdit = (EditText) findViewById(R.id.url_edt);
        amountText = (TextView) findViewById(R.id.amts_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        totalPriceText = (TextView) findViewById(R.id.total_pri_tv);
        vipGoldText = (TextView) findViewById(R.id.vip_gold_tv);
        iconImage = (ImageView) findViewById(R.id.icon_img);
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);
        stepLayout1 = (LinearLayout) findViewById(R.id.step_layout1);
        step1TitleEdit = (EditText) findViewById(R.id.title_edt1);
        step1ContentEdit = (EditText) findViewById(R.id.step_edt1);
        step1Image1 = (ImageView) findViewById(R.id.step_img_11);
        step1Image2 = (ImageView) findViewById(R.id.step_img_12);
        step1Image3 = (ImageView) findViewById(R.id.step_img_13);
        step2Layout = (LinearLayout) findViewById(R.id.step_layout2);
        step2TitleEdit = (EditText) findViewById(R.id.title_edt2);
        step2ContentEdit = (EditText) findViewById(R.id.step_edt2);
        step2Image1 = (ImageView) findViewById(R.id.step_img_21);
        step2Image2 = (ImageView) findViewById(R.id.step_img_22);
        step2Image3 = (ImageView) findViewById(R.id.step_img_23);

        step3Layout = (LinearLayout) findViewById(R.id.step_layout3);
        step3TitleEdit = (EditText) findViewById(R.id.title_edt3);
        step3ContentEdit = (EditText) findViewById(R.id.step_edt3);
        step3Image1 = (ImageView) findViewById(R.id.step_img_31);
        step3Image2 = (ImageView) findViewById(R.id.step_img_32);
        step3Image3 = (ImageView) findViewById(R.id.step_img_33);

        step4Layout = (LinearLayout) findViewById(R.id.step_layout4);
        step4TitleEdit = (EditText) findViewById(R.id.title_edt4);
        step4ContentEdit = (EditText) findViewById(R.id.step_edt4);
        step4Image1 = (ImageView) findViewById(R.id.step_img_41);
        step4Image2 = (ImageView) findViewById(R.id.step_img_42);
        step4Image3 = (ImageView) findViewById(R.id.step_img_43);

        step5Layout = (LinearLayout) findViewById(R.id.step_layout5);
        step5TitleEdit = (EditText) findViewById(R.id.title_edt5);
        step5ContentEdit = (EditText) findViewById(R.id.step_edt5);
        step5Image1 = (ImageView) findViewById(R.id.step_img_51);
        step5Image2 = (ImageView) findViewById(R.id.step_img_52);
        step5Image3 = (ImageView) findViewById(R.id.step_img_53);

        addStepText = (TextView) findViewById(R.id.step_add_tv);
        deleteStepText = (TextView) findViewById(R.id.step_del_tv);

        vipDiscountText= (TextView) findViewById(R.id.vip_disc_tv);
        openVipText= (TextView) findViewById(R.id.open_vip_tv);
        submitButton = (Button) findViewById(R.id.submit_btn);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        needText.setClickable(true);
        needText.setOnClickListener(this);
        iconImage.setClickable(true);
        iconImage.setOnClickListener(this);
        step1Image1.setClickable(true);
        step1Image1.setOnClickListener(this);
        step1Image2.setClickable(true);
        step1Image2.setOnClickListener(this);
        step1Image3.setClickable(true);
        step1Image3.setOnClickListener(this);
        step2Image1.setClickable(true);
        step2Image1.setOnClickListener(this);
        step2Image2.setClickable(true);
        step2Image2.setOnClickListener(this);
        step2Image3.setClickable(true);
        step2Image3.setOnClickListener(this);
        step3Image1.setClickable(true);
        step3Image1.setOnClickListener(this);
        step3Image2.setClickable(true);
        step3Image2.setOnClickListener(this);
        step3Image3.setClickable(true);
        step3Image3.setOnClickListener(this);
        step4Image1.setClickable(true);
        step4Image1.setOnClickListener(this);
        step4Image2.setClickable(true);
        step4Image2.setOnClickListener(this);
        step4Image3.setClickable(true);
        step4Image3.setOnClickListener(this);
        step5Image1.setClickable(true);
        step5Image1.setOnClickListener(this);
        step5Image2.setClickable(true);
        step5Image2.setOnClickListener(this);
        step5Image3.setClickable(true);
        step5Image3.setOnClickListener(this);
        addStepText.setOnClickListener(this);
        deleteStepText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        openVipText.setClickable(true);
        openVipText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_task:
                // Back asks for confirmation first, the same way onKeyDown does.
                confirmDiscard();
                break;

            case R.id.open_vip_tv:
                // Opens the VIP upgrade screen on top of this one; this form stays open beneath
                // it.
                Intent intent = new Intent(TaskModifyActivity.this, MineVipUpgradeActivity.class);
                startActivity(intent);
                break;
            case R.id.need_tv:
                // Drops the need list below the tapped field. The list is empty until the need
                // request has filled the adapter.
                needPopup.showAsDropDown(view);
                break;

            case R.id.icon_img:
                // Each image view starts a pick with its own request code, which onActivityResult
                // maps back to the slot.
                pickImage(REQUEST_ICON);
                break;

            case R.id.step_img_11:
                pickImage(REQUEST_STEP1_IMAGE1);
                break;

            case R.id.step_img_12:
                pickImage(REQUEST_STEP1_IMAGE2);
                break;

            case R.id.step_img_13:
                pickImage(REQUEST_STEP1_IMAGE3);
                break;

            case R.id.step_img_21:
                pickImage(REQUEST_STEP2_IMAGE1);
                break;

            case R.id.step_img_22:
                pickImage(REQUEST_STEP2_IMAGE2);
                break;

            case R.id.step_img_23:
                pickImage(REQUEST_STEP2_IMAGE3);
                break;

            case R.id.step_img_31:
                pickImage(REQUEST_STEP3_IMAGE1);
                break;

            case R.id.step_img_32:
                pickImage(REQUEST_STEP3_IMAGE2);
                break;

            case R.id.step_img_33:
                pickImage(REQUEST_STEP3_IMAGE3);
                break;

            case R.id.step_img_41:
                pickImage(REQUEST_STEP4_IMAGE1);
                break;

            case R.id.step_img_42:
                pickImage(REQUEST_STEP4_IMAGE2);
                break;

            case R.id.step_img_43:
                pickImage(REQUEST_STEP4_IMAGE3);
                break;

            case R.id.step_img_51:
                pickImage(REQUEST_STEP5_IMAGE1);
                break;

            case R.id.step_img_52:
                pickImage(REQUEST_STEP5_IMAGE2);
                break;

            case R.id.step_img_53:
                pickImage(REQUEST_STEP5_IMAGE3);
                break;

            case R.id.step_add_tv:
                // addStep returns the new count, and that count is written back to stepCount.
                stepCount = addStep(stepCount);
                break;

            case R.id.step_del_tv:
                // A step is removed only on confirm; the cancel button gets no callback.
                final TaskPublishDialog dialog = new TaskPublishDialog(TaskModifyActivity.this);
                dialog.setTitleText("提示");
                dialog.setMessage("确定要删除此步骤吗?");
                dialog.setColoredCancelButton("取消", "#007aff", null);
                dialog.setSureButton("确定", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        // Runs later, when the user confirms, so stepCount changes only then.
                        stepCount = removeStep(stepCount);
                    }
                });
                dialog.show();
                break;

            case R.id.submit_btn:

                /* 检测表单输入 */
                boolean validInput = checkFormInput();
                // A true result also means validateSteps has rebuilt publishInfo.stepTitles and
                // stepTexts for the first stepCount steps.
                if (validInput){
                    publishInfo.title = taskTitleEdit.getText().toString().trim();
                    publishInfo.url = urlEdit.getText().toString().trim();
                    // The user id comes from the stored preferences and is sent with the upload
                    // and with the edit.
                    String uid = YjbApplication.getInstance().getSpUtil().getUserId();
                    publishInfo.userId = uid;
                    // New pictures were picked on this screen, so they must be uploaded before the
                    // edit can be sent.
                    if (pickedImagePaths != null && pickedImagePaths.size() > 0) {

                        try {
                            // Putting a new value under a key that already exists is not a
                            // structural change to a HashMap, so values can be replaced during
                            // iteration without a ConcurrentModificationException. When
                            // compressImage returns null, the original gallery path is kept and
                            // uploaded as it is.
                            for (Map.Entry<String, String> entry : pickedImagePaths.entrySet()) {
                                    final String path = compressImage(entry.getValue());
                                    Logger.log(LOG_TAG,   "path: -->" + path);
                                    if (path != null && !path.isEmpty()) {
                                        pickedImagePaths.put(entry.getKey(), path);
                                        Logger.log(LOG_TAG,"entry_key--->"+entry.getKey()+"-------entry_value--->"+entry.getValue());
                                    }

                            }

                            // Values are listed in the map's iteration order. The upload success
                            // callback walks entrySet in that same order to pair each returned URL
                            // with its key, so the map must not change until that callback runs.
                            ArrayList<String> imgPaths = new ArrayList<>();
                           for (String path : pickedImagePaths.values()) {
                             imgPaths.add(path);
                           }

                            // Only sends the files; building the steps and calling publishTask
                            // happen in the upload success callback.
                            uploadImages(imgPaths);
                        } catch (Exception e){
                            // Any failure here is only printed: nothing is sent and the user sees
                            // no message.
                            e.printStackTrace();
                        }

                    } else {
                        /* 处理图片 */
                        try {
                            // No new pictures, so each step's image list comes from the URLs that
                            // were already on the server.
                            ArrayList<JSONArray> stepImages = new ArrayList<>();
                            // With no stored URLs at all, stepImages stays empty and every step
                            // gets an empty string for step_image.
                            if (uploadedImageUrls != null && uploadedImageUrls.size() > 0) {
                                JSONArray imageArray1 = new JSONArray();
                                JSONArray imageArray2 = new JSONArray();
                                JSONArray imageArray3 = new JSONArray();
                                JSONArray imageArray4 = new JSONArray();
                                JSONArray imageArray5 = new JSONArray();

                                for (Map.Entry<String, String> img : uploadedImageUrls.entrySet()){
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("img_url", img.getValue());
                                    Logger.log(LOG_TAG,"entry.getValue():--> " + img.getValue());
                                    Logger.log(LOG_TAG,"entry.getKey()-->" +  img.getKey());
                                    // Keys are routed by the step word they contain, so
                                    // step_img_three2 goes to the third array. The order of URLs
                                    // inside an array follows HashMap iteration, not the slot
                                    // number.
                                    if (img.getKey().contains("one")){
                                        imageArray1.put(jsonObject);
                                        Logger.log(LOG_TAG,"step1-->" + jsonObject.getString("img_url"));
                                    } else if (img.getKey().contains("two")){
                                        Logger.log(LOG_TAG,"step2-->" + jsonObject.getString("img_url"));
                                        imageArray2.put(jsonObject);
                                    } else if (img.getKey().contains("three")){
                                        imageArray3.put(jsonObject);
                                    } else if (img.getKey().contains("four")){
                                        imageArray4.put(jsonObject);
                                    } else if (img.getKey().contains("five")){
                                        imageArray5.put(jsonObject);
                                    }
                                }

                                if (stepImages != null && stepImages.size() > 0) {
                                    stepImages.clear();
                                }

                                // Always five arrays, one per possible step, so get(i) below stays
                                // in range for up to five steps.
                                stepImages.add(imageArray1);
                                stepImages.add(imageArray2);
                                stepImages.add(imageArray3);
                                stepImages.add(imageArray4);
                                stepImages.add(imageArray5);
                            }

                            publishInfo.steps= new JSONArray();
                            // Only the first stepTitles.size() steps are sent; URLs kept for steps
                            // past that count are ignored.
                            for (int i = 0; i < publishInfo.stepTitles.size(); i++) {
                                JSONObject stepObj = new JSONObject();
                                stepObj.put("step_title", publishInfo.stepTitles.get(i));
                                stepObj.put("step_text", publishInfo.stepTexts.get(i));

                                // A step with an empty array, or a form with no stored images at
                                // all, sends an empty string instead of an array.
                                if (stepImages.size() > 0) {
                                    if (stepImages.get(i) != null &&  stepImages.get(i).length() > 0){
                                        stepObj.put("step_image", stepImages.get(i));
                                    } else {
                                        stepObj.put("step_image", "");
                                    }
                                } else {
                                    stepObj.put("step_image", "");
                                }
                                publishInfo.steps.put(stepObj);
                            }
                            publishTask(publishInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press goes to the discard dialog rather than closing the screen; super is
        // not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmDiscard();
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Drops any toast that is still pending, so it does not stay on screen after leaving.
        ToastUtils2.cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only values that compressImage replaced are written under imageDir. A slot that was
        // picked but never submitted still holds its gallery path and is passed over.
        if (pickedImagePaths != null && pickedImagePaths.size() > 0){
            for (Map.Entry<String, String> map : pickedImagePaths.entrySet()){
                String path =  map.getValue();
                /* 只删除本页生成的缩略图，不删除用户选择的原图 */
                if (path == null || imageDir == null || !path.startsWith(imageDir)) {
                    continue;
                }
                File file = new File(path);
                if (file.exists()){
                    file.delete();
                }
            }
        }

    }

    /**
     * Copies the stored task into the form and seeds the state that submit reads.
     * publishInfo.iconUrl gets the current icon, and uploadedImageUrls gets each non-empty step
     * image. stepImages is read as three entries per step, so it must hold at least three times as
     * many entries as stepTitles, and stepDescs at least as many as stepTitles.
     */
    private void fillTaskData() {
        typeText.setText(taskDetail.taskClass);
        taskTitleEdit.setText(taskDetail.title);
        needText.setText(taskDetail.need);
        urlEdit.setText(taskDetail.url);
        amountText.setText(taskDetail.totalNum);
        priceText.setText(taskDetail.goldOne);
        totalPriceText.setText(taskDetail.originGold);
        vipGoldText.setText(taskDetail.totalGold);

        String iconUrl = taskDetail.taskIcon;
        // The stored icon is sent again unchanged unless a new icon is uploaded, in which case the
        // upload callback replaces it. The isEmpty call below needs taskIcon to be non-null.
        publishInfo.iconUrl = iconUrl;
        if (!iconUrl.isEmpty()) {
            /* 判断是否加了http://头 */
            if (iconUrl.startsWith("http://")) {
                Glide.with(TaskModifyActivity.this).load(taskDetail.taskIcon).into(iconImage);
            } else {
                Glide.with(TaskModifyActivity.this).load("http://" + taskDetail.taskIcon).into(iconImage);
            }
        }
        Logger.log(LOG_TAG,"mDetailInfo.stepTitles.size():---> "+ taskDetail.stepTitles.size());
        // stepCount is set once to the number of stored steps; the value addStep returns inside
        // the loop is discarded.
        stepCount = taskDetail.stepTitles.size();
        for (int i = 0; i < taskDetail.stepTitles.size(); i++) {
            // addStep(i) reveals the layout of step i + 1. For i = 0 it changes nothing, i = 1
            // shows step 2 and the delete control, and i = 4 shows step 5 and hides add.
            addStep(i);

            String title = taskDetail.stepTitles.get(i);
            String content = taskDetail.stepDescs.get(i);

            switch (i) {
                case 0:
                    step1TitleEdit.setText(title);
                    step1ContentEdit.setText(content);
                    // Slot j of step i + 1 sits at index (i + 1) * 3 - 3 + j, which is 3i + j.
                    // Step 1 uses indices 0 to 2, and step 3 image 2 (i = 2, j = 1) reads index 7.
                    for (int j = 0; j < 3;j++) {
                        /* 获得步骤图片 */
                        String imageUrl = taskDetail.stepImages.get((i + 1) * 3 - 3 + j);
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            /* 判断是否加了http://头 */
                            if (!imageUrl.startsWith("http://")) {
                                imageUrl = "http://" + imageUrl;
                            }
                        }
                        switch (j) {
                            case 0:
                                // An empty URL leaves the add-photo placeholder. Only non-empty
                                // stored entries are recorded as existing uploads, using the
                                // prefixed URL.
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step1Image1);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty())         {
                                    // The same key that onActivityResult uses for this slot, so a
                                    // new pick for it replaces this URL once uploaded.
                                    uploadedImageUrls.put("step_img_one1",  imageUrl);
                                }
                                break;
                            case 1:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step1Image2);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_one2", imageUrl);
                                }
                                break;
                            case 2:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step1Image3);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_one3",  imageUrl);
                                }
                                break;
                        }
                    }
                    break;
                case 1:
                    step2TitleEdit.setText(title);
                    step2ContentEdit.setText(content);
                    // Same mapping as step 1, reading stepImages indices 3 to 5.
                    for (int j = 0; j < 3;j++) {
                        /* 获得步骤图片 */
                        String imageUrl = taskDetail.stepImages.get((i + 1) * 3 - 3 + j);
                        /* 判断是否加了http://头 */
                        if (!imageUrl.isEmpty() && !imageUrl.startsWith("http://")) {
                            imageUrl = "http://" + imageUrl;
                        }
                        switch (j) {
                            case 0:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step2Image1);

                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_two1", imageUrl);
                                }
                                break;
                            case 1:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step2Image2);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_two2", imageUrl);
                                }
                                break;
                            case 2:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step2Image3);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_two3", imageUrl);
                                }
                                break;
                        }
                    }
                    break;
                case 2:
                    step3TitleEdit.setText(title);
                    step3ContentEdit.setText(content);
                    // Same mapping, reading stepImages indices 6 to 8.
                    for (int j = 0; j < 3;j++) {
                        /* 获得步骤图片 */
                        String imageUrl = taskDetail.stepImages.get((i + 1) * 3 - 3 + j);
                        /* 判断是否加了http://头 */
                        if (!imageUrl.isEmpty() && !imageUrl.startsWith("http://")) {
                            imageUrl = "http://" + imageUrl;
                        }
                        switch (j) {
                            case 0:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step3Image1);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_three1", imageUrl);
                                }
                                break;
                            case 1:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step3Image2);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_three2", imageUrl);
                                }
                                break;
                            case 2:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step3Image3);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_three3", imageUrl);
                                }
                                break;
                        }
                    }
                    break;
                case 3:
                    step4TitleEdit.setText(title);
                    step4ContentEdit.setText(content);
                    // Same mapping, reading stepImages indices 9 to 11.
                    for (int j = 0; j < 3;j++) {
                        /* 获得步骤图片 */
                        String imageUrl = taskDetail.stepImages.get((i + 1) * 3 - 3 + j);
                        /* 判断是否加了http://头 */
                        if (!imageUrl.isEmpty() && !imageUrl.startsWith("http://")) {
                            imageUrl = "http://" + imageUrl;
                        }
                        switch (j) {
                            case 0:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step4Image1);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_four1",  imageUrl);
                                }
                                break;
                            case 1:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step4Image2);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_four2",  imageUrl);
                                }
                                break;
                            case 2:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step4Image3);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_four3",  imageUrl);
                                }
                                break;
                        }
                    }
                    break;
                case 4:
                    step5TitleEdit.setText(title);
                    step5ContentEdit.setText(content);
                    // Same mapping, reading stepImages indices 12 to 14.
                    for (int j = 0; j < 3;j++) {
                        /* 获得步骤图片 */
                        String imageUrl = taskDetail.stepImages.get((i + 1) * 3 - 3 + j);
                        /* 判断是否加了http://头 */
                        if (!imageUrl.isEmpty() && !imageUrl.startsWith("http://")) {
                            imageUrl = "http://" + imageUrl;
                        }
                        switch (j) {
                            case 0:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step5Image1);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_five1", imageUrl);
                                }
                                break;
                            case 1:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step5Image2);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_five2",  imageUrl);
                                }
                                break;
                            case 2:
                                Glide.with(TaskModifyActivity.this).load(imageUrl).placeholder(R.drawable.add_pho_icon_new).into(step5Image3);
                                if (taskDetail.stepImages.get((i + 1) * 3 - 3 + j) != null && !taskDetail.stepImages.get((i + 1) * 3 - 3 + j).isEmpty()) {
                                    uploadedImageUrls.put("step_img_five3",  imageUrl);
                                }
                                break;
                        }
                    }
                    break;
            }
        }

        // Add and delete accept taps only after the stored steps have been laid out.
        addStepText.setClickable(true);
        deleteStepText.setClickable(true);
    }

    /**
     * Takes the current count, hides the last visible step, clears its title, text and three
     * images back to the placeholder, and returns the count minus one. With 3 steps it hides step
     * 3 and returns 2. That step's entries in pickedImagePaths and uploadedImageUrls stay in
     * place.
     */
    private int removeStep(int stepCount) {
        switch (stepCount) {
            case 1:
                // Step 1 is never hidden, but the return below still lowers the count by one.
                break;

            case 2:
                step2Layout.setVisibility(View.GONE);
                // Back to a single step, so the delete control is hidden.
                deleteStepText.setVisibility(View.GONE);
                step2TitleEdit.setText("");
                step2ContentEdit.setText("");
                ImageLoader.getInstance().displayImage("", step2Image1, ImageLoaderHelper.buildDefaultOptions());
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step2Image1);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step2Image2);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step2Image3);
                break;

            case 3:
                step3Layout.setVisibility(View.GONE);
                step3TitleEdit.setText("");
                step3ContentEdit.setText("");
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step3Image1);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step3Image2);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step3Image3);
                break;

            case 4:
                step4Layout.setVisibility(View.GONE);
                step4TitleEdit.setText("");
                step4ContentEdit.setText("");
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step4Image1);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step4Image2);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step4Image3);
                break;

            case 5:
                step5Layout.setVisibility(View.GONE);
                // Fewer than five steps now, so adding is allowed again.
                addStepText.setVisibility(View.VISIBLE);
                step5TitleEdit.setText("");
                step5ContentEdit.setText("");
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step5Image1);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step5Image2);
                Glide.with(TaskModifyActivity.this).load("").placeholder(R.drawable.add_pho_icon_new).into(step5Image3);
                break;
        }

        return --stepCount;
    }

    /**
     * Shows the layout of the step after the current count and returns the count plus one; from 2
     * it shows step 3 and returns 3. Step 1's layout is never toggled here.
     */
    private int addStep(int stepCount) {
        switch (stepCount) {
            case 0:
                break;

            case 1:
                step2Layout.setVisibility(View.VISIBLE);
                // From two steps on, deleting is possible.
                deleteStepText.setVisibility(View.VISIBLE);
                break;

            case 2:
                step3Layout.setVisibility(View.VISIBLE);
                break;

            case 3:
                step4Layout.setVisibility(View.VISIBLE);
                break;

            case 4:
                step5Layout.setVisibility(View.VISIBLE);
                // Five is the limit: with the add control hidden, no sixth step can be requested.
                addStepText.setVisibility(View.GONE);
                break;
        }

        return ++stepCount;
    }

    /**
     * The title must be non-empty before trimming. validateSteps then gives the result and, on
     * success, fills the step lists in publishInfo that submit reads.
     */
    private boolean checkFormInput() {
        boolean valid = false;

        /* 任务标题 */
        String title = taskTitleEdit.getText().toString();
        if (title.isEmpty()) {
            ToastUtils2.showToast(this, "请输入任务标题!");
            return valid;
        }

        /* 步骤内容 */
        valid = validateSteps(stepCount);

        return valid;
    }

    /**
     * Reads all five steps trimmed but checks only the first currSteps. Any empty title or text
     * among them shows a toast and returns false without touching publishInfo. Each passing case
     * builds new lists, so repeated submits do not pile up entries. For a count outside 1 to 5 no
     * check runs, the lists keep what they held, and the result is true.
     */
    private boolean validateSteps(int currSteps) {
        String st1 = step1TitleEdit.getText().toString().trim();
        String sc1 = step1ContentEdit.getText().toString().trim();

        String st2 = step2TitleEdit.getText().toString().trim();
        String sc2 = step2ContentEdit.getText().toString().trim();

        String st3 = step3TitleEdit.getText().toString().trim();
        String sc3 = step3ContentEdit.getText().toString().trim();

        String st4 = step4TitleEdit.getText().toString().trim();
        String sc4 = step4ContentEdit.getText().toString().trim();

        String st5 = step5TitleEdit.getText().toString().trim();
        String sc5 = step5ContentEdit.getText().toString().trim();

        Logger.log(LOG_TAG, "currSteps-->"+currSteps);
        Logger.log(LOG_TAG,  "st1-->"+st1+  "sc1-->"+sc1);
        Logger.log(LOG_TAG,  "st2-->"+st2+  "sc2-->"+sc2);
        Logger.log(LOG_TAG,  "st3-->"+st3+  "sc3-->"+sc3);
        Logger.log(LOG_TAG,  "st4-->"+st4+  "sc4-->"+sc4);
        Logger.log(LOG_TAG,  "st5-->"+st5+  "sc5-->"+sc5);
        switch (currSteps) {
            case 1:
                if (st1.isEmpty() || sc1.isEmpty()) {
                    ToastUtils2.showToast(this, "任务标题或内容不能为空!");
                    return false;
                }
                // Titles and texts are added in step order, so index i of both lists describes
                // step i + 1, as the steps JSON loops expect.
                publishInfo.stepTitles = new ArrayList<String>();
                publishInfo.stepTexts = new ArrayList<String>();
                publishInfo.stepTitles.add(st1);
                publishInfo.stepTexts.add(sc1);
                break;

            case 2:
                if (st1.isEmpty() || sc1.isEmpty()
                        || st2.isEmpty() || sc2.isEmpty()) {
                    ToastUtils2.showToast(this, "任务标题或内容不能为空!");
                    return false;
                }
                publishInfo.stepTitles = new ArrayList<String>();
                publishInfo.stepTexts = new ArrayList<String>();
                publishInfo.stepTitles.add(st1);
                publishInfo.stepTitles.add(st2);
                publishInfo.stepTexts.add(sc1);
                publishInfo.stepTexts.add(sc2);
                break;

            case 3:
                if (st1.isEmpty() || sc1.isEmpty()
                        || st2.isEmpty() || sc2.isEmpty()
                        || st3.isEmpty() || sc3.isEmpty()) {
                    ToastUtils2.showToast(this, "任务标题或内容不能为空!");
                    return false;
                }
                publishInfo.stepTitles = new ArrayList<String>();
                publishInfo.stepTexts = new ArrayList<String>();
                publishInfo.stepTitles.add(st1);
                publishInfo.stepTitles.add(st2);
                publishInfo.stepTitles.add(st3);
                publishInfo.stepTexts.add(sc1);
                publishInfo.stepTexts.add(sc2);
                publishInfo.stepTexts.add(sc3);
                break;

            case 4:
                if (st1.isEmpty() || sc1.isEmpty()
                        || st2.isEmpty() || sc2.isEmpty()
                        || st3.isEmpty() || sc3.isEmpty()
                        || st4.isEmpty() || sc4.isEmpty()) {
                    ToastUtils2.showToast(this, "任务标题或内容不能为空!");
                    return false;
                }
                publishInfo.stepTitles = new ArrayList<String>();
                publishInfo.stepTexts = new ArrayList<String>();
                publishInfo.stepTitles.add(st1);
                publishInfo.stepTitles.add(st2);
                publishInfo.stepTitles.add(st3);
                publishInfo.stepTitles.add(st4);
                publishInfo.stepTexts.add(sc1);
                publishInfo.stepTexts.add(sc2);
                publishInfo.stepTexts.add(sc3);
                publishInfo.stepTexts.add(sc4);
                break;

            case 5:
                if (st1.isEmpty() || sc1.isEmpty()
                        || st2.isEmpty() || sc2.isEmpty()
                        || st3.isEmpty() || sc3.isEmpty()
                        || st4.isEmpty() || sc4.isEmpty()
                        || st5.isEmpty() || sc5.isEmpty()) {
                    ToastUtils2.showToast(this, "任务标题或内容不能为空!");
                    return false;
                }
                publishInfo.stepTitles = new ArrayList<String>();
                publishInfo.stepTexts = new ArrayList<String>();
                publishInfo.stepTitles.add(st1);
                publishInfo.stepTitles.add(st2);
                publishInfo.stepTitles.add(st3);
                publishInfo.stepTitles.add(st4);
                publishInfo.stepTitles.add(st5);
                publishInfo.stepTexts.add(sc1);
                publishInfo.stepTexts.add(sc2);
                publishInfo.stepTexts.add(sc3);
                publishInfo.stepTexts.add(sc4);
                publishInfo.stepTexts.add(sc5);
                break;
        }

        return true;
    }

    /**
     * Confirming finishes the activity and sends nothing. The cancel button is given no callback.
     */
    private void confirmDiscard() {
        discardDialog = new TaskPublishDialog(TaskModifyActivity.this);
        discardDialog.setTitleText("提示");
        discardDialog.setMessage("确定放弃此次任务修改?");
        discardDialog.setCancelButton("取消", null);
        discardDialog.setSureButton("确定\t", new TaskPublishDialog.SureCallback() {
            @Override
            public void onSure() {
                finish();
            }
        });
        discardDialog.show();
    }

    /**
     * 设置下拉菜单
     */
    private void setupNencPopup() {
        // Builds the need picker once; loadNeedList gives its list an adapter later. Choosing a
        // row sets both the shown need name and publishInfo.needId, replacing the need copied from
        // the task in onCreate.
        Logger.log(LOG_TAG,"setTypePopup run-----");
        /* 加载用布局 */
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_task_publish_need, null, false);
        // Fixed width of 505 pixels; the height wraps the list.
        needPopup = new PopupWindow(v, 505, LinearLayout.LayoutParams.WRAP_CONTENT);
        needPopup.setTouchable(true);
        // Being focusable lets the popup take input focus, so the back key closes the popup before
        // it reaches the activity.
        needPopup.setFocusable(true);
        needPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        needListView = (ListView) v.findViewById(R.id.need_lv);
        needListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Tints a row when it gains selection, as with key navigation; taps are handled by
                // the click listener below.
                view.setBackgroundColor(Color.parseColor("#f0eeee"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        needListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are the NeedItem objects that loadNeedList put into the adapter.
                NeedItem item = (NeedItem) needListView.getItemAtPosition(i);
                needText.setText(item.keyName);
                publishInfo.needId = item.id;

                needPopup.dismiss();
            }
        });

        needPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /* 图片库 */
    private void initImageDir() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Without mounted external storage,
        // the app's internal files directory is used.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        } else {
            imageDir = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }

        File dir = new File(imageDir);
        if (!dir.exists()) {
            // mkdirs creates any missing parents. compressImage relies on this folder existing
            // because it only calls mkdir.
            dir.mkdirs();
        }
    }

    /* 加载图片 */
    private void pickImage(int requestCode) {
        Intent intent;

        // Below API 19 a generic picker for any openable file is used; from 19 on, the gallery's
        // image list. The request code comes back to onActivityResult to identify the slot.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A cancelled or failed pick leaves every slot as it was.
            if (Activity.RESULT_OK != resultCode) {
                Logger.log(LOG_TAG, "ActivityResult resultCode error");
                return;
            }

            // Each code stores the picked path under its slot key, the same keys that fillTaskData
            // uses for existing URLs, and shows the picture in that slot's view.
            switch (requestCode) {
                case REQUEST_ICON:
                    pickedImagePaths.put("icon", loadPickedImage(data, iconImage));
                    break;

                case REQUEST_STEP1_IMAGE1:
                    pickedImagePaths.put("step_img_one1", loadPickedImage(data, step1Image1));
                    break;

                case REQUEST_STEP1_IMAGE2:
                    pickedImagePaths.put("step_img_one2", loadPickedImage(data, step1Image2));
                    break;

                case REQUEST_STEP1_IMAGE3:
                    pickedImagePaths.put("step_img_one3", loadPickedImage(data, step1Image3));
                    break;

                case REQUEST_STEP2_IMAGE1:
                    pickedImagePaths.put("step_img_two1", loadPickedImage(data, step2Image1));
                    break;

                case REQUEST_STEP2_IMAGE2:
                    pickedImagePaths.put("step_img_two2",loadPickedImage(data, step2Image2));
                    break;

                case REQUEST_STEP2_IMAGE3:
                    pickedImagePaths.put("step_img_two3",loadPickedImage(data, step2Image3));
                    break;

                case REQUEST_STEP3_IMAGE1:
                    pickedImagePaths.put("step_img_three1", loadPickedImage(data, step3Image1));
                    break;

                case REQUEST_STEP3_IMAGE2:
                    pickedImagePaths.put("step_img_three2", loadPickedImage(data, step3Image2));
                    break;

                case REQUEST_STEP3_IMAGE3:
                    pickedImagePaths.put("step_img_three3", loadPickedImage(data, step3Image3));
                    break;

                case REQUEST_STEP4_IMAGE1:
                    pickedImagePaths.put("step_img_four1", loadPickedImage(data, step4Image1));
                    break;

                case REQUEST_STEP4_IMAGE2:
                    pickedImagePaths.put("step_img_four2", loadPickedImage(data, step4Image2));
                    break;

                case REQUEST_STEP4_IMAGE3:
                    pickedImagePaths.put("step_img_four3", loadPickedImage(data, step4Image3));
                    break;

                case REQUEST_STEP5_IMAGE1:
                    pickedImagePaths.put("step_img_five1", loadPickedImage(data, step5Image1));
                    break;

                case REQUEST_STEP5_IMAGE2:
                    pickedImagePaths.put("step_img_five2",loadPickedImage(data, step5Image2));
                    break;

                case REQUEST_STEP5_IMAGE3:
                    pickedImagePaths.put("step_img_five3", loadPickedImage(data,step5Image3));
                    break;
            }
        } catch (Exception e) {
            // Any failure while resolving the path is only logged, for example a provider with no
            // data column, and that slot is left unchanged.
            Logger.log(LOG_TAG, "xxxx" + e.toString());
        }
    }

    /**
     * Resolves the returned content URI to a file path through the MediaStore data column and
     * shows that file in the given view. Returns null when no intent data came back, and the
     * caller stores that null under the slot key.
     */
    private String loadPickedImage(Intent data, ImageView imageView) {
        String path = null;
         Logger.log(LOG_TAG,  "showImg-----------");
        if (data != null) {
            Uri uri = data.getData();
            String[] pro = { MediaStore.Images.Media.DATA };

            // The activity manages this cursor's lifecycle, so it is not closed here.
            // getColumnIndexOrThrow throws when the provider has no data column.
            Cursor cursor = managedQuery(uri, pro, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();
            // 最后根据索引值获取图片路径
            path = cursor.getString(column_index);
            Logger.log(LOG_TAG,  "本地图片" + "====path=" + path);
            Glide.with(YjbApplication.getInstance())
                    .load("file://" + path) // Uri of the picture
                    .into(imageView);
        }
        return path;
    }

    /**
     * Decodes the image at imgPath, sampled with bounds of 480 and 800, and writes it as JPEG at
     * quality 70 into a Thumbnail folder under imageDir. Returns the new file's absolute path, or
     * null on any failure, in which case the caller keeps the original path.
     */
    private String compressImage(String imgPath) {
        Logger.log(LOG_TAG, "imgPath-->" + imgPath);
            final Bitmap bitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(new File(imgPath), 480, 800);

            String path = null;
            try {
                // mkdir creates only the last folder, so imageDir must already exist, as
                // initImageDir ensures.
                String thumbnailPath = imageDir + "/Thumbnail/";
                File file = new File(thumbnailPath);

                if (!file.exists()) {
                    file.mkdir();
                }

                // The file is named after the current time in milliseconds; its content is JPEG
                // even though the name ends in .png.
                Date date = new Date();
                /* 生成新文件 */
                thumbnailFile = new File(thumbnailPath + date.getTime() + ".png");
                // The stream is closed in the finally block even if compress throws.
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
                try {
                    /* 图像压缩 */
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    stream.flush();
                } finally {
                    stream.close();
                }

                path = thumbnailFile.getAbsolutePath();
                Logger.log(LOG_TAG, "原图地址--->" + path);
                // Recycled only after the file has been written. A null bitmap has already failed
                // at compress and ended up in the catch.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG, e.toString());
            }
        return path;
    }


    /**
     * Sends every listed file in one request. The success callback pairs the returned URLs with
     * keys purely by position, so it needs pickedImagePaths unchanged since the list was built.
     */
    private void uploadImages(ArrayList<String> imgs) {
        Logger.log(LOG_TAG, "uploadTaskIcon imgs size: " + imgs.size());
        FileUploader fileUploader = new FileUploader(imgs, publishInfo.userId, "Android", "http://api.tasks.example/api/upload_img.php");

        fileUploader.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    // Expects data.img_list to be a JSON array of objects, each with an img_url
                    // string.
                    final String body = JsonHelper.getStringField(json, "data");
                    final String data = JsonHelper.getStringField(body, "img_list");

                    final JSONArray array = new JSONArray(data);

                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        urls.add((String) ((JSONObject) array.get(i)).get("img_url"));
                    }

                    /* 处理多张图片 */
                    /* 依次循环遍历map中的数 */
                    ArrayList<JSONArray> stepImages = new ArrayList<>();

                    JSONArray imageAarry1 = new JSONArray();
                    JSONArray imageAarry2 = new JSONArray();
                    JSONArray imageAarry3 = new JSONArray();
                    JSONArray imageAarry4 = new JSONArray();
                    JSONArray imageAarry5 = new JSONArray();

                    // i2 counts entries, so the k-th URL goes to the k-th key in iteration order,
                    // the same order onClick used for the upload list; with two entries, urls[0]
                    // belongs to the first key visited. If the server returns fewer URLs than
                    // there are entries, get throws, the catch logs it and no edit is sent.
                    int i2 = -1;
                    for (Map.Entry<String, String> entry : pickedImagePaths.entrySet()){
                        i2++;
                        String imgPath = urls.get(i2);
                        // Overwrites any existing URL for the same slot, so a replaced picture
                        // wins over the stored one.
                        uploadedImageUrls.put(entry.getKey(),imgPath);
                    }

                    for (Map.Entry<String, String> entry : uploadedImageUrls.entrySet()) {
                            // The icon URL goes to publishInfo.iconUrl instead of a step array;
                            // the other keys are routed by their step word.
                            if (entry.getKey().contains("icon")){
                                publishInfo.iconUrl = entry.getValue();
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("img_url", entry.getValue());

                                if (entry.getKey().contains("one")){
                                    imageAarry1.put(jsonObject);
                                } else if (entry.getKey().contains("two")){
                                    imageAarry2.put(jsonObject);
                                } else if (entry.getKey().contains("three")){
                                    imageAarry3.put(jsonObject);
                                } else if (entry.getKey().contains("four")){
                                    imageAarry4.put(jsonObject);
                                } else if (entry.getKey().contains("five")){
                                    imageAarry5.put(jsonObject);
                                }
                            }
                    }
                    stepImages.add(imageAarry1);
                    stepImages.add(imageAarry2);
                    stepImages.add(imageAarry3);
                    stepImages.add(imageAarry4);
                    stepImages.add(imageAarry5);

                    publishInfo.steps= new JSONArray();
                    // All five arrays exist, so get(i) is in range for up to five steps; an empty
                    // array becomes an empty string for step_image.
                    for (int i = 0; i < publishInfo.stepTitles.size(); i++) {
                        JSONObject stepObj = new JSONObject();
                        stepObj.put("step_title", publishInfo.stepTitles.get(i));
                        stepObj.put("step_text", publishInfo.stepTexts.get(i));

                        if (stepImages.get(i).length() == 0) {
                            stepObj.put("step_image", "");
                        } else {
                            stepObj.put("step_image", stepImages.get(i));
                        }

                        publishInfo.steps.put(stepObj);
                    }

                    publishTask(publishInfo);

                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());

                    e.printStackTrace();
                }
            }
        });

        fileUploader.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String json) {
                try {
                    final String message = JsonHelper.getStringField(json, "message");
                    // An upload failure only shows the server's message. Nothing is sent, and
                    // submit can be pressed again.
                    ToastUtils2.showToast(TaskModifyActivity.this, message);
                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });

        fileUploader.execute2();
    }

    /**
     * Fetches the need options and fills the popup list with one item per option, each holding its
     * id and display name.
     */
    private void loadNeedList() {
        final TaskTypeRequest sender = new TaskTypeRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.tasks.example/api/task.php");
        sender.setSuccessListener(new TaskTypeRequest.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    final String body = JsonHelper.getStringField(json, "data");
                    JsonHelper.getStringField(body, "class_sel");
                    final String need_sel = JsonHelper.getStringField(body , "need_sel");
                    final JSONArray need_array = new JSONArray(need_sel);

                    needItems = new ArrayList<NeedItem>();
                    needAdapter = new PublishNeedAdapter(TaskModifyActivity.this);
                    /* 创建任务型列表 */

                    for (int i = 0; i < need_array.length(); i++) {
                        JSONObject json_obj = (JSONObject) need_array.get(i);
                        NeedItem item = new NeedItem();
                        item.id = json_obj.getString("id");
                        item.keyName = json_obj.getString("keyname");

                        needItems.add(item);
                    }

                    needAdapter.setItems(needItems);
                    // Needs needListView, which setupNencPopup creates during onCreate.
                    needListView.setAdapter(needAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });

        sender.setFailureListener(new TaskTypeRequest.FailureListener() {
            @Override
            public void onFailure(String json) {
                try {
                    final String message = JsonHelper.getStringField(json, "message");
                    ToastUtils2.showToast(TaskModifyActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });

        sender.send();
    }

    /**
     * Sends the edit for the task identified by taskDetail.id, with the title, need, URL, steps
     * JSON and icon URL. params.userId fills two argument positions.
     */
    private void publishTask(PublishTaskParams params) {
        final TaskEditRequest sender = new TaskEditRequest(params.userId, taskDetail.id,
                params.title, params.needId, params.url,
                params.steps, params.iconUrl, params.userId,
                "Android", "http://api.tasks.example/api/task.php");

        sender.setSuccessListener(new TaskEditRequest.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    final String message = JsonHelper.getStringField(json, "message");
                    ToastUtils2.showToast(TaskModifyActivity.this, message);

                    // On success the server's message is shown and the screen closes.
                    finish();
                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });

        sender.setFailureListener(new TaskEditRequest.FailureListener() {
            @Override
            public void onFailure(String json) {
                try {
                    final String message = JsonHelper.getStringField(json, "message");
                    // On failure the screen stays open. pickedImagePaths still holds the submitted
                    // entries, so pressing submit again compresses and uploads them again.
                    ToastUtils2.showToast(TaskModifyActivity.this, message);
                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });

        sender.send();
    }


    /**
     * Requests the user's VIP settings and stores them in vipInfo; the same user id fills two
     * request arguments.
     */
    private void loadVipConfig() {
        GetUserBenefitSender sender = new GetUserBenefitSender(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://api.tasks.example/api/configure.php");

        sender.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    final String body = JsonHelper.getStringField(json, "data");

                    vipInfo = new VipConfig();
                    vipInfo.isVip = JsonHelper.getStringField(body, "isvip");
                    vipInfo.totalGold = JsonHelper.getStringField(body, "totalgold");

                    vipInfo.vipBenefit = JsonHelper.getStringField(body, "vip_benef");

                    vipInfo.autoTraffVipNeed = JsonHelper.getStringField(body, "autotraff_vip_need");
                    vipInfo.malTraffVipNeed = JsonHelper.getStringField(body, "maltraff_vip_need");
                    vipInfo.taskVipNeed = JsonHelper.getStringField(body, "task_vip_need");
                    vipInfo.cpcVipNeed = JsonHelper.getStringField(body, "cpc_vip_need");
                    // vip_benef is a fraction shown as a whole percent with truncation, so "0.85"
                    // becomes 85%. A value that does not parse as a float throws, is logged, and
                    // the text is left as it was.
                    vipDiscountText.setText(String.valueOf((int) (Float.parseFloat(vipInfo.vipBenefit) * 100)) + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });
        sender.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String json) {
                try {
                    final String message = JsonHelper.getStringField(json, "message");
                    // An error response only shows the server's message; vipInfo stays as it was.
                    ToastUtils2.showToast(TaskModifyActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                }
            }
        });

        sender.send();
    }
}
