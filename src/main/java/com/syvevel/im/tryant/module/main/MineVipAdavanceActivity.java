/*
 * Shows the VIP benefits screen and fills in one line with a discount percentage read from the
 * "VIP_PUT_TASK" config value. onCreate sets up the window and views, then fetchConfig sends a
 * ConfigValueFetcher request. Its success callback reads cfg_name, cfg_val and remark from "data"
 * into vipConfig and writes cfg_val as a whole percent into pubOffTextView. The error callback
 * shows the server's "message" as a toast. Back is the only click handled, and it closes the
 * screen.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.home.HomeBanner;
import com.syvevel.im.tryant.request.ConfigValueFetcher;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LogUtils;

public class MineVipAdavanceActivity extends Activity implements View.OnClickListener{
    private ImageView backButton;

    private TextView pubOffTextView;
    private TextView rewardOffTextView;

    private Toast toast;
    private HomeBanner vipConfig;

    private String logTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The translucent status flag only exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(flag);
        }

        setContentView(R.layout.activity_mine_vipadvance);

        initViews();

        fetchConfig("VIP_PUT_TASK");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        pubOffTextView = (TextView) findViewById(R.id.vip_puboff_tv);
        rewardOffTextView = (TextView) findViewById(R.id.vip_rewardoff_tv);

        backButton.setClickable(true);

        backButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Views other than the back button fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.back_mine:
                MineVipAdavanceActivity.this.finish();
                break;
        }
    }

    private void fetchConfig(String configName) {
        ConfigValueFetcher fetcher = new ConfigValueFetcher(configName, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://app.example/api/configure.php");
        fetcher.setSuccessCallback(new ConfigValueFetcher.ConfigValueSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    String data;

                    // The response is read as
                    // {"data":{"cfg_name":...,"cfg_val":...,"remark":...}}; all three fields are
                    // kept in vipConfig, but only cfg_val is shown.
                    data = JsonHelper.getStringField(response,
                            "data");

                    vipConfig = new HomeBanner();
                    vipConfig.cfgName = JsonHelper.getStringField(data,
                            "cfg_name");

                    vipConfig.cfgVal = JsonHelper.getStringField(data,
                            "cfg_val");

                    vipConfig.remark = JsonHelper.getStringField(data,
                            "remark");
                    // cfg_val is treated as a fraction: "0.5" parses to 0.5, times 100 gives 50.0,
                    // and the int cast truncates it to 50, giving "50%". A value that doesn't
                    // parse throws into the catch, and the text stays as it was.
                    pubOffTextView.setText("1、发布任务时，VIP用户发布任务总额优惠 " + ((int)(Float.parseFloat(vipConfig.cfgVal) * 100)) + "%");

                } catch (Exception e) {
                    LogUtils.error(logTag, e.toString());
                }
            }
        });

        fetcher.setErrorCallback(new ConfigValueFetcher.ConfigValueErrorCallback() {
            @Override
            public void onError(String failure) {
                try {
                    // The failure text is read as JSON, and whatever its "message" field yields is
                    // shown as the toast.
                    String data = JsonHelper.getStringField(failure,
                            "message");
                    ToastUtils2.showToast(MineVipAdavanceActivity.this, data);
                } catch (Exception e) {
                    LogUtils.error(logTag, e.toString());
                }
            }
        });

        fetcher.send();
    }
}
