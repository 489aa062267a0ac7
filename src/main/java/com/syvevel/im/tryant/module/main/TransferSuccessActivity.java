/*
 * Confirmation screen shown after a transfer, with a single close image that finishes the
 * activity. onCreate removes the title bar and locks portrait before setContentView. It adds a
 * translucent status bar on API 19 and up and then binds the close image.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;

public class TransferSuccessActivity extends Activity implements View.OnClickListener {
    private ImageView closeImg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before setContentView, or Android throws when the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_transfer_success);

        initViews();
    }
    private void initViews(){
        closeImg=findViewById(R.id.close_img);

        closeImg.setClickable(true);
        closeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No result is set before finish(), so whatever started this screen receives
            // RESULT_CANCELED.
            case R.id.close_img:
                finish();
                break;
        }
    }
}
