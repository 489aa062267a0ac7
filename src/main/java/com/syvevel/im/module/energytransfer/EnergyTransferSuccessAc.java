/*
 * Shows the screen after an energy transfer succeeds. On confirm, it either sends the receiver a
 * chat text about the transfer or opens the mining screen, depending on the "type" extra. For type
 * "1", a ChatMessage is built locally and handed to SendMsgPresenter4Many. Its callback routes to
 * handleSendSuccess or saveFailedMessage, and both store the message through the shared
 * YjbApplication.messageDao, creating that DAO on first use. On success, the server's message id
 * and creation time replace the local ones, and any MessageCreatedListener registered through
 * setMessageListener is told of the message.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.mining.YjcMiningAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnergyTransferSuccessAc extends Activity {
	private String tag = "EnergyTransferSuccessAc";
	private ImageView backButton;
	private Button confirmButton;
	private SharePreferenceUtil spUtil;

	private String type;
	private String energyNum;
	private String remark;
	private String receiverId;

	/**
	 * Static, so one listener is shared by every instance, and each setMessageListener call
	 * replaces it. The weak reference means handleSendSuccess silently skips notification when
	 * nothing was registered or the listener has been collected.
	 */
	public static WeakReference<MessageCreatedListener> messageListener;

	public static void setMessageListener(MessageCreatedListener listener) {
		messageListener = new WeakReference<>(listener);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.energy_transfer_success);
		backButton = (ImageView) findViewById(R.id.energy_transfer_success_back);
		confirmButton = (Button) findViewById(R.id.btn_energy_transfer_success);
		spUtil = YjbApplication.getInstance().getSpUtil();
		Intent intent = getIntent();

		// The extras are read once here and kept in fields for the confirm handler. Any of them
		// may be null, and a type other than "1" or "2" makes confirm do nothing.
		type = intent.getStringExtra("type");
		energyNum = intent.getStringExtra("energy_num");
		remark = intent.getStringExtra("remark");
		receiverId = intent.getStringExtra("rece_id");
		Logger.d(tag, "type=" + type);
		Logger.d(tag, "energy_num=" + energyNum);
		Logger.d(tag, "remark=" + remark);
		Logger.d(tag, "rece_id=" + receiverId);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnergyTransferSuccessAc.this.finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For energyNum "50" and remark "hi", the text is "我给你转能量【50】个,请查收;并留言【hi】". A
				// null energyNum appears as "null" through string concatenation. Navigation to
				// MainActivity2 follows as soon as sendMessage returns, whatever the send outcome.
				if ("1".equals(type)) {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("我给你转能量" + "【"+energyNum+"】"+"个,请查收;");
					if (!TextUtils.isEmpty(remark)) {
						stringBuffer.append("并留言" +"【"+remark+"】");
					}
					sendMessage(receiverId, stringBuffer.toString());
					Intent intent1=new Intent(EnergyTransferSuccessAc.this, MainActivity2.class);
					startActivity(intent1);
					finish();
				}
				if ("2".equals(type)) {
					startActivity(new Intent(EnergyTransferSuccessAc.this, YjcMiningAc.class));
					finish();
				}
			}
		});
	}

	/**
	 * Building and sending share one try, so any exception there is only logged and the caller
	 * still leaves the screen. Exceptions inside either callback are caught and logged separately.
	 */
	private void sendMessage(String toUser, String text) {
		try {
			final  ChatMessage chatMessage = buildMessage(toUser,text);
			chatMessage.setSending(true);
			SendMsgPresenter4Many ce = new SendMsgPresenter4Many(null
					,null,null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), toUser,1, text,
					"","","1","","","", YjbApplication.getInstance().getSpUtil().getUserId(),
					"Android","api/message.php");

			// Both callbacks receive the same chatMessage built above, so the success and failure
			// paths update that object in place before storing it.
			ce.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
				@Override
				public void onSuccess(String s) {
					try {
						handleSendSuccess(toUser,s,chatMessage);
					} catch (Exception e) {
						Logger.d(tag,"发送消息异常"+e.toString());
					}
				}

				@Override
				public void onError(String s) {
					try {
						saveFailedMessage(chatMessage);
					} catch (Exception e) {
						Logger.d(tag,"发送消息异常"+e.toString());
					}
				}
			});
			ce.send();
		} catch (Exception e) {
			Logger.d(tag, e.toString());
		}
	}
	/**
	 * 发送成功的回调
	 *
	 * @param touserid
	 *            接收人id
	 * @param rs
	 *            发送成功服务器的返回数据
	 * @param msg
	 *            已发送的消息
	 */
	protected void handleSendSuccess(String touserid, String rs, final ChatMessage msg) {
		// rs is expected to carry a "data" object with message_id and create_time. A missing
		// message_id becomes the string "null" through String.valueOf, replacing the local
		// time-based id set in buildMessage.
		String dataStr = JsonHelper.getString2(rs, "data");
		String messageId=JsonHelper.getString2(dataStr,"message_id");
		msg.setMsgIdAlt(String.valueOf(messageId));
		Date createTimeId;
		SimpleDateFormat localTime;
		localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String create=JsonHelper.getString2(dataStr,"create_time");
			// create_time is in seconds and is scaled to milliseconds before formatting, so "1000"
			// becomes 1000000 ms. If it is missing or not a number, the parse throws, and the
			// catch keeps the date and display string that buildMessage set.
			String subTime = localTime.format(Long.parseLong(create) * 1000L);
			createTimeId = localTime.parse(subTime);
			msg.setDate(createTimeId);
			String timeDisValue = localTime.format(createTimeId);
			msg.setShowTimeStr(TimeUtil.formatShowTime(timeDisValue));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passes the server-assigned id (just stored in msgIdAlt) together with the sender
		// identifier and receiver.
		MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),touserid,msg.getMsgIdAlt());
		msg.setMsgSendStatus(true);
		msg.setMsgSending(false);
		msg.setReaded(true);
		msg.setMsgId(spUtil.getUserId());
		// The listener hears about the message before it is stored, and only on this success path.
		if (messageListener != null) {
			MessageCreatedListener listener = messageListener.get();
			if (listener != null) {
				listener.onMessageCreated(msg);
			}
		}

		// The DAO is shared on the application and created lazily for the current user id. Both
		// store paths repeat this check, so either one may be the first to create it.
		if(YjbApplication.messageDao==null){
			YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
		}
		if(YjbApplication.messageDao.shouldSave(spUtil.getUserId(),msg)){
			YjbApplication.messageDao.save(spUtil.getUserId(),msg);
		}
	}

	/**
	 * 发送失败和没有发送的回调
	 *
	 * @param msg
	 *            未发送成功的消息
	 */
	protected void saveFailedMessage(ChatMessage msg) {
		// Mirrors the success path's final state with send status false, but keeps the local id
		// and time and notifies no listener.
		msg.setMsgSendStatus(false);
		msg.setMsgSending(false);
		msg.setReaded(true);
		msg.setMsgId(spUtil.getUserId());
		if(YjbApplication.messageDao==null){
			YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
		}
		if(YjbApplication.messageDao.shouldSave(spUtil.getUserId(),msg)){
			YjbApplication.messageDao.save(spUtil.getUserId(),msg);
		}
	}

	/**
	 * Produces the message in its sending state. msgIdAlt is a provisional id from the current
	 * milliseconds until handleSendSuccess overwrites it. The nickname is set twice, and the
	 * getNickName value wins.
	 */
	private ChatMessage buildMessage(String rece_id,String content) {
		final ChatMessage msg = new ChatMessage();
		msg.setMessage(content);
		msg.setSending(true);
		msg.setNickname(spUtil.getNick());
		msg.setUserId(spUtil.getUserId());
		msg.setFrom(spUtil.getUserId());
		msg.setTouserid(rece_id);
		msg.setFrouserid(spUtil.getUserIdentifier());
		msg.setNickname(spUtil.getNickName());
		msg.setMsgId(spUtil.getUserId());
		msg.setHeadImg(spUtil.getHeadImageUrl());
		msg.setType(1);
		msg.setMsgType("1");
		msg.setReaded(true);
		msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
		msg.setMsgSendStatus(true);
		msg.setMsgSending(true);
		Date date1;
		SimpleDateFormat localDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// Formatting and reparsing drops the milliseconds, so a time of 12:00:00.789 is stored
			// as 12:00:00.000, matching the whole-second dates the success path builds.
			date1 = localDateFormat.parse(localDateFormat.format(System
					.currentTimeMillis()));
			msg.setDate(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			// The display string comes from the same formatted date, passed through
			// TimeUtil.formatShowTime. Its ParseException and NumberFormatException are only
			// printed.
			String timeDisValue = localDateFormat.format(msg.getDate());
			msg.setShowTimeStr(TimeUtil.formatShowTime(timeDisValue));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * Implemented by whoever must show a successfully sent transfer message. Register it with
	 * setMessageListener before the send completes.
	 */
	public interface MessageCreatedListener {

		void onMessageCreated(ChatMessage chatInfo);

	}
}
