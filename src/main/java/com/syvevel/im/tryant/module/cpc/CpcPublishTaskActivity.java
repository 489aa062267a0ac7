/*
 * Drives a form for composing a CPC task. On creation it starts two requests: one fills the
 * ads-plan popup list, and the other loads the user's VIP flag, gold balance, discount rate and
 * discount threshold into vipStat and taskInfo. Edits to amount or price recompute the gold total.
 * The user can show up to five description steps, each with an optional picked image whose file
 * path goes into uploadedPaths under a fixed key. Passing validation fills taskInfo, attaches
 * uploadedPaths and opens CpcPublishTaskResActivity; an OK result from that screen makes this
 * activity return RESULT_OK and finish.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.cpc.CpcAdsPlanAdapter;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.cpc.CpcItem;
import com.syvevel.im.tryant.model.cpc.CpcStat;
import com.syvevel.im.tryant.model.cpc.PublishTaskInfo;
import com.syvevel.im.tryant.request.ClickTypeOptionRequest;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click listener serves every tappable view, and onClick routes each click by view id.
 */
public class CpcPublishTaskActivity extends Activity implements View.OnClickListener {
    private ScrollView scrollView;
    private LinearLayout fourthDescLayout;
    private LinearLayout fifthDescLayout;
    private EditText fourthDescEdit;
    private EditText fifthDescEdit;
    private ImageView fourthDescImg;
    private ImageView fifthDescImg;
    private View fourthSepView;
    private View fifthSepView;
    private Button addDescButton;
    private Button deleteDescButton;


    private static final String TAG = "CpcPublishTaskActivity";
    private View topView;
    private ImageView backImg;
    private TextView nextStepText;
    private TextView adsPlanText;
    private EditText taskTitleEdit;
    private EditText taskUrlEdit;
    private EditText taskAmountEdit;
    private EditText taskPriceEdit;
    private TextView totalGoldText;
    private EditText vipOffValEdit;
    private ImageView addTaskIcon;

    private EditText firstDescEdit;
    private LinearLayout secondDescLayout;
    private LinearLayout thirdDescLayout;
    private EditText secondDescEdit;
    private EditText thirdDescEdit;
    private View secondSepView;
    private View thirdSepView;
    private ImageView firstDescImg;
    private ImageView secondDescImg;
    private ImageView thirdDescImg;

    /**
     * Dropdown of ads plans anchored under adsPlanText; setupAdsPlanPopup builds it once, and its
     * list is filled when the plans request succeeds.
     */
    private PopupWindow adsPlanPopup;
    private ListView adsPlanList;
    /**
     * Request for the ads plan list, kept so onDestroy can cancel it.
     */
    private ClickTypeOptionRequest clickTask;
    private LoadingDialog2 loadingDialog;
    /**
     * Request for the user's VIP and balance settings, also cancelled in onDestroy.
     */
    private GetUserBenefitSender configTask;
    /**
     * Set by the config request: id holds the VIP flag, name the gold balance, value the discount
     * fraction and unit the minimum task amount for the discount. It stays null until that request
     * succeeds, and updateGoldTotal does nothing while it is null.
     */
    private CpcStat vipStat;
    /**
     * Shared result object. The config callback, the gold calculation, the plan popup and
     * validateInput each write parts of it before it is sent to the next screen.
     */
    private PublishTaskInfo taskInfo;
    /**
     * A new dialog replaces this one on every discard prompt.
     */
    private TaskPublishDialog confirmDialog;

    /**
     * Picked image paths keyed by "task_icon" or "step_one" through "step_five". hideStep removes
     * a step's key, and this map instance itself is assigned to taskInfo.imagePaths.
     */
    private HashMap<String, String> uploadedPaths;


    /**
     * Directory made by initPicDir: on external storage when it is mounted, otherwise under the
     * app files directory.
     */
    private String picDir;
    /**
     * Request codes route onActivityResult. The icon code and the five step codes come back from
     * image picks, REQUEST_CODE_FINISH comes back from the result screen, and all values are
     * distinct.
     */
    private static final int REQUEST_TASK_ICON = 0x0c;
    private static final int REQUEST_STEP_ONE = 0x01;
    private static final int REQUEST_STEP_TWO = 0x02;
    private static final int REQUEST_STEP_THREE = 0x03;
    private static final int REQUEST_STEP_FOUR = 0x04;
    private static final int REQUEST_STEP_FIVE = 0x05;
    private static final int REQUEST_CODE_FINISH  = 0x16;

    /**
     * Number of visible description steps. It stays within 1 to 5 because the add button is hidden
     * once five are shown and the delete button is hidden when one is left.
     */
    private int stepCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation () != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // From API 19 the status bar is made translucent; below that level topView is hidden, so
        // it only shows where this flag is in effect.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Resizing for the soft keyboard shrinks the window, so the scroll view can still bring
        // lower fields into view while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_cpc_publishtask);
        // The loading dialog must exist before loadAdsPlans, which shows it at once.
        loadingDialog = new LoadingDialog2(this);
        // The request callbacks use adsPlanText, adsPlanList and taskInfo, which are only assigned
        // further down, so they rely on being delivered after onCreate has returned.
        loadAdsPlans();
        initViews();
        if (Build.VERSION.SDK_INT < 19) {
            topView.setVisibility(View.GONE);
        }
        setupAdsPlanPopup();
        initPicDir();
        addTextWatchers();
        loadVipConfig();
        // Counting starts at one visible step; revealStep and hideStep keep the count matched to
        // the shown layouts.
        stepCount = 1;
        taskInfo = new PublishTaskInfo();
        uploadedPaths = new HashMap<>();

    }

    /**
     * Binds every view by id and routes clicks on the back icon, next-step text, plan label, task
     * icon, the five step images and the add and delete buttons to onClick.
     */
    private void initViews() {
        topView = findViewById(R.id.top_view);
        backImg = (ImageView) findViewById(R.id.back_cpc);
        nextStepText = (TextView) findViewById(R.id.next_step_txt);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        adsPlanText = (TextView) findViewById(R.id.ads_plan_tv);
        taskTitleEdit = (EditText) findViewById(R.id.task_title_edt);
        taskUrlEdit = (EditText) findViewById(R.id.task_url_edt);
        taskAmountEdit = (EditText) findViewById(R.id.task_amount_edt);
        taskPriceEdit = (EditText) findViewById(R.id.task_price_edt);
        totalGoldText = (TextView) findViewById(R.id.total_gold_num_tv);
        vipOffValEdit = (EditText) findViewById(R.id.vip_off_val_edt);
        addTaskIcon = (ImageView) findViewById(R.id.add_task_icon);

        firstDescEdit = (EditText) findViewById(R.id.first_descrip_edt);
        firstDescImg = (ImageView) findViewById(R.id.first_descrip_img);
        secondSepView = findViewById(R.id.second_sep_view);
        secondDescLayout = (LinearLayout) findViewById(R.id.second_desc_layout);
        secondDescEdit = (EditText) findViewById(R.id.second_descrip_edt);
        secondDescImg = (ImageView) findViewById(R.id.second_descrip_img);
        thirdSepView = findViewById(R.id.third_sep_view);
        thirdDescLayout = (LinearLayout) findViewById(R.id.third_desc_layout);
        thirdDescEdit = (EditText) findViewById(R.id.third_descrip_tv);
        thirdDescImg = (ImageView) findViewById(R.id.third_descrip_img);

        fourthSepView = findViewById(R.id.fourth_sep_view);
        fourthDescLayout = (LinearLayout) findViewById(R.id.fourth_desc_layout);
        fourthDescEdit = (EditText) findViewById(R.id.fourth_descrip_edt);
        fourthDescImg = (ImageView) findViewById(R.id.fourh_descrip_img);
        fifthSepView = findViewById(R.id.fifth_sep_view);
        fifthDescLayout = (LinearLayout) findViewById(R.id.fifth_desc_layout);
        fifthDescEdit = (EditText) findViewById(R.id.fifth_descrip_edt);
        fifthDescImg = (ImageView) findViewById(R.id.fifth_descrip_img);
        addDescButton = (Button) findViewById(R.id.add_desc_btn);
        deleteDescButton = (Button) findViewById(R.id.delete_desc_btn);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        nextStepText.setClickable(true);
        nextStepText.setOnClickListener(this);
        adsPlanText.setClickable(true);
        adsPlanText.setOnClickListener(this);
        addTaskIcon.setClickable(true);
        addTaskIcon.setOnClickListener(this);

        firstDescImg.setClickable(true);
        firstDescImg.setOnClickListener(this);
        secondDescImg.setClickable(true);
        secondDescImg.setOnClickListener(this);
        thirdDescImg.setClickable(true);
        thirdDescImg.setOnClickListener(this);

        fourthDescImg.setClickable(true);
        fourthDescImg.setOnClickListener(this);
        fifthDescImg.setClickable(true);
        fifthDescImg.setOnClickListener(this);
        addDescButton.setOnClickListener(this);
        deleteDescButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests started in onCreate are cancelled when the activity is destroyed.
        if (configTask != null) {
            configTask.cancel();
        }
        if (clickTask != null) {
            clickTask.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_cpc:
                confirmDiscard();
                break;
            case R.id.ads_plan_tv:
                // Shows the plan list below the label, shifted 20 pixels left, and swaps the
                // label's right-hand icon; the popup's dismiss listener swaps it back.
                adsPlanPopup.showAsDropDown(view, -20, 0);
                Drawable shrinkage = getResources().getDrawable(R.drawable.shrinkage_click_icon);
                shrinkage.setBounds(0, 0, shrinkage.getMinimumWidth(), shrinkage.getMinimumHeight());
                adsPlanText.setCompoundDrawables(null, null, shrinkage, null);
                break;
            case R.id.add_task_icon:
                // Each image target opens the picker with its own request code, so
                // onActivityResult knows which view and which map key to fill.
                pickImage(REQUEST_TASK_ICON);
                break;
            case R.id.first_descrip_img:
                pickImage(REQUEST_STEP_ONE);
                break;
            case R.id.second_descrip_img:
                pickImage(REQUEST_STEP_TWO);
                break;
            case R.id.third_descrip_img:
                pickImage(REQUEST_STEP_THREE);
                break;
            case R.id.fourh_descrip_img:
                pickImage(REQUEST_STEP_FOUR);
                break;
            case R.id.fifth_descrip_img:
                pickImage(REQUEST_STEP_FIVE);
                break;

            case R.id.add_desc_btn:
                // revealStep shows the next step and returns the incremented count. The scroll is
                // posted so it runs after the newly visible step has been laid out; scrolling
                // right away would stop above it.
                stepCount = revealStep(stepCount);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.delete_desc_btn:
                // The last step is removed only after the user confirms; hideStep then clears its
                // text, image and stored path and returns the decremented count.
                TaskPublishDialog deleteDialog = new TaskPublishDialog(this);
                deleteDialog.setTitleText("提示");
                deleteDialog.setMessage("确定要删除此步骤吗?");
                deleteDialog.setColoredCancelButton("取消", "#007aff", (TaskPublishDialog.CancelCallback) null);
                deleteDialog.setSureButton("确定", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        stepCount = hideStep(stepCount);
                    }
                });
                deleteDialog.show();

                break;
            case R.id.next_step_txt:
                // When a check fails, validateInput has already shown a toast and nothing is
                // started.
                boolean valid = validateInput();
                if (valid) {
                    // Image paths are attached only at this point, after validation, so taskInfo
                    // carries the images chosen when next is pressed.
                    taskInfo.imagePaths = uploadedPaths;
                    Intent intent = new Intent(this, CpcPublishTaskResActivity.class);
                    intent.putExtra("task_obj", taskInfo);
                    // Started for a result, so a finished publish on the next screen can also
                    // close this form through onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_FINISH);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press opens the discard prompt instead of leaving directly; the dialog's confirm
        // button calls finish. Every key returns false here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            confirmDiscard();
        return false;
    }

    /**
     * Both watchers act in onTextChanged. An emptied field resets the total to 0 and clears the
     * discount; otherwise updateGoldTotal recomputes from both fields. Exceptions, such as entries
     * that fail to parse, are caught and logged so typing never crashes the screen.
     */
    private void addTextWatchers() {
        taskAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try{
                    if (charSequence.length() == 0) {
                        totalGoldText.setText("0");
                        vipOffValEdit.setText("");
                    } else {
                        updateGoldTotal();
                    }
                }catch (Exception e){
                    Logger.log(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Same handling as the amount watcher, applied to the unit price.
        taskPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence.length() == 0) {
                        totalGoldText.setText("0");
                        vipOffValEdit.setText("");
                    } else {
                        updateGoldTotal();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Recomputes the gold cost from amount and unit price, then writes it to the screen and to
     * taskInfo.needGold and taskInfo.discount.
     */
    private void updateGoldTotal(){
        // Returns without changes while either field is empty or the config has not arrived, so
        // the shown total is not refreshed until the next edit after vipStat loads.
        if (taskAmountEdit.getText().toString().isEmpty() || taskPriceEdit.getText().toString().isEmpty() || vipStat==null){
           return;
        }

        // Long.parseLong throws on text that is not a whole number; the text watchers catch that.
        long taskAmount = Long.parseLong(taskAmountEdit.getText().toString().trim());
        long unitPrice = Long.parseLong(taskPriceEdit.getText().toString().trim());
        long totalPrice = taskAmount*unitPrice;
        // The discount needs VIP flag "2" and an amount at least the threshold in vipStat.unit.
        // Example: amount 100, price 20, unit "50", value "0.5" gives total 2000, needGold
        // (long)(2000 × 0.5) = 1000 and discount 1000.
        if (vipStat.id.equals("2") && taskAmount >= Long.parseLong(vipStat.unit)) {
            // VIP discount applies once the amount reaches the required threshold
            long needGold = (long) (taskAmount * unitPrice * (1 - Float.parseFloat(vipStat.value)));
            // The cast to long truncates toward zero, and the discount is taken as the difference,
            // so needGold plus discount always equals the undiscounted total.
            long discVal = totalPrice - needGold;
            totalGoldText.setText(String.valueOf(needGold));
            vipOffValEdit.setText(String.valueOf(discVal));
            taskInfo.needGold= String.valueOf(needGold);
            taskInfo.discount = String.valueOf(discVal);
            // A cost above the balance held in vipStat.name only shows a toast; it does not stop
            // the user moving on.
            if (Float.parseFloat(taskInfo.needGold) > Float.parseFloat(vipStat.name)) {
                ToastUtils2.showToast(this, "超出当前金豆余额：" + vipStat.name);
            }
        } else {
            // Without the discount the full product is charged and the discount is recorded as
            // "0".
            totalGoldText.setText(String.valueOf(totalPrice));
            vipOffValEdit.setText("0");
            taskInfo.needGold = String.valueOf(totalPrice);
            taskInfo.discount = "0";
            if (Float.parseFloat(taskInfo.needGold) > Float.parseFloat(vipStat.name)) {
                ToastUtils2.showToast(this, "超出当前金豆余额：" + vipStat.name);
            }
        }

    }

    /**
     * Checks fields top to bottom and stops at the first failure with a toast, returning false.
     * Only a full pass copies title, URL, amount and price into taskInfo and returns true.
     */
    private boolean validateInput(){
        boolean allResOK = false;
        if (taskTitleEdit.getText().toString().isEmpty()) {
            ToastUtils2.showToast(this, "请输入任务标题");
            return allResOK;
        }

        if (taskUrlEdit.getText().toString().isEmpty()) {
            ToastUtils2.showToast(this, "请输入任务地址");
            return allResOK;
        }

        // Amount and unit price must each parse to at least 10. parseAmount turns unparsable text
        // into 0, so such input fails here rather than throwing.
        if (taskAmountEdit.getText().toString().isEmpty() ||
                parseAmount(taskAmountEdit.getText().toString())<10) {
            ToastUtils2.showToast(this, "任务数量不能低于10个");
            return allResOK;
        }

        if (taskPriceEdit.getText().toString().isEmpty() ||
                parseAmount(taskPriceEdit.getText().toString())<10) {
            ToastUtils2.showToast(this, "任务单价不能低于10金豆");
            return allResOK;
        }
        // The description list is rebuilt on every call, so pressing next again after an edit does
        // not append duplicates.
        if (taskInfo.descriptions != null && taskInfo.descriptions.size()>0 )
            taskInfo.descriptions.clear();
        taskInfo.descriptions = new ArrayList<>();
        if (firstDescEdit.getText().toString().isEmpty()){
            ToastUtils2.showToast(this, "任务描述1不能为空");
            return allResOK;
        }
        taskInfo.descriptions.add(firstDescEdit.getText().toString());

        // Each visible step past the first must be filled, and stepCount decides how many are
        // read. Example: stepCount 3 adds descriptions 1, 2 and 3 and ignores the hidden fourth
        // and fifth fields.
        if (stepCount > 1) {
            if (secondDescEdit.getText().toString().isEmpty()){
                ToastUtils2.showToast(this, "任务描述2不能为空");
                return allResOK;
            }
            taskInfo.descriptions.add(secondDescEdit.getText().toString());
        }
        if (stepCount > 2) {
            if (thirdDescEdit.getText().toString().isEmpty()){
                ToastUtils2.showToast(this, "任务描述3不能为空");
                return allResOK;
            }
            taskInfo.descriptions.add(thirdDescEdit.getText().toString());
        }

        if (stepCount > 3) {
            if (fourthDescEdit.getText().toString().isEmpty()){
                ToastUtils2.showToast(this, "任务描述4不能为空");
                return allResOK;
            }
            taskInfo.descriptions.add(fourthDescEdit.getText().toString());
        }

        if (stepCount > 4) {
            if (fifthDescEdit.getText().toString().isEmpty()){
                ToastUtils2.showToast(this, "任务描述5不能为空");
                return allResOK;
            }
            taskInfo.descriptions.add(fifthDescEdit.getText().toString());
        }

        // These four values are trimmed, while the descriptions above keep their original spacing.
        taskInfo.title = taskTitleEdit.getText().toString().trim();
        taskInfo.url = taskUrlEdit.getText().toString().trim();
        taskInfo.amount = taskAmountEdit.getText().toString().trim();
        taskInfo.unitPrice = taskPriceEdit.getText().toString().trim();

        allResOK = true;
        return allResOK;
    }

    private static long parseAmount(String text) {
        // Text that is not a number within the long range counts as 0, below every minimum.
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Called only from the add button, which is hidden once step 5 is shown, so inputs stay within
     * 1 to 4. The first reveal also shows the delete button, and any other value changes no views
     * but still returns currentStep + 1.
     */
    private int revealStep(int currentStep){
        // shows the next description step and returns the new step count
        switch (currentStep){
            case 1:
                secondDescLayout.setVisibility(View.VISIBLE);
                secondSepView.setVisibility(View.VISIBLE);
                deleteDescButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdDescLayout.setVisibility(View.VISIBLE);
                thirdSepView.setVisibility(View.VISIBLE);
                break;
            case 3:
                fourthDescLayout.setVisibility(View.VISIBLE);
                fourthSepView.setVisibility(View.VISIBLE);
                break;
            case 4:
                fifthDescLayout.setVisibility(View.VISIBLE);
                fifthSepView.setVisibility(View.VISIBLE);
                addDescButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return currentStep+1;
    }

    /**
     * Reverse of revealStep for the last shown step. Besides hiding it, it empties the text,
     * resets the image to the add placeholder by loading an empty source through Glide, and drops
     * that step's key from uploadedPaths.
     */
    private int hideStep(int currentStep) {
        // hides and clears the last description step and returns the new step count
        switch (currentStep) {
            // Removing step 2 leaves one step, so the delete button is hidden as well; a count of
            // 1 would fall to default and return 0, but with that button hidden it is not reached.
            case 2:
                secondDescLayout.setVisibility(View.GONE);
                secondSepView.setVisibility(View.GONE);
                deleteDescButton.setVisibility(View.GONE);
                secondDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(secondDescImg);
                uploadedPaths.remove("step_two");
                break;
            case 3:
                thirdDescLayout.setVisibility(View.GONE);
                thirdSepView.setVisibility(View.GONE);
                thirdDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(thirdDescImg);
                uploadedPaths.remove("step_three");
                break;
            case 4:
                fourthDescLayout.setVisibility(View.GONE);
                fourthSepView.setVisibility(View.GONE);
                fourthDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(fourthDescImg);
                uploadedPaths.remove("step_four");
                break;
            case 5:
                fifthDescLayout.setVisibility(View.GONE);
                fifthSepView.setVisibility(View.GONE);
                addDescButton.setVisibility(View.VISIBLE);
                fifthDescEdit.setText("");
                Glide.with(this).load("").placeholder(R.drawable.add_pho_icon_new).into(fifthDescImg);
                uploadedPaths.remove("step_five");
                break;
            default:
                break;
        }
        return currentStep-1;
    }
    /**
     * Asks before leaving. Confirming calls finish without setting a result, so the caller gets
     * the default canceled result.
     */
    private void confirmDiscard(){
        confirmDialog = new TaskPublishDialog(this);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("确定放弃此次任务编辑?");
        confirmDialog.setCancelButton("取消", (TaskPublishDialog.CancelCallback) null);
        confirmDialog.setSureButton("确定\t", new TaskPublishDialog.SureCallback() {
            @Override
            public void onSure() {
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * Builds the plan popup once, with a fixed width of 520 pixels and a white background, and
     * makes it focusable so it takes input while shown.
     */
    private void setupAdsPlanPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_cpc_adsplan, null);
        adsPlanPopup = new PopupWindow(view, 520, ViewGroup.LayoutParams.WRAP_CONTENT);
        adsPlanPopup.setTouchable(true);
        adsPlanPopup.setFocusable(true);
        adsPlanPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        adsPlanList = (ListView)view.findViewById(R.id.adsplan_listview);
        adsPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int sPos, long id) {
                // The clicked CpcItem's name becomes both the label text and taskInfo.adsPlan;
                // this handler is the only place that writes taskInfo.adsPlan.
                CpcItem item = (CpcItem)adsPlanList.getItemAtPosition(sPos);
                adsPlanText.setText(item.name);
                taskInfo.adsPlan =item.name;
                adsPlanPopup.dismiss();
            }
        });
        adsPlanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int sPos, long id) {
                // Selection events, as opposed to clicks, tint the selected row.
                view.setBackgroundColor(Color.parseColor("#f0eeee"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        adsPlanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the label's arrow icon that onClick swapped when opening the popup.
                Drawable shrinkage = getResources().getDrawable(R.drawable.let_hl_icon);
                shrinkage.setBounds(0, 0, shrinkage.getMinimumWidth(), shrinkage.getMinimumHeight());
                adsPlanText.setCompoundDrawables(null, null, shrinkage, null);
            }
        });
    }

    private void initPicDir() {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //sdcard存在
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/YJB/pic_video/";
        }else{
            //特殊机型没有sdcard的情况
            picDir = getApplicationContext().getFilesDir().getPath()+"/YJB/pic_video/";
        }
        // mkdirs also creates any missing parent such as the YJB directory.
        File fileDir = new File(picDir);
        if (!fileDir.exists()){
            fileDir.mkdirs();
        }
    }

    private void pickImage(int requestCode) {
        Intent intent;
        // Below API 19 a generic content chooser that accepts any MIME type is used; from 19 on,
        // the gallery pick targets external images directly. Either way the result comes back to
        // onActivityResult with the given code.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//选择图片
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // -1 is Activity.RESULT_OK. Cancelled picks and non-OK returns from the result screen
            // are only logged.
            if (resultCode == -1) {
                switch (requestCode) {
                    // An OK result from the publish screen is passed up to this activity's caller
                    // before this activity closes.
                    case REQUEST_CODE_FINISH:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case REQUEST_TASK_ICON:
                        // Each pick stores its path under the key that hideStep removes. A null
                        // result intent stores null for that key.
                        uploadedPaths.put("task_icon", loadPickedImage(data, addTaskIcon));
                        break;
                    case REQUEST_STEP_ONE:
                        uploadedPaths.put("step_one", loadPickedImage(data, firstDescImg));
                        break;
                    case REQUEST_STEP_TWO:
                        uploadedPaths.put("step_two", loadPickedImage(data, secondDescImg));
                        break;
                    case REQUEST_STEP_THREE:
                        uploadedPaths.put("step_three", loadPickedImage(data, thirdDescImg));
                        break;
                    case REQUEST_STEP_FOUR:
                        uploadedPaths.put("step_four", loadPickedImage(data, fourthDescImg));
                        break;
                    case REQUEST_STEP_FIVE:

                        uploadedPaths.put("step_five", loadPickedImage(data, fifthDescImg));
                        break;

                    default:
                        break;
                }
            } else {
                Logger.log(TAG, "ActivityResult resultCode error");
            }
        }catch(Exception e){
        // Any failure while reading a pick, such as a null cursor, is logged, and the map and
        // image are left unchanged.
        Logger.log(TAG, "xxxx"+e.toString());
        }
    }

    /**
     * Resolves the picked content URI to a file path by querying its MediaStore DATA column, then
     * shows that file in targetView through Glide. Returns null when the result intent is null.
     */
    private String loadPickedImage(Intent data, ImageView targetView) {
        String imagePath = null;
        if (data != null){
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor's lifecycle to this activity, so the cursor is not
            // closed here.
            Cursor c = this.managedQuery(selectedImage, filePathColumns, null, null, null);
            int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the query is read.
            c.moveToFirst();
            imagePath = c.getString(columnIndex);
            Logger.log(TAG, "本地图片====path=" + imagePath);
            Glide.with(YjbApplication.getInstance())
                    .load("file://"+imagePath)
                    .into(targetView);
        }
        return imagePath;
    }

    /**
     * Shows the loading dialog and requests the plan list for the stored user id. Both listeners
     * dismiss the dialog in a finally block, so it closes whatever the outcome.
     */
    private void loadAdsPlans(){
        loadingDialog.show();
        clickTask = new ClickTypeOptionRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/cpcclick.php");
        clickTask.setSuccessListener(new ClickTypeOptionRequest.SuccessListener() {
            @Override
            public void onSuccess(String s) {
                try{
                    // The response's data field holds a JSON array of objects, and each object's
                    // id and keyname become a CpcItem's id and name.
                    JSONArray array = new JSONArray(JsonHelper.getStringField(s, "data"));
                    ArrayList<CpcItem> plans = new ArrayList<>();
                    for (int i=0; i<array.length(); i++){
                        JSONObject item = (JSONObject) array.get(i);
                        CpcItem aItem = new CpcItem();
                        aItem.id = item.getString("id");
                        aItem.name= item.getString("keyname");
                        plans.add(aItem);
                    }
                    // The first plan's name is shown as the default label. An empty array throws
                    // here and is only logged, leaving the list without an adapter.
                    adsPlanText.setText(plans.get(0).name);
                    CpcAdsPlanAdapter adapter = new CpcAdsPlanAdapter(CpcPublishTaskActivity.this);
                    adapter.setItems(plans);
                    adsPlanList.setAdapter(adapter);
                }catch(Exception e){
                    Logger.log(TAG, e.toString());
                }finally{
                    if (loadingDialog!=null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        clickTask.setErrorListener(new ClickTypeOptionRequest.ErrorListener() {
            @Override
            public void onError(String s) {
                try{
                    // The strings "noNetwork" and "sendError" each select a fixed message; any
                    // other error text is parsed as JSON and its message field is shown.
                    if (s.equals("noNetwork")) {
                        ToastUtils2.showToast(CpcPublishTaskActivity.this, "网络出错啦！");
                    } else if (s.equals("sendError")) {
                        ToastUtils2.showToast(CpcPublishTaskActivity.this, "获取数据失败，请检查网络连接！");
                    } else {
                        ToastUtils2.showToast(CpcPublishTaskActivity.this, JsonHelper.getStringField(s, "message"));
                    }
                }catch (Exception e){
                    Logger.log(TAG, e.toString());
                }finally{
                    if (loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        clickTask.send();
    }

    /**
     * Requests the user's VIP settings, passing the stored user id twice. Success fills vipStat
     * and copies the discount rate and balance into taskInfo. Failure only logs the message,
     * leaving vipStat null so no total is calculated.
     */
    private void loadVipConfig(){
        configTask = new GetUserBenefitSender(YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/configure.php");
        configTask.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String s) {
                try{
                    // vipStat is assigned before parsing, so a failure partway through leaves it
                    // non-null with some fields unset.
                    vipStat = new CpcStat();
                    String data = JsonHelper.getStringField(s, "data");
                    JsonHelper.getStringField(data, "cpc_vip_need");
                    // Field mapping: isvip goes to id, totalgold to name, vip_benef to value and
                    // cpc_vip_need to unit; updateGoldTotal reads them under these names.
                    vipStat.id = JsonHelper.getStringField(data, "isvip");
                    vipStat.name = JsonHelper.getStringField(data, "totalgold");
                    vipStat.value = JsonHelper.getStringField(data, "vip_benef");
                    vipStat.unit = JsonHelper.getStringField(data, "cpc_vip_need");
                    taskInfo.vipBenefit = JsonHelper.getStringField(data, "vip_benef");
                    // The same balance is copied into both totalGold and goldBalance.
                    taskInfo.totalGold = vipStat.name;
                    taskInfo.goldBalance = vipStat.name;
                }catch(Exception e){
                    Logger.log(TAG, e.toString());
                }
            }
        });

        configTask.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String s) {
                try{
                    String message = JsonHelper.getStringField(s, "message");
                    Logger.log(TAG, "mGetVipDiscAsync :" + message);
                }catch(Exception e){
                    Logger.log(TAG, e.toString());
                }
            }
        });

        configTask.send();
    }
}
