/*
 * Shows a list of MyCoin entries handed in by the launching screen, under a status-bar spacer,
 * with a back button that closes the screen. onCreate fixes the window and orientation, then runs
 * initViews, initData and initListeners in that order, because each later step uses views the
 * earlier one found.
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
import android.widget.ListView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;

import java.util.ArrayList;
import java.util.List;

public class AddCoinActivity extends Activity {
    private String tag = "AddCoinActivity";
    private Context context;
    private List<MyCoin> myCoins;
    private View topView;
    private ListView coinListView;
    private AddCoinAdapter adapter;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so this call stays ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_add_coin);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
        coinListView = (ListView) findViewById(R.id.lv_add_coin);
        adjustStatusBar();
    }

    private void initData() {
        context = this;
        myCoins = new ArrayList<>();
        // The caller must pass the list as a serializable extra under "my_coin_list". It is handed
        // straight to AddCoinAdapter.
        myCoins = (List<MyCoin>) getIntent().getSerializableExtra("my_coin_list");
        adapter = new AddCoinAdapter(context, myCoins);
        coinListView.setAdapter(adapter);

    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * On KitKat and later the status bar is made translucent so content draws beneath it, and
     * topView is sized to the bar's height to push the rest of the layout below it. On older
     * releases the spacer is hidden.
     */
    private void adjustStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int barHeight = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = barHeight;
            topView.setLayoutParams(layoutParams);
        } else {
            topView.setVisibility(View.GONE);
        }
    }
}
