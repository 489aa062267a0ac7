/*
 * Shows a fixed, portrait-only screen whose only action is a back button that finishes it.
 * onCreate sets the window feature and orientation, applies the app language and sets the layout
 * before it finds any views. On API 19 and up, a top spacer is sized to the translucent status
 * bar.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class KerbTransactionActivity extends Activity {

    private String TAG = "KerbTransactionActivity";

    private View topView;
    private ImageView backButton;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects feature requests once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 强制为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* 英文版根的语言*/
        YjbApplication.getInstance().changeAppLanguage();
        // Set before initViews, which finds topView and backButton in this layout.
        setContentView(R.layout.activity_kerb_transaction);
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
        setStatusBarPadding();
    }

    private void initData() {
        context = this;
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 设置状态栏padding值
     */
    private void setStatusBarPadding() {
        // The translucent flag lets content draw under the status bar, so topView is set to the
        // status bar height to push the rest down. Below API 19 it is hidden.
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
