/*
 * Lets the user enter an amount, a number of people and a remark, and keeps a total line equal to
 * amount times people. onCreate applies the app language through the application singleton before
 * inflating the layout. initViews finds the widgets and sizes the status-bar spacer, and
 * bindListeners attaches click handling and one text watcher to each numeric field. Both watchers
 * run the same calculation through parseCount, so editing either field refreshes the total.
 * Tapping the back icon closes the screen.
 */
package com.syvevel.im.peach.activtiy;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * 发红包
 */

public class SendPeachActivity extends Activity implements View.OnClickListener {


    private View topView;
    private ImageView backView;
    private EditText amountEdit, peopleNumEdit, remarkEdit;
    private TextView totalView;
    private Button confirmButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_send_peach);
        initViews();

        bindListeners();

    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backView = (ImageView) findViewById(R.id.iv_back);
        amountEdit = (EditText) findViewById(R.id.et_num);
        peopleNumEdit = (EditText) findViewById(R.id.et_people_num);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        totalView = (TextView) findViewById(R.id.tv_total);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        initStatusBar();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Each numeric field gets its own watcher, and each one reads both fields, so the total is
        // right no matter which field was edited last.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the total from both fields whenever either one changes; an empty
                // field counts as 0. For example, amount "5" and people "3" show "15 亚特币".
                // Text that is not a whole number within int range counts as 0. The product uses
                // long arithmetic, so it does not wrap.
                int amount = parseCount(amountEdit);
                int num = parseCount(peopleNumEdit);
                totalView.setText((long) amount * num + " 亚特币");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The people-count watcher repeats the amount watcher's calculation. onTextChanged fires
        // after the text has already changed, so getText here returns the new value.
        peopleNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int amount = parseCount(amountEdit);
                int num = parseCount(peopleNumEdit);
                totalView.setText((long) amount * num + " 亚特币");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Turns a field's text into an int. Empty text gives 0, and so does any text that
     * Integer.parseInt rejects, such as "2.5", "abc" or "3000000000", which is past the int
     * maximum. Integer.parseInt accepts a leading sign, so "+4" gives 4 and "-3" gives -3.
     */
    private int parseCount(EditText edit) {
        String text = edit.getText().toString();
        try {
            return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 设置状态栏
     */
    private void initStatusBar() {
        //4.4以上
        if (Build.VERSION.SDK_INT >= 19) {
            // With the status bar translucent, the spacer takes the status bar height so the form
            // starts below it.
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
        // Clicks are matched by view id; the back icon finishes the activity.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


}
