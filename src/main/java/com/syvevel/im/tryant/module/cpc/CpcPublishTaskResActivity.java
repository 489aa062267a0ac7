/*
 * Second screen of a task-publishing flow. It takes a PublishTaskInfo from the intent and lets the
 * user fill in one to three answer/requirement pairs, each with a dynamic-or-regular match mode.
 * On submit it checks the gold balance, then either sends the task straight away or first
 * compresses and uploads the task's images, swapping them for the returned URLs. The shared
 * mTaskInfo object carries every step: validateAnswers fills its answer lists, onClick or the
 * upload callback builds its JSON arrays, and submitTask sends them. A single progress dialog is
 * shown on submit and dismissed by whichever callback ends the flow.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.WarningDialog;
import com.syvevel.im.tryant.customview.help.MatchWayHelpDialog;
import com.syvevel.im.tryant.model.cpc.CpcStat;
import com.syvevel.im.tryant.model.cpc.PublishTaskInfo;
import com.syvevel.im.tryant.module.main.MineExMoneyActivity;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.tryant.request.CpcClickAddRequest;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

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
 * Handles every click on the screen itself, branching on view id in onClick, and keeps the publish
 * state in mTaskInfo and stepCount between clicks.
 */
public class CpcPublishTaskResActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CpcPublishTaskResActivity.class.getSimpleName();
    /**
     * Request code used to open the exchange screen from the low-balance dialog; an OK result
     * under this code triggers queryConfig to reload the balance.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Intent extra key under which the caller must put the Serializable PublishTaskInfo read in
     * onCreate.
     */
    public static final String TASKOBJ_KEY = "task_obj";

    /**
     * Match-mode codes stored per answer in matchList and sent as "ans_match"; regular is "1" and
     * dynamic is "2".
     */
    private static final String MATCH_REG = "1";
    private static final String MATCH_DYN = "2";

    private PublishTaskInfo mTaskInfo;
    private MatchWayHelpDialog mPopup;
    private View topView;
    private TextView preStepTxt, dynMatTv, regMatTv;
    private ImageView iconQues;
    private TextView dynMat2Txt, regMat2Txt;
    private ImageView iconQues2;
    private TextView dynMat3Txt, regMat3Txt;
    private ImageView iconQues3;
    private Button addBtn, delBtn, submitBtn;
    private TextView vipOffPerTv, openVipTv;
    /**
     * Base folder for generated thumbnails, set once by initPicDir during onCreate.
     */
    private String mPicDir;
    /**
     * Holds the most recently written thumbnail; saveThumbnail overwrites it on every call.
     */
    private File thumbnailFile;
    private LinearLayout secondResLayout, thirdResLayout, mat2ndLayout, mat3rdLayout;
    private EditText firstReqEdt, firstResEdt;
    private EditText secReqEdt, secResEdt;
    private EditText thirdReqEdt, thirdResEdt;
    /**
     * Number of visible answer groups, kept in the range 1 to 3 by showStep and hideStep;
     * validateAnswers reads it to decide how many groups to require.
     */
    private int stepCount;
    /**
     * Filled only when queryConfig succeeds.
     */
    private CpcStat mCpcStat;
    /**
     * Progress dialog created on submit; the failure, error and success callbacks each check it
     * for null and showing before dismissing it.
     */
    private LoadingDialog2 dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation()
                != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The translucent status bar is requested only on KitKat and later, which is why topView
        // is hidden on older versions below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cpc_publishtask_result);

        // Reads the task from the intent extras; the later null check on mTaskInfo covers a
        // missing task under this key.
        mTaskInfo = (PublishTaskInfo) getIntent().getExtras().getSerializable(TASKOBJ_KEY);
        initViews();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            topView.setVisibility(View.GONE);
        }
        mPopup = new MatchWayHelpDialog(this);
        if (mTaskInfo != null) {
            // vipBenefit is a fractional string turned into a whole percentage by truncation, so
            // "0.15" becomes 15 and the view shows "15%".
            vipOffPerTv.setText((int) (Float.parseFloat(mTaskInfo.vipBenefit) * 100) + "%");
            // Seeds three match entries, one per possible answer slot, all dynamic, so that
            // indices 0 to 2 exist for the toggles and for the answer JSON loop.
            mTaskInfo.matchList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                mTaskInfo.matchList.add(MATCH_DYN);
            }
        }
        // One means only the first answer group is shown.
        stepCount = 1;
        initPicDir();
    }

    /**
     * Binds the layout views and routes every interactive view's clicks to this activity's
     * onClick.
     */
    private void initViews() {
        topView = findViewById(R.id.top_view);
        preStepTxt = findViewById(R.id.pre_step_txt);
        dynMatTv = findViewById(R.id.dyn_mat_tv);
        regMatTv = findViewById(R.id.reg_mat_tv);
        iconQues = findViewById(R.id.icon_ques);
        dynMat2Txt = findViewById(R.id.dyn_mat2_txt);
        regMat2Txt = findViewById(R.id.reg_mat2_txt);
        iconQues2 = findViewById(R.id.icon_ques2);
        dynMat3Txt = findViewById(R.id.dyn_mat3_txt);
        regMat3Txt = findViewById(R.id.reg_mat3_txt);
        iconQues3 = findViewById(R.id.icon_ques3);
        addBtn = findViewById(R.id.add_btn);
        delBtn = findViewById(R.id.del_btn);
        vipOffPerTv = findViewById(R.id.vip_off_per_tv);
        openVipTv = findViewById(R.id.open_vip_tv);
        openVipTv.setOnClickListener(this);
        submitBtn = findViewById(R.id.submit_btn);
        secondResLayout = findViewById(R.id.second_res_layout);
        thirdResLayout = findViewById(R.id.third_res_layout);
        mat2ndLayout = findViewById(R.id.mat_2nd_layout);
        mat3rdLayout = findViewById(R.id.mat_3rd_layout);
        firstResEdt = findViewById(R.id.first_res_edt);
        firstReqEdt = findViewById(R.id.first_req_edt);
        secResEdt = findViewById(R.id.sec_res_edt);
        secReqEdt = findViewById(R.id.sec_req_edt);
        thirdResEdt = findViewById(R.id.third_res_edt);
        thirdReqEdt = findViewById(R.id.third_req_edt);
        preStepTxt.setClickable(true);
        preStepTxt.setOnClickListener(this);
        dynMatTv.setClickable(true);
        dynMatTv.setOnClickListener(this);
        regMatTv.setClickable(true);
        regMatTv.setOnClickListener(this);
        dynMat2Txt.setClickable(true);
        dynMat2Txt.setOnClickListener(this);
        regMat2Txt.setClickable(true);
        regMat2Txt.setOnClickListener(this);
        dynMat3Txt.setClickable(true);
        dynMat3Txt.setOnClickListener(this);
        regMat3Txt.setClickable(true);
        regMat3Txt.setOnClickListener(this);
        iconQues.setClickable(true);
        iconQues.setOnClickListener(this);
        iconQues2.setClickable(true);
        iconQues2.setOnClickListener(this);
        iconQues3.setClickable(true);
        iconQues3.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // validateAnswers must run first, because it rebuilds reqList and resList, which the
            // JSON building below indexes.
            case R.id.submit_btn:
                if (validateAnswers()) {
                    dialog = LoadingDialog2.showProgress(this, "提交中...", false, null);
                    // With no images, the step and answer JSON is built here and sent at once,
                    // with an empty "step_image" for every step.
                    if (mTaskInfo.imagePaths == null
                            || (mTaskInfo.imagePaths != null && mTaskInfo.imagePaths.size() <= 0)) {
                        try {
                            mTaskInfo.stepJson = new JSONArray();
                            mTaskInfo.answerJson = new JSONArray();
                            // Builds one step object per description, in list order.
                            for (int i = 0; i < mTaskInfo.descriptions.size(); i++) {
                                Log.e(TAG, "mTaskInfo.descriptions.size()--->" + mTaskInfo.descriptions.size());
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("step_text", mTaskInfo.descriptions.get(i));
                                jsonObject.put("step_image", "");
                                mTaskInfo.stepJson.put(jsonObject);
                            }

                            // Answer objects are built by index across matchList, resList and
                            // reqList; reqList holds at most three entries, so matchList's three
                            // seeded entries always cover it.
                            for (int i = 0; i < mTaskInfo.reqList.size(); i++) {
                                Log.e(TAG, "mTaskInfo.reqList.size()--->" + mTaskInfo.reqList.size());
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ans_match", mTaskInfo.matchList.get(i));
                                jsonObject.put("ans_result", mTaskInfo.resList.get(i));
                                jsonObject.put("ans_request", mTaskInfo.reqList.get(i));
                                mTaskInfo.answerJson.put(jsonObject);
                            }

                            submitTask(mTaskInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                        return;
                    }
                    // Image path: each local image is first replaced by a compressed thumbnail. A
                    // single failure stops the whole submit and closes the dialog.
                    Log.e(TAG, "mTaskInfo.imagePaths.size() -->" + mTaskInfo.imagePaths.size());
                    ArrayList<String> filePaths = new ArrayList<>();
                    for (Map.Entry<String, String> path : mTaskInfo.imagePaths.entrySet()) {
                        String localFile = saveThumbnail(path.getValue());
                        if (localFile == null) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtils2.showToast(this, "图片处理失败");
                            return;
                        }
                        (((HashMap<String, String>) mTaskInfo.imagePaths)).put(path.getKey(), localFile);
                    }
                    // Collects paths in the map's iteration order; uploadImages pairs the returned
                    // URLs with the map's entries in that same order.
                    for (String path : mTaskInfo.imagePaths.values()) {
                        filePaths.add(path);
                    }
                    uploadImages(filePaths);
                }
                break;
            case R.id.add_btn:
                // The helper returns the new count, so stepCount stays in step with the visible
                // groups.
                stepCount = showStep(stepCount);
                break;
            case R.id.del_btn:
                stepCount = hideStep(stepCount);
                break;
            case R.id.open_vip_tv:
                startActivity(new Intent(this, MineVipUpgradeActivity.class));
                break;
            // Both branches simply close this screen.
            case R.id.pre_step_txt:
                if (mTaskInfo == null) {
                    finish();
                    return;
                }
                finish();
                break;
            // Each pair of match labels works the same way. Choosing a mode that is not already
            // selected gives the chosen label the selected icon and the other the normal icon,
            // then stores the mode at that answer's index (0, 1 or 2). Choosing the current mode
            // does nothing.
            case R.id.dyn_mat_tv:
                if (!mTaskInfo.matchList.get(0).equals(MATCH_DYN)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_match_sel);
                    // setCompoundDrawables draws a drawable with its own bounds, so the bounds
                    // must be set first or the icon will not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dynMatTv.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.drawable.bg_match_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    regMatTv.setCompoundDrawables(drawable, null, null, null);
                    mTaskInfo.matchList.set(0, MATCH_DYN);
                }
                break;
            case R.id.reg_mat_tv:
                if (!mTaskInfo.matchList.get(0).equals(MATCH_REG)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_match_sel);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    regMatTv.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.drawable.bg_match_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dynMatTv.setCompoundDrawables(drawable, null, null, null);
                    mTaskInfo.matchList.set(0, MATCH_REG);
                }
                break;
            // All three help icons show the same shared popup.
            case R.id.icon_ques:
                mPopup.show();
                break;
            case R.id.dyn_mat2_txt:
                if (!mTaskInfo.matchList.get(1).equals(MATCH_DYN)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_match_sel);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dynMat2Txt.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.drawable.bg_match_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    regMat2Txt.setCompoundDrawables(drawable, null, null, null);
                    mTaskInfo.matchList.set(1, MATCH_DYN);
                }
                break;
            case R.id.reg_mat2_txt:
                if (!mTaskInfo.matchList.get(1).equals(MATCH_REG)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_match_sel);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    regMat2Txt.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.drawable.bg_match_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dynMat2Txt.setCompoundDrawables(drawable, null, null, null);
                    mTaskInfo.matchList.set(1, MATCH_REG);
                }
                break;
            case R.id.icon_ques2:
                mPopup.show();
                break;
            case R.id.dyn_mat3_txt:
                if (!mTaskInfo.matchList.get(2).equals(MATCH_DYN)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_match_sel);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dynMat3Txt.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.drawable.bg_match_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    regMat3Txt.setCompoundDrawables(drawable, null, null, null);
                    mTaskInfo.matchList.set(2, MATCH_DYN);
                }
                break;
            case R.id.reg_mat3_txt:
                if (!mTaskInfo.matchList.get(2).equals(MATCH_REG)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_match_sel);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    regMat3Txt.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.drawable.bg_match_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dynMat3Txt.setCompoundDrawables(drawable, null, null, null);
                    mTaskInfo.matchList.set(2, MATCH_REG);
                }
                break;
            case R.id.icon_ques3:
                mPopup.show();
                break;
            default:
                break;
        }
    }

    /**
     * Reveals the next answer group and returns the new count. From 1 it shows the second group
     * and returns 2, from 2 it shows the third and returns 3, and from 3 it changes nothing and
     * returns 3.
     */
    private int showStep(int step) {
        switch (step) {
            case 1:
                secondResLayout.setVisibility(View.VISIBLE);
                mat2ndLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdResLayout.setVisibility(View.VISIBLE);
                mat3rdLayout.setVisibility(View.VISIBLE);
                break;
        }
        // at most three answers can be shown
        return step < 3 ? step + 1 : step;
    }

    /**
     * Hides the highest visible group and clears its fields, so a group shown again starts empty.
     * From 3 it returns 2, from 2 it returns 1, and 1 is returned unchanged.
     */
    private int hideStep(int step) {
        switch (step) {
            case 2:
                secondResLayout.setVisibility(View.GONE);
                mat2ndLayout.setVisibility(View.GONE);
                secReqEdt.setText("");
                secResEdt.setText("");
                break;
            case 3:
                thirdResLayout.setVisibility(View.GONE);
                mat3rdLayout.setVisibility(View.GONE);
                thirdReqEdt.setText("");
                thirdResEdt.setText("");
                break;
        }
        // the first answer always stays
        return step > 1 ? step - 1 : step;
    }

    /**
     * After the exchange screen returns OK, the balance is fetched again so that the next
     * validateAnswers compares against the updated goldBalance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    queryConfig();
                    break;
            }
        }
    }

    /**
     * Checks the visible answer groups in order and appends their texts to fresh lists, then
     * checks the gold balance. It returns false after showing a toast or dialog for the first
     * problem it finds.
     */
    private boolean validateAnswers() {
        // The lists are recreated on every call, so repeated submit attempts never pile up
        // answers.
        mTaskInfo.reqList = new ArrayList<>();
        mTaskInfo.resList = new ArrayList<>();

        if (firstResEdt.getText().toString().isEmpty()) {
            ToastUtils2.showToast(this, "请输入答案1");
            return false;
        }

        if (firstReqEdt.getText().toString().isEmpty()) {
            ToastUtils2.showToast(this, "请输入答案1的要求");
            return false;
        }

        // Each group adds one result and one requirement, so the two lists stay the same length
        // and aligned by index, even though later groups add them in the opposite order.
        mTaskInfo.resList.add(firstResEdt.getText().toString());
        mTaskInfo.reqList.add(firstReqEdt.getText().toString());

        // A stepCount of 2 or 3 means the second group is visible and required.
        if (stepCount < 4 && stepCount > 1) {
            if (secResEdt.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案2");
                return false;
            }

            if (secReqEdt.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案2的要求");
                return false;
            }

            mTaskInfo.reqList.add(secReqEdt.getText().toString());
            mTaskInfo.resList.add(secResEdt.getText().toString());
        }

        if (stepCount == 3) {
            if (thirdResEdt.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案3");
                return false;
            }

            if (thirdReqEdt.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "请输入答案3的要求");
                return false;
            }

            mTaskInfo.reqList.add(thirdReqEdt.getText().toString());
            mTaskInfo.resList.add(thirdResEdt.getText().toString());
        }
        // Compares the balance with the cost as floats; for example, a balance of "50" against a
        // cost of "80" opens the low-balance dialog and blocks the submit.
        if (Float.parseFloat(mTaskInfo.goldBalance) < Float.parseFloat(mTaskInfo.needGold)) {
            WarningDialog w = new WarningDialog(this);
            w.setTitleText("您的金币余额不足\n当前余额：" + mTaskInfo.goldBalance + "金币");
            w.setCancelText("取消");
            // Confirming opens the exchange screen for a result, which onActivityResult handles
            // with REQUEST_CODE.
            w.setSureButton("去兑换", new WarningDialog.SureCallback() {
                @Override
                public void onSure() {
                    Intent intent = new Intent(CpcPublishTaskResActivity.this, MineExMoneyActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
            w.show();
            return false;
        }
        return true;
    }

    /**
     * Chooses external storage when it is mounted, otherwise the app's internal files directory,
     * and creates the folder tree if it is missing.
     */
    private void initPicDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            mPicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        } else {
            mPicDir = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File f = new File(mPicDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Writes a compressed copy of one image and returns its absolute path, or null on any
     * exception, which onClick treats as a failed image.
     */
    private String saveThumbnail(String originIconPath) {
        String path = null;
        BufferedOutputStream bos = null;
        // Loads the bitmap through the application's camera helper, passing 480 and 800 as the
        // sampling size.
        Bitmap mThumbnail = YjbApplication.getInstance()
                ._TryantAppCamera.loadSampledBitmap(new File(originIconPath), 480, 800);
        try {
            String thumbFolder = mPicDir + "/Thumbnail/";
            File subFolder = new File(thumbFolder);
            if (!subFolder.exists()) {
                // mkdir creates only this last folder; its parent was already made by initPicDir.
                subFolder.mkdir();
            }
            Date date = new Date();
            // Names the file after the current time in milliseconds, so each call writes a new
            // file.
            thumbnailFile = new File(thumbFolder + date.getTime() + ".png");
            bos = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
            // The image is written as JPEG at quality 70, whatever the file extension.
            mThumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            bos.flush();
            bos.close();
            path = thumbnailFile.getAbsolutePath();
            Log.e(TAG, "原图地址--->" + path);
            // Recycles the bitmap once it has been written, freeing its pixel memory.
            if (mThumbnail != null) {
                mThumbnail.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            path = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return path;
    }

    /**
     * Sends the finished task with its step and answer JSON. Both callbacks close the progress
     * dialog; on success the caller receives RESULT_OK.
     */
    private void submitTask(PublishTaskInfo taskInfo) {
        CpcClickAddRequest mRequest = new CpcClickAddRequest(
                taskInfo.stepJson,
                taskInfo.answerJson,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                taskInfo.title,
                taskInfo.url,
                taskInfo.adsPlan,
                taskInfo.amount,
                taskInfo.unitPrice,
                taskInfo.taskIcon,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/cpcclick.php");
        mRequest.setSuccessListener(new CpcClickAddRequest.SuccessListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtils2.showToast(CpcPublishTaskResActivity.this, "发布任务成功！");
                    setResult(RESULT_OK);
                    // By now the map's values are the thumbnail paths written by saveThumbnail, so
                    // only those generated copies are deleted; with no images nothing is removed.
                    if (mTaskInfo.imagePaths != null) {
                        for (String fileName : mTaskInfo.imagePaths.values()) {
                            File file = new File(fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        // Shows the server's "message" field; the finally block closes the dialog even if reading
        // that field throws.
        mRequest.setErrorListener(new CpcClickAddRequest.ErrorListener() {
            @Override
            public void onError(String reason) {
                try {
                    ToastUtils2.showToast(CpcPublishTaskResActivity.this,
                            JsonHelper.getStringField(reason, "message"));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        mRequest.send();
    }

    /**
     * Uploads the thumbnails and, on success, rebuilds the step and answer JSON with the returned
     * URLs before calling submitTask. The progress dialog stays open across both requests.
     */
    private void uploadImages(ArrayList<String> fileList) {
        FileUploader uploader = new FileUploader(
                fileList,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/upload_img.php");
        uploader.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    // The response holds data.img_list, an array of objects whose "img_url" values
                    // are read in order.
                    String data = JsonHelper.getStringField(jsonString, "data");
                    String list = JsonHelper.getStringField(data, "img_list");
                    JSONArray array = new JSONArray(list);
                    ArrayList<String> imageURLs = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        imageURLs.add((String) object.get("img_url"));
                    }
                    // uploaded URLs come back in the order the local images were sent
                    HashMap<String, String> itemImages = new HashMap<>();
                    // Starting at -1 and incrementing before use pairs the first map entry with
                    // URL 0. If fewer URLs come back than there are images, the lookup throws, and
                    // the catch closes the dialog without submitting.
                    int index = -1;
                    for (Map.Entry<String, String> image : mTaskInfo.imagePaths.entrySet()) {
                        index++;
                        itemImages.put(image.getKey(), imageURLs.get(index));
                    }
                    // The "task_icon" image becomes the task's icon URL, or an empty string when
                    // there is none.
                    if (itemImages.containsKey("task_icon")) {
                        mTaskInfo.taskIcon = itemImages.get("task_icon");
                    } else {
                        mTaskInfo.taskIcon = "";
                    }
                    mTaskInfo.stepJson = new JSONArray();
                    mTaskInfo.answerJson = new JSONArray();
                    // Descriptions 0 to 4 take the images keyed "step_one" to "step_five", or an
                    // empty string when there is none. Descriptions past index 4 match no case, so
                    // they get no "step_image" key.
                    for (int i = 0; i < mTaskInfo.descriptions.size(); i++) {
                        Log.e(TAG, "mTaskInfo.descriptions.size()-->" + mTaskInfo.descriptions.size());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("step_text", mTaskInfo.descriptions.get(i));
                        switch (i) {
                            case 0:
                                if (itemImages.containsKey("step_one")) {
                                    jsonObject.put("step_image", itemImages.get("step_one"));
                                } else {
                                    jsonObject.put("step_image", "");
                                }
                                break;
                            case 1:
                                if (itemImages.containsKey("step_two")) {
                                    jsonObject.put("step_image", itemImages.get("step_two"));
                                } else {
                                    jsonObject.put("step_image", "");
                                }
                                break;
                            case 2:
                                if (itemImages.containsKey("step_three")) {
                                    jsonObject.put("step_image", itemImages.get("step_three"));
                                } else {
                                    jsonObject.put("step_image", "");
                                }
                                break;
                            case 3:
                                if (itemImages.containsKey("step_four")) {
                                    jsonObject.put("step_image", itemImages.get("step_four"));
                                } else {
                                    jsonObject.put("step_image", "");
                                }
                                break;
                            case 4:
                                if (itemImages.containsKey("step_five")) {
                                    jsonObject.put("step_image", itemImages.get("step_five"));
                                } else {
                                    jsonObject.put("step_image", "");
                                }
                                break;
                        }
                        mTaskInfo.stepJson.put(jsonObject);
                    }

                    // Same answer building as the no-image path in onClick, indexed by reqList.
                    for (int i = 0; i < mTaskInfo.reqList.size(); i++) {
                        Log.e(TAG, "mTaskInfo.reqList.size()--->" + mTaskInfo.reqList.size());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ans_match", mTaskInfo.matchList.get(i));
                        jsonObject.put("ans_result", mTaskInfo.resList.get(i));
                        jsonObject.put("ans_request", mTaskInfo.reqList.get(i));
                        mTaskInfo.answerJson.put(jsonObject);
                    }

                    submitTask(mTaskInfo);
                } catch (Exception e) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e(TAG, e.toString());
                }
            }
        });
        // Shows the server's "message" field and always closes the dialog.
        uploader.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String reason) {
                try {
                    ToastUtils2.showToast(CpcPublishTaskResActivity.this,
                            JsonHelper.getStringField(reason, "message"));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        uploader.execute2();
    }

    /**
     * Fetches the user's VIP and gold figures and copies them into mCpcStat and mTaskInfo. It runs
     * after a successful exchange so the balance check uses fresh values.
     */
    private void queryConfig() {
        GetUserBenefitSender mSender = new GetUserBenefitSender(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/configure.php");
        mSender.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    mCpcStat = new CpcStat();
                    String data = JsonHelper.getStringField(jsonString, "data");
                    JsonHelper.getStringField(data, "cpc_vip_need");
                    // The CpcStat fields hold these response values under the names shown: isvip
                    // in id, totalgold in name, vip_benef in value, and cpc_vip_need in unit.
                    mCpcStat.id = JsonHelper.getStringField(data, "isvip");
                    mCpcStat.name = JsonHelper.getStringField(data, "totalgold");
                    mCpcStat.value = JsonHelper.getStringField(data, "vip_benef");
                    mCpcStat.unit = JsonHelper.getStringField(data, "cpc_vip_need");
                    mTaskInfo.vipBenefit = JsonHelper.getStringField(data, "vip_benef");
                    // Replaces the balance with the fetched "totalgold", the value that
                    // validateAnswers compares against needGold.
                    mTaskInfo.goldBalance = mCpcStat.name;
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        // An error only shows the server message; goldBalance keeps its previous value.
        mSender.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String reason) {
                try {
                    ToastUtils2.showToast(CpcPublishTaskResActivity.this,
                            JsonHelper.getStringField(reason, "message"));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        mSender.send();
    }
}
