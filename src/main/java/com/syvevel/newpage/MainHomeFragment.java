package com.syvevel.newpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.cardview.ChattingYjbCardAc;
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.Presenter.GetCardMsgPresenter;
import com.syvevel.im.Presenter.Im.ImMsgFetchPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * The recent chats page of MainContactFragment2. It shows the list that AppStart loaded and
 * reloads it through LastFriendPresenter (with each chat's unread count and draft) each time it is
 * shown, when a "916" broadcast asks for it, when a "915" broadcast announces a friend's message
 * (which it fetches and stores first) and when a chat reports its last message (a stored one
 * becomes the chat's row) or the draft left in it (the chats' message listeners). It reports the
 * unread total to its listeners and opens a chat on a tap: chat type "2" is a group chat, "3" a
 * YJB card's chat, any other a single chat. A row shows the name, the last message (or "[草稿]"
 * and the draft; a red packet as "[赢金宝红包]"), its time and the unread count. A "916" that
 * names a card's message fetches it into the card's row first.
 */
public class MainHomeFragment extends Fragment implements RecentListView, ChattingActivity.MessageListener,
        ChattingActivity2.MessageListener {

    private static final String TAG = "MainHomeFragment";
    private final ArrayList<GroupMember> chats = new ArrayList<>();
    private ArrayAdapter<GroupMember> adapter;
    private LastFriendPresenter presenter;
    private UnreadCountListener unreadCountListener;
    private UnreadDecreaseListener unreadDecreaseListener;

    public interface UnreadCountListener {
        void onUnreadCountChanged(int count);
    }

    public interface UnreadDecreaseListener {
        void onUnreadDecreased(int count);
    }

    public void setUnreadCountListener(UnreadCountListener listener) {
        this.unreadCountListener = listener;
    }

    public void setUnreadDecreaseListener(UnreadDecreaseListener listener) {
        this.unreadDecreaseListener = listener;
    }

    /** The list loaded before this page was shown, so it appears before the table is read. */
    public void setLoadedChatInfos(ArrayList<GroupMember> infos) {
        chats.clear();
        if (infos != null) {
            chats.addAll(infos);
        }
        if (adapter != null) {
            showChats();
        }
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message_id") == null) {
                reload();
                return;
            }
            // A card's message (recv_id: the card, message_id): fetched as IMpushService fetches a
            // "913" one, it becomes the card chat's row.
            final SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
            GetCardMsgPresenter fetch = new GetCardMsgPresenter(null, sp.getUserId(), intent.getStringExtra("recv_id"),
                    sp.getToken(), "Android", "api/message.php", intent.getStringExtra("message_id"), true);
            fetch.setListener(new GetCardMsgPresenter.CardMsgListener() {
                @Override
                public void onSuccess(ChatMessage message) {
                    YjbApplication.messageDao.updateSession(sp.getUserId(), message);
                    reload();
                }

                @Override
                public void onError(String error) {
                    showError(error);
                }
            });
            fetch.requestCardMsg();
        }
    };

    /**
     * A friend's message while the main screen is in front ("915", recv_id and message_id): fetched
     * as IMpushService fetches a "901" message, stored unread with its chat's row, and the list
     * reloads, without a notification.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
            ImMsgFetchPresenter fetch = new ImMsgFetchPresenter(sp.getUserId(), intent.getStringExtra("recv_id"), "1",
                    sp.getToken(), sp.getDeviceType(), "api/message.php", false, intent.getStringExtra("message_id"));
            fetch.setPrimaryListener(new ImMsgFetchPresenter.GroupMessageListener() {
                @Override
                public void onMessage(ChatMessage message) {
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), sp.getUserId());
                    }
                    if (YjbApplication.messageDao.saveMessage(sp.getUserId(), message)) {
                        YjbApplication.messageDao.updateSession(sp.getUserId(), message);
                    }
                    onMessageAdded(message);
                }

                @Override
                public void onError(String error) {
                    showError(error);
                }
            });
            fetch.fetchMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.main_home_list);
        adapter = new ArrayAdapter<GroupMember>(getActivity(), R.layout.main_home_item, new ArrayList<GroupMember>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.main_home_item, parent, false);
                GroupMember chat = getItem(position);
                ((TextView) row.findViewById(R.id.main_home_name)).setText(displayName(chat));
                // A red packet's row holds the packet's id: it is worded as the app's notices word
                // a packet (IMpushService), unless a draft stands in its place.
                boolean packet = "6".equals(chat.getMsgType())
                        && !YjbApplication.getInstance().mDrafts.containsKey(chat.getTargetId());
                ((TextView) row.findViewById(R.id.main_home_content)).setText(packet ? "[赢金宝红包]" : chat.getContent());
                ((TextView) row.findViewById(R.id.main_home_time)).setText(chat.getTime());
                TextView unread = (TextView) row.findViewById(R.id.main_home_unread);
                boolean none = TextUtils.isEmpty(chat.getUnreadCount()) || "0".equals(chat.getUnreadCount());
                unread.setText(chat.getUnreadCount());
                unread.setVisibility(none ? View.GONE : View.VISIBLE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.main_home_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openChat(chats.get(position));
            }
        });
        showChats();
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("916"));
        getActivity().registerReceiver(messageReceiver, new IntentFilter("915"));
        ChattingActivity.setMessageListener(this);
        ChattingActivity2.setMessageListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(messageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onMessageAdded(ChatMessage msg) {
        // The chat's last message, when stored (sent or received, not a draft), becomes its row.
        String userId = YjbApplication.getInstance().getSpUtil().getUserId();
        if (YjbApplication.messageDao != null && YjbApplication.messageDao.hasMessage(userId, msg)) {
            YjbApplication.messageDao.updateRecentMessage(userId, msg);
        }
        View view = getView();
        if (view != null) {
            view.post(this::reload);
        }
    }

    @Override
    public void onMessageRemoved(ChatMessage msg) {
        onMessageAdded(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat: its draft and the messages read or received since show.
        reload();
    }

    private void reload() {
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        presenter.fetch();
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> list) {
        if (isAdded()) {
            setLoadedChatInfos(list);
        }
    }

    @Override
    public void showError(String error) {
        Logger.log(TAG, "recent chats not loaded: " + error);
    }

    private void showChats() {
        adapter.clear();
        adapter.addAll(chats);
        adapter.notifyDataSetChanged();
        if (unreadCountListener != null && YjbApplication.messageDao != null) {
            unreadCountListener.onUnreadCountChanged(YjbApplication.messageDao.getUnreadTotal());
        }
    }

    private String displayName(GroupMember chat) {
        if ("2".equals(chat.getChatType()) && !TextUtils.isEmpty(chat.getGroupName())) {
            return chat.getGroupName();
        }
        // The friend's name to show, which the list's loader puts (a sent message's row holds the
        // user's own nick).
        if (!TextUtils.isEmpty(chat.getUserName())) {
            return chat.getUserName();
        }
        if (!TextUtils.isEmpty(chat.getRemark())) {
            return chat.getRemark();
        }
        if (!TextUtils.isEmpty(chat.getNickName())) {
            return chat.getNickName();
        }
        return chat.getRecvId();
    }

    private void openChat(GroupMember chat) {
        Intent intent;
        if ("2".equals(chat.getChatType())) {
            intent = new Intent(getActivity(), ChattingActivity2.class);
            intent.putExtra("user_name", chat.getGroupName());
        } else {
            intent = new Intent(getActivity(), "3".equals(chat.getChatType()) ? ChattingYjbCardAc.class : ChattingActivity.class);
            intent.putExtra("user_name", chat.getUserName());
            intent.putExtra("friend_user_name", chat.getFriendUserName());
            intent.putExtra("nick_name", chat.getNickName());
            intent.putExtra("user_name_show", displayName(chat));
            intent.putExtra("head_img", chat.getHeadImg());
        }
        intent.putExtra("recv_id", chat.getRecvId());
        if (YjbApplication.msgCount.containsKey(chat.getRecvId())) {
            YjbApplication.msgCount.remove(chat.getRecvId());
            if (unreadDecreaseListener != null && YjbApplication.messageDao != null) {
                unreadDecreaseListener.onUnreadDecreased(YjbApplication.messageDao.getUnreadTotal());
            }
        }
        startActivity(intent);
    }
}
