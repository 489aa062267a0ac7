/*
 * Shows a full-screen detail view with a close icon, an icon image and name, remark and message
 * text views, below a spacer sized to the status bar. onCreate inflates the layout and then calls
 * initViews, initContext and bindListeners. initViews sizes the spacer first and then finds the
 * other widgets. bindListeners makes this activity the close icon's click handler, and tapping it
 * finishes the screen.
 */
package com.syvevel.im.peach.activtiy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;

/**
 * 红包详情
 */

public class ReceivePeachActivity extends Activity implements View.OnClickListener {


    private String TAG = "ReceivePeachActivity";
    private Context context;

    private View topView;
    private ImageView closeView, iconView;
    private TextView nameView, remarkView, messageView;
    private ListView listView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_peach);
        initViews();
        initContext();
        bindListeners();

    }

    private void initViews() {
        // The status bar setup runs before the other lookups because it finds the spacer itself,
        // here under the id topView.
        initStatusBar();
        closeView = (ImageView) findViewById(R.id.iv_close);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    private void initContext() {
        context = this;
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);

    }

    /**
     * 设置状态栏
     */
    private void initStatusBar() {
        topView = findViewById(R.id.topView);
        //4.4以上
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            // On API 19 and later the translucent flag lets content sit behind the status bar, so
            // the spacer is set to the status bar height to keep the views below it.
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)  topView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusHeight;
            topView.setLayoutParams(params);
        } else {
            topView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id; the close icon finishes the activity.
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;

        }
    }


}
