/*
 * Runs a form for publishing a paid task. The user picks a category and a requirement from
 * drop-down lists loaded from the server, fills in title, link, count and unit price, and adds up
 * to five steps of up to three images each. Each step keeps a list of local image paths that ends
 * in an empty placeholder for the add tile. Camera, gallery and photo-viewer results all edit the
 * list of the step held in currentStep. On submit the input is validated, the icon and step images
 * are compressed and uploaded in one batch, and the returned URLs are written back into
 * stepImageUrls by position before the task request is sent; with no images the upload is skipped
 * and empty image fields are sent. The count and price fields recalculate the total, using VIP
 * discount settings fetched in onCreate.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.customView.YJBGridView;
import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.customview.ChoosePhotoWayDialog;
import com.syvevel.im.tryant.adapter.task.LocalImageAdapter;
import com.syvevel.im.tryant.adapter.task.PublishNeedAdapter;
import com.syvevel.im.tryant.adapter.task.PublishTypeAdapter;
import com.syvevel.im.tryant.customview.task.DeleteIconDialog;
import com.syvevel.im.tryant.model.VipConfig;
import com.syvevel.im.tryant.model.task.CategoryInfo;
import com.syvevel.im.tryant.model.task.NeedItem;
import com.syvevel.im.tryant.model.task.PublishTaskParams;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.syvevel.im.tryant.request.TaskAddSender;
import com.syvevel.im.tryant.request.TaskTypeRequest;
import com.syvevel.im.utils.DensityUtil;
import com.json.JsonHelper;
import com.syvevel.im.utils.LogUtils;
import com.log.Logger;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, type, requirement, icon and submit views wired in
 * initViews. The add and delete controls and image grids of each step get their own anonymous
 * listeners in createStepView.
 */
public class PublishTaskActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "PublishTaskActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_VIEW_PHOTOS falls to the default branch there; the step list is rebuilt in
     * onViewPhotoEvent when an image list is posted.
     */
    private static final int REQUEST_ICON_PICK = 11;// 本地pick
    private static final int REQUEST_CAMERA = 12;// 拍照
    private static final int REQUEST_GALLERY_PICK = 13;
    private static final int REQUEST_VIEW_PHOTOS = 14;

    private LinearLayout parentLayout;
    private ImageView backImage;
    private ImageView typeImage;
    private TextView typeText;

    private EditText titleEdit;
    private ImageView needImage;
    private TextView needText;
    private TextView urlTitleText;
    private EditText urlEdit;
    private EditText amountEdit;
    private EditText priceEdit;
    private TextView totalPriceText;

    private ImageView iconImage;
    private LinearLayout stepLayout;

    private TextView vipMessageText;
    private TextView openVipText;
    private TextView agreementText;
    private Button submitButton;

    private ListView typeListView;
    private ListView needListView;
    private ArrayList<CategoryInfo> typeList;
    private ArrayList<NeedItem> needList;
    private PopupWindow typePopup;
    private PopupWindow needPopup;

    private PublishTypeAdapter typeAdapter;
    private PublishNeedAdapter needAdapter;

    // 图片local地址变量
    private String iconPath;
    /**
     * Directory for camera captures and compressed copies, chosen once in initPicDir. It already
     * ends with a slash, so the joins in startCameraCapture and compressImage produce a doubled
     * separator, which the file system reads as one.
     */
    private String picDirPath;
    /**
     * File the camera app writes into. It is created in startCameraCapture and read in the
     * REQUEST_CAMERA branch of onActivityResult, so it has to hold its value between the two
     * calls.
     */
    private File cameraFile;
    /**
     * Output of the latest compressImage call; only its absolute path is returned and used.
     */
    private File thumbnailFile;

    /**
     * Index of the step whose image grid was last tapped. Every camera, gallery and photo-viewer
     * result is applied to this step's list and adapter, so it must be set before any of those
     * screens opens.
     */
    private int currentStep;
    private TextView vipPriceText;

    /**
     * Count and price limits: a task whose type name contains FOLLOW_TYPE_NAME needs at least
     * MIN_FOLLOW_TASK_COUNT entries, any other type MIN_TASK_COUNT, and every type a unit price of
     * at least MIN_UNIT_PRICE. The same constants build the count hints in setupTypePopup.
     */
    private static final int MIN_TASK_COUNT = 10;
    private static final int MIN_UNIT_PRICE = 10;
    private static final int MIN_FOLLOW_TASK_COUNT = 1;
    private static final String FOLLOW_TYPE_NAME = "关注";
    /**
     * Value of the server's isvip field that turns on the discount in updateTotalPrice and the VIP
     * message in loadVipConfig.
     */
    private static final String VIP_STATUS_VIP = "2";
    /**
     * Bounds the number of step views and sizes the step arrays. MAX_STEP_IMAGES caps the images
     * per step and decides when the placeholder is added back.
     */
    private static final int MAX_STEP_COUNT = 5;
    private static final int MAX_STEP_IMAGES = 3;

    /**
     * Built once in initDialogs and reused. As their builders set, successDialog shows a loading
     * spinner during the category request and loadingDialog shows the success tip after
     * publishing.
     */
    private QMUIDialog exitDialog;
    private QMUITipDialog successDialog;
    private QMUITipDialog loadingDialog;
    /**
     * Main-thread handler that dismisses tip dialogs after 1500 ms and delays finish after a
     * successful publish.
     */
    private Handler handler;
    private DeleteIconDialog iconActionDialog;
    private ChoosePhotoWayDialog mediaPickDialog;
    /**
     * Progress dialog shown from submit until the upload or task request ends. Each error path
     * checks that it is non-null and showing before dismissing it.
     */
    private LoadingDialog2 uploadDialog ;

    /**
     * Local image paths per step, indexed by step position. While a list has fewer than
     * MAX_STEP_IMAGES entries it ends in an empty string for the add tile. For example, two photos
     * give [a, b, ""] and three give [a, b, c].
     */
    private ArrayList stepImageLists[] = new ArrayList[MAX_STEP_COUNT];
    /**
     * Grid adapter for each step, given the list of the same index. Code that changes a list then
     * calls notifyDataSetChanged on the adapter of that index.
     */
    private LocalImageAdapter stepAdapters[] = new LocalImageAdapter[MAX_STEP_COUNT];
    // 第0-4行为各步骤图片，第5行第0列为任务图标
    private String stepImageUrls[][] = new String[6][MAX_STEP_IMAGES];

    /**
     * Stays null until the benefit request succeeds. updateTotalPrice checks for null, so any
     * price entered before then shows no discount and an empty VIP line.
     */
    private VipConfig vipConfig;
    /**
     * Request fields filled in stages: typeId and needId by the popups, the rest by collectParams
     * or collectDraftParams just before submitTask.
     */
    private PublishTaskParams publishParams;

    @Override
    protected void onCreate(Bundle bundle) {
        // Builds the form and then starts both network requests. initDialogs runs first so
        // successDialog exists when loadTaskOptions shows it, and setupListeners runs after it
        // because it attaches to those dialogs.
        super.onCreate(bundle);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // From API 19 the status bar is translucent, so the layout draws behind it.
        if (Build.VERSION.SDK_INT >=19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_publish_2);

        initDialogs();
        initViews();
        initAgreementText();
        // Adds the first step. createStepView takes its index from the child count, so the layout
        // must still be empty here to give step 0.
        stepLayout.addView(createStepView());

        handler = new Handler();
        // Created before the category request so setupTypePopup and setupNeedPopup have an object
        // to write the default ids into.
        publishParams = new PublishTaskParams();

        loadTaskOptions();
        loadVipConfig();
        initPicDir();
        setupListeners();

        // Receives the image list posted back from the photo viewer in onViewPhotoEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }


    private void initViews() {
        // Looks up the form views and routes their clicks to onClick. The step blocks are wired
        // separately in createStepView.
        parentLayout = (LinearLayout)findViewById(R.id.parent_layout);
        backImage = (ImageView)findViewById(R.id.back_img);
        typeImage = (ImageView)findViewById(R.id.type_img);
        typeText = (TextView)findViewById(R.id.type_tv);
        titleEdit = (EditText)findViewById(R.id.title_edt);
        needImage = (ImageView)findViewById(R.id.need_img);
        needText = (TextView)findViewById(R.id.need_tv);
        urlTitleText = (TextView)findViewById(R.id.url_title_tv);
        urlEdit = (EditText)findViewById(R.id.url_edt);
        amountEdit = (EditText)findViewById(R.id.amount_edt);
        priceEdit = (EditText)findViewById(R.id.price_edt);
        vipPriceText = (TextView)findViewById(R.id.vip_price_tv);
        totalPriceText = (TextView)findViewById(R.id.total_price_tv);
        iconImage = (ImageView)findViewById(R.id.icon_img);
        stepLayout = (LinearLayout)findViewById(R.id.step_layout);
        vipMessageText = (TextView)findViewById(R.id.vip_message_tv);
        openVipText = (TextView)findViewById(R.id.open_vip_tv);
        agreementText = (TextView)findViewById(R.id.agreement_tv);
        submitButton = (Button)findViewById(R.id.submit_btn);

        // Keeps the title field from opening with the keyboard focus.
        titleEdit.clearFocus();

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        typeImage.setClickable(true);
        typeImage.setOnClickListener(this);
        typeText.setClickable(true);
        typeText.setOnClickListener(this);
        needImage.setClickable(true);
        needImage.setOnClickListener(this);
        needText.setClickable(true);
        needText.setOnClickListener(this);
        iconImage.setClickable(true);
        iconImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initAgreementText(){
        // Colors characters 14 to 22 of the fixed notice, which is the agreement name between 《
        // and 》. The end index is exclusive, so the closing mark keeps the default color.
        String text = "点击【提交】即代表您已接受《土豪任务管理协议》";

        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0e41dc"));
        spannableString.setSpan(colorSpan,14,22,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        agreementText.setText(spannableString);
    }

    private void initDialogs(){
        // Creates the reusable dialogs. The exit dialog's cancel action only dismisses it, while
        // its exit action finishes the activity without saving the form.
        successDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();

        exitDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setMessage("退出此次任务编辑？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        exitDialog.dismiss();
                    }
                })
                .addAction(0, "退出", QMUIDialogAction.ACTION_PROP_NEGATIVE,new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        finish();
                    }
                })
                .create();

        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord("发布任务成功")
                .create();

        // Icon delete confirmation and the camera/album chooser used by the step grids. Their
        // listeners are attached later in setupListeners. The chooser can't be closed by tapping
        // outside it.
        iconActionDialog = new DeleteIconDialog(this);
        mediaPickDialog = new ChoosePhotoWayDialog(this);
        mediaPickDialog.setCanceledOnTouchOutside(false);
    }

    private void showErrorTip(String s){
        // Builds a new failure tip on each call and dismisses it 1500 ms later through handler.
        // showWarningTip below differs only in its info icon, and every validation message goes
        // through it.
        final QMUITipDialog errorDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(s)
                .create();

        errorDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorDialog.dismiss();
            }
        },1500);
    }

    private void showWarningTip(String s){
        final QMUITipDialog warningDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(s)
                .create();

        warningDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                warningDialog.dismiss();
            }
        },1500);
    }

    private View createStepView(){
        // Inflates one step block with its image grid. The index is the current child count, so
        // the caller must add the returned view before creating the next one, as onCreate and the
        // add control do.
        View view = null;

        // Moves focus to the parent layout so no step field keeps the keyboard focus while steps
        // are added or removed.
        parentLayout.setFocusable(true);
        parentLayout.requestFocus();

        final int stepIndex = stepLayout.getChildCount();

        view = LayoutInflater.from(this).inflate(R.layout.task_step_view, null);

        TextView stepText = (TextView)view.findViewById(R.id.step_tv);
        // Labels are 1-based, so index 0 shows 步骤1.
        stepText.setText("步骤" + (stepIndex + 1));

        YJBGridView photoLayout = (YJBGridView) view.findViewById(R.id.image_layout);

        // A new step starts with only the placeholder, so its grid shows just the add tile. This
        // list replaces any left at the same index by a removed step.
        ArrayList<String> stepImageList = new ArrayList<>();
        stepImageList.add("");
        stepImageLists[stepIndex] = stepImageList;

        stepAdapters[stepIndex] = new LocalImageAdapter(this);
        stepAdapters[stepIndex].setPaths(stepImageList);
        photoLayout.setAdapter(stepAdapters[stepIndex]);

        TextView addTv = (TextView)view.findViewById(R.id.step_add_tv);
        TextView delTv = (TextView)view.findViewById(R.id.step_del_tv);

        // Index 4 is the fifth and last allowed step, so it gets no add control.
        if(stepIndex == MAX_STEP_COUNT - 1){
            addTv.setVisibility(View.GONE);
        }

        // Only the newest step keeps add and delete controls. The previous step's controls are
        // hidden here, and removeLastStep shows them again.
        if(stepIndex > 0){
            stepLayout.getChildAt(stepIndex - 1).findViewById(R.id.step_add_tv).setVisibility(View.GONE);
            stepLayout.getChildAt(stepIndex - 1).findViewById(R.id.step_del_tv).setVisibility(View.GONE);
        }

        // The first step can't be deleted, so it never shows a delete control.
        if(stepIndex == 0){
            delTv.setVisibility(View.GONE);
        }

        // The listener captures stepIndex and stores it in currentStep on every tap, so later
        // picker and viewer results go to this step.
        stepAdapters[stepIndex].setOnImageClickListener(new LocalImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String imagePath,int imageIndex) {
                currentStep = stepIndex;
                // An empty path is the placeholder tile, which opens the camera/album chooser.
                if(TextUtils.isEmpty(imagePath)){
                    mediaPickDialog.show();
                } else {
                    ArrayList<String> imageList = stepImageLists[stepIndex];
                    // Drops the trailing placeholder so the viewer gets only real paths; [a, b,
                    // ""] becomes [a, b]. imageIndex still points at the same image because the
                    // placeholder is always last. onViewPhotoEvent adds the placeholder back when
                    // the list is posted.
                    if(TextUtils.isEmpty(imageList.get(imageList.size() - 1))){
                        imageList.remove(imageList.size() - 1);
                    }
                    Intent intent = new Intent(PublishTaskActivity.this, ViewPhotosActivity.class);
                    intent.putExtra("image_list",imageList);
                    intent.putExtra("position",imageIndex);
                    startActivityForResult(intent,REQUEST_VIEW_PHOTOS);
                }
            }
        });

        addTv.setClickable(true);
        // Appends a step after the current last one. Only the last step shows this control, and
        // step index 4 hides it, so at most five steps can exist.
        addTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                stepLayout.addView(createStepView());
            }
        });

        delTv.setClickable(true);
        delTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                removeLastStep();
            }
        });

        return view;
    }

    private void removeLastStep(){
        // Only reachable from the delete control, which only the last step shows and step 0 never
        // shows, so at least two steps exist when this runs.
        parentLayout.setFocusable(true);
        parentLayout.requestFocus();

        // Example: with three steps, stepCount is 3, child 2 is removed and child 1 shows add and
        // delete again. The removed step's entry in stepImageLists stays, but the submit loops
        // only read indices below the child count, and createStepView replaces it if the index is
        // used again.
        int stepCount = stepLayout.getChildCount();
        stepLayout.removeViewAt(stepCount - 1);
        stepLayout.getChildAt(stepCount - 2).findViewById(R.id.step_add_tv).setVisibility(View.VISIBLE);
        stepLayout.getChildAt(stepCount - 2).findViewById(R.id.step_del_tv).setVisibility(View.VISIBLE);
        // With a single step left, its delete control is hidden again so step 0 stays undeletable.
        if(stepCount == 2){
            stepLayout.getChildAt(0).findViewById(R.id.step_del_tv).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                exitDialog.show();
                break;
            case R.id.submit_btn:
                // Nothing is sent unless validateInput passes. The progress dialog then stays up
                // until the upload or task request ends.
                if(validateInput()) {
                    uploadDialog = LoadingDialog2.showProgress(PublishTaskActivity.this, "提交中...", false,null);
                    // A fresh URL table for each attempt, so cells filled by an earlier submit
                    // don't carry over.
                    stepImageUrls = new String[6][MAX_STEP_IMAGES];
                    ArrayList<String> images = new ArrayList<>();
                    // The icon is added first to images and placed at row 5, column 0.
                    // uploadImages relies on that order to take the first returned URL as the
                    // icon.
                    if(!TextUtils.isEmpty(iconPath)){
                        String iconPathTemp = compressImage(iconPath);
                        // compressImage returns null on failure after it has already shown a toast
                        // and dismissed the progress dialog, so submit simply stops here.
                        if(iconPathTemp == null) return;
                        images.add(iconPathTemp);
                        stepImageUrls[5][0] = iconPathTemp;
                    }

                    // Step images are added in step order, then image order, skipping the
                    // placeholder. Each compressed path lands at the same [step][position] cell
                    // that uploadImages later overwrites with its returned URL.
                    for(int i = 0;i < stepLayout.getChildCount();i++) {
                        for(int j = 0;j < stepImageLists[i].size();j++) {
                            String stepImagePath = (String)stepImageLists[i].get(j);
                            if(!TextUtils.isEmpty(stepImagePath)) {
                                stepImagePath = compressImage(stepImagePath);
                                if(stepImagePath == null) return;
                                images.add(stepImagePath);
                                stepImageUrls[i][j] = stepImagePath;
                            }
                        }
                    }

                    // With no icon and no step images the upload is skipped, and
                    // collectDraftParams builds the request with empty icon and image fields.
                    if(images.size() > 0){
                        uploadImages(images);
                    } else {
                        collectDraftParams();
                        submitTask(publishParams);
                    }
                }
                break;
            case R.id.type_tv:
            case R.id.type_img:
                // typePopup stays null until the category list loads, so tapping does nothing
                // before then. The arrow icon changes while the list is open, and the dismiss
                // listener changes it back.
                if(typePopup != null){
                    QMUIKeyboardHelper.hideKeyboard(v);
                    typeImage.setImageResource(R.drawable.shrinkage_click_icon);
                    typePopup.showAsDropDown(typeText);
                }
                break;
            case R.id.need_tv:
            case R.id.need_img:
                // Same pattern as the type list, for the requirement list.
                if(needPopup != null){
                    QMUIKeyboardHelper.hideKeyboard(v);
                    needImage.setImageResource(R.drawable.shrinkage_click_icon);
                    needPopup.showAsDropDown(needText);
                }
                break;
            case R.id.icon_img:
                // The icon uses the system picker from startImagePick, not the camera/album
                // chooser the step grids use.
                startImagePick(REQUEST_ICON_PICK);
                break;
            default:
                break;
        }

    }

    private boolean validateInput(){
        // Checks the fields in a fixed order and stops at the first problem with a warning tip,
        // returning false. It returns true only when every check passes.
        boolean validate = false;

        if(TextUtils.isEmpty(titleEdit.getText().toString())){
            showWarningTip("任务标题不能为空");
            return validate;
        }

        if(TextUtils.isEmpty(urlEdit.getText().toString())){
            // The message uses the current link label, which the category selection sets to that
            // category's level name.
            String title = urlTitleText.getText().toString();
            showWarningTip(title + "不能为空");
            return validate;
        }

        if(TextUtils.isEmpty(amountEdit.getText().toString())){
            showWarningTip("任务数量不能为空");
            return validate;
        }

        if(TextUtils.isEmpty(priceEdit.getText().toString())){
            showWarningTip("任务单价不能为空");
            return validate;
        }

        // Every step needs a title; the content field and images are optional.
        for(int i = 0;i < stepLayout.getChildCount();i++){
            EditText stepTitleEdit = (EditText)stepLayout.getChildAt(i).findViewById(R.id.step_title_edt);
            if(TextUtils.isEmpty(stepTitleEdit.getText().toString())){
                String step = "步骤" + (i + 1) + " 标题不能为空";
                showWarningTip(step);
                return validate;
            }
        }

        int taskCount = Integer.parseInt(amountEdit.getText().toString());
        // The minimum count depends on the type label: a name containing 关注 needs 1, any other 10.
        // For example, a count of 5 passes for a follow type and fails for any other.
        boolean isFollowType = typeText.getText().toString().contains(FOLLOW_TYPE_NAME);
        if(isFollowType && (taskCount < MIN_FOLLOW_TASK_COUNT)){
            showWarningTip("任务数量不能低于1个");
            return validate;
        }

        if(!isFollowType && taskCount < MIN_TASK_COUNT){
            showWarningTip("任务数量不能低于10个");
            return validate;
        }

        // Unit price is a whole number: 9 fails, 10 passes.
        int unitPrice = Integer.parseInt(priceEdit.getText().toString());
        if(unitPrice < MIN_UNIT_PRICE){
            showWarningTip("任务单价不能低于10金豆");
            return validate;
        }

        return true;
    }

    private void collectDraftParams(){
        // Fills publishParams for a submit without images, so the icon URL and each step's
        // step_image are empty strings. typeId and needId keep what the popups set.
        publishParams.userId = YjbApplication.getInstance().getSpUtil().getUserId();
        publishParams.title = titleEdit.getText().toString();
        publishParams.url = urlEdit.getText().toString();
        publishParams.amount = amountEdit.getText().toString();
        publishParams.price = priceEdit.getText().toString();
        publishParams.iconUrl = "";

        // Steps are written in on-screen order as objects with step_title, step_text and
        // step_image.
        publishParams.steps = new JSONArray();
        try{
            for(int i = 0;i < stepLayout.getChildCount();i++) {
                JSONObject stepDetail = new JSONObject();

                EditText titleEdt = (EditText) stepLayout.getChildAt(i).findViewById(R.id.step_title_edt);
                EditText contentEdt = (EditText) stepLayout.getChildAt(i).findViewById(R.id.step_content_edt);

                stepDetail.put("step_title", titleEdt.getText().toString());
                stepDetail.put("step_text", contentEdt.getText().toString());
                stepDetail.put("step_image", "");

                publishParams.steps.put(stepDetail);
            }
        } catch (JSONException e){
            // A JSONException from put is only printed, and the steps array keeps the steps built
            // before it.
            e.printStackTrace();
        }
    }

    private void collectParams(){
        // Like collectDraftParams, but reads uploaded URLs from stepImageUrls. It must run after
        // uploadImages has replaced the local paths with returned URLs, otherwise local file paths
        // would be sent.
        publishParams.userId = YjbApplication.getInstance().getSpUtil().getUserId();
        publishParams.title = titleEdit.getText().toString();
        publishParams.url = urlEdit.getText().toString();
        publishParams.amount = amountEdit.getText().toString();
        publishParams.price = priceEdit.getText().toString();
        // Row 5, column 0 holds the icon URL when an icon was uploaded.
        if(!TextUtils.isEmpty(stepImageUrls[5][0])){
            publishParams.iconUrl = stepImageUrls[5][0];
        } else {
            publishParams.iconUrl = "";
        }

        publishParams.steps = new JSONArray();
        try{
            for(int i = 0;i < stepLayout.getChildCount();i++) {
                JSONObject stepDetail = new JSONObject();

                EditText titleEdt = (EditText) stepLayout.getChildAt(i).findViewById(R.id.step_title_edt);
                EditText contentEdt = (EditText) stepLayout.getChildAt(i).findViewById(R.id.step_content_edt);

                stepDetail.put("step_title", titleEdt.getText().toString());
                stepDetail.put("step_text", contentEdt.getText().toString());

                JSONArray imageJsonArray = new JSONArray();

                // Only filled cells become {img_url: ...} entries, so a step with two images gets
                // an array of two.
                for(int j = 0;j < MAX_STEP_IMAGES;j++){
                    if(!TextUtils.isEmpty(stepImageUrls[i][j])){
                        JSONObject imageJson = new JSONObject();
                        imageJson.put("img_url",stepImageUrls[i][j]);
                        imageJsonArray.put(imageJson);
                    }
                }

                // A step with no images gets an empty string rather than an empty array, the same
                // value collectDraftParams uses.
                if(imageJsonArray.length() > 0) {
                    stepDetail.put("step_image", imageJsonArray);
                } else {
                    stepDetail.put("step_image", "");
                }

                publishParams.steps.put(stepDetail);
            }

        } catch (JSONException e){
            e.printStackTrace();
            Logger.log(TAG,e.toString());
        }
    }

    private void updateTotalPrice(){
        // Runs on every edit of the count or price. When either field is empty it shows 0 and
        // clears the VIP line.
        if(!TextUtils.isEmpty(amountEdit.getText().toString()) && !TextUtils.isEmpty(priceEdit.getText().toString())) {

            int amount = Integer.parseInt(amountEdit.getText().toString());
            int totalPrice = amount * Integer.parseInt(priceEdit.getText().toString());
            // The discount applies only to a VIP user whose count reaches task_vip_need. The
            // compound assignment casts back to int, truncating: 20 × 10 = 200, and with a 0.25
            // benefit this gives 200 × 0.75 = 150.
            if(vipConfig != null && VIP_STATUS_VIP.equals(vipConfig.isVip) && amount >= Integer.parseInt(vipConfig.taskVipNeed)){
                totalPrice *= (1 - Float.parseFloat(vipConfig.vipBenefit));
            }
            totalPriceText.setText(String.valueOf(totalPrice));
            // The VIP line is the benefit share of the total already shown. In the example above,
            // 150 × 0.25 = 37.5, which becomes 37. For a non-VIP user it is the same share of the
            // undiscounted total.
            vipPriceText.setText(vipConfig == null ? "" : String.valueOf((int)(totalPrice * Float.parseFloat(vipConfig.vipBenefit))));

        } else {
            totalPriceText.setText("0");
            vipPriceText.setText("");
        }
    }

    private void setupListeners(){

        // Attaches behavior to the dialogs built in initDialogs and recalculation to the count and
        // price fields.
        iconActionDialog.setListener(new DeleteIconDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming resets the icon to the add image and clears iconPath, so the next
                // submit uploads no icon.
                if(iconPath != null){
                    iconImage.setImageResource(R.drawable.pho_add_icon_new);
                    iconPath = null;
                }
            }
        });

        iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press does nothing until an icon has been chosen, but it still consumes
                // the event.
                if(iconPath != null) {
                    iconActionDialog.show();
                }
                return true;
            }
        });

        mediaPickDialog.setCameraListener(new ChoosePhotoWayDialog.CameraListener() {
            @Override
            public void onCamera() {
                // The captured photo is applied to currentStep in onActivityResult.
                startCameraCapture(REQUEST_CAMERA);
            }
        });

        mediaPickDialog.setAlbumListener(new ChoosePhotoWayDialog.AlbumListener() {
            @Override
            public void onAlbum() {
                // maxSelectable counts the placeholder: [a, ""] has size 2, so 3 − 2 + 1 = 2 more
                // images may be picked. This holds because the add tile only exists while the list
                // ends in the placeholder.
                Matisse.from(PublishTaskActivity.this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Zhihu)
                        .countable(true)
                        .maxSelectable(3 - stepImageLists[currentStep].size() + 1)
                        .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                        .forResult(REQUEST_GALLERY_PICK);
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recalculates on each change, including when the field becomes empty.
                updateTotalPrice();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same recalculation for the unit price field.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateTotalPrice();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    private void setupTypePopup(){
        // Builds the category drop-down once the list has loaded. On a null or empty list it
        // returns early, leaving typePopup null so taps on the type label do nothing.
        if(typeList == null || typeList.isEmpty()){
            return;
        }

        // The popup is as wide as the label plus the arrow, taken from their widths at the moment
        // this runs.
        int width = typeText.getWidth() + typeImage.getWidth();

        View children = LayoutInflater.from(this).inflate(R.layout.popup_task_publish_type, null, false);
        typePopup = new PopupWindow(children, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        typePopup.setTouchable(true);
        typePopup.setFocusable(true);
        typePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        typeListView = (ListView)children.findViewById(R.id.type_lv);
        // Tints an item when the list reports it selected; taps are handled by the click listener
        // below.
        typeListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundColor(Color.parseColor("#f0eeee"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a category updates the label, the link field's title and hints, and
                // publishParams.typeId. The follow rule for hints matches the one in
                // validateInput.
                CategoryInfo category = (CategoryInfo) typeListView.getItemAtPosition(position);
                typeText.setText(category.keyName);
                urlTitleText.setText(category.levelName);
                if(category.keyName.contains(FOLLOW_TYPE_NAME)){
                    urlEdit.setHint("微信/微博/商家");
                    amountEdit.setHint("不低于" + MIN_FOLLOW_TASK_COUNT + "个");
                } else {
                    urlEdit.setHint("请输入" + category.levelName);
                    amountEdit.setHint("不低于" + MIN_TASK_COUNT + "个");
                }

                publishParams.typeId = category.id;
                typePopup.dismiss();
            }
        });

        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the closed-arrow icon however the popup was dismissed.
                typeImage.setImageResource(R.drawable.let_hl_icon);
            }
        });

        typeAdapter = new PublishTypeAdapter(this);
        typeAdapter.setItems(typeList);
        typeListView.setAdapter(typeAdapter);

        // The first category is the default, set the same way the click handler sets it, so a
        // submit without opening the list still carries its id.
        publishParams.typeId = typeList.get(0).id;

        typeText.setText(typeList.get(0).keyName);
        urlTitleText.setText(typeList.get(0).levelName);
        if(typeList.get(0).keyName.contains(FOLLOW_TYPE_NAME)){
            urlEdit.setHint("微信/微博/商家");
            amountEdit.setHint("不低于" + MIN_FOLLOW_TASK_COUNT + "个");
        } else {
            urlEdit.setHint("请输入" + typeList.get(0).levelName);
            amountEdit.setHint("不低于" + MIN_TASK_COUNT + "个");
        }
    }

    private void setupNeedPopup(){
        // Same construction as setupTypePopup for the requirement list. It also returns early on
        // an empty list and defaults to the first item's id.
        if(needList == null || needList.isEmpty()){
            return;
        }

        int width = needText.getWidth() + needImage.getWidth();

        View children = LayoutInflater.from(this).inflate(R.layout.popup_task_publish_need,null,false);
        needPopup = new PopupWindow(children,width,ViewGroup.LayoutParams.WRAP_CONTENT);
        needPopup.setTouchable(true);
        needPopup.setFocusable(true);
        needPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        needListView = (ListView)children.findViewById(R.id.need_lv);
        needListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundColor(Color.parseColor("#f0eeee"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        needListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NeedItem need = (NeedItem)needListView.getItemAtPosition(position);
                needText.setText(need.keyName);
                // Only the requirement id goes into the request; the label shows its name.
                publishParams.needId = need.id;
                needPopup.dismiss();
            }
        });

        needPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                needImage.setImageResource(R.drawable.let_hl_icon);
            }
        });

        needAdapter = new PublishNeedAdapter(this);
        needText.setText(needList.get(0).keyName);
        needAdapter.setItems(needList);
        needListView.setAdapter(needAdapter);

        publishParams.needId = needList.get(0).id;
    }
    /*
    创建照片存储路径
     */
    private void initPicDir() {
        // Uses external storage when it is mounted, otherwise the app's internal files directory.
        // mkdirs creates every missing level of the path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            picDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/YJB/pic_video/";
        } else {
            picDirPath = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File fd = new File(picDirPath);
        if (!fd.exists()) {
            fd.mkdirs();
        }
    }

    /*
    启动图片选取acitvity
            */
    private void startImagePick(int requestCode) {
        Intent picIntent;
        // Below API 19 this opens the generic content picker for any type; from 19 it opens the
        // media-store image picker. Either result is read by loadPickedImage.
        if (Build.VERSION.SDK_INT < 19) {
            picIntent = new Intent(Intent.ACTION_GET_CONTENT);
            picIntent.setType("*/*");
            picIntent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(picIntent, requestCode);
    }
    /*
   启动照相activity
    */
    private void startCameraCapture(int requestCode) {
        String filePath = "";

        // A millisecond timestamp names the capture file. An existing file with that name is
        // replaced by an empty one before the camera writes into it.
        Date d = new Date();
        filePath = picDirPath + "/" + d.getTime() + ".jpeg";
        cameraFile = new File(filePath);
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        try {
            cameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file URI is passed as EXTRA_OUTPUT, so the camera writes the full image there.
        // onActivityResult then reads cameraFile rather than the returned intent.
        Uri imageUri = Uri.fromFile(cameraFile);
        LogUtils.e(TAG, imageUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, requestCode);
    }
    /*
    设置picked图片显示
     */
    private String loadPickedImage(Intent intent, ImageView iv) {
        // Resolves the picked URI to a file path through the media store DATA column, shows the
        // image in iv with Glide, and returns the path. With a null intent it returns null and
        // leaves the view unchanged.
        String path = null;
        if (null != intent) {
            Uri uri = intent.getData();
            String[] name = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, name, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads only the first row, since a pick result refers to one item.
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
            Logger.log(TAG, "本地图片====path=" + path);
            Glide.with(YjbApplication.getInstance()).load("file://" + path).into(iv);
        }
        return path;
    }

    private String compressImage(String path){
        // Writes a downscaled copy of the image at path into a Thumbnail subfolder and returns the
        // copy's path, or null on any failure.
        File src = new File(path);
        // Decodes a sampled bitmap bounded by 480×800 through the application's _TryantAppCamera
        // helper.
        Bitmap bitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(src, 480, 800);
        String pathString = null;
        try {
            String dirName = "Thumbnail";

            String dirString = picDirPath + "/" + dirName + "/";

            File directories = new File(dirString);

            // mkdir creates only the last level, which works because initPicDir already made
            // picDirPath.
            if (!directories.exists()) {
                directories.mkdir();
            }
            Date d = new Date();
            thumbnailFile = new File(dirString + d.getTime() + ".png");
            // The stream is closed in finally even when compress throws; the outer catch then
            // reports the error.
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
            try {
                // Writes JPEG data at quality 70, whatever the file's extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                fos.flush();
            } finally {
                fos.close();
            }
            pathString = thumbnailFile.getAbsolutePath();
            Logger.log(TAG, "原图地址--->" + pathString);
            if (bitmap != null) bitmap.recycle();

        } catch (Exception err) {
            // Any failure shows a toast and dismisses the progress dialog here, because onClick
            // just returns when it gets null.
            Logger.log(TAG, err.toString());
            Toast.makeText(this,"压缩图片异常" + err.toString(),Toast.LENGTH_SHORT).show();

            if(uploadDialog != null && uploadDialog.isShowing()){
                uploadDialog.dismiss();
            }

            pathString = null;
        }

        return pathString;
    }

    private void loadTaskOptions(){
        // Fetches category and requirement options in one request, with successDialog's loading
        // spinner shown until it ends.
        successDialog.show();
        TaskTypeRequest typeRequest = new TaskTypeRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://tasks.example/api/task.php");
        typeRequest.setSuccessListener(new TaskTypeRequest.SuccessListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    try {
                        // Both arrays sit under the response's data field: class_sel holds
                        // categories and need_sel holds requirements. Each item gives id and
                        // keyname, and categories also give level_name.
                        String data = JsonHelper.getStringField(msg, "data");
                        String typeString = JsonHelper.getStringField(data,"class_sel");
                        JSONArray typeJson = new JSONArray(typeString);

                        typeList = new ArrayList<>();
                        // These adapters are replaced by the ones setupTypePopup and
                        // setupNeedPopup create.
                        typeAdapter = new PublishTypeAdapter(PublishTaskActivity.this);
                        for(int i = 0;i < typeJson.length();i++){
                            JSONObject obj = (JSONObject)typeJson.get(i);
                            CategoryInfo type = new CategoryInfo();
                            type.id = obj.getString("id");
                            type.keyName = obj.getString("keyname");
                            type.levelName = obj.getString("level_name");
                            typeList.add(type);
                        }

                        String needString = JsonHelper.getStringField(JsonHelper.getStringField(msg, "data"),"need_sel");
                        JSONArray needJson = new JSONArray(needString);

                        needList = new ArrayList<>();
                        needAdapter = new PublishNeedAdapter(PublishTaskActivity.this);
                        for(int i = 0;i < needJson.length();i++){
                            JSONObject obj = (JSONObject)needJson.get(i);
                            NeedItem need = new NeedItem();
                            need.id = obj.getString("id");
                            need.keyName = obj.getString("keyname");
                            needList.add(need);
                        }

                        // The popups are built only after both lists parse. A parse failure leaves
                        // both popups null, so neither drop-down opens.
                        setupTypePopup();
                        setupNeedPopup();
                    } catch(Exception err){
                        err.printStackTrace();
                        Logger.log(TAG,err.toString());
                        return;
                    }
                } finally {
                    // The finally block dismisses the spinner after success and also after the
                    // inner catch returns.
                    successDialog.dismiss();
                }
            }
        });

        typeRequest.setFailureListener(new TaskTypeRequest.FailureListener() {
            @Override
            public void onFailure(String msg) {
                // 类目的json请求接口错误
                try {
                    successDialog.dismiss();
                    // The upload and submit handlers read failure messages the same way: empty
                    // means an unknown error, noNetwork and sendError are fixed codes, and
                    // anything else is a JSON body whose message field is shown when present.
                    if (TextUtils.isEmpty(msg)) {
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(msg)) {
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(msg)) {
                        showErrorTip("请求失败");
                    } else {
                        String info = JsonHelper.getStringField(msg, "message");
                        if (!TextUtils.isEmpty(info)) {
                            showErrorTip(info);
                        } else {
                            showErrorTip("系统出错");
                        }
                    }
                } catch (Exception err) {
                    successDialog.dismiss();
                    err.printStackTrace();
                    Logger.log(TAG,err.toString());
                }
            }
        });

        typeRequest.send();
    }

    private void loadVipConfig(){
        // Loads the user's VIP status and discount settings into vipConfig and sets the VIP
        // message. A failure is only logged, leaving vipConfig null and prices undiscounted.
        GetUserBenefitSender vipConfigSender = new GetUserBenefitSender(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://tasks.example/api/configure.php");
        vipConfigSender.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String s) {
                try{
                    String data = JsonHelper.getStringField(s,"data");
                    vipConfig = new VipConfig();
                    vipConfig.isVip = JsonHelper.getStringField(data,"isvip");
                    vipConfig.totalGold = JsonHelper.getStringField(data,"totalgold");
                    vipConfig.vipBenefit = JsonHelper.getStringField(data,"vip_benef");
                    vipConfig.autoTrafficVipNeed = JsonHelper.getStringField(data,"autotraff_vip_need");
                    vipConfig.manualTrafficVipNeed = JsonHelper.getStringField(data,"maltraff_vip_need");
                    vipConfig.taskVipNeed = JsonHelper.getStringField(data,"task_vip_need");
                    vipConfig.cpcVipNeed = JsonHelper.getStringField(data,"cpc_vip_need");

                    // vip_benef is a fraction shown as a whole percent, so 0.25 becomes 25%.
                    String vipString = "VIP用户:发布任务总金额优惠" + (int)(Float.parseFloat(vipConfig.vipBenefit) * 100) + "%";
                    if(VIP_STATUS_VIP.equals(vipConfig.isVip)){
                        vipString = "您已是Vip用户，发布任务数量超过" + vipConfig.taskVipNeed + "即可享受总价格优惠" + (int)(Float.parseFloat(vipConfig.vipBenefit) * 100) + "%";
                        SpannableString spannableString = new SpannableString(vipString);
                        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#ff783c"));
                        // Colors the first eight characters, the VIP status phrase at the start of
                        // the message.
                        spannableString.setSpan(color,0,8,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        vipMessageText.setRight(DensityUtil.dip2px(PublishTaskActivity.this,15.0F));
                        vipMessageText.setText(spannableString);

                        // VIP users don't see the open-VIP prompt.
                        openVipText.setVisibility(View.GONE);
                    } else {
                        vipMessageText.setText(vipString);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });

        vipConfigSender.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String message) {
                try{
                    Logger.log(TAG,"getVipInfo Error message=" + message);
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });

        vipConfigSender.send();
    }

    private void uploadImages(ArrayList<String> imageLists){
        // Uploads every compressed image in one request, maps the returned URLs back into
        // stepImageUrls by position, then sends the task.
        Logger.log(TAG,"images size=" + imageLists.size());
        FileUploader uploader = new FileUploader(imageLists,YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://tasks.example/api/upload_img.php");
        uploader.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String msg) {
                try{
                    String data = JsonHelper.getStringField(msg,"data");
                    String array = JsonHelper.getStringField(data,"img_list");
                    JSONArray jsonArray = new JSONArray(array);

                    // When an icon was included it was first in the upload list, so the first
                    // returned URL belongs to it. The rest are copied into a new array that starts
                    // with the first step image's URL.
                    if(!TextUtils.isEmpty(stepImageUrls[5][0])){
                        JSONObject imgUrl = (JSONObject)jsonArray.get(0);
                        stepImageUrls[5][0] = (String) imgUrl.get("img_url");

                        JSONArray newArray = new JSONArray();
                        for(int i = 1;i < jsonArray.length();i++){
                            newArray.put(jsonArray.get(i));
                        }

                        jsonArray = newArray;
                    }

                    // Walks the table in the same row-major order submit used to build the upload
                    // list, replacing each filled cell with the next URL. Example: an icon plus
                    // images at [0][0], [0][1] and [1][0] give four URLs; the first goes to
                    // [5][0], the other three to those cells in order.
                    int index = 0;
                    for(int i = 0;i < stepImageUrls.length;i++){
                        for(int j = 0;j < stepImageUrls[i].length;j++) {
                            if (!TextUtils.isEmpty(stepImageUrls[i][j])) {
                                // Row 5 is visited last. When the response has one URL per step
                                // image, index has reached the end by then, so the icon URL set
                                // above is kept.
                                if(index < jsonArray.length()) {
                                    JSONObject imgUrl = (JSONObject) jsonArray.get(index);
                                    String url = (String) imgUrl.get("img_url");
                                    stepImageUrls[i][j] = url;
                                    index++;
                                }
                            }
                        }
                    }

                    // collectParams runs after the mapping so the request carries the returned
                    // URLs.
                    collectParams();
                    submitTask(publishParams);
                } catch (Exception e){
                    // A parse failure here only closes the progress dialog and logs; no tip is
                    // shown.
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }

                    Logger.log(TAG,e.toString());
                    e.printStackTrace();
                }
            }
        });

        uploader.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String msg) {
                try{
                    successDialog.dismiss();
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(msg)) {
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(msg)) {
                        showErrorTip("请求失败");
                    } else {
                        String info = JsonHelper.getStringField(msg, "message");
                        if (!TextUtils.isEmpty(info)) {
                            showErrorTip(info);
                        } else {
                            showErrorTip("系统出错");
                        }
                    }
                } catch (Exception err) {
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }

                    err.printStackTrace();
                    Logger.log(TAG,err.toString());
                }
            }
        });

        uploader.execute2();

    }

    private void submitTask(PublishTaskParams params){
        // Sends the collected fields, with params.userId filling two argument positions.
        TaskAddSender taskAddSender = new TaskAddSender(params.userId, params.typeId, params.url, params.title, params.needId, params.amount, params.price, params.iconUrl, params.steps,params.userId, "Android", "http://tasks.example/api/task.php");
        taskAddSender.setSuccessListener(new TaskAddSender.SuccessListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }

                    // Shows the success tip for 1500 ms, then returns RESULT_OK to the caller and
                    // closes.
                    loadingDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1500);
                } catch (Exception e) {
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });

        taskAddSender.setErrorListener(new TaskAddSender.ErrorListener() {
            @Override
            public void onError(String s) {
                try {
                    // Closes the progress dialog first, so the error tip shows over the form and
                    // the user can submit again.
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }

                    if (TextUtils.isEmpty(s)) {
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(s)) {
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(s)) {
                        showErrorTip("请求失败");
                    } else {
                        String info = JsonHelper.getStringField(s, "message");
                        if (!TextUtils.isEmpty(info)) {
                            showErrorTip(info);
                        } else {
                            showErrorTip("系统出错");
                        }
                    }
                } catch (Exception e) {
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });

        taskAddSender.send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Applies picker and camera results. A result code other than RESULT_OK is only logged,
        // and any exception is caught and logged, leaving the form as it was.
        try {
            if (-1 != resultCode) {
                Logger.log(TAG,"ActivityResult resultCode error");
            } else {
                switch (requestCode) {
                    case REQUEST_ICON_PICK:
                        iconPath = loadPickedImage(intent, iconImage);
                        break;
                    case REQUEST_CAMERA:
                        // The broadcast asks the media scanner to index the new photo so it shows
                        // up in galleries.
                        String fileName = cameraFile.getAbsolutePath();

                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        localIntent.setData(Uri.fromFile(new File(fileName)));
                        sendBroadcast(localIntent);

                        // Replaces the trailing placeholder with the photo, then adds a
                        // placeholder back while under three: [a, ""] becomes [a, b, ""], and [a,
                        // b, ""] becomes [a, b, c].
                        int size = stepImageLists[currentStep].size();
                        stepImageLists[currentStep].remove(size - 1);
                        stepImageLists[currentStep].add(fileName);

                        if(stepImageLists[currentStep].size() < MAX_STEP_IMAGES){
                            stepImageLists[currentStep].add("");
                        }
                        stepAdapters[currentStep].notifyDataSetChanged();
                        break;
                    case REQUEST_GALLERY_PICK:
                        // Gallery paths replace the placeholder and are appended in order. The
                        // maxSelectable set in the album listener keeps the total at three or
                        // fewer.
                        ArrayList<String> imageLists = (ArrayList<String>) Matisse.obtainPathResult(intent);

                        int imageSize = stepImageLists[currentStep].size();
                        stepImageLists[currentStep].remove(imageSize - 1);
                        for (int i=0;i<imageLists.size();i++){
                            stepImageLists[currentStep].add(imageLists.get(i));
                        }

                        if(stepImageLists[currentStep].size() < MAX_STEP_IMAGES){
                            stepImageLists[currentStep].add("");
                        }

                        stepAdapters[currentStep].notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Logger.log(TAG,"onActivityResult Error=" + e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of finishing. Other keys get the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){

            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewPhotoEvent(ArrayList<String> imageLists){
        if(imageLists != null) {
            stepImageLists[currentStep].clear();

            for(int i = 0;i < imageLists.size();i++) {
                stepImageLists[currentStep].add(imageLists.get(i));
            }

            if(stepImageLists[currentStep].size() < MAX_STEP_IMAGES) {
                stepImageLists[currentStep].add("");
            }

            stepAdapters[currentStep].notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus no longer delivers to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
