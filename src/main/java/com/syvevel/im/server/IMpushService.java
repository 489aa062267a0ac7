/*
 * Runs as a sticky background service that turns push broadcasts and binder-pool callbacks into
 * saved chat data, message-list refreshes and status-bar notifications. Every registered action
 * first reaches PushBroadcastReceiver. Actions 942 to 945 become notifications at once. All other
 * actions go to IntentDispatchRunnable on a worker thread, which updates the message store, starts
 * fetches through sendMessageInBackground or presenters, and passes a Message on, either to
 * MessageHandler on the main thread or as a 946 broadcast to ChatEventReceiver. Both of those
 * switch on Message.what to build a PendingIntent and call showNotification or
 * showAlertNotification. Fetched messages return through ipcCallback, which saves them and
 * rebroadcasts them as 942 to 945. The static listeners and the application's messageDao are
 * shared across the process and are used from worker, callback and main threads.
 */
package com.syvevel.im.server;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.request.FriendListFetcher;
import com.syvevel.request.GroupListSaveTask;
import com.syvevel.cardview.ChattingYjbCardAc;
import com.syvevel.cardview.YJBCardHelperAccreditAc;
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.ChattingMyFriend;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.yjbteam.YJBTeamAc;
import com.syvevel.im.MessageReceiver;
import com.syvevel.im.MessageService;
import com.syvevel.im.Presenter.GetCardMsgPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.newpage.MainActivity2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service that gives clients no binder, so it is only ever started. It registers its three
 * receivers in onCreate and unregisters them in onDestroy; all notification work funnels into the
 * two private show methods near the end.
 */
@SuppressLint("NewApi")
public class IMpushService extends Service {
	private final static String TAG = "IMpushService";
	/**
	 * Action of the broadcast sent as the last step of onDestroy, with the extra className set to
	 * "IMpushService".
	 */
	private final static String RESTART_ACTION = "action.restart_service";
	/**
	 * Created and registered in onCreate; onDestroy unregisters it and then sets it to null, so a
	 * repeated teardown skips it.
	 */
	private WSManagerReceiver wsReceiver;
	private SharePreferenceUtil spUtil;
	private NotificationManager notificationManager;
	private PushBroadcastReceiver pushReceiver;
	/**
	 * Only MessageHandler touches this field: after posting a notification, it quits the looper
	 * and clears the field when it is non-null.
	 */
	private Looper looper;
	/**
	 * Overwritten on a pool thread by every sendMessageInBackground call with the interface
	 * obtained from the binder pool, and null-checked there before use.
	 */
	private MessageService remoteService;
	public GetMessageListPresenter messageTask;
	/**
	 * handleCardMessage detaches this presenter and sets the field to null on both its success
	 * path and its exception path.
	 */
	public GetCardMsgPresenter cardMessageTask;
	/**
	 * onGroupChanged is called from the 925 worker branch after a group revoke notice has been
	 * saved and the session updated.
	 */
	public static interface GroupChangeListener {
		public void onGroupChanged();
	}

	/**
	 * refreshMessage receives fetched messages, card messages and the revoke notices built locally
	 * for actions 924 and 925.
	 */
	public static  interface MessageListListener {
		public void refreshMessage(ChatMessage message);
	}

	/**
	 * Fired only when a deleted group message came from sender "6"; that branch then leaves the
	 * switch without any notification broadcast.
	 */
	public static  interface SystemMessageListener {
		public void onSystemMessageRevoked();
	}

	public static  interface ForegroundListener {
		public void onForegroundChanged();
	}

	/**
	 * Each listener is static, so one instance serves the whole process and each setter replaces
	 * the previous one. They are called from the dispatch worker thread and from ipcCallback, not
	 * only from the main thread.
	 */
	public static SystemMessageListener systemMessageListener;
	public static GroupChangeListener groupChangeListener;
	public static MessageListListener messageListListener;
	public static ForegroundListener foregroundListener;

	/**
	 * Constructed during service construction with the no-argument Handler constructor, so it is
	 * bound to the main thread's looper. Messages posted by the 906, 908 and 909 fetch callbacks
	 * are therefore handled on the main thread. onDestroy clears its queue.
	 */
	private final Handler handler = new MessageHandler(this);
	/**
	 * Registered in onCreate for the numeric push actions, the captcha actions, LOST_MSG and the
	 * four loopback actions 942 to 945 sent by ipcCallback.
	 */
	private final BroadcastReceiver pushBroadcastReceiver = new PushBroadcastReceiver(this);
	/**
	 * Registered for action 946 only; those intents carry a Message built by
	 * IntentDispatchRunnable.
	 */
	private final BroadcastReceiver chatEventReceiver = new ChatEventReceiver(this);

	// Callbacks coming back from the message process over the binder pool.
	private MessageReceiver ipcCallback = new MessageReceiver.MessageReceiverStub() {
		// Stores the fetched message and then rebroadcasts it inside the app package under one of
		// four actions, chosen by chat type and the red-packet flag. Type 1 plain gives 942 with
		// what 1, type 2 plain gives 943 with what 37, type 1 red packet gives 945 with what 39,
		// and type 2 red packet gives 944 with what 38. Any other chat type skips the broadcasts
		// but still reaches handleMessageRefresh.
		@Override
		public void receiveMessage(ChatMessage receivedMessage) {
			Logger.d(TAG, "IPC 返回的数据======= 所在的进程ID " + android.os.Process.myPid());
			Logger.d(TAG, "***********************onMessageReceived**所在线程**********************"
					+ Thread.currentThread().getName());
			Logger.d(TAG, "IPC 返回的数据=======  " + receivedMessage);
			// messageDao lives on the application and may still be null here. It is created on
			// demand, keyed in this callback by the user id.
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
						YjbApplication.getInstance().getSpUtil().getUserId());
			}
			// The session is updated only when saveMessage returns true, so a message the store
			// rejects leaves the session untouched.
			if (YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), receivedMessage)) {
				YjbApplication.messageDao.updateSession(YjbApplication.getInstance().getSpUtil().getUserId(), receivedMessage);
			}
			if (1 == receivedMessage.getChatType() && !receivedMessage.isRedPacket()) {
				Message message = Message.obtain();
				Logger.d(TAG, "====个人====IPC======发消息切换线程====弹出通知");
				// The keys recv_id, message_id, user_name and headImg are exactly the ones
				// PushBroadcastReceiver reads for action 942.
				Bundle map = new Bundle();
				map.putString("recv_id", receivedMessage.getFroUserId());
				map.putString("message_id", receivedMessage.getMessageId());
				// Display name falls back from friend mark to nickname to user name, skipping
				// empty values. For example, an empty mark with the nickname "nick" yields "nick".
				map.putString("user_name",
						!TextUtils.isEmpty(receivedMessage.getFriendMark()) ? receivedMessage.getFriendMark()
								: (!TextUtils.isEmpty(receivedMessage.getNickName()) ? receivedMessage.getNickName()
										: receivedMessage.getUserName()));
				map.putString("headImg",
						!TextUtils.isEmpty(receivedMessage.getHeadImg()) ? receivedMessage.getHeadImg() : "");
				// what is set for consistency with the handler codes. PushBroadcastReceiver
				// chooses its branch by the action string, not by what.
				message.what = 1;
				message.obj = map;
				Intent refreshIntent = new Intent();
				// The whole Message travels as a parcelable extra. Its obj is a Bundle, which is
				// Parcelable, so the Message can be written into the intent.
				refreshIntent.putExtra("msg", message);
				refreshIntent.setAction("942");
				// setPackage limits delivery to this app, where pushBroadcastReceiver is
				// registered for 942.
				refreshIntent.setPackage(YjbApplication.getInstance().getPackageName());
				YjbApplication.getInstance().sendBroadcast(refreshIntent);
			}
			if (2 == receivedMessage.getChatType() && !receivedMessage.isRedPacket()) {
				Message message = Message.obtain();
				Logger.d(TAG, "====群====IPC======发消息切换线程====弹出通知");
				Bundle map = new Bundle();
				map.putString("recv_id", receivedMessage.getFroUserId());
				map.putString("message_id", receivedMessage.getMessageId());
				// Group entries use the group name as user_name and carry no head image.
				map.putString("user_name", receivedMessage.getGroupName());
				message.what = 37;
				message.obj = map;
				Intent refreshIntent = new Intent();
				refreshIntent.putExtra("msg", message);
				refreshIntent.setAction("943");
				refreshIntent.setPackage(YjbApplication.getInstance().getPackageName());
				YjbApplication.getInstance().sendBroadcast(refreshIntent);
			}
			if (1 == receivedMessage.getChatType() && receivedMessage.isRedPacket()) {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				Message message = Message.obtain();
				Logger.d(TAG, "====个人红包====IPC======发消息切换线程====弹出通知");
				Logger.d(TAG, "====个人红包====IPC======发消息切换线程====弹出通知receivedMessage.getFrouserid()==="
						+ receivedMessage.getFroUserId());
				Bundle map = new Bundle();
				map.putString("recv_id", receivedMessage.getFroUserId());
				map.putString("message_id", receivedMessage.getMessageId());
				map.putString("user_name",
						!TextUtils.isEmpty(receivedMessage.getFriendMark()) ? receivedMessage.getFriendMark()
								: (!TextUtils.isEmpty(receivedMessage.getNickName()) ? receivedMessage.getNickName()
										: receivedMessage.getUserName()));
				message.what = 39;
				message.obj = map;
				Intent refreshIntent = new Intent();
				refreshIntent.putExtra("msg", message);
				refreshIntent.setAction("945");
				refreshIntent.setPackage(YjbApplication.getInstance().getPackageName());
				YjbApplication.getInstance().sendBroadcast(refreshIntent);
			}
			if (2 == receivedMessage.getChatType() && receivedMessage.isRedPacket()) {
				Message message = Message.obtain();
				Logger.d(TAG, "====群红包====IPC======发消息切换线程====弹出通知");
				Bundle map = new Bundle();
				map.putString("recv_id", receivedMessage.getFroUserId());
				map.putString("message_id", receivedMessage.getMessageId());
				map.putString("user_name", receivedMessage.getGroupName());
				message.what = 38;
				message.obj = map;
				Intent refreshIntent = new Intent();
				refreshIntent.putExtra("msg", message);
				refreshIntent.setAction("944");
				refreshIntent.setPackage(YjbApplication.getInstance().getPackageName());
				YjbApplication.getInstance().sendBroadcast(refreshIntent);
			}
			// Runs for every chat type, after any notification broadcast has been sent.
			handleMessageRefresh(receivedMessage);
		}

		@Override
		public void receiveNotice(String s) {
			Logger.d(TAG, "IPC 返回的数据=======  " + s);
			Logger.d(TAG, "sendMessage 所在的进程ID " + android.os.Process.myPid());
			onSendFailed(s);
		}

		// Only logs the send result and the returned message; no state changes.
		@Override
		public void receiveMessageFrom(String s, ChatMessage chatMessage) {
			Logger.d(TAG, "onMessageSendCallBack 所在的进程ID " + android.os.Process.myPid());
			Logger.d(TAG, "IPC 返回的数据=======  " + s);
			Logger.d(TAG, "***********************onMessageSendCallBack**所在线程**********************"
					+ Thread.currentThread().getName());
			Logger.d(TAG, "IPC 返回的数据=======  " + s);
			Logger.d(TAG, "IPC 返回的数据======= chatMessage " + chatMessage);
		}

		@Override
		public void cancelNotice(String s) {
			Logger.d(TAG, "onSendReq2getUnreadMsgCallBack 所在的进程ID " + android.os.Process.myPid());
			Logger.d(TAG, "***********************onSendReq2getUnreadMsgCallBack**所在线程**********************"
					+ Thread.currentThread().getName());
			Logger.d(TAG, "IPC 返回的数据=======  " + s);
		}

		@Override
		public void receiveBatch(List<ChatMessage> messages, List<MessageSession> sessions, Map map) {
		}

		@Override
		public void updateMessage(ChatMessage chatMessage) {
			Logger.d(TAG, "IPC 返回的数据=======  " + chatMessage);
		}

		@Override
		public void removeNotice(String s) {
			Logger.d(TAG, "IPC 返回的数据=======  " + s);
		}
	};

	/**
	 * Returning null means no client can bind. The service lives through startService and
	 * START_STICKY alone.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, " pushservice onCreate()");
		// Both come from the application object. spUtil supplies the mute setting and the token
		// used by the helpers below.
		spUtil = YjbApplication.getInstance().getSpUtil();
		notificationManager = YjbApplication.getInstance()
				.getNotificationManager();

		// Every action here that is not 942 to 945 is later parsed as an int by
		// IntentDispatchRunnable, except LOST_MSG, which is checked by name first.
		IntentFilter filter = new IntentFilter();
		filter.addAction("901");
		filter.addAction("903");
		filter.addAction("904");
		filter.addAction("905");
		filter.addAction("907");
		filter.addAction("906");
		filter.addAction("908");
		filter.addAction("909");
		filter.addAction("912");
		filter.addAction("action.CAPTCHA");
		filter.addAction("action.PIC_CAPTCHA");
		filter.addAction("913");
		filter.addAction("924");
		filter.addAction("925");
		filter.addAction("927");
		filter.addAction("938");
		filter.addAction("LOST_MSG");
		// 942 to 945 are the rebroadcasts from ipcCallback. PushBroadcastReceiver turns them
		// straight into notifications without using a worker thread.
		filter.addAction("945");
		filter.addAction("942");
		filter.addAction("943");
		filter.addAction("944");
		// Priority only affects the delivery order of ordered broadcasts; every sendBroadcast call
		// in this class sends an unordered one.
		filter.setPriority(Integer.MAX_VALUE);
		registerAppReceiver(pushBroadcastReceiver, filter);

		// This filter also lists LOST_MSG, so that action reaches both this receiver and
		// pushBroadcastReceiver.
		wsReceiver = new WSManagerReceiver();
		IntentFilter wsFilter = new IntentFilter();
		wsFilter.addAction(Intent.ACTION_TIME_TICK);
		wsFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		wsFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		wsFilter.addAction(Intent.ACTION_SCREEN_ON);
		wsFilter.addAction(Intent.ACTION_SCREEN_OFF);
		wsFilter.addAction(Intent.ACTION_SCREEN_OFF);
		wsFilter.setPriority(Integer.MAX_VALUE);
		wsFilter.addAction("929");
		wsFilter.addAction("930");
		wsFilter.addAction("932");
		wsFilter.addAction("933");
		wsFilter.addAction("934");
		wsFilter.addAction("LOST_MSG");
		wsFilter.setPriority(Integer.MAX_VALUE);
		registerAppReceiver(wsReceiver, wsFilter);
		
		
		// 946 is the loopback action IntentDispatchRunnable uses to hand finished Messages to
		// ChatEventReceiver.
		IntentFilter chatEventFilter = new IntentFilter();
		chatEventFilter.addAction("946");
		chatEventFilter.setPriority(Integer.MAX_VALUE);
		registerAppReceiver(chatEventReceiver, chatEventFilter);
	}

	// From Android 13 (API 33) on, only the app's own broadcasts and the system's reach these
	// receivers; before it, the receivers are registered as they always were.
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed and call this method
	 * again, possibly with a null intent. This method ignores the intent in any case.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, " pushservice onStartCommand()");

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws. The catch logs the exception,
		// and any steps after it inside the try are skipped.
		try {
			if(pushBroadcastReceiver != null){
				unregisterReceiver(pushBroadcastReceiver);
			}
			if(wsReceiver != null){
				unregisterReceiver(wsReceiver);
				wsReceiver = null;
				Logger.d(TAG,"WSManagerReceiver onDestroy全局ws广播监听解注册...");
			}
			if(chatEventReceiver != null){
				unregisterReceiver(chatEventReceiver);
			}

			if(handler != null){
				// A null token removes every pending callback and message, so queued
				// MessageHandler work is dropped once the service is gone.
				handler.removeCallbacksAndMessages(null);
			}

		}catch (Exception e) {
			Logger.d(TAG,"RefreshChatInfosReceiver onDestroy全局ws广播监听解注册异常..." + e.toString());
		}


		// Sits outside the try, so the broadcast goes out even when unregistering failed.
		Intent destroyIntent = new Intent();
		destroyIntent.setAction(RESTART_ACTION);
		destroyIntent.putExtra("className","IMpushService");
		sendBroadcast(destroyIntent);
	}

	public static void setForegroundListener(ForegroundListener listener) {
		foregroundListener = listener;
	}

	/**
	 * Called from the 913 card-fetch callback. For chat type 3 it sets a fixed asset head image
	 * and keeps the message in the application's mCardMsg, which MessageHandler case 5 attaches as
	 * card_data. It then updates the session under the token and pushes the message to the list
	 * listener as not self-sent. Other chat types skip all of that. In every outcome,
	 * cardMessageTask is detached and cleared.
	 */
	private void handleCardMessage(ChatMessage cardMsg) {
		try {
				Logger.d(TAG,"##########received  card msg----------"+cardMsg.toString());
				if(cardMsg.getChatType() == 3){
					cardMsg.setHeadImg("assets://chatting_helper_info_head");
					YjbApplication.getInstance().mCardMsg = cardMsg;
					// messageDao is not null-checked here. The 913 branch only runs after
					// PushBroadcastReceiver has created messageDao if it was missing.
					YjbApplication.messageDao.updateSession(spUtil.getToken(), cardMsg);
					if (messageListListener != null) {
						Logger.d(TAG, "卡消息  app在后台收到消息刷新消息列表");
						cardMsg.setSelf(false);
						messageListListener.refreshMessage(cardMsg);
					}
				}
				
				if(cardMessageTask != null){
					cardMessageTask.detachView();
					cardMessageTask = null;
				}
			
		} catch (Exception e) {
			Logger.d(TAG,"接收卡消息刷新界面异常--3--->"+e.toString());
			if(cardMessageTask != null){
				cardMessageTask.detachView();
				cardMessageTask = null;
			}
		}
	
	}

	public static  void setSystemMessageListener(SystemMessageListener listener) {
		systemMessageListener = listener;
	}

	public static void setGroupChangeListener(
			GroupChangeListener groudChangeListener) {
		groupChangeListener = groudChangeListener;
	}

	public static  void setMessageListListener(MessageListListener listener) {
		messageListListener = listener;
	}

	/**
	 * Called from ipcCallback and from each message-fetch callback. It creates messageDao on
	 * demand, keyed here by the token, and forwards the message to the list listener if one is
	 * set. Exceptions, including those from the listener, are logged and swallowed.
	 */
	private void handleMessageRefresh(ChatMessage message) {
		try {
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getToken());
			}
			if (messageListListener != null) {
				Logger.d(TAG, "app在后台收到消息刷新消息列表");
				messageListListener.refreshMessage(message);
			}
		} catch (Exception e) {
			Logger.d(TAG, "接收消息刷新消息列表--3--->" + e.toString());
		}
	}

	public void onMessageAck(String arg0) {
		
	}

	/**
	 * Receives the error text from receiveNotice and from every GetMessageListPresenter error
	 * callback in this class.
	 */
	public void onSendFailed(String arg0) {
		
	}
	
	/**
	 * Static nested receiver that holds a strong reference to the service. A receiver registered
	 * on a Context runs onReceive on the main thread, so actions 942 to 945 build their
	 * PendingIntent and notification right there. Every other action is handed to a fresh
	 * IntentDispatchRunnable.
	 */
	@SuppressWarnings("deprecation")
	static class PushBroadcastReceiver extends BroadcastReceiver {
		
		IMpushService service;
		public Intent intent = null;
		
		public PushBroadcastReceiver(IMpushService service){
			this.service = service;
		}
		
		@Override
		public void onReceive(Context context, Intent gintent) {
			try {
				Logger.d(TAG,"action=======" + gintent.getAction());
				Logger.d(TAG,"广播所在进程===================" +android.os.Process.myPid());
				if(service != null){
					final String action = gintent.getAction();
					if(!TextUtils.isEmpty(action) && action.equals("943")){
						Logger.d(TAG,"群消息" + gintent.getAction());
						// Unmarshals the Message sent by ipcCallback; its obj is the Bundle filled
						// in receiveMessage.
						Message msg = gintent.getParcelableExtra("msg");
						Bundle map = (Bundle)msg.obj;
						// recv_id "6" opens YJBTeamAc and later gets the fixed system-notice title
						// and text. Any other id opens ChattingActivity2.
						Intent intent1= new Intent(service,map.getString("recv_id").equals("6") ? YJBTeamAc.class : ChattingActivity2.class);
						intent1.putExtra("type", "2");
						// groupChatType is application-wide state. It is set when the notification
						// is built, not when the user taps it.
						YjbApplication.getInstance().groupChatType = "2";
						intent1.putExtra("refresh", "refresh");
						// Formatting now, parsing it back and formatting again gives the current
						// time as a yyyy-MM-dd HH:mm:ss string without milliseconds. parse
						// declares ParseException, which the outer catch covers.
						SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr = dateFormatter.format(dateFormatter.parse(dateFormatter.format(System.currentTimeMillis())));
						intent1.putExtra("datestr", TimeUtil.getDateStr(dateStr));
						intent1.putExtra("message_id", map.getString("message_id"));
						intent1.putExtra("recv_id", map.getString("recv_id"));
						intent1.putExtra("user_name", map.getString("user_name"));
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The request code is recv_id as an int, e.g. "123" gives 123. With
						// FLAG_UPDATE_CURRENT, a later notification for the same id reuses that
						// PendingIntent and replaces its extras. A non-numeric recv_id throws
						// NumberFormatException, and no notification is shown.
						PendingIntent pendingIntent = PendingIntent.getActivity(service,Integer.valueOf(map.getString("recv_id")),intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						// The last argument becomes the notification id. A second message from
						// recv_id 123 therefore replaces the first notification instead of
						// stacking.
						if (map.getString("recv_id").equals("6")) {
							service.showNotification(
									"系统通知",
									"您收到一条系统通知", pendingIntent,
									map.getString("recv_id"));
						} else {
							service.showNotification(
									"通知",
									map.getString("user_name") + ":"+ "您收到一条新消息", pendingIntent,
									map.getString("recv_id"));
						  }
					}else if(!TextUtils.isEmpty(action) && action.equals("944")){
						Logger.d(TAG,"群红包消息" + gintent.getAction());
						Message msg = gintent.getParcelableExtra("msg");
						Bundle map = (Bundle)msg.obj;
						// Group red packets on this path open ChattingActivity2 for every recv_id;
						// ChatEventReceiver case 38 checks for "6" instead.
						Intent intent1= new Intent(service, ChattingActivity2.class);
						intent1.putExtra("type", "2");
						intent1.putExtra("refresh", "refresh");
						SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr = dateFormatter.format(dateFormatter.parse(dateFormatter.format(System.currentTimeMillis())));
						intent1.putExtra("datestr", TimeUtil.getDateStr(dateStr));
						intent1.putExtra("recv_id", map.getString("recv_id"));
						intent1.putExtra("message_id", map.getString("message_id"));
						intent1.putExtra("user_name", map.getString("user_name"));
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(service,Integer.valueOf(map.getString("recv_id")),intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						service.showNotification(
								"通知",
								map.getString("user_name") + ":"+ "[赢金宝红包]", pendingIntent,
								map.getString("recv_id"));
					 
					}else if(!TextUtils.isEmpty(action) && action.equals("942")){

						Logger.d(TAG, "个人消息" + gintent.getAction());
						Message msg = gintent.getParcelableExtra("msg");
						Bundle map = (Bundle) msg.obj;
						// Personal messages pass head_img from the headImg key and, unlike the
						// other three actions, add no datestr.
						Intent intent1 = new Intent(service, ChattingActivity.class);
						intent1.putExtra("recv_id", map.getString("recv_id"));
						intent1.putExtra("user_name", map.getString("user_name"));
						intent1.putExtra("head_img", map.getString("headImg"));
						intent1.putExtra("message_id", map.getString("message_id"));
						intent1.putExtra("refresh", "refresh");
						intent1.putExtra("type", "1");
						YjbApplication.getInstance().personalChatType = "1";
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(service, Integer.valueOf(map.getString("recv_id")), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						service.showNotification("通知",map.getString("user_name") + ":"+ "您收到一条新消息", pendingIntent,map.getString("recv_id"));

					}else if(!TextUtils.isEmpty(action) && action.equals("945")){
						Logger.d(TAG,"个人红包消息" + gintent.getAction());
						Message msg = gintent.getParcelableExtra("msg");
						Bundle map = (Bundle)msg.obj;
						// A personal red packet from recv_id "6" opens YJBTeamAc; all other
						// senders open ChattingActivity.
						Intent intent1 = new  Intent(service,"6".equals(map.getString("recv_id")) ? YJBTeamAc.class : ChattingActivity.class);
						intent1.putExtra("refresh", "refresh");
						intent1.putExtra("type", "1");
						SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr = dateFormatter.format(dateFormatter.parse(dateFormatter.format(System.currentTimeMillis())));
						intent1.putExtra("datestr", TimeUtil.getDateStr(dateStr));
						intent1.putExtra("message_id", map.getString("message_id"));
						intent1.putExtra("recv_id", map.getString("recv_id"));
						intent1.putExtra("user_name", map.getString("user_name"));
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(service,Integer.valueOf(map.getString("recv_id")),intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						service.showNotification("通知",map.getString("user_name") + ":"+ "[赢金宝红包]", pendingIntent,map.getString("recv_id"));
					}else{
						// Both the runnable and handleCardMessage read messageDao, so it is
						// created here, keyed by the token, before the hand-off.
						if(YjbApplication.messageDao == null){
							YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getToken());
						}

						// Remaining push actions are handled off the main thread
						IntentDispatchRunnable dispatch = new IntentDispatchRunnable(service);
						// run() reads this field, so it is assigned before the thread or pool can
						// start the runnable.
						dispatch.intent = gintent;
						// API levels up to 20 start a new Thread for each broadcast; later levels
						// share the ThreadPoolUtils pool.
						if (Build.VERSION.SDK_INT <= 20) {
							Logger.d(TAG,"4.4以下版本");
							Thread local = new Thread(dispatch);
							local.start();
						} else {
							Logger.d(TAG,"5.0以上版本");
							ThreadPoolUtils.execute(dispatch);
						}

					}
				}
				
			} catch (Exception e) {
				 // A failure in one action, such as a missing extra or a non-numeric id, is logged
				 // and drops only that broadcast.
				 Logger.d(TAG,e.toString());
				e.printStackTrace();
			}
		}
		
	}
	

	 /**
	  * Handles action 946 from IntentDispatchRunnable on the main thread and builds one
	  * notification per Message.what. Codes 33, 34, 35, 36, 40, 49 and 50 carry a single id
	  * string. Codes 1, 5, 37, 38, 39, 41 and 48 carry a Bundle. The FriendListFetcher and
	  * GroupListSaveTask calls in some cases are therefore also made on the main thread.
	  */
	 static class ChatEventReceiver extends BroadcastReceiver {
		
		 IMpushService service;
		 
		 public ChatEventReceiver(IMpushService service){
			 this.service = service;
		 }

		@Override
	    public void onReceive(Context context, Intent intent) {
			try {
				if(service != null){
					IMpushService pushService = (IMpushService)service;
				   if("946".equals(intent.getAction())){
				        Message parcelableExtra = intent.getParcelableExtra("msg");
				        // A parceled Message can only carry a Parcelable obj, so wrapString puts
				        // single strings in a Bundle under the key "obj". This line unwraps them
				        // back to a String. Bundles with other keys, such as those for what 5, 41
				        // and 48, stay Bundles.
				        if (parcelableExtra.obj instanceof Bundle && ((Bundle) parcelableExtra.obj).containsKey("obj")) {
				        	parcelableExtra.obj = ((Bundle) parcelableExtra.obj).getString("obj");
				        }
					     switch (parcelableExtra.what) {
							// Same personal-message notification as action 942; recv_id serves as
							// both the request code and the notification id.
							case 1:
								Logger.d(TAG,"接收到个人消息");
								Bundle map = (Bundle) parcelableExtra.obj;
								Intent intent1 = new Intent(pushService, ChattingActivity.class);
								intent1.putExtra("recv_id", map.getString("recv_id"));
								intent1.putExtra("user_name", map.getString("user_name"));
								intent1.putExtra("head_img", map.getString("headImg"));
								intent1.putExtra("message_id",map.getString("message_id"));
								intent1.putExtra("refresh", "refresh");
								intent1.putExtra("type", "1");
								YjbApplication.getInstance().personalChatType = "1";
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent pendingIntent = PendingIntent.getActivity(pushService, Integer.valueOf(map.getString("recv_id")), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification("通知", map.getString("user_name")+":"+"您收到一条新消息", pendingIntent, map.getString("recv_id"));
								break;
							// Card notification posted through showAlertNotification, with recv_id
							// as the request code and notification id. It also stores the message
							// id in the application's card_message_id. Unlike MessageHandler case
							// 5, no card_data extra is attached.
							case 5:
							{
								Bundle cardMap = (Bundle) parcelableExtra.obj;
								String cardId = cardMap.getString("recv_id");
								String cardName = cardMap.getString("user_name");
								Intent cardIntent = new Intent(pushService, ChattingYjbCardAc.class);
								SimpleDateFormat cardDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String cardDateStr = cardDateFormatter.format(cardDateFormatter.parse(cardDateFormatter.format(System.currentTimeMillis())));
								cardIntent.putExtra("datestr", TimeUtil.getDateStr(cardDateStr));
								cardIntent.putExtra("message_id", cardMap.getString("message_id"));
								cardIntent.putExtra("recv_id", cardId);
								cardIntent.putExtra("user_name", cardName);
								cardIntent.putExtra("type", "3");
								YjbApplication.getInstance().cardChatType = "3";
								YjbApplication.getInstance().card_message_id = cardMap.getString("message_id");
								cardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								pushService.showAlertNotification("赢金卡通知", "赢金卡:您收到一条新信息",
										PendingIntent.getActivity(pushService, Integer.valueOf(cardId), cardIntent, PendingIntent.FLAG_UPDATE_CURRENT), cardId);
							    break;
							}
							// Friend request. obj is the requester id, used as both the request
							// code and the notification id; the screen it opens gets only a
							// datestr extra.
							case 33:
							{
								Logger.d(TAG, "接收到加好友消息");
									String froUserId1 = (String) parcelableExtra.obj;
									String text = "请求添加你为好友";
									Intent intent2 = new Intent(pushService,ChattingMyFriend.class);
									SimpleDateFormat dateFormatter1 = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String dateStr1 = dateFormatter1.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
									intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
									intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent	pendingIntent2 = PendingIntent
											.getActivity(pushService, Integer
															.valueOf(froUserId1),
													intent2,
													PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification("通知", text,
										pendingIntent2, froUserId1);
				
							
								break;
							}
							
							// Starts a friend-list refresh before posting the notice, both on the
							// main thread.
							case 34:
							{
								Logger.d(TAG, "接收到同意加好友消息");
								new FriendListFetcher(YjbApplication.getInstance()
										.getSpUtil().getUserId(), YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
										"api/friend.php").fetch();

									String froUserId1 = (String) parcelableExtra.obj;
									String text = "对方已经同意添加你为好友";
									Intent intent2 = new Intent(pushService,ChattingMyFriend.class);
									SimpleDateFormat dateFormatter1 = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String dateStr1 = dateFormatter1
											.format(dateFormatter1.parse(dateFormatter1
													.format(System
															.currentTimeMillis())));
									intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
									intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent	pendingIntent2 = PendingIntent
											.getActivity(pushService, Integer
															.valueOf(froUserId1),
													intent2,
													PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification("通知", text,pendingIntent2, froUserId1);
								
								break;
							}
							// Refreshes the friend and group lists, then opens MainActivity2. The
							// request code is the fixed 1 while the notification id is the group
							// id, so all group-creation notices share one PendingIntent whose
							// extras FLAG_UPDATE_CURRENT overwrites.
							case 35:
							{
								Logger.d(TAG, "接收建群通知消息");
								new FriendListFetcher(YjbApplication
										.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance()
												.getSpUtil().getToken(), "Android",
										"api/friend.php")
										.fetch();
								new GroupListSaveTask(YjbApplication
										.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance()
												.getSpUtil().getToken(), "Android",
										"api/group.php").send();

									String groupId = (String) parcelableExtra.obj;
									Intent intent3 = new Intent(pushService,MainActivity2.class);
									SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String dateStr2 = dateFormatter2.format(dateFormatter2.parse(dateFormatter2.format(System.currentTimeMillis())));
									intent3.putExtra("datestr", TimeUtil.getDateStr(dateStr2));
									intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									PendingIntent   pendingIntent3 = PendingIntent.getActivity(pushService, 1, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
									pushService.showNotification("通知","您已进入赢金宝群聊",pendingIntent3, groupId);
								break;
							}
							// Same refreshes as 35, but it opens GroupChatActivity with the group
							// id as request code and notification id. The intent itself carries
							// only datestr.
							case 36:
							{
								Logger.d(TAG, "接收更新群信息通知消息");
								new FriendListFetcher(YjbApplication
										.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance()
												.getSpUtil().getToken(), "Android",
										"api/friend.php")
										.fetch();
								new GroupListSaveTask(YjbApplication
										.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance()
												.getSpUtil().getToken(), "Android",
										"api/group.php").send();
								 
								String groupId = (String) parcelableExtra.obj;
								Intent intent3 = new Intent(pushService,GroupChatActivity.class);
								SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr2 = dateFormatter2.format(dateFormatter2.parse(dateFormatter2.format(System.currentTimeMillis())));
								intent3.putExtra("datestr", TimeUtil.getDateStr(dateStr2));
								intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent	pendingIntent3 = PendingIntent.getActivity(pushService, Integer.valueOf(groupId), intent3, PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.showNotification("通知","群成员信息更新",pendingIntent3, groupId);
								
								break;
							}
							// Same routing and texts as action 943 in PushBroadcastReceiver.
							case 37:{
								Logger.d(TAG,"接收群信息通知");
								Bundle map_4 = (Bundle)parcelableExtra.obj;
								Intent intent1_4= new Intent(pushService,map_4.getString("recv_id").equals("6") ? YJBTeamAc.class : ChattingActivity2.class);
								intent1_4.putExtra("type", "2");
								YjbApplication.getInstance().groupChatType = "2";
								intent1_4.putExtra("refresh", "refresh");
								SimpleDateFormat dateFormatter_4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr_4 = dateFormatter_4.format(dateFormatter_4.parse(dateFormatter_4.format(System.currentTimeMillis())));
								intent1_4.putExtra("datestr", TimeUtil.getDateStr(dateStr_4));
								intent1_4.putExtra("message_id", map_4.getString("message_id"));
								intent1_4.putExtra("recv_id", map_4.getString("recv_id"));
								intent1_4.putExtra("user_name", map_4.getString("user_name"));
								intent1_4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent pendingIntent_4 = PendingIntent.getActivity(pushService,Integer.valueOf(map_4.getString("recv_id")),intent1_4, PendingIntent.FLAG_UPDATE_CURRENT);
								
								
								if (map_4.getString("recv_id").equals("6")) {
									pushService.showNotification(
											"系统通知",
											"您收到一条系统通知", pendingIntent_4,
											map_4.getString("recv_id"));
								} else {
									pushService.showNotification(
											"通知",
											map_4.getString("user_name") + ":"+ "您收到一条新消息", pendingIntent_4,
											map_4.getString("recv_id"));
								}
									break;
							    }
							// Group red packet; here recv_id "6" is routed to YJBTeamAc.
							case 38:{
								Logger.d(TAG,"接收群红包通知");
								Bundle map_6 = (Bundle)parcelableExtra.obj;
								Intent intent1_6;
								if ("6".equals(map_6.getString("recv_id"))) {
									Logger.d(TAG, "===map7.getString(\"recv_id\")==" + map_6.getString("recv_id"));
									intent1_6 = new Intent(pushService, YJBTeamAc.class);
								} else {
									intent1_6 = new Intent(pushService, ChattingActivity2.class);
								}
								intent1_6.putExtra("type", "2");
								intent1_6.putExtra("refresh", "refresh");
								SimpleDateFormat dateFormatter_6 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr_6 = dateFormatter_6.format(dateFormatter_6.parse(dateFormatter_6.format(System.currentTimeMillis())));
								intent1_6.putExtra("datestr", TimeUtil.getDateStr(dateStr_6));
								intent1_6.putExtra("recv_id", map_6.getString("recv_id"));
								intent1_6.putExtra("message_id", map_6.getString("message_id"));
								intent1_6.putExtra("user_name", map_6.getString("user_name"));
								intent1_6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent pendingIntent_6 = PendingIntent.getActivity(pushService,Integer.valueOf(map_6.getString("recv_id")),intent1_6, PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification(
										"通知",
										map_6.getString("user_name") + ":"+ "[赢金宝红包]", pendingIntent_6,
										map_6.getString("recv_id"));
															break;
							}
							// Personal red packet with the same "6" routing as action 945.
							case 39:{
								Bundle map_5 = (Bundle)parcelableExtra.obj;
								Intent intent1_5;
								if ("6".equals(map_5.getString("recv_id"))) {
									Logger.d(TAG, "===map8.getString(\"recv_id\")==" + map_5.getString("recv_id"));
									intent1_5 = new Intent(pushService, YJBTeamAc.class);
								} else {
									intent1_5 = new Intent(pushService, ChattingActivity.class);
								}
								intent1_5.putExtra("refresh", "refresh");
								intent1_5.putExtra("type", "1");
								SimpleDateFormat dateFormatter_5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr_5 = dateFormatter_5.format(dateFormatter_5.parse(dateFormatter_5.format(System.currentTimeMillis())));
								intent1_5.putExtra("datestr", TimeUtil.getDateStr(dateStr_5));
								intent1_5.putExtra("message_id", map_5.getString("message_id"));
								intent1_5.putExtra("recv_id", map_5.getString("recv_id"));
								intent1_5.putExtra("user_name", map_5.getString("user_name"));
								intent1_5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent pendingIntent_5 = PendingIntent.getActivity(pushService,Integer.valueOf(map_5.getString("recv_id")),intent1_5, PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification(
										"通知",
										map_5.getString("user_name") + ":"+ "[赢金宝红包]", pendingIntent_5,
										map_5.getString("recv_id"));
								
						      break;
							}
						    // Same refreshes and routing as case 36, with a different notice text.
						    case 40:
							{
								Logger.d(TAG, "接收拉人进群通知");
								new FriendListFetcher(YjbApplication
										.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance()
												.getSpUtil().getToken(), "Android",
										"api/friend.php")
										.fetch();
								new GroupListSaveTask(YjbApplication
										.getInstance().getSpUtil().getUserId(),
										YjbApplication.getInstance()
												.getSpUtil().getToken(), "Android",
										"api/group.php").send();	
								

								String groupId = (String) parcelableExtra.obj;
								Intent intent3 = new Intent(pushService,GroupChatActivity.class);
								SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr2 = dateFormatter2.format(dateFormatter2.parse(dateFormatter2.format(System.currentTimeMillis())));
								intent3.putExtra("datestr", TimeUtil.getDateStr(dateStr2));
								intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent	pendingIntent3 = PendingIntent.getActivity(pushService, Integer.valueOf(groupId), intent3, PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.showNotification("通知","群成员更新",pendingIntent3, groupId);
								break;
							}
							// Personal revoke notice from action 924. The Bundle holds tip,
							// recv_id, headImg and user_name, and tip becomes the notification
							// text.
							case 41:
							{
								Bundle map_7 = (Bundle)parcelableExtra.obj;
								Intent intent1_7= new Intent(pushService,ChattingActivity.class);
								intent1_7.putExtra("type", "1");
								SimpleDateFormat dateFormatter_7 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr_7 = dateFormatter_7.format(dateFormatter_7.parse(dateFormatter_7.format(System.currentTimeMillis())));
								intent1_7.putExtra("datestr", TimeUtil.getDateStr(dateStr_7));
								intent1_7.putExtra("recv_id", map_7.getString("recv_id"));
								intent1_7.putExtra("user_name", map_7.getString("user_name"));
								intent1_7.putExtra("head_img", map_7.getString("headImg"));
								intent1_7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Masking with Integer.MAX_VALUE keeps the low 31 bits of the
								// time, so the id is a non-negative int; a value of 2^31 + 5
								// becomes 5. Each revoke notice thus usually gets its own id
								// instead of replacing the sender's chat notification.
								int ran_id_7 = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
								PendingIntent pendingIntent_7 = PendingIntent.getActivity(pushService,ran_id_7,intent1_7, PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification("通知",map_7.getString("tip"), pendingIntent_7, ran_id_7+"");
								break;
							}
							// Group revoke notice from action 925. Nothing is shown when recv_id
							// is absent. When the revoke deleted nothing, obj is null, getString
							// throws, and the outer catch ends the handling.
							case 48:{
								Bundle map_8 = (Bundle)parcelableExtra.obj;
								String msgStr = map_8.getString("tip");
								String _recv_id = map_8.getString("recv_id");
								String _user_name = map_8.getString("user_name");
								if(_recv_id != null){
									Intent intent1_8;
									if("6".equals(_recv_id)){
										Logger.d(TAG, "===_recv_id==" + _recv_id);
										intent1_8= new Intent(pushService,YJBTeamAc.class);
									}else{
										intent1_8= new Intent(pushService,ChattingActivity2.class);
									}
										intent1_8.putExtra("type", "2");
										SimpleDateFormat dateFormatter_8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String dateStr_8 = dateFormatter_8.format(dateFormatter_8.parse(dateFormatter_8.format(System.currentTimeMillis())));
										intent1_8.putExtra("datestr", TimeUtil.getDateStr(dateStr_8));
										intent1_8.putExtra("message_id", map_8.getString("message_id"));
										intent1_8.putExtra("recv_id", _recv_id);
										intent1_8.putExtra("user_name", _user_name);
										intent1_8.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Same masked-time id as case 41, used as both the request
									// code and the notification id.
									int ran_id_8 = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
										PendingIntent pendingIntent_8 = PendingIntent.getActivity(pushService,ran_id_8,intent1_8, PendingIntent.FLAG_UPDATE_CURRENT);
										pushService.showNotification("通知",msgStr, pendingIntent_8, ran_id_8+"");
								}
								break;
							}
							// Authorization request, handled like a friend request but with its
							// own text.
							case 49:
							{
								Logger.d(TAG, "接收到申请授权");
						
									String froUserId1 = (String) parcelableExtra.obj;
									String text = "请求申请委托";
									Intent intent2 = new Intent(pushService,ChattingMyFriend.class);
									SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String dateStr1 = dateFormatter1.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
									intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
									intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									PendingIntent	pendingIntent2 = PendingIntent.getActivity(pushService, Integer.valueOf(froUserId1),intent2,PendingIntent.FLAG_UPDATE_CURRENT);
									pushService.showNotification("通知", text,pendingIntent2, froUserId1);
									

								break;
							}
							// Refreshes the friend list, then opens YJBCardHelperAccreditAc with
							// the sender id as request code and notification id.
							case 50:
							{
								Logger.d(TAG, "接收到同意委托消息");
								new FriendListFetcher(YjbApplication.getInstance()
										.getSpUtil().getUserId(), YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
										"api/friend.php").fetch();

									String froUserId1 = (String) parcelableExtra.obj;
									String text = "对方已经同意委托";
									Intent intent2 = new Intent(pushService,YJBCardHelperAccreditAc.class);
									SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String dateStr1 = dateFormatter1
											.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
								intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
								intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent	pendingIntent2 = PendingIntent.getActivity(pushService, Integer.valueOf(froUserId1),intent2,PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification("通知", text,pendingIntent2, froUserId1);
								 
								break;
								}
							
							default:
								break;
					    }
				   }
				}
			} catch (Exception e) {
				Logger.d(TAG,e.toString());
				e.printStackTrace();
			}
	    }
    }
	 
	// Handles a push broadcast off the main thread and turns it into a notification request.
	@SuppressWarnings("deprecation")
	static class IntentDispatchRunnable implements Runnable {
		
		/**
		 * Set by PushBroadcastReceiver before the runnable is started; with a null intent, run()
		 * does nothing.
		 */
		public Intent intent = null;
		IMpushService service;
		
		public IntentDispatchRunnable (IMpushService service){
			this.service = service;
		}

		/**
		 * Turns one push broadcast into stored data and a follow-up Message. LOST_MSG stores
		 * missed ids; any other action string is parsed as an int and switched on. Fetch actions
		 * 901, 906, 908, 909 and 913 start a remote or presenter fetch whose callback finishes the
		 * work. Notice actions wrap an id in the Message and rebroadcast it as 946. Revoke actions
		 * 924 and 925 rewrite local storage first.
		 */
		@Override
		public void run() {
			  try {
				  if(service != null){
					  if(intent != null){
						  // One Message per run. The fetch callbacks capture it and set what and
						  // obj when their result arrives, so it must not be recycled before then.
						  final  Message msg = Message.obtain();
						  final String action = intent.getAction();
						  if(!TextUtils.isEmpty(action)){
						  if("LOST_MSG".equals(action)){
									Logger.d(TAG,"在线消息获取失败保存消息id---------");
									if(YjbApplication.messageDao == null){
										YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getToken());
									}
									// A one-entry map from the recv_id extra to the msgIdlists id
									// list, which is the form saveLostMessageIds takes.
									HashMap<String,ArrayList<String>> needins = new HashMap<String,ArrayList<String>>();
									needins.put(intent.getStringExtra("recv_id"),intent.getStringArrayListExtra("msgIdlists"));
									YjbApplication.messageDao.saveLostMessageIds(needins);
						 }else{
							    // A non-numeric action other than LOST_MSG, such as
							    // action.CAPTCHA, makes valueOf throw NumberFormatException. The
							    // outer catch logs it, and nothing else happens.
							    switch(Integer.valueOf(action)){
							    	case 901:
							                Logger.d(TAG,"----------单聊消息来了，请接收---------");
						    	            final String recvId =  intent.getStringExtra("recv_id");
						    	            final  String messageId = intent.getStringExtra("message_id");
						    	            // Asks the message process for this message. Its
						    	            // answer comes back through
						    	            // ipcCallback.receiveMessage, which stores it and
						    	            // rebroadcasts it as 942 or 945 depending on the
						    	            // red-packet flag.
						    	            service.sendMessageInBackground("1", recvId, messageId,false);
					    	            	
							            	// Also sets up a presenter fetch of the same message.
							            	// Its observer refreshes the message list and fills
							            	// msg with what 1 and a personal-chat Bundle.
							            	GetMessageListPresenter getMsgTask = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), recvId , "1", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php",true,messageId);
		            						
		            						getMsgTask.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
		            								
		            								@Override
		            								public void onMessage(ChatMessage h2) {
		            									service.handleMessageRefresh(h2);
		            									Bundle map = new Bundle();
		            									map.putString("recv_id", recvId);
		            									map.putString("message_id",messageId);
		            									map.putString(
		            											"user_name",
		            											!TextUtils.isEmpty(h2.getFriendMark()) ? h2.getFriendMark()
		            													: (!TextUtils.isEmpty(h2.getNickName()) ? h2.getNickName()
		            															: h2.getUserName()));
		            									map.putString("headImg",
		            											!TextUtils.isEmpty(h2.getHeadImg()) ? h2.getHeadImg() : "");
		            									msg.what = 1;
		            									msg.obj = map;
		            								}
		            							
		            								@Override
		            								public void onMessageListError(String s) {
		            									service.onSendFailed(s);
		            								}
		            							});
							            	break;
							        case 903:
								               Logger.d(TAG, "----------申请加好友通知，请接收---------");
								               final String froUserId = intent.getStringExtra("recv_id");
								               msg.what = 33;
								               // Wraps the requester id under "obj" so the Message
								               // can be parceled into the 946 intent;
								               // ChatEventReceiver unwraps it.
								               msg.obj = wrapString(froUserId);
		        								Intent refreshIntent1 = new Intent();
		        								refreshIntent1
		        										.putExtra("msg", msg);
		        								refreshIntent1.setAction("946");
		        								YjbApplication.getInstance().sendBroadcast(refreshIntent1);
								    	break;
							        case 904:
							               Logger.d(TAG, "----------同意加为好友通知，请接收---------");
							               // This action reads from_user_id, not recv_id.
							               final String from_user_id = intent.getStringExtra("from_user_id");
							               msg.what = 34;
							               msg.obj = wrapString(from_user_id);
										Intent refreshIntent2 = new Intent();
										refreshIntent2.putExtra("msg",msg);
										refreshIntent2.setAction("946");
										YjbApplication.getInstance().sendBroadcast(refreshIntent2);
									      break;
							        case 905:
						                  Logger.d(TAG, "----------建群通知，请接收---------");
						                  final String group_id = intent.getStringExtra("group_id");
						                  msg.what = 35;
						                  msg.obj = wrapString(group_id);
										  Intent refreshIntent3 = new Intent();
										  refreshIntent3.putExtra("msg",msg);
										  refreshIntent3.setAction("946");
										 YjbApplication.getInstance().sendBroadcast(refreshIntent3);
							    	  break;
							        case 906:
							        	  Logger.d(TAG, "----------群消息通知，请接收---------");
							        	  final String group_id_1 = intent.getStringExtra("group_id");
							        	  final String message_id_2 = intent.getStringExtra("message_id");		        					
							        	  // Recv type "2" marks a group fetch, so the ipcCallback
							        	  // result returns as 943 or 944.
							        	  service.sendMessageInBackground("2", group_id_1, 
		        								message_id_2,false);
		        						GetMessageListPresenter groupMsgTask = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(),group_id_1,"2",YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/message.php",true,message_id_2);
		        						groupMsgTask.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
		        									
		        							@Override
		        							public void onMessage(ChatMessage h2) {
		        								service.handleMessageRefresh(h2);
		        								Bundle map = new Bundle();
		        								map.putString("recv_id", group_id_1);
		        								map.putString("message_id", message_id_2);
		        								map.putString("user_name", h2.getGroupName());
		        								msg.what = 37;
		        								msg.obj = map;
		        								// Posts to MessageHandler on the main thread as what
		        								// 37, which notifies with the group name.
		        								service.handler.sendMessage(msg);
		        							}
		        							
		        							@Override
		        							public void onMessageListError(String s) {
		        								service.onSendFailed(s);
		        							} 
		        						});
		        						
		        						 break;
		        					case 907:
						        			Logger.d(TAG,"----------更新群信息通知，请接收---------");
						        			final String _group_id = intent.getStringExtra("group_id");
						        			msg.what = 36;
						        			msg.obj = wrapString(_group_id);
							    		   Intent groupModifyIntent = new Intent();
							    		   groupModifyIntent.putExtra("msg", msg);
							    		   groupModifyIntent.setAction("946");
							    		   YjbApplication.getInstance().sendBroadcast(groupModifyIntent);
							    	  	break;
							    	  case 908:
							    		  Logger.d(TAG,"----------群红包通知，请接收---------");
		        					     final String from_user_id_2 = intent.getStringExtra("from_user_id");
		        					     final String message_id_3 = intent.getStringExtra("message_id");
		        					     // Group red packets pass from_user_id as the target to
		        					     // fetch; the callback posts what 38 to the handler.
		        					     service.sendMessageInBackground("2", from_user_id_2,
				        								message_id_3,false);
		        					     GetMessageListPresenter groupRedTask = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), from_user_id_2, "2", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php",true, message_id_3);
		        						  groupRedTask.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
		        									
		        							@Override 
		        							public void onMessage(ChatMessage h2) {
		        								service.handleMessageRefresh(h2);
		        								Bundle map = new Bundle();
		        								map.putString("recv_id", from_user_id_2);
		        								map.putString("message_id", message_id_3);
		        								map.putString("user_name", h2.getGroupName());
		        								msg.what = 38;
		        								msg.obj = map;
		        								service.handler.sendMessage(msg);
		        							}
		        							
		        							@Override
		        							public void onMessageListError(String s) {
		        								service.onSendFailed(s);
		        							} 
		        						});
		        					     
	        						  break;
		        					case 909:
			        					Logger.d(TAG,"----------个人红包通知，请接收---------");
			        					final String from_user_id_3 = intent.getStringExtra("from_user_id");
			        					final String message_id_4 = intent.getStringExtra("message_id");
			        					// Personal red packets use recv type "1"; the callback
			        					// posts what 39 to the handler.
			        					service.sendMessageInBackground("1", from_user_id_3,
		        								message_id_4,false);
			        					GetMessageListPresenter singleRedTask = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), from_user_id_3, "1", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, message_id_4);
		        						singleRedTask.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
		        									
		        							@Override
		        							public void onMessage(ChatMessage h2) {
		        								service.handleMessageRefresh(h2);
		        								Bundle map = new Bundle();
		        								map.putString("recv_id", from_user_id_3);
		        								map.putString("message_id", message_id_4);
		        								map.putString(
		        										"user_name",
		        										!TextUtils.isEmpty(h2.getFriendMark()) ? h2.getFriendMark()
		        												: (!TextUtils.isEmpty(h2.getNickName()) ? h2
		        														.getNickName() : h2.getUserName()));
		        								msg.what = 39;
		        								msg.obj = map;
		        								service.handler.sendMessage(msg);
		        							}
		        							
		        							@Override
		        							public void onMessageListError(String s) {
		        								service.onSendFailed(s);
		        							} 
		        						});
		        						
			        					break;
		        					case 912:
		        						Logger.d(TAG,"----------拉人进群通知，请接收---------");
		        						final String group_id_2 = intent.getStringExtra("group_id");		        						
		        						msg.what = 40;
		        						// Member-added notice: the group id is wrapped and sent as
		        						// what 40.
		        						msg.obj = wrapString(group_id_2);
		        						Intent refreshIntent6 = new Intent();
		        						refreshIntent6.putExtra("msg", msg);
		        						refreshIntent6.setAction("946");
		        						YjbApplication.getInstance().sendBroadcast(refreshIntent6);    
		        						break;
		        					 case 913:
		        					    	Logger.d(TAG,"----------卡消息来了，请接收---------");
		        	                        final  String recv_id = intent.getStringExtra("recv_id");
		        	                        final String message_id = intent.getStringExtra("message_id");
		        	                        // Card fetch. On success, handleCardMessage stores the
		        	                        // card, and the sender name is read from
		        	                        // messageDao.getUserInfo by recv_id, falling back to a
		        	                        // fixed card label when empty. what 5 is then
		        	                        // rebroadcast as 946 inside the package. Errors are
		        	                        // ignored.
		        	                        GetCardMsgPresenter cardMsgTask = new GetCardMsgPresenter(null,YjbApplication.getInstance().getSpUtil().getUserId(),recv_id, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", message_id,true);
		        	                        cardMsgTask.setListener(new GetCardMsgPresenter.CardMsgListener() {
		        	                        	@Override
		        	                        	public void onSuccess(ChatMessage cardMsg) {
		        	                        		service.handleCardMessage(cardMsg);
		        	                        		Map<String, String> map = YjbApplication.messageDao.getUserInfo(recv_id);
		        	                        		Bundle cardBundle = new Bundle();
		        	                        		cardBundle.putString("recv_id", recv_id);
		        	                        		cardBundle.putString("user_name", 
		        	                        				!TextUtils.isEmpty(map.get("user_name")) 
		        	                     	                		? map.get("user_name")
		        	                     	                		:"赢金卡");
		        	                        		cardBundle.putString("message_id", message_id);
		        	                        		msg.obj = cardBundle;
		        	                        		msg.what = 5;
		        	                        		Intent refreshintent = new Intent();
		        	                        		refreshintent.putExtra("msg", msg);
		        	                        		refreshintent.setAction("946");
		        	                        		refreshintent.setPackage(YjbApplication.getInstance().getPackageName());
		        	                        		YjbApplication.getInstance().sendBroadcast(refreshintent);
		        	                        	}
		        	                        	
		        								@Override
		        								public void onError(String reason) {
		        									
		        								}
		        	                        });
		        	                        cardMsgTask.requestCardMsg(); 
		        	                        // Cleared right after the request is issued;
		        	                        // ChatEventReceiver case 5 sets it again when the card
		        	                        // notification is built.
		        	                        YjbApplication.getInstance().card_message_id = null;
		        	                       
		        	                     break;
		        	                case 924:
										   Logger.d(TAG,"---------单聊撤销消息---------");
										   final String froUserId_2 = intent.getStringExtra("recv_id");
										   // Stored sender details are looked up by the recv_id
										   // extra (925 uses the message id instead). A null map
										   // leaves every name field null.
										   HashMap<String, String> userInfoMap = YjbApplication.messageDao
											   .getMessageInfo(froUserId_2);
										   String user_name = null;
										   String nickName = null;
										   String friendMark = null;
										   String toUserId = null;
										   String froUserIdl = null;
										   String headImg = null;
										   if (userInfoMap != null) {
											   user_name = userInfoMap.get("user_name");
											   nickName =userInfoMap.get("nick_name");
											   friendMark = userInfoMap.get("friend_mark");
											   toUserId = userInfoMap
													.get("toUserId");
											   froUserIdl = userInfoMap
													.get("froUserId");
											   headImg =userInfoMap.get("headImg");
											   Logger.d(TAG,("user_name=" + user_name));
											   Logger.d(TAG,("nick_name=" + nickName));
											   Logger.d(TAG,("friend_mark=" + friendMark));
											   Logger.d(TAG,("froUserId=" + froUserIdl));
											   Logger.d(TAG,("headImg=" + headImg));

										   }
										   // deleteMessage is also keyed by recv_id. The revoke
										   // notice is built, saved and given a Bundle only when
										   // it returns true. Otherwise msg.obj stays null, and
										   // the what 41 broadcast below still goes out.
										   if (YjbApplication.messageDao.deleteMessage(froUserId_2)) {
											   ChatMessage mMessage = new ChatMessage();
											   mMessage.setRevoked(true);
											   // Text is the display name plus a fixed revoked
											   // suffix, preferring the friend mark, then the
											   // nickname, then the user name. For example, an
											   // empty mark with the nickname "nick" gives "nick"
											   // followed by the suffix.
											   mMessage.setTextContent((!TextUtils.isEmpty(friendMark)
												    ? friendMark
												    : (!TextUtils.isEmpty(nickName)
														   ? nickName
														   : user_name))+ "撤回了一条消息");
											   mMessage.setSenderName(user_name);
											   mMessage.setToUserId(toUserId);
											   mMessage.setFroUserId(froUserIdl);
											   mMessage.setChatType(1);
											   mMessage.setMessageType("1");
											   mMessage.setTimestamp(String.valueOf(System
											    	.currentTimeMillis()));
											   SimpleDateFormat dateFormatter11 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											try {
												// Formatting and parsing back drops the
												// milliseconds, so the stored Date is the current
												// time truncated to the second.
												mMessage.setDate(dateFormatter11.parse(dateFormatter11.format(System.currentTimeMillis())));
											} catch (ParseException e2) {
												e2.printStackTrace();
											}
											 try {
												// dateStr is derived from that Date by TimeUtil. If
												// this fails, dateStr stays unset, but the message
												// is still saved.
												String dateStr11 = dateFormatter11.format(mMessage.getDate());
												 mMessage.setDateStr(TimeUtil.getDateStr(dateStr11));
											} catch (NumberFormatException e1) {
												e1.printStackTrace();
											} catch (ParseException e) {
												e.printStackTrace();
											}
											   mMessage.setSelf(false);
											   mMessage.setHeadImg(headImg);
											   // Empty name fields are stored as empty strings, not
											   // null.
											   mMessage.setNickName(!TextUtils.isEmpty(nickName) ? nickName	: "");
											   mMessage.setUserName(!TextUtils.isEmpty(user_name) ? user_name	: "");
											   mMessage.setFriendMark(!TextUtils.isEmpty(friendMark) ? friendMark	: "");
											   YjbApplication.messageDao.saveMessage(
														YjbApplication.getInstance()
																.getSpUtil()
																.getToken(), mMessage);

												YjbApplication.messageDao
														.updateSession(YjbApplication
																.getInstance()
																.getSpUtil().getToken(),
																mMessage);
												if (IMpushService.messageListListener != null) {
													Logger.d(TAG,
															"个人撤销消息  app在后台收到消息刷新消息列表");
													IMpushService.messageListListener
															.refreshMessage(mMessage);
												}

												// Keys match what ChatEventReceiver case 41 reads.
												// recv_id is the stored froUserId, not the recv_id
												// extra, and it is the chat the notification opens.
												Bundle map_1 = new Bundle();
												map_1.putString("tip",mMessage.getTextContent());
												map_1.putString("recv_id", froUserIdl);
												map_1.putString("headImg",headImg);
												map_1.putString(
														"user_name",
														!TextUtils.isEmpty(friendMark) ? friendMark
																		: (!TextUtils.isEmpty(nickName) ? nickName
																				: user_name));
												msg.obj = map_1;
											}
											  msg.what = 41;
											  Intent refreshIntent4 = new Intent();
											  refreshIntent4.putExtra("msg", msg);
											  refreshIntent4.setAction("946");
											  refreshIntent4.setPackage(YjbApplication.getInstance().getPackageName());
											  YjbApplication.getInstance().sendBroadcast(refreshIntent4);
											  break;
		        					case 925:
			        					Logger.d(TAG, "---------群聊撤销消息---------");
										final String user_id = intent.getStringExtra("user_id");
										final String group_id_3 = intent.getStringExtra("group_id");
										final String message_id_5 = intent.getStringExtra("message_id");
			        					// A revoke started by the current user is skipped
			        					// entirely: no local delete and no broadcast. getUserId()
			        					// must be non-null here, or the call throws.
			        					if(YjbApplication.getInstance().getSpUtil().getUserId().equals(user_id)) {
											Logger.d(TAG,"----撤销发起人，不处理撤销动作  ---");
											break;
			        					}
										Logger.d(TAG,"----received ws del group msg notice  then del group msg at local  ---");
		        						if(YjbApplication.messageDao == null){
										    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getToken());
										}
									   // Unlike 924, both the lookup and the delete use the
									   // message id.
									   HashMap<String, String> userInfoMap1 = YjbApplication.messageDao.getMessageInfo(message_id_5);
									   String user_name1 = null;
									   String nickName1 = null;
									   String friendMark1 = null;
									   String toUserId1 = null;
									   String froUserId2 = null;
										String groupNickname1 = null;
										String groupHeadUrl = null;
										String headUrl1 = null;
										String groupName = null;
										
										if (userInfoMap1 != null) {
										   user_name1 = userInfoMap1.get("user_name");
										   nickName1 =userInfoMap1.get("nick_name");
										   friendMark1 = userInfoMap1.get("friend_mark");
										   toUserId1 = userInfoMap1.get("toUserId");
										   froUserId2 = userInfoMap1.get("froUserId");
										   groupNickname1 = userInfoMap1.get("group_nick_name");
										   groupHeadUrl = userInfoMap1.get("group_head");
										   headUrl1=userInfoMap1.get("headImg");
										   groupName = userInfoMap1.get("group_name");
										   Logger.d(TAG,("group_head=" + groupHeadUrl));
										   Logger.d(TAG,("headImg=" + headUrl1));
										   Logger.d(TAG,("user_name=" + user_name1));
										   Logger.d(TAG,("nick_name=" + nickName1));
										   Logger.d(TAG,("friend_mark=" + friendMark1));
										   Logger.d(TAG,("froUserId=" + froUserId2));
										   
										}

										if (YjbApplication.messageDao.deleteMessage(message_id_5)) {
											// A revoked message from sender "6" only notifies
											// systemMessageListener. The break leaves the switch,
											// so no revoke notice is saved and no 946 broadcast is
											// sent.
											if("6".equals(froUserId2)){
											    Logger.d(TAG, "=====撤销系统消息===");
				        						if(systemMessageListener != null){
					        						systemMessageListener.onSystemMessageRevoked();
				        						}
				        						break;
											}
											ChatMessage mMessage = new ChatMessage();
											   mMessage.setRevoked(true);
											   // Group display name prefers the friend mark, then
											   // the group nickname, then the nickname, then the
											   // user name.
											   mMessage.setTextContent((!TextUtils.isEmpty(friendMark1)
													    ? friendMark1
													    : (!TextUtils.isEmpty(groupNickname1)
															   ? groupNickname1
															   : (!TextUtils.isEmpty(nickName1)
																	   ? nickName1
																	   : user_name1)))+ "撤回了一条消息");
											
											   mMessage.setGroupSenderName(user_name1);
											   mMessage.setToUserId(toUserId1);
											   mMessage.setFroUserId(froUserId2);
											   mMessage.setNickName(TextUtils.isEmpty(nickName1) ? "": nickName1);
											   mMessage.setUserName( TextUtils.isEmpty(user_name1) ? "": user_name1);
											   mMessage.setFriendMark(TextUtils.isEmpty(friendMark1)? "": friendMark1);
											   mMessage.groupNickName= TextUtils.isEmpty(groupNickname1)? "": groupNickname1;
											   mMessage.setChatType(2);
											   mMessage.setMessageType("1");
											   mMessage.setSelf(false);
											   mMessage.setTimestamp(String.valueOf(System.currentTimeMillis()));
											   SimpleDateFormat dateFormatter11 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											try	{
												mMessage.setDate(dateFormatter11.parse(dateFormatter11.format(System.currentTimeMillis())));
											} catch (ParseException e) {
												e.printStackTrace();
											}
											try {
												String dateStr11 = dateFormatter11.format(mMessage.getDate());
												mMessage.setDateStr(TimeUtil.getDateStr(dateStr11));
											} catch (NumberFormatException e1) {
												e1.printStackTrace();
											} catch (ParseException e1) {
												e1.printStackTrace();
											}
											   mMessage.setHeadImg(headUrl1);
											   mMessage.setGroupHead(groupHeadUrl);
											   mMessage.setGroupName(groupName);
											   
											   YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getToken(), mMessage);
				        						YjbApplication.messageDao.updateSession(YjbApplication.getInstance().getSpUtil().getToken(), mMessage);
				        						
				        						if(groupChangeListener != null){
				        						  // The WeakReference is made from the static field
				        						  // and read at once, while the field still holds the
				        						  // listener strongly, so get() returns it here.
				        						  WeakReference<GroupChangeListener> mTestListener = new WeakReference<GroupChangeListener>(groupChangeListener);
				        						  mTestListener.get().onGroupChanged();
				        						}
				        						
				        						if (messageListListener != null) {					
				        							Logger.d(TAG,"群撤销消息  app在后台收到消息刷新消息列表");
				        							messageListListener.refreshMessage(mMessage);
				        						}
				        						
				        						// case 48 reads tip, recv_id (here the group_id
				        						// extra) and user_name. message_id is not set, so
				        						// the chat screen it opens receives a null
				        						// message_id.
				        						Bundle map_2 = new Bundle();
				        						map_2.putString("tip",mMessage.getTextContent());
				        						map_2.putString("recv_id", group_id_3);
				        						// When the group name is unknown, user_name is
				        						// omitted and case 48 passes null as the chat title.
				        						if(groupName != null) map_2.putString("user_name", groupName);
				        						msg.obj = map_2;
										}
										
											   // As in 924, the what 48 broadcast is sent even when
											   // nothing was deleted, with obj still null.
											   msg.what = 48;
											   Intent refreshIntent5 = new Intent();
											   refreshIntent5.putExtra("msg", msg);
											   refreshIntent5.setAction("946");
											   refreshIntent5.setPackage(YjbApplication.getInstance().getPackageName());
											   YjbApplication.getInstance().sendBroadcast(refreshIntent5);
									      break;
		        					case 938:
			        					  Logger.d(TAG,"----------同意委托通知，请接收---------");
			        					final String _froUserId = intent.getStringExtra("from_user_id");
			        					msg.what = 50;
	        							// Agreement notice: the from_user_id extra is wrapped and
	        							// sent as what 50.
	        							msg.obj = wrapString(_froUserId);
	        							 Intent refreshIntent11 = new Intent();
										 refreshIntent11.putExtra("msg", msg);
										 refreshIntent11.setAction("946");
										 YjbApplication.getInstance().sendBroadcast(refreshIntent11);
	        							 break;
	        						  case 927:
											Logger.d(TAG, "----------申请委托通知，请接收---------");
											final String _recv_id = intent.getStringExtra("recv_id");
		        								msg.what = 49;
		        								// Authorization request: the recv_id extra is
		        								// wrapped and sent as what 49.
		        								msg.obj = wrapString(_recv_id);
		        								Intent refreshIntent10 = new Intent();
		        								refreshIntent10
		        										.putExtra("msg", msg);
		        								refreshIntent10.setAction("946");
		        								YjbApplication.getInstance().sendBroadcast(refreshIntent10);
		        							break;
	        						  default:
	        							  break;
							    }
		        		  }
						  }
					  }
				  }
			} catch (Exception e) {
				// An exception in any branch ends this run after being logged; the other
				// broadcasts are unaffected.
				Logger.d(TAG,e.toString());
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Runs on the main thread through the service's handler field and receives what 37, 38 and 39
	 * from the 906, 908 and 909 fetch callbacks. Its cases mirror ChatEventReceiver, with some
	 * differences in routing and notification ids. what values without a case are ignored. After
	 * each notification, the service's looper is quit and cleared if one is held.
	 */
	@SuppressWarnings("deprecation")
	static class MessageHandler extends Handler {
		
		 IMpushService service;
		 
		public MessageHandler(IMpushService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(service != null){
					
					IMpushService pushService = (IMpushService)service;
					
					switch (msg.what) {
					case 1:
						Logger.d(TAG,"接收到个人消息");
						Bundle map = (Bundle) msg.obj;
						Intent intent1 = new Intent(pushService, ChattingActivity.class);
						intent1.putExtra("recv_id", map.getString("recv_id"));
						intent1.putExtra("user_name", map.getString("user_name"));
						intent1.putExtra("head_img", map.getString("headImg"));
						intent1.putExtra("message_id",map.getString("message_id"));
						intent1.putExtra("refresh", "refresh");
						intent1.putExtra("type", "1");
						YjbApplication.getInstance().personalChatType = "1";
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent1 = PendingIntent.getActivity(pushService, Integer.valueOf(map.getString("recv_id")), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showNotification("通知", map.getString("user_name")+":"+"您收到一条新消息", pendingIntent1, map.getString("recv_id"));
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
						break;
					// Unlike ChatEventReceiver case 5, this attaches the application's mCardMsg,
					// set by handleCardMessage, as the card_data extra.
					case 5:
					{
						Bundle cardMap = (Bundle) msg.obj;
						String cardId = cardMap.getString("recv_id");
						String cardName = cardMap.getString("user_name");
						Intent cardIntent = new Intent(pushService, ChattingYjbCardAc.class);
						SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr1 = dateFormatter1.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
						cardIntent.putExtra("datestr",TimeUtil.getDateStr(dateStr1));
						cardIntent.putExtra("message_id",cardMap.getString("message_id"));
						cardIntent.putExtra("recv_id", cardId);
						cardIntent.putExtra("user_name", cardName);
						cardIntent.putExtra("card_data",YjbApplication.getInstance().mCardMsg);
						cardIntent.putExtra("type", "3");
						YjbApplication.getInstance().cardChatType = "3";
						YjbApplication.getInstance().card_message_id = cardMap.getString("message_id");
						cardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent cardPendingIntent = PendingIntent.getActivity(pushService, Integer.valueOf(cardId), cardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showAlertNotification("赢金卡通知", "赢金卡:您收到一条新信息", cardPendingIntent, cardId);
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
					    break;
					}
					case 33:
					{
						Logger.d(TAG, "接收到加好友消息");
							String froUserId = (String) msg.obj;
							String text = "请求添加你为好友";
							Intent intent2 = new Intent(pushService,ChattingMyFriend.class);
							SimpleDateFormat dateFormatter1 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String dateStr1 = dateFormatter1.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
							intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent	pendingIntent2 = PendingIntent
									.getActivity(pushService, Integer
													.valueOf(froUserId),
											intent2,
											PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showNotification("通知", text,
								pendingIntent2, froUserId);
						
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
					
						break;
					}
					
					case 34:
					{
						Logger.d(TAG, "接收到同意加好友消息");
						new FriendListFetcher(YjbApplication.getInstance()
								.getSpUtil().getUserId(), YjbApplication.getInstance()
								.getSpUtil().getToken(), "Android",
								"api/friend.php").fetch();

							String froUserId = (String) msg.obj;
							String text = "对方已经同意添加你为好友";
							Intent intent2 = new Intent(pushService,ChattingMyFriend.class);
							SimpleDateFormat dateFormatter1 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String dateStr1 = dateFormatter1
									.format(dateFormatter1.parse(dateFormatter1
											.format(System
													.currentTimeMillis())));
							intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent	pendingIntent2 = PendingIntent
									.getActivity(pushService, Integer
													.valueOf(froUserId),
											intent2,
											PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showNotification("通知", text,pendingIntent2, froUserId);
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
						break;
					}
					case 35:
					{
						Logger.d(TAG, "接收建群通知消息");
						new FriendListFetcher(YjbApplication
								.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
								"api/friend.php")
								.fetch();
						new GroupListSaveTask(YjbApplication
								.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
								"api/group.php").send();

							String groupId = (String) msg.obj;
							Intent intent3 = new Intent(pushService,MainActivity2.class);
							SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateStr2 = dateFormatter2.format(dateFormatter2.parse(dateFormatter2.format(System.currentTimeMillis())));
							intent3.putExtra("datestr", TimeUtil.getDateStr(dateStr2));
							intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent   pendingIntent3 = PendingIntent.getActivity(pushService, 1, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.showNotification("通知","您已进入赢金宝群聊",pendingIntent3, groupId);
							if (pushService.looper != null) {
								pushService.looper.quit();
								pushService.looper = null;
							}
						break;
					}
					case 36:
					{
						Logger.d(TAG, "接收更新群信息通知消息");
						new FriendListFetcher(YjbApplication
								.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
								"api/friend.php")
								.fetch();
						new GroupListSaveTask(YjbApplication
								.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
								"api/group.php").send();
						 
						String groupId = (String) msg.obj;
						Intent intent3 = new Intent(pushService,GroupChatActivity.class);
						SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr2 = dateFormatter2.format(dateFormatter2.parse(dateFormatter2.format(System.currentTimeMillis())));
						intent3.putExtra("datestr", TimeUtil.getDateStr(dateStr2));
						intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent	pendingIntent3 = PendingIntent.getActivity(pushService, Integer.valueOf(groupId), intent3, PendingIntent.FLAG_UPDATE_CURRENT);
					pushService.showNotification("通知","群成员信息更新",pendingIntent3, groupId);
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
						break;
					}
					case 37:{
						Logger.d(TAG,"接收群信息通知");
						Bundle map_4 = (Bundle)msg.obj;
						Intent intent1_4= new Intent(pushService,map_4.getString("recv_id").equals("6") ? YJBTeamAc.class : ChattingActivity2.class);
						intent1_4.putExtra("type", "2");
						YjbApplication.getInstance().groupChatType = "2";
						intent1_4.putExtra("refresh", "refresh");
						SimpleDateFormat dateFormatter_4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr_4 = dateFormatter_4.format(dateFormatter_4.parse(dateFormatter_4.format(System.currentTimeMillis())));
						intent1_4.putExtra("datestr", TimeUtil.getDateStr(dateStr_4));
						intent1_4.putExtra("message_id", map_4.getString("message_id"));
						intent1_4.putExtra("recv_id", map_4.getString("recv_id"));
						intent1_4.putExtra("user_name", map_4.getString("user_name"));
						intent1_4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent_4 = PendingIntent.getActivity(pushService,Integer.valueOf(map_4.getString("recv_id")),intent1_4, PendingIntent.FLAG_UPDATE_CURRENT);
						// recv_id "6" gets a fixed title and text of its own, different from the
						// title used on the 943 path.
						if (map_4.getString("recv_id").equals("6")) {
							pushService.showNotification(
									"赢金宝团队",
									"您收到一条系统通知", pendingIntent_4,
									map_4.getString("recv_id"));
						} else {
							pushService.showNotification(
									"通知",
									map_4.getString("user_name") + ":"+ "您收到一条新消息", pendingIntent_4,
									map_4.getString("recv_id"));
						}
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
							break;
					    }
					// Opens ChattingActivity2 for every recv_id, with no "6" check.
					case 38:{
						Logger.d(TAG,"接收个人红包通知");
						Bundle map_6 = (Bundle)msg.obj;
						Intent intent1_6= new Intent(pushService, ChattingActivity2.class);
						intent1_6.putExtra("type", "2");
						intent1_6.putExtra("refresh", "refresh");
						SimpleDateFormat dateFormatter_6 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr_6 = dateFormatter_6.format(dateFormatter_6.parse(dateFormatter_6.format(System.currentTimeMillis())));
						intent1_6.putExtra("datestr", TimeUtil.getDateStr(dateStr_6));
						intent1_6.putExtra("recv_id", map_6.getString("recv_id"));
						intent1_6.putExtra("message_id", map_6.getString("message_id"));
						intent1_6.putExtra("user_name", map_6.getString("user_name"));
						intent1_6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent_6 = PendingIntent.getActivity(pushService,Integer.valueOf(map_6.getString("recv_id")),intent1_6, PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showNotification(
								"通知",
								map_6.getString("user_name") + ":"+ "[赢金宝红包]", pendingIntent_6,
								map_6.getString("recv_id"));
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
											break;
					}
					// Opens ChattingActivity for every recv_id, without the "6" routing used for
					// action 945.
					case 39:{
						Bundle map_5 = (Bundle)msg.obj;
						Intent intent1_5= new Intent(pushService,ChattingActivity.class);
						intent1_5.putExtra("refresh", "refresh");
						intent1_5.putExtra("type", "1");
						SimpleDateFormat dateFormatter_5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr_5 = dateFormatter_5.format(dateFormatter_5.parse(dateFormatter_5.format(System.currentTimeMillis())));
						intent1_5.putExtra("datestr", TimeUtil.getDateStr(dateStr_5));
						intent1_5.putExtra("message_id", map_5.getString("message_id"));
						intent1_5.putExtra("recv_id", map_5.getString("recv_id"));
						intent1_5.putExtra("user_name", map_5.getString("user_name"));
						intent1_5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent_5 = PendingIntent.getActivity(pushService,Integer.valueOf(map_5.getString("recv_id")),intent1_5, PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showNotification(
								"通知",
								map_5.getString("user_name") + ":"+ "[赢金宝红包]", pendingIntent_5,
								map_5.getString("recv_id"));
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
					  break;
					}
					case 40:{
						Logger.d(TAG, "接收拉人进群通知");
						new FriendListFetcher(YjbApplication
								.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
								"api/friend.php")
								.fetch();
						new GroupListSaveTask(YjbApplication
								.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance()
										.getSpUtil().getToken(), "Android",
								"api/group.php").send();	
						

						String groupId = (String) msg.obj;
						Intent intent3 = new Intent(pushService,GroupChatActivity.class);
						SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr2 = dateFormatter2.format(dateFormatter2.parse(dateFormatter2.format(System.currentTimeMillis())));
						intent3.putExtra("datestr", TimeUtil.getDateStr(dateStr2));
						intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent	pendingIntent3 = PendingIntent.getActivity(pushService, Integer.valueOf(groupId), intent3, PendingIntent.FLAG_UPDATE_CURRENT);
					pushService.showNotification("通知","群成员更新",pendingIntent3, groupId);
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
						break;
					}
					case 41:
					{
						Bundle map_7 = (Bundle)msg.obj;
						Intent intent1_7= new Intent(pushService,ChattingActivity.class);
						intent1_7.putExtra("type", "1");
						SimpleDateFormat dateFormatter_7 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateStr_7 = dateFormatter_7.format(dateFormatter_7.parse(dateFormatter_7.format(System.currentTimeMillis())));
						intent1_7.putExtra("datestr", TimeUtil.getDateStr(dateStr_7));
						intent1_7.putExtra("recv_id", map_7.getString("recv_id"));
						intent1_7.putExtra("user_name", map_7.getString("user_name"));
						intent1_7.putExtra("head_img", map_7.getString("headImg"));
						intent1_7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The id is the first four digits of the current time in milliseconds: a
						// time string of 1234567890123 gives 1234. Notices sharing those leading
						// digits share one id, so a later notice replaces the earlier one.
						int ran_id_7 = Integer.valueOf((String) String.valueOf(System.currentTimeMillis()).subSequence(0,4));
						PendingIntent pendingIntent_7 = PendingIntent.getActivity(pushService,ran_id_7,intent1_7, PendingIntent.FLAG_UPDATE_CURRENT);
						pushService.showNotification("通知",map_7.getString("tip"), pendingIntent_7, ran_id_7+"");
						if (pushService.looper != null) {
							pushService.looper.quit();
							pushService.looper = null;
						}
						break;
					}
					case 48:{
						Bundle map_8 = (Bundle)msg.obj;
						String msgStr = map_8.getString("tip");
						String _recv_id = map_8.getString("recv_id");
						String _user_name = map_8.getString("user_name");
						if(_recv_id != null){
							Intent intent1_8;
							if("6".equals(_recv_id)){
								Logger.d(TAG, "===_recv_id==" + _recv_id);
								intent1_8= new Intent(pushService,YJBTeamAc.class);
							}else{
								intent1_8= new Intent(pushService,ChattingActivity2.class);
							}
								intent1_8.putExtra("type", "2");
								SimpleDateFormat dateFormatter_8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateStr_8 = dateFormatter_8.format(dateFormatter_8.parse(dateFormatter_8.format(System.currentTimeMillis())));
								intent1_8.putExtra("datestr", TimeUtil.getDateStr(dateStr_8));
								intent1_8.putExtra("message_id", map_8.getString("message_id"));
								intent1_8.putExtra("recv_id", _recv_id);
								intent1_8.putExtra("user_name", _user_name);
								intent1_8.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Same four-digit id as case 41 here, used as both the request code
							// and the notification id.
							int ran_id_8 = Integer.valueOf((String) String.valueOf(System.currentTimeMillis()).subSequence(0,4));
								PendingIntent pendingIntent_8 = PendingIntent.getActivity(pushService,ran_id_8,intent1_8, PendingIntent.FLAG_UPDATE_CURRENT);
								pushService.showNotification("通知",msgStr, pendingIntent_8, ran_id_8+"");
								if (pushService.looper != null) {
									pushService.looper.quit();
									pushService.looper = null;
								}
						}
						break;
					}
					case 49:
					{
						Logger.d(TAG, "接收到申请授权");
				
							String froUserId = (String) msg.obj;
							String text = "请求申请委托";
							Intent intent2 = new Intent(pushService,ChattingMyFriend.class);
							SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateStr1 = dateFormatter1.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
							intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent	pendingIntent2 = PendingIntent.getActivity(pushService, Integer.valueOf(froUserId),intent2,PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.showNotification("通知", text,pendingIntent2, froUserId);
							if (pushService.looper != null) {
								pushService.looper.quit();
								pushService.looper = null;
							}

						break;
					}
					case 50:
					{
						Logger.d(TAG, "接收到同意委托消息");
						new FriendListFetcher(YjbApplication.getInstance()
								.getSpUtil().getUserId(), YjbApplication.getInstance()
								.getSpUtil().getToken(), "Android",
								"api/friend.php").fetch();

							String froUserId = (String) msg.obj;
							String text = "对方已经同意委托";
							Intent intent2 = new Intent(pushService,YJBCardHelperAccreditAc.class);
							SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateStr1 = dateFormatter1
									.format(dateFormatter1.parse(dateFormatter1.format(System.currentTimeMillis())));
							intent2.putExtra("datestr", TimeUtil.getDateStr(dateStr1));
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent	pendingIntent2 = PendingIntent.getActivity(pushService, Integer.valueOf(froUserId),intent2,PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.showNotification("通知", text,pendingIntent2, froUserId);
							if (pushService.looper != null) {
								pushService.looper.quit();
								pushService.looper = null;
							}
						break;
					}
				}
				}
			} catch (Exception e) {
				Logger.d(TAG,e.toString());
				e.printStackTrace();
			}
		
	  }
		
	}
	

	/**
	 * Stores a String under the key "obj". A Message can only be written into a broadcast intent
	 * when its obj is Parcelable, and a Bundle is; ChatEventReceiver reads the key back. A null
	 * value is kept as a null entry and unwraps to null.
	 */
	private static Bundle wrapString(String value) {
		Bundle bundle = new Bundle();
		bundle.putString("obj", value);
		return bundle;
	}

	/**
	 * Walks the running tasks returned by ActivityManager and reports true when a task's top
	 * activity string contains name. This is a substring match, so a short name can match several
	 * activities. Since API 21, getRunningTasks only returns the caller's own tasks.
	 */
	private boolean isActivityOnTop(String name) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo rt : runningTasks) {
			Logger.d(TAG, rt.topActivity.toString());
			if (rt.topActivity.toString().contains(name)) {
				isTop = true;
				break;
			}
		}
		return isTop;
	}

	/**
	 * Posts a card notification with the given title, text and tap target under the numeric id
	 * _froUserId, and records that id in the application's notifyIds. Both branches build the same
	 * notification and differ only in the log line; neither sets auto-cancel. A non-numeric id
	 * makes Integer.valueOf throw to the caller, whose catch logs it.
	 */
	private void showAlertNotification(String tip, String text,PendingIntent pendingIntent, String _froUserId) {
		if(YjbApplication.getInstance().chatttingActivityforegroud
				|| YjbApplication.getInstance().chatttingActivityGroupforegroud 
				|| YjbApplication.getInstance().ChattingYjbCardAcforegroud){
			Notification notification = new NotificationCompat.Builder(IMpushService.this)
			             .setContentIntent(pendingIntent)
			             .setSmallIcon(R.drawable.logo_icon)
			             .setWhen(System.currentTimeMillis())
			             .setContentTitle(tip)
			             .setContentText(text)
					     .setDefaults(Notification.DEFAULT_LIGHTS)
			             .build();
			
			 // Sound is set only when the user has not muted. It is an android.resource URI for
			 // this package with a fixed numeric id, not the one showNotification uses.
			 // DEFAULT_LIGHTS is the only default, so no default sound or vibration is added.
			 if(!spUtil.isMute()){
				  notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131230720");
			  }else{
				Logger.d(TAG,"静音打开");
			  }
			
			// The id is recorded before notify, so it stays in notifyIds even if the numeric
			// conversion then throws; showNotification records it only after posting.
			YjbApplication.getInstance().notifyIds.add(_froUserId);
			notificationManager.notify(Integer.valueOf(_froUserId), notification);
		}else{
			Logger.d(TAG,"App后台运行通知提示11111111111111111111111111111");
			Notification notification = new NotificationCompat.Builder(IMpushService.this)
			             .setContentIntent(pendingIntent)
			             .setSmallIcon(R.drawable.logo_icon)
			             .setWhen(System.currentTimeMillis())
			             .setContentTitle(tip)
			             .setContentText(text)
					     .setDefaults(Notification.DEFAULT_LIGHTS)
			             .build();
			 if(!spUtil.isMute()){
				  notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131230720");
			  }else{
				Logger.d(TAG,"静音打开");
			  }
			 YjbApplication.getInstance().notifyIds.add(_froUserId);
			notificationManager.notify(Integer.valueOf(_froUserId), notification);
		}
		
		
	}
	
	/**
	 * Same flow as showAlertNotification, with its own sound id. The background branch adds
	 * auto-cancel, so tapping clears the notification; the foreground branch does not. The id is
	 * Integer.valueOf(_froUserId), so two messages from recv_id 123 show as one notification, the
	 * later replacing the earlier.
	 */
	private void showNotification(String tip, String text,PendingIntent pendingIntent, String _froUserId) {
		if(YjbApplication.getInstance().chatttingActivityforegroud 
				|| YjbApplication.getInstance().chatttingActivityGroupforegroud
				|| YjbApplication.getInstance().ChattingYjbCardAcforegroud){
			Notification notification = new NotificationCompat.Builder(IMpushService.this)
			                .setContentIntent(pendingIntent)
					        .setSmallIcon(R.drawable.logo_icon)
			                .setWhen(System.currentTimeMillis())
			                .setContentTitle(tip)
			                .setContentText(text)
					        .setDefaults(Notification.DEFAULT_LIGHTS)
			                .build();	
			 notification.contentIntent = pendingIntent;
			 if(!spUtil.isMute()){
				  notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131230722");
			  }else{
				Logger.d(TAG,"静音打开");
			  }
			 
			 // notifyIds gets the id only after notify succeeded, unlike showAlertNotification.
			 notificationManager.notify(Integer.valueOf(_froUserId), notification);
			 YjbApplication.getInstance().notifyIds.add(_froUserId);
		}else{
			Logger.d(TAG,"App后台运行通知提示111111111111111111111111111");
			Notification notification = new NotificationCompat.Builder(IMpushService.this)
			                .setContentIntent(pendingIntent)
					        .setSmallIcon(R.drawable.logo_icon)
			                .setWhen(System.currentTimeMillis())
			                .setContentTitle(tip)
			                .setContentText(text)
			                .setAutoCancel(true)
					        .setDefaults(Notification.DEFAULT_LIGHTS)
			                .build();
			  
			  notification.contentIntent = pendingIntent;
			  if(!spUtil.isMute()){
				  notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131230722");
			  }else{
				Logger.d(TAG,"静音打开");
			  }
			  notificationManager.notify(Integer.valueOf(_froUserId), notification);
			  YjbApplication.getInstance().notifyIds.add(_froUserId);
		}
		
	}
	
	// Asks the message process, through the binder pool, to fetch the given message.
	private void sendMessageInBackground(final String recv_type,final String recv_id,final String message_id, final boolean flag) {
		// Keeps the binder lookup and the remote calls off the caller's thread. ipcCallback is
		// registered again on every call before getLineMsg, and the fetched message arrives
		// through its receiveMessage. flag is passed through to getLineMsg; every caller in this
		// class passes false.
		ThreadPoolUtils.submitQuietly(new Runnable() {
			@Override
			public void run() {
				try{
					IBinder getMessage = BinderPool.getInstance(YjbApplication.getInstance()).queryBinder(1);
					remoteService = MessageSenderStub.asInterface(getMessage);
					
				    if(remoteService != null){
				    	Logger.d(TAG, "binder 连接池发送消息");
				    	remoteService.registerCallback(ipcCallback);
				    	remoteService.getLineMsg(YjbApplication.getInstance().getSpUtil().getUserId(), recv_id, recv_type, YjbApplication.getInstance().getSpUtil().getToken(), YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", flag, message_id);
				    	
				    }
					
				}catch ( RemoteException e){
					e.printStackTrace();
				}
			}
		});
	}

}
