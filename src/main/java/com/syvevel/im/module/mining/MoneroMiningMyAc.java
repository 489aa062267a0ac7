/*
 * Shows the user's mining account: balance, total, system reward, amount withdrawn and two rates.
 * onCreate fixes the window to portrait with no title, applies the app language, inflates the
 * layout and wires clicks. It then starts two requests: ApiRequest to api/coinhive.php, whose
 * success fills the text views, and GetPhoneGoldValRequest to api/user.php, whose success stores
 * status and down_url in fields. Refresh reruns only the first request, and onResume reruns the
 * second, so on first launch user info is requested from both onCreate and onResume.
 */
package com.syvevel.im.module.mining;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.async.ApiRequest;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.extractmonero.ExtractMoneroAc;
import com.syvevel.im.module.mining.extractmonero.ExtractMoneroDeListAc;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.net.GetPhoneGoldValRequest;

public class MoneroMiningMyAc extends Activity implements View.OnClickListener{

    private String tag = MoneroMiningMyAc.class.getSimpleName();

    // 定义返回图片按钮
    private ImageView backButton;

    // 定义刷新图片按钮
    private ImageView refreshButton;

    // 定义查看明细文本框
    private TextView detailText;

    // 定义余额文本框
    private TextView balanceText;

    // 定义挖矿文本框
    private TextView miningText;

    // 定义奖励文本框
    private TextView rewardText;

    // 定义已提现文本框
    private TextView payText;

    // 定义提取至账户按钮
    private Button extractButton;

    // 定义汇率  xmr/hashes
    private TextView xmrText;

    // 定义汇率  usd
    private TextView usdText;

    // 创建加载对话框
    private LoadingDialog2 loadingDialog;

    // 创建请求
    private PopupWindow popupWindow;
    private ApiRequest coinhiveRequest;
    private GetPhoneGoldValRequest userRequest;

    private String status;

    private String downUrl;
    private boolean enabled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 国际化
        YjbApplication.getInstance().changeAppLanguage();

        // Comes after requestWindowFeature, which Android requires before content is set, and
        // after the language change, so that change is in effect when the layout is inflated.
        setContentView(R.layout.layout_mining_monero_my);

        // 控件初始化
        initViews();

        // The two loads are independent; the user-info request does not wait for the mining data.
        loadMiningData();

        loadUserInfo();

    }
    /**
     * All four clickable views route to onClick, which dispatches on the view id.
     */
    private void initViews() {
        backButton       = (ImageView) findViewById(R.id.mining_menero_my_return);
        refreshButton    = (ImageView) findViewById(R.id.mining_menero_my_refresh);
        detailText       = (TextView)   findViewById(R.id.mining_menero_my_detail);
        balanceText      = (TextView)   findViewById(R.id.mining_menero_my_balance);
        miningText       = (TextView)   findViewById(R.id.mining_menero_my_ming);
        rewardText       = (TextView)   findViewById(R.id.mining_menero_my_reward);
        payText          = (TextView)   findViewById(R.id.mining_menero_my_pay);
        extractButton    = (Button)   findViewById(R.id.mining_menero_my_extract);
        xmrText          = (TextView)   findViewById(R.id.mining_menero_my_xmr);
        usdText          = (TextView)   findViewById(R.id.mining_menero_my_usd);

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        detailText.setOnClickListener(this);
        extractButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Detail and extract open other activities without extras and keep this one on the
            // back stack. Returning triggers onResume, which reloads user info but not the mining
            // figures.
            case R.id.mining_menero_my_detail:
                // 查看明细
                Intent detailIntent = new Intent(MoneroMiningMyAc.this, ExtractMoneroDeListAc.class);
                startActivity(detailIntent);
                break;
            case R.id.mining_menero_my_extract:
                // 提取到账户
                Intent ac = new Intent(MoneroMiningMyAc.this, ExtractMoneroAc.class);
                startActivity(ac);
                break;
            // Refresh reloads only the mining data; user info is refreshed through onResume.
            case R.id.mining_menero_my_refresh:
                // 刷新
                loadMiningData();
                break;
            case R.id.mining_menero_my_return:
                //返回
                finish();
                break;
        }

    }
    //加载挖矿中的数据
    private void loadMiningData() {
        // 加载对话框
        loadingDialog = new LoadingDialog2(this);
        // Each call builds a new dialog and a new request and overwrites both fields. The
        // callbacks read the field, so any callback dismisses whichever dialog is current, and
        // onDestroy can only cancel the latest request.
        loadingDialog.setMessage("加载中,请稍后...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // The request carries the stored user identifier, user id and token.
        coinhiveRequest = new ApiRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getToken(),
                "api/coinhive.php");
        coinhiveRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissing comes first so the dialog closes even if parsing fails later. The
                // catch dismisses again in case the failure came before or during that step.
                try {
                    // 消除加载对话框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Values are read as strings from the nested data object. Only balance_exc,
                    // total_exc, sys_reward, withdrawn_exc, payoutPer1MHashes and xmrToUsd reach
                    // the screen. For example, an xmrToUsd of "150" makes the USD line read
                    // 1xmr=150USD.
                    String info       = JsonHelper.getString2(response, "data");
                    String total = JsonHelper.getString2(info, "total");
                    String withdrawn = JsonHelper.getString2(info, "withdrawn");
                    String balance = JsonHelper.getString2(info, "balance");
                    String xmrToUsd = JsonHelper.getString2(info, "xmrToUsd");
                    String payoutPer1MHashes = JsonHelper.getString2(info, "payoutPer1MHashes");
                    String balance_exc = JsonHelper.getString2(info, "balance_exc");
                    String total_exc = JsonHelper.getString2(info, "total_exc");
                    String withdrawn_exc = JsonHelper.getString2(info, "withdrawn_exc");
                    String withdrawn_exc_usd = JsonHelper.getString2(info, "withdrawn_exc_usd");
                    String balance_xmr = JsonHelper.getString2(info, "balance_xmr");
                    String sys_reward = JsonHelper.getString2(info, "sys_reward");

                    // 余额
                    balanceText.setText(balance_exc);

                    // 总哈希
                    miningText.setText(total_exc);

                    // 系统奖励
                    rewardText.setText(sys_reward);

                    // 已提现
                    payText.setText(withdrawn_exc);

                    // 汇率
                    xmrText.setText("汇率：" + payoutPer1MHashes + "xmr/mHashes");

                    // 汇率
                    usdText.setText("1xmr=" + xmrToUsd + "USD");
                } catch (Exception e) {
                    e.printStackTrace();
                    // 消除加载对话框
                    Logger.log(tag, "onSuccess Exception=" + e.toString());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        coinhiveRequest.setFailureListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onFailure(String response) {
                try {
                    // Shows the server's message field as a toast, then dismisses the dialog. If
                    // reading the message throws, the catch still dismisses it.
                    Toast.makeText(MoneroMiningMyAc.this, JsonHelper.getString2(response, "message"),Toast.LENGTH_SHORT).show();
                    // 消除加载对话框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 消除加载对话框
                    Logger.log(tag, "onError Exception=" + e.toString());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        coinhiveRequest.startRequest();
    }

    private void loadUserInfo() {

        // Requests user info with the fixed arguments "2" and "Android". The parsed status and
        // down_url are kept in fields.
        userRequest = new GetPhoneGoldValRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),"2",
                YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/user.php");

        userRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String jsonObject) {
                try {
                    String info     = JsonHelper.getString2(jsonObject, "data");
                    String min_gold = JsonHelper.getString2(info, "min_gold");
                    status = JsonHelper.getString2(info, "status");
                    downUrl    = JsonHelper.getString2(info, "down_url");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onSuccess Exception=" + e.toString());
                }
            }
        });
        userRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {
            @Override
            public void onError(String string) {
                try {
                    // A failure is only logged; nothing on screen changes.
                    Logger.log(tag, "setError message=" + JsonHelper.getString2(string, "message"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "setError Exception=" + e.toString());
                }

            }
        });
        userRequest.startRequest();
    }

    protected void onResume() {
        // 恢复
        super.onResume();

        try {
            // Wrapped so that a failure while building or starting the request is logged rather
            // than thrown from onResume. Each resume creates a new request and overwrites
            // userRequest.
            loadUserInfo();
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // 销毁
        super.onDestroy();

        // Cancels both requests, nulls their fields and dismisses the dialog. Any exception is
        // logged instead of escaping onDestroy.
        try {
            // 取消联网请求
            if (coinhiveRequest != null) {
                coinhiveRequest.cancelRequest();
                coinhiveRequest = null;
            }

            // 取消联网请求
            if (userRequest != null) {
                userRequest.cancelRequest();
                userRequest = null;
            }
            // 销毁对话框
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "onDestroy Exception=" + e.toString());
        }
    }

}
