/*
 * Shows the address of the coin passed in the "coin" extra, with a warning and instructions.
 * Tapping the address or the private key text copies that text to the clipboard. onCreate sets up
 * the window, then runs initViews, initData and initListeners in order, because each step uses
 * views or data from the step before.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;

public class PrivateKeyActivity extends Activity implements View.OnClickListener{

    private String TAG = "PrivateKeyActivity";

    private View topView;
    private ImageView backButton;
    private TextView titleText, warningText, instructionText, addressText, privateKeyText;
    private MyCoin coin;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 强制为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* 英文版根的语言*/
        YjbApplication.getInstance().changeAppLanguage();
        // The window feature is requested before super.onCreate and setContentView, since feature
        // requests must come before any content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_key);

        // 获取控件
        initViews();
        // 初始化数据
        initData();
        // 设置监听器
        initListeners();
    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        warningText = (TextView) findViewById(R.id.tv_warnning);
        instructionText = (TextView) findViewById(R.id.tv_instruction);
        addressText = (TextView) findViewById(R.id.tv_coin_address);
        privateKeyText = (TextView) findViewById(R.id.tv_private_key);
        setStatusBarPadding();
    }

    private void initData() {
        context = this;
        // Html.fromHtml colours only the leading warning word; the rest of the text keeps the
        // view's default style.
        warningText.setText(Html.fromHtml("<font color='#BAA070'>注意！</font>拥有私钥就能完全控制该地址的资产，不要分享给任何人"));
        // The "coin" extra must be present. If it is missing, this returns null and the next line
        // throws a NullPointerException.
        coin = (MyCoin) getIntent().getSerializableExtra("coin");
        // getCoinCode holds the JSON "coinname" value that ExportKeyActivity put into the coin.
        titleText.setText(coin.getCoinCode()+"私钥");
        instructionText.setText("以下是"+coin.getCoinCode()+"的地址和私钥,点击可复制");
        addressText.setText(coin.getMarketCap());
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        privateKeyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clipboard is fetched on every click, including back. Each copy takes the text the
        // view shows at that moment.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (view.getId()){
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_coin_address://币地址
                clipboardManager.setText(addressText.getText().toString());
                Toast.makeText(this,getResources().getString(R.string.copy_to),Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_private_key://币私钥
                clipboardManager.setText(privateKeyText.getText().toString());
                Toast.makeText(this,getResources().getString(R.string.copy_to),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 设置状态栏padding值
     */
    private void setStatusBarPadding() {
        // On API 19 and up the status bar is made translucent and topView is sized to its height
        // so the content starts below it. On older versions topView is hidden.
        if (Build.VERSION.SDK_INT >= 19){
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 获取状态栏高度
            int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = statusBarHeight;
            // 设置顶部导航栏布局高度
            topView.setLayoutParams(layoutParams);
        } else {
            topView.setVisibility(View.GONE);
        }
    }
}
