package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.adapter.FriendRequestAdapter;
import com.syvevel.im.Presenter.Im.ImAskAddFriendListPresenter;
import com.syvevel.im.Presenter.Im.view.AskAddFriendListView;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * The new-friends screen: the friend requests sent to the user, each to accept or refuse. It opens
 * from the contacts header and from the friend-request notification.
 */
public class ChattingMyFriend extends Activity implements AskAddFriendListView {

    private ListView requestList;
    private ImAskAddFriendListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chatting_my_friend);
        requestList = (ListView) findViewById(R.id.chatting_my_friend_list);
        requestList.setEmptyView(findViewById(R.id.chatting_my_friend_empty));
        findViewById(R.id.chatting_my_friend_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharePreferenceUtil spUtil = YjbApplication.getInstance().getSpUtil();
        if (presenter != null) {
            presenter.stop();
        }
        presenter = new ImAskAddFriendListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onAskAddFriendListSuccess(ArrayList<GroupMember> requests) {
        requestList.setAdapter(new FriendRequestAdapter(this, requests));
    }

    @Override
    public void onAskAddFriendListError(String error) {
        String message = JsonHelper.getString2(error, "message");
        Toast.makeText(this, message == null || message.isEmpty() ? error : message, Toast.LENGTH_SHORT).show();
    }
}
