/*
 * Fetches one message through a GetMsgListImpl request and turns the JSON it returns into a
 * ChatMessage, which is stored and handed to listeners. The constructor builds the request,
 * fetchMessages runs it and attaches success and error callbacks, and cancel stops any later
 * fetch. On success the payload's common fields are copied first, then fields that depend on the
 * chat type (1 or 2). A branch chosen by msg_type then fills in fields for that kind, sets the
 * read flag, updates an already stored copy through the shared message DAO, and notifies
 * messageCallback before statusCallback. Voice and group-creation messages are delivered only
 * after a second asynchronous step succeeds: a file download or a group-member fetch.
 */
package com.syvevel.im.Presenter.Im;

import android.content.Intent;
import android.text.TextUtils;

import com.log.Logger;
import com.json.JsonHelper;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.nettool.YJBProto;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.action.GetMsgListCommand;
import com.syvevel.im.Presenter.Im.request.GetMsgListImpl;
import com.syvevel.im.Presenter.Im.view.ChatView2;
import com.syvevel.im.Presenter.Im.view.GroupView;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.request.GroupInfoFetcher;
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
 * 获取消息列表
 */
public class GetMessageListPresenter {
	private static final String TAG = "ImGetMsgListPresenter";

	/**
	 * Receives each finished message, and each error from the request or a follow-up fetch; it is
	 * always notified after MessageObserver.
	 */
	public interface MessageListener{
		void onMessage(ChatMessage message);
		void onMessageListError(String message);
	}

	/**
	 * Has the same shape as MessageListener; every delivery and error path calls this observer
	 * first.
	 */
	public interface MessageObserver{
		void onMessage(ChatMessage message);
		void onMessageListError(String message);
	}
	/**
	 * Both callbacks may be null; every call site checks for null, so a missing listener just
	 * skips that notification.
	 */
	public MessageListener statusCallback;
	public MessageObserver messageCallback;

	/**
	 * Read by fetchMessages; the request built in the constructor is kept strongly in model.
	 */
	private WeakReference<GetMsgListCommand> requestRef;
	/**
	 * Holds the only strong reference to the request, so requestRef cannot be cleared by the
	 * collector while this presenter lives.
	 */
	private GetMsgListCommand model;

	private WeakReference<ChatView2> chatRef; 		//聊天界面回调
	private WeakReference<GroupView> sessionRef; 	//会话列表回调


	/**
	 * Read once when the presenter is created; downloaded voice files go under its "voicerecv"
	 * subfolder.
	 */
	private String cacheDir = FileUtils.getAppDir();
	/**
	 * Read when each message is delivered, not when it is fetched, so a voice message uses the
	 * value current when its download finishes.
	 */
	private boolean chatForeground = false;
	private boolean resumed = false;
	/**
	 * Gives the message its first read flag; every msg_type branch below sets the flag again
	 * before storing.
	 */
	private boolean showNotification;
	/**
	 * Passes all string arguments to GetMsgListImpl in the same order; only showNotification stays
	 * in this presenter.
	 */
	public GetMessageListPresenter(String method, String param,
								   String type, String page_size,
								   String page_index, String user_id,
								   boolean showNotification,String from_id){
		model = new GetMsgListImpl(method, param,
				type, page_size,
				page_index, user_id,
				from_id);
		// Only the constructor assigns requestRef, so once cancel nulls it this instance cannot
		// fetch again.
		requestRef = new WeakReference<GetMsgListCommand>(model);
		this.showNotification = showNotification;
	}
	public void setChatForeground(boolean foreground){
		this.chatForeground = foreground;
	}
	public void setResumed(boolean resumed){
		this.resumed = resumed;
	}
	/**
	 * Passing null removes the observer; the success path reads the field at delivery time, so a
	 * swap takes effect for messages still in flight.
	 */
	public void setMessageCallback(MessageObserver listener){
		messageCallback = listener;
	}
	public void setStatusCallback(MessageListener listener){
		statusCallback = listener;
	}
	/**
	 * Drops the request, so a later fetchMessages does nothing.
	 */
	public void cancel(){
		requestRef = null;
	}

	/**
	 * Any exception thrown while starting the request or attaching callbacks is caught at the
	 * bottom and only logged; no error callback fires for it.
	 */
	public void fetchMessages(){
		try {
		// Null after cancel.
		if (requestRef == null)
			return;
		// Guards the weak reference even though model normally keeps it alive.
		if (requestRef.get() == null)
			return;
		requestRef.get().execute();
		((GetMsgListImpl)requestRef.get()).setSuccessCallback(new GetMsgListImpl.SuccessCallback() {
			@Override
			public void onSuccess(String data) {
				try {
					Logger.log(TAG, "onSuccess------------》回调获取数据" + data);

					// The response's "data" value must be a JSON object; anything else throws, and
					// the outer catch logs it and drops the message without an error callback.
					JSONObject dataObject = new JSONObject(JsonHelper.getString2(data, "data"));
					Logger.log(TAG, "接收到的消息----:"+dataObject.toString());
					// Messages with msg_type "100" end here, so they are never stored or
					// delivered.
					if(JsonHelper.getString2(dataObject.toString(), "msg_type").equals("100")){
						Logger.log(TAG,"离线撤销提示消息，丢弃");
					}else {
						ChatMessage info = new ChatMessage();
						info.setMsgIdAlt(JsonHelper.getString2(dataObject.toString(), "id"));
						// Integer.valueOf throws NumberFormatException on a non-numeric type,
						// which reaches the outer catch and drops the message.
						info.setType(Integer.valueOf(JsonHelper.getString2(dataObject.toString(), "type")));
						info.setMessage(JsonHelper.getString2(dataObject.toString(), "content"));
						info.setImage(JsonHelper.getString2(dataObject.toString(), "image"));
						info.setRealImage(JsonHelper.getString2(dataObject.toString(), "real_image"));
						info.setMsgType(JsonHelper.getString2(dataObject.toString(), "msg_type"));

                        // create_time is in seconds and is multiplied by 1000 for milliseconds.
                        // For example "90" becomes 90000 ms, is formatted in the default time
                        // zone, and is parsed back to a Date for the same instant at whole-second
                        // precision.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = format.parse(format.format(Long.parseLong(JsonHelper.getString2(dataObject.toString(), "create_time"))*1000));
                        Logger.log(TAG,"send time------>"+ TimeUtil.getShowTime(format.format(date)));
                        info.setDate(date);
						// A failure here only prints a stack trace, so the message is still
						// delivered, just without a display time string.
						try {
                            info.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
						// In a one-to-one chat (type 1) the receiver is the logged-in user, and
						// both ids come straight from recv_id and user_id.
						if(Integer.valueOf(JsonHelper.getString2(dataObject.toString(), "type"))==1){
							info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
							info.setTouserid(JsonHelper.getString2(dataObject.toString(), "recv_id"));
						}
						if(Integer.valueOf(JsonHelper.getString2(dataObject.toString(), "type"))==1){
							info.setFrom(JsonHelper.getString2(dataObject.toString(), "user_name"));
							info.setFrouserid(JsonHelper.getString2(dataObject.toString(), "user_id"));
						}
						// For type 2 the from-id slot takes recv_id, while the posting user's
						// user_id is kept separately in redPkgSender.
						if(Integer.valueOf(JsonHelper.getString2(dataObject.toString(), "type"))==2){
							info.setFrom(JsonHelper.getString2(dataObject.toString(), "user_name"));
							info.setFrouserid(JsonHelper.getString2(dataObject.toString(), "recv_id"));
						}
						if(Integer.valueOf(JsonHelper.getString2(dataObject.toString(), "type"))==2){
							info.redPkgSender = JsonHelper.getString2(dataObject.toString(), "user_id");
							// Empty strings become null so the name fallbacks further down treat a
							// missing and a blank name alike.
							info.setFriendMark("".equals(JsonHelper.getString2(dataObject.toString(), "mark_name")) ? null : JsonHelper.getString2(dataObject.toString(), "mark_name"));
							info.setNickname("".equals(JsonHelper.getString2(dataObject.toString(), "nick_name")) ? null : JsonHelper.getString2(dataObject.toString(), "nick_name"));
							info.setMsgId(JsonHelper.getString2(dataObject.toString(), "user_name"));
							info.setTitle(JsonHelper.getString2(dataObject.toString(), "title"));
							info.setHeadImg(JsonHelper.getString2(dataObject.toString(), "head_image"));
							info.setGroupHeadImg(JsonHelper.getString2(dataObject.toString(), "group_image"));
							info.groupNickName = "".equals(JsonHelper.getString2(dataObject.toString(), "group_nick_name")) ? null : JsonHelper.getString2(dataObject.toString(), "group_nick_name");
							info.setTo(YjbApplication.getInstance().getSpUtil().getUserName());
							info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
							// group_image must hold a JSON array string; a non-array value throws
							// JSONException, which the outer catch logs, and the message is
							// dropped.
							if (!TextUtils.isEmpty(info.getGroupHeadImg())) {
								ArrayList<String> urls = new ArrayList<>();
								JSONArray jsonArray;
								jsonArray = new JSONArray(info.getGroupHeadImg());
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										if (!TextUtils.isEmpty(jsonArray.getString(i)) && !jsonArray.getString(i).equals("")) {
											urls.add(jsonArray.getString(i));
										} else {
											// Blank entries are kept as a bundled placeholder
											// image, so the URL list keeps the same length and
											// order as the array.
											urls.add("assets://head_inage_icon.png");
										}
									}
									info.setImgurls(urls);
								}
							}
						}
						// The type 1 name fields are set here, after the type 2 block, so they
						// never mix with the group fields.
						if(Integer.valueOf(JsonHelper.getString2(dataObject.toString(), "type"))==1){
							info.setNickname("".equals(JsonHelper.getString2(dataObject.toString(), "nick_name")) ? null : JsonHelper.getString2(dataObject.toString(), "nick_name"));
							info.setMsgId("".equals(JsonHelper.getString2(dataObject.toString(), "user_name")) ? null : JsonHelper.getString2(dataObject.toString(), "user_name"));
							info.setFriendMark("".equals(JsonHelper.getString2(dataObject.toString(), "mark_name")) ? null : JsonHelper.getString2(dataObject.toString(), "mark_name"));
							info.setHeadImg(JsonHelper.getString2(dataObject.toString(), "head_image"));
						}
						if(showNotification){
							info.setReaded(true);
						}else {
							info.setReaded(false);
						}

						// Each branch compares against a different literal, so at most one of the
						// following msg_type branches runs.
						if(!TextUtils.isEmpty(JsonHelper.getString2(dataObject.toString(), "msg_type"))){
							String msg_type = JsonHelper.getString2(dataObject.toString(), "msg_type");
							//文本消息
							if (msg_type.equals("1")) {
								// Content is decoded only in the branches that call deCode; the
								// kinds handled after this block keep the raw content.
								info.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "content")));
								info.setComing(true);
								Logger.log(TAG, "获取到的文字消息----->" + info.toString());
								if (chatRef != null && chatRef.get() != null) {
								}
								if (sessionRef != null && sessionRef.get() != null) {
								}

								// The read flag follows chatForeground: true when the chat screen
								// is marked foreground, otherwise false.
								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}

								// The DAO is a static on YjbApplication, created lazily for the
								// current user id and then shared by every branch and callback.
								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								// Only a message the DAO already reports as existing is updated;
								// nothing in this file inserts one, and the message is delivered
								// either way.
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								// The observer is notified before the listener in every branch, so
								// listeners can rely on that order.
								if (messageCallback != null) messageCallback.onMessage(info);
								if (statusCallback != null) statusCallback.onMessage(info);
							}

							//担保交易
							if (msg_type.equals("28")) {
								// Same flow as a text message, with the order id read from the
								// "remark" field.
								info.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "content")));
								info.setComing(true);
								info.setOrderId(JsonHelper.getString2(dataObject.toString(), "remark"));
								Logger.log(TAG, "获取到的担保交易信息----->" + info.toString());
								if (chatRef != null && chatRef.get() != null) {
								}
								if (sessionRef != null && sessionRef.get() != null) { }

								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}

								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}

							//担保交易
							if (msg_type.equals("29")) {
								// Differs from "28" only in that the message is not marked as
								// incoming.
								info.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "content")));
								info.setOrderId(JsonHelper.getString2(dataObject.toString(), "remark"));
								Logger.log(TAG, "获取到的担保交易提示信息----->" + info.toString());
								if (chatRef != null && chatRef.get() != null) {
								}
								if (sessionRef != null && sessionRef.get() != null) { }

								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}

								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}



							if (msg_type.equals("6")) { //红包消息
								info.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "content")));
								// When recv_id is "6" the message is rewritten as a one-to-one
								// message from the fixed sender id "6" to the current user, with a
								// fixed name and a bundled icon.
								if(JsonHelper.getString2(dataObject.toString(), "recv_id").equals("6")){
									Logger.log(TAG, "info.getType()=" + info.getType());
									info.setType(1);
									Logger.log(TAG, "info.getType()=" + info.getType());
									info.setFrouserid("6");
									info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
									info.setFrom("示例团队");
									info.setFriendMark("示例团队");
									info.setHeadImg("assets://system_informs_icon.png");
								}



								// "remark" here holds a URL, stored in adUrl, unlike the order id
								// it holds for "28" and "29".
								info.setRedPkgComing(true);
								info.setImage(JsonHelper.getString2(dataObject.toString(), "image"));
								Logger.log(TAG, "获取到的红包消息----->" + info.toString());
								info.adUrl = JsonHelper.getString2(dataObject.toString(), "remark");
								info.setUrlBlog(JsonHelper.getString2(dataObject.toString(), "blog_url"));

								if (chatRef != null && chatRef.get() != null) { }

								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}

								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if (sessionRef != null && sessionRef.get() != null) {}



								// Sent after the DAO update and before the callbacks; the
								// ChatMessage goes in the "msg" extra, which the putExtra overload
								// requires to be Serializable or Parcelable.
								Intent taskIntent = new Intent();
								taskIntent.setAction("935");
								taskIntent.putExtra("msg", info);
								YjbApplication.getInstance().sendBroadcast(taskIntent);//推送消息，广播出去


								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}

							if (msg_type.equals("15")) { //任务通知消息
								// The rewrite depends on user_id being "2", yet it sets the sender
								// id to "6" as the red packet branch does; "remark" becomes the
								// task id.
								if(JsonHelper.getString2(dataObject.toString(), "user_id").equals("2")){
									Logger.log(TAG, "info.getType()=" + info.getType());
									info.setType(1);
									Logger.log(TAG, "info.getType()=" + info.getType());
									info.setFrouserid("6");
									info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
									info.setFrom("示例团队");
									info.setFriendMark("示例团队");
									info.setHeadImg("assets://system_informs_icon.png");
									info.mTaskId = JsonHelper.getString2(dataObject.toString(), "remark");

								}

								info.setComing(true);
								Logger.log(TAG, "土豪通知----->" + info.toString());
								// This value is overwritten right away by the next if, so for this
								// kind the read flag depends only on
								// chatttingSysActivityforegroud.
								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}
								if (YjbApplication.getInstance().chatttingSysActivityforegroud) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}

								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if (sessionRef != null && sessionRef.get() != null) { }

								Intent taskIntent = new Intent();
								// Broadcast with the same "msg" extra as the red packet branch,
								// under a different action constant, again before the callbacks
								// run.
								taskIntent.setAction(YJBProto.codeStr936);
								taskIntent.putExtra("msg", info);
								YjbApplication.getInstance().sendBroadcast(taskIntent);//推送消息，广播出去




								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}

							if (msg_type.equals("16")) { //官方通知
								// Same rewrite rule as "15" but with no task id; the read flag is
								// likewise decided by chatttingSysActivityforegroud alone.
								if(JsonHelper.getString2(dataObject.toString(), "user_id").equals("2")){
									Logger.log(TAG, "info.getType()=" + info.getType());
									info.setType(1);
									Logger.log(TAG, "info.getType()=" + info.getType());
									info.setFrouserid("6");
									info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserId());
									info.setFrom("示例团队");
									info.setFriendMark("示例团队");
									info.setHeadImg("assets://system_informs_icon.png");
								}

								info.setComing(true);
								Logger.log(TAG, "示例官方通知----->" + info.toString());
								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}
								if (YjbApplication.getInstance().chatttingSysActivityforegroud) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}

								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if (sessionRef != null && sessionRef.get() != null) { }

								Intent systemIntent = new Intent();
								// A separate action constant lets receivers tell these notices
								// apart from task notices.
								systemIntent.setAction(YJBProto.codeStr937);
								systemIntent.putExtra("msg", info);
								YjbApplication.getInstance().sendBroadcast(systemIntent);//推送消息，广播出去




								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}
							//接收到对方发来的图片消息
							if (msg_type.equals("2")) {
								// Both thumbnail and full image URLs are decoded, overwriting the
								// raw values copied earlier.
								info.setImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "image")));
								info.setRealImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "real_image")));
								info.setPicMsgCome(true);
								Logger.log(TAG, "获取到的图片消息----->" + info.toString());
								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}
								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if (chatRef != null && chatRef.get() != null ){}
								if (sessionRef != null && sessionRef.get() != null) { }



								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}

							//视频消息
							if (msg_type.equals("4")) {
								info.setVideoMsgCome(true);
								Logger.log(TAG, "获取到的视频消息----->" + info.toString());

								info.setImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "image")));
								info.setRealImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "real_image")));

								// The video address and thumbnail copy the decoded image fields,
								// and "remark" gives the file size.
								info.mVideoAddr = info.getRealImage();
								info.mVideoThumbnail = info.getImage();
								info.setFileSize(JsonHelper.getString2(dataObject.toString(), "remark"));

								if (chatRef != null && chatRef.get() != null) { }
								if (sessionRef != null && sessionRef.get() != null) { }

								if (chatForeground) {
									info.setReaded(true);
								} else {
									info.setReaded(false);
								}
								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
								}
								boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								if (isExist) {
									YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
								}

								if(messageCallback!=null) messageCallback.onMessage(info);
								if(statusCallback!=null) statusCallback.onMessage(info);
							}

							if (msg_type.equals("3")) { //语音消息
								info.setVoiceMsgCome(true);

								info.setRealImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "real_image")));

								// The decoded real_image URL is downloaded first; storing and
								// delivery wait for the file, so an error only logs and the
								// message is never delivered.
								OkHttpUtils.get().url(info.getRealImage())
										.build()
										.execute(new FileCallBack(cacheDir + "/voicerecv", System.currentTimeMillis() + ".amr") {

											@Override
											public void onError(Call call, Exception e, int id) {
												Logger.log(TAG, "onError :" + e.getMessage());
											}

											@Override
											public void onResponse(File objectFile, int id) {
												// Runs when the download completes, so the DAO
												// update and callbacks happen later than for the
												// other kinds.
												handleVoiceFile(objectFile,id);
											}



											// Swaps the remote URL for the local file path before
											// storing, so stored and delivered copies point at the
											// downloaded .amr file.
											public void handleVoiceFile(File file,int id){
												String result = file.getAbsolutePath();
												Logger.log(TAG, "onResponse :语音本地地址" + result);
												info.setReaded(false);



												info.setRealImage(result);
												Logger.log(TAG, "获取到的音频消息----->" + info.toString());
												if (chatRef != null && chatRef.get() != null) {}
												if (sessionRef != null && sessionRef.get() != null) { }

												// Reads chatForeground now, at download completion,
												// which overrides the false set a few lines above.
												if (chatForeground){
													info.setReaded(true);
												} else {
													info.setReaded(false);
												}
												if (YjbApplication.messageDao == null) {
													YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
												}
												boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
												if (isExist) {
													YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
												}



												if(messageCallback!=null) messageCallback.onMessage(info);
												if(statusCallback!=null) statusCallback.onMessage(info);
											}



										});
							}
						}

						// This check and the ones after it sit outside the msg_type block and use
						// the value stored on info; they are separate ifs that compare against
						// distinct literals, so at most one of them runs.
						if(info.getMsgType().equals("7")){//分享消息
							info.setUrlTitle(JsonHelper.getString2(dataObject.toString(), "share_title"));
							info.setUrlBlog(JsonHelper.getString2(dataObject.toString(), "blog_url"));
							info.setImage(JsonHelper.getString2(dataObject.toString(), "image"));
							// Empty content falls back to a fixed placeholder text.
							info.setMessage(!TextUtils.isEmpty(JsonHelper.getString2(dataObject.toString(), "content"))?JsonHelper.getString2(dataObject.toString(), "content") : "[示例分享]");

							info.setShareMsgComing(true);
							Logger.log(TAG,"获取到的分享消息----->"+ info.toString());
							if(chatRef!=null&&chatRef.get()!=null){}
							if(sessionRef!=null&&sessionRef.get()!=null){}

							if(chatForeground){
								info.setReaded(true);
							}else{
								info.setReaded(false);
							}
							if(YjbApplication.messageDao==null){
								YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
							}

							boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							if (isExist) {
								YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							}

							if(messageCallback!=null) messageCallback.onMessage(info);
							if(statusCallback!=null) statusCallback.onMessage(info);
						}

						if(info.getMsgType().equals("13")){//红包领取提示
							info.setGetRedPkgTipsCome(true);
							String chatPeople ;
							// The display name falls back from mark to nickname to user name. For
							// example mark_name "" (stored as null) and nick_name "x" gives "x".
							if(!TextUtils.isEmpty(info.getFriendMark())){
								chatPeople = info.getFriendMark();
							}else if(!TextUtils.isEmpty(info.getNickname())){
								chatPeople = info.getNickname();
							}else{
								chatPeople = info.getMsgId();
							}

							if(info.getType()==1){//单聊
								info.setMessage("“"+chatPeople +"” 领取了你的红包");
							}
							// Group chats add the group nickname between mark and nickname in the
							// fallback chain; chatPeople is only used for type 1.
							if(info.getType()==2){//群聊
								String sender;
								if(!TextUtils.isEmpty(info.getFriendMark())){
									sender = info.getFriendMark();
								}else if(!TextUtils.isEmpty(info.groupNickName)){
									sender = info.groupNickName;
								}else if(!TextUtils.isEmpty(info.getNickname())){
									sender = info.getNickname();
								}else{
									sender = info.getMsgId();
								}
								info.setMessage("“"+ sender +"”领取了你的红包");
							}


							if(chatForeground){
								info.setReaded(true);
							}else{
								info.setReaded(false);
							}
							if(YjbApplication.messageDao==null){
								YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
							}

							boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							if (isExist) {
								YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							}

							if(messageCallback!=null) messageCallback.onMessage(info);
							if(statusCallback!=null) statusCallback.onMessage(info);
						}
						if(info.getMsgType().equals("17")){//转账
							// Empty content falls back to a fixed received-transfer text.
							info.setMessage(!TextUtils.isEmpty(JsonHelper.getString2(dataObject.toString(), "content")) ? JsonHelper.getString2(dataObject.toString(), "content") : "已收到对方转账");
							info.isTransMoneyRecv = true;
							Logger.log(TAG,"获取到的分享消息----->"+ info.toString());
							if(chatRef!=null&&chatRef.get()!=null){}
							if(sessionRef!=null&&sessionRef.get()!=null){}

							if(chatForeground){
								info.setReaded(true);
							}else{
								info.setReaded(false);
							}
							if(YjbApplication.messageDao==null){
								YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
							}

							boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							if (isExist) {
								YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							}

							if(messageCallback!=null) messageCallback.onMessage(info);
							if(statusCallback!=null) statusCallback.onMessage(info);
						}

						// Only type 2 produces a delivery here; for any other type this branch
						// sets the flag and computes a name but stores and delivers nothing.
						if(info.getMsgType().equals("14")){//群聊建立通知
							info.isGetBuildGroupTipsCome = true;
							String chatPeople ;
							if(!TextUtils.isEmpty(info.getFriendMark())){
								chatPeople = info.getFriendMark();
							}else if(!TextUtils.isEmpty(info.getNickname())){
								chatPeople = info.getNickname();
							}else{
								chatPeople = info.getMsgId();
							}

							if(info.getType()==2){//群聊
								// Message still holds the raw content copied near the top, which
								// is used as the group id for the fetch.
								String gid = info.getMessage();
								WeakReference<GroupInfoFetcher> groupInfoFetcherRef = null;
								// The local fetcher keeps it reachable until fetch() has started it.
								final GroupInfoFetcher groupInfoFetcher = new GroupInfoFetcher(gid,
										YjbApplication.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance().getSpUtil().getUserName(),
										"Android",
										"api/group.php");
								// The weak reference is created from the live local, so get() is
								// non-null in the check just below.
								groupInfoFetcherRef = new WeakReference<>(groupInfoFetcher);
								final String finalChatPeople = chatPeople;

								if(groupInfoFetcherRef!=null&&groupInfoFetcherRef.get()!=null){
									groupInfoFetcherRef.get().setSuccessListener(new GroupInfoFetcher.GroupInfoSuccessListener() {
										@Override
										public void onSuccess(String data) {
											Logger.log(TAG, "onSuccess------------》回调获取数据"+ data);
											JSONArray array = null;

											JsonHelper.getString2(JsonHelper.getString2(data, "data"), "host_id");

											try {
												// A member_list that is not a JSON array reports the
												// exception text to both callbacks and ends this
												// delivery.
												array = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "member_list"));
											} catch (JSONException e) {
												e.printStackTrace();
												if(messageCallback!=null) messageCallback.onMessageListError(e.toString());
												if(statusCallback!=null) statusCallback.onMessageListError(e.toString());
												return;
											}
											Logger.log(TAG,"群成员列表:"+array.toString());
											JSONObject obj = null;
											ArrayList<GroupMember> members = new ArrayList<>();
											// Every array element becomes a GroupMember; mark and
											// group nicknames are set only when non-empty, so
											// their getters can return unset values.
											for (int i = 0; i < array.length(); i++) {
												try {
													obj = (JSONObject) array.get(i);
												} catch (JSONException e) {
													e.printStackTrace();
													obj = null;
												}
												GroupMember member = new GroupMember();
												member.setUserName(JsonHelper.getString2(obj.toString(),"user_name"));
												member.setUserId(JsonHelper.getString2(obj.toString(),"user_id"));
												member.setImage(JsonHelper.getString2(obj.toString(),"image"));
												member.setNickName(JsonHelper.getString2(obj.toString(),"nick_name"));

												if(!TextUtils.isEmpty(JsonHelper.getString2(obj.toString(), "mark_name"))){
													member.setMarkName(JsonHelper.getString2(obj.toString(), "mark_name"));
												}
												if(!TextUtils.isEmpty(JsonHelper.getString2(obj.toString(), "group_nick_name"))){
													member.setGroupNickName(JsonHelper.getString2(obj.toString(), "group_nick_name"));
												}

												members.add(member);
											}

											// The current user is skipped, and each other member's
											// name follows mark, group nickname, nickname, then
											// user name. For example members with mark "m" and
											// with only user name "u" give "m、u、".
											StringBuffer buff = new StringBuffer();
											for (GroupMember member : members) {
												if(member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())){
													continue;
												}
												buff.append(
														TextUtils.isEmpty(member.getMarkName())?
															(TextUtils.isEmpty(member.getGroupNickName())?
																(TextUtils.isEmpty(member.getNickName())?
																		member.getUserName():member.getNickName())
																:member.getGroupNickName())
														:member.getMarkName())
												;
												// The separator follows every name, the last one
												// included.
												buff.append("、");
											}
											// This message is stored and delivered only from the
											// fetch success path. A failed fetch leaves the notice
											// undelivered and reports the error to both callbacks.
											info.setMessage(finalChatPeople + "邀请你加入与" + buff.toString() + "的群聊");

											if(chatForeground){
												info.setReaded(true);
											}else{
												info.setReaded(false);
											}

											if(YjbApplication.messageDao==null){
												YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
											}

											boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
											if (isExist) {
												YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
											}

											if(messageCallback!=null) messageCallback.onMessage(info);
											if(statusCallback!=null) statusCallback.onMessage(info);
										}
									});
									// A fetch error is passed on to both callbacks, observer
									// first; the notice itself is not stored or delivered.
									groupInfoFetcherRef.get().setErrorListener(new GroupInfoFetcher.GroupInfoErrorListener() {
										@Override
										public void onError(String msg) {
											if(messageCallback!=null) messageCallback.onMessageListError(msg);
											if(statusCallback!=null) statusCallback.onMessageListError(msg);
										}
									});
									// Both listeners are attached before fetch() starts, so
									// neither result can arrive without a handler.
									groupInfoFetcher.fetch();
								}


							}
						}

						if(info.getMsgType().equals("101")){//图片表情

							// The emoticon image URL is decoded; the message text keeps the raw
							// content.
							info.setImage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(dataObject.toString(), "image")));
							info.isPicEmotionMsgCome = true;
							Logger.log(TAG,"获取到的图片表情消息----->"+ info.toString());
							if(chatRef!=null&&chatRef.get()!=null){}
							if(sessionRef!=null&&sessionRef.get()!=null){}

							if(chatForeground){
								info.setReaded(true);
							}else{
								info.setReaded(false);
							}
							if(YjbApplication.messageDao==null){
								YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
							}

							boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							if (isExist) {
								YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							}

							if(messageCallback!=null) messageCallback.onMessage(info);
							if(statusCallback!=null) statusCallback.onMessage(info);
						}

						if(info.getMsgType().equals("18")){//推荐朋友
							info.setUrlTitle(JsonHelper.getString2(dataObject.toString(), "share_title"));
							info.setUrlBlog(JsonHelper.getString2(dataObject.toString(), "blog_url"));

							String chatPeople ;
							if(!TextUtils.isEmpty(info.getFriendMark())){
								chatPeople = info.getFriendMark();
							}else if(!TextUtils.isEmpty(info.getNickname())){
								chatPeople = info.getNickname();
							}else{
								chatPeople = info.getMsgId();
							}
							// The text joins the chosen name with real_image, or with image when
							// real_image is empty.
							info.setMessage(chatPeople + "向你推荐了" +(TextUtils.isEmpty(info.getRealImage())?info.getImage() : info.getRealImage()));

							info.mShareContact2FriendCome = true;
							Logger.log(TAG,"获取到的分享消息----->"+ info.toString());
							if(chatRef!=null&&chatRef.get()!=null){}
							if(sessionRef!=null&&sessionRef.get()!=null){}

							if(chatForeground){
								info.setReaded(true);
							}else{
								info.setReaded(false);
							}
							if(YjbApplication.messageDao==null){
								YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
							}

							boolean isExist = YjbApplication.messageDao.isExist(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							if (isExist) {
								YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
							}

							if(messageCallback!=null) messageCallback.onMessage(info);
							if(statusCallback!=null) statusCallback.onMessage(info);
						}
					}

				} catch (Exception e) {
					// Logs and drops the message; neither callback hears about failures caught
					// here.
					Logger.log(TAG, "doWork onSuccess exception---" + e.toString());
				}
			}
		});
		((GetMsgListImpl) requestRef.get()).setErrorCallback(new GetMsgListImpl.ErrorCallback() {
			@Override
			public void onError(String msg) {
				try{

					Logger.log(TAG , "onError------------》回调获取数据" + msg);
					// A request error goes to both callbacks, observer first; it is logged before
					// they run.
					if(messageCallback!=null) messageCallback.onMessageListError(msg);
					if(statusCallback!=null) statusCallback.onMessageListError(msg);

				}catch (Exception e) {
					Logger.log(TAG, "doWork onError exception---" + e.toString());
				}
			}
		});
		} catch (Exception e) {
			// Covers only starting the request and attaching callbacks; exceptions inside the
			// callbacks are handled by their own catches.
			Logger.log(TAG, "doWork exception---" + e.toString());
		}

	}

	public static String toUnicode(String s){
		Logger.log("字符串\""+s+"\"的unicode码:");
		String as[] = new String[s.length()];
		String s1 = "";
		for(int i=0; i<s.length(); i++){
			// A char outside the basic plane is split across two chars, so it yields two escapes.
			as[i] = Integer.toHexString(s.charAt(i) & 0xffff);
			// 补足四位十六进制
			while (as[i].length() < 4) {
				// Left-pads with zeros, for example "41" to "0041", because toHexString drops
				// leading zeros.
				as[i] = "0" + as[i];
			}
			// Each escape is appended with string concatenation, so the work grows with the square
			// of the input length.
			s1 = s1+"\\u"+as[i].toUpperCase();
		}
		Logger.log(s1);
		return s1;
	}

	/**
	 * Only drops the two view references; callbacks, the request and the DAO stay as they are.
	 */
	public void clearRefs(){
		try{
			if(chatRef!=null){
				chatRef = null;
			}
			if(sessionRef!=null){
				sessionRef = null;
			}
		}catch (Exception e){
			Logger.log(TAG, e.toString());
		}
	}
}
