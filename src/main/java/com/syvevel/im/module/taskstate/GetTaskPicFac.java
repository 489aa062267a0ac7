/*
 * Hosts two tabs in one frame layout, a GetCreFragment tab and a GetRefFragment tab, and lets the
 * user mark the referral code through a popup menu. When the referral tab opens, this activity
 * registers itself as GetRefFragment's static listener, so refCode follows the code the fragment
 * loads, adds or deletes. The popup item starts SetRefCodeStatePresenter with the value "1" only
 * when refCode is non-empty. A successful mark calls the static TaskPicCallback and sets
 * refMarked. While refMarked is true, leaving through the back button or the back key calls the
 * callback again.
 */
package com.syvevel.im.module.taskstate;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.Presenter.Im.SetRefCodeStatePresenter;
import com.syvevel.im.Presenter.Im.view.SetRefCodeStateView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 获取已提交的任务图片 file
 */

public class GetTaskPicFac extends FragmentActivity implements View.OnClickListener, SetRefCodeStateView,GetRefFragment.RefCodeListener {

    private String TAG = "GetTaskPicFac";

    private ImageView backButton;
    private ImageView moreButton;
    private Button creButton;
    private Button refButton;
    private PopupWindow popupWindow;

    private TextView titleView;

    private boolean creSelected;
    private boolean refSelected;

    private SharePreferenceUtil spUtil;

    private GetRefFragment refFragment;
    private String refCode;
    private String apkName;
    private String taskName;

    private SetRefCodeStatePresenter readPresenter;


    //回调接口
    public interface TaskPicCallback {
        void onTaskPicBack();
    }

    /**
     * Static, so the callback stays registered across instances and after this activity finishes.
     * The last value passed to setListener wins.
     */
    private static TaskPicCallback listener;

    public static void setListener(TaskPicCallback listener) {
        GetTaskPicFac.listener = listener;
    }

    /**
     * Set only by a successful mark. It decides whether leaving the screen calls onTaskPicBack.
     */
    private boolean refMarked = false;//设置一个标志判断是否标记

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait orientation unless portrait is already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//set the  portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.get_signlist_pic);
        initViews();

        Intent intent = getIntent();
        taskName = intent.getStringExtra("taskName");
        apkName = intent.getStringExtra("apkName");

        titleView.setText(taskName);

        // After a recreation the fragment manager restores the fragment it already held. Adding
        // another only on first creation keeps two fragments from stacking in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.get_signlist_pic_frameLayout, new GetCreFragment()).commit();
        }
        // The credit tab starts in the selected color to match the fragment added above.
        creButton.setTextColor(Color.parseColor("#ff783d"));
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.get_signlist_pic_back);
        titleView = (TextView) findViewById(R.id.get_signlist_pic_apkname);
        moreButton = (ImageView) findViewById(R.id.task_state_more);
        creButton = (Button) findViewById(R.id.get_signlist_pic_cre);
        refButton = (Button) findViewById(R.id.get_signlist_pic_ref);
        spUtil = YjbApplication.getInstance().getSpUtil();


        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        creButton.setOnClickListener(this);
        refButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回按钮,返回上一个页面
            case R.id.get_signlist_pic_back:
                // Notifies the caller only if a mark succeeded during this visit, then closes the
                // screen.
                if (refMarked && listener != null) {
                    listener.onTaskPicBack();
                }
                finish();
                break;
            case R.id.task_state_more:
                View view = LayoutInflater.from(this).inflate(R.layout.set_task_state_popu, null);
                // Dims the whole window while the popup is open; PopupDismissListener restores
                // full opacity.
                setWindowAlpha(0.8f);
                LinearLayout linReadedLayout = (LinearLayout) view.findViewById(R.id.lin_readed);

                linReadedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // refCode stays null until GetRefFragment reports a code. Before the
                        // referral tab has been opened, or after its code was deleted, the mark
                        // fails with a message and sends nothing.
                        if (TextUtils.isEmpty(refCode)) {
                            Toast.makeText(GetTaskPicFac.this, getResources().getString(R.string.mark_failed), Toast.LENGTH_LONG).show();
                        } else {
                            readPresenter = new SetRefCodeStatePresenter(GetTaskPicFac.this, spUtil.getPairName(), apkName, "1",
                                    spUtil.getUserId(), "Android", "api/ref_code.php");
                            readPresenter.load();
                        }
                        // The popup closes on either outcome.
                        popupWindow.dismiss();
                    }
                });

                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOnDismissListener(new PopupDismissListener());
                popupWindow.showAsDropDown(v);
                break;
            case R.id.get_signlist_pic_cre:

                // The more menu belongs only to the referral tab, so it is hidden here and shown
                // again when that tab is chosen.
                moreButton.setVisibility(View.GONE);
                if (creSelected) {
                    creButton.setTextColor(Color.parseColor("#333333"));
                    creSelected = !creSelected ? true : false;
                } else {
                    creButton.setTextColor(Color.parseColor("#ff783d"));
                    refButton.setTextColor(Color.parseColor("#333333"));

                    // A new GetCreFragment is created on each tap, so its content is rebuilt every
                    // time the tab is chosen.
                    getSupportFragmentManager().beginTransaction().replace(R.id.get_signlist_pic_frameLayout,
                            new GetCreFragment()).commit();
                }
                break;
            case R.id.get_signlist_pic_ref:

                moreButton.setVisibility(View.VISIBLE);
                if (refSelected) {
                    refButton.setTextColor(Color.parseColor("#333333"));
                    refSelected = refSelected ? false : true;
                } else {
                    refButton.setTextColor(Color.parseColor("#ff783d"));
                    creButton.setTextColor(Color.parseColor("#333333"));

                    // A new fragment on each tap repeats the image and code requests that
                    // GetRefFragment starts when its view is created.
                    refFragment = new GetRefFragment();

                    // Commit schedules the transaction, and the fragment's view is created later.
                    // Setting the listener on the next line therefore puts it in place before the
                    // fragment's callbacks run. setListener is static, so calling it on the
                    // instance sets the one shared listener.
                    getSupportFragmentManager().beginTransaction().replace(R.id.get_signlist_pic_frameLayout, refFragment).commit();
                    //成为GetRefFragment接口的实现类
                    refFragment.setListener(this);
                }
                break;

        }
    }

    /**
     * The alpha is written into the window's layout parameters and reapplied, which affects the
     * whole activity window.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }

    //点击手机物理键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOver = false;
        // Only the first back key event is handled here; repeat events from a held key, with a
        // repeat count above 0, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){
            if (refMarked && listener != null) {
                listener.onTaskPicBack();
            }
            finish();
            isOver = true;
        }else {
            isOver = super.onKeyDown(keyCode, event);
        }
        return isOver;
    }

    @Override
    public void onRefCodeChanged(String code) {
        // The only place refCode is set. The value comes from GetRefFragment's edit field, so it
        // can be an empty string.
        this.refCode = code;
    }

    @Override
    public void onRefCodeStateSet(String result) {
        try {
            Logger.log(TAG, "showSetRefCodeStateSuccess message=" + JsonHelper.getString2(result, "message"));

            Toast.makeText(GetTaskPicFac.this, getResources().getString(R.string.mark_success), Toast.LENGTH_SHORT).show();

            // The caller is notified at mark time, and because refMarked becomes true it is
            // notified again when the screen is left.
            if (listener != null) {
                listener.onTaskPicBack();
            }
            refMarked = true;
            if (readPresenter != null) {
                readPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (readPresenter != null){
                readPresenter = null;
            }
        }
    }

    @Override
    public void onSetRefCodeStateFailed(String result) {
        try {
            Logger.log(TAG, "showSetRefCodeStateSuccess message=" + JsonHelper.getString2(result, "message"));
            // A "400" code shows a fixed local message; any other code shows the server's own
            // message.
            if ("400".equals(JsonHelper.getString2(result, "code"))) {
                Toast.makeText(GetTaskPicFac.this, getResources().getString(R.string.markup_failure), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GetTaskPicFac.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            }

            if (readPresenter != null){
                readPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (readPresenter != null){
                readPresenter = null;
            }
        }
    }
}
