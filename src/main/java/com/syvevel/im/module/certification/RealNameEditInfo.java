/*
 * First step of real-name verification. The user enters a name and an ID number; once these pass
 * the checks, both trimmed values go to RealNamePhoto as extras and this screen closes. The
 * activity is also the callback for setting and fetching auth info. A successful set starts a
 * status query for the stored user, and the loaded status picks which result screen the dialog
 * button opens. Each callback drops its presenter reference whether or not parsing throws, and
 * failures show the response's message field as a toast.
 */
package com.syvevel.im.module.certification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.PhoneUtil;
import com.tools.ToastDialog;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.SetAuthTask;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.view.SetAuthCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class RealNameEditInfo extends Activity implements SetAuthCallback, GetAuthInfoCallback {
	private Button nextButton;
	private SharePreferenceUtil spUtil;
	private EditText nameEdit;
	private EditText idEdit;
	private ImageView backView;
	private ToastDialog progressDialog;
	private SetAuthTask setAuthPresenter;
	private String TAG = "RealNameEditInfo";
	private GetAuthInfoPresenter getAuthPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_realname_two);
		nameEdit = (EditText) findViewById(R.id.main_tab_realname_name);
		idEdit = (EditText) findViewById(R.id.main_tab_realname_idfication);
		nextButton = (Button) findViewById(R.id.main_tab_realname_two_next);
		backView = (ImageView) findViewById(R.id.main_tab_realname_two_back);
		spUtil = YjbApplication.getInstance().getSpUtil();

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, so an empty name is
				// reported even when the ID is also empty or invalid.
				if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
					showDialog(RealNameEditInfo.this.getResources().getString(R.string.input_real_name));
				}else if(TextUtils.isEmpty(idEdit.getText().toString().trim())){
					showDialog(RealNameEditInfo.this.getResources().getString(R.string.enter_id_number));
				}else if(!PhoneUtil.isIdCardNumber(idEdit.getText().toString().trim())){
					showDialog(RealNameEditInfo.this.getResources().getString(R.string.wrong_id));
				}else{
					// This is a static flag on the application, set before the photo screen
					// starts; it stays true after this activity finishes.
					YjbApplication.isFromRealNameEditInfo = true;
					Intent intent = new Intent(RealNameEditInfo.this,RealNamePhoto.class);
					intent.putExtra("real_name",nameEdit.getText().toString().trim());
					intent.putExtra("idfication",idEdit.getText().toString().trim());
					startActivity(intent);
					finish();
				}
			}
		});

	}

	/**
	 * Each call builds a new ToastDialog and replaces the field, so only the latest dialog stays
	 * referenced.
	 */
	private void showDialog(String msg) {
		progressDialog = new ToastDialog(RealNameEditInfo.this, msg);
		progressDialog.show();
	}

	@Override
	public void onSuccess(String data) {
		try {
			Logger.log(TAG, "showSetAuthInfoSuccess message="
					+ JsonHelper.getString2(data, "message"));
			// The query uses the user identifier and id held in shared preferences, and passes
			// this activity as the callback for the result.
			getAuthPresenter = new GetAuthInfoPresenter(this,
					spUtil.getUserIdentifier(), spUtil.getUserId(),
					"Android", "api/user.php");
			getAuthPresenter.execute();
			if(setAuthPresenter != null)
				setAuthPresenter = null;
		} catch (Exception e) {
			e.printStackTrace();
			if(setAuthPresenter != null)
				setAuthPresenter = null;
		}

	}

	@Override
	public void onError(String data) {
		try {
			Toast.makeText(this, JsonHelper.getString2(data, "message"),
					Toast.LENGTH_SHORT).show();
			if(setAuthPresenter != null)
				setAuthPresenter = null;
		} catch (Exception e) {
			if(setAuthPresenter != null)
				setAuthPresenter = null;
		}

	}

	@Override
	public void onAuthInfoLoaded(String data) {
		try {
			Logger.log(TAG, "showGetAuthInfoSuccess message="
					+ JsonHelper.getString2(data, "message"));
			// The status is read from the nested data object; for example, data {"status":"3"}
			// makes the button open RealnamePassedAc.
			final String status = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "status");
			String id_no = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "id_no");
			View view = getLayoutInflater().inflate(R.layout.realname_dialog,null);
			Button btn = (Button)view.findViewById(R.id.realname_dialog_sub);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any other status, or a missing one, leaves the button with no effect and the
					// dialog open.
					if("2".equals(status)){//审核中
						Intent intent = new Intent(RealNameEditInfo.this,RealnameReviewingAc.class);
						startActivity(intent);
						finish();
					}if("3".equals(status)){//审核通过
					Intent intent = new Intent(RealNameEditInfo.this,RealnamePassedAc.class);
					startActivity(intent);
					finish();
				}if("4".equals(status)){//不通过
					startActivity(new Intent(RealNameEditInfo.this, RealnameRerunAc.class));
					finish();
				}
				}
			});
			Dialog dialog = new Dialog(this);
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// ColorDrawable(0) makes the window background fully transparent, so only the inflated
			// layout shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(Gravity.CENTER);
			window.setAttributes(lp);
			dialog.setContentView(view);

			if(getAuthPresenter != null)
				getAuthPresenter = null;
		} catch (Exception e) {
			e.printStackTrace();
			if(getAuthPresenter != null)
				getAuthPresenter = null;
		}
	}

	@Override
	public void onAuthInfoFailed(String data) {
		try {

			// If the message field cannot be read, the exception skips the toast silently.
			Toast.makeText(this, JsonHelper.getString2(data, "message"),
					Toast.LENGTH_SHORT).show();
			if(getAuthPresenter != null)
				getAuthPresenter = null;
		} catch (Exception e) {
			if(getAuthPresenter != null)
				getAuthPresenter = null;
		}
	}
}
