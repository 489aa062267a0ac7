/*
 * Opens the chat screen for one contact. Both methods put the receiver id, avatar URL, user name
 * (under two keys), nick name, display name and a default message into an Intent for
 * ChattingActivity with action "tryant". They then start it for a result with request code 45, so
 * the result returns to the calling activity. The two methods differ only in how they reach the
 * activity.
 */
package com.syvevel.im.navigator;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.ChattingActivity;

import java.lang.ref.WeakReference;

/**
 * @Description: 聊天导航器
 */

public class ChatNavigator {

    public static void startChatting(Activity activity, String recv_id, String headImgUrl, String userName, String nickName, String userNameShow, String defMsg) {

        // The weak reference is read back at once while the parameter still holds the activity, so
        // get() yields that same activity.
        Intent ti = new Intent(new WeakReference<Activity>(activity).get(), ChattingActivity.class);

        ti.putExtra("recv_id", recv_id);
        Logger.debug("ITryant4Sendmsg", "recv_id=" + recv_id);
        ti.putExtra("head_img", headImgUrl);
        ti.putExtra("user_name", userName);
        ti.putExtra("friend_user_name", userName);
        ti.putExtra("nick_name", nickName);
        // The display name falls back from userNameShow to nickName to userName to an empty
        // string, and TextUtils.isEmpty treats null as empty. For example, userNameShow null,
        // nickName "" and userName "u1" give "u1".
        if (TextUtils.isEmpty(userNameShow)) {
            if (!TextUtils.isEmpty(nickName)) {
                userNameShow = nickName;
            } else if (!TextUtils.isEmpty(userName)) {
                userNameShow = userName;
            } else {
                userNameShow = "";
            }
        }
        ti.putExtra("user_name_show", userNameShow);
        ti.putExtra("defMsg", defMsg);
        ti.setAction("tryant");

        new WeakReference<Activity>(activity).get().startActivityForResult(ti, 45);
    }

    public static void startChattingDirect(Activity activity, String recv_id, String headImgUrl, String userName, String nickName, String userNameShow, String defMsg) {

        Intent ti = new Intent(activity, ChattingActivity.class);

        ti.putExtra("recv_id", recv_id);
        Logger.debug("ITryant4Sendmsg", "recv_id=" + recv_id);
        ti.putExtra("head_img", headImgUrl);
        ti.putExtra("user_name", userName);
        ti.putExtra("friend_user_name", userName);
        ti.putExtra("nick_name", nickName);
        if (TextUtils.isEmpty(userNameShow)) {
            if (!TextUtils.isEmpty(nickName)) {
                userNameShow = nickName;
            } else if (!TextUtils.isEmpty(userName)) {
                userNameShow = userName;
            } else {
                userNameShow = "";
            }
        }
        ti.putExtra("user_name_show", userNameShow);
        ti.putExtra("defMsg", defMsg);
        ti.setAction("tryant");

        activity.startActivityForResult(ti, 45);
    }
}
