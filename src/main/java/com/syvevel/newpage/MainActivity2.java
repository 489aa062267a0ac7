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
import com.syvevel.im.MainTabMy;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.yjq.MainTabHotFragment;
import com.syvevel.im.server.WSManagerReceiver;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

/**
 * The main screen: the chats tab (recent chats and contacts, MainContactFragment2), the moments
 * tab (MainTabHotFragment) and the "me" tab (MainTabMy). AppStart hands it the recent chats in a
 * Bundle under the extra "lastfirendinfos". It answers the scan/add popup that its fragments open
 * and, after a "932" broadcast, sends the user to log in again.
 */
public class MainActivity2 extends FragmentActivity implements View.OnClickListener, UserInfoCallback,
        GroupCreateCallback2, MainContactFragment2.RecentListener, MainContactFragment2.ContactListener,
        WSManagerReceiver.ReloginCallback {

    private static final String TAG = "MainActivity2";
    private MainContactFragment2 chatsTab;
    private MainTabHotFragment momentsTab;
    private MainTabMy meTab;
    private Fragment currentTab;
    private TextView chatsLabel;
    private TextView momentsLabel;
    private TextView meLabel;
    private TextView unreadBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity2);
        chatsLabel = (TextView) findViewById(R.id.main_tab_chats);
        momentsLabel = (TextView) findViewById(R.id.main_tab_moments);
        meLabel = (TextView) findViewById(R.id.main_tab_me);
        unreadBadge = (TextView) findViewById(R.id.main_tab_unread);
        chatsLabel.setOnClickListener(this);
        momentsLabel.setOnClickListener(this);
        meLabel.setOnClickListener(this);

        chatsTab = new MainContactFragment2();
        chatsTab.setRecentListener(this);
        chatsTab.setContactListener(this);
        chatsTab.setPendingContacts(readRecentChats(getIntent()));
        momentsTab = new MainTabHotFragment();
        meTab = new MainTabMy();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, chatsTab)
                .add(R.id.main_content, momentsTab).hide(momentsTab)
                .add(R.id.main_content, meTab).hide(meTab)
                .commitNow();
        currentTab = chatsTab;
        updateLabels();
        WSManagerReceiver.setCallback(this);
        registerReceiver(logoutReceiver, new IntentFilter("intent_filter_action_switch_account"));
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

    /** The recent chats that AppStart loaded, or null when it opened this screen without them. */
    private ArrayList<GroupMember> readRecentChats(Intent intent) {
        Bundle bundle = intent.getBundleExtra("lastfirendinfos");
        return bundle == null ? null : bundle.<GroupMember>getParcelableArrayList("lastfirendinfos");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Leaving a chat ("chat_type") or opening a notification returns to the chats tab.
        showTab(chatsTab);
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
        switch (v.getId()) {
            case R.id.main_tab_chats:
                showTab(chatsTab);
                break;
            case R.id.main_tab_moments:
                showTab(momentsTab);
                break;
            case R.id.main_tab_me:
                showTab(meTab);
                break;
            default:
                break;
        }
    }

    private void showTab(Fragment tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(currentTab).show(tab).commitNow();
        currentTab.setUserVisibleHint(false);
        tab.setUserVisibleHint(true);
        currentTab = tab;
        updateLabels();
    }

    private void updateLabels() {
        chatsLabel.setTextColor(currentTab == chatsTab ? Color.parseColor("#1296db") : Color.GRAY);
        momentsLabel.setTextColor(currentTab == momentsTab ? Color.parseColor("#1296db") : Color.GRAY);
        meLabel.setTextColor(currentTab == meTab ? Color.parseColor("#1296db") : Color.GRAY);
    }

    /** The unread count of the recent chats, shown on the chats tab. */
    @Override
    public void onRecentSelected(int count) {
        unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadBadge.setText(String.valueOf(count));
    }

    @Override
    public void onContactSelected(int count) {
        onRecentSelected(count);
    }

    /** A scanned user's code: one's own code ends with a toast, any other opens the profile. */
    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        try {
            if (YjbApplication.getInstance().getSpUtil().getUserId().equals(userInfo.getUserId())) {
                ToastUtils2.showToast(this, getResources().getString(R.string.not_add_friend));
            } else {
                Intent intent = new Intent(this, ShowUserInfoActivity.class);
                intent.putExtra("info", userInfo);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /** A scanned group's code found the group: its chat list opens. */
    @Override
    public void onGroupCreateSuccess(String groupSid) {
        startActivity(new Intent(this, GroupChatActivity.class));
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
