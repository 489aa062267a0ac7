/*
 * Shows a screen with a back icon and a copy-link text view, under a spacer sized to the status
 * bar. onCreate calls the application singleton's changeAppLanguage before setContentView, so any
 * locale change it makes is in place when the layout is inflated. initViews then finds the widgets
 * and sizes the spacer, and bindListeners registers this activity for clicks. Tapping the back
 * icon closes the screen.
 */
package com.syvevel.im.peach.activtiy;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * 区块链查询
 */

public class BlockChainCheckActivity extends Activity implements View.OnClickListener {


    private View topView;
    private ImageView backView;
    private TextView copyLinkView;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_block_chain_check);
        initViews();

        bindListeners();

    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backView = (ImageView) findViewById(R.id.iv_back);
        copyLinkView = (TextView) findViewById(R.id.tv_copy_link);
        initStatusBar();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);

    }

    /**
     * 设置状态栏
     */
    private void initStatusBar() {
        //4.4以上
        if (Build.VERSION.SDK_INT >= 19) {
            // The translucent flag lets content draw behind the status bar, so the spacer takes
            // the status bar height to keep the views below it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) topView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusHeight;
            topView.setLayoutParams(params);
        } else {
            topView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id; only the back icon has a case, and it finishes the
        // activity.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


}
