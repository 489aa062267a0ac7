/*
 * Shows an input screen with an amount field, a text view, a selector icon and a confirm button,
 * with a spacer at the top that keeps the content below a translucent status bar. onCreate
 * inflates the layout and then calls initViews, initContext and bindListeners in that order.
 * initViews finds the widgets and sizes the spacer, and bindListeners makes this activity the
 * click handler for the back icon, the selector icon and the confirm button. Tapping the back icon
 * closes the screen.
 */
package com.syvevel.im.peach.activtiy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;

public class ApplyYTCActivity extends Activity implements View.OnClickListener {

    private String TAG = "ApplyYTCActivity";
    private Context context;

    private View topView;
    private ImageView backView, selectorView;
    private EditText amountInput;
    private TextView purposeView;
    private Button confirmButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_ytc);
        // initViews must run before bindListeners, because the widget fields stay null until
        // findViewById has filled them.
        initViews();
        initContext();
        bindListeners();

    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backView = (ImageView) findViewById(R.id.iv_back);

        amountInput = (EditText) findViewById(R.id.et_amount);
        purposeView = (TextView) findViewById(R.id.tv_purpose);
        selectorView = (ImageView) findViewById(R.id.iv_selector);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        initStatusBar();
    }

    private void initContext() {
        context = this;

    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        selectorView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置状态栏
     */
    private void initStatusBar() {
        //4.4以上
        if (Build.VERSION.SDK_INT >= 19) {
            // A translucent status bar lets the content draw underneath it, so the spacer is set
            // to the status bar's height to push the rest of the layout down.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) topView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusHeight;
            topView.setLayoutParams(params);
        } else {
            // Before API 19 the status bar is not made translucent and the content already starts
            // below it, so the spacer is hidden.
            topView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by view id; the back icon finishes the activity, and other ids
        // reach no case and do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;


        }
    }
}
