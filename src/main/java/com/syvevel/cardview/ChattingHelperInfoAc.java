/*
 * Shows the serial number of a card passed in the starting intent, looks up the user bound to that
 * card and offers a bind button. onCreate reads the "card_num" and "card_id" extras; when a serial
 * is present it starts a UserInfoPresenter lookup, whose result comes back through
 * onUserInfoLoaded or onUserInfoFailed. The bind button opens an InputWifiPwdDialog for the card
 * id.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.customView.InputWifiPwdDialog;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;

/**
 * 提分助手群信息
 */
public class ChattingHelperInfoAc extends Activity implements UserInfoCallback {
    private String TAG = "ChattingHelperInfoAc";
    private ImageView backButton;// 返回
    private TextView snView;// SN
    private TextView usernameView;// 经纪人名称
    private Button bindButton;// 绑定
    private String cardId;// 卡id
    private UserInfoPresenter bindPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Locks the screen to portrait; the check skips the request when already portrait.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.chatting_helper_info);
            backButton = (ImageView) findViewById(R.id.chatting_helper_info_back);
            snView = (TextView) findViewById(R.id.chatting_helper_info_sn);
            usernameView = (TextView) findViewById(R.id.chatting_helper_info_username);
            bindButton = (Button) findViewById(R.id.chatting_helper_info_bind);
            Intent intent = getIntent();
            String sn = intent.getStringExtra("card_num");
            cardId = intent.getStringExtra("card_id");
            // Without a serial no lookup is made, so the username view keeps its layout text.
            if (!TextUtils.isEmpty(sn)) {
                snView.setText(sn);
                // 查询绑定用户
                bindPresenter = new UserInfoPresenter(this, sn.trim(),
                        YjbApplication.getInstance().getSpUtil().getUserIdentifier().trim(), "2",
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");
                bindPresenter.loadUserInfo();
            } else {
                snView.setText(getResources().getString(R.string.no));
            }
            // 返回
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChattingHelperInfoAc.this.finish();
                }
            });
            // 绑定
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The card id is passed on as read from the intent, so it is null if
                        // "card_id" was absent.
                        new InputWifiPwdDialog(ChattingHelperInfoAc.this, cardId).show();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo s) {
        try {
            // An empty user name means nobody is bound, shown with the no-binders text.
            if (!TextUtils.isEmpty(s.getUserName())) {
                usernameView.setText(s.getUserName());
            } else {
                usernameView.setText(getResources().getString(R.string.no_binders));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The presenter is released after either outcome; no further lookup is started from
            // this screen.
            if (bindPresenter != null) {
                bindPresenter = null;
            }
        }
    }

    @Override
    public void onUserInfoFailed(String s) {
        try {
            // Failures are only logged; the username view is left unchanged.
            Logger.log(TAG, s);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (bindPresenter != null) {
                bindPresenter = null;
            }
        }
    }

}
