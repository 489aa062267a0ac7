/*
 * Lets the user set how many tasks to do, capped by a maximum the server reports. onCreate first
 * shows the count cached in spUtil. It then starts GetTaskNumPresenter, whose reply lands in
 * onTaskNumLoaded or onTaskNumFailed and fills maxTaskNum. A confirm tap checks the typed number
 * against maxTaskNum and sends a SetTaskPropertyRequest. That request's own callbacks show the
 * outcome, cancel the request, and close the screen on success.
 */
package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.view.GetTaskNumCallback;
import com.syvevel.im.Presenter.GetTaskNumPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.request.SetTaskPropertyRequest;

public class SetTaskNumActivity extends Activity implements GetTaskNumCallback {

    private ImageView backView;
    private TextView taskNumText;
    private EditText taskNumEdit;
    private Button confirmButton;
    private SharePreferenceUtil spUtil;
    /**
     * Stays null until onTaskNumLoaded runs, and confirm refuses to submit while it is null.
     */
    private String maxTaskNum;
    private String logTag = "SetTaskNumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_task_num);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backView = (ImageView) findViewById(R.id.card_onoff_tasknum_back);
        taskNumText = (TextView) findViewById(R.id.card_onoff_task_num);
        taskNumEdit = (EditText) findViewById(R.id.edit_card_onoff_tasknum);
        confirmButton = (Button) findViewById(R.id.btn_card_onoff_tasknum);

        taskNumText.setText(spUtil.getTaskNum());
        //获取最大任务数
        new GetTaskNumPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/card.php").loadTaskNum();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SetTaskNumActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(taskNumEdit.getText().toString().trim())) {
                    Toast.makeText(SetTaskNumActivity.this, "请输入需做任务数！", Toast.LENGTH_SHORT).show();
                } else {
                    // The null check must come before the comparison, because Integer.valueOf
                    // would throw on a null maxTaskNum.
                    if (maxTaskNum == null) {
                        Toast.makeText(SetTaskNumActivity.this, "最大任务数尚未获取，请稍后再试！", Toast.LENGTH_SHORT).show();
                    } else if (Integer.valueOf(taskNumEdit.getText().toString().trim()) > Integer.valueOf(maxTaskNum)) {
                        Toast.makeText(SetTaskNumActivity.this, "输入任务数不能大于最大任务数!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The request is a final local so the anonymous callbacks can cancel it
                        // once a reply arrives.
                        final SetTaskPropertyRequest request = new SetTaskPropertyRequest(
                                spUtil.getUserIdentifier(), "1", taskNumEdit
                                .getText().toString().trim(),spUtil.getUserId(),"Android","api/card.php");
                        request.setSuccessListener(new SetTaskPropertyRequest.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    Logger.log(logTag, "setCardTasknum--->" + result);
                                    request.cancel();
                                    Toast.makeText(SetTaskNumActivity.this, "设置成功！", Toast.LENGTH_SHORT)
                                            .show();
                                    finish();
                                } catch (Exception e) {
                                    if (request != null) {
                                        request.cancel();
                                    }
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        request.setErrorListener(new SetTaskPropertyRequest.ErrorCallback() {
                            @Override
                            public void onError(String result) {
                                try {
                                    Logger.log(logTag, result);
                                    Toast.makeText(SetTaskNumActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
                                    request.cancel();
                                } catch (Exception e) {
                                    if (request != null) {
                                        request.cancel();
                                    }
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        request.send();
                    }
                }

            }
        });
    }

    @Override
    public void onTaskNumLoaded(String result) {
        try {
            Logger.log(logTag, "-------------" + JsonHelper.getString2(result, "message"));
            // The maximum sits two levels down, at return.data.total_task_num, and each level is
            // read out as a JSON string before the next lookup.
            String mess = JsonHelper.getString2(result, "return");
            String data = JsonHelper.getString2(mess, "data");
            maxTaskNum = JsonHelper.getString2(data, "total_task_num");
            taskNumText.setText(maxTaskNum);
            // Cached in spUtil so the next opening of this screen can show it before the network
            // reply.
            spUtil.setTaskNum(maxTaskNum);
            Logger.log(logTag, "获取任务数=" + maxTaskNum);
            taskNumText.setText(spUtil.getTaskNum());
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onTaskNumFailed(String result) {
        try {
            // Only the nested return.message is logged. maxTaskNum stays null, so confirm keeps
            // showing the not-yet-loaded toast.
            String mess = JsonHelper.getString2(result, "return");
            String message = JsonHelper.getString2(mess, "message");
            Logger.log(logTag, message);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }
}
