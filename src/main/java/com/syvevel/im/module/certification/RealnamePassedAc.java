/*
 * Shows the signed-in user's real name and ID number, masked, on a portrait screen with a back
 * button. onCreate binds the views, reads the user id from the shared SharePreferenceUtil and
 * starts one BindInfoPresenter request. The reply reaches onSuccess, which pulls real_name and
 * IDfication from the JSON, masks both into the two text views and swallows any failure, or
 * onError, which only logs.
 */
package com.syvevel.im.module.certification;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.BindInfoPresenter;
import com.syvevel.im.Presenter.view.GetBindInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/*
实名认证通过
* */
public class RealnamePassedAc extends Activity implements GetBindInfoCallback {
    private ImageView backButton;
    private TextView nameView;
    private TextView idCardView;
    private TextView callView;
    private String realName;
    private String idNumber;
    private String maskedName;
    private String maskedIdNumber;
    private SharePreferenceUtil spUtil;
    private String logTag = "RealnamePassedAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(RealnamePassedAc.this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            RealnamePassedAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.realname_passed);

        backButton = (ImageView) findViewById(R.id.realname_passed_back);
        nameView = (TextView) findViewById(R.id.realname_passed_name);
        idCardView = (TextView) findViewById(R.id.realname_passed_icard);
        callView = (TextView) findViewById(R.id.realname_passed_call);

        spUtil = YjbApplication.getInstance().getSpUtil();

        // The reply comes back through onSuccess or onError of GetBindInfoCallback.
        BindInfoPresenter bindInfoPresenter = new BindInfoPresenter(this,spUtil.getUserId(),spUtil.getUserId(),"Android", "api/user.php");
        bindInfoPresenter.bindInfo();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(String response) {

        // A null field, an empty name or an ID shorter than two characters throws here and lands
        // in the empty catch, so the views keep their layout text.
        try {
            realName = JsonHelper.getString2(response,"real_name");
            idNumber = JsonHelper.getString2(response,"IDfication");
            Logger.log(logTag,"realname present=" +(realName != null));
            Logger.log(logTag,"idfication present=" +(idNumber != null));
            // The name keeps only its last character, behind max(1, n - 4) + 1 stars where n is
            // its length: 8 characters give len 4 and star grows to 4, so the result is 5 stars
            // plus the last character; 3 characters give 2 stars plus the last.
            int len = realName.length() -4;
            String star = "*";
            for (int i = 0; i < len -1; i++) {
                star += "*";
            }
            maskedName = "*" + star + realName.substring(realName.length() - 1,realName.length());
            int idLength = idNumber.length();
            // The ID keeps its first two and last two characters with max(1, L - 4) stars between,
            // so an 18-character number stays 18 long (2 + 14 + 2) while a 4-character one grows
            // to 5.
            int idLen = idLength - 4;
            String idMiddle = "*";
            for (int i = 0; i < idLen -1; i++) {
                idMiddle += "*";
            }
            maskedIdNumber = idNumber.substring(0,2) + idMiddle + idNumber.substring(idLength - 2,idLength);
            nameView.setText(maskedName);
            idCardView.setText(maskedIdNumber);

        } catch (Exception e) {

        }

    }

    @Override
    public void onError(String message) {
        try {
            Logger.log(logTag,"showBindInfoError message="+message);
        } catch (Exception e) {

        }
    }
}
