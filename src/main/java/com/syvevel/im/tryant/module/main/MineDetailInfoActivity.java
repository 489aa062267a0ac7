/*
 * Shows the logged-in user's account figures. onCreate binds the views and then sends a user-info
 * request keyed by the stored user name. The success callback parses the "data" object into a
 * UserInfo2 and writes each figure to its view, adding a unit suffix where one applies. On failure
 * the server's message is shown in a toast kept in a field, so onStop can cancel it.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.UserInfoRequest2;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.home.UserInfo2;

public class MineDetailInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MineDetailInfoActivity.class.getSimpleName();
    private ImageView backView;
    private TextView usernameView;
    private TextView totalGoldView;
    private TextView totalRmbView;
    private TextView gradeView;
    private TextView expView;
    private TextView creditView;
    private TextView inviteRewardView;
    private TextView secInviteRewardView;

    /**
     * Rebuilt from scratch on each successful reply and used only as the source for the view
     * texts.
     */
    private UserInfo2 userInfo;

    /**
     * Holds only the latest error toast, so onStop can cancel that toast and no earlier one.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait only when another orientation is requested.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // FLAG_TRANSLUCENT_STATUS needs API 19 (KitKat) or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_mine_detailinfo);
        // Views are bound before the request so the success callback finds its fields set.
        initViews();
        loadUserInfo();
    }

    private void initViews(){
        backView = (ImageView) findViewById(R.id.back_mine);
        usernameView = (TextView) findViewById(R.id.username_tv);
        totalGoldView = (TextView) findViewById(R.id.total_gold_tv);
        totalRmbView = (TextView) findViewById(R.id.total_rmb_tv);
        gradeView = (TextView) findViewById(R.id.user_grade_tv);
        expView = (TextView) findViewById(R.id.user_exp_tv);
        creditView = (TextView) findViewById(R.id.user_credit_tv);
        inviteRewardView = (TextView) findViewById(R.id.invite_reward_tv);
        secInviteRewardView = (TextView) findViewById(R.id.sec_invite_reward_tv);

        backView.setClickable(true);
        backView.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(toast != null){
            toast.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch(viewId){
            case R.id.back_mine:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadUserInfo(){
        // The stored user name is sent both as the user whose info is wanted and as the request's
        // identity, with the platform tag "Android".
        UserInfoRequest2 userInfoRequest = new UserInfoRequest2(YjbApplication.getInstance().getSpUtil().getUserName(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "http://api.example/v1/user.php");
        userInfoRequest.setSuccessListener(new UserInfoRequest2.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    userInfo  = new UserInfo2();

                    // Every field is read from the nested "data" object before any view is
                    // touched, so a parse failure leaves all views unchanged.
                    String data=  JsonHelper.getStringField(response, "data");

                    String username= JsonHelper.getStringField(data, "username");
                    userInfo.username = username;

                    String totalgold= JsonHelper.getStringField(data, "totalgold");
                    userInfo.totalGold = totalgold;

                    String first_gold= JsonHelper.getStringField(data, "first_gold");
                    userInfo.firstGold = first_gold;

                    String money = JsonHelper.getStringField(data, "money");
                    userInfo.money = money;

                    String grade= JsonHelper.getStringField(data, "grade");
                    userInfo.grade = grade;

                    String exper= JsonHelper.getStringField(data, "exper");
                    userInfo.exper= exper;

                    String reputation= JsonHelper.getStringField(data, "reputation");
                    userInfo.reputation = reputation;

                    String direct= JsonHelper.getStringField(data, "direct");
                    userInfo.direct = direct;

                    String indirect= JsonHelper.getStringField(data, "indirect");
                    userInfo.indirect = indirect;

                    usernameView.setText(userInfo.username);
                    // Suffixes are appended by string concatenation; for example a totalgold of
                    // "120" shows as "120金豆", and a null value would show as "null" followed by
                    // the suffix.
                    totalGoldView.setText(userInfo.totalGold+"金豆");
                    totalRmbView.setText(userInfo.money+"元");
                    // Grade and experience are shown as received, with no unit.
                    gradeView.setText(userInfo.grade);
                    expView.setText(userInfo.exper);
                    creditView.setText(userInfo.reputation+"分");
                    inviteRewardView.setText(userInfo.direct+"金豆");
                    secInviteRewardView.setText(userInfo.indirect+"金豆");
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        userInfoRequest.setErrorListener(new UserInfoRequest2.ErrorCallback() {
            @Override public void onFailure(String response) {
                try{
                    // The failure body is expected to be JSON with a "message" field; a body that
                    // fails to parse is only logged and no toast appears.
                    String message = JsonHelper.getStringField(response, "message");
                    toast = Toast.makeText(MineDetailInfoActivity.this, message, Toast.LENGTH_SHORT);
                    toast.show();
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        userInfoRequest.send();
    }
}
