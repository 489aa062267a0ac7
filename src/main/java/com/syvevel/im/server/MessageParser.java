/*
 * Converts incoming chat-server JSON into ChatMessage objects for the messaging client. Both
 * public methods read the same flat set of fields, format create_time, and decode content. They
 * then branch twice: first on the numeric type field (1 point-to-point, 2 group, 3 system prompt)
 * to fill in sender and receiver, then on the msg_type string to set kind flags and rewrite the
 * displayed text. They share the application singleton: its preference utility records the card
 * message type, mCardMsg caches system messages, and messageDao stores messages. Voice downloads
 * and group-member lookups finish through callbacks that change the ChatMessage after it has been
 * returned.
 */
package com.syvevel.im.server;

import android.text.TextUtils;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.request.GroupInfoFetcher;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of two static parsers. parseOnlineMessage expects an envelope whose "return"
 * value holds a "data" object; parseMessage expects the message object itself. Apart from that,
 * the flow is almost the same.
 */
public class MessageParser {
    /**
     * Log tag passed to every Logger call in both parsers, taken from the class's simple name.
     */
    private static final String TAG = MessageParser.class.getSimpleName();

    /**
     * Parses an online message envelope whose "return" field wraps a "data" object with the message.
     * Returns null when the data cannot be parsed or when it is an offline revocation notice.
     */
    public static ChatMessage parseOnlineMessage(String json) {

        // The result object is created before any parsing, so each branch below only overwrites
        // the fields it cares about on top of the generic values set later.
        ChatMessage info = new ChatMessage();
        // The message sits two levels deep: first the "return" string is taken from the envelope,
        // then its "data" member is parsed below.
        String returnjson = JsonHelper.getString2(json, "return").trim();
        Logger.log(TAG, "GetOnlineMessage（json data）:" + returnjson);
        JSONObject obj2;
        try {
            // A JSONException here, for example when data is empty or not a JSON object, makes the
            // method return null instead of a half-filled message.
            obj2 = new JSONObject(JsonHelper.getString2(returnjson, "data"));
        } catch (JSONException e1) {
            Logger.log(TAG, "err:" + e1.toString());
            return null;
        }
        // json is re-pointed at the inner data object, so every later getString2 lookup reads
        // message fields rather than envelope fields. The rest of the method then mirrors
        // parseMessage.
        json = obj2.toString();
        Logger.log(TAG, "接收到的消息(json):" + json);
        String msgType = JsonHelper.getString2(json, "msg_type").trim();
        // Revocation notices (msg_type "100") are dropped on this path and the caller gets null.
        // parseMessage handles the same msg_type by deleting the revoked message.
        if (msgType.equals("100")) {
            Logger.log(TAG, "离线撤销提示消息，丢弃");
            return null;
        } else {
            // Integer.valueOf is unguarded, so a type field that is absent or not numeric throws
            // NumberFormatException out of this method rather than yielding null.
            int type = Integer.valueOf(JsonHelper.getString2(json, "type"));
            String userId = JsonHelper.getString2(json, "user_id").trim();//发送者id
            String recvId = JsonHelper.getString2(json, "recv_id").trim();//接收者id
            String msg_id = JsonHelper
                    .getString2(json, "id").trim();
            String content = JsonHelper
                    .getString2(json, "content").trim();
            String image = JsonHelper.getString2(json, "image").trim();
            String realImage = JsonHelper.getString2(json, "real_image").trim();
            String nickName = JsonHelper
                    .getString2(json, "nick_name").trim();//发送者昵称
            String userName = JsonHelper
                    .getString2(json, "user_name").trim();//发送者用户名
            String remarkNickName = JsonHelper.getString2(json, "mark_name").trim();//发送者好友备注
            String headImage = JsonHelper.getString2(json, "head_image").trim();
            String remark = JsonHelper.getString2(json, "remark").trim();//备注
            // One formatter, in the device's default time zone, is used to render create_time,
            // parse it back into a Date, build the display string and, for system prompts, the
            // orderTop value.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is treated as whole seconds and scaled to milliseconds before
            // formatting. For example, "60" becomes 60000 ms. A value that is not numeric throws
            // NumberFormatException from Long.parseLong.
            String createTime = f.format(Long.parseLong(JsonHelper
                    .getString2(json, "create_time")) * 1000);
            Logger.log(TAG, "createTime=" + createTime);
            Date date = null;
            try {
                // Formatting and then parsing with the same pattern and zone gives back the same
                // instant, because the input never has a sub-second part. date stays null only if
                // the parse fails.
                date = f.parse(createTime);
            } catch (ParseException e1) {
                Logger.log(TAG, "Date date error:" + e1.toString());
            }
            // Only logs the display form of the time. Its ParseException is ignored on purpose,
            // because the value is computed again below for storage.
            try {
                Logger.log(TAG, "create time------>" + TimeUtil.formatTime(f.format(date)));
            } catch (ParseException e) {
            }
            // Generic fields are first filled with the raw field values. The content is still
            // encoded and image and real_image are undecoded; later branches replace them with
            // decoded values only where they need to.
            info.setType(type);
            info.setMsgIdAlt(msg_id);
            info.setMessage(content);
            info.setImage(image);
            info.setRealImage(realImage);
            info.setMsgType(msgType);
            info.setDate(date);
            try {
                // showTimeStr is whatever TimeUtil.formatTime derives from the formatted
                // create_time. If that call fails with either exception, the field is left unset
                // and the message is still returned.
                info.setShowTimeStr(TimeUtil.formatTime(f.format(date)));
            } catch (NumberFormatException e) {
                Logger.log(TAG, "setShowTimeStr NumberFormatException error:" + e.toString());
            } catch (ParseException e) {
                Logger.log(TAG, "setShowTimeStr ParseException error:" + e.toString());
            }
            String enDecodeContent = null;
            // content is decoded once and reused by several branches. If decoding throws,
            // enDecodeContent stays null, and branches that call setMessage(enDecodeContent) store
            // null.
            try {
                enDecodeContent = EnCodeOrDecodeUtils
                        .deCode(content);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Addressing depends on type. Values other than 1, 2 and 3 skip this switch and keep
            // only the generic fields.
            switch (type) {
                case 1: //点对点聊天
                    // Point-to-point: the text is the decoded content. from is the sender's
                    // user_name and to is the local user name from preferences; the ids come
                    // straight from user_id and recv_id.
                    info.setMessage(enDecodeContent);
                    info.setFrom(userName);
                    info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
                    info.setFrouserid(userId);
                    info.setTouserid(recvId);
                    // Empty nick, user and mark names are stored as null. The later name fallbacks
                    // use TextUtils.isEmpty, which treats null and "" alike.
                    info.setNickname("".equals(nickName) ? null
                            : nickName);
                    // msgId is set to the sender's user_name, not the message id; the message id
                    // went into msgIdAlt above.
                    info.setMsgId("".equals(userName) ? null
                            : userName);
                    info.setFriendMark("".equals(remarkNickName) ? null : remarkNickName);
                    info.setHeadImg(headImage);

                    break;
                // Group chat: frouserid is recv_id and touserid is the local user id, while the
                // real sender's user_id is kept in redPkgSender. The message stays the raw content
                // here unless a msg_type branch below replaces it.
                case 2: //群聊
                    String group_head_image = JsonHelper
                            .getString2(json, "group_image").trim();
                    String group_nick_name = JsonHelper
                            .getString2(json, "group_nick_name").trim();
                    info.setFrom(userName);
                    info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
                    info.setFrouserid(recvId);
                    info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                    info.redPkgSender = userId;
                    info.setFriendMark("".equals(remarkNickName) ? null : remarkNickName);
                    info.setNickname("".equals(nickName) ? null : nickName);
                    info.setMsgId(userName);
                    info.setHeadImg(headImage);
                    info.setGroupHeadImg(group_head_image);
                    info.groupNickName = group_nick_name.equals("") ? null : group_nick_name;
                    // group_image is expected to be a JSON array of avatar URLs. If it is empty,
                    // imgurls is left unset and only groupHeadImg holds the raw string.
                    if (TextUtils.isEmpty(group_head_image)) {

                    } else {
                        List<String> urlList = new ArrayList<String>();

                        JSONArray _jsonArray = null;
                        try {
                            // If group_image does not parse as an array, _jsonArray stays null and
                            // the URL list is skipped entirely.
                            _jsonArray = new JSONArray(group_head_image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (_jsonArray != null && _jsonArray.length() > 0) {
                            for (int i = 0; i < _jsonArray.length(); i++) {
                                try {
                                    // Each blank or unreadable entry is replaced by a bundled
                                    // placeholder asset, so the list always has one element per
                                    // array slot. For example, ["u1",""] becomes ["u1",
                                    // placeholder].
                                    if (TextUtils.isEmpty(_jsonArray.getString(i)) || _jsonArray.getString(i).equals("")) {
                                        urlList.add("assets://head_inage_icon.png");
                                    } else {
                                        urlList.add(_jsonArray.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    urlList.add("assets://head_inage_icon.png");
                                }
                            }
                            info.setImgurls(urlList);
                        }
                    }

                    break;
                // System prompt: decoded text, a fixed bundled head image, and orderTop set to the
                // same yyyy-MM-dd HH:mm:ss string as the creation time.
                case 3: //系统提示
                    info.setMessage(enDecodeContent);
                    info.setFrom(userName);
                    info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
                    info.setFrouserid(userId);
                    info.setTouserid(recvId);
                    info.setMsgId(userName);
                    info.setHeadImg("assets://chatting_helper_info_head");
                    info.setOrderTop(f.format(date));//设置时间戳
                    break;
            }
            // Every newly received message starts out unread, whatever its type.
            info.setReaded(false); //接收到的新消息

            // For system prompts, msg_type picks a flag on the message and records a card message
            // type in preferences. "18" to "20" only record "1" and set no flag. Any other
            // msg_type records nothing.
            if (type == 3) {//类别为3是系统消息
                switch (msgType) {
                    case "18":
                    case "19":
                    case "20":
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("1");
                        break;
                    case "9":
                        info.setPicCaptchaComing(true);
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("9");
                        break;
                    case "8":
                        info.setCardMsgComing(true);
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("8");
                        break;
                    case "1":
                        info.setCardMsgComing(true);
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("1");
                        break;
                    case "10":
                        info.setReffCodeComing(true);
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("10");
                        // For msg_type "10", the remark field is also stored in preferences next
                        // to the type "10" marker.
                        YjbApplication.getInstance().getSpUtil().setCardMsgRemark(remark);
                        break;
                    case "11"://11代表注册
                        info.setCheckRegister(true);
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("11");
                        break;
                    case "12":
                        info.setCheckLogin(true);
                        YjbApplication.getInstance().getSpUtil().setCardMsgType("12");
                        break;

                }
                // The message is cached in mCardMsg if the card chat activity is not on top of the
                // task or is not flagged as foreground. Either condition is enough, and both store
                // the same object.
                if (!WsNoticeDispatcher.isActivityOnTop("com.syvevel.cardview.ChattingYjbCardAc")) {
                    YjbApplication.getInstance().mCardMsg = info;
                    Logger.log(TAG, "ChattingYjbCardAc is not on the top of task cache card msg in mem");
                }
                if (!YjbApplication.getInstance().ChattingYjbCardAcforegroud) {
                    Logger.log(TAG, "卡聊天界面不在前台");
                    YjbApplication.getInstance().mCardMsg = info;
                    Logger.log(TAG, "ChattingYjbCardAc is not on the top of task cache card msg in mem");
                }
            } else {
                // Non-system messages: msg_type chooses how content, image and real_image are
                // read. A msg_type not listed here keeps the generic raw values.
                switch (msgType) {
                    case "1":
                        // Plain text: the decoded content replaces the raw one and the incoming
                        // flag is set.
                        info.setComing(true);
                        info.setMessage(enDecodeContent);
                        break;
                    case "2":
                        info.setPicMsgCome(true);
                        info.setMessage(enDecodeContent);
                        try {
                            // Image and real_image are decoded in one try. If the first decode
                            // throws, the second is not attempted and realImage keeps its raw
                            // value.
                            info.setImage(EnCodeOrDecodeUtils.deCode(image));
                            info.setRealImage(EnCodeOrDecodeUtils.deCode(realImage));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "获取到的图片消息----->" + info.toString());
                        break;
                    case "3":
                        info.setVoiceMsgCome(true);
                        // If decoding fails, voiceLink stays empty, and both the stored address
                        // and the download below use "".
                        String voiceLink = "";

                        try {
                            voiceLink = EnCodeOrDecodeUtils.deCode(realImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.setRealImage(voiceLink);
                        // The clip is saved under the app directory in "voicerecv", named by the
                        // current millisecond time plus ".amr". The callback runs after this
                        // method has returned, so realImage is the remote link at first and
                        // becomes the local path only once the download succeeds.
                        String destFileDir = FileUtils.getAppDir();
                        OkHttpUtils.get()
                                .url(voiceLink)
                                .build()
                                .execute(new FileCallBack(destFileDir + "/voicerecv",
                                        String.valueOf(System.currentTimeMillis()) + ".amr") {

                                    @Override
                                    public void onResponse(File response, int id) {
                                        // Passes the saved file on to the shared handler below.
                                        handleDownloadedFile((File) response, id);
                                    }


                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // A failed download is only logged; realImage keeps the
                                        // decoded remote link.
                                        Logger.log(TAG, "onError :" + e.getMessage());
                                    }

                                    // Changes the same ChatMessage instance that was returned. It
                                    // marks it unread again and points realImage at the downloaded
                                    // file's absolute path.
                                    public void handleDownloadedFile(File file, int id) {
                                        Logger.log(TAG, "onResponse :" + "语音本地地址" + file.getAbsolutePath());
                                        info.setReaded(false);
                                        info.setRealImage(file.getAbsolutePath());
                                        Logger.log(TAG, "获取到的音频消息----->" + info.toString());
                                    }
                                })

                        ;
                        break;
                    case "4":
                        // Video: the thumbnail comes from the decoded image and the address from
                        // the decoded real_image. Each is decoded on its own, and a failure leaves
                        // "". The log line runs before decoding, so it shows the raw values.
                        info.setVideoMsgCome(true);
                        Logger.log(TAG, "获取到的视频消息----->" + info.toString());
                        String videoThumbail = "";
                        try {
                            videoThumbail = EnCodeOrDecodeUtils.deCode(image);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.setImage(videoThumbail);

                        String videoLink = "";
                        try {
                            videoLink = EnCodeOrDecodeUtils.deCode(realImage);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.setRealImage(videoLink);//真实地址
                        // mVideoAddr and mVideoThumbnail are copies of the just-decoded realImage
                        // and image values.
                        info.mVideoAddr = info.getRealImage();
                        info.mVideoThumbnail = info.getImage();
                        // For video, the remark field carries the file size.
                        info.setFileSize(JsonHelper
                                .getString2(json, "remark").trim());//视频文件大小
                        break;
                    case "5":
                        // msg_type "5" is only logged and keeps the generic raw fields.
                        Logger.log(TAG, "收到混合消息：" + json);
                        break;
                    // Red packet: the decoded content becomes the text. When recv_id is "6", the
                    // message is rewritten as point-to-point from the fixed system id "6", with a
                    // fixed team display name and a bundled icon.
                    case "6": //红包
                        info.setMessage(enDecodeContent);
                        info.setRedPkgComing(true);
                        if (recvId.equals("6")) {
                            Logger.log(TAG, "info.getType()=" + info.getType());
                            info.setType(1);
                            Logger.log(TAG, "info.getType()=" + info.getType());
                            info.setFrouserid("6");
                            info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                            info.setFrom("星辰团队");
                            info.setFriendMark("星辰团队");
                            info.setHeadImg("assets://system_informs_icon.png");
                        }
                        info.setImage(image);
                        Logger.log(TAG, "获取到的红包消息----->" + info.toString());
                        // remark supplies adUrl and blog_url supplies urlBlog; image stays raw.
                        info.adUrl = JsonHelper
                                .getString2(json, "remark").trim();
                        info.setUrlBlog(JsonHelper.getString2(json, "blog_url").trim());
                        break;
                    case "7": //分享消息
                        // Share: title and link come from share_title and blog_url. If the decoded
                        // content is null or empty, a fixed placeholder label is shown.
                        info.setShareMsgComing(true);
                        info.setUrlTitle(JsonHelper.getString2(json, "share_title").trim());
                        info.setUrlBlog(JsonHelper.getString2(json, "blog_url").trim());
                        info.setImage(image);
                        info.setMessage(TextUtils.isEmpty(enDecodeContent) ? "[星辰分享]" : enDecodeContent);
                        Logger.log(TAG, "获取到的分享消息----->" + info.toString());
                        break;
                    case "13": //有人领取了红包
                        info.setGetRedPkgTipsCome(true);
                        // The name shown is the first non-empty of friend mark, nickname and msgId
                        // (the sender user_name).
                        String inviterName = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());
                        if (type == 1) { //点对点红包领取提醒消息
                            info.setMessage("“" + inviterName + "” " + "领取了你的红包");
                        }
                        // In groups, the group nickname is tried after the friend mark and before
                        // the nickname. For example, with no mark and groupNickName "A", the text
                        // is “A”领取了你的红包.
                        if (type == 2) { //群红包领取提醒消息
                            String name = "";
                            name = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.groupNickName) ? info.groupNickName : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId()));
                            info.setMessage("“" + name + "”领取了你的红包");
                        }
                        break;
                    case "14"://群聊中邀请成员
                        // Only group messages get this invite text. Other types keep the raw
                        // content.
                        if (2 == type) {
                            info.isGetBuildGroupTipsCome = true;
                            String mName = "";
                            mName = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());
                            //title 为获取服务器群成员列表的 key
                            String title1 = enDecodeContent;
                            String sourcename = mName;
                            // A final copy is needed because json was reassigned above and so
                            // cannot be captured by the anonymous listener. It is used as the
                            // fallback source for member fields.
                            final String messageJson = json;


                            // The fetcher is built with the decoded title as the group key plus
                            // the local user id, user name, a platform label and the endpoint
                            // path.
                            WeakReference<GroupInfoFetcher> groupinfofetcher = new WeakReference<GroupInfoFetcher>(new GroupInfoFetcher(title1, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/group.php"));
                            if (groupinfofetcher != null && groupinfofetcher.get() != null) {
                                // The listener runs after this method has returned. It rewrites
                                // the message text and writes the updated message back through
                                // messageDao.
                                groupinfofetcher.get().setSuccessListener(new GroupInfoFetcher.GroupInfoSuccessListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Logger.log(TAG, "onSuccess------------》回调获取数据" + response);
                                        String data = JsonHelper.getString2(response, "data");
                                        JsonHelper.getString2(data, "host_id");
                                        JSONArray jsonArray = null;
                                        try {
                                            // If member_list cannot be parsed, the listener
                                            // returns early. The message then keeps the raw
                                            // content it was given before the fetch.
                                            jsonArray = new JSONArray(JsonHelper.getString2(data, "member_list"));//群成员列表
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Logger.log(TAG, "群成员列表:" + jsonArray.toString());
                                        List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject = null;
                                            try {
                                                // If an entry cannot be read, jsonObject stays null,
                                                // and the fields for that member are taken from the
                                                // original message JSON instead.
                                                jsonObject = (JSONObject) jsonArray.get(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // each member's fields come from its own entry in the member list
                                            String memberJson = jsonObject != null ? jsonObject.toString() : messageJson;

                                            GroupMember mGroupMember = new GroupMember();
                                            mGroupMember.setUserName(JsonHelper.getString2(memberJson, "user_name"));
                                            mGroupMember.setUserId(JsonHelper.getString2(memberJson, "user_id"));
                                            mGroupMember.setHeadImage(JsonHelper.getString2(memberJson, "image"));
                                            mGroupMember.setNickName(JsonHelper.getString2(memberJson, "nick_name"));
                                            // Mark and group nick names are set only when
                                            // non-empty, so the member keeps its defaults for
                                            // empty values.
                                            if (!TextUtils.isEmpty(JsonHelper.getString2(memberJson, "mark_name"))) mGroupMember.setMarkName(JsonHelper.getString2(memberJson, "mark_name"));
                                            if (!TextUtils.isEmpty(JsonHelper.getString2(memberJson, "group_nick_name"))) mGroupMember.setGroupNickName(JsonHelper.getString2(memberJson, "group_nick_name"));
                                            groupMemberList.add(mGroupMember);

                                        }

                                        // Builds the list of other members, skipping the local
                                        // user id. Each name is the mark name, else the group
                                        // nickname, else the nickname, and every name is followed
                                        // by "、". For example, "Bee" and "Cee" give "Bee、Cee、".
                                        StringBuffer sBuffer = new StringBuffer();
                                        for (GroupMember member : groupMemberList) {
                                            if (!member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                                                String id = (!TextUtils.isEmpty(member.getMarkName())) ? member.getMarkName() : (!TextUtils.isEmpty(member.getGroupNickName())) ? member.getGroupNickName() : member.getNickName();
                                                sBuffer.append(id).append("、");
                                            }
                                        }

                                        // The final text is the inviter name, then the fixed
                                        // invite wording, then the joined member list, then the
                                        // closing wording.
                                        info.setMessage(sourcename + "邀请你加入与" + sBuffer.toString() + "的群聊");
                                        // The message is saved again under the local user id so
                                        // the stored copy picks up the rewritten text.
                                        YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);

                                    }
                                });
                                // Sends the lookup; the result arrives only through the success
                                // listener set above.
                                groupinfofetcher.get().fetch();
                            }
                        }
                        break;
                    case "15":
                        // Notice "15" from user_id "2" is rewritten as a point-to-point message
                        // from system id "6" with the fixed team name and icon. Its remark carries
                        // a task id. Notices from other senders keep their original addressing.
                        if (userId.equals("2")) {

                            Logger.log(TAG, "info.getType()=" + info.getType());
                            info.setType(1);
                            Logger.log(TAG, "info.getType()=" + info.getType());
                            info.setFrouserid("6");
                            info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                            info.setFrom("星辰团队");
                            info.setFriendMark("星辰团队");
                            info.setHeadImg("assets://system_informs_icon.png");
                            info.mTaskId = JsonHelper
                                    .getString2(json, "remark").trim();//备注提供了任务id
                        }
                        info.setComing(true);
                        Logger.log(TAG, "土豪通知----->" + info.toString());

                        break;
                    case "16"://官方通知
                        // Official notice: same rewrite as "15" for user_id "2", but with no task
                        // id. The text stays the raw content because nothing replaces it.
                        if (userId.equals("2")) {

                            Logger.log(TAG, "info.getType()=" + info.getType());
                            info.setType(1);
                            Logger.log(TAG, "info.getType()=" + info.getType());
                            info.setFrouserid("6");
                            info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                            info.setFrom("星辰团队");
                            info.setFriendMark("星辰团队");
                            info.setHeadImg("assets://system_informs_icon.png");
                        }
                        info.setComing(true);
                        Logger.log(TAG, "星辰官方通知----->" + info.toString());
                        break;
                    case "17"://转账消息
                        // Transfer: if the decoded content is null or empty, a fixed "transfer
                        // received" text is shown instead.
                        info.setMessage(TextUtils.isEmpty(enDecodeContent) ? "已收到对方转账" : enDecodeContent);
                        info.isTransMoneyRecv = true;
                        Logger.log(TAG, "转账提醒消息----->" + info.toString());
                        break;
                    case "18": //推荐分享
                        // Recommendation: the text names the sender, using mark, then nickname,
                        // then msgId, followed by the raw real_image value, or the raw image value
                        // if real_image is empty. For example, mark "F" and real_image "X" give
                        // "F向你推荐了X".
                        info.setUrlTitle(JsonHelper.getString2(json, "share_title").trim());
                        info.setUrlBlog(JsonHelper.getString2(json, "blog_url").trim());
                        String friendName = "";
                        friendName = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());//备注优先
                        info.setMessage(friendName + "向你推荐了" + (!TextUtils.isEmpty(info.getRealImage()) ? info.getRealImage() : info.getImage()));
                        info.mShareContact2FriendCome = true;
                        Logger.log(TAG, "获取到的分享消息----->" + info.toString());
                        break;
                    case "23"://语音消息
                        // Voice "23" skips the download path. The raw real_image goes into tagH,
                        // the file size comes from blog_url, and the text is the raw, undecoded
                        // content.
                        info.isFlagJ = true;
                        info.tagH = realImage;
                        info.setFileSize(JsonHelper
                                .getString2(json, "blog_url").trim());
                        info.setMessage(content);
                        Logger.log(TAG, "获取到的音频消息----->" + info.toString());
                        break;
                    case "101": //聊天图片表情
                        // Picture emoticon: only image is decoded. If decoding throws, the raw
                        // image is kept.
                        try {
                            info.setImage(EnCodeOrDecodeUtils.deCode(image));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.isPicEmotionMsgCome = true;
                        Logger.log(TAG, "获取到的图片表情消息----->" + info.toString());
                        break;
                }

            }

            // The returned object may still be changed later by the voice-download or group-lookup
            // callbacks started above.
            return info;

        }


    }

    /**
     * Parses a bare message object with no envelope. It shares the flow of parseOnlineMessage but
     * also stores the group title and handles revocation (msg_type "100") by deleting the stored
     * message. It never returns null; a non-numeric type or create_time throws instead.
     */
    public static ChatMessage parseMessage(String json) {
        ChatMessage info = new ChatMessage();

        Logger.log(TAG, "收到的消息(json):" + json);

        // Unlike parseOnlineMessage, the fields are read straight from the argument, which is
        // never reassigned, so the listener below can capture json directly.
        String msgType = JsonHelper.getString2(json, "msg_type").trim();
        // A type that is absent or not numeric throws NumberFormatException to the caller before
        // any other field is used.
        int type = Integer.valueOf(JsonHelper.getString2(json, "type"));
        String userId = JsonHelper.getString2(json, "user_id").trim();//发送者id
        String recvId = JsonHelper.getString2(json, "recv_id").trim();//接收者id
        String msg_id = JsonHelper
                .getString2(json, "id").trim();
        String content = JsonHelper
                .getString2(json, "content").trim();
        String image = JsonHelper.getString2(json, "image").trim();
        String realImage = JsonHelper.getString2(json, "real_image").trim();
        String nickName = JsonHelper
                .getString2(json, "nick_name").trim();//发送者昵称
        String userName = JsonHelper
                .getString2(json, "user_name").trim();//发送者用户名
        String remarkNickName = JsonHelper.getString2(json, "mark_name").trim();//发送者好友备注
        String headImage = JsonHelper.getString2(json, "head_image").trim();
        String remark = JsonHelper.getString2(json, "remark").trim();//备注


        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Seconds are scaled to milliseconds before formatting; for example, "120" gives 120000
        // ms.
        String createTime = f.format(Long.parseLong(JsonHelper
                .getString2(json, "create_time")) * 1000);
        Logger.log(TAG, "createTime=" + createTime);
        Date date = null;
        try {
            // date is null only if re-parsing the just-formatted string fails. The later format
            // calls depend on it being set.
            date = f.parse(createTime);
        } catch (ParseException e1) {
            Logger.log(TAG, "Date date error:" + e1.toString());
        }
        try {
            Logger.log(TAG, "create time------>" + TimeUtil.formatTime(f.format(date)));
        } catch (ParseException e) {
        }
        info.setType(type);
        info.setMsgIdAlt(msg_id);
        // Raw, undecoded values go in first; the branches below replace them with decoded ones
        // where needed.
        info.setMessage(content);
        info.setImage(image);
        info.setRealImage(realImage);
        info.setMsgType(msgType);
        info.setDate(date);
        try {
            // The display time comes from TimeUtil.formatTime. Either exception leaves showTimeStr
            // unset without stopping the parse.
            info.setShowTimeStr(TimeUtil.formatTime(f.format(date)));
        } catch (NumberFormatException e) {
            Logger.log(TAG, "setShowTimeStr NumberFormatException error:" + e.toString());
        } catch (ParseException e) {
            Logger.log(TAG, "setShowTimeStr ParseException error:" + e.toString());
        }
        String enDecodeContent = null;
        try {
            // Decoded once and shared by the branches. It is null if decoding throws.
            enDecodeContent = EnCodeOrDecodeUtils
                    .deCode(content);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        switch (type) {
            case 1: //点对点聊天
                // Point-to-point addressing, the same as the online parser: empty names become
                // null so the later name fallbacks skip them.
                info.setMessage(enDecodeContent);
                info.setFrom(userName);
                info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
                info.setFrouserid(userId);
                info.setTouserid(recvId);
                info.setNickname("".equals(nickName) ? null
                        : nickName);
                info.setMsgId("".equals(userName) ? null
                        : userName);
                info.setFriendMark("".equals(remarkNickName) ? null : remarkNickName);
                info.setHeadImg(headImage);
                String displayName = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());
                break;
            case 2: //群聊
                // Only this parser reads the group's title and stores it with setTitle.
                String title = JsonHelper.getString2(json, "title").trim();
                String group_head_image = JsonHelper
                        .getString2(json, "group_image").trim();
                String group_nick_name = JsonHelper
                        .getString2(json, "group_nick_name").trim();
                info.setFrom(userName);
                info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
                // In a group, frouserid holds the group id from recv_id, and the real sender id
                // goes to redPkgSender.
                info.setFrouserid(recvId);
                info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                info.redPkgSender = userId;

                info.setFriendMark("".equals(remarkNickName) ? null : remarkNickName);
                info.setNickname("".equals(nickName) ? null : nickName);
                info.setMsgId(userName);
                info.setTitle(title);
                info.setHeadImg(headImage);
                if (!TextUtils.isEmpty(title) || !"".equals(group_nick_name)) {
                }
                info.setGroupHeadImg(group_head_image);

                if (TextUtils.isEmpty(group_head_image)) {
                } else {
                    List<String> urlList = new ArrayList<String>();

                    JSONArray _jsonArray = null;
                    try {
                        // If group_image is not a valid JSON array, _jsonArray stays null and
                        // imgurls is not set.
                        _jsonArray = new JSONArray(group_head_image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (_jsonArray != null && _jsonArray.length() > 0) {
                        for (int i = 0; i < _jsonArray.length(); i++) {
                            try {
                                // Blank or unreadable entries become the bundled placeholder,
                                // keeping one URL per array slot.
                                if (TextUtils.isEmpty(_jsonArray.getString(i)) || _jsonArray.getString(i).equals("")) {
                                    urlList.add("assets://head_inage_icon.png");
                                } else {
                                    urlList.add(_jsonArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                urlList.add("assets://head_inage_icon.png");
                            }
                        }

                        info.setImgurls(urlList);
                    }
                }
                // An empty group nickname is stored as null, so the fallbacks for red packets and
                // revocations move on to the next name.
                info.groupNickName = group_nick_name.equals("") ? null : group_nick_name;
                break;
            case 3: //系统提示
                // System prompt: decoded text, a fixed helper head image, and orderTop set to the
                // formatted creation time.
                info.setMessage(enDecodeContent);
                info.setFrom(userName);
                info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
                info.setFrouserid(userId);
                info.setTouserid(recvId);
                info.setMsgId(userName);
                info.setHeadImg("assets://chatting_helper_info_head");

                info.setOrderTop(f.format(date));//设置时间戳
                if (!TextUtils.isEmpty(userName)) {
                    String cardTitle = "星辰卡" + userName;
                }
                break;
        }
        // Every parsed message starts out unread.
        info.setReaded(false); //接收到的新消息
        // System prompts record a card message type in preferences and may set a flag; "18" to
        // "20" share type "1" and set no flag.
        if (type == 3) {//类别为3是系统消息
            switch (msgType) {
                case "18":
                case "19":
                case "20":
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("1");
                    break;
                case "9"://图形验证码
                    info.setPicCaptchaComing(true);
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("9");
                    break;
                case "8":
                    info.setCardMsgComing(true);
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("8");
                    break;
                case "1":
                    info.setCardMsgComing(true);
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("1");
                    break;
                case "10"://推送的时候附带remark字段
                    info.setReffCodeComing(true);
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("10");
                    // For "10", remark is also saved in preferences next to the type marker.
                    YjbApplication.getInstance().getSpUtil().setCardMsgRemark(remark);
                    break;
                case "11"://11代表注册
                    info.setCheckRegister(true);
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("11");
                    break;
                case "12":
                    info.setCheckLogin(true);
                    YjbApplication.getInstance().getSpUtil().setCardMsgType("12");
                    break;

            }
            // Either check failing caches this message in mCardMsg, replacing any earlier cached
            // system message.
            if (!WsNoticeDispatcher.isActivityOnTop("com.syvevel.cardview.ChattingYjbCardAc")) {
                YjbApplication.getInstance().mCardMsg = info;
                Logger.log(TAG, "ChattingYjbCardAc is not on the top of task cache card msg in mem");
            }
            if (!YjbApplication.getInstance().ChattingYjbCardAcforegroud) {
                Logger.log(TAG, "卡聊天界面不在前台");
                YjbApplication.getInstance().mCardMsg = info;
                Logger.log(TAG, "ChattingYjbCardAc is not on the top of task cache card msg in mem");
            }
        } else {
            switch (msgType) {
                case "1":
                    // Plain text: the decoded content replaces the raw one.
                    info.setComing(true);
                    info.setMessage(enDecodeContent);
                    break;
                case "2":
                    info.setPicMsgCome(true);
                    info.setMessage(enDecodeContent);
                    try {
                        // If the image decode throws, real_image is left raw because the second
                        // decode is skipped.
                        info.setImage(EnCodeOrDecodeUtils.deCode(image));
                        info.setRealImage(EnCodeOrDecodeUtils.deCode(realImage));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.log(TAG, "获取到的图片消息----->" + info.toString());
                    break;
                case "3":
                    info.setVoiceMsgCome(true);
                    String voiceLink = "";

                    try {
                        // If decoding fails, voiceLink is empty and the download is still started
                        // with it.
                        voiceLink = EnCodeOrDecodeUtils.deCode(realImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    info.setRealImage(voiceLink);

                    // The download goes to "voicerecv" under the app directory with a
                    // millisecond-timestamp ".amr" name. Until it finishes, realImage holds the
                    // remote link.
                    String destFileDir = FileUtils.getAppDir();
                    OkHttpUtils.get()
                            .url(voiceLink)
                            .build()
                            .execute(new FileCallBack(destFileDir + "/voicerecv",
                                    String.valueOf(System.currentTimeMillis()) + ".amr") {
                                @Override
                                public void onResponse(File response, int id) {
                                    handleDownloadedFile((File) response, id);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On error only a log line is written, and realImage keeps the
                                    // remote link.
                                    Logger.log(TAG, "onError :" + e.getMessage());
                                }

                                // Runs after the return. It updates the returned object in place,
                                // re-marking it unread and pointing realImage at the local file.
                                public void handleDownloadedFile(File file, int id) {
                                    Logger.log(TAG, "onResponse :" + "语音本地地址" + file.getAbsolutePath());
                                    info.setReaded(false); //未读
                                    info.setRealImage(file.getAbsolutePath());
                                    Logger.log(TAG, "获取到的音频消息----->" + info.toString());
                                }
                            })

                    ;
                    break;
                case "4":
                    info.setVideoMsgCome(true);
                    Logger.log(TAG, "获取到的视频消息----->" + info.toString());
                    String videoThumbail = "";
                    try {
                        // Thumbnail and address are decoded on their own, so one failing still
                        // lets the other succeed. A failed one becomes "".
                        videoThumbail = EnCodeOrDecodeUtils.deCode(image);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    info.setImage(videoThumbail);

                    String videoLink = "";
                    try {
                        videoLink = EnCodeOrDecodeUtils.deCode(realImage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    info.setRealImage(videoLink);//真实地址

                    // Video address and thumbnail are mirrored into the m-prefixed fields read
                    // elsewhere.
                    info.mVideoAddr = info.getRealImage();
                    info.mVideoThumbnail = info.getImage();
                    // For video, remark holds the file size.
                    info.setFileSize(JsonHelper
                            .getString2(json, "remark").trim());//视频文件大小
                    break;
                case "5":
                    // Mixed messages are only logged and keep the generic raw fields.
                    Logger.log(TAG, "收到混合消息：" + json);
                    break;
                case "6": //发来的是红包
                    info.setMessage(enDecodeContent);
                    info.setRedPkgComing(true);
                    // A red packet to recv_id "6" is turned into a point-to-point message from
                    // system id "6" with the fixed team name and bundled icon.
                    if (recvId.equals("6")) {
                        Logger.log(TAG, "info.getType()=" + info.getType());
                        info.setType(1);
                        Logger.log(TAG, "info.getType()=" + info.getType());
                        info.setFrouserid("6");
                        info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                        info.setFrom("星辰团队");
                        info.setFriendMark("星辰团队");
                        info.setHeadImg("assets://system_informs_icon.png");
                    }

                    info.setImage(image);
                    Logger.log(TAG, "获取到的红包消息----->" + info.toString());
                    // remark is the ad URL and blog_url the link; image stays raw.
                    info.adUrl = JsonHelper
                            .getString2(json, "remark").trim();


                    String blogurl = JsonHelper.getString2(json, "blog_url").trim();
                    info.setUrlBlog(blogurl);
                    break;
                case "7": //分享消息
                    info.setShareMsgComing(true);
                    info.setUrlTitle(JsonHelper.getString2(json, "share_title").trim());
                    info.setUrlBlog(JsonHelper.getString2(json, "blog_url").trim());
                    info.setImage(image);
                    // Empty or null decoded content is shown as the fixed share label.
                    info.setMessage(!TextUtils.isEmpty(enDecodeContent) ? enDecodeContent : "[星辰分享]");
                    Logger.log(TAG, "获取到的分享消息----->" + info.toString());
                    break;
                case "13": //有人领取了红包
                    info.setGetRedPkgTipsCome(true);
                    // Name fallback order: friend mark, then nickname, then msgId (the sender's
                    // user_name).
                    String inviterName = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());
                    if (type == 1) { //点对点红包领取提醒消息
                        info.setMessage("“" + inviterName + "” " + "领取了你的红包");
                    }
                    if (type == 2) { //群红包领取提醒消息
                        String groupTips = "";
                        // For groups, the group nickname comes between the friend mark and the
                        // nickname.
                        groupTips = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.groupNickName) ? info.groupNickName : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId()));
                        info.setMessage("“" + groupTips + "”领取了你的红包");
                    }
                    break;
                case "14"://群聊中邀请成员
                    // Invite text is built only for group messages; other types keep the raw
                    // content.
                    if (2 == type) {
                        info.isGetBuildGroupTipsCome = true;
                        String inviterName1 = "";
                        inviterName1 = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());
                        String title1 = enDecodeContent;
                        String sourcename = inviterName1;


                        // The decoded content is the group key for the member lookup. The local
                        // user id and name, a platform label and the endpoint path are passed with
                        // it.
                        WeakReference<GroupInfoFetcher> groupinfofetcher = new WeakReference<GroupInfoFetcher>(new GroupInfoFetcher(title1, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/group.php"));
                        if (groupinfofetcher != null && groupinfofetcher.get() != null) {
                            // Invoked later with the server response. It rewrites the text in
                            // place and saves the message again.
                            groupinfofetcher.get().setSuccessListener(new GroupInfoFetcher.GroupInfoSuccessListener() {
                                @Override
                                public void onSuccess(String response) {
                                    Logger.log(TAG, "onSuccess------------》回调获取数据" + response);
                                    String data = JsonHelper.getString2(response, "data");
                                    JsonHelper.getString2(data, "host_id");
                                    JSONArray jsonArray = null;
                                    try {
                                        // A member_list that does not parse ends the callback, and
                                        // the stored message keeps its raw content.
                                        jsonArray = new JSONArray(JsonHelper.getString2(data, "member_list"));//群成员列表
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    Logger.log(TAG, "群成员列表:" + jsonArray.toString());
                                    List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = (JSONObject) jsonArray.get(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // each member's fields come from its own entry in the member list
                                        String memberJson = jsonObject != null ? jsonObject.toString() : json;

                                        GroupMember mGroupMember = new GroupMember();
                                        mGroupMember.setUserName(JsonHelper.getString2(memberJson, "user_name"));
                                        mGroupMember.setUserId(JsonHelper.getString2(memberJson, "user_id"));
                                        mGroupMember.setHeadImage(JsonHelper.getString2(memberJson, "image"));
                                        mGroupMember.setNickName(JsonHelper.getString2(memberJson, "nick_name"));
                                        // Mark and group nick names are copied only when
                                        // non-empty.
                                        if (!TextUtils.isEmpty(JsonHelper.getString2(memberJson, "mark_name")))
                                            mGroupMember.setMarkName(JsonHelper.getString2(memberJson, "mark_name"));
                                        if (!TextUtils.isEmpty(JsonHelper.getString2(memberJson, "group_nick_name")))
                                            mGroupMember.setGroupNickName(JsonHelper.getString2(memberJson, "group_nick_name"));
                                        groupMemberList.add(mGroupMember);

                                    }

                                    // Every member except the local user is appended as mark name,
                                    // group nickname or nickname, each followed by "、", trailing
                                    // one included.
                                    StringBuffer sBuffer = new StringBuffer();
                                    for (GroupMember member : groupMemberList) {
                                        if (!member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                                            String id = (!TextUtils.isEmpty(member.getMarkName())) ? member.getMarkName() : (!TextUtils.isEmpty(member.getGroupNickName())) ? member.getGroupNickName() : member.getNickName();
                                            sBuffer.append(id).append("、");
                                        }

                                    }

                                    info.setMessage(sourcename + "邀请你加入与" + sBuffer.toString() + "的群聊");
                                    // The updated message is written through the shared messageDao
                                    // under the local user id.
                                    YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);

                                }
                            });
                            // Starts the lookup; the member list reaches this code only via the
                            // success listener.
                            groupinfofetcher.get().fetch();
                        }
                    }
                    break;
                case "15":
                    // Notices from user_id "2" are readdressed as point-to-point from system id
                    // "6", and remark supplies the task id. Notices from other senders keep their
                    // group or point-to-point addressing.
                    if (userId.equals("2")) {
                        Logger.log(TAG, "info.getType()=" + info.getType());
                        info.setType(1);
                        Logger.log(TAG, "info.getType()=" + info.getType());
                        info.setFrouserid("6");
                        info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                        info.setFrom("星辰团队");
                        info.setFriendMark("星辰团队");
                        info.setHeadImg("assets://system_informs_icon.png");
                        info.mTaskId = JsonHelper
                                .getString2(json, "remark").trim();//备注提供了任务id
                    }
                    info.setComing(true);
                    Logger.log(TAG, "土豪通知----->" + info.toString());
                    break;
                case "16":    //官方通知
                    // The same readdressing as "15" without a task id. The text stays raw content
                    // because no decode is applied.
                    if (userId.equals("2")) {
                        Logger.log(TAG, "info.getType()=" + info.getType());
                        info.setType(1);
                        Logger.log(TAG, "info.getType()=" + info.getType());
                        info.setFrouserid("6");
                        info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                        info.setFrom("星辰团队");
                        info.setFriendMark("星辰团队");
                        info.setHeadImg("assets://system_informs_icon.png");
                    }
                    info.setComing(true);
                    Logger.log(TAG, "星辰官方通知----->" + info.toString());
                    break;
                case "17":    //转账消息
                    // An empty decoded transfer text falls back to a fixed received-transfer line.
                    info.setMessage(TextUtils.isEmpty(enDecodeContent) ? "已收到对方转账" : enDecodeContent);
                    info.isTransMoneyRecv = true;
                    Logger.log(TAG, "转账提醒消息----->" + info.toString());
                    break;
                case "18":   //推荐分享
                    info.setUrlTitle(JsonHelper.getString2(json, "share_title").trim());
                    info.setUrlBlog(JsonHelper.getString2(json, "blog_url").trim());
                    String name = "";
                    // The sender shown is the mark, else the nickname, else the user name. The
                    // recommended item is the raw real_image, else the raw image.
                    name = !TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId());//备注优先
                    info.setMessage(name + "向你推荐了" + (!TextUtils.isEmpty(info.getRealImage()) ? info.getRealImage() : info.getImage()));
                    info.mShareContact2FriendCome = true;
                    Logger.log(TAG, "获取到的分享消息----->" + info.toString());
                    break;
                case "23"://语音消息

                    // For "23", tagH keeps the raw real_image, blog_url carries the file size, and
                    // the text stays the raw content.
                    info.isFlagJ = true;
                    info.tagH = realImage;
                    info.setFileSize(JsonHelper
                            .getString2(json, "blog_url").trim());
                    info.setMessage(content);
                    Logger.log(TAG, "获取到的音频消息----->" + info.toString());
                    break;
                // Revocation: remark carries the id of the message to remove from local storage.
                case "100":  //撤回消息，需要删除本地保存数据

                    String remarkId = JsonHelper.getString2(json, "remark");
                    // The DAO is created on demand for the local user name when the application
                    // has not set one yet, so the delete below has a store to use.
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserName());
                    }
                    // Deletes only a stored message that exists, so a revocation for an unknown id
                    // just produces the notice.
                    if (YjbApplication.messageDao.exists(remarkId)) {
                        YjbApplication.messageDao.delete(remarkId);
                    }

                    // The returned message becomes a revocation notice whose text names who
                    // withdrew the message.
                    info.setRevocationMsg(true);
                    String nickName1 = "";
                    if (!TextUtils.isEmpty(info.getFriendMark())) {
                        nickName1 = info.getFriendMark();
                    } else if (!TextUtils.isEmpty(info.getNickname())) {
                        nickName1 = info.getNickname();
                    } else {
                        nickName1 = info.getMsgId();
                    }
                    // Point-to-point notices use mark, then nickname, then msgId. For example,
                    // mark "F" gives "F撤回了一条消息".
                    if (info.getType() == 1) {
                        info.setMessage(nickName1 + "撤回了一条消息");
                    }
                    // Group notices try the group nickname after the mark. For any other type, the
                    // notice keeps the raw content as its text.
                    if (info.getType() == 2) {
                        info.setMessage(
                                (!TextUtils.isEmpty(info.getFriendMark()) ? info.getFriendMark() : (!TextUtils.isEmpty(info.groupNickName) ? info.groupNickName : (!TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : info.getMsgId()))) + "撤回了一条消息");
                    }
                    break;
                case "101": //聊天图片表情
                    try {
                        // Picture emoticon: only image is decoded. If that throws, the raw value
                        // stays.
                        info.setImage(EnCodeOrDecodeUtils.deCode(image));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    info.isPicEmotionMsgCome = true;
                    Logger.log(TAG, "获取到的图片表情消息----->" + info.toString());
                    break;
            }

        }
        // May still be changed later by the voice or group-lookup callbacks started above.
        return info;
    }

}
