/*
 * Lets the user forward an audio message to a recent friend or group chat and then reports each
 * result to a shared static listener. initViews reads the audio details from the Intent and asks
 * LastFriendPresenter for recent conversations. showLastFriends filters and binds them, and
 * tapping a row stores selectedItem and opens an AudioShareDialog. Confirming runs sendAudio, then
 * uploadAndSend, which uploads only when no server path is known yet, then sendAudioMessage, which
 * sends the audio and optionally a text note. Each reply goes through saveSentMessage or
 * saveFailedMessage. selectedItem must be set before any send, because buildMessage and every send
 * and save step read it.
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

import com.syvevel.customView.AudioShareDialog;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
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
 * 音乐转发：支持选择群聊或好友进行转发
 * 1. 选择群聊或好友后，可在弹窗中添加留言
 * 2. 发送音乐消息，留言非空时同时发送留言消息
 * 3. 发送结束后，更新发送状态并通过回调通知注册方
 * 4. 实现 RecentListView 接口，用于展示最近列表（包含群聊和好友）
 */
public class ForwardSelectGroupInfoActivity4Audio extends AppCompatActivity implements View.OnClickListener, RecentListView {

    // 消息发送回调接口（通知发送结果）
    public interface OnMessageSentListener {
        /**
         * Called once per message, separately for the audio message and for the text note. It runs
         * after both success and failure, with getMsgSendStatus already set to true or false, so
         * the receiver can tell the two apart.
         */
        void onMessageSent(ChatMessage msg);
    }

    /**
     * Log tag used by LogUtils and Logger calls throughout the class.
     */
    private static final String TAG = "ForwardSelectGroupInfoActivity4Audio";
    private ImageView backButton;
    private TextView createButton;
    /**
     * Shows the filtered items list; its adapter is created only in showLastFriends.
     */
    private RecyclerView recyclerView;

    // 当前选中的群聊或好友
    private GroupMember selectedItem;

    // 转发的音乐消息对象
    private ChatMessage msg;

    // 音乐文件相关信息
    private String audioUrl;      // 音乐消息实体URL
    /**
     * When non-empty, uploadAndSend skips the upload and sends this path directly. After a
     * successful upload it is set to the first returned path, so a second forward from the same
     * screen reuses it instead of uploading again.
     */
    private String realAudioPath; // 音乐文件真实播放地址
    private String fileName;      // 音乐文件名
    /**
     * Kept as the string received from the Intent and passed unchanged to the dialog, the message
     * object and the send request.
     */
    private String fileSize;      // 音乐文件大小
    /**
     * Only prefills the dialog and is forwarded to ShareAudio2GroupAc when non-empty; the note
     * actually sent is the text returned by the dialog.
     */
    private String content;       // 转发时的附加留言

    // 音乐文件上传
    private UploadFilesPresenterWithListeners uploader;

    // 列表适配器相关
    private GroupRecentInfoAdapter adapter;
    /**
     * Built with this activity as its view, so results arrive through showLastFriends and
     * showError.
     */
    private LastFriendPresenter presenter;
    /**
     * Rebuilt on each showLastFriends call; adapter click positions index into this same list, so
     * a click reads the row the adapter shows.
     */
    private ArrayList<GroupMember> items = new ArrayList<>(); // 最近列表数据（过滤后的群聊和好友）

    // 加载等待弹窗
    private LoadingDialog2 progressDialog;

    // 存储用户信息的工具类
    private SharePreferenceUtil spUtil;

    // 消息发送回调
    private static OnMessageSentListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must contain the ids back, create_chatting and rencent_info, which initViews
        // looks up.
        setContentView(R.layout.share_link_to_recent_friend); // 复用好友转发布局
        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated.
        initViews(); // 初始化控件和数据
    }

    /**
     * 初始化布局控件、点击事件及音乐数据
     */
    private void initViews() {
        // 1. 初始化UI控件
        backButton = (ImageView) findViewById(R.id.back);
        createButton = (TextView) findViewById(R.id.create_chatting); // “创建群聊”按钮（转发到选择群页面）
        recyclerView = (RecyclerView) findViewById(R.id.rencent_info); // 最近列表（群聊和好友）

        // 2. 设置点击事件
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);

        // 3. 初始化工具类和Presenter
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Results come back through showLastFriends and onError of RecentListView.
        presenter = new LastFriendPresenter(
                this,
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "api/message.php"
        );
        // The list result is handled by showLastFriends. The Intent extras read below are only
        // used once a row is tapped or a button is clicked.
        presenter.fetch(); // 拉取最近列表数据

        // 4. 从Intent获取音乐数据
        Intent intent = getIntent();
        // Each missing extra leaves its field null. For example, a null filename makes the message
        // summary "[音乐]null" through string concatenation.
        this.fileName = intent.getStringExtra("filename"); // 音乐名
        this.audioUrl = intent.getStringExtra("url");      // 音乐实体URL
        this.fileSize = intent.getStringExtra("filesize");// 音乐大小
        this.content = intent.getStringExtra("content");   // 转发时的附加留言
        // Decides later whether an upload is needed; see uploadAndSend.
        this.realAudioPath = intent.getStringExtra("realAudioPath"); // 音乐真实播放地址

        // 日志打印（调试用）
        LogUtils.e(TAG, "mAudioPath====" + audioUrl);
        LogUtils.e(TAG, "mRealAudioHttp====" + realAudioPath);

        // 获取转发的音乐消息对象（ChatMessage类型）
        this.msg = intent.getParcelableExtra("msg");
    }

    /**
     * 页面销毁：释放资源
     */
    @Override
    protected void onDestroy() {
        // The fields are cleared after the superclass call; the order does not matter here because
        // neither is read by the framework.
        super.onDestroy();
        // 释放音乐地址引用
        if (realAudioPath != null) {
            realAudioPath = null;
        }
        // 取消文件上传请求，释放上传工具类
        if (uploader != null) {
            // Asks the pending upload, if any, to stop. The upload callbacks also clear this
            // field, so a finished upload is not cancelled twice.
            uploader.cancel();
            uploader = null;
        }
    }

    /**
     * 展示最近列表（群聊和好友）
     * @param list 原始列表数据
     */
    @Override
    public void showLastFriends(final ArrayList<GroupMember> list) {
        // Any exception while filtering or binding is caught below and printed, so the screen
        // stays open with whatever list it already had.
        try {
            // Cleared first so that repeated results replace the list instead of appending
            // duplicates.
            this.items.clear(); // 清空原有数据
            // 过滤群聊和好友（type=1是好友，type=2是群聊，且排除ID=6的项）
            for (GroupMember member : list) {
                // Only chat types "1" and "2" are kept. For example, a member with type "3" is
                // dropped before the id check.
                if (member.getChatType().equals("1") || member.getChatType().equals("2")) {
                    // An entry with group id "6" is skipped even when its type matches.
                    if (member.getGroupId().equals("6")) {
                        continue;
                    }
                    this.items.add(member);
                }
            }

            // 空数据判断
            if (this.items.size() <= 0) {
                // With nothing left after filtering, no adapter or click listener is installed, so
                // the list stays as it was and nothing can be selected.
                return;
            }

            LogUtils.e(TAG, "data===" + this.items);

            // 初始化适配器（展示群聊和好友列表）
            adapter = new GroupRecentInfoAdapter(this, this.items);
            // A new adapter and layout manager are set on every call, replacing the previous ones.
            recyclerView.setLayoutManager(new LinearLayoutManager(this)); // 垂直列表
            recyclerView.setAdapter(adapter);

            // 设置列表点击事件（选择群聊或好友）
            adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    LogUtils.e(TAG, "position==" + position); // 打印选中位置（调试用）
                    // Kept until another row is tapped. buildMessage, saveSentMessage and
                    // sendAudioMessage all read the receiver id and names from it.
                    selectedItem = items.get(position); // 记录选中的群聊/好友

                    // The two checks below are separate ifs, but a type can match only one of
                    // them; types other than "1" and "2" were already filtered out.
                    String messageType = items.get(position).getChatType(); // 1=好友，2=群聊

                    // 转发给好友（type=1）
                    if (messageType.equals("1")) {
                        // Defaults to an empty title when the friend has no name.
                        String nickName = "";
                        if (!TextUtils.isEmpty(items.get(position).getName())) {
                            nickName = items.get(position).getName(); // 好友名称
                        }

                        // 弹出音乐转发留言弹窗（支持添加附加留言）
                        final AudioShareDialog shareDialog = new AudioShareDialog(
                                ForwardSelectGroupInfoActivity4Audio.this,
                                nickName, fileName, fileSize, content
                        );

                        // 设置“发送”按钮监听器（点击后发送音乐消息）
                        shareDialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(AudioShareDialog shareDialog, String text) {
                                // The text passed here is what the user typed in the dialog, which
                                // may differ from the prefilled content.
                                sendAudio(1, text, shareDialog); // 1=好友消息类型
                            }
                        });

                        // 设置“取消”按钮监听器（点击后关闭弹窗）
                        shareDialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                            @Override
                            public void onCancel(AudioShareDialog shareDialog) {
                                // Cancelling only closes the dialog; nothing is sent and
                                // selectedItem stays set.
                                shareDialog.dismiss();
                            }
                        });

                        shareDialog.show(); // 显示留言弹窗
                    }

                    // 转发给群聊（type=2）
                    if (messageType.equals("2")) {
                        // Fallback title, used when a group with more than one member has no group
                        // name.
                        String shareName = "云桥群聊";
                        // 单个成员：用名称；多个成员：用群聊名称
                        if (items.get(position).getMemberList().size() == 1) {
                            // With exactly one member, the member name is used, and an empty name
                            // gives an empty title rather than the fallback. For example, size 1
                            // with name "" gives "".
                            shareName = "";
                            if (!TextUtils.isEmpty(items.get(position).getName())) {
                                shareName = items.get(position).getName();
                            }
                        } else {
                            // With zero or two or more members, the group name is used when
                            // present; otherwise the fallback set above remains.
                            if (!TextUtils.isEmpty(items.get(position).getGroupName())) {
                                shareName = items.get(position).getGroupName(); // 群聊名称
                            }
                        }

                        // 弹出音乐转发留言弹窗（支持添加附加留言）
                        final AudioShareDialog shareDialog = new AudioShareDialog(
                                ForwardSelectGroupInfoActivity4Audio.this,
                                shareName, fileName, fileSize, content
                        );

                        // 设置“发送”按钮监听器（点击后发送音乐消息）
                        shareDialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(AudioShareDialog shareDialog, String text) {
                                // Same flow as the friend branch, but with message type 2.
                                sendAudio(2, text, shareDialog); // 2=群聊消息类型
                            }
                        });

                        // 设置“取消”按钮监听器（点击后关闭弹窗）
                        shareDialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                            @Override
                            public void onCancel(AudioShareDialog shareDialog) {
                                shareDialog.dismiss();
                            }
                        });

                        shareDialog.show(); // 显示留言弹窗
                    }
                }
            });
        } catch (Exception e) {
            // Only prints the stack trace; no error is shown to the user.
            e.printStackTrace(); // 异常捕获，打印堆栈信息
        }
    }

    /**
     * 数据加载错误回调
     * @param error 错误信息
     */
    @Override
    public void showError(String error) {
        // 不做处理
    }

    /**
     * 点击事件处理
     * @param v 点击的控件
     */
    @Override
    public void onClick(View v) {
        // Any other clicked id falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.back: // 返回按钮：关闭当前页面
                finish();
                break;
            // Hands the forward off to ShareAudio2GroupAc with the url, filename, filesize and
            // original msg extras.
            case R.id.create_chatting: // “创建群聊”按钮：转发到选择群聊页面（ShareAudio2GroupAc）
                Intent intent = new Intent(this, ShareAudio2GroupAc.class);
                // 携带音乐数据到下一页面
                intent.putExtra("url", audioUrl);
                intent.putExtra("filename", fileName);
                intent.putExtra("filesize", fileSize);
                // The content extra is added only when non-empty, so the next screen sees null for
                // an empty note.
                if (!TextUtils.isEmpty(content)) {
                    intent.putExtra("content", content);
                }
                intent.putExtra("msg", msg);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 设置消息发送回调
     * @param listener 消息发送监听器
     */
    public static void setListener(OnMessageSentListener listener) {
        // Static, so one listener is shared by all instances of this activity and stays set after
        // the activity finishes, until it is replaced.
        ForwardSelectGroupInfoActivity4Audio.listener = listener;
    }

    /**
     * 保存发送成功的消息并通知回调
     * @param type 消息类型（1=好友，2=群聊）
     * @param str 服务器返回的成功JSON字符串
     * @param msgs 发送的消息对象
     */
    private void saveSentMessage(int type, String str, ChatMessage msgs) {
        // 解析服务器返回的消息ID
        String id;
        // The response is expected to hold a "data" value that is itself JSON with message_id and
        // create_time. For example, {"data":{"message_id":"88","create_time":"120"}} gives id
        // "88".
        id = JsonHelper.getString2(str, "data");
        // Replaces the temporary millisecond id set in buildMessage with the id assigned by the
        // server.
        msgs.setMsgIdAlt(
                String.valueOf(
                        JsonHelper.getString2(id, "message_id") // 服务器分配的消息ID
                )
        );

        // 解析消息创建时间（设置消息时间戳）
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is in seconds and is multiplied by 1000 to get milliseconds, then
            // formatted and parsed back in the device time zone, which keeps whole seconds. For
            // example, "120" becomes 120000 ms. A non-numeric value throws, the catch below
            // handles it, and the message keeps the date set in buildMessage.
            Date date = format.parse(format.format(
                            // 服务器返回的秒级时间戳转毫秒
                            Long.parseLong(JsonHelper.getString2(id, "create_time")) * 1000L
                    )
            );
            msgs.setDate(date); // 设置发送时间
            // The display string is derived from the same second-precision date.
            msgs.setShowTimeStr(TimeUtil.toShowTime(format.format(date))); // 格式化显示时间
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 更新最近列表中的消息状态（群聊/好友）
        if (type == 1) { // 好友消息
            // For friend messages, passes the sender identifier, the selected id and the server
            // message id to MessageUtils.
            MessageUtils.sendMessageType04(
                    spUtil.getUserIdentifier(), // 发送者ID
                    selectedItem.getGroupId(),  // 好友ID（实际存在groupId字段）
                    msgs.getMsgIdAlt()          // 消息ID
            );
        }
        if (type == 2) { // 群聊消息
            // For group messages, passes the selected group id and the server message id to
            // GroupMsgUtils.
            GroupMsgUtils.sendGroupMessage(
                    selectedItem.getGroupId(),  // 群ID
                    msgs.getMsgIdAlt()          // 消息ID
            );
        }

        // 标记消息为“发送成功”
        msgs.setMsgSendStatus(true); // 发送成功
        // Together with the line above, this moves the message out of the sending state that
        // buildMessage set.
        msgs.setMsgSending(false);   // 发送中状态结束
        msgs.setReaded(true);        // 标记为已读
        // Sets the message's owner to the current user id, as buildMessage also does.
        msgs.setMsgId(spUtil.getUserId()); // 设置消息所属用户

        // 本地数据库中已存在则更新
        if (YjbApplication.messageDao == null) {
            // Creates the shared DAO for the current user if none exists yet; saveFailedMessage
            // uses the same lazy setup.
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                    YjbApplication.getInstance(),
                    spUtil.getUserId()
            );
        }
        // Only updates an existing stored message; this method never inserts one.
        if (YjbApplication.messageDao.exists(spUtil.getUserId(), msgs)) {
            YjbApplication.messageDao.update(spUtil.getUserId(), msgs); // 已存在则更新
        }

        // 发送成功提示
        ToastUtils2.showToast(this, "发送成功");

        // 通知回调更新消息列表
        if (listener != null) {
            // The listener sees the message after its id, time, status and stored copy have been
            // updated.
            listener.onMessageSent(msgs);
        }
    }

    /**
     * 保存发送失败的消息并通知回调
     * @param msgs 发送失败的消息对象
     */
    private void saveFailedMessage(ChatMessage msgs) {
        // 标记消息为“发送失败”
        msgs.setMsgSendStatus(false); // 发送失败
        // Same bookkeeping as the success path, but with send status false. No server id or time
        // is applied, so the message keeps the temporary id and date from buildMessage.
        msgs.setMsgSending(false);    // 发送中状态结束
        msgs.setReaded(true);         // 标记为已读
        msgs.setMsgId(spUtil.getUserId()); // 设置消息所属用户

        // 本地数据库中已存在则更新
        if (YjbApplication.messageDao == null) {
            // Same lazy DAO creation as in saveSentMessage.
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                    YjbApplication.getInstance(),
                    spUtil.getUserId()
            );
        }
        if (YjbApplication.messageDao.exists(spUtil.getUserId(), msgs)) {
            // As on success, a message is only updated when it already exists in the store.
            YjbApplication.messageDao.update(spUtil.getUserId(), msgs);
        }

        // 发送失败提示
        ToastUtils2.showToast(this, "发送失败，请重试");

        // 通知回调更新消息失败状态
        if (listener != null) {
            // Failed messages are reported too, so the receiver can show the failed state.
            listener.onMessageSent(msgs);
        }
    }

    /**
     * 构建转发消息对象
     * @param type 消息类型（1=好友，2=群聊）
     * @param msgType 消息子类型（1=文本，23=音乐等）
     * @param content 消息内容（文本时用）
     * @param filePath 文件路径（图片、语音、视频、表情时用）
     * @param fileUrl 文件真实地址（图片、语音、视频时用）
     * @param shareUrl 分享链接（分享消息时用）
     * @param shareTitle 分享标题（分享消息时用），音乐消息时为音乐名
     * @return 构建好的ChatMessage对象
     */
    private ChatMessage buildMessage(int type, String msgType, String content, String filePath, String fileUrl, String shareUrl, String shareTitle) {
        // Integer.valueOf throws NumberFormatException for a non-numeric msgType. Codes not listed
        // below skip the switch and get only the common fields. This class calls it only with "23"
        // and "1".
        ChatMessage message = new ChatMessage();

        // 根据消息子类型设置内容
        switch (Integer.valueOf(msgType)) {
            // Text messages carry the raw content; a null content stays null.
            case 1: // 文本消息（添加留言时用）
                message.setMessage(content);
                message.setSending(true);
                break;
            case 2: // 图片消息
                message.setMessage("[图片]");
                // Image and video paths get a "file:/" prefix. For example, "a/b.jpg" becomes
                // "file:/a/b.jpg".
                message.setImage("file:/" + filePath);
                message.setRealImage("file:/" + fileUrl);
                message.setPicMsgSend(true);
                break;
            case 3: // 语音消息
                message.setVoiceMsgSend(true);
                message.setMessage("[语音]");
                // Voice paths are stored as given, without a prefix.
                message.setImage(filePath);
                message.setRealImage(fileUrl);
                break;
            case 4: // 视频消息
                message.setVideoMsgSend(true);
                message.setMessage("[视频]");
                message.setImage("file:/" + filePath);
                message.setRealImage("file:/" + fileUrl);
                break;
            case 7: // 链接消息
                message.setSendShareMsg(true);
                message.setMessage("[分享消息]");
                // Link messages use only shareUrl and shareTitle; the file parameters are ignored.
                message.setUrlBlog(shareUrl);
                message.setUrlTitle(shareTitle);
                break;
            case 23: // 音乐消息
                message.isMusicMsgSend = true;
                // shareTitle holds the audio file name here, so "x.mp3" gives "[音乐]x.mp3".
                message.setMessage("[音乐]" + shareTitle); // 音乐消息内容（音乐名）
                message.setMsgType("23"); // 音乐消息类型标识
                // Uses the fileSize field of the activity, not a parameter, so the size always
                // comes from the Intent extra.
                message.setFileSize(fileSize); // 音乐文件大小
                break;
            case 101: // 表情消息
                message.isPicEmotionMsgSend = true;
                message.setMessage("[动态表情]");
                message.setImage("http://" + filePath);
                break;
        }

        // 1. 消息发送者信息（当前用户）
        message.setNickname(spUtil.getNick()); // 临时昵称
        message.setUserId(spUtil.getUserId()); // 发送者ID
        // The current user is both the sender id and the from field.
        message.setFrom(spUtil.getUserId());   // 发送人（自己）

        // 2. 消息接收者信息（群聊/好友）
        String receiverName = "云桥土豪金不存在"; // 默认接收者名称
        if (!TextUtils.isEmpty(selectedItem.getGroupNickName())) {
            receiverName = selectedItem.getGroupNickName(); // 优先用群昵称
        } else if (!TextUtils.isEmpty(selectedItem.getRemarkName())) {
            receiverName = selectedItem.getRemarkName();    // 其次用好友备注
        } else if (!TextUtils.isEmpty(selectedItem.getName())) {
            receiverName = selectedItem.getName();          // 最后用好友名称
        }
        message.setTo(receiverName); // 接收人名称

        // 群聊消息：接收者名称改为群聊名称
        if (type == 2) {
            // For group messages this overrides the name chosen above, so the fallback chain only
            // matters for friends.
            String groupName = "云桥群聊";
            if (!TextUtils.isEmpty(selectedItem.getGroupName())) {
                groupName = selectedItem.getGroupName(); // 用实际群聊名称
            }
            message.setTo(groupName);
        }

        // Both friends and groups use getGroupId as the receiver id.
        message.setTouserid(selectedItem.getGroupId()); // 接收者ID（群ID/好友ID）
        // The sender is identified by the user identifier here, while setUserId above uses the
        // user id.
        message.setFrouserid(spUtil.getUserIdentifier()); // 发送者身份标识

        // 3. 消息基础信息（头像、类型、状态等）
        message.setNickname(spUtil.getNickName());       // 发送者昵称
        message.setMsgId(spUtil.getUserId());            // 消息所属用户ID
        message.setHeadImg(spUtil.getHeadImageUrl());    // 发送者头像
        message.setType(type);                           // 消息类型（群聊/好友）
        message.setMsgType(msgType);                     // 消息子类型（音乐/文本）
        message.setReaded(true);                         // 标记为已读（自己发送的消息默认已读）
        // Temporary id from the current time in milliseconds. saveSentMessage replaces it with the
        // server id, and failed messages keep it.
        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis())); // 临时消息ID（发送前）
        message.setMsgSendStatus(true);                  // 发送状态
        // Marks the message as in progress; saveSentMessage or saveFailedMessage later sets the
        // final status.
        message.setMsgSending(true);                     // 标记为“正在发送”

        // 4. 消息时间（设置当前时间）
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and then parsing drops the milliseconds, so the date matches the
            // second-precision format used everywhere else.
            Date date = format.parse(format.format(System.currentTimeMillis()));
            message.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Kept in a separate try so that a failure here still leaves the date set above.
            // TimeUtil.toShowTime may throw ParseException, which it must declare because it is a
            // checked exception.
            message.setShowTimeStr(TimeUtil.toShowTime(format.format(message.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The caller adds type-specific fields, such as the audio address, after this returns.
        return message;
    }

    /**
     * 发送音乐消息（显示加载弹窗后上传并发送）
     * @param type 消息类型（1=好友，2=群聊）
     * @param text 添加的转发留言（非空时一并发送）
     * @param dialog 留言弹窗（发送完成后关闭）
     */
    private void sendAudio(final int type, final String text, final Dialog dialog) {
        // 显示加载弹窗（提示用户等待）
        if (progressDialog == null) {
            // Reused when it still exists; every callback sets it back to null after dismissing,
            // so the next send creates a new one.
            progressDialog = new LoadingDialog2(this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        // Shown before any network work, and dismissed only from the upload or send callbacks.
        progressDialog.show();

        // 1. 准备音乐文件路径
        final ArrayList<String> filePaths = new ArrayList<>();
        // audioUrl is the source passed to the uploader, and sendAudioMessage later stores it as
        // the message image.
        filePaths.add(audioUrl);

        // 2. 必要时先上传音乐文件，再发送消息
        uploadAndSend(filePaths, type, text, dialog);
    }

    /**
     * 上传音乐文件并发送消息（已有播放地址时直接发送）
     * @param filePaths 音乐文件路径列表
     * @param type 消息类型（1=好友，2=群聊）
     * @param text 添加的转发留言
     * @param dialog 留言弹窗
     */
    private void uploadAndSend(final ArrayList<String> filePaths, final int type, final String text, final Dialog dialog) {
        // 情况1：音乐文件无需上传（已有服务器URL）
        if (!TextUtils.isEmpty(realAudioPath)) {
            // Wrapped in a list so that sendAudioMessage reads index 0 the same way it reads an
            // upload result.
            ArrayList<String> httpPaths = new ArrayList<>();
            httpPaths.add(realAudioPath);
            // 直接发音乐消息
            sendAudioMessage(httpPaths, type, filePaths, dialog, text);
        }
        // 情况2：音乐文件需要上传
        else {
            // 初始化上传工具类
            uploader = new UploadFilesPresenterWithListeners(
                    null, null,
                    filePaths, // 音乐文件路径
                    spUtil.getUserId(),
                    "Android",
                    "http://files.example/api/file.php" // 文件上传接口
            );

            // 设置上传结果监听
            uploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                // 上传成功：获取服务器返回的音乐URL，发送音乐消息
                @Override
                public void onSuccess(ArrayList<String> paths) {
                    // Any exception here, such as an empty result list, is only logged.
                    try {
                        Logger.print(TAG, "原始视频地址path------->" + paths.get(0));
                        // Stored so that a later forward from this screen skips the upload.
                        realAudioPath = paths.get(0); // 保存服务器返回的音乐播放地址
                        // 上传成功后发音乐消息
                        sendAudioMessage(paths, type, filePaths, dialog, text);
                    } catch (Exception e) {
                        Logger.print(TAG, e.toString());
                    } finally {
                        if (uploader != null) {
                            // Cleared whether or not the send succeeds, so onDestroy does not
                            // cancel an upload that has already finished.
                            uploader = null;
                        }
                    }
                }

                // 上传失败：关闭弹窗
                @Override
                public void onError(String name) {
                    // An upload error builds no message, shows no toast and does not call the
                    // listener; it only closes both dialogs.
                    if (uploader != null) {
                        uploader = null;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // 开始上传音乐文件
            uploader.uploadFiles();
        }
    }

    /**
     * 发送音乐消息，留言非空时同时发送留言消息
     * @param httpPaths 音乐服务器URL
     * @param type 消息类型（1=好友，2=群聊）
     * @param filePaths 音乐文件路径
     * @param dialog 留言弹窗
     * @param text 转发留言（为空则不发留言）
     */
    private void sendAudioMessage(final ArrayList<String> httpPaths, final int type, final ArrayList<String> filePaths, final Dialog dialog, final String text) {
        // 1. 构建音乐消息对象
        final ChatMessage imgMsg = buildMessage(type, "23", null, null, null, null, this.fileName);
        // Sets fields on the message returned by buildMessage for code "23".
        imgMsg.isMusicMsgSend = true; // 标记为音乐消息
        imgMsg.audioAddr = httpPaths.get(0); // 音乐服务器URL
        imgMsg.setFileSize(fileSize); // 音乐文件大小
        // The image field holds the source audioUrl, not the server address.
        imgMsg.setImage(audioUrl);    // 音乐实体URL

        // 2. 音乐消息摘要（显示在聊天列表）
        String content = "[音乐]" + this.fileName;

        // 3. 初始化音乐发送Presenter（调用接口发送）
        SendMsgPresenter4Many audioPresenter = new SendMsgPresenter4Many(
                null, null, null,
                spUtil.getUserIdentifier(), // 发送者身份标识
                selectedItem.getGroupId(),  // 接收者ID（群ID/好友ID）
                type,                        // 消息类型
                content,                     // 消息摘要
                "",                          // 扩展字段（空）
                // 音乐URL（补全http前缀）
                httpPaths.get(0).startsWith("http://") || httpPaths.get(0).startsWith("https://") ? httpPaths.get(0) : "http://" + httpPaths.get(0),
                "23",                        // 消息类型标识（音乐）
                "",                          // 扩展字段（空）
                imgMsg.getFileSize(),        // 音乐文件大小
                "",                          // 扩展字段（空）
                spUtil.getUserId(),          // 发送者用户ID
                "Android",                   // 客户端类型
                "api/message.php"            // 消息发送接口
        );

        // 4. 设置音乐消息发送回调
        audioPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            // Runs only for the audio request. It saves the message, then closes the progress and
            // note dialogs.
            @Override
            public void onSuccess(String str) {
                // 保存发送成功的音乐消息
                saveSentMessage(type, str, imgMsg);

                // 关闭加载弹窗
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Set to null so that the text-note callback, which may finish later, skips
                    // dismissing it.
                    progressDialog = null;
                }

                // 关闭留言弹窗
                if (dialog != null) {
                    // The note dialog is closed only by the audio callbacks, never by the
                    // text-note callbacks.
                    dialog.dismiss();
                }
            }

            // On failure the dialogs close the same way, and the audio message is reported with
            // status false.
            @Override
            public void onError(String error) {
                // 标记音乐消息发送失败
                saveFailedMessage(imgMsg);

                // 关闭加载弹窗
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // 关闭留言弹窗
                if (dialog != null) {
                    // Closes the note dialog on failure as well, so the user must pick a row again
                    // to retry.
                    dialog.dismiss();
                }
            }
        });

        // 5. 开始发送音乐消息
        audioPresenter.send();

        // 6. 发送转发留言（仅当留言非空时）
        if (!TextUtils.isEmpty(text)) {
            // 初始化留言发送Presenter
            SendMsgPresenter4Many msgPresenter = new SendMsgPresenter4Many(
                    null, null, null,
                    spUtil.getUserIdentifier(), // 发送者身份标识
                    selectedItem.getGroupId(),  // 接收者ID（群ID/好友ID）
                    type,                        // 消息类型
                    text,                        // 留言内容
                    "", "",                      // 扩展字段（空）
                    "1",                         // 消息类型标识（文本）
                    "", "", "",                  // 扩展字段（空）
                    spUtil.getUserId(),          // 发送者用户ID
                    "Android",                   // 客户端类型
                    "api/message.php"            // 消息发送接口
            );

            // 设置留言发送回调
            msgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                // The note is sent right after the audio request without waiting for it, so the
                // two replies may arrive in either order. Whichever arrives first dismisses the
                // progress dialog.
                @Override
                public void onSuccess(String responseStr) {
                    // The note's ChatMessage is built only when the reply arrives, then
                    // saveSentMessage applies the server id and time to it.
                    try {
                        // 构建留言消息对象
                        ChatMessage textMsg = buildMessage(type, "1", text, null, null, null, null);
                        // Text messages already get setSending(true) from case 1 in buildMessage.
                        textMsg.setSending(true);

                        // 保存留言发送成功的消息
                        saveSentMessage(type, responseStr, textMsg);

                        // 关闭加载弹窗
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        // An exception while building or saving the note is only logged; the
                        // progress dialog may still be open if it was not dismissed earlier.
                        Logger.print(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    // 构建留言消息对象
                    ChatMessage textMsg = buildMessage(type, "1", text, null, null, null, null);
                    // Even on failure, a message object is built so that saveFailedMessage can
                    // report the failed note to the listener.
                    textMsg.setSending(true);

                    // 标记留言发送失败
                    saveFailedMessage(textMsg);

                    // 关闭加载弹窗
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        // This only clears the progress dialog; the note dialog is left to the
                        // audio callbacks.
                        progressDialog = null;
                    }
                }
            });

            // 开始发送留言消息
            msgPresenter.send();
        }
    }
}
