package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.module.common.WebViewActivity;
import com.syvevel.im.tryant.request.HelpDocRequest;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 帮助中心: asks the server for the help document's address (get_helpdoc_url) and opens it in the
 * web page screen. A failure shows a toast and closes.
 */
public class HelpCenterActivity extends Activity {
    private static final String TAG = HelpCenterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpDocRequest request = new HelpDocRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://tasks.example/api/help.php");
        request.setSuccessCallback(new HelpDocRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonHelper.getStringField(result, "data");
                    Intent intent = new Intent(HelpCenterActivity.this, WebViewActivity.class);
                    intent.putExtra("url", JsonHelper.getStringField(data, "url"));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                finish();
            }
        });
        request.setFailureCallback(new HelpDocRequest.FailureCallback() {
            @Override
            public void onFailure(String failure) {
                ToastUtils2.showToast(HelpCenterActivity.this, "获取帮助文档失败");
                finish();
            }
        });
        request.start();
    }
}
