/*
 * Wallet settings screen with a portrait layout, a status-bar spacer and the stored local
 * currency, plus entries for changing the payment password, exporting the key and picking a
 * currency. Changing the password is gated. A tap starts a GetAuthInfoPresenter request, and this
 * activity, as its callback, reads the real-name status from the reply. It opens ForgetPayPwdAc
 * only for status "3". The currency choice is read from and written back through
 * SharePreferenceUtil, so the label and stored value agree.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

public class WalletToolActivity extends Activity implements View.OnClickListener, GetAuthInfoCallback {

    private Context context;
    private ImageView backView;
    private TextView localCoinText, modifyPwdView, exportKeyView, deleteWalletView;
    private LinearLayout localCoinLayout;

    private SharePreferenceUtil spUtil;
    /**
     * Holds the running auth-info request; it is cleared on failure, on a parse exception and in
     * the final fallback branch.
     */
    private GetAuthInfoPresenter payPresenter;
    private String TAG = "WalletToolActivity";
    private View topView;
    private String status, authMsg, realName, idNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_wallet_tool);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        topView = (View)findViewById(R.id.top_view);
        backView = (ImageView) findViewById(R.id.iv_back);
        modifyPwdView = (TextView) findViewById(R.id.tv_modify_pwd);
        exportKeyView = (TextView) findViewById(R.id.tv_export_key);
        deleteWalletView = (TextView) findViewById(R.id.tv_delete_wallet);
        localCoinText = (TextView) findViewById(R.id.tv_local_coin);
        localCoinLayout = (LinearLayout) findViewById(R.id.ll_local_coin);

        // Called last in initViews because it resizes topView, which must already be looked up.
        initStatusBar();
    }

    private void initData() {
        context = this;
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Needs spUtil from the line above and localCoinText from initViews, which is why initData
        // runs after initViews.
        localCoinText.setText(spUtil.getLocalCoin());
    }

    private void initListeners() {
        backView.setOnClickListener(this);
        modifyPwdView.setOnClickListener(this);
        exportKeyView.setOnClickListener(this);
        deleteWalletView.setOnClickListener(this);
        localCoinLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_modify_pwd:
                // Builds a new presenter on every tap, passing the user identifier, the user id,
                // the platform name "Android" and the "api/user.php" endpoint. The reply comes
                // back through onAuthInfoLoaded or onAuthInfoFailed.
                payPresenter = new GetAuthInfoPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");
                payPresenter.execute();
                break;
            case R.id.tv_export_key:
                Intent exportKeyIntent = new Intent(this, ExportKeyActivity.class);
                startActivity(exportKeyIntent);
                break;
            case R.id.ll_local_coin:
                CurrencyDialog dialog = new CurrencyDialog(this);
                // Preselects row 0 for CNY and row 1 for USD, matched case-insensitively; any
                // other label leaves the dialog's own default.
                if (localCoinText.getText().toString().equalsIgnoreCase("CNY")) {
                    dialog.setSelectedIndex(0);
                } else if (localCoinText.getText().toString().equalsIgnoreCase("USD")) {
                    dialog.setSelectedIndex(1);
                }
                dialog.setCurrencyListener(new CurrencyDialog.CurrencyListener() {

                    @Override
                    public void onCurrencySelected(String name) {
                        localCoinText.setText(name);
                        // Updating the label and the stored value together keeps the next dialog's
                        // preselection in step with what was saved.
                        spUtil.setLocalCoin(name);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAuthInfoLoaded(String result) {
        try{
            Logger.log(TAG,"showGetAuthInfoSuccess message="+ JsonHelper.getString2(result,"message"));
            // The reply's "data" value is parsed again for each field, so all four fields come
            // from the same nested object.
            status = JsonHelper.getString2(JsonHelper.getString2(result,"data"),"status");
            authMsg = JsonHelper.getString2(JsonHelper.getString2(result,"data"),"auth_msg");
            idNo = JsonHelper.getString2(JsonHelper.getString2(result,"data"),"id_no");
            realName = JsonHelper.getString2(JsonHelper.getString2(result,"data"),"real_name");
            // Statuses 1, 2 and 3 count only when both the real name and the id number are
            // non-empty, and only status 3 with both present opens the password reset screen.
            // Status 4 shows its message whatever the two fields hold.
            if("1".equals(status)&&!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(idNo)){
                ToastUtils2.showToast(this, getResources().getString(R.string.realname_first));
            }else if("2".equals(status)&&!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(idNo)){
                ToastUtils2.showToast(this, getResources().getString(R.string.realname_authent));
            }else if("3".equals(status)&&!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(idNo)) {  //实名认证通过
                Logger.log(TAG, getResources().getString(R.string.realname_through));
                startActivity(new Intent(this,ForgetPayPwdAc.class));
            }else if("4".equals(status)){
                ToastUtils2.showToast(this, getResources().getString(R.string.realname_again));
            }else{
                // Reached for an unknown status, or a known one missing the name or id. For
                // example, status "3" with an empty id_no shows the same message as status "1".
                ToastUtils2.showToast(this, getResources().getString(R.string.realname_first));
                if (payPresenter != null) {
                    payPresenter = null;
                }
            }
        }catch ( Exception e){
            if (payPresenter != null) {
                payPresenter = null;
            }
        }
    }

    @Override
    public void onAuthInfoFailed(String error) {
        // A failed request only drops the presenter reference; the user sees no message.
        try{
            if (payPresenter != null) {
                payPresenter = null;
            }
        }catch ( Exception e){
            if (payPresenter != null) {
                payPresenter = null;
            }
        }
    }

    private void initStatusBar() {
        // From KitKat on, the status bar is made translucent, so topView is shown at exactly the
        // status bar's height to keep the content below it. On older versions topView is hidden.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
        {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度,高度
            lp.height = height;
            topView.setLayoutParams(lp);
    }
    else
    {
        topView.setVisibility(View.GONE);
    }
}
}
