/*
 * Lists the user's recent one-to-one (chat type "1") and group (chat type "2") conversations and
 * forwards a link, plus an optional note, to the one the user taps. LastFriendPresenter fills the
 * list through showLastFriends. A tap stores the conversation in selectedInfo and opens a
 * TextShareDialog; its send action calls sendMessage, which builds a ChatMessage with buildMessage
 * and posts it through SendMsgPresenter4Many. The result callbacks store the message through
 * saveSentMessage or saveFailedMessage, which also notify the static MessageSentListener. Each
 * step reads selectedInfo, so it must be set by a tap before any send runs.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.TextShareDialog;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.adapter.GroupRecentInfoAdapter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the RecentListView for its own LastFriendPresenter and as the click handler for the back
 * and new-chat buttons.
 */
public class ForwardTextMsgSelectFriendInfoActivity extends AppCompatActivity implements View.OnClickListener, RecentListView {

    private static final String TAG = "ForwardTextMsgSelectFriendInfoActivity";
    private GroupRecentInfoAdapter adapter;
    private ImageView backButton;
    private TextView createChatButton;
    private RecyclerView recentList;
    private LastFriendPresenter presenter;
    private SharePreferenceUtil spUtil;
    /**
     * Null until a list item is tapped; buildMessage, sendMessage and saveSentMessage all read it,
     * so they assume a tap has already happened.
     */
    private GroupMember selectedInfo;
    /**
     * The adapter is built on this list, and a click position indexes straight into it.
     * showLastFriends clears and refills it on each call.
     */
    private ArrayList<GroupMember> recentInfos = new ArrayList<GroupMember>();
    private String url; //链接
    private String note;//备注信息
    private ExtractUrlPresenter extractUrlPresenter; //解析链接presenter
    private LoadingDialog2 loadingDialog;
    /**
     * The share dialog that started the current send. It is kept so the link-send callback can
     * dismiss it, and it is set to null after dismissal.
     */
    private Dialog dialog;
    /**
     * Note text passed back by the share dialog. The note-send callbacks read it again later to
     * rebuild the message they store.
     */
    private String pendingNote;

    /**
     * 新板块文本消息转发界面Activity
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only requests portrait when another orientation is set, which avoids a redundant call.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        /**
         * 保持屏幕常亮
         */
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

  private   void initViews(){
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        createChatButton = (TextView) findViewById(R.id.create_chatting);
        createChatButton.setOnClickListener(this);
        recentList = (RecyclerView) findViewById(R.id.rencent_info); //最近群列表和好友列表

        spUtil = YjbApplication.getInstance().getSpUtil();

        //加载最近聊天列表
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getLoginId(), YjbApplication.getInstance()
                .getSpUtil().getUserId(), "Android", "api/message.php");
        // The result comes back through showLastFriends or showError. url and note are
        // only read after an item is clicked, so reading them after this call is fine.
        presenter.fetch();



        //接收传递信息，包括内容
        Intent intent = getIntent();
        // Either extra can be null when the caller leaves it out; later checks use
        // TextUtils.isEmpty, which treats null as empty.
        url = intent.getStringExtra("url");
        note = intent.getStringExtra("note");

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showLastFriends(final ArrayList<GroupMember> groupMembers) {

        try {
            // Clearing first means a repeated callback replaces the list rather than appending
            // duplicates.
            recentInfos.clear();
            for (GroupMember info : groupMembers) {
                //只保留单聊和群聊，跳过id为6的会话
                if (info.getChatType().equals("1") || info.getChatType().equals("2")) {
                    // A conversation whose target id is exactly "6" is dropped even when its chat
                    // type passes the filter.
                    if (info.getTargetId().equals("6")) {
                        continue;
                    }
                    recentInfos.add(info);
                }

            }
            // With no matching conversations, no adapter or click listener is installed and the
            // list stays blank.
            if (recentInfos.size() > 0) {
                LogUtils.e(TAG, "data===" + recentInfos);
                adapter = new GroupRecentInfoAdapter(this, recentInfos);
                recentList.setLayoutManager(new LinearLayoutManager(this));
                recentList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);

                        // The tapped conversation is stored before the dialog opens, so the later
                        // send and save steps act on this conversation.
                        selectedInfo = recentInfos.get(position);
                        String chatType = recentInfos.get(position).getChatType();
                        if (chatType.equals("1")) {
                            String nickName = "";
                            nickName = TextUtils.isEmpty(recentInfos.get(position).getNickname()) ? "" : recentInfos.get(position).getNickname();
                            // The third argument is true only when a note came with the intent.
                            // The dialog is titled with the contact's nickname, or an empty string
                            // when it has none.
                            final TextShareDialog dialog = new TextShareDialog(ForwardTextMsgSelectFriendInfoActivity.this, 5, TextUtils.isEmpty(note) ? false : true, url, nickName, note);
                            dialog.setSendListener(new TextShareDialog.OnSendListener() {
                                @Override
                                public void onSend(TextShareDialog dialog, String note) {
                                    sendMessage(1, note, dialog);
                                }
                            });
                            dialog.setGroupListener(new TextShareDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(TextShareDialog dialog) {
                                    dialog.dismiss();
                                    return;
                                }
                            });
                            dialog.show();
                        }

                        if (chatType.equals("2")) {
                            String nickName = "";
                            // A group with exactly one member is titled by nickname. Otherwise the
                            // group name is used, with a fixed fallback title when it is empty.
                            if (recentInfos.get(position).getMembers().size() == 1) {
                                nickName = TextUtils.isEmpty(recentInfos.get(position).getNickname()) ? "" : recentInfos.get(position).getNickname();
                            } else {
                                nickName = TextUtils.isEmpty(recentInfos.get(position).getGroupName()) ? "星云群聊" : recentInfos.get(position).getGroupName();
                            }
                            final TextShareDialog dialog = new TextShareDialog(ForwardTextMsgSelectFriendInfoActivity.this, 5, TextUtils.isEmpty(note) ? false : true, url, nickName, note);
                            dialog.setSendListener(new TextShareDialog.OnSendListener() {
                                @Override
                                public void onSend(TextShareDialog dialog, String note) {
                                    sendMessage(2, note, dialog);
                                }
                            });
                            dialog.setGroupListener(new TextShareDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(TextShareDialog dialog) {
                                    dialog.dismiss();
                                    return;
                                }
                            });
                            dialog.show();
                        }

                    } //end onItemClick
                });   //end adapter.setOnGroupItemClickListener
            } //end  if (recentInfos.size() > 0)
        } catch (Exception e) {
            // Any failure while filtering, for example a null chat type or target id, ends here
            // and leaves the list in whatever state it had reached.
            e.printStackTrace();
        }
    }

    /**
     * A failed fetch is ignored, so the screen simply shows no conversations.
     */
    @Override
    public void showError(String error) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Hands the link to ForwardMsg2FriendAc to start a new chat. The note extra is passed
            // only when it is non-empty, while url is always passed, even when null.
            case R.id.create_chatting:
                //创建新的聊天
                Intent intent = new Intent(this, ForwardMsg2FriendAc.class);
                // 链接携带的信息，解析信息需要
                if (!TextUtils.isEmpty(note)) {
                    intent.putExtra("note", note);// 新的备注信息
                }
                intent.putExtra("url", url);    //链接

                startActivity(intent);
                break;
        }
    }

    // 添加一个监听器用于传递发送后的消息
    public interface MessageSentListener {
        void onMessageSent(ChatMessage message);
    }

    /**
     * Static, so a single listener is shared by every instance of this screen; when it is null,
     * sends and failures are stored without notifying anyone.
     */
    private  static MessageSentListener sentListener;

    public static void setSentListener(MessageSentListener listener) {
        sentListener = listener;
    }


    /**
     * Adds the server's reply to a message that was sent: the message id and create time are read
     * from the "data" object of the result JSON, then the message is pushed through the local chat
     * utility, stored and announced.
     */
    private void saveSentMessage(int type, String result, ChatMessage msg) {
        String msd_id = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id");
        msg.setMsgIdAlt(String.valueOf(msd_id));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String create_time = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_time");
            // create_time is treated as seconds and scaled to milliseconds, so 1500 becomes
            // 1,500,000 ms. A missing or non-numeric value throws, and the message keeps the local
            // date set by buildMessage.
            Date curDate2 = new Date(Long.parseLong(create_time) * 1000);
            String str2 = formatter.format(curDate2);
            // Formatting and parsing back through the second-level pattern drops the milliseconds,
            // so the stored date is whole seconds.
            Date date1 = formatter.parse(str2);
            msg.setDate(date1);
            String ts2 = formatter.format(date1);
            String s = TimeUtil.getShowTime(ts2);
            msg.setShowTimeStr(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chat type 1 goes through the one-to-one message utility and type 2 through the group
        // utility; any other type skips both but is still stored.
        if (type == 1) {
            MessageUtils.sendMessageType04(spUtil.getLoginId(), selectedInfo.getTargetId(), msg.getMessage());// 文本
        }
        if (type == 2) {
            GroupMsgUtils.sendGroupMessage(selectedInfo.getTargetId(), msg.getMessage());
        }
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);//消息状态是否在发送中
        msg.setReaded(true);//消息发送成功之后,默认是已读
        msg.setMsgId(spUtil.getUserId());
        // The shared DAO is created lazily for the current user id, in case nothing else has
        // opened it yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory
                    .getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        boolean b = YjbApplication.messageDao.insertMessage(spUtil.getUserId(), msg);
        // The recent-chat entry is updated only when the insert reports success, so a failed
        // insert leaves the recent list unchanged.
        if (b) {
            YjbApplication.messageDao.updateRecentChat(spUtil.getUserId(), msg);
        }

        ToastUtils2.showToast(this, "发送成功");
        if (sentListener != null) {
            sentListener.onMessageSent(msg);
        }


    }

    /**
     * Stores a message whose send failed, marking it not sent and no longer sending. It keeps the
     * local temporary alt id and local time from buildMessage, because there is no server reply to
     * copy from.
     */
    private void saveFailedMessage(ChatMessage msg) {
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);//消息状态是否在发送中
        msg.setReaded(true);//默认是已读
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory
                    .getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        boolean b = YjbApplication.messageDao.insertMessage(spUtil.getUserId(), msg);
        if (b) {
            YjbApplication.messageDao.updateRecentChat(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        if (sentListener != null) {
            sentListener.onMessageSent(msg);

        }
    }

    // 构造消息
    private ChatMessage buildMessage(int chatType, String msgType, String content,
                                     String imageUrl, String realUrl, String shareUrl, String title) {
        ChatMessage chatMessage = new ChatMessage();

        // msgType must be a numeric string, or Integer.valueOf throws. Values other than 1, 2, 3,
        // 4, 7 and 101 leave the message text unset.
        switch (Integer.valueOf(msgType)) {
            case 1:
                chatMessage.setMessage(content);
                chatMessage.setSending(true);
                break;
            case 2:
                chatMessage.setMessage("[图片]");
                // Image and video paths get a file prefix, while voice paths are stored as given.
                chatMessage.setImage("file:/" + imageUrl);
                chatMessage.setRealImage("file:/" + realUrl);
                chatMessage.setPicMsgSend(true);
                break;
            case 3:
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setMessage("[语音]");
                chatMessage.setImage(imageUrl);
                chatMessage.setRealImage(realUrl);
                break;
            case 4:
                chatMessage.setVideoMsgSend(true);
                chatMessage.setMessage("[视频]");
                chatMessage.setImage("file:/" + imageUrl);
                chatMessage.setRealImage("file:/" + realUrl);
                break;
            case 7:
                chatMessage.setSendShareMsg(true);
                chatMessage.setMessage("[分享消息]");
                chatMessage.setUrlBlog(shareUrl);
                chatMessage.setUrlTitle(title);
                break;
            case 101:
                chatMessage.isPicEmotionMsgSend = true;
                chatMessage.setMessage("[动态表情]");
                chatMessage.setImage("http://" + imageUrl);
                break;
        }

        // This nickname is overwritten further down by the display name, so the display name is
        // the one that is kept.
        chatMessage.setNickname(spUtil.getNickname());
        chatMessage.setUserId(spUtil.getUserId());
        chatMessage.setFrom(spUtil.getUserId());

        String nickName = "";
        // The recipient label comes from the first non-empty value among remark, user name and
        // nickname, with a fixed fallback when all three are empty.
        if (!TextUtils.isEmpty(selectedInfo.getRemark())) {
            nickName = selectedInfo.getRemark();
        } else if (!TextUtils.isEmpty(selectedInfo.getUserName())) {
            nickName = selectedInfo.getUserName();
        } else if (!TextUtils.isEmpty(selectedInfo.getNickname())) {
            nickName = selectedInfo.getNickname();
        } else {
            nickName = "星云土豪金不存在";
        }
        // For groups, the label is replaced by the group name, or by a fixed group title when the
        // name is empty.
        if (chatType == 2) {
            nickName = !TextUtils.isEmpty(selectedInfo.getGroupName()) ? selectedInfo.getGroupName() : "星云群聊";
        }
        chatMessage.setTo(nickName);
        chatMessage.setTouserid(selectedInfo.getTargetId());
        chatMessage.setFrouserid(spUtil.getLoginId());
        chatMessage.setNickname(spUtil.getDisplayName());
        chatMessage.setMsgId(spUtil.getUserId());
        chatMessage.setHeadImg(spUtil.getHeadImg());
        chatMessage.setType(chatType);
        chatMessage.setMsgType(msgType);
        chatMessage.setReaded(true);//消息发送成功之后,默认是已读
        // The current time in milliseconds serves as a temporary alt id. saveSentMessage replaces
        // it with the server's message_id.
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);//消息状态是否在发送中
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ts = null;
        try {
            long curTimeMillis = System.currentTimeMillis();
            ts = formatter.format(curTimeMillis);
            // The same seconds-only round trip as in saveSentMessage, so a send at 12:00:00.750 is
            // stored as 12:00:00.
            Date date1 = formatter.parse(ts);
            chatMessage.setDate(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // getShowTime turns the formatted timestamp into display text. If it fails, the
            // show-time string is left unset while the date is kept.
            String s = TimeUtil.getShowTime(formatter.format(chatMessage.getDate()));
            chatMessage.setShowTimeStr(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }
    private void sendMessage(int chatType, String text,final Dialog dialog) {
        try {

            // The loading dialog is reused across sends and recreated only after a callback has
            // set it to null.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog2(this);
            }

            // Both values are stored in fields because the anonymous callbacks below read them
            // after this method has returned.
            this.dialog = dialog;
            this.pendingNote = text;
            loadingDialog.setMessage("数据提交中,请稍后...");
            loadingDialog.show();
            // The link itself is the message content. The chat type is read from the selected
            // conversation, not from the chatType argument.
            final ChatMessage chatMessage = buildMessage(Integer.valueOf(selectedInfo.getChatType()), "1", url, null, null, null, null);
            // 发送链接
            final SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(
                    null, null, null,
                    spUtil.getLoginId(),
                    selectedInfo.getTargetId(),
                    Integer.valueOf(selectedInfo.getChatType()),
                    chatMessage.getContent(),//内容
                    "",
                    "",
                    "1",                    //消息类型(1:文字 2:图片 3:语音 4:视频 ,101 表情)
                    null,
                    null,
                    "",
                    spUtil.getUserId(),
                    "Android",
                    "api/message.php");


            sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {

                    // The message is stored before the dialogs close, so the listener is notified
                    // while this screen is still showing.
                    saveSentMessage(Integer.valueOf(selectedInfo.getChatType()), result, chatMessage);

                    // 关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        // Nulling the field lets the next send build a fresh dialog, and it makes
                        // the note callbacks' null check skip a second dismiss.
                        loadingDialog = null;
                    }
                    // 关闭转发界面
                    if (ForwardTextMsgSelectFriendInfoActivity.this.dialog != null) {
                        ForwardTextMsgSelectFriendInfoActivity.this.dialog.dismiss();
                        ForwardTextMsgSelectFriendInfoActivity.this.dialog = null; // 置空 dialog
                    }
                }

                @Override
                public void onError(String message) {

                    saveFailedMessage(chatMessage);

                    // 关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // 关闭转发界面
                    if (ForwardTextMsgSelectFriendInfoActivity.this.dialog != null) {
                        ForwardTextMsgSelectFriendInfoActivity.this.dialog.dismiss();
                        ForwardTextMsgSelectFriendInfoActivity.this.dialog = null; // 置空 dialog
                    }
                }
            });
            // The note send below is started right after this call returns, without waiting for
            // this callback, so either callback may be the one that closes the loading dialog.
            sendMsgPresenter4Many.send();  //发送分享链接

            // 如果有留言，再发送一条留言消息
            if (!TextUtils.isEmpty(pendingNote)) {
                final SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(
                        null, null, null,
                        spUtil.getLoginId(),
                        selectedInfo.getTargetId(),
                        Integer.valueOf(selectedInfo.getChatType()),
                        pendingNote,
                        "",
                        "",
                        "1",
                        "",
                        "",
                        "",
                        spUtil.getUserId(),
                        "Android",
                        "api/message.php");

                presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            // The stored note message is built inside the callback, so its local
                            // timestamp is taken at callback time, not when the send began.
                            ChatMessage chatMessage = buildMessage(Integer.valueOf(selectedInfo.getChatType()), "1", pendingNote, null, null, null, null);
                            chatMessage.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedInfo.getChatType()), result, chatMessage);

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                        } catch (Exception e) {
                            // Failures while storing the note are only logged, and the loading
                            // dialog then stays open unless the link callback has already closed
                            // it.
                            Logger.log(TAG, "send msg error------" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String message) {
// 发送失败也保存记录
                        ChatMessage chatMessage = buildMessage(Integer.valueOf(selectedInfo.getChatType()), "1", pendingNote, null, null, null, null);
                        chatMessage.setSending(true);
                        saveFailedMessage(chatMessage);

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                    }
                });

                presenter.send();
            }





        } catch (Exception e) {
            e.printStackTrace();
        }

    }






}
