/*
 * Shows a read-only under-review screen in portrait with no title bar. The name and number come
 * from the real_name and id_no extras, the document-type label comes from the lic type kept in
 * preferences, and the back icon finishes the activity.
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

public class RealnameUnderReviewAc extends Activity {

	private ImageView backButton;
	private TextView nameView;
	private TextView typeView;
	private TextView numberView;
	private String realName;
	private String idNo;
	private String tag = RealnameUnderReviewAc.class.getSimpleName();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Forces portrait only when a different orientation was requested.
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.layout_realname_under_review);
		initViews();
	}

	private void initViews(){
		backButton = (ImageView)findViewById(R.id.realname_under_review_back);
		nameView = (TextView)findViewById(R.id.realname_under_review_name);
		typeView = (TextView)findViewById(R.id.realname_under_review_lictype);
		numberView = (TextView)findViewById(R.id.realname_under_review_licnum);
		Intent intent = getIntent();
		realName = intent.getStringExtra("real_name");
		idNo = intent.getStringExtra("id_no");
		nameView.setText(realName);
		numberView.setText(idNo);
		//1：身份证，2：护照，3：通行证
		if ("1".equals(YjbApplication.getInstance().getSpUtil().getLicType())){
			typeView.setText(getResources().getString(R.string.id_number));
		}
		if ("2".equals(YjbApplication.getInstance().getSpUtil().getLicType())){
			typeView.setText(getResources().getString(R.string.passport_no));
		}
		if ("3".equals(YjbApplication.getInstance().getSpUtil().getLicType())){
			typeView.setText(getResources().getString(R.string.pass_number));
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RealnameUnderReviewAc.this.finish();
			}
		});
	}
}
