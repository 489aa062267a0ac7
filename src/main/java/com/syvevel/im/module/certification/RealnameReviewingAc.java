/*
 * Shows the masked real name and ID number while the real-name submission is under review.
 * onCreate binds the views, then starts a BindInfoPresenter request keyed by the user id from
 * SharePreferenceUtil. onSuccess reads real_name and IDfication from the JSON reply, masks them
 * and fills the two text views, and onError only logs. It sets no window feature or orientation.
 */
package com.syvevel.im.module.certification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
实名认证审核中
* */
public class RealnameReviewingAc extends Activity implements GetBindInfoCallback {
    private ImageView backButton;
    private TextView nameView;
    private TextView idCardView;
    private TextView callView;
    private String realName;
    private String idNumber;
    private String maskedName;
    private String maskedIdNumber;
    private SharePreferenceUtil spUtil;
    private String logTag = "RealnameReviewingAc";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_reviewing);

        backButton = (ImageView) findViewById(R.id.realname_reviewing_back);
        nameView = (TextView) findViewById(R.id.realname_reviewing_name);
        idCardView = (TextView) findViewById(R.id.realname_reviewing_idcard);
        callView = (TextView) findViewById(R.id.realname_reviewing_call);

        spUtil = YjbApplication.getInstance().getSpUtil();

        // The result arrives through the GetBindInfoCallback methods below.
        BindInfoPresenter bindInfoPresenter = new BindInfoPresenter(this,spUtil.getUserId(),spUtil.getUserId(),"Android","api/user.php");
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
        // Any exception, such as a missing field or a value too short for substring, is swallowed,
        // leaving the views as laid out.
        try {
            realName = JsonHelper.getString2(response,"real_name");
            idNumber = JsonHelper.getString2(response,"IDfication");
            // The masked name is the last character after max(1, n - 4) + 1 stars: a 2-character
            // name gives len -2, the loop never runs, and the result is two stars plus the last
            // character.
            int len = realName.length() -4;
            String star = "*";
            for (int i = 0; i < len -1; i++) {
                star += "*";
            }
            maskedName = "*" + star + realName.substring(realName.length() - 1,realName.length());
            int idLength = idNumber.length();
            // The ID keeps its first two and last two characters around max(1, L - 4) stars, so a
            // 15-character number becomes 2 + 11 + 2 characters.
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
            Logger.log(logTag,"showBindInfoError message=" +message);
        } catch (Exception e) {

        }
    }
}
