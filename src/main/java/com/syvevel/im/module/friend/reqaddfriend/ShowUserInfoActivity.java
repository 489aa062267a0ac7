/*
 * Shows a found user's profile, taken from the Serializable info extra, and offers to start a
 * friend request or open more details. onCreate binds the views, fills them through showUserInfo
 * and wires three buttons. All of this runs inside one try, so an exception at any step, such as a
 * missing extra, leaves the rest of the setup undone. The send and more buttons both close this
 * screen after starting the next one.
 */
package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

public class ShowUserInfoActivity extends Activity {
    private ImageView backView;
    private ImageView moreView;
    private LinearLayout nickLayout;
    private TextView remarkText;
    private TextView nickText;
    private TextView usernameText;
    private TextView ageText;
    private TextView sexText;
    private TextView areaText;
    private TextView signText;
    private Button sendButton;
    private SharePreferenceUtil spUtil;
    private UserInfo userInfo;
    private ImageView headView;
    /**
     * Set from the shown user's id by showUserInfo; the click handlers read userInfo directly
     * instead.
     */
    private String friendId;
    private String TAG = "ShowUserInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs before setContentView, so its effect is in place when the layout is inflated.
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.show_user_info);

        try {
            userInfo = (UserInfo) getIntent().getSerializableExtra("info");
            // With no info extra, toString throws here and the catch skips all view binding and
            // listeners.
            Logger.log(TAG, "_UserInfo=" + userInfo.toString());
            backView = (ImageView) findViewById(R.id.chatting_other_info_back1);
            moreView = (ImageView) findViewById(R.id.chatting_other_info_more1);
            nickLayout = (LinearLayout) findViewById(R.id.lin_chatting_other_nick);
            nickText = (TextView) findViewById(R.id.chatting_other_info_nick1);
            usernameText = (TextView) findViewById(R.id.chatting_other_info_username1);
            remarkText = (TextView) findViewById(R.id.chatting_other_info_remakename1);
            headView = (ImageView) findViewById(R.id.chatting_other_info_head1);
            ageText = (TextView) findViewById(R.id.chatting_other_info_age1);
            sexText = (TextView) findViewById(R.id.chatting_other_info_sex1);
            areaText = (TextView) findViewById(R.id.chatting_other_info_area2);
            signText = (TextView) findViewById(R.id.chatting_other_info_sign1);
            sendButton = (Button) findViewById(R.id.chatting_other_info_send1);
            spUtil = YjbApplication.getInstance().getSpUtil();
            showUserInfo(userInfo);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A request starts only when the username line shows text; showUserInfo
                        // writes an empty string when the user has no username, and then the tap
                        // does nothing.
                        if (!TextUtils.isEmpty(usernameText.getText().toString().trim())) {
                            //不是朋友，则显示给申请信息
                            Intent it = new Intent(ShowUserInfoActivity.this, AddFriendVerify.class);
                            it.putExtra("friend_id", userInfo.getId());

                            startActivity(it);
                            finish();
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });


            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看对方的更多信息
                    Intent intent = new Intent(ShowUserInfoActivity.this, ChattingOtherInfoSet.class);
                    // The details screen takes the id under friend_id2, plus a display name that
                    // falls back from display name to nickname, to username, to empty.
                    intent.putExtra("friend_id2", userInfo.getId());
                    intent.putExtra("user_name", userInfo.getUserName());
                    intent.putExtra("user_name_show", !TextUtils.isEmpty(userInfo.getDisplayName()) ? userInfo.getDisplayName() :
                            (!TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() :
                                    (!TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() : "")));
                    startActivity(intent);
                    finish();
                }
            });

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }

    }

    private void showUserInfo(UserInfo info) {
        try {
            Logger.log(TAG, "--------------------------------");
            // The remark row is always hidden, and the nickname row is hidden when the nickname is
            // empty.
            remarkText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getNickName())) {
                nickText.setText(info.getNickName());
            } else {
                nickLayout.setVisibility(View.GONE);
            }
            friendId = info.getId();
            // Province and city are joined with a tab only when a province exists, and with no
            // province the city is dropped too: province "P" and city "C" give "P\tC", while
            // province "" and city "C" give "".
            areaText.setText(
                    TextUtils.isEmpty(info.getProvince()) ? "" : info.getProvince() + "\t"
                            + (TextUtils.isEmpty(info.getCity()) ? "" : info.getCity()));
            // A non-empty area replaces the province and city text.
            if (!TextUtils.isEmpty(info.getArea())) {
                areaText.setText(info.getArea());
            }
            usernameText.setText(TextUtils.isEmpty(info.getUserName()) ? "" : info.getUserName());
            ageText.setText(TextUtils.isEmpty(info.getAge()) ? "" : info.getAge());
            // Only the exact value "f" shows female; null, empty or any other value shows male.
            sexText.setText("f".equals(info.getSex()) ? getResources().getString(R.string.sex_female)
                    : getResources().getString(R.string.sex_male));
            signText.setText(TextUtils.isEmpty(info.getSignature()) ? "" : info.getSignature());
            // Universal Image Loader loads the head image asynchronously into headView using the
            // shared head options.
            ImageLoader.getInstance().displayImage(info.getHeadImg(), headView, ImageLoaderUtils.buildHeadOptions());
        } catch (Exception e) {
                // An exception stops filling at that field, and the fields already set keep their
                // values.
                Logger.log(TAG, "----showSuccess---" + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (userInfo != null) {
                userInfo = null;
            }
            if (friendId != null) {
                friendId = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


}
