/*
 * Screen for sharing one of the user's published tasks with an optional reason. It reads a
 * MyPublishInfo from the launching intent, shows its icon and title, and hands the task and reason
 * to DynamicPublisher, passing itself so the AddDynamicView callbacks can open a success or
 * failure dialog. Leaving by the cancel text or the back key asks for confirmation only when a
 * reason has been typed.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.Presenter.Im.view.AddDynamicView;
import com.syvevel.im.R;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.customview.WarningDialog;
import com.syvevel.im.tryant.model.task.MyPublishInfo;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

/**
 * Lets the user add a reason and share a MyPublishInfo task. The AddDynamicView callbacks below
 * report the share result.
 */
public class ShareToYjqActivity extends Activity implements View.OnClickListener, AddDynamicView {
    private static final String TAG = ShareToYjqActivity.class.getSimpleName();

    /**
     * Key under which the launching intent must put the Serializable MyPublishInfo.
     */
    public static final String EXTRA_PUBLISH_INFO = "mybpulishinfo";

    private MyPublishInfo publishInfo;

    private TextView cancelTv, shareTv;
    private EditText reasonEdt;
    private ImageView taskIconImg;
    private TextView taskTitleTv;

    private ConfirmCallback confirmCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_share_task);

        // getExtras() must be non-null here, so the launching intent has to carry at least one
        // extra; a missing entry yields null, which loadShareInfo and share both guard against.
        publishInfo = (MyPublishInfo) getIntent().getExtras().getSerializable(EXTRA_PUBLISH_INFO);
        initViews();
        loadShareInfo();
    }

    private void initViews() {
        cancelTv = (TextView) findViewById(R.id.search_tv);
        shareTv = (TextView) findViewById(R.id.share_tv);
        reasonEdt = (EditText) findViewById(R.id.share_reason_edt);
        taskIconImg = (ImageView) findViewById(R.id.task_icon_img);
        taskTitleTv = (TextView) findViewById(R.id.task_title_tv);

        cancelTv.setClickable(true);
        cancelTv.setOnClickListener(this);

        shareTv.setClickable(true);
        shareTv.setOnClickListener(this);
    }

    private void loadShareInfo() {
        if (publishInfo != null) {
            if (publishInfo.taskIcon.startsWith("http://") || publishInfo.taskIcon.startsWith("https://")) {
                Glide.with(this).load(publishInfo.taskIcon).placeholder(R.drawable.task_def_icon_55).into(taskIconImg);
            } else {
                Glide.with(this).load("http://" + publishInfo.taskIcon).placeholder(R.drawable.task_def_icon_55).into(taskIconImg);
            }
            taskTitleTv.setText(publishInfo.title);
        } else {
            ToastUtils2.showToast(this, "拉取分享消息失败，请退出后重试");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tv:
                confirmExit();
                break;
            case R.id.share_tv:
                share();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is routed to confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending toast so it does not linger after the screen leaves the foreground.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onFailure(String result) {
        Logger.log(TAG, "fail:  "+result);
        showFailDialog();
    }

    @Override
    public void onSuccess(String result) {
        Logger.log(TAG, "success:  "+result);
        showSuccessDialog();
    }

    private void confirmExit() {
        // With no reason typed there is nothing to lose, so the screen closes without asking.
        if (reasonEdt.getText().toString().isEmpty()) {
            ShareToYjqActivity.this.finish();
        } else {
            TaskPublishDialog publishDialog = new TaskPublishDialog(this);
            publishDialog.setSureButton("确定", new TaskPublishDialog.SureCallback() {
                @Override
                public void onSure() {
                    finish();
                }
            });
            publishDialog.setCancelButton("取消", null);
            publishDialog.setTitleText("提示");
            publishDialog.setMessage("确定取消分享？");
            publishDialog.show();
        }
    }

    private void showSuccessDialog() {
        final WarningDialog warningDialog = new WarningDialog(this);
        // The success dialog is shown with its buttons hidden; its sure callback would close the
        // screen and the dialog.
        warningDialog.setTitleText("已分享\n\n你可以在赢金圈里查看\n");
        warningDialog.setSureButton("好的", new WarningDialog.SureCallback() {
            @Override
            public void onSure() {
                ShareToYjqActivity.this.finish();
                warningDialog.dismiss();
            }
        });
        warningDialog.hideButtons();
        warningDialog.show();
    }

    private void showFailDialog() {
        final WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setTitleText("分享失败");
        // Retrying calls share() again with the current reason text, then closes this failure
        // dialog.
        warningDialog.setSureButton("再次分享", new WarningDialog.SureCallback() {
            @Override
            public void onSure() {
                share();
                warningDialog.dismiss();
            }
        });
        warningDialog.setCancelText("取消");
        warningDialog.show();
    }

    private void share() {
        if (publishInfo != null) {
            // An empty box sends a fixed default reason; otherwise the text is trimmed, so a
            // reason of only spaces is sent as an empty string.
            String reason = reasonEdt.getText().toString().isEmpty() ? "分享任务赚钱" : reasonEdt.getText().toString().trim();
            // The activity is passed both as the context for the publisher and as the view that
            // receives onSuccess or onFailure.
            DynamicPublisher publisher = new DynamicPublisher(this);
            publisher.shareTask(this, publishInfo, reason);
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
