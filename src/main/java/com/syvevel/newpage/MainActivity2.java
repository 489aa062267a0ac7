package com.syvevel.newpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.login.login.LoginActivity;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.server.OfflineMessagePuller;
import com.syvevel.im.server.WSManagerReceiver;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

/**
 * The main screen: the chats tab (recent chats and contacts, MainContactFragment2), the moments
 * tab (MainTabHotFragment), the "me" tab (MainTabMy) and the two manage tabs, money
 * (ManageMoneyFragment) and YJB deals (ManageDealFragment). AppStart hands it the recent chats in a
 * Bundle under the extra "lastfirendinfos", which becomes the chats tab's arguments. The tabs are
 * made from their class names, so a tab whose screens are not in this build is left out. It
 * answers the scan/add popup that its fragments open and, after a "932" broadcast, sends the user
 * to log in again. Opening it starts OfflineMessagePuller, which stores the messages held for the
 * user while logged out.
 */
public class MainActivity2 extends FragmentActivity implements View.OnClickListener, UserInfoCallback,
        GroupCreateCallback2, WSManagerReceiver.ReloginCallback {

    private static final String TAG = "MainActivity2";
    private static final String[] TABS = {"com.syvevel.newpage.MainContactFragment2",
            "com.syvevel.im.module.yjq.MainTabHotFragment", "com.syvevel.im.MainTabMy",
            "com.daltatix.four.manage.money.ManageMoneyFragment", "com.daltatix.four.manage.deal.ManageDealFragment"};
    private final Fragment[] tabs = new Fragment[TABS.length];
    private final TextView[] labels = new TextView[TABS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity2);
        labels[0] = (TextView) findViewById(R.id.main_tab_chats);
        labels[1] = (TextView) findViewById(R.id.main_tab_moments);
        labels[2] = (TextView) findViewById(R.id.main_tab_me);
        labels[3] = (TextView) findViewById(R.id.main_tab_money);
        labels[4] = (TextView) findViewById(R.id.main_tab_deal);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            labels[i].setOnClickListener(this);
            try {
                tabs[i] = getSupportFragmentManager().findFragmentByTag(TABS[i]);
                if (tabs[i] == null) {
                    tabs[i] = Fragment.instantiate(this, TABS[i], i == 0 ? getIntent().getBundleExtra("lastfirendinfos") : null);
                    transaction.add(R.id.main_content, tabs[i], TABS[i]).hide(tabs[i]);
                } else {
                    transaction.hide(tabs[i]);
                }
            } catch (Exception e) {
                Logger.log(TAG, TABS[i] + " is not in this build: " + e);
                labels[i].setVisibility(View.GONE);
            }
        }
        transaction.commitNow();
        showTab(0);
        WSManagerReceiver.setCallback(this);
        registerReceiver(logoutReceiver, new IntentFilter("intent_filter_action_switch_account"));
        // The puller's last argument is the address it posts to (postRelative), as in
        // MessageSenderStub.sendUnreadMsgRequest.
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        new OfflineMessagePuller("1", sp.getUserIdentifier(), sp.getUserId(), "Android", "api/message.php");
    }

    /** Logging out (MainTabSettings) closes the main screen behind the login screen. */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Leaving a chat ("chat_type") or opening a notification returns to the chats tab.
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WsNoticeDispatcher asks the recent chats to reload ("916") while this screen is in front.
        YjbApplication.getInstance().mainActivityforegroud = true;
    }

    @Override
    protected void onPause() {
        YjbApplication.getInstance().mainActivityforegroud = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == current || tabs[index] == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(tabs[current]);
            tabs[current].setUserVisibleHint(false);
        }
        transaction.show(tabs[index]).commitNow();
        tabs[index].setUserVisibleHint(true);
        current = index;
        for (int i = 0; i < labels.length; i++) {
            labels[i].setTextColor(i == index ? Color.parseColor("#1296db") : Color.GRAY);
        }
    }

    /** A scanned user's code: one's own code ends with a toast, any other opens the profile. */
    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        try {
            if (YjbApplication.getInstance().getSpUtil().getUserId().equals(userInfo.getUserId())) {
                ToastUtils2.showToast(this, getResources().getString(R.string.not_add_friend));
            } else {
                Intent intent = new Intent().setClassName(this, "com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity");
                intent.putExtra("info", userInfo);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /** A scanned group's code found the group: the group list opens. */
    @Override
    public void onGroupCreateSuccess(String groupSid) {
        startActivity(new Intent().setClassName(this, "com.syvevel.im.Presenter.Im.group.GroupChatActivity"));
    }

    @Override
    public void onUserInfoFailed(String error) {
        onError(error);
    }

    @Override
    public void onError(String error) {
        if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
            ToastUtils2.showToast(this, getResources().getString(R.string.network_difference));
        } else {
            String message = JsonHelper.getString2(error, "message");
            ToastUtils2.showToast(this, TextUtils.isEmpty(message) ? error : message);
        }
    }

    /** The token expired or the account logged in elsewhere: log in again. */
    @Override
    public void onReloginRequired() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", "relogin");
        startActivity(intent);
        finish();
    }
}
