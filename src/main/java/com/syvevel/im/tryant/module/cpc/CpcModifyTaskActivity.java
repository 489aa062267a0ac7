/*
 * Lets the user edit an already published task and send the changes to the server. onCreate reads
 * the task from the intent, and fillTaskData prefills the form and copies its values into
 * editedTaskInfo. The step and answer list fields of editedTaskInfo are the very list objects held
 * by taskInfo. Click handlers then show or hide up to five step rows and three answer rows, toggle
 * each answer's match mode and pick images into imagePaths. On submit, validateInput copies the
 * form into editedTaskInfo; if images were picked, uploadImages compresses and uploads them before
 * submitTask sends the edit, otherwise submitTask is called at once. Two further requests fill the
 * plan popup list and the VIP percentage label.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.cpc.CpcAdsPlanAdapter;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.customview.help.MatchWayHelpDialog;
import com.syvevel.im.tryant.model.cpc.CpcItem;
import com.syvevel.im.tryant.model.cpc.PublishDetailInfo;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.tryant.request.ClickTypeOptionRequest;
import com.syvevel.im.tryant.request.CpcClickEditRequest;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every tappable view and dispatches on the view id, so a new tappable view
 * needs both a listener in initViews and a matching case in onClick.
 */
public class CpcModifyTaskActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CpcModifyTaskActivity.class.getSimpleName();
    /**
     * Request codes that pickImage passes to startActivityForResult and onActivityResult matches.
     * Each step code stores its result under a fixed imagePaths key, from "step_one" for 1 to
     * "step_five" for 5, and REQ_TASK_ICON stores it under "task_icon".
     */
    private static final int REQ_STEP_ONE = 1;
    private static final int REQ_STEP_TWO = 2;
    private static final int REQ_STEP_THREE = 3;
    private static final int REQ_STEP_FOUR = 4;
    private static final int REQ_STEP_FIVE = 5;
    private static final int REQ_TASK_ICON = 12;
    /**
     * Intent extra key under which the caller puts a Serializable PublishDetailInfo; onCreate
     * reads it from the intent extras.
     */
    public static final String EXTRA_TASK_OBJ = "modify_task_obj";

    private ImageView backButton;
    private EditText titleEdit;
    private EditText urlEdit;
    private TextView adsPlanText;
    private EditText amountEdit;
    private EditText priceEdit;
    private TextView totalGoldText;
    private EditText vipOffValEdit;
    private ImageView taskIconView;
    private EditText firstDescEdit;
    private ImageView firstDescImage;
    private View split1View;
    /**
     * The second to fifth step rows, each with a divider above it, are made visible by
     * fillTaskData or addStep and hidden again by removeStep.
     */
    private LinearLayout secondDescLayout;
    private EditText secondDescEdit;
    private ImageView secondDescImage;
    private View split2View;
    private LinearLayout thirdDescLayout;
    private EditText thirdDescEdit;
    private ImageView thirdDescImage;
    private View split3View;
    private LinearLayout fourthDescLayout;
    private EditText fourthDescEdit;
    private ImageView fourthDescImage;
    private View split4View;
    private LinearLayout fifthDescLayout;
    private EditText fifthDescEdit;
    private ImageView fifthDescImage;
    private Button addDescButton;
    private Button deleteDescButton;
    /**
     * Each answer row has a two-way toggle: the dyn view stands for the value "2" and the reg view
     * for "1" in ansMatches. The selected one shows bg_match_sel and the other shows bg_match_nor.
     */
    private TextView dynMat1Text;
    private TextView regMat1Text;
    private ImageView rsHelp1Image;
    private EditText rs1Edit;
    private EditText req1Edit;
    private View splitRs1View;
    private LinearLayout result2Layout;
    private TextView dynMat2Text;
    private TextView regMat2Text;
    private ImageView rsHelp2Image;
    private EditText rs2Edit;
    private EditText req2Edit;
    private View splitRs2View;
    private LinearLayout result3Layout;
    private TextView dynMat3Text;
    private TextView regMat3Text;
    private ImageView rsHelp3Image;
    private EditText rs3Edit;
    private EditText req3Edit;
    private Button addAnswerButton;
    private Button deleteAnswerButton;
    private Button submitButton;
    private TextView vipOffPerText;
    private TextView openVipText;

    /**
     * Built by initAdsPlanPopup and shown below adsPlanText from onClick; its list gets an adapter
     * in the success callback of loadAdsPlans.
     */
    private PopupWindow adsPlanPopup;
    private ListView adsPlanListView;
    private MatchWayHelpDialog helpDialog;
    /**
     * Set by each compressImage call to the thumbnail it writes, so after a submit it holds only
     * the last one.
     */
    private File thumbnailFile;
    private Bitmap bitmap;
    /**
     * Set by initImageDir at the end of onCreate; compressImage and onDestroy both build the
     * Thumbnail folder path from it.
     */
    private String imageDirPath;
    private String tempPath;
    /**
     * Task as received from the caller; fillTaskData reads its values to prefill the views.
     */
    private PublishDetailInfo taskInfo;
    /**
     * Values that are sent to the server. Its list fields are assigned the same list objects as
     * taskInfo's, so each add, set or remove done through editedTaskInfo also changes taskInfo's
     * lists.
     */
    private PublishDetailInfo editedTaskInfo;
    /**
     * Index of the last visible step row, from -1 (no steps) to 4 (five rows). fillTaskData sets
     * it to describList.size() - 1; for example three steps give 2.
     */
    private int descStepCount;
    /**
     * Index of the last visible answer row, 0 to 2 when the task has one to three answers; starts
     * at answerResultList.size() - 1.
     */
    private int answerCount;
    /**
     * Local file paths of images picked during this visit, keyed "step_one" to "step_five" and
     * "task_icon". A step without an entry here keeps its existing stepImages value when the task
     * is sent.
     */
    private HashMap<String, String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which Android enforces with an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait; the request is skipped if portrait is already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // From API 19 the status bar is drawn translucent over the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_cpc_modifytask);
        // When the extras carry no task object, taskInfo is null and fillTaskData leaves every
        // view and editedTaskInfo untouched.
        Bundle extras = getIntent().getExtras();
        taskInfo = (PublishDetailInfo) extras.getSerializable(EXTRA_TASK_OBJ);
        editedTaskInfo = new PublishDetailInfo();
        // initViews must run before fillTaskData, which writes into the views it looks up.
        initViews();
        fillTaskData();
        helpDialog = new MatchWayHelpDialog(this);
        // imagePaths is created after fillTaskData; fillTaskData does not touch it, but every
        // later handler does.
        imagePaths = new HashMap<>();
        // loadAdsPlans is called before initAdsPlanPopup, yet its success callback sets the
        // adapter on adsPlanListView, which only initAdsPlanPopup assigns.
        loadAdsPlans();
        initAdsPlanPopup();
        loadVipConfig();
        initImageDir();
    }

    /**
     * Looks up every view of activity_cpc_modifytask by id and registers this activity as the
     * click listener of each tappable one.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_cpc);
        titleEdit = (EditText) findViewById(R.id.task_title_edt);
        urlEdit = (EditText) findViewById(R.id.task_url_edt);
        adsPlanText = (TextView) findViewById(R.id.ads_plan_tv);
        amountEdit = (EditText) findViewById(R.id.task_amount_edt);
        priceEdit = (EditText) findViewById(R.id.task_price_edt);
        totalGoldText = (TextView) findViewById(R.id.total_gold_num_tv);
        vipOffValEdit = (EditText) findViewById(R.id.vip_off_val_edt);
        taskIconView = (ImageView) findViewById(R.id.add_task_icon);
        firstDescEdit = (EditText) findViewById(R.id.first_descrip_edt);
        firstDescImage = (ImageView) findViewById(R.id.first_descrip_img);
        split1View = findViewById(R.id.split1_view);
        secondDescLayout = (LinearLayout) findViewById(R.id.second_desc_layout);
        secondDescEdit = (EditText) findViewById(R.id.second_descrip_edt);
        secondDescImage = (ImageView) findViewById(R.id.second_descrip_img);
        split2View = findViewById(R.id.split2_view);
        thirdDescLayout = (LinearLayout) findViewById(R.id.third_desc_layout);
        thirdDescEdit = (EditText) findViewById(R.id.third_descrip_edt);
        thirdDescImage = (ImageView) findViewById(R.id.third_descrip_img);
        split3View = findViewById(R.id.split3_view);
        fourthDescLayout = (LinearLayout) findViewById(R.id.fourth_desc_layout);
        fourthDescEdit = (EditText) findViewById(R.id.fourth_descrip_edt);
        fourthDescImage = (ImageView) findViewById(R.id.fourh_descrip_img);
        split4View = findViewById(R.id.split4_view);
        fifthDescLayout = (LinearLayout) findViewById(R.id.fifth_desc_layout);
        fifthDescEdit = (EditText) findViewById(R.id.fifth_descrip_edt);
        fifthDescImage = (ImageView) findViewById(R.id.fifth_descrip_img);
        addDescButton = (Button) findViewById(R.id.add_desc_btn);
        deleteDescButton = (Button) findViewById(R.id.delete_desc_btn);
        dynMat1Text = (TextView) findViewById(R.id.dyn_mat1_tv);
        regMat1Text = (TextView) findViewById(R.id.reg_mat1_tv);
        rsHelp1Image = (ImageView) findViewById(R.id.rs_help1_img);
        rs1Edit = (EditText) findViewById(R.id.rs1_edt);
        req1Edit = (EditText) findViewById(R.id.req1_edt);
        splitRs1View = findViewById(R.id.split_rs1_view);
        result2Layout = (LinearLayout) findViewById(R.id.result2_layout);
        dynMat2Text = (TextView) findViewById(R.id.dyn_mat2_tv);
        regMat2Text = (TextView) findViewById(R.id.reg_mat2_tv);
        rsHelp2Image = (ImageView) findViewById(R.id.rs_help2_img);
        rs2Edit = (EditText) findViewById(R.id.rs2_edt);
        req2Edit = (EditText) findViewById(R.id.req2_edt);
        splitRs2View = findViewById(R.id.split_rs2_view);
        result3Layout = (LinearLayout) findViewById(R.id.result3_layout);
        dynMat3Text = (TextView) findViewById(R.id.dyn_mat3_tv);
        regMat3Text = (TextView) findViewById(R.id.reg_mat3_tv);
        rsHelp3Image = (ImageView) findViewById(R.id.rs_help3_img);
        rs3Edit = (EditText) findViewById(R.id.rs3_edt);
        req3Edit = (EditText) findViewById(R.id.req3_edt);
        addAnswerButton = (Button) findViewById(R.id.add_btn);
        deleteAnswerButton = (Button) findViewById(R.id.del_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);
        vipOffPerText = (TextView) findViewById(R.id.vip_off_per_tv);
        openVipText = (TextView) findViewById(R.id.open_vip_tv);

        // The image and text views get explicit setClickable calls; the buttons only get
        // listeners.
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        adsPlanText.setClickable(true);
        adsPlanText.setOnClickListener(this);
        taskIconView.setClickable(true);
        taskIconView.setOnClickListener(this);
        firstDescImage.setClickable(true);
        firstDescImage.setOnClickListener(this);
        secondDescImage.setClickable(true);
        secondDescImage.setOnClickListener(this);
        thirdDescImage.setClickable(true);
        thirdDescImage.setOnClickListener(this);
        fourthDescImage.setClickable(true);
        fourthDescImage.setOnClickListener(this);
        fifthDescImage.setClickable(true);
        fifthDescImage.setOnClickListener(this);
        dynMat1Text.setClickable(true);
        dynMat1Text.setOnClickListener(this);
        regMat1Text.setClickable(true);
        regMat1Text.setOnClickListener(this);
        rsHelp1Image.setClickable(true);
        rsHelp1Image.setOnClickListener(this);
        dynMat2Text.setClickable(true);
        dynMat2Text.setOnClickListener(this);
        regMat2Text.setClickable(true);
        regMat2Text.setOnClickListener(this);
        rsHelp2Image.setClickable(true);
        rsHelp2Image.setOnClickListener(this);
        dynMat3Text.setClickable(true);
        dynMat3Text.setOnClickListener(this);
        regMat3Text.setClickable(true);
        regMat3Text.setOnClickListener(this);
        rsHelp3Image.setClickable(true);
        rsHelp3Image.setOnClickListener(this);
        addDescButton.setOnClickListener(this);
        deleteDescButton.setOnClickListener(this);
        addAnswerButton.setOnClickListener(this);
        deleteAnswerButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        openVipText.setClickable(true);
        openVipText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the thumbnails written by compressImage that are named in imagePaths when the
        // screen is destroyed. Paths that getImagePath returned are the user's own images and
        // are kept.
        if (imagePaths != null && imagePaths.size() > 0) {
            // thumbDir is the absolute Thumbnail folder path. compressImage writes to imageDirPath
            // + "/Thumbnail/", and java.io.File collapses the doubled slash, so its files come out
            // as thumbDir + "/<millis>.png" and pass the prefix test.
            String thumbDir = new File(imageDirPath, "Thumbnail").getAbsolutePath();
            for (String path : imagePaths.values()) {
                // Null values, which a pick without result data can leave in the map, are skipped
                // along with paths outside thumbDir.
                if (path == null || !path.startsWith(thumbDir)) {
                    continue;
                }
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Prefills the form from taskInfo and sets descStepCount and answerCount. It expects
     * describList and imageList to have equal length, the three answer lists to have equal length,
     * and advIcon and each image url to be non-null.
     */
    private void fillTaskData() {
        if (taskInfo != null) {
            titleEdit.setText(taskInfo.advTitle);
            urlEdit.setText(taskInfo.advUrl);
            adsPlanText.setText(taskInfo.method);
            amountEdit.setText(taskInfo.totalNum);
            priceEdit.setText(taskInfo.goldOne);
            totalGoldText.setText(taskInfo.totalGold);
            vipOffValEdit.setText(taskInfo.benefeVal);

            if (taskInfo.advIcon.startsWith("http://")) {
                Glide.with(this).load(taskInfo.advIcon)
                        .placeholder(R.drawable.add_icon).into(taskIconView);
            } else {
                Glide.with(this).load("http://" + taskInfo.advIcon)
                        .placeholder(R.drawable.add_icon).into(taskIconView);
            }

            // Counts are kept as last indexes: a list of size 3 gives 2 and an empty list gives
            // -1.
            descStepCount = taskInfo.describList.size() - 1;
            answerCount = taskInfo.answerResultList.size() - 1;

            // At index 4 all five step rows are in use, so the add button is hidden; at 0 the
            // delete button is hidden so the first step cannot be removed. Answers work the same
            // way with a top index of 2.
            if (descStepCount == 4) {
                addDescButton.setVisibility(View.GONE);
            }
            if (descStepCount == 0) {
                deleteDescButton.setVisibility(View.GONE);
            }
            if (answerCount == 0) {
                deleteAnswerButton.setVisibility(View.GONE);
            }
            if (answerCount == 2) {
                addAnswerButton.setVisibility(View.GONE);
            }
            // Row i is filled when descStepCount >= i; the first row's layout is not shown or
            // hidden here, only its text and image are set.
            if (descStepCount >= 0) {
                firstDescEdit.setText(taskInfo.describList.get(0));
                String url = taskInfo.imageList.get(0);
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Glide.with(this).load(url)
                        .placeholder(R.drawable.pho_add_icon_new).into(firstDescImage);
            }
            if (descStepCount > 0) {
                split1View.setVisibility(View.VISIBLE);
                secondDescLayout.setVisibility(View.VISIBLE);
                secondDescEdit.setText(taskInfo.describList.get(1));
                String url = taskInfo.imageList.get(1);
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Glide.with(this).load(url)
                        .placeholder(R.drawable.pho_add_icon_new).into(secondDescImage);
            }
            if (descStepCount > 1) {
                split2View.setVisibility(View.VISIBLE);
                thirdDescLayout.setVisibility(View.VISIBLE);
                thirdDescEdit.setText(taskInfo.describList.get(2));
                String url = taskInfo.imageList.get(2);
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Glide.with(this).load(url)
                        .placeholder(R.drawable.pho_add_icon_new).into(thirdDescImage);
            }
            if (descStepCount > 2) {
                split3View.setVisibility(View.VISIBLE);
                fourthDescLayout.setVisibility(View.VISIBLE);
                fourthDescEdit.setText(taskInfo.describList.get(3));
                String url = taskInfo.imageList.get(3);
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Glide.with(this).load(url)
                        .placeholder(R.drawable.pho_add_icon_new).into(fourthDescImage);
            }
            if (descStepCount > 3) {
                split4View.setVisibility(View.VISIBLE);
                fifthDescLayout.setVisibility(View.VISIBLE);
                fifthDescEdit.setText(taskInfo.describList.get(4));
                String url = taskInfo.imageList.get(4);
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Glide.with(this).load(url)
                        .placeholder(R.drawable.pho_add_icon_new).into(fifthDescImage);
            }
            // setCompoundDrawables draws a drawable only within its bounds, so each drawable gets
            // its intrinsic minimum size as bounds before use.
            Drawable drawableExactSel = getResources().getDrawable(R.drawable.bg_match_sel);
            drawableExactSel.setBounds(0, 0, drawableExactSel.getMinimumWidth(), drawableExactSel.getMinimumHeight());
            Drawable drawableExactNor = getResources().getDrawable(R.drawable.bg_match_nor);
            drawableExactNor.setBounds(0, 0, drawableExactNor.getMinimumWidth(), drawableExactNor.getMinimumHeight());
            // Both toggle views are first reset to the normal drawable. A match value of "1" then
            // selects the reg view, and any other value selects the dyn view.
            if (answerCount >= 0) {
                rs1Edit.setText(taskInfo.answerResultList.get(0));
                req1Edit.setText(taskInfo.answerRequestList.get(0));
                dynMat1Text.setCompoundDrawables(drawableExactNor, null, null, null);
                regMat1Text.setCompoundDrawables(drawableExactNor, null, null, null);
                if (taskInfo.answerMatchList.get(0).equals("1")) {
                    regMat1Text.setCompoundDrawables(drawableExactSel, null, null, null);
                } else {
                    dynMat1Text.setCompoundDrawables(drawableExactSel, null, null, null);
                }
            }
            if (answerCount > 0) {
                result2Layout.setVisibility(View.VISIBLE);
                rs2Edit.setText(taskInfo.answerResultList.get(1));
                req2Edit.setText(taskInfo.answerRequestList.get(1));
                dynMat2Text.setCompoundDrawables(drawableExactNor, null, null, null);
                regMat2Text.setCompoundDrawables(drawableExactNor, null, null, null);
                if (taskInfo.answerMatchList.get(1).equals("1")) {
                    regMat2Text.setCompoundDrawables(drawableExactSel, null, null, null);
                } else {
                    dynMat2Text.setCompoundDrawables(drawableExactSel, null, null, null);
                }
            }
            if (answerCount > 1) {
                result3Layout.setVisibility(View.VISIBLE);
                rs3Edit.setText(taskInfo.answerResultList.get(2));
                req3Edit.setText(taskInfo.answerRequestList.get(2));
                dynMat3Text.setCompoundDrawables(drawableExactNor, null, null, null);
                regMat3Text.setCompoundDrawables(drawableExactNor, null, null, null);
                if (taskInfo.answerMatchList.get(2).equals("1")) {
                    regMat3Text.setCompoundDrawables(drawableExactSel, null, null, null);
                } else {
                    dynMat3Text.setCompoundDrawables(drawableExactSel, null, null, null);
                }
            }
            // Seeds the values to send. title and url are overwritten by validateSteps at submit,
            // and adsPlanId changes when the user picks a plan in the popup. The list fields are
            // shared with taskInfo, as noted at the field.
            editedTaskInfo.taskId = taskInfo.id;
            editedTaskInfo.title = taskInfo.advTitle;
            editedTaskInfo.url = taskInfo.advUrl;
            editedTaskInfo.amount = taskInfo.totalNum;
            editedTaskInfo.price = taskInfo.goldOne;
            editedTaskInfo.adsPlanId = taskInfo.methodNum;
            editedTaskInfo.iconUrl = taskInfo.advIcon;
            editedTaskInfo.stepTexts = taskInfo.describList;
            editedTaskInfo.stepImages = taskInfo.imageList;
            editedTaskInfo.ansMatches = taskInfo.answerMatchList;
            editedTaskInfo.ansResults = taskInfo.answerResultList;
            editedTaskInfo.ansRequests = taskInfo.answerRequestList;
        }
    }

    /**
     * The selected and normal match drawables are built and given bounds on every click, before
     * the dispatch on view id, because several cases use them.
     */
    @Override
    public void onClick(View view) {
        Drawable drawableExactSel = getResources().getDrawable(R.drawable.bg_match_sel);
        drawableExactSel.setBounds(0, 0, drawableExactSel.getMinimumWidth(), drawableExactSel.getMinimumHeight());
        Drawable drawableExactNor = getResources().getDrawable(R.drawable.bg_match_nor);
        drawableExactNor.setBounds(0, 0, drawableExactNor.getMinimumWidth(), drawableExactNor.getMinimumHeight());
        switch (view.getId()) {
            case R.id.back_cpc:
                this.finish();
                break;
            case R.id.ads_plan_tv:
                // Opens the plan list under the label and switches the label's right icon. The
                // popup's dismiss listener puts the let_hl_icon arrow back.
                adsPlanPopup.showAsDropDown(view);
                Drawable clickDrawable = getResources().getDrawable(R.drawable.shrinkage_click_icon);
                clickDrawable.setBounds(0, 0, clickDrawable.getMinimumWidth(), clickDrawable.getMinimumHeight());
                adsPlanText.setCompoundDrawables(null, null, clickDrawable, null);
                break;
            case R.id.add_task_icon:
                // The picked image comes back in onActivityResult under the same request code.
                pickImage(REQ_TASK_ICON);
                taskIconView.requestFocus();
                taskIconView.setFocusable(true);
                taskIconView.setFocusableInTouchMode(true);
                break;
            case R.id.first_descrip_img:
                pickImage(REQ_STEP_ONE);
                firstDescImage.setFocusable(true);
                firstDescImage.setFocusableInTouchMode(true);
                firstDescImage.requestFocus();
                break;
            case R.id.second_descrip_img:
                pickImage(REQ_STEP_TWO);
                secondDescImage.setFocusable(true);
                secondDescImage.setFocusableInTouchMode(true);
                secondDescImage.requestFocus();
                break;
            case R.id.third_descrip_img:
                pickImage(REQ_STEP_THREE);
                thirdDescImage.setFocusable(true);
                thirdDescImage.setFocusableInTouchMode(true);
                thirdDescImage.requestFocus();
                break;
            case R.id.fourh_descrip_img:
                pickImage(REQ_STEP_FOUR);
                fourthDescImage.setFocusable(true);
                fourthDescImage.setFocusableInTouchMode(true);
                fourthDescImage.requestFocus();
                break;
            case R.id.fifth_descrip_img:
                pickImage(REQ_STEP_FIVE);
                fifthDescImage.requestFocus();
                fifthDescImage.setFocusable(true);
                fifthDescImage.setFocusableInTouchMode(true);
                break;
            case R.id.add_desc_btn:
                // addStep returns the new last index, which replaces descStepCount.
                descStepCount = addStep(descStepCount);
                break;
            case R.id.delete_desc_btn:
                // The step is removed only when the user confirms. removeStep always drops the
                // last visible row, whichever row the user had in mind.
                final TaskPublishDialog dialog = new TaskPublishDialog(this);
                dialog.setTitleText("提示");
                dialog.setMessage("确定要删除此步骤吗?");
                dialog.setColoredCancelButton("取消", "#007aff", (TaskPublishDialog.CancelCallback) null);
                dialog.setSureButton("确定", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        descStepCount = removeStep(descStepCount);
                    }
                });
                dialog.show();
                break;
            // Tapping a toggle updates both drawables and writes "2" (dyn) or "1" (reg) into
            // ansMatches at the row's index.
            case R.id.dyn_mat1_tv:
                dynMat1Text.setCompoundDrawables(drawableExactSel, null, null, null);
                regMat1Text.setCompoundDrawables(drawableExactNor, null, null, null);
                editedTaskInfo.ansMatches.set(0, "2");
                break;
            case R.id.reg_mat1_tv:
                dynMat1Text.setCompoundDrawables(drawableExactNor, null, null, null);
                regMat1Text.setCompoundDrawables(drawableExactSel, null, null, null);
                editedTaskInfo.ansMatches.set(0, "1");
                break;
            case R.id.rs_help1_img:
                // The isShowing check keeps a second tap from showing the help dialog again while
                // it is open.
                if (!helpDialog.isShowing()) {
                    helpDialog.show();
                }
                break;
            case R.id.dyn_mat2_tv:
                dynMat2Text.setCompoundDrawables(drawableExactSel, null, null, null);
                regMat2Text.setCompoundDrawables(drawableExactNor, null, null, null);
                // Rows two and three append when ansMatches is too short and replace otherwise.
                // With ansMatches ["1"], tapping dyn2 sees size 1 and appends, giving ["1", "2"];
                // after addAnswer has appended its default, the set branch runs instead.
                if (editedTaskInfo.ansMatches.size() <= 1) {
                    editedTaskInfo.ansMatches.add("2");
                } else {
                    editedTaskInfo.ansMatches.set(1, "2");
                }
                break;
            case R.id.reg_mat2_tv:
                dynMat2Text.setCompoundDrawables(drawableExactNor, null, null, null);
                regMat2Text.setCompoundDrawables(drawableExactSel, null, null, null);
                if (editedTaskInfo.ansMatches.size() <= 1) {
                    editedTaskInfo.ansMatches.add("1");
                } else {
                    editedTaskInfo.ansMatches.set(1, "1");
                }
                break;
            case R.id.rs_help2_img:
                if (!helpDialog.isShowing()) {
                    helpDialog.show();
                }
                break;
            case R.id.dyn_mat3_tv:
                dynMat3Text.setCompoundDrawables(drawableExactSel, null, null, null);
                regMat3Text.setCompoundDrawables(drawableExactNor, null, null, null);
                if (editedTaskInfo.ansMatches.size() <= 2) {
                    editedTaskInfo.ansMatches.add("2");
                } else {
                    editedTaskInfo.ansMatches.set(2, "2");
                }
                break;
            case R.id.reg_mat3_tv:
                dynMat3Text.setCompoundDrawables(drawableExactNor, null, null, null);
                regMat3Text.setCompoundDrawables(drawableExactSel, null, null, null);
                if (editedTaskInfo.ansMatches.size() <= 1) {
                    editedTaskInfo.ansMatches.add("1");
                } else {
                    editedTaskInfo.ansMatches.set(2, "1");
                }
                break;
            case R.id.rs_help3_img:
                if (!helpDialog.isShowing()) {
                    helpDialog.show();
                }
                break;
            case R.id.add_btn:
                // addAnswer returns the new last index, which replaces answerCount.
                answerCount = addAnswer(answerCount);
                break;
            case R.id.del_btn:
                // The last answer row is removed only after the user confirms.
                final TaskPublishDialog dialog1 = new TaskPublishDialog(this);
                dialog1.setTitleText("提示");
                dialog1.setMessage("确定要删除此目标网址吗?");
                dialog1.setColoredCancelButton("取消", "#007aff", (TaskPublishDialog.CancelCallback) null);
                dialog1.setSureButton("确定", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        answerCount = removeAnswer(answerCount);
                    }
                });
                dialog1.show();
                break;
            case R.id.submit_btn:
                // validateInput also copies the form texts into editedTaskInfo, so the JSON built
                // below sees the current input.
                if (validateInput()) {
                    if (imagePaths != null && imagePaths.size() > 0) {
                        // Replace each picked image path with its compressed thumbnail before uploading
                        Iterator<Map.Entry<String, String>> iterator = imagePaths.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            String path = entry.getValue();
                            path = compressImage(path);
                            imagePaths.put(entry.getKey(), path);
                        }
                        // The upload order is the iteration order of imagePaths.values();
                        // uploadImages walks entrySet() again to pair the returned urls with their
                        // keys.
                        ArrayList<String> paths = new ArrayList<String>();
                        Collection<String> col = imagePaths.values();
                        for (String path : col) {
                            paths.add(path);
                        }
                        uploadImages(paths);
                        // The button stays disabled while the upload runs; uploadImages makes it
                        // clickable again on upload failure or when the reply cannot be parsed.
                        submitButton.setClickable(false);
                    } else {
                        try {
                            // With no image picked, each step goes out as {"step_text",
                            // "step_image"}, where step_image is the existing stepImages entry: a
                            // server url for an old step or "" for a newly added one.
                            JSONArray stepArray = new JSONArray();
                            for (int i = 0; i < editedTaskInfo.stepTexts.size(); i++) {
                                JSONObject json = new JSONObject();
                                json.put("step_text", editedTaskInfo.stepTexts.get(i));
                                json.put("step_image", editedTaskInfo.stepImages.get(i));
                                stepArray.put(json);
                            }
                            JSONArray ansArray = new JSONArray();
                            // The loop runs over ansResults, so ansMatches and ansRequests must
                            // have at least as many entries; addAnswer and removeAnswer keep the
                            // three lists the same length.
                            for (int i = 0; i < editedTaskInfo.ansResults.size(); i++) {
                                JSONObject json = new JSONObject();
                                json.put("ans_match", editedTaskInfo.ansMatches.get(i));
                                json.put("ans_result", editedTaskInfo.ansResults.get(i));
                                json.put("ans_request", editedTaskInfo.ansRequests.get(i));
                                ansArray.put(json);
                            }
                            submitTask(stepArray, ansArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.open_vip_tv:
                Intent intent = new Intent(this, MineVipUpgradeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reveals the next step row and appends an empty text and image so that index exists in both
     * lists. validateSteps later calls set() on that index, which would throw without the
     * placeholder. curStep is the index of the last visible step; 3 opens the fifth and last row
     * and hides the add button. At -1, for a task with no steps, only the first row's placeholder
     * is appended.
     */
    private int addStep(int curStep) {
        // The add button is hidden once the index reaches 4, so the cases stop at 3; the first row
        // needs no layout change at -1.
        switch (curStep) {
            case -1:
                editedTaskInfo.stepTexts.add("");
                editedTaskInfo.stepImages.add("");
                break;
            case 0:
                secondDescLayout.setVisibility(View.VISIBLE);
                split1View.setVisibility(View.VISIBLE);
                deleteDescButton.setVisibility(View.VISIBLE);
                editedTaskInfo.stepTexts.add("");
                editedTaskInfo.stepImages.add("");
                break;
            case 1:
                thirdDescLayout.setVisibility(View.VISIBLE);
                split2View.setVisibility(View.VISIBLE);
                editedTaskInfo.stepTexts.add("");
                editedTaskInfo.stepImages.add("");
                break;
            case 2:
                fourthDescLayout.setVisibility(View.VISIBLE);
                split3View.setVisibility(View.VISIBLE);
                editedTaskInfo.stepTexts.add("");
                editedTaskInfo.stepImages.add("");
                break;
            case 3:
                fifthDescLayout.setVisibility(View.VISIBLE);
                split4View.setVisibility(View.VISIBLE);
                addDescButton.setVisibility(View.GONE);
                editedTaskInfo.stepTexts.add("");
                editedTaskInfo.stepImages.add("");
                break;
        }
        // Every call returns curStep + 1; for example 2 becomes 3 after the fourth row is shown.
        return curStep + 1;
    }

    /**
     * Hides the last visible step row, clears its text and image and removes its entry from both
     * lists. An entry is removed only when the list size equals curStep + 1, that is when the row
     * being removed is the list's last entry. There is no case 0 because the delete button is
     * hidden at that index. Returns curStep - 1; for example 2 with stepTexts of size 3 removes
     * index 2 and returns 1.
     */
    private int removeStep(int curStep) {
        switch (curStep) {
            case 1:
                secondDescLayout.setVisibility(View.GONE);
                split1View.setVisibility(View.GONE);
                deleteDescButton.setVisibility(View.GONE);
                secondDescEdit.setText("");
                // Loading an empty source makes Glide show the add placeholder, which resets the
                // row's image.
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(secondDescImage);
                // Dropping the key keeps an image picked for a removed row out of the upload and
                // out of the JSON.
                imagePaths.remove("step_two");
                if (editedTaskInfo.stepTexts.size() == 2) {
                    editedTaskInfo.stepTexts.remove(1);
                }
                if (editedTaskInfo.stepImages.size() == 2) {
                    editedTaskInfo.stepImages.remove(1);
                }
                break;
            case 2:
                thirdDescLayout.setVisibility(View.GONE);
                split2View.setVisibility(View.GONE);
                thirdDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(thirdDescImage);
                imagePaths.remove("step_three");
                if (editedTaskInfo.stepTexts.size() == 3) {
                    editedTaskInfo.stepTexts.remove(2);
                }
                if (editedTaskInfo.stepImages.size() == 3) {
                    editedTaskInfo.stepImages.remove(2);
                }
                break;
            case 3:
                fourthDescLayout.setVisibility(View.GONE);
                split3View.setVisibility(View.GONE);
                fourthDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(fourthDescImage);
                imagePaths.remove("step_four");
                if (editedTaskInfo.stepTexts.size() == 4) {
                    editedTaskInfo.stepTexts.remove(3);
                }
                if (editedTaskInfo.stepImages.size() == 4) {
                    editedTaskInfo.stepImages.remove(3);
                }
                break;
            case 4:
                fifthDescLayout.setVisibility(View.GONE);
                split4View.setVisibility(View.GONE);
                addDescButton.setVisibility(View.VISIBLE);
                fifthDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(fifthDescImage);
                imagePaths.remove("step_five");
                if (editedTaskInfo.stepTexts.size() == 5) {
                    editedTaskInfo.stepTexts.remove(4);
                }
                if (editedTaskInfo.stepImages.size() == 5) {
                    editedTaskInfo.stepImages.remove(4);
                }
                break;
        }
        return curStep - 1;
    }

    /**
     * Shows the next answer row and appends a default match of "2" plus empty result and request
     * strings. validateSteps then has an index to set and the JSON loops see three lists of equal
     * length. At 1 the third row opens and the add button is hidden; for other values no view
     * changes but curAnswer + 1 is still returned.
     */
    private int addAnswer(int curAnswer) {
        switch (curAnswer) {
            case 0:
                result2Layout.setVisibility(View.VISIBLE);
                splitRs1View.setVisibility(View.VISIBLE);
                deleteAnswerButton.setVisibility(View.VISIBLE);
                editedTaskInfo.ansMatches.add("2");
                editedTaskInfo.ansResults.add("");
                editedTaskInfo.ansRequests.add("");
                break;
            case 1:
                result3Layout.setVisibility(View.VISIBLE);
                splitRs2View.setVisibility(View.VISIBLE);
                addAnswerButton.setVisibility(View.GONE);
                editedTaskInfo.ansMatches.add("2");
                editedTaskInfo.ansResults.add("");
                editedTaskInfo.ansRequests.add("");
                break;
        }
        return curAnswer + 1;
    }

    /**
     * Hides the last answer row, clears its two fields and resets its toggle to dyn, matching the
     * "2" that addAnswer writes for a fresh row. Each list loses its last entry only when its size
     * is curAnswer + 1. Returns curAnswer - 1; there is no case 0, since the delete button is
     * hidden at that index.
     */
    private int removeAnswer(int curAnswer) {
        Drawable drawableExactSel = getResources().getDrawable(R.drawable.bg_match_sel);
        drawableExactSel.setBounds(0, 0, drawableExactSel.getMinimumWidth(), drawableExactSel.getMinimumHeight());
        Drawable drawableExactNor = getResources().getDrawable(R.drawable.bg_match_nor);
        drawableExactNor.setBounds(0, 0, drawableExactNor.getMinimumWidth(), drawableExactNor.getMinimumHeight());
        switch (curAnswer) {
            case 1:
                result2Layout.setVisibility(View.GONE);
                req2Edit.setText("");
                rs2Edit.setText("");
                regMat2Text.setCompoundDrawables(drawableExactNor, null, null, null);
                dynMat2Text.setCompoundDrawables(drawableExactSel, null, null, null);
                deleteAnswerButton.setVisibility(View.GONE);
                splitRs1View.setVisibility(View.GONE);
                if (editedTaskInfo.ansMatches.size() == 2) {
                    editedTaskInfo.ansMatches.remove(1);
                }
                if (editedTaskInfo.ansResults.size() == 2) {
                    editedTaskInfo.ansResults.remove(1);
                }
                if (editedTaskInfo.ansRequests.size() == 2) {
                    editedTaskInfo.ansRequests.remove(1);
                }
                break;
            case 2:
                result3Layout.setVisibility(View.GONE);
                rs3Edit.setText("");
                req3Edit.setText("");
                regMat3Text.setCompoundDrawables(drawableExactNor, null, null, null);
                dynMat3Text.setCompoundDrawables(drawableExactSel, null, null, null);
                addAnswerButton.setVisibility(View.VISIBLE);
                splitRs2View.setVisibility(View.GONE);
                if (editedTaskInfo.ansMatches.size() == 3) {
                    editedTaskInfo.ansMatches.remove(2);
                }
                if (editedTaskInfo.ansResults.size() == 3) {
                    editedTaskInfo.ansResults.remove(2);
                }
                if (editedTaskInfo.ansRequests.size() == 3) {
                    editedTaskInfo.ansRequests.remove(2);
                }
                break;
        }
        return curAnswer - 1;
    }

    /**
     * Checks the title first, then the url, then the rows. The first failing check shows a toast
     * and returns false. Only emptiness is tested, so a title of a single space passes.
     */
    private boolean validateInput() {
        boolean result = false;
        String title = titleEdit.getText().toString();
        String url = urlEdit.getText().toString();
        if (title.isEmpty()) {
            ToastUtils2.showToast(this, "请输入任务标题");
        } else if (url.isEmpty()) {
            ToastUtils2.showToast(this, "请输入任务地址");
        } else {
            result = validateSteps();
        }
        return result;
    }

    /**
     * Walks the visible step rows and then the answer rows in order, writing each non-empty text
     * into editedTaskInfo with set at the row's index. That index must exist, which fillTaskData
     * and the addStep and addAnswer placeholders ensure. On the first empty field it shows a toast
     * and returns false, but the set calls already made for earlier rows stay in place. Images are
     * not checked.
     */
    private boolean validateSteps() {
        boolean result = false;
        if (descStepCount >= 0) {
            String one = firstDescEdit.getText().toString();
            if (one.isEmpty()) {
                ToastUtils2.showToast(this, "任务描述1不能为空");
                return result;
            } else {
                editedTaskInfo.stepTexts.set(0, firstDescEdit.getText().toString());
            }
        }
        if (descStepCount > 0) {
            String two = secondDescEdit.getText().toString();
            if (two.isEmpty()) {
                ToastUtils2.showToast(this, "任务描述2不能为空");
                return result;
            } else {
                editedTaskInfo.stepTexts.set(1, secondDescEdit.getText().toString());
            }
        }
        if (descStepCount > 1) {
            String three = thirdDescEdit.getText().toString();
            if (three.isEmpty()) {
                ToastUtils2.showToast(this, "任务描述3不能为空");
                return result;
            } else {
                editedTaskInfo.stepTexts.set(2, thirdDescEdit.getText().toString());
            }
        }
        if (descStepCount > 2) {
            String four = fourthDescEdit.getText().toString();
            if (four.isEmpty()) {
                ToastUtils2.showToast(this, "任务描述4不能为空");
                return result;
            } else {
                editedTaskInfo.stepTexts.set(3, fourthDescEdit.getText().toString());
            }
        }
        if (descStepCount > 3) {
            String five = fifthDescEdit.getText().toString();
            if (five.isEmpty()) {
                ToastUtils2.showToast(this, "任务描述5不能为空");
                return result;
            } else {
                editedTaskInfo.stepTexts.set(4, fifthDescEdit.getText().toString());
            }
        }
        // Each answer needs both a result and a request text; the result is checked first, so a
        // row missing both shows only the result toast.
        if (answerCount >= 0) {
            if (rs1Edit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案1");
                return result;
            } else if (req1Edit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案1的要求");
                return result;
            } else {
                editedTaskInfo.ansResults.set(0, rs1Edit.getText().toString());
                editedTaskInfo.ansRequests.set(0, req1Edit.getText().toString());
            }
        }
        if (answerCount > 0) {
            if (rs2Edit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案2");
                return result;
            } else if (req2Edit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案2的要求");
                return result;
            } else {
                editedTaskInfo.ansResults.set(1, rs2Edit.getText().toString());
                editedTaskInfo.ansRequests.set(1, req2Edit.getText().toString());
            }
        }
        if (answerCount > 1) {
            if (rs3Edit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案3");
                return result;
            } else if (req3Edit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案3的要求");
                return result;
            } else {
                editedTaskInfo.ansResults.set(2, rs3Edit.getText().toString());
                editedTaskInfo.ansRequests.set(2, req3Edit.getText().toString());
            }
        }
        // Title and url are copied only after every row has passed.
        editedTaskInfo.title = titleEdit.getText().toString();
        editedTaskInfo.url = urlEdit.getText().toString();
        result = true;
        return result;
    }

    /**
     * Uses the external storage root when media is mounted, otherwise the app's internal files
     * folder; mkdirs creates any missing parent folders. The path ends with "/", which
     * compressImage and onDestroy build on.
     */
    private void initImageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        } else {
            imageDirPath = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File file = new File(imageDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Below API 19 it opens a generic content chooser for any openable file type; from 19 it picks
     * from the MediaStore images collection. Either way the result reaches onActivityResult under
     * requestCode.
     */
    private void pickImage(int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick is logged and ignored, so the row keeps its previous image and
            // imagePaths entry.
            if (resultCode != RESULT_OK) {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }
            String path = null;
            // put replaces any earlier pick for the same key, so only the latest image for a row
            // is uploaded. If getImagePath throws, the catch below logs it and the put is never
            // reached.
            switch (requestCode) {
                case REQ_STEP_ONE:
                    path = getImagePath(data, firstDescImage);
                    imagePaths.put("step_one", path);
                    break;
                case REQ_STEP_TWO:
                    path = getImagePath(data, secondDescImage);
                    imagePaths.put("step_two", path);
                    break;
                case REQ_STEP_THREE:
                    path = getImagePath(data, thirdDescImage);
                    imagePaths.put("step_three", path);
                    break;
                case REQ_STEP_FOUR:
                    path = getImagePath(data, fourthDescImage);
                    imagePaths.put("step_four", path);
                    break;
                case REQ_STEP_FIVE:
                    path = getImagePath(data, fifthDescImage);
                    imagePaths.put("step_five", path);
                    break;
                case REQ_TASK_ICON:
                    path = getImagePath(data, taskIconView);
                    imagePaths.put("task_icon", path);
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, "xxxx" + e.toString());
        }
    }

    /**
     * Resolves the returned uri to a file path through the MediaStore DATA column of the first
     * cursor row, then shows that file in imageView as a preview. Returns null when the result
     * carries no intent data. The cursor comes from managedQuery, so the activity manages it and
     * it is not closed here.
     */
    private String getImagePath(Intent data, ImageView imageView) {
        String path = null;
        if (data == null) {
            return path;
        } else {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            Logger.log(TAG, "本地图片====path=" + path);
            Glide.with(YjbApplication.getInstance()).load("file://" + path).into(imageView);
        }
        return path;
    }

    /**
     * Decodes a sampled bitmap with the 480 and 800 arguments and writes it under
     * imageDirPath/Thumbnail, named by the current time in milliseconds. The file gets a .png name
     * but holds JPEG data at quality 70. On any exception the method returns the original path.
     */
    private String compressImage(String path) {
        File file = new File(path);
        // If loadSampledBitmap returns null, the compress call below throws, and the catch leaves
        // path as the original file path.
        Bitmap bitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(file, 480, 800);
        BufferedOutputStream bos = null;
        try {
            String aimPath = imageDirPath + "/Thumbnail/";
            File aimDir = new File(aimPath);
            // mkdir creates only the Thumbnail level; its parent already exists from initImageDir.
            if (!aimDir.exists()) {
                aimDir.mkdir();
            }
            Date date = new Date();
            thumbnailFile = new File(aimPath + date.getTime() + ".png");
            bos = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            bos.flush();
            String absolutePath = thumbnailFile.getAbsolutePath();
            Logger.log(TAG, "原图地址--->" + absolutePath);
            // The bitmap is recycled only after it has been written and flushed to the file.
            if (bitmap != null) {
                bitmap.recycle();
            }
            path = absolutePath;
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Builds the plan dropdown: a 500-pixel-wide, wrap-content PopupWindow holding the adsplan
     * list. It is touchable and focusable with a white background, and its dismiss listener
     * restores the label's arrow icon.
     */
    private void initAdsPlanPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_cpc_adsplan, null);
        adsPlanPopup = new PopupWindow(contentView, 500, WindowManager.LayoutParams.WRAP_CONTENT);
        adsPlanPopup.setTouchable(true);
        adsPlanPopup.setFocusable(true);
        adsPlanPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        adsPlanListView = (ListView) contentView.findViewById(R.id.adsplan_listview);
        adsPlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are the CpcItem objects that loadAdsPlans put into the adapter. The chosen
                // id replaces editedTaskInfo.adsPlanId, which submitTask sends.
                CpcItem ad = (CpcItem) adsPlanListView.getItemAtPosition(i);
                adsPlanText.setText(ad.name);
                editedTaskInfo.adsPlanId = ad.id;
                adsPlanPopup.dismiss();
            }
        });
        adsPlanListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An item selected by key or trackball navigation gets a light gray background.
                view.setBackgroundColor(Color.parseColor("#f0eeee"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        adsPlanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawableUp = getResources().getDrawable(R.drawable.let_hl_icon);
                drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                adsPlanText.setCompoundDrawables(null, null, drawableUp, null);
            }
        });
    }

    /**
     * Requests the plan options for the current user. On success the "data" field is parsed as a
     * JSON array of objects, each giving a CpcItem id from "id" and a name from "keyname", and the
     * list is shown in the popup. A parse error is logged and the popup keeps no adapter. A failed
     * request shows the server's "message" field as a toast.
     */
    private void loadAdsPlans() {
        ClickTypeOptionRequest request = new ClickTypeOptionRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://service.example/api/cpcclick.php");
        request.setSuccessListener(new ClickTypeOptionRequest.SuccessListener() {
            @Override
            public void onSuccess(String xmlContent) {
                try {
                    String data = JsonHelper.getStringField(xmlContent, "data");
                    JSONArray array = new JSONArray(data);
                    ArrayList<CpcItem> adsArry = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = (JSONObject) array.get(i);
                        CpcItem ad = new CpcItem();
                        ad.id = json.getString("id");
                        ad.name = json.getString("keyname");
                        adsArry.add(ad);
                    }
                    CpcAdsPlanAdapter adsPlanAdapter = new CpcAdsPlanAdapter(CpcModifyTaskActivity.this);
                    adsPlanAdapter.setItems(adsArry);
                    adsPlanListView.setAdapter(adsPlanAdapter);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.setErrorListener(new ClickTypeOptionRequest.ErrorListener() {
            @Override
            public void onError(String message) {
                try {
                    String info = JsonHelper.getStringField(message, "message");
                    ToastUtils2.showToast(CpcModifyTaskActivity.this, info);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.send();
    }

    /**
     * Requests the user's benefit settings and shows "vip_benef" as a whole percent in
     * vipOffPerText. The fraction is multiplied by 100 and cut down by the int cast, so "0.85"
     * shows "85%" and "0.075" shows "7%".
     */
    private void loadVipConfig() {
        GetUserBenefitSender sender = new GetUserBenefitSender(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://service.example/api/configure.php");
        sender.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String xmlContent) {
                try {
                    String message = JsonHelper.getStringField(xmlContent, "data");
                    String value = JsonHelper.getStringField(message, "vip_benef");
                    float per = Float.parseFloat(value);
                    int percent = (int) (per * 100);
                    vipOffPerText.setText(String.valueOf(percent) + "%");
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        sender.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String message) {
                try {
                    String info = JsonHelper.getStringField(message, "message");
                    ToastUtils2.showToast(CpcModifyTaskActivity.this, info);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        sender.send();
    }

    /**
     * Sends the edit with the user id, task id, title, url, plan id and the step and answer
     * arrays. On success it shows the reply's "message" as a toast, returns RESULT_OK to the
     * caller and closes the screen. On error it only shows the message as a toast.
     */
    private void submitTask(JSONArray stepArray, JSONArray ansArray) {
        CpcClickEditRequest request = new CpcClickEditRequest(YjbApplication.getInstance().getSpUtil().getUserId(), editedTaskInfo.taskId,
                editedTaskInfo.title, editedTaskInfo.url, editedTaskInfo.adsPlanId, stepArray, ansArray, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://service.example/api/cpcclick.php");
        request.setSuccessListener(new CpcClickEditRequest.SuccessListener() {
            @Override
            public void onSuccess(String xmlContent) {
                try {
                    String message = JsonHelper.getStringField(xmlContent, "message");
                    ToastUtils2.showToast(CpcModifyTaskActivity.this, message);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.setErrorListener(new CpcClickEditRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    String message = JsonHelper.getStringField(msg, "message");
                    ToastUtils2.showToast(CpcModifyTaskActivity.this, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.send();
    }

    /**
     * Uploads the thumbnail paths in the given order. On success it reads data.img_list as objects
     * carrying "img_url", pairs the urls with the imagePaths keys, builds the step and answer
     * arrays and calls submitTask.
     */
    private void uploadImages(ArrayList<String> paths) {
        FileUploader fileUploader = new FileUploader(paths, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://service.example/api/upload_img.php");
        fileUploader.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String xmlContent) {
                try {
                    String dataField = JsonHelper.getStringField(xmlContent, "data");
                    String dataArray = JsonHelper.getStringField(dataField, "img_list");
                    JSONArray array = new JSONArray(dataArray);
                    ArrayList<String> urls = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = (JSONObject) array.get(i);
                        urls.add(json.getString("img_url"));
                    }
                    // Uploaded urls come back in the same order as the map's entries
                    HashMap<String, String> imgUrls = new HashMap<String, String>();
                    Iterator<Map.Entry<String, String>> iterator = imagePaths.entrySet().iterator();
                    // position starts at -1 and is raised before each use, so the first entry gets
                    // urls.get(0). If fewer urls come back than there are entries, get throws and
                    // the catch below runs.
                    int position = -1;
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        position++;
                        imgUrls.put(entry.getKey(), urls.get(position));
                    }
                    if (imagePaths.containsKey("task_icon")) {
                        editedTaskInfo.iconUrl = imgUrls.get("task_icon");
                    }
                    // Each step index takes the new url when its key is in imagePaths and the
                    // stored stepImages value otherwise. With only step_two picked, index 0 keeps
                    // its old url and index 1 gets the url uploaded for "step_two".
                    JSONArray stepArray = new JSONArray();
                    for (int i = 0; i < editedTaskInfo.stepTexts.size(); i++) {
                        JSONObject json = new JSONObject();
                        json.put("step_text", editedTaskInfo.stepTexts.get(i));
                        switch (i) {
                            case 0:
                                if (imagePaths.containsKey("step_one")) {
                                    json.put("step_image", imgUrls.get("step_one"));
                                } else {
                                    json.put("step_image", editedTaskInfo.stepImages.get(i));
                                }
                                break;
                            case 1:
                                if (imagePaths.containsKey("step_two")) {
                                    json.put("step_image", imgUrls.get("step_two"));
                                } else {
                                    json.put("step_image", editedTaskInfo.stepImages.get(i));
                                }
                                break;
                            case 2:
                                if (imagePaths.containsKey("step_three")) {
                                    json.put("step_image", imgUrls.get("step_three"));
                                } else {
                                    json.put("step_image", editedTaskInfo.stepImages.get(i));
                                }
                                break;
                            case 3:
                                if (imagePaths.containsKey("step_four")) {
                                    json.put("step_image", imgUrls.get("step_four"));
                                } else {
                                    json.put("step_image", editedTaskInfo.stepImages.get(i));
                                }
                                break;
                            case 4:
                                if (imagePaths.containsKey("step_five")) {
                                    json.put("step_image", imgUrls.get("step_five"));
                                } else {
                                    json.put("step_image", editedTaskInfo.stepImages.get(i));
                                }
                                break;
                        }
                        stepArray.put(json);
                    }
                    // The answers are built the same way as in the direct submit path in onClick,
                    // since no answer carries an image.
                    JSONArray ansArray = new JSONArray();
                    for (int i = 0; i < editedTaskInfo.ansResults.size(); i++) {
                        JSONObject json = new JSONObject();
                        json.put("ans_match", editedTaskInfo.ansMatches.get(i));
                        json.put("ans_result", editedTaskInfo.ansResults.get(i));
                        json.put("ans_request", editedTaskInfo.ansRequests.get(i));
                        ansArray.put(json);
                    }
                    submitTask(stepArray, ansArray);
                } catch (Exception e) {
                    // Any parsing or pairing error ends with a failure toast and a clickable
                    // submit button, so the user can try again.
                    Logger.log(TAG, e.toString());
                    ToastUtils2.showToast(CpcModifyTaskActivity.this, "图片上传失败");
                    submitButton.setClickable(true);
                }
            }
        });
        fileUploader.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String message) {
                // The button is made clickable again before the message is parsed, so even an
                // unreadable failure reply lets the user resubmit.
                submitButton.setClickable(true);
                try {
                    String text = JsonHelper.getStringField(message, "message");
                    ToastUtils2.showToast(CpcModifyTaskActivity.this, text);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // execute2 starts the upload; the listeners set above receive its result.
        fileUploader.execute2();
    }
}
