package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.recent.MsgHandlerUtils;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.unread.UnReadMsgGroupDispatcher;
import com.quatenix.share.AlbumActivity4Tryant;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Chat screen. Besides view events, it receives callbacks from the presenter, the emoji pages,
 * recording, album and picture screens, group notices and permission results.
 */
public class ChattingActivity2 extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ChatPresenterView, FaceDownloadAdapter.DownloadRefreshListener, CollectEmotionsInfoAc.DestroyCallback, Face01.EmojiSelectListener,Face02.EmojiSelectListener,Face03.EmojiSelectListener,Face04.EmojiSelectListener,Face05.EmojiSelectListener,Face06.EmojiSelectListener,Face07.EmojiSelectListener,FaceFragment.EmojiSelectListener, ChatMessageAdapter.NameLongPressListener,ChatPresenterHandler,GroupInfo2.ClearListener,ChatPresenterCallback,
ChatEventListener,RecordButton.RecordListener, AlbumActivity4Tryant.OnFinishListener,ControllerActivity.PictureUpdateListener,WsNoticeDispatcher.GroupChatCallback, EasyPermissions.PermissionCallbacks{
	private static final int REQUEST_CODE_PERMISSION = 200;
	public static final int DEFAULT_MAX_COUNT = 256;

	private ImageView ivVoice;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any single
	 * one.
	 */
	public static ChatStatusCallback chatListener;

	public static TextCallback textCallback;


	private LinearLayout layoutFace;

	private ImageView emotionImage;

	private ImageView ivAddMore;

	private LinearLayout layoutMore;
	private SendMsgPresenter presenter;

	protected ImageView attachButton;
	private String chatUserId;
	private String groupId;
	private ChatDao chatDao;
	private ImageView defaultFaceTab;
	private ImageView collectFaceTab;
	private LinearLayout bottomLayout;
	private Button sendButton;
	private EditText inputEditText;
	private ListView messageList;

	private int currentPage;
	protected ChatMessage currentMessage;

	private com.google.gson.e_2 gson;
	private SharePreferenceUtil spUtil;
	protected ProgressBar progressBar;
	private Bitmap bitmap;
	private static final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * Held weakly, so this static field does not by itself keep the registered listener reachable.
	 */
	public static WeakReference<RefreshCallback> refreshListenerRef;
	private boolean autoScroll = true;
	private boolean isScrollEnabled = true;
	private List<ChatMessage> messages = new ArrayList<>();
	private int pageIndex = 0;
	private int firstVisiblePosition = 0; /* 当前显示消息的第一个条目的索引 */
	/**
	 * Volatile because it is cleared inside listener callbacks rather than only in the scroll
	 * handler.
	 */
	private volatile boolean isBusy = false;   /* 正在执行加载数据的状态 */
	/* 最后一条消息是否可见 */
	protected boolean autoScroll2 = true;

	private void bindListViewListeners() {
		/* 绑定ListView的滚动事件 */
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE: { /* 当前滚动停止*/
						/* 当滚到最底部时, 滚动状态为 IDLE,与最底部接触向下滑动弹起（手势汇聚）,重置自动滚动条件 */
						autoScroll2 = messageList.getLastVisiblePosition() == messageList.getCount() - 1; // 滑到底部要满足两个条件：① 屏幕中最后可见到消息是集合中最后一条 ② 最后一个可见item的 最底部 的 坐标=最后一个item的最底部 的 坐标 + item的补白（padding）

						/*----------------------------------------- 滚动到底部下拉刷新逻辑： START -----------------------------------------*/
						/* 滚动到底部 */
						if (messageList.getLastVisiblePosition() == (messageList.getCount() - 1)) {
							Logger.d("ChattingActivity2", "================滚动到底部=================");
							// 要满足条件的才可以触发逻辑
							int v = messageList.getChildAt(messageList.getLastVisiblePosition() - messageList.getFirstVisiblePosition()).getBottom() + messageList.getPaddingBottom();
							int h = messageList.getHeight();
							if (v == h) {
								Logger.d("ChattingActivity2", "================最底部向下滑动，去请求离线离线消息=================");
								// This is an app-wide flag. While another unread pull is running,
								// no second offline fetch is started from here.
								if (!YjbApplication.getInstance().isGetUnReadMsgStaus) {
									Logger.d("devlog", "---非离线消息拉取过程中-------------拉取离线消息--------");
									loadOfflineMessages();
								} else {
									Logger.d("devlog", "---离线消息拉取过程中-------------不拉取离线消息--------");
								}
							}
						}
						/*----------------------------------------- 滚动到底部下拉刷新逻辑： END -----------------------------------------*/
						/*----------------------------------------- 滚动到顶部下拉刷新逻辑： START -----------------------------------------*/
						/* 未到底部时才检查是否滚动到顶部 */
						else if (messageList.getFirstVisiblePosition() == 0) {
							Logger.d("ChattingActivity2", "================滚动到顶部=================");
							// isBusy keeps one page load in flight at a time. pageIndex is
							// advanced before the query, so the first top-scroll asks for page 1.
							// If a load ends in the empty or failed-save branches, the next
							// attempt asks for the following page, not the same one.
							if (!isBusy) { /* 非下拉刷新状态,开启下拉刷新 */
								pageIndex ++;
								isBusy = true;
								Logger.d("ChattingActivity2", "非下拉刷新状态中,触发下拉刷新.....");

								// The DAO is created lazily for the current user the first time
								// this path needs it.
								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
								}
								// Asks for up to 10 ids of this chat's messages whose content is
								// not yet loaded, for the current page. A null or empty result
								// skips the network and reloads the page from the database.
								ArrayList<String> unHandledPicMsgs = YjbApplication.messageDao.queryUnloadedMsgIds(chatUserId, pageIndex, 10);
								if(unHandledPicMsgs!=null && unHandledPicMsgs.size()>0) {
									final ArrayList<String> msgIds = new ArrayList<>();
									final UnReadMsgGroupDispatcher dispatcher = new UnReadMsgGroupDispatcher(spUtil.getUserIdentifier(), unHandledPicMsgs, spUtil.getUserId(), "Android", "api/message.php");
									dispatcher.setOfflineListener(new UnReadMsgGroupDispatcher.OfflineListener() {
										@Override
										public void onOfflineMessages(final ArrayList<ChatMessage> off_msgs) {
											if (off_msgs != null && off_msgs.size() > 0) {
												// 两个操作：1.将拉取的离线消息写入数据库； 2.将拉取的离线消息显示在当前界面
												for (int i = 0, size = off_msgs.size(); i < size; i ++) {
													// Every fetched id is collected, including messages
													// already on screen. The database removal below then
													// covers all of them before they are saved again.
													msgIds.add(off_msgs.get(i).getMsgIdAlt());
												}
												// 去重
												List<ChatMessage> filter_message = new ArrayList<>();
												for (int i = 0, size = off_msgs.size(); i < size; i ++) {
													// Duplicate detection relies on ChatMessage
													// equality. Messages already in the list are not
													// added twice in memory.
													if (!ChattingActivity2.this.messages.contains(off_msgs.get(i))) {
														filter_message.add(off_msgs.get(i));
													}
												}
												ChattingActivity2.this.messages.addAll(filter_message);

												boolean saveFileOk = ThreadPoolUtils.runForBoolean(new Callable() {
													@Override
													public Object call() throws Exception {
														Boolean rs = false;
														try {
															Logger.d("ChattingActivity2", "============================================rs.SIZE====" + off_msgs.size());
															// Removal runs first and && short-circuits. If
															// removal fails, nothing is saved. Any exception
															// leaves rs false.
															rs = YjbApplication.messageDao.removeMessages(msgIds) &&
																	YjbApplication.messageDao.saveMessages((List) off_msgs);
														} catch (Exception e) {
															e.printStackTrace();
														}
														return rs;
													}
												});
												// The page is reloaded with the true flag only when
												// both removal and save succeeded. Otherwise the
												// busy flag is cleared so a later top-scroll can
												// retry.
												if (saveFileOk)
													loadMessages(pageIndex, true);
												else {
													isBusy = false;
												}
											} else {
												isBusy = false;
											}
										}
									});
									dispatcher.setErrorListener(new UnReadMsgGroupDispatcher.ErrorListener() {
										@Override
										public void onError(String error) {
											// On a fetch error the page is still loaded from local
											// data, with the false flag.
											loadMessages(pageIndex, false);
										}
									});
									dispatcher.loadUnReadMessages();
								}
								else {
									loadMessages(pageIndex, false);
								}
							} else {
								Logger.d("ChattingActivity2", "下拉刷新状态中,不触发.....");
							}
						}
						/*----------------------------------------- 滚动到顶部下拉刷新逻辑： END -----------------------------------------*/
					}
					break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Kept current on every scroll event, not only when scrolling stops.
				firstVisiblePosition = firstVisibleItem;
			}
		});
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = messageList.getItemAtPosition(position);
				// Set before the row type is checked, so it is raised even for rows that are not
				// ChatMessage items.
				YjbApplication.getInstance().longClickFlag = true;
				if (null != obj) {
					// getItemAtPosition can return null or other objects for rows outside the
					// adapter data. Only ChatMessage rows open a menu.
					if (obj instanceof ChatMessage) {
						currentMessage = (ChatMessage) obj;
						// The checks are independent, not else-if. Every flag that is true shows
						// its own menu, anchored on the view that matches that layout. The last
						// argument differs per message kind. Red packet, transfer and contact-card
						// rows all pass 13 to showDeleteMenu.
						if (currentMessage.isSending()) {
							TextView img_text = (TextView) view.findViewById(R.id.chat_send_content);
							MsgHandlerUtils.showContentMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,1);
						}
						if (currentMessage.isComing()) {
							TextView img_text = (TextView) view.findViewById(R.id.chat_from_content);
							MsgHandlerUtils.showContentMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,2);
						}
						if (currentMessage.isSendShareMsg()) {
							LinearLayout lin = (LinearLayout) view.findViewById(R.id.jumptoweb);
							lin.setClickable(true);
							lin.setLongClickable(true);
							lin.setFocusable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this,lin,currentMessage,ChattingActivity2.this,chatUserId,progressBar,3);
						}
						if (currentMessage.isShareMsgComing()) {
							LinearLayout lin = (LinearLayout) view.findViewById(R.id.jumptoweb2);
							lin.setClickable(true);
							lin.setLongClickable(true);
							lin.setFocusable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this,lin,currentMessage,ChattingActivity2.this,chatUserId,progressBar,4);
						}

						if (currentMessage.isPicMsgSend()) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_send_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,5);
						}
						if (currentMessage.isPicMsgCome()) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_from_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,6);
						}
						// Emotion pictures use the same view ids as photo and video messages, but
						// pass their own menu argument.
						if (currentMessage.isPicEmotionMsgSend) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_send_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,11);
						}
						if (currentMessage.isPicEmotionMsgCome) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_from_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,12);
						}


						if (currentMessage.isVideoMsgSend()) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_send_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showContentMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,7);
						}
						if (currentMessage.isVideoMsgCome()){
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_from_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showContentMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,8);
						}
						if (currentMessage.isVoiceMsgSend()){
							Logger.d("ChattingActivity2","----  voice MSG  SEND-----");
							FrameLayout mRlout = (FrameLayout) view.findViewById(R.id.recorder_length_send);
							mRlout.setLongClickable(true);
							mRlout.setFocusable(true);
							mRlout.setClickable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this, mRlout,currentMessage,ChattingActivity2.this,chatUserId,progressBar,9);
						}
						if (currentMessage.isVoiceMsgCome()){
							Logger.d("ChattingActivity2","----  voice MSG  COME-----");
							FrameLayout mRlout = (FrameLayout) view.findViewById(R.id.recorder_length_receive);
							mRlout.setLongClickable(true);
							mRlout.setFocusable(true);
							mRlout.setClickable(true);
							MsgHandlerUtils.showLongClickMenu(ChattingActivity2.this, mRlout,currentMessage,ChattingActivity2.this,chatUserId,progressBar,10);
						}
						if (currentMessage.isRedPkgSend()) {
							Logger.d("ChattingActivity2","----  发送红包-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.send_red_pkg);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isRedPkgComing()) {
							Logger.d("ChattingActivity2","----  接收红包-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.receive_red_pkg);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isTransMoneySend) {
							Logger.d("ChattingActivity2","---- 发送转账-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.transfer_send);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isTransMoneyRecv) {
							Logger.d("ChattingActivity2","----  接收转账-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.transfer_from);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.mShareContact2FriendSend) {
							Logger.d("ChattingActivity2","---- 发送名片-----");
							LinearLayout sendRecom = (LinearLayout)view.findViewById(R.id.lin_send_recom);
							sendRecom.setLongClickable(true);
							sendRecom.setFocusable(true);
							sendRecom.setClickable(true);
							MsgHandlerUtils.showDeleteMenu(ChattingActivity2.this, sendRecom, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage. mShareContact2FriendCome) {
							Logger.d("ChattingActivity2","---- 接收名片-----");
							LinearLayout fromRecom = (LinearLayout)view.findViewById(R.id.lin_from_recom);
							fromRecom.setLongClickable(true);
							fromRecom.setFocusable(true);
							fromRecom.setClickable(true);
							MsgHandlerUtils.showDeleteMenu(ChattingActivity2.this, fromRecom, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isMusicMsgSend){
							LinearLayout mRlout = (LinearLayout) view.findViewById(R.id.lin_send_music);
							mRlout.setLongClickable(true);
							mRlout.setFocusable(true);
							mRlout.setClickable(true);
							MsgHandlerUtils.showAudioMenu(ChattingActivity2.this, mRlout,currentMessage,ChattingActivity2.this,chatUserId,progressBar,15);
						}
						if (currentMessage.isMusicMsgCome){
							LinearLayout mRlout = (LinearLayout) view.findViewById(R.id.lin_from_music);
							mRlout.setLongClickable(true);
							mRlout.setFocusable(true);
							mRlout.setClickable(true);
							MsgHandlerUtils.showAudioMenu(ChattingActivity2.this, mRlout,currentMessage,ChattingActivity2.this,chatUserId,progressBar,16);
						}
					}
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * Callback with a single close notification.
	 */
	public interface ActionCallback {
		void onClose();
	}

	/**
	 * Notified when a message is added to or removed from the conversation.
	 */
	public interface MessageListener {
		void onMessageAdded(ChatMessage message);
		void onMessageRemoved(ChatMessage message);
	}

	/**
	 * Single refresh notification, held through refreshListenerRef.
	 */
	public interface RefreshCallback {
		void onRefresh();
	}

	/**
	 * Receives a string result through the static textCallback field.
	 */
	public interface TextCallback {
		void onResult(String msg);
	}
}
