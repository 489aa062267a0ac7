/*
 * Settings screen for one chat partner, started with the partner's id, names and remark as Intent
 * extras. The toggle, the buttons and the rows each start their own action. The toggle calls one
 * of two presenters and is switched back by this activity's error callbacks. The delete button
 * runs a DeleteFriendRequest whose success callback purges local data and returns to
 * MainActivity2. The clear-chat row confirms in a dialog, then deletes stored messages on a
 * background task. Other screens hear of these deletions through static refresher and listener
 * slots that this class reads but does not fill, and the pending delete request is kept in
 * requestTask so onDestroy can cancel it.
 */
package com.syvevel.im.module.friend.friendinfoset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.ToggleButton;
import com.syvevel.im.Presenter.Im.DelFriendPresenter2;
import com.syvevel.im.Presenter.Im.ImCancelBlackFriendPresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.CancelBlackFriendView;
import com.syvevel.im.Presenter.Im.view.DelFriendView2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.shareContact.ShareContactInfo2FriendAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.request.DeleteFriendRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 聊天对象的信息设置
 *
 */
public class ChattingOtherInfoSet extends Activity implements DelFriendView2, CancelBlackFriendView {
    private String TAG = "ChattingOtherInfoSet";
    private ImageView backImage;
    private RelativeLayout remarkLayout, recommendLayout, complainLayout;
    private TextView remarkNameText;
    private ToggleButton blackToggle;
    private Button deleteButton;
    private String friendId;
    private String userName;
    private String userNameShow;
    private SharePreferenceUtil spUtil;
    private LinearLayout deleteChatLayout;
    /**
     * Summed by updateUnreadCount, which the clear-chat task calls only when this list has
     * entries.
     */
    private ArrayList<GroupMember> messageList = new ArrayList<>();
    /**
     * Raw map keyed by friend id; the clear-chat task removes the partner's entry before deleting
     * the messages.
     */
    private HashMap unreadMap = new HashMap();

    /**
     * Static, so one registration is shared by every instance of this screen; the delete-friend
     * success path calls it so the conversation list can refresh.
     */
    public static ConversationRefresher conversationRefresher;

    public interface ConversationRefresher {
        void onConversationRefresh();
    }

    public static void setConversationRefresher(ConversationRefresher refresher) {
        conversationRefresher = refresher;
    }
    /**
     * Static slot called after a friend is deleted so an open chat screen can refresh; it keeps
     * the registered refresher until it is replaced.
     */
    public static ChatRefresher chatRefresher;

    public interface ChatRefresher {
        void onChatRefresh();
    }

    public static void setChatRefresher(ChatRefresher refresher) {
        chatRefresher = refresher;
    }

    /**
     * Per-instance listener that receives the summed unread count from updateUnreadCount; while it
     * is null no count is computed.
     */
    public GroupInfo2.UnreadListener unreadListener;

    public void setUnreadListener(GroupInfo2.UnreadListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public interface UnreadCountListener {
        void onUnreadCountChanged(int newCount);
    }

    /**
     * Held through a WeakReference, so registering does not keep the listener alive; if it has
     * been collected, the clear-chat task skips the notification.
     */
    public static WeakReference<ChatClearListener> chatClearListenerRef;

    public interface ChatClearListener {
        void onCleared();
    }

    public static void setChatClearListener(ChatClearListener listener) {
        chatClearListenerRef = new WeakReference<ChatClearListener>(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.chatting_other_info_set);
        backImage = (ImageView) this.findViewById(R.id.chatting_other_set_back);
        remarkLayout = (RelativeLayout) this.findViewById(R.id.chatting_other_set_remark);
        remarkNameText = (TextView) this.findViewById(R.id.chatting_other_set_remarkname);
        recommendLayout = (RelativeLayout) this.findViewById(R.id.chatting_other_set_recom);
        blackToggle = (ToggleButton) this.findViewById(R.id.chatting_other_set_black);
        complainLayout = (RelativeLayout) this.findViewById(R.id.chatting_other_set_complain);
        deleteButton = (Button) this.findViewById(R.id.chatting_other_set_detele);
        deleteChatLayout = (LinearLayout) findViewById(R.id.chatting_other_del_chat);
        spUtil = YjbApplication.getInstance().getSpUtil();
        Intent intent = getIntent();
        // Extra keys differ between screens: this one reads "friend_id2", SetFriendMarkAc receives
        // "friend_id4" and the share screen receives "friend_id".
        friendId = intent.getStringExtra("friend_id2");
        Logger.print(TAG, "friend_id3=" + friendId);
        userName = intent.getStringExtra("user_name");
        Logger.print(TAG, "user_name=" + userName);
        remarkNameText.setText(intent.getStringExtra("remark"));
        Logger.print(TAG, "remarkName=" + intent.getStringExtra("remark"));
        userNameShow = intent.getStringExtra("user_name_show");
        Logger.print(TAG, "user_name_show=" + intent.getStringExtra("user_name_show"));

        // Only the exact value "1" hides the delete button; a missing, empty or different value
        // leaves it visible.
        if (!TextUtils.isEmpty(intent.getStringExtra("isFriend"))) {
            String isFriend = intent.getStringExtra("isFriend");
            if (isFriend.equals("1")) {
                deleteButton.setVisibility(View.GONE);
            }
        }

         /*
        * 返回
        * */
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ChattingOtherInfoSet.this.finish();
            }
        });

        /*
        * 黑名单: on puts the friend on the black list, off takes him off it
        * */
        blackToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean on) {
                // The toggle changes state at once, before the server answers; onError switches it
                // back off and onCancelBlackFriendError switches it back on, so a failed request
                // restores the earlier state.
                if (on) {
                    blackToggle.toggleOn();
                    // Both presenters get the same arguments (user identifier, partner id, user
                    // id, platform, endpoint) and report to this activity through its
                    // DelFriendView2 and CancelBlackFriendView callbacks.
                    new DelFriendPresenter2(ChattingOtherInfoSet.this, spUtil.getUserIdentifier(), friendId,
                            spUtil.getUserId(), "Android", "api/friend.php").delFriend();
                } else {
                    blackToggle.toggleOff();
                    new ImCancelBlackFriendPresenter(ChattingOtherInfoSet.this, spUtil.getUserIdentifier(), friendId,
                            spUtil.getUserId(), "Android", "api/friend.php").start();
                }
            }
        });

        /*
        * 删除好友
        * */
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap builds a new request and overwrites requestTask, so onDestroy can
                // cancel only the most recent one.
                requestTask = new DeleteFriendRequest(spUtil.getUserIdentifier(), friendId, spUtil.getUserId(), "Android", "api/friend.php");
                requestTask.setSuccessListener(new DeleteFriendRequest.DeleteFriendSuccessCallback() {

                    @Override
                    public void onSuccess(String successMsg) {
                        try {
                            Toast.makeText(getApplicationContext(), JsonHelper.getString2(successMsg, "message"), Toast.LENGTH_SHORT).show();
                            // The shared DAO is created for the current user only if no other code
                            // has set it yet; the clear-chat task does the same check.
                            if (YjbApplication.messageDao == null) {
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                            }
                            // Local cleanup order: the partner's messages, then the conversation
                            // entry, then the friend row in the content provider matched on
                            // user_id.
                            YjbApplication.messageDao.deleteChatMessages(spUtil.getUserId(), friendId);
                            YjbApplication.messageDao.deleteConversation(friendId);
                            getContentResolver().delete(DynamicContract.FriendListColumns.CONTENT_URI, "user_id=?", new String[]{friendId});
                            /**
                             * 如果删除了联系人则把标记为true
                             */
                            YjbApplication.getInstance().deleteType = true;
                            // Tells an open chat screen first, then the conversation list, before
                            // this screen leaves.
                            if (chatRefresher != null) {//刷新聊天界面
                                WeakReference<ChatRefresher> weakTaskRefresher = new WeakReference<>(chatRefresher);
                                weakTaskRefresher.get().onChatRefresh();
                            }
                            //刷新会话接口
                            if (conversationRefresher != null) {
                                WeakReference<ConversationRefresher> conversationRefreshers = new WeakReference<>(conversationRefresher);
                                conversationRefreshers.get().onConversationRefresh();
                            }
                            // Opens MainActivity2 and closes this screen, so pressing back does
                            // not return to the settings of the deleted friend.
                            startActivity(new Intent(ChattingOtherInfoSet.this, MainActivity2.class));
                            ChattingOtherInfoSet.this.finish();
                        } catch (Exception e) {
                            // Any exception in the cleanup, including one from reading "message"
                            // out of the reply, ends the callback silently; the steps already done
                            // stay done and the screen stays open.
                            return;
                        } finally {
                            // Both callbacks clear requestTask when they end, so onDestroy only
                            // cancels a request whose callbacks have not yet run.
                            if (requestTask != null) {
                                requestTask = null;
                            }
                        }
                    }
                });
                // Unlike the success path, this callback only shows the reply's "message" text; it
                // deletes nothing and keeps the screen open.
                requestTask.setResultListener(new DeleteFriendRequest.DeleteFriendResultCallback() {

                    @Override
                    public void onResult(String result) {
                        try {
                            Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            return;
                        } finally {
                            if (requestTask != null) {
                                requestTask = null;
                            }
                        }
                    }
                });
                requestTask.execute();
            }
        });

        remarkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingOtherInfoSet.this, SetFriendMarkAc.class);
                intent.putExtra("friend_id4", friendId);
                intent.putExtra("user_name", userName);
                // The display name is forwarded only when it is non-empty; otherwise the editor
                // gets just user_name.
                if(!TextUtils.isEmpty(userNameShow)){
                    intent.putExtra("user_name_show", userNameShow);
                }
                // Request code 1 (REQUEST_CODE_MARK) sends the editor's reply to onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        recommendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingOtherInfoSet.this, ShareContactInfo2FriendAc.class);
                intent.putExtra("friend_id", friendId);
                intent.putExtra("friend_user_name", userName);
                // Head image and nick are read from this activity's own launch Intent, not from
                // fields.
                intent.putExtra("friend_head_img", getIntent().getStringExtra("head_img"));
                intent.putExtra("friend_nick", getIntent().getStringExtra("nick"));
                Logger.print(TAG,"friend_nick===="+getIntent().getStringExtra("nick"));
                Logger.print(TAG,"friend_user_name===="+userName);
                startActivity(intent);
            }
        });

        deleteChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = getLayoutInflater().inflate(
                        R.layout.delete_chat_info, null);
                Button delCancle = (Button) contentView
                        .findViewById(R.id.del_chat_info_cancle);
                Button delSure = (Button) contentView
                        .findViewById(R.id.del_chat_info_sub);
                TextView tvStr = (TextView) contentView.findViewById(R.id.tv_del_chat_info);
                final Dialog dialog = new Dialog(ChattingOtherInfoSet.this);

                // The window is configured after show(); ColorDrawable(0) is fully transparent, so
                // only the inflated layout's own background shows.
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                dialog.setContentView(contentView);

                delCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                delSure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The deletes run on the AsyncTask's background thread, and the result
                        // reaches onPostExecute on the main thread.
                        new AsyncTask<Void, Integer, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... arg0) {
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                                }
                                if (unreadMap.containsKey(friendId)) {
                                    unreadMap.remove(friendId);
                                }
                                ChattingOtherInfoSet.this.finish();
                                // The && short-circuits: if deleteChatMessages returns false,
                                // deleteConversation is never called and the result is false; the
                                // result is true only when both return true.
                                return YjbApplication.messageDao.deleteChatMessages(spUtil.getUserId(), friendId) && YjbApplication.messageDao.deleteConversation(friendId);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // The clear listener is notified on the main thread after the deletes.
                                ChatClearListener clearListener = chatClearListenerRef != null ? chatClearListenerRef.get() : null;
                                if (clearListener != null) {
                                    clearListener.onCleared();
                                }
                                onDeleteFinished(result);
                            }

                            protected void onDeleteFinished(Boolean result) {
                                try {
                                    // Unread counts are recomputed only when both deletes
                                    // succeeded and messageList has entries; any exception here is
                                    // logged, not thrown.
                                    if (result && !messageList.isEmpty()) {
                                        updateUnreadCount();
                                    }
                                } catch (Exception e) {
                                    Logger.print(TAG, "del msglistinfo---" + e.toString());
                                }
                            }
                        }.execute();
                        // The dialog closes as soon as the task is queued, without waiting for the
                        // deletes to finish.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 统计未读消息数并通知监听器
     */
    private void updateUnreadCount() {
        // Example: entries with counts "3", "" and "2" give 3 + 0 + 2 = 5, since an empty count is
        // read as "0". A non-numeric count throws NumberFormatException, which is caught below, so
        // the listener is not called at all.
        try {

            Logger.print(TAG, "*************doUnReadNum***********");
            if (unreadListener != null) {
                int unreadNum = 0;
                Iterator<GroupMember> messageIter = messageList.iterator();
                while (messageIter.hasNext()) {
                    GroupMember bundle = messageIter.next();
                    int figure = Integer.valueOf(TextUtils.isEmpty(bundle.getUnreadCount()) ? "0" : bundle.getUnreadCount()).intValue();
                    unreadNum = unreadNum + figure;
                }
                unreadListener.onUnreadCount(unreadNum);

            }
        } catch (Exception e) {
            Logger.print(TAG, "doUnReadNum" + e.toString());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from the remark editor is handled; any other code is ignored.
        switch (requestCode) {
            case 1:
                try {
                    // If the editor closes without returning an Intent, data is null and the
                    // exception is logged, leaving userNameShow unchanged.
                    userNameShow = data.getStringExtra("user_name_show");
                } catch (Exception e) {
                    Logger.print(TAG, e.toString());
                }
                break;
        }
    }

    /**
     * DelFriendView2 callback for the toggle's "on" request; it shows the "message" field of the
     * server reply.
     */
    @Override
    public void onSuccess(String result) {
        Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        // Switches the toggle back off, undoing the change made before the request was sent.
        blackToggle.toggleOff();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelBlackFriendSuccess(String result) {
        Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelBlackFriendError(String message) {
        // Switches the toggle back on, undoing the change made before the cancel request was sent.
        blackToggle.toggleOn();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected DeleteFriendRequest requestTask;
    /**
     * Equals the literal 1 used in startActivityForResult and in the onActivityResult switch, so
     * all three must change together.
     */
    protected static final int REQUEST_CODE_MARK = 1;

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a delete request whose callbacks have not yet run; a request that has finished
        // has already cleared this field.
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
    }

}
