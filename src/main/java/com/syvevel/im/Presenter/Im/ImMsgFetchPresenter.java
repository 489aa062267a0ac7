/*
 * Turns one fetched message into a ChatMessage and hands it to up to two listeners. The
 * constructor builds a single GetMsgListV2Impl and keeps it. fetchMessages starts that fetcher and
 * attaches success and error callbacks; the success callback reads the JSON "data" object, fills
 * shared fields according to "type" (1 for a peer, 2 for a group), then picks at most one branch
 * by "msg_type". Each branch finishes the fields for its kind, sets the read flag from chatActive
 * and calls primaryListener and then secondaryListener with the same object. Voice and
 * group-invite messages are dispatched later, from a download or a group lookup callback, and some
 * system kinds are also sent as app-wide broadcasts.
 */
package com.syvevel.im.Presenter.Im;

import android.content.Intent;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.nettool.YJBProto;
import com.tools.TimeUtil;
import com.syvevel.request.GroupInfoFetcher;
import com.syvevel.im.Presenter.Im.action.GetMsgListCommand;
import com.syvevel.im.Presenter.Im.request.GetMsgListV2Impl;
import com.syvevel.im.Presenter.Im.view.ChatView2;
import com.syvevel.im.Presenter.Im.view.GroupView;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息列表，并分发给监听者
 */
public class ImMsgFetchPresenter {

    /**
     * Callback held in primaryListener. onMessage gets each finished ChatMessage and onError gets
     * the error text that the fetcher's error callback passes on. At every dispatch point, for
     * both messages and errors, it is called before the secondary listener.
     */
    public interface GroupMessageListener{
        void onMessage(ChatMessage message);
        void onError(String error);
    }

    /**
     * Same shape as GroupMessageListener and held in secondaryListener. It receives the very same
     * ChatMessage instance right after the primary listener, so any change the primary listener
     * makes to that object is visible here.
     */
    public interface ChatMessageListener{
        void onMessage(ChatMessage message);
        void onError(String error);
    }

    /**
     * Tag passed to every Logger call in this class, including the calls made inside the
     * asynchronous fetch, download and lookup callbacks.
     */
    private static final String logTag = "ImGetMsgListPresenter4IPC";
    /**
     * Public, so it can be set directly or through setPrimaryListener. A null value only skips
     * this listener, because every dispatch checks it for null first.
     */
    public GroupMessageListener primaryListener;
    public ChatMessageListener secondaryListener;
    private WeakReference<ChatView2> chatViewRef;
    private WeakReference<GroupView> listViewRef;
    /**
     * Read once, when the presenter is built. Downloaded voice files are written to its
     * "voicerecv" subfolder.
     */
    private String voiceDir = FileUtils.getAppDir();

    /**
     * Read inside each dispatch branch at the moment the message is ready, not when fetchMessages
     * is called. For a voice message that moment is when the download finishes.
     */
    private boolean chatActive=false;//为true时，分发的消息标记为已读
    private boolean visibleFlag=false;

    /**
     * fetchMessages goes through this handle and returns early without fetching if it is unset or
     * cleared.
     */
    private WeakReference<GetMsgListCommand> fetcherRef;
    // the presenter keeps its fetcher, so a collection before fetchMessages does not lose the fetch
    private GetMsgListCommand fetcher;
    /**
     * Set by the constructor and by setLoadAll. It gives each parsed message its first read state,
     * and the branch that dispatches the message then sets the read state again.
     */
    private boolean fromService;

    /**
     * Builds the only GetMsgListV2Impl from the session, client and endpoint arguments and stores
     * it both in fetcher and in fetcherRef. fetcherRef is assigned nowhere else, so the casts in
     * fetchMessages always see this concrete class. Nothing is requested until fetchMessages runs.
     */
    public ImMsgFetchPresenter(String sessionKey,String userId,String clientId,String login_id,String platform,String apiaddress,boolean fromService,String requestUrl){
        this.fetcherRef = new WeakReference<GetMsgListCommand>(fetcher = new GetMsgListV2Impl(sessionKey, userId, clientId, login_id, platform, apiaddress,requestUrl));
        this.fromService = fromService;
    }

    /**
     * Affects messages dispatched after this call, even from a fetch that is already running,
     * because the callbacks read the field when they run.
     */
    public void setChatActive(boolean active){
        this.chatActive = active;
    }

    /**
     * Despite its name, it only rewrites fromService, the flag that gives each new message its
     * first read state before a branch overrides it.
     */
    public void setLoadAll(boolean loadAll){
        this.fromService = loadAll;
    }

    public void setVisible(boolean visible){
        this.visibleFlag = visible;
    }

    public void setPrimaryListener(GroupMessageListener listener){
        this.primaryListener = listener;
    }

    /**
     * Replaces any earlier secondary listener. Passing null stops secondary dispatch of both
     * messages and errors.
     */
    public void setSecondaryListener(ChatMessageListener listener){
        this.secondaryListener = listener;
    }

    /**
     * Starts the request, then installs the success and error callbacks on the same fetcher
     * object. All parsing and dispatch happen inside those callbacks. Any exception thrown while
     * starting or installing is caught below and only logged, and no listener is told.
     */
    public void fetchMessages() {
        try {
            // Returns without a request and without telling any listener when the weak handle is
            // unset or cleared.
            if (fetcherRef == null || fetcherRef.get() == null) {
                return;
            }
            // The request is started first, and the callbacks are attached to the same object
            // right after, through a cast to GetMsgListV2Impl.
            fetcherRef.get().execute();

            ((GetMsgListV2Impl)fetcherRef.get()).setSuccessCallback(new GetMsgListV2Impl.SuccessCallback(){

                // Parses one message from the response and routes it. A failed JSON parse, a
                // non-numeric "type" or "create_time", or a "group_image" value that is not an
                // array throws; the catch at the end only logs it, so that message reaches no
                // listener.
                @Override
                public void onSuccess(String response){
                    try {
                        Logger.log(logTag, "onSuccess------------》回调获取数据" + response);
                        // The "data" value must be a JSON object. Each field below is read by
                        // turning that object back into text and looking the key up again.
                        JSONObject dataarray = new JSONObject(JsonHelper.getString2(response,"data"));
                        Logger.log(logTag, "接收到的消息----:" + dataarray.toString());
                        // A "msg_type" of "100" is dropped here, before any ChatMessage is built.
                        // The log text calls it an offline recall notice.
                        if (JsonHelper.getString2(dataarray.toString(), "msg_type").equals("100")) {
                            Logger.log(logTag, "离线撤销提示消息，丢弃");
                            return;
                        } else {
                            // Fields shared by all kinds are set first. content, image and
                            // real_image are stored raw here, and several branches below replace
                            // them with decoded values.
                            ChatMessage entity = new ChatMessage();
                            entity.setMsgIdAlt(JsonHelper.getString2(dataarray.toString(), "id"));
                            // Integer.valueOf throws NumberFormatException for a non-numeric
                            // "type", and the outer catch then drops the message.
                            entity.setType(Integer.valueOf(JsonHelper.getString2(dataarray.toString(), "type")));
                            entity.setMessage(JsonHelper.getString2(dataarray.toString(), "content"));

                            entity.setImage(JsonHelper.getString2(dataarray.toString(), "image"));
                            entity.setRealImage(JsonHelper.getString2(dataarray.toString(), "real_image"));

                            entity.setMsgType(JsonHelper.getString2(dataarray.toString(), "msg_type"));
                            //获取消息时间
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // "create_time" is read as seconds. It is multiplied by 1000 to get
                            // milliseconds, formatted in the device's default time zone and parsed
                            // back into a Date. For example, "1200" becomes 1200000 ms. Because
                            // the input has no fraction of a second, the round trip normally gives
                            // back the same instant.
                            String date12 = dateFormat.format(Long.parseLong(JsonHelper.getString2(dataarray.toString(), "create_time")) * 1000);
                            Date sendDate = dateFormat.parse(date12);
                            // Logging only. formatShowTime is not guarded here, so if it throws
                            // the whole message is dropped, unlike the guarded call that sets the
                            // display text below.
                            Logger.log(logTag, "send time------>" + TimeUtil.formatShowTime(dateFormat.format(sendDate)));
                            //转为日期类型
                            entity.setDate(sendDate);
                            // NumberFormatException and ParseException from formatShowTime are
                            // caught here. A bad display string therefore leaves showTimeStr
                            // unset, but the message still goes through.
                            try {
                                entity.setShowTimeStr(TimeUtil.formatShowTime(dateFormat.format(sendDate)));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            //type =1表示对方发给自己，type=2表示群组发送
                            if (Integer.valueOf(JsonHelper.getString2(dataarray.toString(), "type")) == 1) {
                                // Peer message: the receiver is the logged-in session key, with
                                // recv_id as its user id.
                                entity.setTo(YjbApplication.getInstance().getSpUtil().getSessionKey());
                                entity.setTouserid(JsonHelper.getString2(dataarray.toString(), "recv_id"));
                            }
                            // Same test as the line above. For type 1 the sender name is user_name
                            // and the sender id is user_id.
                            if (Integer.valueOf(JsonHelper.getString2(dataarray.toString(), "type")) == 1) {
                                entity.setFrom(JsonHelper.getString2(dataarray.toString(), "user_name"));
                                entity.setFrouserid(JsonHelper.getString2(dataarray.toString(), "user_id"));
                            }
                            // Group message: the sender name is user_name, but the sender id is
                            // taken from recv_id. The posting user's user_id is kept separately in
                            // redPkgSender below.
                            if (Integer.valueOf(JsonHelper.getString2(dataarray.toString(), "type")) == 2) {
                                entity.setFrom(JsonHelper.getString2(dataarray.toString(), "user_name"));
                                entity.setFrouserid(JsonHelper.getString2(dataarray.toString(), "recv_id"));
                            }

                            // A "type" other than 1 or 2 gets none of the sender, receiver, name
                            // or image fields from these blocks and keeps only the shared fields
                            // set above.
                            if (Integer.valueOf(JsonHelper.getString2(dataarray.toString(), "type")) == 2) {
                                entity.redPkgSender = JsonHelper.getString2(dataarray.toString(), "user_id");
                                // Empty mark_name, nick_name and group_nick_name become null, so
                                // the name fallbacks later test them with TextUtils.isEmpty. msgId
                                // is set to user_name as it is, even when empty.
                                entity.setFriendMark("".equals(JsonHelper.getString2(dataarray.toString(), "mark_name")) ? null : JsonHelper.getString2(dataarray.toString(), "mark_name"));
                                entity.setNickname("".equals(JsonHelper.getString2(dataarray.toString(), "nick_name")) ? null : JsonHelper.getString2(dataarray.toString(), "nick_name"));
                                entity.setMsgId(JsonHelper.getString2(dataarray.toString(), "user_name"));
                                entity.setTitle(JsonHelper.getString2(dataarray.toString(), "title"));
                                //头像
                                entity.setHeadImg(JsonHelper.getString2(dataarray.toString(), "head_image"));
                                entity.setGroupHeadImg(JsonHelper.getString2(dataarray.toString(), "group_image"));
                                entity.groupNickName = "".equals(JsonHelper.getString2(dataarray.toString(), "group_nick_name")) ? null : JsonHelper.getString2(dataarray.toString(), "group_nick_name");
                                // A group message is addressed to the logged-in user: "to" is the
                                // stored session key and touserid is the stored user id.
                                entity.setTo(YjbApplication.getInstance().getSpUtil().getSessionKey());
                                entity.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());

                                if (!TextUtils.isEmpty(entity.getGroupHeadImg())){
                                    ArrayList<String> list = new ArrayList<String>();

                                    JSONArray jsonArray = new JSONArray(entity.getGroupHeadImg());
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            if (!TextUtils.isEmpty(jsonArray.getString(i)) && !jsonArray.getString(i).equals("")){
                                                list.add(jsonArray.getString(i));
                                            }else{
                                                list.add("assets://head_inage_icon.png");
                                            }
                                        }
                                        entity.setImgurls(list);
                                    }
                                }
                            }
                            // Peer messages also get nickname, msgId and friend mark, each null
                            // when empty, plus the head image.
                            if (Integer.valueOf(JsonHelper.getString2(dataarray.toString(), "type")) == 1) {
                                entity.setNickname("".equals(JsonHelper.getString2(dataarray.toString(), "nick_name")) ? null : JsonHelper.getString2(dataarray.toString(), "nick_name"));
                                entity.setMsgId("".equals(JsonHelper.getString2(dataarray.toString(), "user_name")) ? null : JsonHelper.getString2(dataarray.toString(), "user_name"));
                                entity.setFriendMark("".equals(JsonHelper.getString2(dataarray.toString(), "mark_name")) ? null : JsonHelper.getString2(dataarray.toString(), "mark_name"));
                                //头像
                                entity.setHeadImg(JsonHelper.getString2(dataarray.toString(), "head_image"));
                            }

                            // First read state only. Every branch that dispatches the message sets
                            // it again before calling the listeners.
                            if (fromService) {
                                entity.setReaded(true);
                            } else {
                                entity.setReaded(false);
                            }

                            // Branches in this block compare the "msg_type" text, and their values
                            // all differ from each other and from the later block, so at most one
                            // branch runs. A kind not listed here or below is parsed but never
                            // dispatched.
                            if (!TextUtils.isEmpty(JsonHelper.getString2(dataarray.toString(), "msg_type"))) {
                                String msgType = JsonHelper.getString2(dataarray.toString(), "msg_type");
                                //文字消息类型
                                if (msgType.equals("1")) {
                                    // Text message: the content is decoded and the message is
                                    // marked as incoming before dispatch.
                                    entity.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "content")));
                                    entity.setComing(true);
                                    Logger.log(logTag, "获取到的文字消息----->" + entity.toString());
                                    if (chatViewRef!=null && chatViewRef.get()!=null){
                                    }

                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }
                                    // At dispatch time, a true chatActive marks the message read
                                    // and a false one marks it unread.
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }
                                // msg_type "29" is handled like text, with the content decoded. It
                                // also takes an order id from "remark" and does not set the
                                // incoming flag.
                                if (msgType.equals("29")) {
                                    entity.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "content")));
                                    entity.setOrderId(JsonHelper.getString2(dataarray.toString(), "remark"));
                                    Logger.log(logTag, "获取到的文字消息----->" + entity.toString());
                                    if (chatViewRef!=null && chatViewRef.get()!=null){
                                    }
                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }
                                if (msgType.equals("6")) {
                                    // For msg_type "6", the content is decoded, the red packet
                                    // flag is always set, and "remark" and "blog_url" fill adUrl
                                    // and urlBlog.
                                    entity.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(
                                            dataarray.toString(), "content")));
                                    //系统通知
                                    if (JsonHelper.getString2(dataarray.toString(), "recv_id").equals("6")) {
                                        Logger.log(logTag, "info.getType()=" + entity.getType());
                                        // When recv_id is "6", the message becomes a system
                                        // notice. The type is forced to 1 so later type checks see
                                        // a peer message, the sender id becomes "6", the receiver
                                        // is the current user, and the bundled system icon is
                                        // used.
                                        entity.setType(1);
                                        Logger.log(logTag, "info.getType()=" + entity.getType());
                                        entity.setFrouserid("6");
                                        entity.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                                        entity.setFrom("系统通知");
                                        entity.setFriendMark("系统通知");
                                        entity.setHeadImg("assets://system_informs_icon.png");
                                    }
                                    entity.setRedPkgComing(true);
                                    entity.setImage(JsonHelper.getString2(dataarray.toString(), "image"));
                                    Logger.log(logTag, "获取到的红包消息----->" + entity.toString());
                                    entity.adUrl = JsonHelper.getString2(dataarray.toString(), "remark");
                                    entity.setUrlBlog(JsonHelper.getString2(dataarray.toString(), "blog_url"));
                                    if (chatViewRef!=null && chatViewRef.get()!=null){
                                    }
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }

                                    // Also broadcast app-wide with action "935" and the
                                    // ChatMessage as the "msg" extra. This is sent before the
                                    // listeners are called and carries the same object.
                                    Intent intent = new Intent();
                                    intent.setAction("935");
                                    intent.putExtra("msg", entity);
                                    YjbApplication.getInstance().sendBroadcast(intent);

                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }
                                // For msg_type "15", a user_id of "2" turns the message into a
                                // system notice from sender id "6", with "remark" kept as the task
                                // id. Otherwise the type 1 or 2 fields set earlier stay.
                                if (msgType.equals("15")) {
                                    //系统通知
                                    if (JsonHelper.getString2(dataarray.toString(), "user_id").equals("2")) {
                                        Logger.log(logTag, "info.getType()=" + entity.getType());
                                        entity.setType(1);
                                        Logger.log(logTag, "info.getType()=" + entity.getType());
                                        entity.setFrouserid("6");
                                        entity.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                                        entity.setFrom("系统通知");
                                        entity.setFriendMark("系统通知");
                                        entity.setHeadImg("assets://system_informs_icon.png");
                                        entity.mTaskId = JsonHelper.getString2(dataarray.toString(), "remark");
                                    }
                                    entity.setComing(true);
                                    Logger.log(logTag, "土豪通知----->" + entity.toString());
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    //如果正在显示土豪消息界面，那么不添加小红点
                                    if (YjbApplication.getInstance().chatttingSysActivityforegroud) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }

                                    Intent intent = new Intent();
                                    // Broadcast with the action held in YJBProto.codeStr936,
                                    // carrying the message as "msg" before the listeners are
                                    // called.
                                    intent.setAction(YJBProto.codeStr936);
                                    intent.putExtra("msg", entity);
                                    YjbApplication.getInstance().sendBroadcast(intent);

                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }
                                // msg_type "16" repeats the "15" handling with two differences:
                                // "remark" is not stored as a task id, and the broadcast uses
                                // YJBProto.codeStr937.
                                if (msgType.equals("16")) {
                                    //系统通知
                                    if (JsonHelper.getString2(dataarray.toString(), "user_id").equals("2")) {
                                        Logger.log(logTag, "info.getType()=" + entity.getType());
                                        entity.setType(1);
                                        Logger.log(logTag, "info.getType()=" + entity.getType());
                                        entity.setFrouserid("6");
                                        entity.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
                                        entity.setFrom("系统通知");
                                        entity.setFriendMark("系统通知");
                                        entity.setHeadImg("assets://system_informs_icon.png");
                                    }
                                    entity.setComing(true);
                                    Logger.log(logTag, "赢金宝官方通知----->" + entity.toString());
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    //如果正在显示土豪消息界面，那么不添加小红点
                                    if (YjbApplication.getInstance().chatttingSysActivityforegroud) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }

                                    Intent intent = new Intent();
                                    intent.setAction(YJBProto.codeStr937);
                                    intent.putExtra("msg", entity);
                                    YjbApplication.getInstance().sendBroadcast(intent);

                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }

                                if (msgType.equals("2")) {
                                    // Image message: image and real_image are replaced by their
                                    // decoded forms before dispatch.
                                    entity.setImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "image")));
                                    entity.setRealImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "real_image")));
                                    entity.setPicMsgCome(true);
                                    Logger.log(logTag, "获取到的图片消息----->" + entity.toString());
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (chatViewRef!=null && chatViewRef.get()!=null) {
                                    }
                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }

                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }
                                if (msgType.equals("4")) {
                                    // Video message: the decoded real_image becomes the video
                                    // address and the decoded image the thumbnail. "remark" is
                                    // kept as the file size.
                                    entity.setVideoMsgCome(true);
                                    Logger.log(logTag, "获取到的视频消息----->" + entity.toString());
                                    entity.setImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "image")));
                                    entity.setRealImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "real_image")));
                                    // Reads the decoded values just stored, so these two lines
                                    // must stay after the decoding calls above.
                                    entity.mVideoAddr = entity.getRealImage();
                                    entity.mVideoThumbnail = entity.getImage();
                                    entity.setFileSize(JsonHelper.getString2(dataarray
                                            .toString(), "remark"));
                                    if (chatViewRef!=null && chatViewRef.get()!=null) {
                                    }
                                    if (listViewRef!=null && listViewRef.get()!=null) {
                                    }
                                    if (chatActive) {
                                        entity.setReaded(true);
                                    } else {
                                        entity.setReaded(false);
                                    }
                                    if (primaryListener!=null){
                                        primaryListener.onMessage(entity);
                                    }
                                    if (secondaryListener!=null){
                                        secondaryListener.onMessage(entity);
                                    }
                                }
                                if (msgType.equals("3")) {
                                    // Voice message: the decoded real_image is a URL, and it is
                                    // downloaded before dispatch. Listeners therefore see this
                                    // message only when the download callback runs, later than
                                    // messages of other kinds from the same response handling.
                                    entity.setVoiceMsgCome(true);
                                    entity.setRealImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                            .toString(), "real_image")));
                                    //语音文件下载到本地后再分发
                                    OkHttpUtils.get().url(entity.getRealImage())
                                                .build()
                                                .execute(new FileCallBack(voiceDir+"/voicerecv", String.valueOf(System.currentTimeMillis())+".amr") {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Logger.log(logTag, "onError :" + e.getMessage());
                                                    }
                                                    @Override
                                                    public void onResponse(File file, int id) {
                                                        // On success, realImage is replaced by the local
                                                        // file path, so listeners get the file location
                                                        // instead of the URL. The read state comes from
                                                        // chatActive at this later moment.
                                                        Logger.log(logTag, "onResponse :语音本地地址"+file.getAbsolutePath());
                                                        entity.setReaded(false);
                                                        entity.setRealImage(file.getAbsolutePath());
                                                        Logger.log(logTag, "获取到的音频消息----->" + entity.toString());
                                                        if (chatViewRef!=null && chatViewRef.get()!=null) {
                                                        }
                                                        if (listViewRef!=null && listViewRef.get()!=null) {
                                                        }
                                                        if (chatActive) {
                                                            entity.setReaded(true);
                                                        } else {
                                                            entity.setReaded(false);
                                                        }
                                                        if (primaryListener!=null){
                                                            primaryListener.onMessage(entity);
                                                        }
                                                        if (secondaryListener!=null){
                                                            secondaryListener.onMessage(entity);
                                                        }

                                                    }
                                                });
                                }
                            }
                            //7 分享消息添加
                            if (entity.getMsgType().equals("7")) {
                                // Share message: the title and link come from share_title and
                                // blog_url, and the image stays raw. An empty content is replaced
                                // by a fixed share label.
                                entity.setUrlTitle(JsonHelper.getString2(dataarray
                                        .toString(), "share_title"));
                                entity.setUrlBlog(JsonHelper.getString2(dataarray
                                        .toString(), "blog_url"));
                                entity.setImage(JsonHelper.getString2(dataarray
                                        .toString(), "image"));
                                entity.setMessage((!TextUtils.isEmpty(JsonHelper.getString2(dataarray
                                        .toString(), "content")))?JsonHelper.getString2(dataarray
                                        .toString(), "content"):"[赢金宝分享]");
                                entity.setShareMsgComing(true);
                                Logger.log(logTag, "获取到的分享消息----->" + entity.toString());
                                if (chatViewRef!=null && chatViewRef.get()!=null) {
                                }
                                if (listViewRef!=null && listViewRef.get()!=null) {
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                            if (entity.getMsgType().equals("13")) {
                                // For msg_type "13", the text is built from a display name chosen
                                // in this order: friend mark, then nickname, then msgId (the
                                // user_name). For example, with no mark and nickname "A", a peer
                                // message reads "“A” 领取了你的红包".
                                entity.setGetRedPkgTipsCome(true);
                                String markName = "";
                                    if (!TextUtils.isEmpty(entity.getFriendMark())){
                                        markName = entity.getFriendMark();
                                    }else{
                                        if (!TextUtils.isEmpty(entity.getNickname())){
                                            markName = entity.getNickname();
                                        }else{
                                            markName = entity.getMsgId();
                                        }
                                 }
                                if (entity.getType()==1) {
                                    entity.setMessage("“" + markName + "”" + " 领取了你的红包");
                                }
                                // Group messages choose the name again, trying the group nickname
                                // after the friend mark, and this text has no space before the
                                // verb. For a type other than 1 or 2 the raw content is kept.
                                if (entity.getType()==2) {
                                    markName = !TextUtils.isEmpty(entity.getFriendMark())?entity.getFriendMark():
                                            !TextUtils.isEmpty(entity.groupNickName)?entity.groupNickName:
                                            !TextUtils.isEmpty(entity.getNickname())?entity.getNickname():
                                            entity.getMsgId();
                                    entity.setMessage("“"+ markName +"”领取了你的红包");
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                            if (entity.getMsgType().equals("17")) {
                                // msg_type "17" sets the transfer-received flag. An empty content
                                // is replaced by the fixed text "已收到对方转账".
                                entity.setMessage((!TextUtils.isEmpty(JsonHelper.getString2(dataarray
                                        .toString(), "content")))?JsonHelper.getString2(dataarray
                                        .toString(), "content"):"已收到对方转账");
                                entity.isTransMoneyRecv = true;

                                Logger.log(logTag, "获取到的分享消息----->" + entity.toString());
                                if (chatViewRef!=null && chatViewRef.get()!=null) {
                                }
                                if (listViewRef!=null && listViewRef.get()!=null) {
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                            if (entity.getMsgType().equals("14")) {
                                // msg_type "14" builds a group invite. The inviter name uses the
                                // same mark, nickname, msgId order. Only group messages are
                                // dispatched, and only from the lookup's success callback.
                                entity.isGetBuildGroupTipsCome = true;
                                // Holds the raw content stored earlier, which is passed as the
                                // first argument of the group lookup.
                                String jsonObject = entity.getMessage();
                                String markName = "";
                                if (!TextUtils.isEmpty(entity.getFriendMark())){
                                    markName = entity.getFriendMark();
                                }else{
                                    if (!TextUtils.isEmpty(entity.getNickname())){
                                        markName = entity.getNickname();
                                    }else{
                                        markName = entity.getMsgId();
                                    }
                                }

                                if (entity.getType()==2) {
                                    //查询群成员，拼出邀请提示
                                    final GroupInfoFetcher task = new GroupInfoFetcher(jsonObject,
                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                            YjbApplication.getInstance().getSpUtil().getSessionKey(), "Android", "api/group.php");
                                    // Made from the local task variable, which still holds the
                                    // task, so get() returns it here.
                                    WeakReference<GroupInfoFetcher> mFetcherRef = new WeakReference<GroupInfoFetcher>(task);
                                    if (mFetcherRef == null || mFetcherRef.get() == null) {
                                        return;
                                    }
                                    // markName is reassigned above, so it is not effectively
                                    // final. This final copy is what the anonymous listener below
                                    // can capture.
                                    final String finalMarkName = markName;
                                    task.setSuccessListener(new GroupInfoFetcher.GroupInfoSuccessListener(){
                                        @Override
                                        public void onSuccess(String response){
                                            Logger.log(logTag, "onSuccess------------》回调获取数据"+response);
                                            response = JsonHelper.getString2(response,"data");
                                            String owner_id = JsonHelper.getString2(response, "host_id");
                                            JSONArray array = null;
                                            try {
                                                // If member_list is not a JSON array, the invite is
                                                // dropped without dispatch.
                                                array = new JSONArray(JsonHelper.getString2(response,"member_list"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            Logger.log(logTag, "群成员列表:"+array.toString());
                                            ArrayList<GroupMember> mlist = new ArrayList<>();
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject itemdata = null;
                                                try {
                                                    itemdata = (JSONObject) array.get(j);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                GroupMember item = new GroupMember();
                                                item.setUserName(JsonHelper.getString2(itemdata.toString(), "user_name"));
                                                item.setUserId(JsonHelper.getString2(itemdata.toString(), "user_id"));
                                                item.setImage(JsonHelper.getString2(itemdata.toString(), "image"));
                                                item.setNickName(JsonHelper.getString2(itemdata.toString(), "nick_name"));
                                                // Mark name and group nickname are set only when
                                                // non-empty; otherwise they keep whatever
                                                // GroupMember starts with.
                                                if (!TextUtils.isEmpty(JsonHelper.getString2(itemdata.toString(),"mark_name"))) {
                                                    item.setMarkName(JsonHelper.getString2(itemdata.toString(), "mark_name"));
                                                }
                                                if (!TextUtils.isEmpty(JsonHelper.getString2(itemdata.toString(),"group_nick_name"))) {
                                                    item.setGroupNickName(JsonHelper.getString2(itemdata.toString(), "group_nick_name"));
                                                }
                                                mlist.add(item);
                                            }
                                            StringBuffer stringBuffer = new StringBuffer();

                                            // Lists every member except the logged-in user, each
                                            // followed by "、", choosing mark name, then nickname,
                                            // then user name. With members self, B and C and
                                            // inviter A, the text becomes "A邀请你加入与B、C、的群聊".
                                            for(GroupMember member: mlist){
                                                if (!member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())){
                                                    stringBuffer.append(
                                                            !TextUtils.isEmpty(member.getMarkName())?member.getMarkName():
                                                                    !TextUtils.isEmpty(member.getNickName())?member.getNickName():member.getUserName()
                                                    );
                                                    stringBuffer.append("、");
                                                }
                                            }
                                            entity.setMessage(finalMarkName +"邀请你加入与"+stringBuffer.toString() +
                                                    "的群聊");

                                            // The read state comes from chatActive at the time the
                                            // lookup answers, not when the message arrived.
                                            if (chatActive) {
                                                entity.setReaded(true);
                                            } else {
                                                entity.setReaded(false);
                                            }
                                            if (primaryListener!=null){
                                                primaryListener.onMessage(entity);
                                            }
                                            if (secondaryListener!=null){
                                                secondaryListener.onMessage(entity);
                                            }

                                        }
                                    });
                                    // The error listener is empty, so a failed lookup leaves the
                                    // invite undispatched and no listener's onError is called.
                                    task.setErrorListener(new GroupInfoFetcher.GroupInfoErrorListener(){

                                        @Override
                                        public void onError(String error){

                                        }
                                    });
                                    // Starts the lookup after both of its listeners are attached.
                                    task.fetch();
                                }

                            }
                            //101 图片表情
                            if (entity.getMsgType().equals("101")) {
                                // Picture emoticon: only image is decoded. isPicEmotionMsgCome
                                // marks this kind for the listeners.
                                entity.setImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                        .toString(), "image")));
                                entity.isPicEmotionMsgCome = true;
                                Logger.log(logTag, "获取到的图片表情消息----->" + entity.toString());
                                if (chatViewRef!=null && chatViewRef.get()!=null) {
                                }
                                if (listViewRef!=null && listViewRef.get()!=null) {
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                            //18 分享添加
                            if (entity.getMsgType().equals("18")) {
                                // Contact share: the text is the sender's display name (mark,
                                // nickname, msgId), then "向你推荐了", then real_image, or image when
                                // real_image is empty. Both are the raw, undecoded values stored
                                // earlier.
                                entity.setUrlTitle(JsonHelper.getString2(dataarray
                                        .toString(), "share_title"));
                                entity.setUrlBlog(JsonHelper.getString2(dataarray
                                        .toString(), "blog_url"));
                                String markName = "";
                                if (!TextUtils.isEmpty(entity.getFriendMark())){
                                    markName = entity.getFriendMark();
                                }else{
                                    if (!TextUtils.isEmpty(entity.getNickname())){
                                        markName = entity.getNickname();
                                    }else{
                                        markName = entity.getMsgId();
                                    }
                                }
                                entity.setMessage(markName +"向你推荐了"+ (!TextUtils.isEmpty(entity.getRealImage())?entity.getRealImage():entity
                                        .getImage()));
                                entity.mShareContact2FriendCome = true;
                                Logger.log(logTag, "获取到的分享消息----->" + entity.toString());
                                if (chatViewRef!=null && chatViewRef.get()!=null) {
                                }
                                if (listViewRef!=null && listViewRef.get()!=null) {
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                            //23 音频消息
                            if (entity.getMsgType().equals("23")) {
                                // Audio message: audioAddr is the raw real_image, the file size is
                                // taken from blog_url, and the content is kept undecoded.
                                entity.isMusicMsgCome = true;
                                entity.audioAddr = JsonHelper.getString2(dataarray
                                        .toString(), "real_image");
                                entity.setFileSize(JsonHelper.getString2(dataarray
                                        .toString(), "blog_url"));
                                entity.setMessage(JsonHelper.getString2(dataarray
                                        .toString(), "content"));
                                Logger.log(logTag, "获取到的音频消息----->" + entity.toString());
                                if (chatViewRef!=null && chatViewRef.get()!=null) {
                                }
                                if (listViewRef!=null && listViewRef.get()!=null) {
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                            //28 担保交易
                            if (entity.getMsgType().equals("28")) {
                                entity.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataarray
                                        .toString(), "content")));//消息内容
                                entity.setOrderId(JsonHelper.getString2(dataarray.toString(), "remark"));//订单号

                                // Marked as incoming, like a text message, before dispatch.
                                entity.setComing(true);
                                Logger.log(logTag, "获取到的担保交易消息----->" + entity.toString());
                                if (chatViewRef!=null && chatViewRef.get()!=null){
                                }
                                if (listViewRef!=null && listViewRef.get()!=null) {
                                }
                                if (chatActive) {
                                    entity.setReaded(true);
                                } else {
                                    entity.setReaded(false);
                                }
                                if (primaryListener!=null){
                                    primaryListener.onMessage(entity);
                                }
                                if (secondaryListener!=null){
                                    secondaryListener.onMessage(entity);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catches any failure while parsing or dispatching this one message and
                        // logs it. An exception thrown by a listener also ends here; a primary
                        // listener that already ran keeps what it received, and the secondary
                        // listener is then skipped.
                        Logger.log(logTag, "doWork onSuccess exception---" + e.toString());
                    }
                }
            });

            ((GetMsgListV2Impl)fetcherRef.get()).setErrorCallback(new GetMsgListV2Impl.ErrorCallback(){
                // Forwards the fetcher's error text to the primary and then the secondary
                // listener. An exception thrown by either listener is only logged.
                @Override
                public void onError(String error){
                    try {
                        Logger.log(logTag, "onError------------》回调获取数据" + error);
                        if (primaryListener!=null){
                            primaryListener.onError(error);
                        }
                        if (secondaryListener!=null){
                            secondaryListener.onError(error);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, "doWork onError exception---" + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            // Covers starting the request and attaching the callbacks. Failures are logged only,
            // and no listener is told.
            Logger.log(logTag, "doWork exception---" + e.toString());
        }
    }

    /**
     * Drops both view handles. They are weak references anyway, and message and error dispatch to
     * the listeners does not depend on them.
     */
    public void releaseViews(){
        try {
            if (chatViewRef!=null){
                chatViewRef = null;
            }
            if (listViewRef!=null){
                listViewRef = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * String类型转换为unicode编码
     */
    public static String toUnicodeEscape(String s){
        Logger.print("字符串\""+s+"\"的unicode码:");
        char[] chars = s.toCharArray();  //取出字符串的字符数组
        String ret = "";   //unicode编码用ret表示
        for(char c:chars){
            String it = Integer.toHexString(c);      //通过integer的方法把char类型的c转化为Unicode编码
            //字符的Unicode编码必须是4位十六进制数字
            //这里是少于4位补零的操作
            for(int i=it.length();i<4;i++){
                // Left-pads the hex with zeros. A char fits in 16 bits, so the hex never has more
                // than four digits; for example "e9" becomes "00e9" and is uppercased when
                // appended.
                it = "0"+it;
            }
            ret = ret + "\\u" + it.toUpperCase();
        }
        Logger.print(ret);
        return ret;
    }

}
