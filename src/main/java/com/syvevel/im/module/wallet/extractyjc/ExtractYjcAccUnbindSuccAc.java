/*
 * Confirmation screen opened after an unbind succeeds; its two controls either just close it or
 * move on to ExtractYjcAc.
 */
package com.syvevel.im.module.wallet.extractyjc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.syvevel.im.R;

public class ExtractYjcAccUnbindSuccAc extends Activity implements View.OnClickListener{

    private Button submitButton;
    private ImageView backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc_acc_unbind_success);
        initViews();
    }

    private void initViews(){
        backButton=(ImageView)findViewById(R.id.extract_coin_accunbind_succ_back);
        submitButton=(Button)findViewById(R.id.extract_coin_accunbind_succ_sub);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.extract_coin_accunbind_succ_back:
                finish();
                break;
            case R.id.extract_coin_accunbind_succ_sub:
                // finish() after startActivity drops this confirmation from the back stack, so
                // back from ExtractYjcAc does not show it again.
                startActivity(new Intent(this, ExtractYjcAc.class));
                finish();
                break;
        }
    }
}
