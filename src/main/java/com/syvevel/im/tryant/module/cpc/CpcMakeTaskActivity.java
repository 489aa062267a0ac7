/*
 * Opens one task by id. loadTaskInfo requests the task's details and parses the JSON reply into a
 * MakeTaskInfo. Only then does it build a three-page pager of step, action and result fragments
 * and hand each one the task. Tapping a tab row or swiping moves the pager, and onPageSelected
 * repaints the tab labels and underline indicators through updateTabs. A failed request shows the
 * server's message as a toast.
 */
package com.syvevel.im.tryant.module.cpc;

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
import com.syvevel.im.tryant.request.GetDetailRequest;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.cpc.MakeTaskInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpcMakeTaskActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = CpcMakeTaskActivity.class.getSimpleName();
    /**
     * Intent extra key carrying the id of the task to open.
     */
    public static final String taskIdExtra = "task_id";

    private ImageView backButton;
    private TextView stepText;
    private View stepIndicator;
    private TextView actionText;
    private View actionIndicator;
    private TextView resultText;
    private View resultIndicator;

    private LinearLayout stepLayout;
    private LinearLayout actionLayout;
    private LinearLayout resultLayout;
    private ViewPager viewPager;

    private String taskId;
    /**
     * Filled by the success callback; a new object is made for each successful reply.
     */
    private MakeTaskInfo taskInfo;
    
    private CpcMakeTaskStepFragment stepFragment;
    private CpcMakeTaskActionFragment actionFragment;
    private CpcMakeTaskResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, so window setup runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS is available from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_cpc_maketask);
        // Read before loadTaskInfo because the request is built from it.
        taskId = getIntent().getExtras().getString(taskIdExtra);
	    // The request is sent before views are looked up. The pager's adapter is set only later,
	    // from the success callback, so the pager has no pages until a reply is parsed.
	    loadTaskInfo();
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        Logger.print(TAG, "initView------------");
        backButton = (ImageView) findViewById(R.id.back_cpc);
        stepText = (TextView) findViewById(R.id.step_tv);
        stepIndicator = findViewById(R.id.step_view);
        actionText = (TextView) findViewById(R.id.action_tv);
        actionIndicator = findViewById(R.id.action_view);
        resultText = (TextView) findViewById(R.id.result_tv);
        resultIndicator = findViewById(R.id.result_view);

        stepLayout = (LinearLayout) findViewById(R.id.step_ll);
        actionLayout = (LinearLayout) findViewById(R.id.action_ll);
        resultLayout = (LinearLayout) findViewById(R.id.result_ll);
        viewPager = (ViewPager) findViewById(R.id.viewpager_cpc);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        stepLayout.setClickable(true);
        stepLayout.setOnClickListener(this);
        actionLayout.setClickable(true);
        actionLayout.setOnClickListener(this);
        resultLayout.setClickable(true);
        resultLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab rows map straight to pager indices: 0 step, 1 action, 2 result. Tab colours change
        // through onPageSelected, not here.
        switch (v.getId()) {
            case R.id.back_cpc:
                finish();
                break;
            case R.id.step_ll:
                viewPager.setCurrentItem(0);
                break;
            case R.id.action_ll:
                viewPager.setCurrentItem(1);
                break;
            case R.id.result_ll:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    private void initData() {
        Logger.print(TAG, "initData------------");
        viewPager.setCurrentItem(0);
    }

    private void setListeners() {
        Logger.print(TAG, "setListener------------");
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                Logger.print(TAG, "setOnPageChangeListener------------");
            }

        });
    }

    /**
     * Resets every label to dark grey and hides every indicator, then colours and shows the one
     * for pos. For example, pos 1 leaves only the action tab orange with its indicator visible.
     * Any other value leaves all tabs unselected.
     */
    private void updateTabs(int pos) {
        stepText.setTextColor(Color.parseColor("#333333"));
        stepIndicator.setVisibility(View.GONE);
        actionText.setTextColor(Color.parseColor("#333333"));
        actionIndicator.setVisibility(View.GONE);
        resultText.setTextColor(Color.parseColor("#333333"));
        resultIndicator.setVisibility(View.GONE);

        switch (pos) {
            case 0:
                stepText.setTextColor(Color.parseColor("#ff783c"));
                stepIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                actionText.setTextColor(Color.parseColor("#ff783c"));
                actionIndicator.setVisibility(View.VISIBLE);
                break;
            case 2:
                resultText.setTextColor(Color.parseColor("#ff783c"));
                resultIndicator.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * The list order fixes the page indices used by onClick and updateTabs: step 0, action 1,
     * result 2. Each call makes three new fragments and a new adapter.
     */
    private void initFragments() {
        Logger.print(TAG, "initFragment------------");
        stepFragment = new CpcMakeTaskStepFragment();
        actionFragment = new CpcMakeTaskActionFragment();
        resultFragment = new CpcMakeTaskResultFragment();

        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(stepFragment);
        fragmentList.add(actionFragment);
        fragmentList.add(resultFragment);
        
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
    }
    
    /**
     * Builds the detail request from the stored user id (passed in two places), taskId, the
     * platform name and the endpoint. It then attaches both callbacks and sends the request.
     */
    private void loadTaskInfo() {
    	Logger.print(TAG, "getMakeTaskInfo------------");
        GetDetailRequest request = new GetDetailRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
        		taskId, 
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://tasks.example/api/cpcclick.php");
        request.setSuccessCallback(new GetDetailRequest.SuccessCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    // Each field is looked up in the string held under the reply's data key, not
                    // in the top-level reply.
                    taskInfo = new MakeTaskInfo();
                    
                    // Extract the details from the "data" object
                    String taskDetailsString = JsonHelper.getStringField(response, "data");
                    taskInfo.advId = JsonHelper.getStringField(taskDetailsString, "adv_id");
                    taskInfo.publishId = JsonHelper.getStringField(taskDetailsString, "publishid");
                    taskInfo.advTitle = JsonHelper.getStringField(taskDetailsString, "adv_title");
                    taskInfo.advUrl = JsonHelper.getStringField(taskDetailsString, "adv_url");
                    taskInfo.grade = JsonHelper.getStringField(taskDetailsString, "grade");
                    taskInfo.goldReward = JsonHelper.getStringField(taskDetailsString, "gold_reward");
                    taskInfo.publisher = JsonHelper.getStringField(taskDetailsString, "publisher");
                    taskInfo.createTime = JsonHelper.getStringField(taskDetailsString, "create_time");
                    taskInfo.advIcon = JsonHelper.getStringField(taskDetailsString, "adv_icon");
                    
                    taskInfo.ansRequest = JsonHelper.getStringField(taskDetailsString, "ans_request");
                    
                    // Build and add those ArrayLists
                    JSONArray jsonTasks = new JSONArray(JsonHelper.getStringField(taskDetailsString, "oper_steps"));
                    ArrayList<String> tempSteps = new ArrayList<String>();
                    ArrayList<String> tempImages = new ArrayList<String>();
                    for(int j = 0; j < jsonTasks.length(); j ++) {
                        JSONObject obj = (JSONObject) jsonTasks.get(j);
                        String step = obj.getString("describ");
                        String image = obj.getString("image");
                        tempSteps.add(step);
                        tempImages.add(image);
                    }
                    taskInfo.stepDescriptions = tempSteps;
                    taskInfo.stepImages = tempImages;

                    // Pages are created only after parsing succeeds. Any exception above, such as
                    // a missing describ key or an array element that is not an object, is logged
                    // and leaves the pager without an adapter.
                    initFragments();
                    // Each page keeps the task; the action and step pages draw it at once where the
                    // pager has made their views, else when it makes them.
                    resultFragment.setTaskInfo(taskInfo);
                    actionFragment.bindTaskInfo(taskInfo);
                    stepFragment.setTaskInfo(taskInfo);
                    
                } catch (Exception e) {
                    Logger.print(TAG, e.toString());
                }

            }
        });
        // On failure the reply's message field is shown as a toast; if it cannot be read, the
        // error is only logged.
        request.setFailureCallback(new GetDetailRequest.FailureCallback() {

            @Override
            public void onFailure(String response) {
                try {
                    ToastUtils2.showToast(CpcMakeTaskActivity.this, JsonHelper.getStringField(response, "message"));
                } catch (Exception e) {
                    Logger.print(TAG, e.toString());
                }
            }
        });
        request.send();
    }
    
}
