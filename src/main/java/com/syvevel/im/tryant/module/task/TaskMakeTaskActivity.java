/*
 * Shows a three-page pager (step, action, result) for doing one task. onCreate starts one
 * task-detail request and two config requests. The task request's success callback parses the
 * response into a TaskMakeInfo and only then builds the pager, handing that same object to all
 * three fragments. The config callbacks fill the shared taskConfig, which the prompt dialog reads
 * when the prompt image is tapped. Tab headers and pager stay in step both ways: tapping a header
 * moves the pager, and every page change restyles the headers.
 */
package com.syvevel.im.tryant.module.task;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.TaskStepDialog;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;
import com.syvevel.im.tryant.model.home.HomeBanner;
import com.syvevel.im.tryant.model.task.MakeTaskInfo;
import com.syvevel.im.tryant.model.task.TaskConfig;
import com.syvevel.im.tryant.model.task.TaskMakeInfo;
import com.syvevel.im.tryant.request.ConfigValueFetcher;
import com.syvevel.im.tryant.request.DoneTaskLoader;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskMakeTaskActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = TaskMakeTaskActivity.class.getSimpleName();

    /**
     * Intent extra keys. EXTRA_TASK_INFO_OBJ carries a serializable MakeTaskInfo; EXTRA_TASK_ID
     * carries a plain task id string, read only when that object is absent.
     */
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_TASK_INFO_OBJ = "task_info_obj";
    private ImageView backImg;
    private ImageView promptImg;
    private TextView stepText;
    private View stepView;
    private TextView actionText;
    private View actionView;
    private TextView resultText;
    private View resultView;
    private LinearLayout stepLayout;
    private LinearLayout actionLayout;
    private LinearLayout resultLayout;
    private ViewPager viewPager;
    private TaskMakeStepFragment stepFragment;
    private TaskMakeActionFragment actionFragment;
    private TaskMakeResultFragment resultFragment;
    /**
     * Null until the task request succeeds. It is built in the success callback and shared by
     * reference with all three fragments in setupViewPager.
     */
    private TaskMakeInfo taskMakeInfo;
    private TaskStepDialog promptDialog;

    /**
     * Filled one field at a time by the two config callbacks. Fields whose request has not
     * answered yet keep the values a new TaskConfig starts with.
     */
    private TaskConfig taskConfig;

    /**
     * Non-null only when the launching intent passed EXTRA_TASK_INFO_OBJ. It is read again when
     * the task response arrives and when setupViewPager picks the first page.
     */
    private MakeTaskInfo makeTaskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView below; Android rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar is only applied from KitKat on, where the flag exists.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_maketask);
        Bundle bundle = getIntent().getExtras();
        // A serialized MakeTaskInfo takes precedence over EXTRA_TASK_ID. Its taskId is used, and
        // its showResult, isModify and doneId are copied later.
        makeTaskInfo = (MakeTaskInfo) bundle.getSerializable(EXTRA_TASK_INFO_OBJ);
        if (makeTaskInfo == null) {
            loadTaskInfo(getIntent().getStringExtra(EXTRA_TASK_ID));
        } else {
            loadTaskInfo(makeTaskInfo.taskId);
        }
        // setupViewPager, which runs from the task callback, uses viewPager, so the views found
        // here must already be in place when that callback fires.
        initViews();
        // Created before the config requests start, so their callbacks normally find it non-null;
        // the callback's own null check only matters if it is ever cleared.
        taskConfig = new TaskConfig();
        // The two requests are independent and may answer in either order; each callback writes
        // only the TaskConfig field that matches its config name.
        loadConfig("RMB_CHANGE_GOLD");
        loadConfig("VIP_PUT_TASK");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending toast so it does not stay on screen after the user leaves this
        // screen.
        ToastUtils2.cancelToast();
    }

    private void initViews() {
        backImg = (ImageView) this.findViewById(R.id.back_task);
        promptImg = (ImageView) this.findViewById(R.id.promt_img);
        stepText = (TextView) this.findViewById(R.id.step_tv);
        stepView = findViewById(R.id.step_view);
        actionText = (TextView) this.findViewById(R.id.action_tv);
        actionView = this.findViewById(R.id.action_view);
        resultText = (TextView) this.findViewById(R.id.result_tv);
        resultView = this.findViewById(R.id.result_view);
        stepLayout = (LinearLayout) this.findViewById(R.id.step_ll);
        actionLayout = (LinearLayout) this.findViewById(R.id.action_ll);
        resultLayout = (LinearLayout) this.findViewById(R.id.result_ll);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager_task);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        promptImg.setClickable(true);
        promptImg.setOnClickListener(this);
        stepLayout.setClickable(true);
        stepLayout.setOnClickListener(this);
        actionLayout.setClickable(true);
        actionLayout.setOnClickListener(this);
        resultLayout.setClickable(true);
        resultLayout.setOnClickListener(this);

        // Swipes and setCurrentItem calls both end up here, so header styling is kept in one place
        // instead of in each click branch.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_task:
                finish();
                break;
            case R.id.promt_img:
                // A fresh dialog is built on each tap and given taskConfig as it stands at that
                // moment, so config values that arrive later appear on the next tap.
                promptDialog = new TaskStepDialog(TaskMakeTaskActivity.this);
                promptDialog.setTaskInfo(taskConfig);
                promptDialog.show();
                break;
            case R.id.step_ll:
                // Page indices follow the fragment order in setupViewPager: 0 step, 1 action, 2
                // result.
                viewPager.setCurrentItem(0);
                promptImg.setVisibility(View.VISIBLE);
                break;
            case R.id.action_ll:
                viewPager.setCurrentItem(1);
                promptImg.setVisibility(View.VISIBLE);
                break;
            case R.id.result_ll:
                viewPager.setCurrentItem(2);
                promptImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * First resets all three headers to grey text with their underline view hidden, then
     * highlights only the header for position in orange. Any position outside 0 to 2 leaves all
     * three in the reset state.
     */
    private void updateTabs(int position) {
        stepText.setTextColor(Color.parseColor("#333333"));
        stepView.setVisibility(View.GONE);
        actionText.setTextColor(Color.parseColor("#333333"));
        actionView.setVisibility(View.GONE);
        resultText.setTextColor(Color.parseColor("#333333"));
        resultView.setVisibility(View.GONE);
        switch (position) {
            case 0:
                stepText.setTextColor(Color.parseColor("#ff783c"));
                stepView.setVisibility(View.VISIBLE);
                break;
            case 1:
                actionText.setTextColor(Color.parseColor("#ff783c"));
                actionView.setVisibility(View.VISIBLE);
                break;
            case 2:
                resultText.setTextColor(Color.parseColor("#ff783c"));
                resultView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the three fragments and the adapter, hands each fragment the parsed task, and picks
     * the first page. Called only after taskMakeInfo has been fully parsed.
     */
    private void setupViewPager() {
        stepFragment = new TaskMakeStepFragment();
        actionFragment = new TaskMakeActionFragment();
        resultFragment = new TaskMakeResultFragment();
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(stepFragment);
        fragmentsList.add(actionFragment);
        fragmentsList.add(resultFragment);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is showing, so
        // none is torn down while swiping between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        // All three fragments get the same TaskMakeInfo instance, not copies, so a change to it
        // through one fragment is seen by the others.
        actionFragment.setTaskMakeInfo(taskMakeInfo);
        stepFragment.setTaskInfo(taskMakeInfo);
        resultFragment.setTaskInfo(taskMakeInfo);
        // A launching MakeTaskInfo with showResult set opens straight on the result page (index
        // 2). Every other case, including launch by plain task id, opens on the step page.
        if (makeTaskInfo != null && makeTaskInfo.showResult) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Builds the task-detail request for the current user and taskId; the user id from shared
     * preferences is passed in two argument positions. Success and error go to the listeners set
     * below.
     */
    private void loadTaskInfo(String taskId) {
        DoneTaskLoader doneTaskLoader = new DoneTaskLoader(YjbApplication.getInstance().getSpUtil().getUserId(), taskId,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "http://service.example/api/task.php");

        doneTaskLoader.setSuccessListener(new DoneTaskLoader.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The "data" field is read back as a JSON string, and every field below is
                    // pulled from that string with a second lookup.
                    String dataStr = JsonHelper.getStringField(response, "data");
                    taskMakeInfo = new TaskMakeInfo();
                    taskMakeInfo.taskId = JsonHelper.getStringField(dataStr, "id");
                    taskMakeInfo.userId = JsonHelper.getStringField(dataStr, "userid");
                    taskMakeInfo.userName = JsonHelper.getStringField(dataStr, "username");
                    taskMakeInfo.title = JsonHelper.getStringField(dataStr, "title");
                    taskMakeInfo.taskIcon = JsonHelper.getStringField(dataStr, "task_icon");
                    taskMakeInfo.url = JsonHelper.getStringField(dataStr, "url");
                    taskMakeInfo.taskClass = JsonHelper.getStringField(dataStr, "class");
                    taskMakeInfo.need = JsonHelper.getStringField(dataStr, "need");
                    taskMakeInfo.createTime = JsonHelper.getStringField(dataStr, "create_time");
                    taskMakeInfo.grade = JsonHelper.getStringField(dataStr, "grade");
                    taskMakeInfo.userGoldOne = JsonHelper.getStringField(dataStr, "usergold_one");
                    taskMakeInfo.vipGoldOne = JsonHelper.getStringField(dataStr, "vipgold_one");
                    taskMakeInfo.matter = JsonHelper.getStringField(dataStr, "matter");
                    taskMakeInfo.doneStatus = JsonHelper.getStringField(dataStr, "done_status");
                    // "oper_steps" holds an array in string form. Each element needs "title",
                    // "describ" and an "image" array of objects with "img_url"; a missing key
                    // throws and ends in the catch.
                    JSONArray operStepsArr = new JSONArray(JsonHelper.getStringField(dataStr, "oper_steps"));
                    taskMakeInfo.stepTitles = new ArrayList<String>();
                    taskMakeInfo.stepDescs = new ArrayList<String>();
                    taskMakeInfo.stepImages = new ArrayList<String>();
                    // The three lists are filled in step order: one title and one description per
                    // step, plus a block of image slots.
                    for (int i = 0; i < operStepsArr.length(); i++) {
                        JSONObject stepTempObj = (JSONObject) operStepsArr.get(i);
                        String step = stepTempObj.getString("title");
                        String desc = stepTempObj.getString("describ");
                        JSONArray imageArr = new JSONArray(stepTempObj.getString("image"));
                        for (int j = 0; j < imageArr.length(); j++) {
                            JSONObject image = (JSONObject) imageArr.get(j);
                            String imgurl = image.getString("img_url");
                            taskMakeInfo.stepImages.add(imgurl);
                        }
                        // Pad each step to three image slots
                        if (imageArr.length() < 3) {
                            // Example: a step with one image adds its URL, then k runs 0 and 1,
                            // adding two empty strings. Step i's images therefore sit at indices
                            // 3i to 3i+2, which holds only while no step has more than three
                            // images.
                            for (int k = 0; k < 3 - imageArr.length(); k++) {
                                taskMakeInfo.stepImages.add("");
                            }
                        }
                        taskMakeInfo.stepTitles.add(step);
                        taskMakeInfo.stepDescs.add(desc);
                    }
                    // The new TaskMakeInfo does not get these three values from the response, so
                    // they are copied from the launching object when there is one.
                    if (makeTaskInfo != null) {
                        taskMakeInfo.showResult = makeTaskInfo.showResult;
                        taskMakeInfo.isModify = makeTaskInfo.isModify;
                        taskMakeInfo.doneId = makeTaskInfo.doneId;
                    }

                    // Any exception above ends the parse in the catch before this call, so a
                    // malformed response leaves the pager with no adapter. It is logged and the
                    // user is told with a toast.
                    setupViewPager();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    // Fixed error toast text shown whenever parsing or pager setup fails.
                    ToastUtils2.showToast(TaskMakeTaskActivity.this, "\u9875\u9762\u51fa\u9519\uff0c\u8bf7\u9000\u51fa\u540e\u91cd\u65b0\u6253\u5f00!");
                }
            }
        });

        // Shows the server's "message" as a toast. If that field cannot be read, the exception is
        // only logged and no toast appears.
        doneTaskLoader.setErrorListener(new DoneTaskLoader.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(TaskMakeTaskActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });

        doneTaskLoader.request();
    }

    /**
     * configName is final so the anonymous callbacks can use it to decide which TaskConfig field
     * the answer belongs to.
     */
    private void loadConfig(final String configName) {
        ConfigValueFetcher configValueFetcher = new ConfigValueFetcher(configName,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://service.example/api/configure.php");
        configValueFetcher.setSuccessCallback(new ConfigValueFetcher.ConfigValueSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (taskConfig == null) {
                        taskConfig = new TaskConfig();
                    }
                    // "data" has cfg_name, cfg_val and remark. A HomeBanner only holds them
                    // briefly, and only cfg_val (stored as imageUrl) is kept.
                    String data_str = JsonHelper.getStringField(response, "data");
                    HomeBanner banner = new HomeBanner();
                    banner.id = JsonHelper.getStringField(data_str, "cfg_name");
                    banner.imageUrl = JsonHelper.getStringField(data_str, "cfg_val");
                    banner.link = JsonHelper.getStringField(data_str, "remark");
                    // A name other than these two is still parsed, but the value is dropped.
                    if (configName.equals("RMB_CHANGE_GOLD")) {
                        taskConfig.rmbChangeGold = banner.imageUrl;
                    } else if (configName.equals("VIP_PUT_TASK")) {
                        taskConfig.vipPutTask = banner.imageUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        configValueFetcher.setErrorCallback(new ConfigValueFetcher.ConfigValueErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(TaskMakeTaskActivity.this, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        configValueFetcher.send();
    }
}
