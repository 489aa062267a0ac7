/*
 * Shows a passed real-name verification. The name and number come from the launching intent's
 * extras, and the label for the number is chosen from the license type in shared preferences. The
 * screen is held in portrait, and its back icon just finishes it.
 */
package com.syvevel.im.module.certification.realname;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class RealnamePassAc extends Activity {
    private TextView name, lictype, licnum;
    private ImageView back;
    private String real_name, id_no;
    private String TAG = RealnamePassAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题栏
        int screenMode = getRequestedOrientation();
        // Portrait is set only when some other orientation is currently requested.
        if (screenMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_realname_pass);
        initViews();
    }

    private void initViews() {
        back=(ImageView)findViewById(R.id.realname_pass_back);
        name = (TextView) findViewById(R.id.realname_pass_name);
        lictype = (TextView) findViewById(R.id.realname_pass_lictype);
        licnum = (TextView) findViewById(R.id.realname_pass_licnum);
        Intent intent = getIntent();
        real_name = intent.getStringExtra("real_name");
        id_no = intent.getStringExtra("id_no");
        name.setText(real_name);
        licnum.setText(id_no);
        // Types 1, 2 and 3 choose the ID, passport and pass labels; any other value leaves the
        // layout's default text. The overseas form stores type 2 before opening this screen.
        if ("1".equals(YjbApplication.getInstance().getSpUtil().getLicType())){
            lictype.setText(getResources().getString(R.string.id_number));
        }
        if ("2".equals(YjbApplication.getInstance().getSpUtil().getLicType())){
            lictype.setText(getResources().getString(R.string.passport_no));
        }
        if ("3".equals(YjbApplication.getInstance().getSpUtil().getLicType())){
            lictype.setText(getResources().getString(R.string.pass_number));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
