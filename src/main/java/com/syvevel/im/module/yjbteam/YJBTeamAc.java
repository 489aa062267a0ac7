/*
 * Shows and manages a single conversation, keyed by the id "6" throughout, as a portrait list of
 * ChatMessage items backed by the shared message DAO. onCreate wires the views and a broadcast
 * receiver, loads stored history, and registers this activity as the websocket revoke callback and
 * the QR listener. Typed text is appended at once as an outgoing item and posted over HTTP;
 * onMessageSent then finishes it, or resendMessage stores it as failed. The in-memory list
 * messages is shared by the UI, the receiver, paging and the revoke handlers, and after each
 * change it is re-sorted by date string and the adapter notified. Scrolling to the top pages in
 * older messages while refreshing is true, and broadcasts arriving meanwhile wait in
 * pendingMessages until loadPage merges them.
 */
package com.syvevel.im.module.yjbteam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nettool.YJBProto;
import com.syvevel.unread.UnReadMsgGroupDispatcher;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.MsgHandlerUtils;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.redpacket.GiveSysRedPacketActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.NamedHolder;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.utils.VibratorUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.DecodeDrawableTask;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.yjbteam.notice.SysNoticeAdapter;
import com.json.JsonHelper;
import com.tools.TimeUtil;
import com.syvevel.im.utils.LogUtils;
import com.log.Logger;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements several presenter and dispatcher callbacks at once, so onSuccess(String) and
 * onError(String) serve more than one caller. onError tells them apart by whether joinGroupTask is
 * set. onSuccess(String) treats every call as a finished deletion of pendingMsgId.
 */
public class YJBTeamAc extends Activity implements ChatPresenterView, GroupCreateCallback2, ChatEventListener, ChatPresenterHandler, MsgHandlerUtils.QrCodeListener, WsNoticeDispatcher.GroupChatCallback {
    private static final String TAG = "YJBTeamAc";
    private ImageView backView;
    private ListView listView;//主显示内容
    private LinearLayout topLayout;
    private LinearLayout topToggleLayout;//顶部切换底部按钮
    private ImageView downView;
    /**
     * Static, so the listener is shared by all instances of this screen and outlives any one of
     * them; it is set through setRefreshListener and read whenever the last message changes.
     */
    public static RefreshListener uiListener;
    private ImageView downIconView;
    private EditText inputEdit;
    private Button sendButton;
    private ImageView detailView;
    private LinearLayout bottomLayout;
    private LinearLayout bottomToggleLayout;//底部切换顶部按钮
    private ImageView upIconView;
    private ImageView upView;
    private Button redPacketButton;
    private Button suggestButton;
    private SysNoticeAdapter adapter;
    private MessageReceiver receiver;
    private SharePreferenceUtil spUtil;
    /**
     * Backing list passed to SysNoticeAdapter. Every change to it in this class is followed by
     * notifyDataSetChanged, or by creating the adapter if none exists yet.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private List<NamedHolder> cachedItems = new ArrayList<NamedHolder>();
    private ChatMessage currentMessage;
    /**
     * Recomputed only when scrolling stops. The receiver uses it to choose between jumping to the
     * newest message and vibrating.
     */
    private boolean atBottom = false;
    /**
     * Guards paging. It is true from the moment a top-of-list load starts until loadPage finishes
     * or a fetch yields nothing. While it is true, incoming broadcasts are parked in
     * pendingMessages and onActivityResult skips its reload.
     */
    private boolean refreshing = false;
    /**
     * Incremented before each paging request, so the first request uses index 1.
     */
    private int pageIndex = 0;
    /**
     * Broadcast messages received while refreshing. loadPage appends the ones not already listed
     * and then empties it.
     */
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();
    public static MessageAddedListener addedListener;
    public static ChatCloseListener chatListener;
    private DelMsgPresenter deleteTask;
    /**
     * Id of the message being deleted over HTTP. onSuccess(String) removes the entry whose
     * getMsgIdAlt matches it.
     */
    private String pendingMsgId;
    private String lastMsgId;
    private DecodeDrawableTask qrScanTask;
    /**
     * Non-null only while a QR group-join search is outstanding. onError(String) relies on this to
     * route failures to onGroupJoinFailed.
     */
    private SearchGroupPresenter joinGroupTask;
    /**
     * Filled by onQrScan together with friendIds and groupId, and read by onGroupCreateSuccess to
     * announce the join.
     */
    private ArrayList<String> groupUserIds;
    private ArrayList<String> friendIds;
    private String groupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested only when another orientation is currently requested, avoiding a
        // redundant call.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
        }
        setContentView(R.layout.yjb_team);
        backView = (ImageView) findViewById(R.id.yjb_team_back);//返回按钮
        listView = (ListView) findViewById(R.id.yjb_team_listview);//主显示消息内容
        topLayout = (LinearLayout) findViewById(R.id.lin_yjb_team1);
        topToggleLayout = (LinearLayout) findViewById(R.id.yjb_team_change1);
        downView = (ImageView) findViewById(R.id.yjb_team_down);
        downIconView = (ImageView) findViewById(R.id.yjb_team_down_icon);
        inputEdit = (EditText) findViewById(R.id.yjb_team_edit);
        sendButton = (Button) findViewById(R.id.yjb_team_send_msg);
        detailView = (ImageView) findViewById(R.id.yjb_team_detail);

        bottomLayout = (LinearLayout) findViewById(R.id.lin_yjb_team2);
        bottomToggleLayout = (LinearLayout) findViewById(R.id.yjb_team_change2);
        upIconView = (ImageView) findViewById(R.id.yjb_team_up_icon);
        upView = (ImageView) findViewById(R.id.yjb_team_up);
        redPacketButton = (Button) findViewById(R.id.yjb_team_send_redp);
        suggestButton = (Button) findViewById(R.id.yjb_team_suggest);
        // spUtil supplies the current user's id, identifier, nickname and avatar, which are used
        // to build, store and send every message here.
        spUtil = YjbApplication.getInstance().getSpUtil();

        //点击返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //向上按钮
        topToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two bars swap places, so after either toggle is tapped exactly one of
                // topLayout and bottomLayout is visible.
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        //底部向下按钮
        bottomToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
            }
        });

        //跳转到详情页面
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YJBTeamAc.this, YJBTeamDetailAc.class);
                YJBTeamAc.this.startActivity(intent);
            }
        });

        //输入框监听
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sending is enabled for any non-empty text, including text made only of spaces;
                // the send handler then rejects text that is blank after trimming.
                if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                    sendButton.setBackgroundResource(R.drawable.chatting_send_pressed);
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(R.drawable.chatting_send_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //建议框点击事件
        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //红包按钮点击事件
        redPacketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YJBTeamAc.this, GiveSysRedPacketActivity.class);
                // Fixed extras go to the red packet screen: type "2", group id "6" and a display
                // name.
                intent.putExtra("redpkg_type", "2");
                intent.putExtra("group_id", "6");
                intent.putExtra("user_name", "系统红包");
                // onActivityResult matches request code 1 to reload the list when the red packet
                // screen returns.
                YJBTeamAc.this.startActivityForResult(intent, 1);
            }
        });

        //发送按钮点击事件
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that trims to nothing only shows a toast. Otherwise the trimmed text is
                // sent, so leading and trailing spaces never reach the server.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim()) && inputEdit.getText().toString().trim().equals("")) {
                    ToastUtils2.showToast(YjbApplication.getInstance(), "不能发送空白消息");
                } else {
                    sendText(inputEdit.getText().toString().trim());
                }

            }
        });

        // The receiver holds a reference to this activity and writes into its fields directly.
        this.receiver = new MessageReceiver(this);
        IntentFilter localIntentFilter1 = new IntentFilter();
        localIntentFilter1.addAction("935");
        localIntentFilter1.addAction(YJBProto.codeStr937);
        localIntentFilter1.addAction(YJBProto.codeStr936);
        // Maximum priority places this receiver first among receivers of the same ordered
        // broadcast.
        localIntentFilter1.setPriority(Integer.MAX_VALUE);
        // From Android 13 (API 33) on, only the app's own broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            // Registered on the application context, so it keeps receiving until onDestroy
            // unregisters it from that same context.
            YjbApplication.getInstance().registerReceiver(this.receiver, localIntentFilter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            YjbApplication.getInstance().registerReceiver(this.receiver, localIntentFilter1);
        }

        //刷新显示
        loadMessages();
        // Installs the paging trigger that fires at the top of the list, and the long-press menus.
        this.initScrollListener();
        // From here on, websocket revoke results for this chat arrive through
        // onGroupMessageRevoked, onGroupRevokeFailed and onGroupRevokeSucceeded. Each of them
        // posts its work to the UI thread.
        WsNoticeDispatcher.setGroupChatCallback(this);
        //设置扫码监听
        MsgHandlerUtils.setQrListener(this);
    }

    //刷新显示
    private void loadMessages() {
        try {
            // The DAO is a shared static created lazily for the current user. The same null check
            // recurs before nearly every use in this class; buildTimeMessage skips it.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());
            }
            // Opening the chat clears the unread count and marks stored messages read before the
            // history is read.
            YjbApplication.messageDao.clearUnread(spUtil.getUserId(), "6");
            YjbApplication.messageDao.markMessagesRead("6");
            // Queries stored history with 1 and 50 as its page arguments. reloadMessages differs
            // only in passing 2 instead of 1 as the final argument.
            List<ChatMessage> localMessageHistory = YjbApplication.messageDao.queryMessages(this.spUtil.getUserId(), "6", 1, 50, false, 1);
            // A null or empty result leaves the list untouched, and the list view stays without an
            // adapter until a later path creates one.
            if ((localMessageHistory != null) && (localMessageHistory.size() > 0)) {
                messages.clear();
                this.messages.addAll(localMessageHistory);
                // sortMessages returns the same list, so this sorts messages in place. The
                // comparator orders the getDateStr strings with String.compareTo, character by
                // character: "09" sorts before "10", but "10" sorts before "9".
                Collections.sort(sortMessages(this.messages), new Comparator() {
                    public int compare(Object object1, Object object2) {
                        return compareMessages((ChatMessage) object1, (ChatMessage) object2);
                    }

                    public int compareMessages(ChatMessage chatMessage1, ChatMessage chatMessage2) {
                        return (chatMessage1.getDateStr().compareTo(chatMessage2.getDateStr()));
                    }
                });
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.adapter = new SysNoticeAdapter(this, messages);
                    listView.setAdapter(adapter);
                }
                // Scrolls to the newest message, which is last after the ascending sort.
                listView.setSelection(this.messages.size() - 1);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            e.printStackTrace();
        }
    }

    //发送文本消息
    private void sendText(String message) {
        ChatMessage msg = null;
        try {
            // buildMessage stamps the message with the current time, to the second, and with the
            // local user as sender. setSending(true) marks it as an outgoing item for
            // refreshLastMessage and for the long-press menu.
            msg = buildMessage("16", message, null, null, null, null);//系统类型消息
            msg.setSending(true);
            // The message is shown at once, before the server answers. onMessageSent or
            // resendMessage later removes this same object and adds it back with its final state.
            messages.add(msg);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                listView.setSelection(messages.size() - 1);
            } else {
                adapter = new SysNoticeAdapter(YJBTeamAc.this, messages);
                listView.setAdapter(adapter);
                listView.setSelection(messages.size() - 1);
            }
            //发送系统消息走api/message.php
            SendMsgPresenter4Many sendMsgPresenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), "6", 2, "【星河官方】" + message, "", "", "16", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
            // A final reference lets the anonymous callback reach the message that was already
            // shown.
            final ChatMessage finalMsg = msg;
            sendMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String response) {
                    try {
                        onMessageSent(response, finalMsg);
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        // An error body whose code is "400" also shows a permission toast and
                        // clears the input. Every error, that one included, ends in resendMessage,
                        // which stores the message as failed.
                        String code = JsonHelper.getString2(error, "code");
                        if (code.equals("400")) {
                            ToastUtils2.showToast(YjbApplication.getInstance(), "对不起,您没有发送系统消息的权限");
                            inputEdit.setText(null);
                        }
                        resendMessage(finalMsg);
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }
            });
            // The callback is attached before send(), so the response already has a handler.
            sendMsgPresenter.send();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    //发送失败, 标记并保存消息
    private void resendMessage(ChatMessage message) {
        // The entry is removed first and re-added below, so it moves to its sorted place instead
        // of appearing twice.
        if (messages.contains(message)) {
            messages.remove(message);
        }
        // Marked unsent and no longer in progress, then saved locally, so the failed state
        // survives a reload of stored history.
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // Saved only when isNewMessage returns true for this message.
        if (YjbApplication.messageDao.isNewMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        // The input is cleared even on failure; the text is kept in the stored failed message.
        inputEdit.setText("");
        messages.add(message);
        Collections.sort(sortMessages(this.messages), new Comparator() {
            public int compare(Object object1, Object object2) {
                return compareMessages((ChatMessage) object1, (ChatMessage) object2);
            }

            public int compareMessages(ChatMessage chatMessage1, ChatMessage chatMessage2) {
                return (chatMessage1.getDateStr().compareTo(chatMessage2.getDateStr()));
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SysNoticeAdapter(this, messages);
            listView.setAdapter(adapter);
        }
        listView.setSelection(messages.size() - 1);
        // Other screens learn of the message through the static addedListener, whether it was sent
        // or failed.
        if (addedListener != null) {
            Logger.log(TAG, "发SYS消息聊天界面回调---------刷新消息列表");
            addedListener.onMessageAdded(message);
        }
    }

    /**
     * Presenter callback for a completed send. It ends in onMessageSent, just like the inline
     * callback in sendText.
     */
    @Override
    public void onSuccess(String response, ChatMessage message) {
        try {
            Logger.log(TAG, "MSG==================" + response);
            Logger.log(TAG, "MSG==================" + message);
            onMessageSent(response, message);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Mirrors the inline onError in sendText: a "400" code shows a toast and clears the input, and
     * the message is then stored as failed.
     */
    @Override
    public void onError(String response, ChatMessage message) {
        Logger.log(TAG, "MSG==================" + response);
        Logger.log(TAG, "MSG==================" + message);
        String code = JsonHelper.getString2(response, "code");
        if (code.equals("400")) {
            ToastUtils2.showToast(YjbApplication.getInstance(), "对不起,您没有发送系统消息的权限");
            inputEdit.setText(null);
        }
        resendMessage(message);
    }


    //刷新列表
    public static void setRefreshListener(RefreshListener refreshListener) {
        uiListener = refreshListener;
    }

    //刷新列表
    @Override
    public void removeMessage(ChatMessage message) {
        // ChatPresenterView callback that drops one message. It then reports the new last message
        // to uiListener under the same rules as refreshLastMessage.
        try {
            messages.remove(message);
            adapter.notifyDataSetChanged();
            if (messages.size() > 0) {
                if (uiListener != null) {
                    ChatMessage last = messages.get(messages.size() - 1);
                    // Revocations, received red packets, and hint or time tips are not reported,
                    // so the listener keeps whatever it showed before.
                    if (last.isRevocationMsg() || last.isGetRedPkg() || last.isGetRedPkgTipsCome()) {
                        return;
                    } else if (last.hintTip || last.timeTip) {
                        return;
                    }
                    // Any kind of outgoing item goes to onLastMessageSpecial. Everything else,
                    // such as received messages, goes to onLastMessageNormal.
                    if (last.isSending() ||
                            last.isRedPkgSend() ||
                            last.isPicMsgSend() ||
                            last.isSendShareMsg() ||
                            last.isVideoMsgSend() ||
                            last.isVoiceMsgSend() ||
                            last.fileSend || last.locationSend || last.cardSend) {
                        uiListener.onLastMessageSpecial(last);
                    } else {
                        uiListener.onLastMessageNormal(last);
                    }
                }
            } else {
                if (uiListener != null) {
                    // With the list empty, a fresh time-only message is built, saved to the DAO
                    // and reported, so the listener still has an entry to show.
                    uiListener.onLastMessageSpecial(buildTimeMessage());
                }
            }
            Logger.log(TAG, "----refreshUi  ---");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }

    //    刷新列表
    private void refreshLastMessage() {
        // Uses the same last-message rules as removeMessage and runs after paging, revokes and
        // deletions. Nothing happens when uiListener is null.
        if (messages.size() > 0) {
            if (uiListener != null) {
                ChatMessage last = messages.get(messages.size() - 1);
                if (last.isRevocationMsg() || last.isGetRedPkg() || last.isGetRedPkgTipsCome()) {
                    return;
                } else if (last.hintTip || last.timeTip) {
                    return;
                }
                if (last.isSending() ||
                        last.isRedPkgSend() ||
                        last.isPicMsgSend() ||
                        last.isSendShareMsg() ||
                        last.isVideoMsgSend() ||
                        last.isVoiceMsgSend() ||
                        last.fileSend || last.locationSend || last.cardSend) {
                    uiListener.onLastMessageSpecial(last);
                } else {
                    uiListener.onLastMessageNormal(last);
                }
            }
        } else {
            if (uiListener != null) {
                uiListener.onLastMessageSpecial(buildTimeMessage());
            }
        }
    }

    /**
     * Builds an empty outgoing message stamped with the current time and saves it. It relies on
     * messageDao already being set, because it skips the lazy creation used elsewhere.
     */
    private ChatMessage buildTimeMessage() {
        ChatMessage message = buildMessage("16", "", null, null, null, null);
        message.setSending(true);
        // The current millisecond time serves as this message's id in getMsgIdAlt.
        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date destDt = null;
        try {
            // Formatting and then parsing back truncates to whole seconds: a time ending in .789
            // seconds becomes .000.
            destDt = fmt.parse(fmt.format(System.currentTimeMillis()));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        message.setDate(destDt);
        message.setType(2);
        message.setMsgId(spUtil.getUserId());
        try {
            message.setShowTimeStr(TimeUtil.getShowTime(fmt.format(destDt)));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        message.setReaded(true);
        //消息加入数据库
        YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        return message;
    }

    public static void setAddedListener(MessageAddedListener messageAddedListener) {
        addedListener = messageAddedListener;
    }

    /**
     * Finishes a successful send. It reads message_id and create_time from the data object in the
     * response, restamps the local message, re-sorts it into place, stores it and notifies
     * listeners.
     */
    private void onMessageSent(String response, ChatMessage message) {
        if (messages.contains(message)) {
            messages.remove(message);
        }
        String msgData = JsonHelper.getString2(response, "data");
        //返回的消息id
        String sendId = JsonHelper.getString2(msgData, "message_id");
        //创建时间
        String createTime = JsonHelper.getString2(msgData, "create_time");
        // The server id replaces the local millisecond id. Later revokes and deletions match on
        // getMsgIdAlt, so they can find this message.
        message.setMsgIdAlt(String.valueOf(sendId));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date destDt = null;
        try {
            // create_time is read as seconds and scaled to milliseconds, so "5" becomes 5000 ms,
            // then round-tripped through the formatter to whole seconds. A non-numeric value is
            // caught here and leaves destDt null.
            destDt = fmt.parse(fmt.format(Long.parseLong(createTime) * 1000L));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        message.setDate(destDt);
        message.setType(2);
        message.setMsgId(spUtil.getUserId());
        try {
            message.setShowTimeStr(TimeUtil.getShowTime(fmt.format(destDt)));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        // Announces the new server id for chat "6" through GroupMsgUtils, after the id has been
        // replaced.
        GroupMsgUtils.sendGroupMessage("6", message.getMsgIdAlt());
        message.setReaded(true);
        messages.add(message);
        // Same in-place sort by date string as in loadMessages, now placing the message by its
        // server time.
        Collections.sort(sortMessages(this.messages), new Comparator() {
            public int compare(Object object1, Object object2) {
                return compareMessages((ChatMessage) object1, (ChatMessage) object2);
            }

            public int compareMessages(ChatMessage chatMessage1, ChatMessage chatMessage2) {
                return (chatMessage1.getDateStr().compareTo(chatMessage2.getDateStr()));
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SysNoticeAdapter(this, messages);
            listView.setAdapter(adapter);
        }
        listView.setSelection(messages.size() - 1);
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // Stored after the list is updated, and only when isNewMessage returns true.
        if (YjbApplication.messageDao.isNewMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        inputEdit.setText("");
        if (addedListener != null) {
            Logger.log(TAG, "发SYS消息聊天界面回调---------刷新消息列表");
            addedListener.onMessageAdded(message);
        }
    }

    //构建消息
    private ChatMessage buildMessage(String msgType, String message, String media, String filename, String lat, String lon) {
        // Builds an outgoing message from the local user to the recipient id "6". When two setters
        // touch the same field the later one wins, so the type ends up as msgType and the nickname
        // as getNickName.
        ChatMessage msg = new ChatMessage();
        msg.setMessage(message);
        msg.setMsgType("16");//发送消息类型
        msg.setHeadImg(spUtil.getHeadImageUrl());//头像
        msg.setNickname(spUtil.getNick());//昵称
        msg.setUserId(spUtil.getUserId());//发送人 id
        msg.setFrom(spUtil.getUserId());//发送人 id
        msg.setTo("星河官方");
        msg.setTouserid("6");
        msg.setFrouserid(spUtil.getUserIdentifier());
        msg.setNickname(spUtil.getNickName());
        msg.setMsgId(spUtil.getUserId());
        msg.setHeadImg(spUtil.getHeadImageUrl());
        msg.setType(2);
        msg.setMsgType(msgType);
        msg.setReaded(true);
        // The millisecond clock gives a provisional id in getMsgIdAlt until onMessageSent replaces
        // it with the server's.
        msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        msg.setMsgSendStatus(true);
        msg.setMsgSending(true);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Format and then parse drops the milliseconds, so the date agrees with the whole-second
        // display string built next.
        try {
            msg.setDate(fmt.parse(fmt.format(System.currentTimeMillis())));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        try {
            msg.setShowTimeStr(TimeUtil.getShowTime(fmt.format(msg.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Tears down in order: the unread count for "6" is cleared, the foreground flag is dropped,
     * chatListener is told, the receiver is unregistered, and any QR decode is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());
        }
        YjbApplication.messageDao.clearUnread(spUtil.getUserId(), "6");
        YjbApplication.getInstance().chatttingSysActivityforegroud = false;
        if (chatListener != null) {
            chatListener.onChatClosed("6");
        }
        // Unregistered from the application context it was registered on in onCreate. Otherwise it
        // would keep delivering into this destroyed activity.
        if (receiver != null) {
            YjbApplication.getInstance().unregisterReceiver(receiver);
        }
        if (qrScanTask != null) {
            qrScanTask.cancelDecoding();
            qrScanTask = null;
        }
    }

    /**
     * Marks the chat as in the foreground and reloads once when a shared-preference flag asks for
     * it. The flag is cleared before reloading, so the next resume does not reload again. Any
     * exception here is swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            YjbApplication.getInstance().chatttingSysActivityforegroud = true;
            if (YjbApplication.getInstance().getSpUtil().isRefreshSysRedpkg()) {
                YjbApplication.getInstance().getSpUtil().setRefreshSysRedpkg(false);
                reloadMessages();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the red packet screen, triggers a reload, whatever the result
        // code. A page load in progress suppresses it.
        switch (requestCode) {
            case 1:
                try {
                    if (!refreshing) {
                        reloadMessages();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 滚动监听
     */
    private void initScrollListener() {
        try {
            // Paging runs when scrolling stops with the first row visible and the last row not
            // visible.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        // 当不滚动时
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // 判断是否滚动到底部
                            if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                                atBottom = true;
                            } else {
                                atBottom = false;
                            }
                            // When all rows fit on screen, the last row is visible and this branch
                            // wins, so scrolling does not request an older page.
                            if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {

                                Logger.log(TAG, "================滚动到底部=================");

                            } else if (listView.getFirstVisiblePosition() == 0) {
                                Logger.log(TAG, "================滚动到顶部=================");
                                if (refreshing) {
                                    Logger.log(TAG, "下拉刷新状态中,不触发.....");
                                } else {
                                    // The page index and the flag are set before any I/O, so
                                    // another idle event during the fetch is ignored.
                                    pageIndex++;
                                    refreshing = true;
                                    Logger.log(TAG, "非下拉刷新状态中,触发下拉刷新.....");
                                    if (YjbApplication.messageDao == null) {
                                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                                    }
                                    // Asks the DAO for message ids at this page index with size
                                    // 10. If there are none, the page is loaded from local storage
                                    // alone.
                                    final ArrayList<String> ids = YjbApplication.messageDao.queryMessageIds("6", pageIndex, 10);
                                    if ((ids != null) && (ids.size() > 0)) {
                                        final ArrayList<String> delIds = new ArrayList<String>();
                                        // Fetches the server copies of those ids. Its callbacks
                                        // decide between a local page load and just resetting the
                                        // flag.
                                        UnReadMsgGroupDispatcher dispatcher = new UnReadMsgGroupDispatcher(spUtil.getUserIdentifier(), ids, spUtil.getUserId(), "Android", "api/message.php");
                                        dispatcher.setOfflineListener(new UnReadMsgGroupDispatcher.OfflineListener() {
                                            @Override
                                            public void onOfflineMessages(final ArrayList<ChatMessage> response) {
                                                if (response != null && response.size() > 0) {
                                                    int msgSize = response.size();
                                                    for (int i = 0; i < msgSize; i++) {
                                                        // Every returned id is collected for deletion, so
                                                        // the stored copies can be replaced by the fetched
                                                        // ones.
                                                        delIds.add(response.get(i).getMsgIdAlt());
                                                    }
                                                    List<ChatMessage> addMsgs = new ArrayList<ChatMessage>();
                                                    int unReadSize = response.size();
                                                    for (int i = 0; i < unReadSize; i++) {
                                                        // contains relies on ChatMessage.equals, so only
                                                        // messages not equal to a listed one are appended.
                                                        if (!messages.contains(response.get(i))) {
                                                            addMsgs.add(response.get(i));
                                                        }
                                                    }
                                                    messages.addAll(addMsgs);
                                                    // Delete-then-save runs through ThreadPoolUtils. It
                                                    // yields true only when both DAO calls return true;
                                                    // any exception counts as false.
                                                    Boolean aBoolean = ThreadPoolUtils.runForBoolean(new Callable() {
                                                        @Override
                                                        public Object call() {
                                                            return saveMessages();
                                                        }

                                                        public Boolean saveMessages() {
                                                            Boolean result = false;
                                                            try {
                                                                result = YjbApplication.messageDao.deleteMessagesByIds(delIds) && YjbApplication.messageDao.saveMessages(response);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                result = false;
                                                            }
                                                            return result;
                                                        }
                                                    });
                                                    // On success, loadPage merges the page and resets
                                                    // refreshing. Otherwise the flag is reset here and
                                                    // loadPage is skipped.
                                                    if (aBoolean) {
                                                        loadPage(pageIndex, true);
                                                    } else {
                                                        refreshing = false;
                                                    }
                                                } else {
                                                    // If the server returns no messages, the flag is
                                                    // cleared and nothing is redrawn.
                                                    refreshing = false;
                                                }
                                            }
                                        });
                                        dispatcher.setErrorListener(new UnReadMsgGroupDispatcher.ErrorListener() {
                                            @Override
                                            public void onError(String response) {
                                                // A network error still loads the page from local
                                                // storage.
                                                loadPage(pageIndex, false);
                                            }
                                        });
                                        dispatcher.loadUnReadMessages();
                                    } else {
                                        loadPage(pageIndex, false);
                                    }
                                }
                            }
                            break;
                        // 惯性滚动时
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                            break;
                        // 手指拖动滚动时
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                            break;

                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Each long-press menu is chosen by message kind. The checks are separate ifs
                    // rather than else-ifs.
                    Object localObject = listView.getItemAtPosition(pos);
                    if (localObject instanceof ChatMessage) {
                        ChatMessage msg = (ChatMessage) localObject;
                        // Outgoing text gets the text menu with code 14, anchored on the send
                        // content view.
                        if (msg.isSending()) {
                            TextView textView = (TextView) view.findViewById(R.id.chat_send_content);
                            MsgHandlerUtils.showTextMenuAlt(YJBTeamAc.this, textView, msg, YJBTeamAc.this, "6", null, 14);
                        }
                        //接收的消息
                        if (msg.isComing()) {
                            TextView textView = (TextView) view.findViewById(R.id.chat_from_content);
                            // An incoming message whose getImage equals the literal text
                            // "R.drawable.yjb_group" gets the menu variant with a scan entry;
                            // other incoming messages get the plain text menu with code 2.
                            if(!TextUtils.isEmpty(msg.getImage()) && msg.getImage().equals("R.drawable.yjb_group")){
                                MsgHandlerUtils.showTextMenuWithScan(YJBTeamAc.this, textView, msg, YJBTeamAc.this, "6", null, 2);
                            }else {
                                MsgHandlerUtils.showTextMenuAlt(YJBTeamAc.this, textView, msg, YJBTeamAc.this, "6", null, 2);
                            }
                        }
                        //发送的红包
                        if (msg.isRedPkgSend()) {
                            Logger.log(TAG, "----  发送红包-----");
                            // Red packet bubbles are made long-clickable, focusable and clickable
                            // before the delete menu with code 13 is anchored on them.
                            ImageView imageView = (ImageView) view.findViewById(R.id.send_red_pkg);
                            imageView.setLongClickable(true);
                            imageView.setFocusable(true);
                            imageView.setClickable(true);
                            MsgHandlerUtils.showImageDeleteMenu(YJBTeamAc.this, imageView, msg, YJBTeamAc.this, "6", null, 13);
                        }
                        //接收的红包
                        if (msg.isRedPkgComing()) {
                            Logger.log(TAG, "----  接收红包-----");
                            ImageView imageView = (ImageView) view.findViewById(R.id.receive_red_pkg);
                            imageView.setLongClickable(true);
                            imageView.setFocusable(true);
                            imageView.setClickable(true);
                            MsgHandlerUtils.showImageDeleteMenu(YJBTeamAc.this, imageView, msg, YJBTeamAc.this, "6", null, 13);
                        }
                    }
                    // Returning true consumes the long press, so no click is delivered for it.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }


    /**
     * A static nested class that holds the activity explicitly. It reaches into the activity's
     * private fields, which the enclosing class permits.
     */
    private static class MessageReceiver extends BroadcastReceiver {
        private YJBTeamAc activity;

        public MessageReceiver(YJBTeamAc activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                // The message arrives as a Parcelable extra named "msg"; intents without it are
                // ignored.
                ChatMessage msg = paramIntent.getParcelableExtra("msg");
                Logger.log(TAG, "------------onReceive-msg ------------ ---" + msg);
                if (msg != null) {
                    // During paging the message is parked whatever its action; loadPage merges it
                    // later.
                    if (activity.refreshing) {
                        activity.pendingMessages.add(msg);
                    } else {
                        String str = paramIntent.getAction();
                        if (!TextUtils.isEmpty(str)) {
                            // Only the action strings "935", "936" and "937" update the list.
                            if ("935".equals(str) || "936".equals(str) || "937".equals(str)) {
                                activity.messages.add(msg);
                                // Same in-place sort by date string as elsewhere, so a
                                // late-arriving older message still lands in its time slot.
                                Collections.sort(activity.sortMessages(activity.messages), new Comparator() {
                                    public int compare(Object object1, Object object2) {
                                        return compareMessages((ChatMessage) object1, (ChatMessage) object2);
                                    }

                                    public int compareMessages(ChatMessage chatMessage1, ChatMessage chatMessage2) {
                                        return (chatMessage1.getDateStr().compareTo(chatMessage2.getDateStr()));
                                    }
                                });
                                if (activity.adapter != null) {
                                    activity.adapter.notifyDataSetChanged();
                                } else {
                                    activity.adapter = new SysNoticeAdapter(activity, activity.messages);
                                    activity.listView.setAdapter(activity.adapter);
                                }
                                // atBottom starts false, so before the first scroll stop every
                                // arrival vibrates for 300 ms. Once the user rests at the bottom,
                                // the list follows new messages instead.
                                if (!activity.atBottom) {
                                    VibratorUtils.vibrate5(300L);
                                } else {
                                    activity.listView.setSelection(activity.messages.size() - 1);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, e.toString());

            }
        }
    }

    /**
     * Merges parked broadcasts and one page of stored messages into the list, removes duplicates,
     * re-sorts and redraws. The finally block clears refreshing even if a step throws, so paging
     * can start again.
     */
    private void loadPage(int index, boolean isOffline) {
        try {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());
            }
            if (pendingMessages.size() > 0) {
                List<ChatMessage> addMsgs1 = new ArrayList<ChatMessage>();
                for (ChatMessage pendingMessage : pendingMessages) {
                    // Parked messages equal to a listed one are dropped, the rest are appended,
                    // and the queue is emptied.
                    if (!messages.contains(pendingMessage)) {
                        addMsgs1.add(pendingMessage);
                    }
                }
                messages.addAll(addMsgs1);
                pendingMessages.clear();
            }
            // Reads a page of size 10 at the given index, with 2 as the final argument.
            List<ChatMessage> delMsgs = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), "6", index, 10, false, 2);
            if ((delMsgs != null) && (delMsgs.size() > 0)) {
                //排除重复数据
                List<ChatMessage> addMsgs2 = new ArrayList<ChatMessage>();
                // Deduplicates by getMsgIdAlt, because HashSet.add returns false for an id already
                // present. With listed ids A and B and a page holding B and C, B is skipped and
                // only C is added; a repeat within the page is skipped as well.
                Set<String> msgIds = new HashSet<String>();
                for (ChatMessage message : messages) {
                    msgIds.add(message.getMsgIdAlt());
                }
                int size = delMsgs.size();
                for (int i = 0; i < size; i++) {
                    if (msgIds.add(delMsgs.get(i).getMsgIdAlt())) {
                        addMsgs2.add(delMsgs.get(i));
                    } else {
                        Logger.log(TAG, "========数据重复=====");
                    }
                }
                messages.addAll(addMsgs2);
            }
            // A second pass through a HashSet removes entries that are equal under
            // ChatMessage.equals and hashCode. It scrambles the order, which the sort below
            // restores.
            HashSet h = new HashSet(messages);
            messages.clear();
            messages.addAll(new ArrayList<ChatMessage>(h));
            Collections.sort(sortMessages(messages), new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareMessages((ChatMessage) object1, (ChatMessage) object2);
                }

                public int compareMessages(ChatMessage chatMessage1, ChatMessage chatMessage2) {
                    return (chatMessage1.getDateStr().compareTo(chatMessage2.getDateStr()));
                }
            });
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new SysNoticeAdapter(this, messages);
                listView.setAdapter(adapter);
            }
            // Unlike the initial load, there is no setSelection here; only the last-message
            // listener is updated.
            refreshLastMessage();
        } finally {
            this.refreshing = false;
        }
    }

    /**
     * Returns its argument unchanged, so every sort that calls it sorts the given list in place.
     */
    public ArrayList<ChatMessage> sortMessages(ArrayList<ChatMessage> paramArrayList) {
        return paramArrayList;
    }

    /**
     * 刷新列表(收到撤销通知(ws通知)后回调,只处理本地消息)
     */
    @Override
    public void onGroupMessageRevoked(final String sendIdStr, String typeStr, final String msgId) {
        try {
            // Posted to the UI thread because it touches messages and the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Revokes whose sender identifier matches the local user's identifier are
                    // skipped here.
                    if (YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(sendIdStr)) {
                        Logger.log(TAG, "----撤销发起人，不处理撤销动作  ---");
                    } else {
                        Logger.log(TAG, "----received ws del msg notice  then del msg at local  监听到撤销消息（来至ws）---");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        // The stored row for msgId is read only for logging. A null map is fine,
                        // and deletion still proceeds.
                        HashMap map = YjbApplication.messageDao.queryMessageInfo(msgId);
                        if (map != null) {
                            String user_name = (String) map.get("user_name");
                            String nick_name = (String) map.get("nick_name");
                            String friend_mark = (String) map.get("friend_mark");
                            String toUserId = (String) map.get("toUserId");
                            String froUserId = (String) map.get("froUserId");
                            String group_nick_name = (String) map.get("group_nick_name");
                            String group_head = (String) map.get("group_head");
                            String group_name = (String) map.get("group_name");
                            Logger.log(TAG, "group_name=" + group_name);
                            Logger.log(TAG, "group_head=" + group_head);
                            Logger.log(TAG, "user_name=" + user_name);
                            Logger.log(TAG, "nick_name=" + nick_name);
                            Logger.log(TAG, "friend_mark=" + friend_mark);
                            Logger.log(TAG, "froUserId=" + froUserId);
                            Logger.log(TAG, "group_nick_name=" + group_nick_name);
                        }
                        // The list entry is removed and the view redrawn only when the DAO reports
                        // the row deleted. A message missing from storage leaves the list as it
                        // is.
                        if (YjbApplication.messageDao.deleteMessage(msgId)) {
                            ChatMessage msg = null;
                            for (ChatMessage message : messages) {
                                if (message.getMsgIdAlt().equals(msgId)) {
                                    msg = message;
                                    break;
                                }
                            }
                            if (msg != null) {
                                messages.remove(msg);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new SysNoticeAdapter(YJBTeamAc.this, messages);
                                listView.setAdapter(adapter);
                            }
                            refreshLastMessage();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());

        }
    }

    @Override
    public void onGroupRevokeFailed(final String msgId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "----ws del msg failed then http req to del msg ---");
                    // pendingMsgId tells onSuccess(String) which entry to drop once the HTTP
                    // deletion returns.
                    pendingMsgId = msgId;
                    lastMsgId = msgId;
                    // Falls back to deleting over HTTP. The result arrives at this activity's
                    // onSuccess(String) or onError(String).
                    deleteTask = new DelMsgPresenter(YJBTeamAc.this, pendingMsgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    deleteTask.delMsg();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());

        }
    }
    //ws撤销消息发送成功
    @Override
    public void onGroupRevokeSucceeded(final String msgId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pendingMsgId = msgId;
                    lastMsgId = msgId;
                    // The server copy is deleted over HTTP while the local entry is removed right
                    // away below. When onSuccess(String) later runs for pendingMsgId, it finds no
                    // list entry and deletes the stored row again.
                    deleteTask = new DelMsgPresenter(YJBTeamAc.this, msgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    deleteTask.delMsg();
                    Logger.log(TAG, "----ws del msg notice Success then del msg at local ws撤销消息发送成功 同时删除服务器上的消息---");

                    ChatMessage msg = null;
                    for (ChatMessage message : messages) {
                        if (message.getMsgIdAlt().equals(msgId)) {
                            Logger.log(TAG, "被撤销的消息----" + message);
                            msg = message;
                            break;
                        }
                    }
                    if (msg != null) {
                        messages.remove(msg);
                    }
                    YjbApplication.messageDao.deleteMessage(msgId);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new SysNoticeAdapter(YJBTeamAc.this, messages);
                        listView.setAdapter(adapter);
                    }
                    refreshLastMessage();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "xxxxxxxxxx-----" + e.toString());
        }
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            // The loop breaks right after removing, so the size captured at the start never
            // indexes past the shortened list.
            for (int i = 0, size = messages.size(); i < size; i++) {
                if (messages.get(i).getMsgIdAlt().equals(pendingMsgId)) {
                    messages.remove(messages.get(i));
                    break;
                }
            }
            // The stored row is deleted even when no list entry matched.
            YjbApplication.messageDao.deleteMessage(pendingMsgId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new SysNoticeAdapter(this, messages);
                listView.setAdapter(adapter);
            }
            refreshLastMessage();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());

        } finally {
            // deleteTask is dropped whatever the outcome, so the next revoke builds a fresh
            // presenter.
            if (deleteTask != null) {
                deleteTask = null;
            }
        }
    }

    @Override
    public void onError(String response) {
        // ChatPresenterView and GroupCreateCallback2 share this method: a pending join takes it.
        if (joinGroupTask != null) {
            onGroupJoinFailed(response);
            return;
        }
        // Handles a deletion failure: "sendError" gets a fixed retry toast, and any other body
        // shows its JSON message field.
        try {
            if (!TextUtils.isEmpty(response) && response.equals("sendError")) {
                Toast.makeText(getApplicationContext(), "撤销消息失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (deleteTask != null) {
                deleteTask = null;
            }
        }
    }

    /**
     * Static like the other listeners; onDestroy passes it the chat id "6".
     */
    public static void setChatListener(ChatCloseListener chatCloseListener) {
        chatListener = chatCloseListener;
    }

    //刷新列表
    private void reloadMessages() {
        // Rebuilds the list from storage after the red packet screen returns, or on a flagged
        // resume. Like loadMessages, it leaves the list alone when the query returns nothing, but
        // it does not touch unread counts.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());
        }
        final List<ChatMessage> localMessageHistory = YjbApplication.messageDao.queryMessages(this.spUtil.getUserId(), "6", 1, 50, false, 2);
        if ((localMessageHistory != null) && (localMessageHistory.size() > 0)) {
            messages.clear();
            this.messages.addAll(localMessageHistory);
            Collections.sort(sortMessages(this.messages), new Comparator() {
                public int compare(Object object1, Object object2) {
                    return compareMessages((ChatMessage) object1, (ChatMessage) object2);
                }

                public int compareMessages(ChatMessage chatMessage1, ChatMessage chatMessage2) {
                    return (chatMessage1.getDateStr().compareTo(chatMessage2.getDateStr()));
                }
            });
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            } else {
                adapter = new SysNoticeAdapter(this, messages);
                listView.setAdapter(adapter);
            }
            // Jumps to the newest message after the reload.
            listView.setSelection(this.messages.size() - 1);
        }
    }

    @Override
    public void onQrScan() {
        // QrCodeListener callback. It decodes the image on a DecodeDrawableTask and handles the
        // text in the success listener; the task is kept so that onDestroy can cancel it.
        qrScanTask = new DecodeDrawableTask(this);
        qrScanTask.setSuccessListener(new DecodeDrawableTask.DecodeSuccessListener() {
            @Override
            public void onDecodeSuccess(String result) {
                LogUtils.e(TAG, "result==" + result);
                String decoded = null;
                try {
                    // The decoded text is URL-decoded as UTF-8; if that fails, the raw text is
                    // used.
                    decoded = URLDecoder.decode(result, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    decoded = result;
                }
                // An empty type sends the text to the web view as a URL, type "2" starts a group
                // join, and any other type is ignored.
                String type = JsonHelper.getString2(decoded, "type");
                if (!TextUtils.isEmpty(type)) {
                    //群组二维码
                    if ("2".equals(type)) {
                        // The joining user's identifier is the only entry in groupUserIds.
                        groupUserIds = new ArrayList<String>();
                        groupUserIds.add(YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                        groupId = JsonHelper.getString2(decoded, "group_id");
                        friendIds = new ArrayList<String>();
                        try {
                            // friend_ids is read as a JSON array string. A parse error leaves
                            // friendIds empty without aborting the join.
                            String friend_ids = JsonHelper.getString2(decoded, "friend_ids");
                            JSONArray array = new JSONArray(friend_ids);
                            for (int i = 0; i < array.length(); i++) {
                                friendIds.add(array.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // joinGroupTask is set before search(), so a failure reaching
                        // onError(String) is routed to onGroupJoinFailed.
                        joinGroupTask = new SearchGroupPresenter(YJBTeamAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), groupId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
                        joinGroupTask.search();
                    }
                } else {
                    Intent intent = new Intent(YJBTeamAc.this, ShareWebviewAc4Scan.class);
                    intent.putExtra("url", decoded);
                    YJBTeamAc.this.startActivity(intent);
                }
            }
        });
        qrScanTask.execute();
    }

    @Override
    public void onGroupCreateSuccess(String response) {
        try {
            Toast.makeText(getApplicationContext(), "已完成入群", Toast.LENGTH_SHORT).show();
            // Announces the join with the ids captured by onQrScan, then opens GroupChatActivity.
            GroupMsgUtils.sendPullGroupAdd(groupUserIds, friendIds, groupId);
            startActivity(new Intent(this, GroupChatActivity.class));
            if (joinGroupTask != null) {
                joinGroupTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // Also cleared in the finally block, so an exception from the toast or the
            // announcement does not leave onError routing to the join path.
            if (joinGroupTask != null) {
                joinGroupTask = null;
            }
        }
    }

    /**
     * Shows the raw response as the toast text and clears joinGroupTask, so later onError calls go
     * back to deletion handling.
     */
    private void onGroupJoinFailed(String response) {
        try {
            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            if (joinGroupTask != null) {
                joinGroupTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (joinGroupTask != null) {
                joinGroupTask = null;
            }
        }
    }

    /**
     * Receives the list's last message after removals, paging and revokes: onLastMessageSpecial
     * for outgoing items or a generated time message, and onLastMessageNormal otherwise.
     */
    public interface RefreshListener {
        void onLastMessageNormal(ChatMessage msg);

        void onLastMessageSpecial(ChatMessage msg);
    }

    /**
     * Told about each message this screen finishes sending or stores as failed.
     */
    public interface MessageAddedListener {
        void onMessageAdded(ChatMessage msg);
    }

    /**
     * onDestroy calls it with the chat id "6".
     */
    public interface ChatCloseListener {
        void onChatClosed(String chatId);
    }
}
