package com.syvevel.newpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.log.Logger;
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.provider.ChatContract.ListColumns;

import java.util.ArrayList;

/**
 * The recent chats page of MainContactFragment2. It shows the list that AppStart loaded (the
 * recent-chat table when none was handed on), reloads it from that table (a "916" broadcast asks
 * for a reload), reports the unread total to its listeners and opens a chat on a tap: chat type
 * "2" is a group chat, any other a single chat.
 */
public class MainHomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "MainHomeFragment";
    private static final int LOADER_ID = 0x06;
    private final ArrayList<GroupMember> chats = new ArrayList<>();
    private ArrayAdapter<String> adapter;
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
            getLoaderManager().restartLoader(LOADER_ID, null, MainHomeFragment.this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.main_home_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.main_home_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openChat(chats.get(position));
            }
        });
        showChats();
        if (chats.isEmpty()) {
            // Nothing was handed on (or the list is empty): read the table; a handed list stays.
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("916"));
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest rows first, as AppStart reads them.
        return new CursorLoader(getActivity().getApplicationContext(), ListColumns.CONTENT_URI, null, null, null,
                ListColumns.TABLE_NAME + "." + BaseColumns._ID + " DESC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            String userId = YjbApplication.getInstance().getSpUtil().getUserId();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userId);
            }
            setLoadedChatInfos(YjbApplication.messageDao.readLastFriends(cursor, 10));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void showChats() {
        adapter.clear();
        for (GroupMember chat : chats) {
            adapter.add(displayName(chat));
        }
        adapter.notifyDataSetChanged();
        if (unreadCountListener != null && YjbApplication.messageDao != null) {
            unreadCountListener.onUnreadCountChanged(YjbApplication.messageDao.getUnreadTotal());
        }
    }

    private String displayName(GroupMember chat) {
        if ("2".equals(chat.getChatType()) && !TextUtils.isEmpty(chat.getGroupName())) {
            return chat.getGroupName();
        }
        if (!TextUtils.isEmpty(chat.getRemark())) {
            return chat.getRemark();
        }
        if (!TextUtils.isEmpty(chat.getNickName())) {
            return chat.getNickName();
        }
        return TextUtils.isEmpty(chat.getUserName()) ? chat.getRecvId() : chat.getUserName();
    }

    private void openChat(GroupMember chat) {
        Intent intent;
        if ("2".equals(chat.getChatType())) {
            intent = new Intent(getActivity(), ChattingActivity2.class);
            intent.putExtra("user_name", chat.getGroupName());
        } else {
            intent = new Intent(getActivity(), ChattingActivity.class);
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
