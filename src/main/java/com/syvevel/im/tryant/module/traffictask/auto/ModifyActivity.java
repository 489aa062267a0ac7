package com.syvevel.im.tryant.module.traffictask.auto;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.TaskDetailBean;
import com.syvevel.im.tryant.request.SurfEditRequest;
import com.syvevel.im.utils.ToastUtils2;

/**
 * Edits the site name and URL of one published automatic traffic task (the detail handed over by
 * PublishDetailActivity) and saves them with set_surf_edit.
 */
public class ModifyActivity extends Activity implements View.OnClickListener {

    private TaskDetailBean detail;
    private EditText titleEdit;
    private EditText urlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pubdetail_at);
        detail = (TaskDetailBean) getIntent().getSerializableExtra(PublishDetailActivity.TASK_DETAIL_KEY);
        titleEdit = (EditText) findViewById(R.id.task_title_edt);
        urlEdit = (EditText) findViewById(R.id.task_url_edt);
        TextView saveView = (TextView) findViewById(R.id.edit_tv);
        saveView.setText("保存");
        saveView.setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_pubdetail)).setOnClickListener(this);
        if (detail != null) {
            titleEdit.setText(detail.siteName);
            urlEdit.setText(detail.url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_pubdetail) {
            finish();
        } else if (detail == null) {
            ToastUtils2.showToast(this, "获取数据失败");
        } else {
            save();
        }
    }

    private void save() {
        String userId = YjbApplication.getInstance().getSpUtil().getUserId();
        SurfEditRequest request = new SurfEditRequest(detail.id, userId, titleEdit.getText().toString().trim(),
                urlEdit.getText().toString().trim(), userId, "Android", "http://traffic.example/api/traffic.php");
        request.setSuccessListener(new SurfEditRequest.SuccessListener() {
            @Override
            public void onSuccess(String msg) {
                ToastUtils2.showToast(ModifyActivity.this, "修改成功");
                finish();
            }
        });
        request.setErrorListener(new SurfEditRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                String message = JsonHelper.getStringField(msg, "message");
                ToastUtils2.showToast(ModifyActivity.this, TextUtils.isEmpty(message) ? "修改失败" : message);
            }
        });
        request.send();
    }
}
