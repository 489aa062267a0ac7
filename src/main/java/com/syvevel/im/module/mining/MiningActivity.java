/*
 * Shows a portrait, title-less menu of two mining options and opens the matching screen. A tap on
 * either the row or its button goes to YjcMiningAc or MoneroMiningAc, passing the stored user
 * name, user id and API token as extras; YjcMiningAc also gets a mode extra. showMoneroDialog
 * offers a confirm-and-cancel dialog that leads to MoneroMiningAc.
 */
package com.syvevel.im.module.mining;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class MiningActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;

    private RelativeLayout yjcMiningLayout;
    private RelativeLayout btcMiningLayout;
    private Button yjcMiningButton;
    private Button btcMiningButton;

    private String className = MiningActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android enforces by
        // throwing.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait, and calls setRequestedOrientation only when a different orientation is
        // requested.
        if (MiningActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            MiningActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs before the layout is inflated, so whatever it changes is already in place when the
        // views are built.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_mining_ac);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_mining_back);
        yjcMiningLayout = (RelativeLayout) findViewById(R.id.rl_minint_yjc);
        btcMiningLayout = (RelativeLayout) findViewById(R.id.rl_minint_btc);
        yjcMiningButton = (Button) findViewById(R.id.btn_minint_yjc);
        btcMiningButton = (Button) findViewById(R.id.btn_minint_btc);

        backButton.setOnClickListener(this);
        yjcMiningLayout.setOnClickListener(this);
        btcMiningLayout.setOnClickListener(this);
        yjcMiningButton.setOnClickListener(this);
        btcMiningButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mining_back:
                finish();
                break;
            // Each row and its button share a case, so either tap opens the same screen.
            case R.id.rl_minint_yjc:
            case R.id.btn_minint_yjc:
                Intent intent = new Intent(this, YjcMiningAc.class);
                intent.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserName());
                intent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserId());
                intent.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getApiToken());
                // Only this screen receives a mode extra; both targets take the same user fields
                // from the stored session.
                intent.putExtra("mode", "0");
                startActivity(intent);
                break;
            case R.id.rl_minint_btc:
            case R.id.btn_minint_btc:
                Intent intent1 = new Intent(this, MoneroMiningAc.class);
                intent1.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserName());
                intent1.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserId());
                intent1.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getApiToken());
                startActivity(intent1);
                break;
        }
    }

    /**
     * Shows a centred dialog with a transparent window; cancel only closes it, while confirm
     * closes it and opens MoneroMiningAc with the same three extras as the btc row.
     */
    private void showMoneroDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.layout_mining_monero_dialog, null);
        Button cancel = (Button) dialogView.findViewById(R.id.btc_mining_dialog_cancle);
        Button sub = (Button) dialogView.findViewById(R.id.btc_mining_dialog_sub);
        final Dialog dialog = new Dialog(this);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);

        window.setAttributes(wl);
        dialog.setContentView(dialogView);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(MiningActivity.this, MoneroMiningAc.class);
                intent.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserName());
                intent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserId());
                intent.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getApiToken());
                startActivity(intent);
            }
        });
    }

}
