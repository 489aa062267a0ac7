/*
 * Runs a group chat screen. It loads the stored messages for the group id in the launch intent
 * into one shared list, shows them through a ChatMessageAdapter, and sends text, voice, picture,
 * video, emoji, trade and system messages. A send builds a local ChatMessage with buildMessage,
 * appends it, uploads any files, then posts it through a SendMsgPresenter4Many and through the
 * bound message service. Either onMessageSent or markMessageFailed then moves the entry to the end
 * and updates storage and the static messageListener. Incoming rows arrive through
 * GroupMessageReceiver and IpcMessageListener and pass through appendMessage, which parks them in
 * pendingMessages while isBusy marks a page load in progress. Withdrawals run through the notice
 * dispatcher callbacks and DelMsgPresenter, with isPaused, pendingId and deleteMsgId telling
 * onSuccess(String) which side started them.
 */
package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.log.Logger;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.adapter.GridPagerAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetListPresenter;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.ImSendMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadEmotionImagePresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.redpacket.GiveRedPacketActivity;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.CategoryItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.video.VideoRecordActivity;
import com.syvevel.im.voice.AudioRecorder;
import com.quatenix.share.AlbumActivity4Tryant;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.draft.DraftInfo;
import com.syvevel.im.utils.EmojiManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import com.syvevel.im.Presenter.Im.recent.MsgHandlerUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.unread.UnReadMsgGroupDispatcher;
import java.util.concurrent.Callable;
import android.os.AsyncTask;
import android.os.RemoteException;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.unread.AckUnlineMsgSender;
import java.util.HashSet;
import java.util.Set;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import com.syvevel.im.module.emotions.ChattingFaceDownloadAc;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.VibratorUtils;
import com.quatenix.share.BitmapLoader;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.json.JsonHelper;
import com.syvevel.newpage.MainActivity2;
import id.zelory.compressor.Compressor;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Date;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.widget.Toast;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import com.syvevel.im.MyFragmentPagerAdapter;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import android.os.IBinder;
import com.syvevel.im.Presenter.GetOrderByGroupPresenter;
import com.syvevel.im.Presenter.view.GetOrderByGroupCallback;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.module.wallet.securedtransaction.TransactionDetailActivity;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.BinderPool;
import com.syvevel.request.EmojiListFetcher;
import android.util.Log;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.unread.UnReadMsgPersonalDispatcher;

public class ChattingActivity2 extends FragmentActivity implements
        Face01.EmojiSelectListener, Face02.EmojiSelectListener,
        Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener,
        Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener,
        RecordButton.RecordListener, ChatPresenterView, ChatEventListener,
        ChatPresenterCallback, ChatPresenterHandler,
        GroupInfo2.ClearListener,
        ChatMessageAdapter.NameLongPressListener,
        CollectEmotionsInfoAc.DestroyCallback,
        WsNoticeDispatcher.GroupChatCallback,
        ControllerActivity.PictureUpdateListener,
        AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ChattingActivity2";
    private static final int PERMISSION_REQUEST_CODE = 1;
    private ImageView pageDot1;
    private ImageView pageDot2;
    private TextView tvTransactionWarn;//交易警告
    /**
     * Request code for VideoRecordActivity, which is started from the "more" grid.
     * onActivityResult case 200 reads its "path" extra as the recorded video and sends it with
     * mediaType 1.
     */
    private static final int REQUEST_CODE_PERMISSION = 200;

    /**
     * Holds the "tag" launch extra, or an empty string when it is absent. handleIntentTag switches
     * on it once during onCreate to send a trade card or a system line; a blank value sends
     * nothing.
     */
    private String tagValue = "";
    private HashMap<String,String> extraParams;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions. It then calls onPermissionsGranted or
        // onPermissionsDenied, and reruns any @AfterPermissionGranted method whose request code
        // matches and whose permissions are now all held.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * No work is done on grant. EasyPermissions reruns the annotated request methods instead, and
     * the more panel attaches a recorder the next time it opens with RECORD_AUDIO held.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Nothing is done on denial. The record button keeps whatever recorder it had, and the more
     * button asks again each time it opens the panel without RECORD_AUDIO.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Asks for microphone and storage access under request code 0, with the voice-recording
     * rationale. Because of the annotation, EasyPermissions calls this method again once both are
     * granted. By then hasPermissions is true, so the rerun does nothing further.
     */
    @AfterPermissionGranted(0)
    private void requestRecordPermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.voice_recording),
                    0, perms);
        }
    }

    /**
     * Same pattern for camera and storage access under request code 1, with the open-camera
     * rationale. A rerun after the grant finds both permissions held and returns without asking.
     */
    @AfterPermissionGranted(1)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.open_camera),
                    1, perms);
        }
    }

    private static final int REQUEST_CODE_ALBUM = 34;
    /**
     * Open/closed toggle for the more panel. True means the next tap on the more button opens the
     * panel and sets this to false, and the following tap closes it and sets it back. A tap on the
     * face button also resets it to true. It is separate from autoScroll2, which is recomputed
     * each time scrolling stops and tells appendMessage and reloadMessages whether the newest row
     * is on screen.
     */
    private boolean autoScroll = true;

	/* 最后一条消息是否可见 */
    protected boolean autoScroll2 = true;
	// set when this client started the withdrawal itself
	private boolean isPaused = false;

	/**
	 * Installs two listeners on the message list. The scroll listener acts only when scrolling
	 * stops: at the very bottom it may start an offline fetch, and at the top it loads the next
	 * older page, guarded by isBusy. The long-click listener opens a menu chosen by message kind.
	 * It is called once from initSendButton, after initViews has bound messageList. A ListView
	 * keeps a single scroll listener, so this one takes the place of the image-loader pause
	 * listener that initViews set.
	 */
	private void bindListViewListeners() {
		/* 绑定ListView的滚动事件 */
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// Both load paths run only when the list comes to rest, so one fling past the
					// top or bottom triggers at most one check.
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
								// loadOfflineMessages sets isGetUnReadMsgStaus and its listeners
								// clear it, so repeated bottom pulls during a fetch do not start
								// another one. onCreate resets it to false.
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
							// The top pull is reached only when the bottom check above fails. A
							// list short enough to show its first and last row at once therefore
							// takes the bottom branch.
							Logger.d("ChattingActivity2", "================滚动到顶部=================");
							// isBusy lets only one top pull run at a time. It is released by
							// releaseBusyAndFlushPending or by the finally block in showMessages,
							// and while it is set appendMessage parks incoming messages. pageIndex
							// is raised first, so the first pull asks for page 1.
							if (!isBusy) { /* 非下拉刷新状态,开启下拉刷新 */
								pageIndex ++;
								isBusy = true;
								Logger.d("ChattingActivity2", "非下拉刷新状态中,触发下拉刷新.....");

								// The shared static message DAO can still be null here. It is
								// created on demand for the logged-in user; the same guard comes
								// before most DAO calls in the class.
								if (YjbApplication.messageDao == null) {
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
								}
								// Asks the DAO for ids on this page (10 rows per page) whose
								// content still has to be fetched from the server. If there are
								// any, they are fetched before the page is shown; otherwise the
								// page is read straight from storage.
								ArrayList<String> unHandledPicMsgs = YjbApplication.messageDao.queryUnloadedMsgIds(chatUserId, pageIndex, 10);
								if(unHandledPicMsgs!=null && unHandledPicMsgs.size()>0) {
									final ArrayList<String> msgIds = new ArrayList<>();
									final UnReadMsgGroupDispatcher dispatcher = new UnReadMsgGroupDispatcher(spUtil.getUserIdentifier(), unHandledPicMsgs, spUtil.getUserId(), "Android", "api/message.php");
									// On success the fetched messages replace their stored copies.
									// The ids of the fetched rows are collected, the matching
									// stored rows removed, and the fetched messages saved, before
									// the page is read back from storage.
									dispatcher.setOfflineListener(new UnReadMsgGroupDispatcher.OfflineListener() {
										@Override
										public void onOfflineMessages(final ArrayList<ChatMessage> off_msgs) {
											if (off_msgs != null && off_msgs.size() > 0) {
												// 两个操作：1.将拉取的离线消息写入数据库； 2.将拉取的离线消息显示在当前界面
												for (int i = 0, size = off_msgs.size(); i < size; i ++) {
													msgIds.add(off_msgs.get(i).getMsgIdAlt());
												}
												// 去重
												List<ChatMessage> filter_message = new ArrayList<>();
												for (int i = 0, size = off_msgs.size(); i < size; i ++) {
													// contains relies on ChatMessage.equals, so a
													// fetched message equal to one already on screen is
													// not added a second time.
													if (!ChattingActivity2.this.messages.contains(off_msgs.get(i))) {
														filter_message.add(off_msgs.get(i));
													}
												}
												// The fetched rows enter the shared list before
												// storage is updated. The reload below merges by
												// msgIdAlt, so they are not doubled when the page is
												// read back.
												ChattingActivity2.this.messages.addAll(filter_message);

												// Remove and save run inside
												// ThreadPoolUtils.runForBoolean, and its boolean
												// picks the next step. Because of &&, the save is
												// skipped when the removal reports false, and any
												// exception makes the result false.
												boolean saveFileOk = ThreadPoolUtils.runForBoolean(new Callable() {
													@Override
													public Object call() throws Exception {
														Boolean rs = false;
														try {
															Logger.d("ChattingActivity2", "============================================rs.SIZE====" + off_msgs.size());
															rs = YjbApplication.messageDao.removeMessages(msgIds) &&
																	YjbApplication.messageDao.saveMessages((List) off_msgs);
														} catch (Exception e) {
															e.printStackTrace();
														}
														return rs;
													}
												});
												// A good save reloads the page, and showMessages
												// clears isBusy when it is done. A failed save or an
												// empty fetch only releases isBusy and replays the
												// messages parked meanwhile, so no older rows
												// appear.
												if (saveFileOk)
													loadMessages(pageIndex, true);
												else {
													releaseBusyAndFlushPending();
												}
											} else {
												releaseBusyAndFlushPending();
											}
										}
									});
									dispatcher.setErrorListener(new UnReadMsgGroupDispatcher.ErrorListener() {
										@Override
										public void onError(String error) {
											// A fetch error still shows the page from local
											// storage; that load clears isBusy when it ends.
											loadMessages(pageIndex, false);
										}
									});
									dispatcher.loadUnReadMessages();
								}
								else {
									// Nothing to fetch, so this page is read from storage; that
									// load clears isBusy in its finally block.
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
				// Updated on every scroll callback with the index of the first row on screen.
				firstVisiblePosition = firstVisibleItem;
			}
		});
		// A long press opens a menu chosen by message kind. The row is stored in currentMessage
		// for the menu actions, and the global longClickFlag is set before any menu opens. Each
		// kind is tested with its own if, so a message with several kind flags set opens several
		// menus. The anchor is a view inside the row, found by id, and the trailing int passed to
		// MsgHandlerUtils differs per kind, with several kinds sharing 13. Returning true consumes
		// the press, so no item click follows.
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = messageList.getItemAtPosition(position);
				YjbApplication.getInstance().longClickFlag = true;
				if (null != obj) {
					if (obj instanceof ChatMessage) {
						currentMessage = (ChatMessage) obj;
						// Text rows: the outgoing one anchors on the send-side content view with
						// kind 1, the incoming one on the receive-side view with kind 2.
						if (currentMessage.isSendMsg()) {
							TextView img_text = (TextView) view.findViewById(R.id.chat_send_content);
							MsgHandlerUtils.showTextMenuAlt(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,1);
						}
						if (currentMessage.isComing()) {
							TextView img_text = (TextView) view.findViewById(R.id.chat_from_content);
							MsgHandlerUtils.showTextMenuAlt(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,2);
						}
						// Shared-link rows anchor on the link container. Like the image and media
						// anchors below, it is made clickable, long-clickable and focusable before
						// the menu is attached.
						if (currentMessage.isSendShareMsg()) {
							LinearLayout lin = (LinearLayout) view.findViewById(R.id.jumptoweb);
							lin.setClickable(true);
							lin.setLongClickable(true);
							lin.setFocusable(true);
							MsgHandlerUtils.showShareMenu(ChattingActivity2.this,lin,currentMessage,ChattingActivity2.this,chatUserId,progressBar,3);
						}
						if (currentMessage.isShareMsgComing()) {
							LinearLayout lin = (LinearLayout) view.findViewById(R.id.jumptoweb2);
							lin.setClickable(true);
							lin.setLongClickable(true);
							lin.setFocusable(true);
							MsgHandlerUtils.showShareMenu(ChattingActivity2.this,lin,currentMessage,ChattingActivity2.this,chatUserId,progressBar,4);
						}

						// Pictures and picture emoticons share the same image view ids; only the
						// kind number passed on differs (5 and 6 against 11 and 12).
						if (currentMessage.isPicMsgSend()) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_send_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showPictureMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,5);
						}
						if (currentMessage.isPicMsgCome()) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_from_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showPictureMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,6);
						}
						if (currentMessage.isPicEmotionMsgSend) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_send_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showPictureMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,11);
						}
						if (currentMessage.isPicEmotionMsgCome) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_from_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showPictureMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,12);
						}


						// Video rows anchor on the same image view ids as pictures but use
						// showVideoMenu with kinds 7 and 8.
						if (currentMessage.isVideoMsgSend()) {
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_send_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showVideoMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,7);
						}
						if (currentMessage.isVideoMsgCome()){
							ImageView img_text = (ImageView) view.findViewById(R.id.chat_from_img_video);
							img_text.setLongClickable(true);
							img_text.setFocusable(true);
							img_text.setClickable(true);
							MsgHandlerUtils.showVideoMenu(ChattingActivity2.this, img_text, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,8);
						}
						// Voice rows anchor on the frame that shows the recording length and use
						// showLinkMenu with kinds 9 and 10.
						if (currentMessage.isVoiceMsgSend()){
							Logger.d("ChattingActivity2","----  voice MSG  SEND-----");
							FrameLayout mRlout = (FrameLayout) view.findViewById(R.id.recorder_length_send);
							mRlout.setLongClickable(true);
							mRlout.setFocusable(true);
							mRlout.setClickable(true);
							MsgHandlerUtils.showLinkMenu(ChattingActivity2.this, mRlout,currentMessage,ChattingActivity2.this,chatUserId,progressBar,9);
						}
						if (currentMessage.isVoiceMsgCome()){
							Logger.d("ChattingActivity2","----  voice MSG  COME-----");
							FrameLayout mRlout = (FrameLayout) view.findViewById(R.id.recorder_length_receive);
							mRlout.setLongClickable(true);
							mRlout.setFocusable(true);
							mRlout.setClickable(true);
							MsgHandlerUtils.showLinkMenu(ChattingActivity2.this, mRlout,currentMessage,ChattingActivity2.this,chatUserId,progressBar,10);
						}
						// Red packets and money transfers use showImageDeleteMenu with kind 13.
						// The contact cards further down also pass 13 but anchor on a LinearLayout
						// and use showDeleteMenu.
						if (currentMessage.isRedPkgSend()) {
							Logger.d("ChattingActivity2","----  发送红包-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.send_red_pkg);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showImageDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isRedPkgComing()) {
							Logger.d("ChattingActivity2","----  接收红包-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.receive_red_pkg);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showImageDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isTransMoneySend) {
							Logger.d("ChattingActivity2","---- 发送转账-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.transfer_send);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showImageDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
									chatUserId, progressBar,13);
						}
						if (currentMessage.isTransMoneyRecv) {
							Logger.d("ChattingActivity2","----  接收转账-----");
							ImageView imageView = (ImageView)view.findViewById(R.id.transfer_from);
							imageView.setLongClickable(true);
							imageView.setFocusable(true);
							imageView.setClickable(true);
							MsgHandlerUtils.showImageDeleteMenu(ChattingActivity2.this, imageView, currentMessage, ChattingActivity2.this,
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
						// Music rows anchor on their LinearLayout and use showAudioMenu with kinds
						// 15 and 16.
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
				return true;
			}
		});
	}

    /**
     * Index into faceAdapters for the default emoji pager. That pager has a blank page at each
     * end, so initFacePager stores the position minus one here, and onItemClick reads it to find
     * the adapter behind a tapped cell.
     */
    private int currentPageIndex = 0;

    private ImageView ivVoice;

    private ImageView emotionImage;
    private static final int REQUEST_CODE_FACE = 33;
    /**
     * 是否已经初始化表情面板小点
     */
    private boolean dotsInitialized = false;
    /**
     * True while an older page is being loaded for the top pull. It is volatile because listener
     * callbacks read and write it as well as the UI thread.
     */
    private volatile boolean isBusy = false;
    private ArrayList<ChatMessage> msgQueue = new ArrayList<>();


    /**
     * Send presenters that onDestroy cancels before it clears the list and drops it.
     */
    private ArrayList<SendMsgPresenter4Many> sendQueue = new ArrayList<>();
    /**
     * sendVoice and sendMediaMessage add each upload task here after calling uploadFiles(), so
     * that onDestroy can cancel any upload still running.
     */
    private ArrayList<UploadFilesPresenterWithListeners> uploadTasks = new ArrayList<>();
    /**
     * Open/closed toggle for the default emoji panel. True means the next tap on the face button
     * builds and opens the panel and sets this to false; the following tap closes it. A tap on the
     * more button resets it to true.
     */
    private boolean isScrollEnabled = true;
	/**
	 * The list object shared with messages, which is initialised from this field further down. The
	 * withdrawal code uses this name and the rest of the class uses messages, but both change the
	 * one list that chatAdapter shows.
	 */
	private List<ChatMessage> data = new ArrayList<>();

    /**
     * faceListener gets onCallbackData for each tapped emoji cell that carries non-empty text,
     * before the span is appended to the input box.
     */
    public void setFaceListener(ChatCallback listener) {
        this.faceListener = listener;
    }

    /**
     * Callback set through setFaceListener; onCallbackData receives the StatusInfo of a tapped
     * emoji cell.
     */
    public interface ChatCallback {
        void onCallbackDone();
        void onCallbackData(StatusInfo data);
    }

    @Override
    public void onError(String msg) {
        // A "sendError" reply shows a fixed withdrawal-failed toast. Any other reply is read as
        // JSON and its "message" field is shown. On that path, and when parsing throws, the
        // chatController reference set by onGroupRevokeFailed is dropped.
        try {
            if (!TextUtils.isEmpty(msg)&&msg.equals("sendError")){
                Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.revoke_msg_fail), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this.getApplicationContext(), JsonHelper.getString2(msg, "message"), Toast.LENGTH_SHORT).show();
                if (chatController!=null){
                    chatController = null;
                }
            }
        } catch (Exception e) {
            if (chatController!=null){
                chatController = null;
            }

            Logger.log("ChattingActivity2", e.toString());
        }

    }

    /**
     * The listener is held through a WeakReference, so the caller must keep its own strong
     * reference. Once the listener is collected, removeMessage skips the refresh call.
     */
    public static void setRefreshListener(RefreshCallback refreshListener) {
        // 使用弱引用持有 Callback
        refreshListenerRef = new WeakReference<>(refreshListener);
    }

    /**
     * Removes one message from the screen, refreshes the adapter and the optional refresh
     * listener, then reports the new last message to messageListener by the same rule as
     * updateLastMessage. Any exception is caught and logged.
     */
    @Override
    public void removeMessage(ChatMessage chatMessage) {
        try {
            messages.remove(chatMessage);
            chatAdapter.notifyDataSetChanged();
            if (refreshListenerRef!=null && refreshListenerRef.get() != null){
                refreshListenerRef.get().onRefresh();
            }
            Logger.log("ChattingActivity2","----refreshUi  ---");

            if (messages.size()>0){
                if (messageListener!=null){
                    ChatMessage lastMsg = messages.get(messages.size()-1);
                    // System notices (withdrawn message, red packet taken, group-built tips) are
                    // not reported as the last message.
                    if (!lastMsg.isRevocationMsg()&&!lastMsg.isGetRedPkg()&&!lastMsg.isGetRedPkgTipsCome()&&!lastMsg.isGetBuildGroupTipsSend&&!lastMsg.isGetBuildGroupTipsCome) {
                        // Rows this user sent go to onMessageRemoved and all other rows to
                        // onMessageAdded, so messageListener receives the two cases through
                        // different calls.
                        if (!lastMsg.isSending()&&!lastMsg.isRedPkgSend() && !lastMsg.isPicMsgSend() && !lastMsg.isSendShareMsg()
                                && !lastMsg.isVideoMsgSend() &&!lastMsg.isVoiceMsgSend() && !lastMsg.isPicEmotionMsgSend
                                && !lastMsg.isTransMoneySend &&!lastMsg.mShareContact2FriendSend &&!lastMsg.isExtraMsgSend) {
                            messageListener.onMessageAdded(lastMsg);
                        }else {
                            messageListener.onMessageRemoved(lastMsg);
                        }
                    }
                }

            }else {
                // 没有消息了 清除占位符
                if (messageListener!=null){
                    // With no rows left the listener still gets a call: a placeholder with empty
                    // content dated now, which is never added to the list.
                    messageListener.onMessageRemoved(buildPlaceholderMessage("",(String)null));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ChattingActivity2",e.toString());
        }
    }

    /**
     * Reports the current last message to messageListener without changing the list. It is called
     * when the input box is emptied while a draft exists and after the history is cleared. An
     * empty list sends an empty placeholder dated now to onMessageRemoved.
     */
    private void updateLastMessage(){
        if (messages.size()>0){
            if (messageListener!=null){
                ChatMessage lastMsg = messages.get(messages.size()-1);
                if (!lastMsg.isRevocationMsg()&&!lastMsg.isGetRedPkg()&&!lastMsg.isGetRedPkgTipsCome()&&!lastMsg.isGetBuildGroupTipsSend&&!lastMsg.isGetBuildGroupTipsCome) {
                    // The outgoing test here also covers isExtraMsgSend. A matching row goes to
                    // onMessageRemoved and any other row to onMessageAdded.
                    if (!lastMsg.isSending()&&!lastMsg.isRedPkgSend() && !lastMsg.isPicMsgSend() && !lastMsg.isSendShareMsg()
                            && !lastMsg.isVideoMsgSend() &&!lastMsg.isVoiceMsgSend() && !lastMsg.isPicEmotionMsgSend
                            && !lastMsg.isTransMoneySend &&!lastMsg.mShareContact2FriendSend &&!lastMsg.isExtraMsgSend) {
                        messageListener.onMessageAdded(lastMsg);
                    }else {
                        messageListener.onMessageRemoved(lastMsg);
                    }
                }
            }

        }else {
            // 没有消息了 清除占位符
            if (messageListener!=null){
                messageListener.onMessageRemoved(buildPlaceholderMessage("",(String)null));
            }

        }
    }

    /**
     * 构造一条只交给回调使用的占位消息，不加入消息列表。
     * @param id
     * @param time
     * @return
     */
    private ChatMessage buildPlaceholderMessage(String id, String time) {
        // buildMessage type "1" puts its second argument into the text, so id becomes the
        // placeholder's content. onDestroy passes the draft label followed by the draft text, and
        // the empty-list paths pass an empty string.
        ChatMessage chatMessage = buildMessage("1", id, null, null,null,null);
        chatMessage.setSending(true);
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // time is epoch milliseconds as text. It is formatted to whole seconds and parsed back, so
        // milliseconds are dropped: a time ending in 999 ms gives the same date as one ending in
        // 000. Text that is not a number throws NumberFormatException, which is caught, and the
        // date buildMessage set from the current clock stays.
        if (time!=null){
            try {
                Date date = format.parse(format.format(Long.valueOf(time)));
                chatMessage.setDate(date);
                chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Without a time the current clock is used, rounded down to the second the same way.
            try {
                Date date = format.parse(format.format(Long.valueOf(System.currentTimeMillis())));
                chatMessage.setDate(date);
                chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Marks the placeholder as a group message from the current user, sent and read, matching
        // what onMessageSent gives a real sent message.
        chatMessage.setType(2);
        chatMessage.setMsgId(userPrefs.getUserId());
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        return chatMessage;
    }

    /**
     * 发送录音
     * @param recordTime
     * @param audioUrl
     */
    @Override
    public void sendVoice(String recordTime, String audioUrl) {
        // Voice flow, entered from the record button's callback. The message shows at once, the
        // file uploads, then the send goes out. buildMessage type "3" keeps recordTime in the
        // image field and the local audio path in the real-image field. On upload success the
        // message is marked sent and no longer sending and is posted with the uploaded path. An
        // upload or send failure moves it to the end as failed through markMessageFailed.
        try {

            // audioRecorder is released at the start and again on any exception.
            if (audioRecorder!=null){
                audioRecorder = null;
            }

            Logger.log("ChattingActivity2","录音文件---"+audioUrl);
            Logger.log("ChattingActivity2","录音文件长度---"+recordTime);
            final ChatMessage message = buildMessage("3", null, recordTime, audioUrl,null,null);
            message.setVoiceMsgSend(true);
            messages.add(message);
            // Each send builds a new adapter over the list and jumps to the newest row, which is
            // this message.
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);

            ArrayList<String> listPath = new ArrayList<>();
            listPath.add(audioUrl);
            // Uploads the single audio file; the listener receives its stored path at index 0.
            UploadFilesPresenterWithListeners uploadtaskjson = new UploadFilesPresenterWithListeners(null, null,
                    listPath,userPrefs.getUserId(),"Android", "http://api.example/api/file.php");
            uploadtaskjson.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> paths) {
                    message.setMsgSendStatus(true);
                    message.setMsgSending(false);
                    Logger.log("ChattingActivity2","录音文件---"+paths.get(0));
                    // The presenter is built with the same fields and given callbacks: success
                    // goes to onMessageSent, which swaps in the server id and time, and failure
                    // goes to markMessageFailed. The stored path is sent with the http scheme
                    // added in front, and getImage() carries the recording length.
                    new SendMsgPresenter4Many(
                            null,
                            null,
                            null,
                            userPrefs.getUserIdentifier(),
                            chatUserId,
                            2,
                            message.getMessage(),
                            message.getImage(),
                            "http://"+paths.get(0),
                            "3",
                            "",
                            "",
                            "",
                            userPrefs.getUserId(),
                            "Android",
                            "api/message.php"
                    ).setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                        @Override
                        public void onSuccess(String storyInfo) {
                            onMessageSent(storyInfo,message);
                            Logger.log("ChattingActivity2","录音文件--1-");

                        }

                        @Override
                        public void onError(String msg) {
                            markMessageFailed(message);
                            Logger.log("ChattingActivity2","录音文件---");
                        }
                    });
                    // The same message also goes to the bound service, argument by argument. Its
                    // reply comes back through IpcMessageListener.receiveMessageFrom, which routes
                    // to onMessageSent or markMessageFailed.
                    sendMessageViaService(
                            userPrefs.getUserIdentifier(),
                            chatUserId,
                            2,
                            message.getMessage(),
                            message.getImage(),
                            "http://"+paths.get(0),
                            "3",
                            "",
                            "",
                            "",
                            userPrefs.getUserId(),
                            "Android",
                            "api/message.php",message);
                }

                @Override
                public void onError(String msg) {
                    markMessageFailed(message);
                }
            });
            uploadtaskjson.uploadFiles();
            // Kept so that onDestroy can cancel the upload if the screen closes first.
            uploadTasks.add(uploadtaskjson);
        } catch (Exception e) {
            if (audioRecorder!=null){
                audioRecorder = null;
            }
            Logger.log("ChattingActivity2",e.toString());
        }
    }

    /**
     * 发送表情图片信息
     *
     */
    private void sendEmotion(String fileLocalPath, final String msgBody) {

        // Emoji messages skip the upload step: the path already names a stored file, and
        // buildMessage type "101" and the send both put the http scheme in front of it. Results
        // are handled as for voice, through onMessageSent or markMessageFailed.
        try {
            final ChatMessage message = buildMessage("101", null, fileLocalPath, null,null,null);
            message.isPicEmotionMsgSend = true;
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);

            messageList.setSelection(messages.size() - 1);

            new SendMsgPresenter4Many(
                    null,
                    null,
                    null,
                    userPrefs.getUserIdentifier(),
                    chatUserId,
                    2,
                    message.getMessage(),
                    "http://"+fileLocalPath,
                    "",
                    "101",
                    "",
                    "",
                    "",
                    userPrefs.getUserId(),
                    "Android",
                    "api/message.php"
            ).setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String storyInfo) {
                    onMessageSent(storyInfo,message);
                }

                @Override
                public void onError(String msg) {
                    markMessageFailed(message);
                }
            });
            sendMessageViaService(
                    userPrefs.getUserIdentifier(),
                    chatUserId,
                    2,
                    message.getMessage(),
                    "http://"+fileLocalPath,
                    "",
                    "101",
                    "",
                    "",
                    "",
                    userPrefs.getUserId(),
                    "Android",
                    "api/message.php",message);

        } catch (Exception e) {
            Logger.log("ChattingActivity2",e.toString());
        }

    }

    /**
     * Turns a locally built message into the sent one. It acts only if the message is still in the
     * list. It removes the message and adds it again at the end, so it sits after anything that
     * arrived while it was in flight. From the reply JSON it takes data.message_id as the new
     * msgIdAlt and data.create_time, in seconds, as the date.
     */
    private void onMessageSent(String storyInfo,ChatMessage message) {
        if (messages.contains(message)){
            messages.remove(message);
            // Until now msgIdAlt held the millisecond stamp from buildMessage; from here on it
            // holds the server's message_id.
            message.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(storyInfo, "data"), "message_id")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = message.getDate();
            try {
                // create_time is in seconds, hence the * 1000L: "12" becomes 12000 ms. The
                // format-and-parse round trip drops anything finer than a second. A missing or
                // non-numeric create_time is caught here, and the local date from buildMessage
                // stays.
                date = format.parse(format.format(Long.valueOf(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(storyInfo, "data"), "create_time")) * 1000L)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            message.setDate(date);
            message.setType(2);
            message.setMsgId(userPrefs.getUserId());
            try {
                message.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
            } catch (NumberFormatException | java.text.ParseException e) {
                e.printStackTrace();
            }
            message.setMsgSendStatus(true);
            message.setMsgSending(false);
            // Passes the group id and the new server id to GroupMsgUtils before the message is
            // stored.
            GroupMsgUtils.sendGroupMessage(chatUserId, message.getMsgIdAlt());
            messages.add(message);
            message.setReaded(true);
            if (YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),userPrefs.getUserId());
            }
            // Stored under the server's id unless the store already holds it (as the one-to-one
            // chat stores its sent messages).
            if (YjbApplication.messageDao.canSaveMessage(userPrefs.getUserId(),message)) {
                YjbApplication.messageDao.saveMessage(userPrefs.getUserId(),message);
            }
            // Rebuilds the adapter over the reordered list and jumps to the end.
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size()-1);
            // The input box is cleared on every successful send, media sends included.
            inputEditText.setText("");
            // messageListener hears about a sent message through onMessageRemoved, the call this
            // class uses for this user's outgoing rows.
            if (messageListener!=null){
                Logger.log("ChattingActivity2","发消息聊天界面回调---------刷新消息列表");
                messageListener.onMessageRemoved(message);
            }

        }
    }

    /**
     * Marks a send as failed and moves the message to the end of the list. It does not check
     * membership first; a message that is not listed is simply added. The stored copy is updated
     * only when the DAO already holds it, so a message that was never saved stays in memory only.
     */
    private void markMessageFailed(ChatMessage message) {
        messages.remove(message);
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        messages.add(message);
        message.setReaded(true);
        message.setMsgId(userPrefs.getUserId());

        if (YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),userPrefs.getUserId());
        }
        if (YjbApplication.messageDao.containsMessage(userPrefs.getUserId(),message)) {
            YjbApplication.messageDao.updateMessage(userPrefs.getUserId(),message);
        }
        // Same redraw as on success: a new adapter, a jump to the end, the input cleared, and the
        // listener told through onMessageRemoved.
        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size()-1);
        inputEditText.setText("");
        if (messageListener!=null){
            Logger.log("ChattingActivity2","发消息聊天界面回调---------刷新消息列表");
            messageListener.onMessageRemoved(message);
        }


    }

	/**
	 * Called when the notice channel confirms this user's withdrawal of msgId. The work is posted
	 * to the UI thread because it touches views. It starts the server-side delete, then replaces
	 * the original row in the shared list with a "withdrawn" notice, stores the notice and updates
	 * the conversation. When the DAO's markWithdrawn returns false nothing changes locally.
	 */
	@Override
	public void onGroupRevokeSucceeded(final String msgId) {
		try {
			ChattingActivity2.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String groupName = null;
					// onSuccess(String) reads this flag to skip the local withdrawal already done
					// here, so it is set before the delete request starts.
					isPaused = true;

					// onSuccess(String) sends the withdrawal notice for this id.
					pendingId = msgId;
					// Kept in a field so onSuccess(String) can clear it once the result is
					// handled.
					chatController2 = new DelMsgPresenter(ChattingActivity2.this,msgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
					chatController2.delMsg();

					Logger.debug("ChattingActivity2","----ws del msg notice Success then del msg at local ws撤销消息发送成功 同时删除服务器上的消息---");
					//检查群聊数组中是否包含该msgId
					ChatMessage		message = null;
					// Searches the shared list for the first row whose msgIdAlt equals msgId;
					// message stays null when that row is not loaded on screen.
					for(ChatMessage message2 : data)
					{
						if(message2.getMsgIdAlt().equals(msgId))
						{
							message = message2;
							Logger.debug("ChattingActivity2", "被撤销的消息----"+message);
							break;
						}
					}

					if(YjbApplication.messageDao == null){
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// Stored details of the original message. Only the group head and group name
					// go into the notice; the other values are logged. A null map leaves the head
					// null.
					HashMap<String, String> map = YjbApplication.messageDao.getMessageInfo(msgId);
					String groupHead;
					if (map != null){
						String userName = map.get("user_name");
						String nickName = map.get("nick_name");
						String friendMark = map.get("friend_mark");
						String toUserId = map.get("toUserId");
						String froUserId = map.get("froUserId");
						groupHead = map.get("group_head");
						String headImg = map.get("headImg");
						groupName = map.get("group_name");
						Logger.debug("ChattingActivity2", "group_head=" + groupHead);
						Logger.debug("ChattingActivity2", "headImg=" + headImg);
						Logger.debug("ChattingActivity2","user_name="+userName);
						Logger.debug("ChattingActivity2","nick_name="+nickName);
						Logger.debug("ChattingActivity2","friend_mark="+friendMark);
						Logger.debug("ChattingActivity2","froUserId="+froUserId);
					} else {
						groupHead = null;
					}

					// markWithdrawn gates everything below: when it returns false, the list, the
					// listener and storage are left as they were.
					if (YjbApplication.messageDao.markWithdrawn(msgId)){
						//撤销实体消息对象
						ChatMessage	pendingMessage = new ChatMessage();
						// The notice is authored by the current user, addressed to this group,
						// marked read and sent, with type "2" like other group rows.
						pendingMessage.setWithdrawNotice(true);
						pendingMessage.setContent(getResources().getString(R.string.withdrawn_msg));
						pendingMessage.setNickName(spUtil.getUserName());
						pendingMessage.setOwnerUserId(spUtil.getUserId());
						pendingMessage.setLoginUserId(spUtil.getUserId());
						pendingMessage.setUserName(ChattingActivity2.this.userName);
						pendingMessage.setToUserId(chatUserId);
						pendingMessage.setFromUserId(spUtil.getUserIdentifier());
						pendingMessage.setNickName(spUtil.getNickName());
						pendingMessage.setSenderUserId(spUtil.getUserId());
						pendingMessage.setSourceType(spUtil.getSourceType());
						pendingMessage.setGroupName(groupName);
						pendingMessage.setGroupHead(groupHead);
						pendingMessage.setMsgType("2");
						pendingMessage.setReadFlag("1");
						pendingMessage.setSendSuccess(true);

						//添加入撤回消息（仅显示）
						pendingMessage.setTimeMillis(String.valueOf(System.currentTimeMillis()));
						// The notice is dated now, rounded down to the second, and its timestamp
						// is derived from that same formatted date.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date	date = format.parse(format.format(System.currentTimeMillis()));
							pendingMessage.setDate(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						try {
							pendingMessage.setTimestamp(TimeUtil.dateToStamp(format.format(pendingMessage.getDate())));		// 将撤回消息发出日期设为当前系统时间
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Only the matching row is removed; a row that is not on screen needs no
						// removal.
						if (message != null) {
							data.remove(message);
						}
						data.add(pendingMessage);
						// drop duplicates before sorting by date
						HashSet<ChatMessage> set = new HashSet<>(data);
						// The HashSet copy drops entries that are equal under ChatMessage.equals
						// and loses their order; the sort below restores it by comparing
						// getDateStr() strings.
						ArrayList<ChatMessage> list = new ArrayList<>(set);
						data.clear();
						data.addAll(list);
						Collections.sort(data, new Comparator<ChatMessage>() {
							@Override
							public int compare(ChatMessage msg1, ChatMessage msg2) {
								return msg1.getDateStr().compareTo(msg2.getDateStr());
							}
						});
						// notifyDataSetChanged is enough because chatAdapter shows this same list
						// object.
						chatAdapter.notifyDataSetChanged();
						// The listener hears about this notice through onMessageRemoved, the call
						// used for this user's own rows; notices from other members use
						// onMessageAdded.
						if(messageListener!= null) {
							Logger.debug("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
							messageListener.onMessageRemoved(pendingMessage);
						}
						// The notice is stored after the UI update, and updateConversation
						// receives it as well.
						YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
						YjbApplication.messageDao.updateConversation(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
					}
				}
			});
		}catch (Exception e){
			Logger.debug("ChattingActivity2","xxxxxxxxxx-----"+e.toString());
		}
	}

	//监听撤销通知
	@Override
	public void onGroupMessageRevoked(final String revokerId,final String chatId,final String disMsgId) {
		// Handles a withdrawal notice from another member; the revoker's own notice is skipped.
		// For others it looks up the stored original, marks it withdrawn, builds a notice naming
		// the sender, and removes the original from the shared list. Only when chatId is this chat
		// does it add the notice and re-sort. The listener and storage get the notice even for
		// another chat, and playback is stopped at the end.
		try {
			ChattingActivity2.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String groupName = null;
					// The initiator's own notice is ignored here; onGroupRevokeSucceeded and
					// onSuccess(String) handle that side.
					if(YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(revokerId)){
						Logger.debug("ChattingActivity2", "----撤销发起人，不处理撤销动作  ---");

					}else{
						Logger.debug("ChattingActivity2","----received ws del msg notice  then del msg at local  监听到撤销消息（来至ws）---");
						if(YjbApplication.messageDao == null){
							YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getUserId());
						}
						HashMap<String, String> map = YjbApplication.messageDao.getMessageInfo(disMsgId);
						String userName = null;
						String nickName = null;
						String friendMark = null;
						String toUserId = null;
						String froUserId = null;
						String groupNickName2 = null;
						String groupHead = null;
						// Missing stored details leave every name null, so the display name falls
						// back to a null userName.
						if (map != null){
							userName = map.get("user_name");
							nickName = map.get("nick_name");
							friendMark = map.get("friend_mark");
							toUserId = map.get("toUserId");
							froUserId = map.get("froUserId");
							groupNickName2 = map.get("group_nick_name");
							groupHead = map.get("group_head");
							groupName = map.get("group_name");
							Logger.debug("ChattingActivity2", "group_name=" + groupName);
							Logger.debug("ChattingActivity2", "group_head=" + groupHead);
							Logger.debug("ChattingActivity2","user_name="+userName);
							Logger.debug("ChattingActivity2","nick_name="+nickName);
							Logger.debug("ChattingActivity2","friend_mark="+friendMark);
							Logger.debug("ChattingActivity2","froUserId="+froUserId);
							Logger.debug("ChattingActivity2","group_nick_name="+groupNickName2);
						}
						if (YjbApplication.messageDao.markWithdrawn(disMsgId)){
							//撤销实体消息对象
							pendingMessage = new ChatMessage();
							pendingMessage.setWithdrawNotice(true);
							// Display name order: friend remark, then group nickname, then
							// nickname, then user name. A row with only a nickname shows that
							// nickname followed by the withdrawn-message text.
							String userChatName2 = "";
							if (!TextUtils.isEmpty(friendMark)){
								userChatName2 = friendMark;
							}else{
								if (!TextUtils.isEmpty(groupNickName2)){
									userChatName2 = groupNickName2;
								}else{
									if (!TextUtils.isEmpty(nickName)){
										userChatName2 = nickName;
									}else{
										userChatName2 = userName;
									}
								}
							}
							pendingMessage.setContent(userChatName2 + getResources().getString(R.string.withdrawn_message));
							pendingMessage.setNickName(spUtil.getUserName());
							pendingMessage.setOwnerUserId(spUtil.getUserId());
							pendingMessage.setLoginUserId(spUtil.getUserId());
							// These fields come from the stored original, so the notice keeps the
							// original sender and receiver ids.
							pendingMessage.setUserName(userName);
							pendingMessage.setToUserId(toUserId);
							pendingMessage.setFromUserId(froUserId);
							pendingMessage.setNickName(TextUtils.isEmpty(nickName)?"":nickName);
							pendingMessage.setSenderUserId(TextUtils.isEmpty(userName)?"":userName);
							pendingMessage.setFriendMark(TextUtils.isEmpty(friendMark)?"":friendMark);
							pendingMessage.groupNickName = TextUtils.isEmpty(groupNickName2) ? "" : groupNickName2;
							pendingMessage.setSourceType(spUtil.getSourceType());
							pendingMessage.setMsgType("2");
							pendingMessage.setReadFlag("1");
							pendingMessage.setSendSuccess(true);
							pendingMessage.setGroupName(groupName);
							pendingMessage.setGroupHead(groupHead);
							pendingMessage.setTimeMillis(String.valueOf(System.currentTimeMillis()));
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date	date = format.parse(format.format(System.currentTimeMillis()));
								pendingMessage.setDate(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								pendingMessage.setTimestamp(TimeUtil.dateToStamp(format.format(pendingMessage.getDate())));		// 将撤回消息发出日期设为当前系统时间
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// group_head is a JSON array of avatar addresses. Each blank entry is
							// replaced by a bundled default image, so the list keeps one entry per
							// position. Invalid JSON is logged and leaves the heads unset.
							if(!TextUtils.isEmpty(groupHead)){
								ArrayList<String> builder = new ArrayList<>();
								JSONArray jObj;
								try {
									jObj = new JSONArray(groupHead);
									if (jObj != null && jObj.length() >0){
										for (int i = 0; i < jObj.length(); i++){
											if(!TextUtils.isEmpty(jObj.getString(i)) && !jObj.getString(i).equals("")){
												builder.add(jObj.getString(i));
											}else{

												builder.add("assets://head_inage_icon.png");

											}

										}
										pendingMessage.setGroupHeads(builder);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							//检查群聊数组中是否包含该msgId
							int size  = data.size();
							// size is read before the loop, but the loop stops right after its one
							// removal, so the index never runs past the shrunk list.
							for (int i =0; i < size;i++){
								if (data.get(i).getMsgIdAlt().equals(disMsgId)){
									//撤销原来的消息
									ChatMessage	message = data.get(i);
									data.remove(message);
									break;
								}
							}
							//将撤销消息显示在对话窗口
							if (chatUserId.equals(chatId)) {
								// The notice is shown only when it belongs to the open chat; the
								// original was removed either way, which matters only if it was
								// listed.
								data.add(pendingMessage);
								// drop duplicates before sorting by date
								HashSet<ChatMessage> set = new HashSet<>(data);
								ArrayList<ChatMessage> list = new ArrayList<>(set);
								data.clear();
								data.addAll(list);
								Collections.sort(data, new Comparator<ChatMessage>() {
									@Override
									public int compare(ChatMessage msg1, ChatMessage msg2) {
										return msg1.getDateStr().compareTo(msg2.getDateStr());
									}
								});
								chatAdapter.notifyDataSetChanged();
							}
							if(messageListener!= null) {
								Logger.debug("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
								// Notices from other members reach the listener through
								// onMessageAdded.
								messageListener.onMessageAdded(pendingMessage);
							}
							YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
							YjbApplication.messageDao.updateConversation(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);

							// Playback is paused and released after each withdrawal handled on
							// this path.
							AudioPlayer.pause();
							AudioPlayer.release();
							return;
						}
					}

				}
			});
		}catch (Exception e){
			Logger.debug("ChattingActivity2",e.toString());
		}

	}

	@Override
	public void onSuccess(String response) {
		try {
			// Notice text, empty fields and type code "100" are passed by position. pendingId was
			// set by whichever revoke callback started the delete.
			chatPresenter = new ImSendMsgPresenter(spUtil.getUserIdentifier(), chatUserId, 2,"撤销消息","","","100",
					"", "", pendingId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
			chatPresenter.send();

			if(isPaused){
				Logger.debug("ChattingActivity2", "--ws 撤销发送成功  返回---");
				isPaused = false;
				AudioPlayer.pause();
				AudioPlayer.release();
			}else{
				Logger.debug("ChattingActivity2","----received ws del msg notice  then del msg at local  ---");
				if(YjbApplication.messageDao == null){
					YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getUserId());
				}
				// Only the stored user name and group name feed the notice; the rest is logged.
				HashMap<String, String> map = YjbApplication.messageDao.getMessageInfo(deleteMsgId);
				String groupName = null;
				String userName;
				if (map != null){
					userName = map.get("user_name");
					String nickName = map.get("nick_name");
					String friendMark = map.get("friend_mark");
					groupName = map.get("group_name");
					Logger.debug("ChattingActivity2", "group_name=" + groupName);
					Logger.debug("ChattingActivity2", "group_head=" + (String) null);
					Logger.debug("ChattingActivity2","user_name="+userName);
					Logger.debug("ChattingActivity2","nick_name="+nickName);
					Logger.debug("ChattingActivity2","friend_mark="+friendMark);
					Logger.debug("ChattingActivity2","froUserId="+(String) null);
					Logger.debug("ChattingActivity2","group_nick_name="+(String) null);
				} else {
					userName = null;
				}
				// As in the self-withdraw path, a false result from markWithdrawn leaves the list
				// and storage alone.
				if (YjbApplication.messageDao.markWithdrawn(deleteMsgId)){
					int size  = data.size();
					for (int i =0; i < size;i++){
						if (data.get(i).getMsgIdAlt().equals(deleteMsgId)){
							//撤销原来的消息
							data.remove(data.get(i));
							break;
						}
					}
					//撤销实体消息对象
					ChatMessage	pendingMessage = new ChatMessage();
					pendingMessage.setWithdrawNotice(true);
					pendingMessage.setContent(getResources().getString(R.string.withdrawn_msg));
					pendingMessage.setNickName(spUtil.getUserName());
					pendingMessage.setOwnerUserId(spUtil.getUserId());
					pendingMessage.setLoginUserId(spUtil.getUserId());
					pendingMessage.setUserName(userName);
					pendingMessage.setToUserId(chatUserId);
					pendingMessage.setFromUserId(spUtil.getUserIdentifier());
					pendingMessage.setNickName(spUtil.getNickName());
					pendingMessage.setSenderUserId(spUtil.getUserId());
					pendingMessage.setSourceType(spUtil.getSourceType());
					pendingMessage.setMsgType("2");
					pendingMessage.setReadFlag("1");
					pendingMessage.setSendSuccess(true);
					pendingMessage.setGroupHead(null);
					pendingMessage.setGroupName(groupName);
					pendingMessage.setTimeMillis(String.valueOf(System.currentTimeMillis()));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date	date = format.parse(format.format(System.currentTimeMillis()));
						pendingMessage.setDate(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						pendingMessage.setTimestamp(TimeUtil.dateToStamp(format.format(pendingMessage.getDate())));		// 将撤回消息发出日期设为当前系统时间
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The notice is added and the list sorted by getDateStr(); this path does not
					// pass the list through a HashSet first.
					data.add(pendingMessage);
					Collections.sort(data,new Comparator<ChatMessage>(){
						@Override
						public int compare(ChatMessage msg1, ChatMessage msg2) {
							return msg1.getDateStr().compareTo(msg2.getDateStr());
						}
					});
					// chatAdapter can be null here; in that case the list gets a new adapter and
					// jumps to the end.
					if (chatAdapter !=null){
						chatAdapter.notifyDataSetChanged();
					}else{
						chatAdapter = new ChatMessageAdapter(this, data);
						messageList.setAdapter(chatAdapter);
						messageList.setSelection(data.size()-1);
					}
					if (messageListener!= null) {
						Logger.debug("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
						messageListener.onMessageAdded(pendingMessage);
					}
					YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
					YjbApplication.messageDao.updateConversation(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
					AudioPlayer.pause();
					AudioPlayer.release();
				}
				// The reference to the delete presenter is dropped once the result is handled, and
				// also when any step throws.
				if (chatController2 !=null){
					chatController2 = null;
				}
			}
		} catch (Exception e) {
			if (chatController2 !=null){
				chatController2 = null;
			}
			Logger.debug("ChattingActivity2", e.toString());
		}
	}

    /**
     * Turns the file described by friendInfo into a send. mediaType 0 (camera) and 3 (picked
     * image) are compressed twice: a full image bounded by 640x800 at quality 100, then a
     * thumbnail of that result bounded by 320x480 at quality 40. The original, compressed and
     * thumbnail paths then go to sendMediaMessage. mediaType 1 makes a frame thumbnail from the
     * video. Any other type does nothing.
     */
    private void prepareMedia() {
        // Both bitmaps are reset so that sendMediaMessage sees only the frame made below.
        bitmap = null;
        extraBitmap = null;
        // Copies the values onActivityResult filled in; sendMediaMessage reads these copies and
        // later overwrites path and thumbPath.
        friendInfo.type = friendInfo.mediaType;
        friendInfo.path = friendInfo.srcPath;

        if (friendInfo.type == 0 || friendInfo.type == 3) {
            File thumbnailFile = new Compressor.Builder(this).setMaxWidth(640.0F).setMaxHeight(800.0F).setQuality(100).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/").build().compressToFile(new File(friendInfo.path));
            Logger.d("ChattingActivity2", "压缩后的原图地址" + thumbnailFile.getAbsolutePath());

            //压缩缩略图
            File extraThumbnailFile = new Compressor.Builder(this).setMaxWidth(320.0F).setMaxHeight(480.0F).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/").build().compressToFile(thumbnailFile);
            // The thumbnail is made from the compressed copy, not from the original.
            Logger.d("ChattingActivity2", "压缩后的缩略图地址" + extraThumbnailFile.getAbsolutePath());
            sendMediaMessage(0, friendInfo
                    .path, thumbnailFile.getAbsolutePath(), extraThumbnailFile.getAbsolutePath());
        } else if (friendInfo.type == 1) {
            // Takes a MINI_KIND frame from the video, then scales and crops it to 320x480 with
            // extractThumbnail; sendMediaMessage writes it to disk.
            bitmap = ThumbnailUtils.createVideoThumbnail(friendInfo.path, MediaStore.Video.Thumbnails.MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 480);

            // The video branch reads its paths from friendInfo, so the path arguments are null.
            sendMediaMessage(1, null, null, null);
        }
    }

    /**
     * 发送多媒体
     */
    private void sendMediaMessage(int type, String path, String thumbpath, String extraThumbPath) {
        // Shared path for pictures (type 0) and videos (type 1). Both show the message first,
        // upload two files (full and thumbnail), then post the message with the uploaded
        // addresses. The upload result keeps the order of the files given, so index 0 is the full
        // file and index 1 the thumbnail. Any exception is caught and logged.
        try {
            // Thumbnail folder under lastTag, which createPicVideoDir sets and creates in
            // initViews; mkdir creates only this last level.
            String dir = lastTag + "/Thumbnail/";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            if (type == 1) {
                Date nowtime = new Date();
                String str = String.valueOf(nowtime.getTime());

                // The frame file is named after the current time in milliseconds.
                File vedioImg = new File(dir + str + ".jpeg"); //视频截屏图片路径地址
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(vedioImg));//写入流
                try {
                    // Written as JPEG at quality 50; finally closes the stream even if compress
                    // throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);//压缩
                    bos.flush();
                } finally {
                    bos.close();
                }

                friendInfo.thumbPath = vedioImg.getAbsolutePath();

                Logger.d("ChattingActivity2", "原视频地址--->" + friendInfo.path);
                Logger.d("ChattingActivity2", "视频缩略图地址--->" + friendInfo.thumbPath);
                //回收bitmap
                if (bitmap != null) {
                    // Both bitmaps are recycled once the JPEG is on disk; from here on only the
                    // file path is used.
                    bitmap.recycle();
                    bitmap = null;
                }

                if (extraBitmap != null) {
                    extraBitmap.recycle();
                    extraBitmap = null;
                }
                final ChatMessage message = buildMessage("4", null, friendInfo.thumbPath, friendInfo.path, null, null);
                message.setVideoMsgSend(true);
                // Size of the local video from FileSizeUtils with argument 3; it travels in the
                // tenth positional slot of the send.
                message.setFileSize(String.valueOf(FileSizeUtils.getSizeIn(friendInfo.path, 3)));
                messages.add(message);
                chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);
                ArrayList<String> list = new ArrayList<>();
                list.add(friendInfo.path);
                list.add(friendInfo.thumbPath);
                // Uploads the video and its thumbnail, in that order.
                UploadFilesPresenterWithListeners dh1 = new UploadFilesPresenterWithListeners(null, null, list, spUtil.getUserId(), "Android", "http://files.example/api/file.php");
                dh1.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> liststr) {
                        try {
                            Logger.d("ChattingActivity2", "原始视频地址path------->" + liststr.get(0));
                            Logger.d("ChattingActivity2", "视频缩略图地址path------->" + liststr.get(1));
                            message.setMsgSendStatus(true);
                            message.setMsgSending(false);
                            // The uploaded addresses are kept on the message before sending:
                            // mVideoAddr for the video, mVideoThumbnail for the thumbnail.
                            message.mVideoAddr = liststr.get(0);
                            message.mVideoThumbnail = liststr.get(1);

                            // The thumbnail address goes in the image slot and the video address
                            // in the real-image slot, each with the http scheme added in front;
                            // the file size rides in the tenth slot.
                            SendMsgPresenter4Many p = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "4", "", "", message.getFileSize(), spUtil.getUserId(), "Android", "api/message.php");
                            p.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                                @Override
                                public void onSuccess(String result) {
                                    // The video success path hides the keyboard before the shared
                                    // success handling.
                                    hideKeyboard();
                                    onMessageSent(result, message);
                                }

                                @Override
                                public void onError(String result) {
                                    markMessageFailed(message);
                                }
                            });
                            sendMessageViaService(spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "4", "", "", message.getFileSize(), spUtil.getUserId(), "Android", "api/message.php", message);
                        } catch (Exception e) {
                            Logger.d("ChattingActivity2", e.toString());
                        }
                    }

                    @Override
                    public void onError(String result) {
                        try {
                            markMessageFailed(message);
                        } catch (Exception e) {
                            Logger.d("ChattingActivity2", e.toString());
                        }
                    }
                });
                dh1.uploadFiles();

                uploadTasks.add(dh1);
            } else if (type == 0) {
                // For pictures friendInfo is repointed: path to the compressed copy that is
                // uploaded, thumbPath to the small thumbnail shown in the row. The message's real
                // image keeps the original path.
                friendInfo.path = thumbpath;
                friendInfo.thumbPath = extraThumbPath;

                final ChatMessage message = buildMessage("2", null, friendInfo.thumbPath, path, null, null);
                message.setPicMsgSend(true);
                messages.add(message);
                chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);

                ArrayList<String> list = new ArrayList<>();
                list.add(friendInfo.path);
                list.add(friendInfo.thumbPath);
                UploadFilesPresenterWithListeners dh1 = new UploadFilesPresenterWithListeners(null, null, list, spUtil.getUserId(), "Android", "http://files.example/api/file.php");
                dh1.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> liststr) {
                        try {
                            Logger.d("ChattingActivity2", "原始图片地址path------->" + liststr.get(0));
                            Logger.d("ChattingActivity2", "缩略图地址path------->" + liststr.get(1));
                            message.setMsgSendStatus(true);
                            message.setMsgSending(false);

                            // Same slot layout as the video send, with type "2" and no file size.
                            SendMsgPresenter4Many p = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "2", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
                            p.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                                @Override
                                public void onSuccess(String result) {
                                    onMessageSent(result, message);
                                }

                                @Override
                                public void onError(String result) {
                                    markMessageFailed(message);
                                }
                            });
                            sendMessageViaService(spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "2", "", "", "", spUtil.getUserId(), "Android", "api/message.php", message);
                        } catch (Exception e) {
                            Logger.d("ChattingActivity2", e.toString());
                        }
                    }

                    @Override
                    public void onError(String result) {
                        markMessageFailed(message);
                    }
                });
                dh1.uploadFiles();

                uploadTasks.add(dh1);
            }
        } catch (Exception e) {
            Logger.d("ChattingActivity2", "保存图片或视频异常--->" + e.toString());
        }
    }

    /**
     * 回退
     *
     * @param view
     */
    public void doback(View view) {
        YjbApplication.getInstance();
        // Back-arrow handler: it hides the keyboard, opens MainActivity2 with chat_type "2", plays
        // the slide transition and finishes this screen.
        hideKeyboard();

        Intent i = new Intent(ChattingActivity2.this, MainActivity2.class);
        i.putExtra("chat_type","2");
        startActivity(i);

        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; MainActivity2 is still started with chat_type "2", and the
        // transition is set after finish().
        super.onBackPressed();

        Intent i = new Intent(ChattingActivity2.this, MainActivity2.class);
        i.putExtra("chat_type","2");
        startActivity(i);

        finish();
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }

    /**
     * Builds the pages of the default emoji pager: a blank page, one six-column grid per group in
     * faceGroups, and a closing blank page. With three groups there are five views, with grids at
     * 1 to 3. Each grid uses this activity as its click listener, and faceAdapters is rebuilt in
     * the same order so currentPageIndex can find the adapter. It runs each time the face panel
     * opens.
     */
    private void initFacePages2() {
        emotionViews = new ArrayList<View>();

        View lineGlView = new View(this);
        lineGlView.setBackgroundColor(Color.TRANSPARENT);
        emotionViews.add(lineGlView);

        // 初始化表情viewpager
        faceAdapters = new ArrayList<EmotionAdapter>();

        for (int i = 0; i < faceGroups.size(); i++) {
            GridView gridView = new GridView(this);
            EmotionAdapter gridAdapter = new EmotionAdapter(this, faceGroups.get(i));
            gridView.setAdapter(gridAdapter);
            faceAdapters.add(gridAdapter);
            gridView.setOnItemClickListener(this);
            gridView.setNumColumns(6);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            emotionViews.add(gridView);
        }

        View lineGrView = new View(this);
        lineGrView.setBackgroundColor(Color.TRANSPARENT);
        emotionViews.add(lineGrView);
    }

    /**
     * Builds one dot per page in emotionViews, hides the two for the blank ends, and starts dot 1
     * gray as the selected page. With five views there are five dots and three show.
     * dotsInitialized makes this run once until onCreate or back navigation resets it; later
     * openings reuse the same dots.
     */
    private void initDots() {
        if (!dotsInitialized) {
            //表情下小圆点
            dotViews = new ArrayList<ImageView>();
            for (int i = 0; i < emotionViews.size(); i++) {
                ImageView imageView = new ImageView(ChattingActivity2.this);
                imageView.setBackgroundResource(R.drawable.circle_white_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup
                        .LayoutParams.WRAP_CONTENT));
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.width = 10;
                params.height = 10;
                dotContainer.addView(imageView, params);

                if (i == 0 || i == emotionViews.size() - 1) {//由于有占位，所以前后都是占位图片
                    imageView.setVisibility(View.GONE);
                }

                if (i == 1) {
                    imageView.setBackgroundResource(R.drawable.circle_gray_dot);
                }

                dotViews.add(imageView);
            }

            dotsInitialized = true;
        }
    }

    /**
     * Playback pauses whenever the screen loses focus; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Logger.d("ChattingActivity2", "onPause失去焦点");
            AudioPlayer.pause();
        } catch (Exception e) {
            Logger.d("ChattingActivity2", e.toString());
        }
    }


    /**
     * Seven fixed emoji fragments for facePager2. An off-screen limit of 6 on each side keeps all
     * seven pages alive, so swiping does not rebuild them.
     */
    public void initFacePages() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        Face01 face01 = new Face01();
        Face02 face02 = new Face02();
        Face03 face03 = new Face03();
        Face04 face04 = new Face04();
        Face05 face05 = new Face05();
        Face06 face06 = new Face06();
        Face07 face07 = new Face07();
        fragments.add(face01);
        fragments.add(face02);
        fragments.add(face03);
        fragments.add(face04);
        fragments.add(face05);
        fragments.add(face06);
        fragments.add(face07);
        facePager2.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        facePager2.setOffscreenPageLimit(6);
    }
    /**
     * Wires the default emoji pager to emotionViews and opens on page 1, the first grid. Landing
     * on a blank end bounces back to the nearest grid and grays its dot again. Example with five
     * views: selecting 4 jumps to 3 and grays dot 3; selecting 0 jumps to 1.
     */
    private void initFacePager() {
        containsPager.setAdapter(new ViewPagerAdapter(emotionViews));
        containsPager.setCurrentItem(1);
        currentPageIndex = 0;

        containsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {
                //fixing the index of ViewPage
                currentPageIndex = arg0 - 1;

                //fixing the dot indicator of ViewPage
                updateDotIndicator(arg0);
                // The end check uses the size of dotViews, which equals that of emotionViews when
                // the dots were built for the same pages.
                if (arg0 == dotViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        containsPager.setCurrentItem(arg0 + 1);
                        dotViews.get(1).setBackgroundResource(R.drawable.circle_gray_dot);
                    } else {
                        containsPager.setCurrentItem(arg0 - 1);
                        dotViews.get(arg0 - 1).setBackgroundResource(R.drawable.circle_gray_dot);
                    }
                }
            }

        });
    }

    /**
     * Highlights the dot for the selected page of the seven-page facePager2. All seven go white,
     * then the one for page 0 to 6 goes gray; a page outside 0..6 leaves all white.
     */
    public void setCurPage(int page) {
        Logger.log("ChattingActivity2", "setCurPage------------>");
        pageDot1.setImageResource(R.drawable.circle_white_dot);
        pageDot2.setImageResource(R.drawable.circle_white_dot);
        pageDot3.setImageResource(R.drawable.circle_white_dot);
        pageDot4.setImageResource(R.drawable.circle_white_dot);
        pageDot5.setImageResource(R.drawable.circle_white_dot);
        pageDot6.setImageResource(R.drawable.circle_white_dot);
        pageDot7.setImageResource(R.drawable.circle_white_dot);
        if (page == 0) {
            pageDot1.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 1) {
            pageDot2.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 2) {
            pageDot3.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 3) {
            pageDot4.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 4) {
            pageDot5.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 5) {
            pageDot6.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 6) {
            pageDot7.setImageResource(R.drawable.circle_gray_dot);
        }
    }

    /**
     * Same idea for a dot list built at run time. An index past the end throws after all dots were
     * set white, and the exception is caught and logged.
     */
    public void setCurPageFace(int page, ArrayList<ImageView> dots) {
        Logger.log("ChattingActivity2", "setCurPageFace------------>");
        try {
            for (ImageView dot : dots) {
                dot.setImageResource(R.drawable.circle_white_dot);
            }
            dots.get(page).setImageResource(R.drawable.circle_gray_dot);
        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    /**
     * An emoji picked in any emoji fragment is sent at once as an emoji message; nothing goes into
     * the input box.
     */
    @Override
    public void onEmojiSelected(String filePath) {
        Logger.log("ChattingActivity2", "emotionUrls filePath=" + filePath);
        sendEmotion(filePath, getResources().getString(R.string.dynamic_expression));
    }

    @Override
    public void onNameLongPress(String name) {
        int selectionStart = inputEditText.getSelectionStart();
        inputEditText.getText().insert(selectionStart, "@" + name + " ");
        ((InputMethodManager) inputEditText.getContext().getSystemService("input_method")).showSoftInput(inputEditText, 0);
    }

    /**
     * The album screen's finish callback needs no action; picked images arrive through
     * onActivityResult.
     */
    @Override
    public void onFinish() {}

    /**
     * 上传原图和缩略图后发送图片消息
     */
    private void sendImage(String fileLocalPath, String imagePath, String thumbPath) {
        // Sends one picked image. fileLocalPath becomes the real image and thumbPath the row
        // image. imagePath and thumbPath are uploaded together, and their addresses come back in
        // that order. onActivityResult's album branch calls this with either the compressed or the
        // original file as imagePath, depending on size.
        try {
            Logger.log("ChattingActivity2", "8**************压缩前的地址fileLocalPath--------" + fileLocalPath);
            Logger.log("ChattingActivity2",
                    "\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5压缩后原文件大小="
                    + String.valueOf(FileSizeUtils.getSizeIn(imagePath, 3)));
            final ChatMessage message = buildMessage("2", null, thumbPath, fileLocalPath, null, null);
            message.setPicMsgSend(true);
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);
            ArrayList<String> listPath = new ArrayList<>();
            listPath.add(imagePath);
            listPath.add(thumbPath);
            UploadOneImagePresenterWithListener uploadTask = new UploadOneImagePresenterWithListener(null, listPath,
                    userPrefs.getUserId(), "Android", "http://api.example/api/upload_image.php");
            uploadTask.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                @Override
                public void onSuccess(ArrayList<String> paths) {
                    try {
                        Logger.log("ChattingActivity2", "原始图片地址path------->" + paths.get(0));
                        Logger.log("ChattingActivity2", "缩略图图片地址path------->" + paths.get(1));
                        message.setMsgSendStatus(true);
                        message.setMsgSending(false);
                        new SendMsgPresenter4Many(
                                null,
                                null,
                                null,
                                userPrefs.getUserIdentifier(),
                                chatUserId,
                                2,
                                message.getMessage(),
                                "http://" + paths.get(1),
                                "http://" + paths.get(0),
                                "2",
                                "",
                                "",
                                "",
                                userPrefs.getUserId(),
                                "Android",
                                "api/message.php"
                        ).setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                            @Override
                            public void onSuccess(String storyInfo) {
                                try {
                                    onMessageSent(storyInfo, message);
                                } catch (Exception e) {
                                    Logger.log("ChattingActivity2", "send msg error------" + e.toString());
                                } finally {
                                    // pendingMsgId is cleared after either result, in a finally
                                    // block, so an exception in the handler does not leave it set.
                                    if (!TextUtils.isEmpty(pendingMsgId)) {
                                        pendingMsgId = null;
                                    }
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                markMessageFailed(message);
                            }
                        });
                        sendMessageViaService(
                                userPrefs.getUserIdentifier(),
                                chatUserId,
                                2,
                                message.getMessage(),
                                "http://" + paths.get(1),
                                "http://" + paths.get(0),
                                "2",
                                "",
                                "",
                                "",
                                userPrefs.getUserId(),
                                "Android",
                                "api/message.php", message);
                    } catch (Exception e) {
                        Logger.log("ChattingActivity2", e.toString());
                    }
                }

                @Override
                public void onError(String msg) {
                    try {
                        markMessageFailed(message);
                    } catch (Exception e) {
                        Logger.log("ChattingActivity2", e.toString());
                    } finally {
                        if (!TextUtils.isEmpty(pendingMsgId)) {
                            pendingMsgId = null;
                        }
                    }
                }
            });
            uploadTask.uploadOneImage();
        } catch (Exception e) {
            Logger.log("ChattingActivity2", "保存图片异常--->" + e.toString());
        }
    }

    /**
     * Same as onEmojiSelected, for emoticons chosen from the collection screen.
     */
    @Override
    public void onCollectedEmotionSelected(String filePath) {
        Logger.log("ChattingActivity2", "emotionUrls filePath=" + filePath);
        sendEmotion(filePath, getResources().getString(R.string.dynamic_expression));
    }

    /**
     * Rebuilds the tab row of downloaded packs from storage.
     */
    @Override
    public void onDataChanged() {
        loadFaceIcons();
    }

    /**
     * Grays the dot at index and whites every other dot from 1 upward. Dot 0 belongs to the hidden
     * blank page and is never touched, so an index of 0 leaves every visible dot white.
     */
    public void updateDotIndicator(int index) {
        for (int i = 1; i < dotViews.size(); i++) {
            if (index == i) {
                dotViews.get(i).setBackgroundResource(R.drawable.circle_gray_dot);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.circle_white_dot);
            }
        }
    }

    /**
     * Tap on a cell of the default emoji grid; the cell comes from the adapter at
     * currentPageIndex. The delete cell removes a whole "[...]" tag before the cursor, or else one
     * character. Any cell with non-empty text is reported to faceListener and appended to the
     * input box as an icon span.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            StatusInfo info = (StatusInfo) faceAdapters.get(currentPageIndex).getItem(position);
            if (info.getCode() == R.drawable.face_del_icon) {


                // editText is the same EditText as inputEditText and contentEt; initViews assigns
                // all three.
                int selectionStart = editText.getSelectionStart();

                String text = editText.getText().toString();
                // At cursor 0 nothing is deleted.
                if (selectionStart > 0) {
                    // The one character before the cursor. When it is "]", everything from the
                    // nearest "[" before it up to the cursor goes in one step. Example: "ab[smile]"
                    // with the cursor at 9 deletes from 2 to 9.
                    String text2 = text.substring(selectionStart - 1, selectionStart);
                    Logger.d("ChattingActivity2", "text2=" + text2);
                    if ("]".equals(text2) && text.lastIndexOf("[", selectionStart - 1) >= 0) {
                        // The last "[" before the cursor marks where the emoji tag starts.
                        int start = text.lastIndexOf("[", selectionStart - 1);
                        Logger.d("ChattingActivity2", "start=" + start);
                        Logger.d("ChattingActivity2", "end=" + selectionStart);
                        editText.getText().delete(start, selectionStart);
                        return;
                    }
                    // A single-character deletion does not return, so the append step below still
                    // runs if the delete cell carries text.
                    editText.getText().delete(selectionStart - 1, selectionStart);
                }
            }

            if (!TextUtils.isEmpty(info.getMessage())) {
                if (faceListener != null) {
                    faceListener.onCallbackData(info);
                }
                SpannableString span = EmojiManager.getInstance().buildIconSpan(this, info.getCode(), info.getMessage());

                // The span is appended at the end of the text, not at the cursor.
                editText.append(span);
            }
        } catch (Exception e) {
            Logger.d("ChattingActivity2", "---face onItemClick---" + e.toString());
        }

    }

    /**
     * Hides the soft keyboard only when the window is not set to keep it hidden and some view has
     * focus; closing it needs the focused view's window token.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //判断当前界面是否有焦点，且当前界面的软键盘是否弹出
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open face container and resets both toggle icons. With nothing
        // open, it resets the dot flag, opens MainActivity2 and finishes. Returning true skips the
        // default back handling in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (faceContainer.isShown()) {
                faceContainer.setVisibility(View.GONE);
                avatarView2.setImageResource(com.syvevel.im.R.drawable.chatting_face_normal);
                imageTextMore.setImageResource(com.syvevel.im.R.drawable.chatting_more_normal);
            } else {
                //跳转到主页面
                dotsInitialized = false;
                Intent intent = new Intent(ChattingActivity2.this, MainActivity2.class);
                startActivity(intent);
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Logs the "message" field of a group notice; a reply that is not JSON is caught and logged
     * too.
     */
    public void onGroupNotice(String s) {
        try {
            Logger.d("ChattingActivity2", JsonHelper.getString2(s, "message"));
        } catch (Exception e) {
            Logger.d("ChattingActivity2", e.toString());
        }
    }

    public void onGroupError(String s) {
        try {
            Logger.d("ChattingActivity2", JsonHelper.getString2(s, "message"));
        } catch (Exception e) {
            Logger.d("ChattingActivity2", e.toString());
        }
    }

    /**
     * One category per entry in the chatting_more string array, each with the drawable named
     * ic_category_<index>, looked up by name (0 if there is none). The order banner request starts
     * here as well.
     */
    private void initCategories() {
        categoryItems = new ArrayList<>();
        for (int i = 0; i < categoryNames.length; i++) {
            int smiley_normal = getResources().getIdentifier("ic_category_" + i, "drawable", getPackageName());
            categoryItems.add(new CategoryItem(categoryNames[i], smiley_normal));
        }
        loadOrderStatus();
    }

    /**
     * Adds one dot per category page and marks the first as selected. The page listener moves the
     * highlight from currentDotIndex to the new page and stores the new index, which the grid
     * click listener uses to turn a cell into an overall index.
     */
    public void initCategoryDots() {
        for (int i = 0; i < categoryPageCount; i++) {
            //创建用来显示小点点的View
            View dotView = inflater.inflate(R.layout.dot, null);

            categoryDotContainer.addView(dotView);
        }

        View selectDotView = categoryDotContainer.getChildAt(0);
        View selectDot = selectDotView.findViewById(R.id.v_dot);
        selectDot.setBackgroundResource(R.drawable.dot_selected_chatmore);

        categoryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //重置上一个点显示的资源
                View previousDotView = categoryDotContainer.getChildAt(currentDotIndex);
                previousDotView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);

                //当前选中的显示亮的点
                View cursorDotView = categoryDotContainer.getChildAt(position);
                cursorDotView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected_chatmore);

                //将当前选中的position赋值给currentDotIndex
                currentDotIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化界面、监听、消息和草稿
     */
    private void initViews() {
        // Chained assignment binds many views to two or three fields, so messageList and msgList,
        // or editText, inputEditText and contentEt, name the same object.
        orderStatusView = tvTransactionWarn = (TextView) findViewById(R.id.tv_transaction_warn);
        faceGroups = list_faces = EmojiManager.getInstance().pages;
        containsPager = vp_contains = (ViewPager) findViewById(R.id.vp_contains);
        dotContainer = ll_dot = (LinearLayout) findViewById(R.id.iv_image);
        faceChooseLayout = ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
        messageList = msgList = (ListView) findViewById(R.id.id_chat_listView);
        editText = inputEditText = contentEt = (EditText) findViewById(R.id.id_chat_msg);
        sendButton = sendMsgBtn = (Button) findViewById(R.id.id_chat_send);
        nicknameTv = (TextView) findViewById(R.id.id_nickname);
        avatarView2 = image_face_chat = (ImageView) findViewById(R.id.image_face_chat);
        imageTextMore = image_text_more = (ImageView) findViewById(R.id.image_text_more);
        iv_add_more = (ImageView) findViewById(R.id.chatting_person);
        moreLayout = rv_chatting_more = (RelativeLayout) findViewById(R.id.rv_chatting_more);
        llFaceBar = lin_chatting_talk = (LinearLayout) findViewById(R.id.lin_chatting_talk);
        lin_face_more = (LinearLayout) findViewById(R.id.lin_face_more);
        categoryPager = viewpager = (ViewPager) findViewById(R.id.viewpager);
        categoryDotContainer = ll_dot02 = (LinearLayout) findViewById(R.id.ll_dot);
        bottomPanel = rl_face_add2 = (FrameLayout) findViewById(R.id.rl_face_add2);
        collect2Panel = rl_face_add3 = (FrameLayout) findViewById(R.id.rl_face_add3);
        categoryNames = more = this.getResources().getStringArray(R.array.chatting_more);
        msgList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        RecordButton = sppekV = (RecordButton) findViewById(R.id.speak_voice);
        shop_emotion_container = (LinearLayout) findViewById(R.id.shop_emotion_container);
        dotsContainer = shop_emotion_container3 = (LinearLayout) findViewById(R.id.shop_emotion_container3);
        face_layout = (LinearLayout) findViewById(R.id.face_container);
        llLoading = (LinearLayout) findViewById(R.id.loading);

        // The field dm comes from resources; the local dm a few steps below is filled from the
        // display and hides the field inside this method.
        dm = getResources().getDisplayMetrics();
        application = (YjbApplication)getApplication();
        gson = application.getGson();
        // userPrefs and spUtil are the same preferences object.
        userPrefs = spUtil = YjbApplication.getInstance().getSpUtil();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = getIntent();
        // chatType is set only when the "type" extra is "2"; onResume clears it.
        if (!TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("2")) {
            chatType = intent.getStringExtra("type");
        }
        //取得标题组建，并为其设置值
        nicknameTv.setText(intent.getStringExtra("user_name"));
        // recv_id and chatUserId hold the same group id from the "recv_id" extra. The next step
        // also publishes it as the app-wide current group, which onDestroy clears.
        recv_id = chatUserId = intent.getStringExtra("recv_id");
        YjbApplication.getInstance().chatting_cur_group_id = chatUserId;
        recv_name = userName = intent.getStringExtra("user_name");
        // Creates the picture and video folder and sets lastTag, which sendMediaMessage relies on.
        createPicVideoDir();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        image_text_more.setOnClickListener(this);
        image_face_chat.setOnClickListener(this);
        iv_add_more.setOnClickListener(this);
        //监听输入框的变化
        contentEt
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The send button is enabled only while the box has text. When the box
                        // becomes empty and both storage and the in-memory draft map hold a draft
                        // for this chat, the map entry is removed and the last message is reported
                        // to messageListener again.
                        if (!TextUtils.isEmpty(contentEt.getText()
                                .toString())) {
                            sendMsgBtn
                                    .setBackgroundResource(R.drawable.chatting_send_pressed);
                            sendMsgBtn.setEnabled(true);
                        } else {
                            sendMsgBtn.setBackgroundResource(R.drawable.chatting_send_normal);
                            sendMsgBtn.setEnabled(false);
                            //若取消对草稿的编辑，重置草稿的状态并更新最近聊天状态
                            if (YjbApplication.messageDao.hasDraft(chatUserId) && YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(chatUserId)) {
                                YjbApplication.getInstance().mDrafts.remove(chatUserId);
                                updateLastMessage();
                            }
                        }
                        // A box holding exactly "@" opens the member picker with request code 1;
                        // onActivityResult inserts the chosen name when the picker returns result
                        // code 1.
                        if(contentEt.getText().toString().equals("@")) {
                            Intent intent = new Intent();
                            intent.setClass(ChattingActivity2.this, GroupContactLvAc.class);
                            intent.putExtra("recv_id1", chatUserId);
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
        //监听点击输入框时的情况
        contentEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up the face/more strip closes and both icons reset. Returning false
                // lets the EditText handle the touch as usual, so focus and the cursor still move.
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        if(lin_face_more.isShown()){
                            lin_face_more.setVisibility(View.GONE);
                            image_face_chat.setImageResource(R.drawable.chatting_face_normal);
                            image_text_more.setImageResource(R.drawable.chatting_more_normal);
                        }
                        break;
                    default:

                        break;
                }
                return false;
            }
        });
        msgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        if(lin_face_more.isShown()){
                            lin_face_more.setVisibility(View.GONE);
                            image_face_chat.setImageResource(R.drawable.chatting_face_normal);
                            image_text_more.setImageResource(R.drawable.chatting_more_normal);
                        }
                        // Touching the message list also hides the keyboard.
                        hideKeyboard();
                        break;
                    default:

                        break;
                }
                return false;
            }
        });
        // Loads the latest page before the draft is restored. This also creates the message DAO,
        // which the text watcher and the send button then use without a null check.
        loadMessages();
        //加载本地库里聊天页面的草稿
        try {
            if(YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
            }
            DraftInfo draftInfo = YjbApplication.messageDao.getDraft(chatUserId);
            // A non-empty stored draft is put back in the box with the send button enabled and
            // focus on the box; setText also fires the watcher above.
            if(draftInfo!=null&&!TextUtils.isEmpty(draftInfo.content)){
                sendMsgBtn.setEnabled(true);
                contentEt.setText(draftInfo.content);
                sendMsgBtn.setBackgroundResource(R.drawable.chatting_send_pressed);
                contentEt.setFocusable(true);
                contentEt.setFocusableInTouchMode(true);
                contentEt.requestFocus();
            }else{
                sendMsgBtn.setEnabled(false);
                sendMsgBtn.setBackgroundResource(R.drawable.chatting_send_normal);
            }
        } catch (Exception e) {
            Logger.error("ChattingActivity2", e.toString());
            // An error while reading the draft returns early, which skips the callback
            // registration and the pack tab row below.
            return;
        }
        // Registers this activity for the dispatcher's group chat callbacks (withdrawals and their
        // results). The WeakReference is dereferenced at once, so the dispatcher receives the
        // activity itself.
        WsNoticeDispatcher.setGroupChatCallback((WsNoticeDispatcher.GroupChatCallback) new WeakReference(this).get());
        loadFaceIcons();
    }

    /**
     * 加载聊天界面的消息
     * */
    private void loadMessages() {
        // Opening the chat resets its unread count and marks its messages read before the newest
        // 50 rows are read (page 1, size 50).
        if(YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
        }
        YjbApplication.messageDao.resetUnread(spUtil.getUserId(), chatUserId);
        YjbApplication.messageDao.markAsRead(chatUserId);
        try {
            List<ChatMessage> listMsg = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), chatUserId, 1, 50, false, 2);
            // The list is replaced only when storage returns rows; an empty result leaves what is
            // shown.
            if(listMsg!=null&&listMsg.size()>0){
                if(!messages.isEmpty()){
                    messages.clear();
                }
                messages.addAll(listMsg);
                if(messages.size()>0){
                    // Sorted in ascending order of getDateStr() text, so the newest row ends up
                    // last.
                    Collections.sort(messages, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            ChatMessage msg1 = (ChatMessage) arg0;
                            ChatMessage msg2 = (ChatMessage) arg1;
                            return msg1.getDateStr().compareTo(msg2.getDateStr());
                        }
                    });
                    // The first load creates the adapter and jumps to the end; later calls reuse
                    // the adapter through setMessages.
                    if (chatAdapter == null) {
                        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                        msgList.setAdapter(chatAdapter);
                        msgList.setSelection(messages.size() - 1);
                    } else {
                        chatAdapter.setMessages(messages);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ChattingActivity2", "初始化聊天信息失败"+e.toString());
        }
    }

    /**
     * 加载已下载的表情分类图标，点击后显示对应的表情页
     */
    private void loadFaceIcons() {
        // Builds one 40dp tab per downloaded emoji pack and loads each pack's icon with Glide. A
        // tap fills emotionPager with that pack's emojis, eight per page, with one dot per page in
        // shop_emotion_container. A null pack list leaves the current row untouched.
        if(YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
        }
        // Each call removes the old tabs and builds a new list, so repeated calls from onResume
        // and onDataChanged do not pile up tabs.
        ArrayList<FaceDownloadInfo> arrayList = YjbApplication.messageDao.queryFaceDownloads();
        if(arrayList!=null){
            if(dotViews2!=null&&!dotViews2.isEmpty()){
                dotViews2.clear();
            }
            if(face_layout!=null){
                face_layout.removeAllViews();
            }
            dotViews2 = new ArrayList<>();
            for(final FaceDownloadInfo info:arrayList){
                final ImageView imageView = new ImageView(this);
                // 40dp in pixels, with a fifth of it as padding on each side: at density 2 the tab
                // is 80px with 16px padding.
                final int realPixels2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realPixels2, realPixels2);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(realPixels2 / 5, realPixels2 / 5, realPixels2 / 5, realPixels2 / 5);
                // The pack's icon name is loaded as an http address.
                Glide.with(YjbApplication.getInstance()).load("http://"+info.faceName).asBitmap().into(imageView);
                imageView.setClickable(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap clears the three fixed tabs, highlights this tab among dotViews2,
                        // and then, if the pack has emojis, swaps the other panels for
                        // rl_face_add2.
                        defaultFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                        collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                        collect2Icon.setBackgroundColor(Color.parseColor("#ffffff"));
                        highlightPageDot(imageView,dotViews2);
                        ArrayList<StatusInfo> arrayList1 = YjbApplication.messageDao.queryFaceEmojis(info.faceId);
                        // A pack with no stored emojis leaves the panels as they were.
                        if(arrayList1!=null&&arrayList1.size()>0){
                            final ArrayList dotViews3 = new ArrayList<>();
                            if(shop_emotion_container!=null){
                                shop_emotion_container.removeAllViews();
                            }
                            ll_facechoose.setVisibility(View.GONE);
                            collectPanel.setVisibility(View.GONE);
                            rl_face_add2.setVisibility(View.VISIBLE);
                            rl_face_add3.setVisibility(View.GONE);
                            int size2;
                            int k = 0;
                            // Counts full pages of eight. The integer division gives 0 below
                            // eight, and the single-page case after the loop handles that.
                            if((arrayList1.size()/8)==0){
                                size2 = 0;
                            }else{
                                size2 = arrayList1.size()/8;
                            }
                            ArrayList<Fragment> list = new ArrayList<>();
                            // 每页8个表情，每页对应一个指示点
                            for (int i = 0; i < size2; i++) {
                                ImageView dotView = new ImageView(ChattingActivity2.this);
                                int realPixels = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, -2, getResources()
                                                .getDisplayMetrics());
                                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                                        realPixels, realPixels);
                                dotView.setLayoutParams(dotParams);
                                // The first dot starts gray to mark the page shown on open. Later
                                // dots are white until setCurPageFace changes them.
                                if (i == 0) {
                                    dotView.setBackgroundResource(R.drawable.circle_gray_dot);
                                } else {
                                    dotView.setBackgroundResource(R.drawable.circle_white_dot);
                                }
                                FaceFragment faceFragment = new FaceFragment();
                                ArrayList<StatusInfo> list1 = new ArrayList<>();
                                // Page i takes indices 8i to 8i+7; k ends on the last index used,
                                // 15 after two pages.
                                for (int m = i * 8; m < (i + 1) * 8; m++) {
                                    list1.add(arrayList1.get(m));
                                    k = m;
                                }
                                faceFragment.setItems(list1);
                                list.add(faceFragment);
                                shop_emotion_container.addView(dotView);
                                dotViews3.add(dotView);
                            }
                            // The remainder page takes everything after k, the last index the full
                            // pages used. With 19 emojis, k = 15, so this page holds 16..18 and
                            // size2 becomes 3. With exactly 16 there is no remainder, so no page.
                            if(size2>0 && arrayList1.size() % 8 != 0){
                                ImageView imageView1 = new ImageView(ChattingActivity2.this);
                                int realPixels1 = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, -2, getResources()
                                                .getDisplayMetrics());
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                        realPixels1, realPixels1);
                                imageView1.setLayoutParams(layoutParams1);
                                imageView1.setBackgroundResource(R.drawable.circle_white_dot);
                                shop_emotion_container.addView(imageView1);
                                dotViews3.add(imageView1);
                                FaceFragment faceFragment = new FaceFragment();
                                ArrayList<StatusInfo> list1 = new ArrayList<>();
                                for (int n = k + 1; n < arrayList1.size(); n++) {
                                    list1.add(arrayList1.get(n));
                                }
                                faceFragment.setItems(list1);
                                list.add(faceFragment);
                                size2++;
                            }
                            // Fewer than eight emojis make one page holding all of them with a
                            // gray dot, so 5 emojis give one page of 5.
                            if (size2 == 0) {
                                ImageView imageView1 = new ImageView(ChattingActivity2.this);
                                int realPixels1 = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, -2, getResources()
                                                .getDisplayMetrics());
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                        realPixels1, realPixels1);
                                imageView1.setLayoutParams(layoutParams1);
                                imageView1.setBackgroundResource(R.drawable.circle_gray_dot);
                                shop_emotion_container.addView(imageView1);
                                dotViews3.add(imageView1);
                                FaceFragment faceFragment = new FaceFragment();
                                ArrayList<StatusInfo> list1 = new ArrayList<>();
                                for (int j = 0; j < arrayList1.size(); j++) {
                                    list1.add(arrayList1.get(j));
                                }
                                faceFragment.setItems(list1);
                                list.add(faceFragment);
                                size2++;
                            }
                            emotionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                        // Page changes move the gray dot within this pack's own
                                        // dot list.
                                        setCurPageFace(position,dotViews3);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            emotionPager.setAdapter(new com.syvevel.im.MyFragmentPagerAdapter(getSupportFragmentManager(), list));
                            // The off-screen limit equals the page count, so every page of the
                            // pack stays loaded.
                            emotionPager.setOffscreenPageLimit(size2);

                        }
                    }
                });
                face_layout.addView(imageView);
                dotViews2.add(imageView);
            }
        }
    }

    private ChatCallback faceListener;

    public static interface ActionCallback {
        void onClose();
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the app-wide flags that say this group chat is in front and which group it
            // is.
            YjbApplication.getInstance().chatttingActivityGroupforegroud = false;
            YjbApplication.getInstance().chatting_cur_group_id = null;
            // Both receivers were registered earlier, one in onCreate and one in handleIntentTag.
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }

            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }

            // The IPC callback is unregistered only while the service binder is alive.
            if (chatService != null && chatService.asBinder().isBinderAlive()) {
                try {
                    chatService.unregisterCallback(serviceCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Cancels pending sends and then pending uploads, and drops both lists.
            if (sendQueue != null && sendQueue.size() > 0) {
                for (SendMsgPresenter4Many pre : sendQueue) {
                    if (pre != null) {
                        pre.cancel();
                    }
                }
                sendQueue.clear();
                sendQueue = null;
            }

            if (uploadTasks != null && uploadTasks.size() > 0) {
                for (UploadFilesPresenterWithListeners task : uploadTasks) {
                    if (task != null) {
                        task.cancel();
                    }
                }

                uploadTasks.clear();
                uploadTasks = null;
            }

            // The draft listener is told before the draft is saved or deleted below.
            if(chatListener != null)
            {
                chatListener.onDraftChanged(chatUserId);
            }

            // Blank or whitespace-only text deletes the stored draft and its map entry; any other
            // text is saved with the current time.
            String msg = inputEditText.getText().toString();
            if (TextUtils.isEmpty(msg) || msg.trim().equals("")) {
                if (YjbApplication.messageDao.deleteDraft(chatUserId)) {
                    if (YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(chatUserId))//草稿箱存在的时候
                    {
                        YjbApplication.getInstance().mDrafts.remove(chatUserId);
                    }
                }
            } else {
                Logger.log("ChattingActivity2", "保存草稿====" + msg);
                boolean draftSaved = YjbApplication.messageDao.saveDraft(chatUserId, msg, String.valueOf(System.currentTimeMillis()));
                if (draftSaved)//保存草稿
                {
                    // When the map already holds a draft for this chat, its original time is kept
                    // and is also the time of the placeholder sent to messageListener.
                    String preTime = null;
                    //草稿箱有数据，覆盖草稿箱数据，保持来时的时间戳
                    if (YjbApplication.getInstance().mDrafts.containsKey(chatUserId)) {
                        // Net effect of the put, remove and put: the map entry holds the new text,
                        // the old time and the chat id as its title.
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.content = msg;
                        draftInfo.time = YjbApplication.getInstance().mDrafts.get(chatUserId).time;
                        YjbApplication.getInstance().mDrafts.put(chatUserId, draftInfo);
                        preTime = draftInfo.time;
                        YjbApplication.getInstance().mDrafts.remove(chatUserId);
                        draftInfo.title = chatUserId;
                        YjbApplication.getInstance().mDrafts.put(chatUserId, draftInfo);
                    } else {
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.content = msg;
                        draftInfo.title = chatUserId;
                        draftInfo.time = String.valueOf(System.currentTimeMillis());
                        YjbApplication.getInstance().mDrafts.put(chatUserId, draftInfo);
                    }

                    if (messageListener != null) {
                        // The placeholder's content is the draft label followed by the text, dated
                        // at the draft's time or now.
                        com.syvevel.im.bean.ChatMessage msg2 = buildPlaceholderMessage(this.getResources().getString(R.string
                                .draft) + msg, TextUtils.isEmpty(preTime) ? String.valueOf(System.currentTimeMillis
                                ()) : preTime);
                        messageListener.onMessageRemoved(msg2);
                    }
                }
            }
            // Releases the emoji adapters, list state and presenters. Clearing messages also
            // empties data, because they are one list.
            if (faceAdapters != null) {
                faceAdapters.clear();
                faceAdapters = null;
            }
            if (chatAdapter != null) {
                chatAdapter = null;
            }
            if (messageList != null) {
                messageList = null;
            }

            if (messages != null && !messages.isEmpty()) {
                messages.clear();
            }

            if (messagePresenter != null) {
                messagePresenter.cancel();
                messagePresenter = null;
            }

            if (messageLoader != null) {
                messageLoader.cancel();
                messageLoader = null;
            }

            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }

            if (notificationManager != null) {
                notificationManager = null;
            }
            if (cacheMap != null) {
                cacheMap = null;
            }
            if (messageList != null) {
                messageList = null;
            }
            if (chatAdapter != null) {
                chatAdapter = null;
            }
            if (faceGroups != null) {
                faceGroups = null;
            }
            // Frees the image loader's memory cache and the audio player, and clears the global
            // voice-playing flags.
            ImageLoader.getInstance().clearMemoryCache();
            AudioPlayer.release();
            YjbApplication.getInstance().isVoicePlay = false;
            YjbApplication.getInstance().voiceMsgId = null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    public static TextCallback textCallback;

    /**
     * Callback kept in the static textCallback, set through setTextCallback.
     */
    public static interface TextCallback {
        void onResult(String s);
    }

    public static interface ChatStatusCallback {
        void onDraftChanged(String text);
    }

    /**
     * Static listener set through setDraftListener; onDestroy calls it with the chat id.
     */
    public static ChatStatusCallback chatListener;

    public static void setDraftListener(ChatStatusCallback call) {
        chatListener = call;
    }

    /**
     * Listener for this chat's last-message state. In this class onMessageAdded carries incoming
     * messages and notices from others, and onMessageRemoved carries this user's sent rows, failed
     * sends and drafts.
     */
    public static interface MessageListener {
        void onMessageAdded(ChatMessage message);
        void onMessageRemoved(ChatMessage message);
    }

	public interface StatusListener {
		void onStatus();

		void onStatus(StatusInfo info);
	}

    public interface EventCallback {
        void onEvent();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Marks the group chat as in front; onDestroy clears the flag.
        YjbApplication.getInstance().chatttingActivityGroupforegroud = true;
        try {
            // The pack tabs are rebuilt on every resume, so packs downloaded in another screen
            // show up.
            loadFaceIcons();
            // 把通知栏里的未读消息全部清除
            if (!YjbApplication.getInstance().notifyIds.isEmpty()) {
                // notifyIds holds the ids showNotification used, which are sender ids as text.
                // Each is parsed to an int and cancelled, then the collection is emptied. A
                // non-numeric id throws, and the catch skips the rest of onResume.
                for (String item : YjbApplication.getInstance().notifyIds) {
                    YjbApplication.getInstance().getNotificationManager().cancel(Integer.valueOf(item));
                }
                // 清空
                YjbApplication.getInstance().notifyIds.clear();
            }
            // chatType and the global groupChatType are one-shot values cleared on the first
            // resume.
            if (!TextUtils.isEmpty(chatType) && chatType.equals("2")) {
                Logger.log("ChattingActivity2", "impushservice 触发-----");
                chatType = null;
            }
            if (!TextUtils.isEmpty(YjbApplication.getInstance().groupChatType) && YjbApplication.getInstance().groupChatType.equals("2")) {
                YjbApplication.getInstance().groupChatType = null;
            }
            //分享，转发
            if (YjbApplication.getInstance().shareType || YjbApplication.getInstance().forward) {
                // After a share or forward, the newest 50 stored rows replace the list. Duplicates
                // are dropped through a HashSet, the rest is sorted by date, and a new adapter
                // jumps to the end. Both flags are cleared after use, so this happens once per
                // event.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
                }
                YjbApplication.messageDao.markAsRead(spUtil.getUserId(), recv_id);
                List<ChatMessage> data = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                // An empty read leaves the list as it was.
                if (data != null && data.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                    messages.addAll(data);
                    if (messages.size() > 0) {
                        // 去除掉重复的
                        HashSet h = new HashSet<ChatMessage>(messages);
                        // 将去除重复后的 list 覆盖到原先的里面
                        List<ChatMessage> newList = new ArrayList<ChatMessage>(h);
                        messages.clear();
                        messages.addAll(newList);
                        Collections.sort(messages, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                return lhs.getDateStr().compareTo(rhs.getDateStr());
                            }
                        });
                        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                        messageList.setAdapter(chatAdapter);
                        messageList.setSelection(messages.size() - 1);
                    }
                }
                YjbApplication.getInstance().shareType = false;
                YjbApplication.getInstance().forward = false;
            }
            //发红包
            if (YjbApplication.getInstance().redPkgType) {
                // The same reload after a red packet was sent, clearing redPkgType afterwards.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
                }
                YjbApplication.messageDao.markAsRead(spUtil.getUserId(), recv_id);
                List<ChatMessage> data = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                if (data != null && data.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                    messages.addAll(data);
                    if (messages.size() > 0) {
                        // 去除掉重复的
                        HashSet h = new HashSet<ChatMessage>(messages);
                        // 将去除重复后的 list 覆盖到原先的里面
                        List<ChatMessage> newList = new ArrayList<ChatMessage>(h);
                        messages.clear();
                        messages.addAll(newList);
                        Collections.sort(messages, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                return lhs.getDateStr().compareTo(rhs.getDateStr());
                            }
                        });
                        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                        messageList.setAdapter(chatAdapter);
                        messageList.setSelection(messages.size() - 1);
                    }
                }
                YjbApplication.getInstance().redPkgType = false;
            }
            // Resumes playback paused in onPause or onStop.
            AudioPlayer.resume();
        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    /**
     * Static listener, shared by every instance of this screen.
     */
    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void setTextCallback(TextCallback callback) {
        textCallback = callback;
    }

    // Releases isBusy and shows the messages parked while it was set, in arrival order.
    private void releaseBusyAndFlushPending() {
        // Posted to the UI thread because network listeners call it. The parked list is copied and
        // cleared before the replay, and isBusy is already false, so appendMessage shows each
        // message instead of parking it again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBusy = false;
                ArrayList<ChatMessage> parked = new ArrayList<ChatMessage>(pendingMessages);
                pendingMessages.clear();
                for (ChatMessage message : parked) {
                    appendMessage(message);
                }
            }
        });
    }

    // 群聊消息刷新页面，忙时先放入队列
    private void appendMessage(ChatMessage message) {
        // Adds one incoming message to the open chat and ignores one that is equal to a listed
        // message. While isBusy is set the message is parked, unread, for
        // releaseBusyAndFlushPending or showMessages. Otherwise it is marked read and reported
        // through onMessageAdded.
        try {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            if (!messages.contains(message)) {
                // While busy, messages wait in pendingMessages and are not marked read.
                if (isBusy) {
                    pendingMessages.add(message);
                } else {
                    message.setReaded(true);
                    if (messageListener != null) {
                        Logger.log("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                        messageListener.onMessageAdded(message);
                    }
                    // Only type 2 messages are added to the list; other types reach the listener
                    // but are not shown.
                    if (message.getType() == 2) {
                        // When the newest row is not on screen (autoScroll2 false), the phone
                        // vibrates for 300 ms and the list does not jump to the new row.
                        if (!autoScroll2) {
                            VibratorUtils.vibrate5(300L);
                        }
                        Logger.log("ChattingActivity2", "群消息已保存成功，刷新聊天界面");
                        messages.add(message);
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                            // The list jumps to the end only when the user was already at the
                            // bottom.
                            if (autoScroll2) {
                                messageList.setSelection(messages.size() - 1);
                            }
                        } else {
                            chatAdapter = new ChatMessageAdapter(this, messages);
                            messageList.setAdapter(chatAdapter);
                            if (autoScroll2) {
                                messageList.setSelection(messages.size() - 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity2", "接收群聊消息刷新界面异常--3--->" + e.toString());
        }
    }

    /**
     * Reloads the newest 50 stored rows after a fetch reply. "sendError" only logs. An empty read
     * keeps the list, but a non-empty list still gets a new adapter, and it jumps to the end only
     * when the newest row was visible.
     */
    private void reloadMessages(String id) {
        try {
            if (!TextUtils.isEmpty(id) && id.equals("sendError")) {
                Logger.log("ChattingActivity2", "网络差重发失败....");
            } else {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                List<ChatMessage> data = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                if (data != null && data.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                    }
                    messages.addAll(data);
                }
                if (messages.size() > 0) {
                    chatAdapter = new ChatMessageAdapter(this, messages);
                    messageList.setAdapter(chatAdapter);
                    if (autoScroll2) {
                        messageList.setSelection(messages.size() - 1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the group details screen with the group id and name.
            case R.id.chatting_person:// 去群详情
                Intent intent = new Intent(this, GroupInfo2.class);
                intent.putExtra("recv_id1", recv_id);
                intent.putExtra("group_name", recv_name);
                startActivity(intent);
                break;
            case R.id.image_text_more: {
                // Opening the more panel hides the keyboard and every emoji panel and resets the
                // face toggle. Without microphone access it asks for it and shows the hold-to-talk
                // label. With access, a new AudioRecorder goes to the record button with this
                // activity as listener, so finished recordings reach sendVoice.
                isScrollEnabled = true;
                if (autoScroll) {
                    hideKeyboard();
                    faceContainer.setVisibility(View.VISIBLE);
                    faceChooseLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                    llFaceBar.setVisibility(View.VISIBLE);
                    faceDefaultBar.setVisibility(View.GONE);
                    collectPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    collect2Panel.setVisibility(View.GONE);
                    avatarView2.setImageResource(R.drawable.chatting_face_normal);
                    imageTextMore.setImageResource(R.drawable.chatting_more_pressed);
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestRecordPermission();
                        RecordButton.setText(getResources().getString(R.string.hold_talk));

                    } else {
                        // 录音
                        recorder = new AudioRecorder();
                        RecordButton.setAudioRecord(recorder);
                        RecordButton.setRecordListener(new WeakReference<ChattingActivity2>(this).get());
                    }
                    autoScroll = false;
                } else {
                    // Closing the panel returns focus to the input box.
                    imageTextMore.setImageResource(R.drawable.chatting_more_normal);
                    moreLayout.setVisibility(View.GONE);
                    llFaceBar.setVisibility(View.GONE);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    autoScroll = true;
                }
                break;
            }

            case R.id.image_face_chat: {
                // Opening the default emoji panel rebuilds its pages each time, builds the dots
                // once and wires the pager again. It also resets the more toggle, so the next tap
                // there opens.
                autoScroll = true;
                if (isScrollEnabled) {
                    initFacePages2();
                    initDots();
                    initFacePager();
                    hideKeyboard();
                    faceContainer.setVisibility(View.VISIBLE);
                    faceChooseLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    llFaceBar.setVisibility(View.GONE);
                    faceDefaultBar.setVisibility(View.VISIBLE);
                    collectPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    collect2Panel.setVisibility(View.GONE);
                    defaultFaceTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    avatarView2.setImageResource(R.drawable.chatting_face_pressed);
                    imageTextMore.setImageResource(R.drawable.chatting_more_normal);
                    isScrollEnabled = false;
                } else {
                    // Closing hides the whole face container and returns focus to the input box.
                    avatarView2.setImageResource(R.drawable.chatting_face_normal);
                    faceContainer.setVisibility(View.GONE);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    isScrollEnabled = true;
                }
                break;
            }


            case R.id.lin_chatting_face_add: {

                // Opens the pack download screen.
                startActivity(new Intent(this, ChattingFaceDownloadAc.class));
                break;
            }
            // Each of the three tab handlers shows one panel, highlights its tab and clears the
            // downloaded-pack tabs. The second collection tab also fetches its list from the
            // server.
            case R.id.lin_chatting_face_default: {

                faceChooseLayout.setVisibility(View.VISIBLE);
                collectPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                collect2Panel.setVisibility(View.GONE);
                defaultFaceTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collect2Icon.setBackgroundColor(Color.parseColor("#ffffff"));
                resetPageDots(dotViews2);
                break;
            }

            case R.id.lin_chatting_face_collect: {

                faceChooseLayout.setVisibility(View.GONE);
                collectPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                collect2Panel.setVisibility(View.GONE);
                defaultFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectFaceTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collect2Icon.setBackgroundColor(Color.parseColor("#ffffff"));
                resetPageDots(dotViews2);
                break;
            }
            case R.id.lin_chatting_face_collect2: {

                faceChooseLayout.setVisibility(View.GONE);
                collectPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                collect2Panel.setVisibility(View.VISIBLE);
                defaultFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collect2Icon.setBackgroundColor(Color.parseColor("#e5e5e5"));
                resetPageDots(dotViews2);
                loadEmojiPanels();
                break;
            }


        }
    }

    /**
     * Sets lastTag to the pic_video subfolder of the app folder and creates it along with any
     * missing parents.
     */
    private void createPicVideoDir() {
        lastTag = FileUtils.getAppDir() + "/pic_video/";
        File defaultDir = new File(lastTag);
        if (!defaultDir.exists()) {

            defaultDir.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        try {
            // Result code 1 is checked before the request code. The member picker returns it with
            // "group_username", which is inserted at the cursor followed by a space.
            if (resultCode == 1) {
                // 获取@的群成员
                atUsername = data.getStringExtra("group_username");
                int cuPosition = inputEditText.getSelectionStart();
                inputEditText.getText().insert(cuPosition, atUsername + " ");
                //显示软键盘
                InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, 0);
            }
            // friendInfo is replaced on every result, so each media branch starts from an empty
            // MediaInfo.
            friendInfo = new MediaInfo();
            switch (requestCode) {
                case 12: {  // 本地选择
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Resolves the picked content Uri to a file path through the DATA column
                        // of MediaStore images; openImagePicker's picker returns here with request
                        // code 12.
                        Cursor cursor = this.managedQuery(selectedImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String filePath = cursor.getString(column_index);
                        friendInfo.srcPath = filePath;
                        // mediaType 3 takes the same compress-and-send path in prepareMedia as a
                        // camera picture.
                        friendInfo.mediaType = 3;
                        prepareMedia();
                    }
                    break;
                }

                case 16: {  // 发红包返回
                    // Request code 16 is the red packet screen (0X10 in onCreate). After the list
                    // is reloaded from storage, the returned message is marked read and reported
                    // through onMessageRemoved.
                    ChatMessage redMessage = data.getParcelableExtra("red_pkg");
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
                    }
                    List<ChatMessage> data2 = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                    if (data2 != null && data2.size() > 0) {
                        if (messages != null && !messages.isEmpty()) {
                            messages.clear();
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        messages.addAll(data2);
                        if (messages.size() > 0) {
                            // 去除掉重复的
                            HashSet h = new HashSet<ChatMessage>(messages);
                            // 将去除重复后的 list 覆盖到原先的里面
                            List<ChatMessage> newList = new ArrayList<ChatMessage>(h);
                            messages.clear();
                            messages.addAll(newList);
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage lhs, ChatMessage rhs) {
                                    return lhs.getDateStr().compareTo(rhs.getDateStr());
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                    if (messageListener != null) {
                        Logger.log("ChattingActivity2", "发红包群聊天界面回调---------刷新消息列表");
                        redMessage.setReaded(true);
                        messageListener.onMessageRemoved(redMessage);
                    }

                    break;
                }

                case 100: {  // capture new image
                    // The camera branch reads cameraFile, which has to be set before the capture
                    // starts.
                    String filePath = cameraFile.getAbsolutePath();
                    friendInfo.srcPath = filePath;
                    Logger.log("ChattingActivity2", "infor.srcPath=" + friendInfo.srcPath);
                    friendInfo.mediaType = 0;
                    prepareMedia();

                    break;
                }

                case 200: {   // 拍照模块返回
                    if (data != null) {
                        // The video recorder returns its file in the "path" extra.
                        String filePath = data.getStringExtra("path");
                        friendInfo.srcPath = filePath;
                        Logger.log("ChattingActivity2", "video infor.srcPath=" + friendInfo.srcPath);
                        friendInfo.mediaType = 1;
                        prepareMedia();
                    }
                    break;
                }

                // Album selector result under request code 256 (DEFAULT_MAX_COUNT); only RESULT_OK
                // is handled.
                case 256: {   // 相册模块返回
                    if (resultCode == Activity.RESULT_OK) {  //可用
                        try {
                            selectedImagePaths = data
                                    .getStringArrayListExtra("select_result");
                            // Each selected path is checked on disk; missing files are logged and
                            // skipped.
                            for (String _path : selectedImagePaths) {
                                // send orignal image
                                if (!new File(_path).isFile()) {
                                    Logger.log("ChattingActivity2", "相册选择回调图片地址----" + _path + "文件已经不存在");
                                } else {
                                    Logger.log("ChattingActivity2", "相册选择回调图片地址----" + _path);
                                    // Two copies per image: one bounded by 720x1280 at quality 100
                                    // in PIC, and a thumbnail bounded by 320x480 at quality 40 in
                                    // PIC/thumb, made from the first copy.
                                    File compress_file_parent = new Compressor.Builder(new WeakReference<ChattingActivity2>(ChattingActivity2.this).get())
                                            .setMaxWidth(720.0F).setMaxHeight(1280.0F).setQuality(100)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.ARGB_8888)
                                            .setDestinationDirectoryPath(FileUtils.getAppDir() + File.separator + "PIC" + File.separator)
                                            .build()
                                            .compressToFile(new File(_path));
                                    Logger.log("ChattingActivity2", "压缩后的原图地址" + compress_file_parent.getAbsolutePath());  //压缩图
                                    //     缩略图
                                    File compress_file_son = new Compressor.Builder(ChattingActivity2.this)
                                            .setMaxWidth(320.0F).setMaxHeight(480.0F).setQuality(40)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.RGB_565)
                                            .setDestinationDirectoryPath(FileUtils.getAppDir() + File.separator + "PIC" + File.separator + "thumb"
                                                    + File.separator)
                                            .build()
                                            .compressToFile(compress_file_parent);
                                    Logger.log("ChattingActivity2", "压缩后的缩略图地址" + compress_file_son.getAbsolutePath());
                                    // Size of the original from FileSizeUtils with argument 2.
                                    // Above 600, the compressed copy is sent as both real image
                                    // and upload; otherwise the original is. The small thumbnail
                                    // goes with either. A size of 750 sends the compressed copy,
                                    // while exactly 600 sends the original.
                                    Double cuSize = new Double(FileSizeUtils.getSizeIn(_path, 2));  // 获取文件大小
                                    if (cuSize.compareTo(new Double("600.0")) > 0) {  // original image size over 600k,
                                        // compression
                                        Logger.log("ChattingActivity2",
                                                "图片大于600k 压缩");
                                        Logger.log("ChattingActivity2", "8**************压缩前的地址--------" + _path);
                                        sendImage(compress_file_parent.getAbsolutePath(), compress_file_parent.getAbsolutePath(),
                                                compress_file_son.getAbsolutePath()); // send thumb file
                                    } else {
                                        Logger.log("ChattingActivity2","图片不大于600k   不压缩");
                                        sendImage(_path, _path, compress_file_son.getAbsolutePath());
                                    }
                                }
                            }
                            // The same list is given to the selector as its preselection, so
                            // clearing it means the next selection starts empty.
                            if (selectedImagePaths != null) {
                                selectedImagePaths.clear();
                            }
                        } catch (Exception e) {
                            Logger.log("ChattingActivity2","相册回调异常----->" + e.toString());
                            // On any error the album loader's shared item list is cleared as well.
                            BitmapLoader.imageItems.clear();
                        }
                    }
                    break;
                }

                default:
                    break;
            }

        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    /**
     * Public and static, so other screens can set it directly or through setMessageListener.
     */
    public static MessageListener messageListener;
    public static ActionCallback actionCallback;

    public static void setCloseListener(ActionCallback call) {
        actionCallback = call;
    }

    /**
     * Matches case 12 in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 12;
    private LinearLayout llRecordArea;
    private int currentPage;
    private RecordButton recordButton;
    /**
     * Matches case 100 in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;
    private ImageView emotionImage2;
    private ChatDao chatDao;
    /**
     * The same object as spUtil once initViews has run.
     */
    private SharePreferenceUtil userPrefs;

    private LinearLayout faceLayout;
    /**
     * 0x100 is 256, the request code the album selector is started with and the album case in
     * onActivityResult.
     */
    public static final int DEFAULT_MAX_COUNT = 0x100;

	/**
	 * Compares by identity: only the same ImageView instance gets the gray background and the rest
	 * go white. loadFaceIcons uses it on the pack tab row.
	 */
	public void highlightPageDot(ImageView item,ArrayList<ImageView> viewsList){
		try {
			for (ImageView img :viewsList) {
				if (img==item) {
					img.setBackgroundColor(Color.parseColor("#e5e5e5"));
				}else {
					img.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			
		} catch (Exception e) {
			Logger.print("ChattingActivity2",e.toString());
		}
		
	}
	//定义底部标题背景色
	public void resetPageDots(ArrayList<ImageView> viewsList){
		try {
			// A null or empty list is a no-op.
			if (viewsList==null||viewsList.isEmpty()) return;
			for (ImageView item:viewsList) {
				item.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		} catch (Exception e) {
			Logger.print("ChattingActivity2",e.toString());
		}
		
	}

	/**
	 * 构造要发送的消息对象
	 *
	 * @param type
	 * @param text
	 * @param fileName
	 * @param fileLocalPath
	 * @param urlBlog
	 * @param urlTitle
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private ChatMessage buildMessage(String type, String text, String fileName, String fileLocalPath,
			String urlBlog, String urlTitle) {
		// Builds an outgoing message from the current user to this group. type is parsed with
		// Integer.valueOf, so a non-numeric type throws to the caller, and an unknown number falls
		// to the default case with only the common fields. msgIdAlt starts as the current time in
		// milliseconds; onMessageSent replaces it with the server id.
		ChatMessage message = new ChatMessage();
		switch (Integer.valueOf(type)) {
		case 1:// 文字消息类型
			message.setMessage(text);
			message.setTextMsg(true);
			message.setSending(true);
			break;

		// Pictures show fileName (the thumbnail) and keep fileLocalPath as the real image, both as
		// "file:/" addresses.
		case 2:// 上传单张图片
			message.setMessage(getResources().getString(R.string.picture));
			message.setImage("file:/" + fileName);
			Logger.print("ChattingActivity2","8**************压缩后本地的地址fileLocalPath--------" + fileLocalPath);
			message.setRealImage("file:/" + fileLocalPath);
			message.setPicMsgSend(true);
			break;
		// Voice keeps fileName and fileLocalPath as given, with no "file:/" prefix; sendVoice
		// passes the recording length and the local audio path.
		case 3:// 上传单个语音
			message.setVoiceMsgSend(true);
			message.setMessage(getResources().getString(R.string.voice));
			message.setImage(fileName);
			message.setRealImage(fileLocalPath);
			break;
		case 4:// 上传视频
			message.setVideoMsgSend(true);
			message.setMessage(getResources().getString(R.string.video));
			message.setImage("file:/" + fileName);
			message.setRealImage("file:/" + fileLocalPath);
			break;
		// Shared-link messages keep the link and title and show fileLocalPath as the image.
		case 7:// 引用消息类型
			message.setSendShareMsg(true);
			message.setMessage(getResources().getString(R.string.share_msg));
			message.setUrlBlog(urlBlog);
			message.setUrlTitle(urlTitle);
			message.setImage("file:/" + fileLocalPath);
			break;
		// Types 28 and 29 carry only text. 28, used for the trade card, is also marked as sending.
		case 28:
			message.setMessage(text);
			message.setSending(true);
			break;
		case 29:
			message.setMessage(text);
			break;
		// Emoji messages show the bracketed emoji label as text and fileName as an http address.
		case 101:// 上传表情类型
			message.isPicEmotionMsgSend = true;
			message.setMessage("["+getResources().getString(R.string.dynamic_expression)+"]");
			message.setImage("http://" + fileName);
			break;
		default:
			break;
		}
		// setHeadImg and setNickname are each called twice; the nickname kept is the later
		// getNickName() value.
		message.setHeadImg(spUtil.getHeadImageUrl());
		message.setNickname(spUtil.getNick());
		message.setUserId(spUtil.getUserId());
		message.setFrom(spUtil.getUserId());
		message.setTo(userName);
		message.setTouserid(chatUserId);
		message.setFrouserid(spUtil.getUserIdentifier());
		message.setNickname(spUtil.getNickName());
		message.setMsgId(spUtil.getUserId());
		message.setHeadImg(spUtil.getHeadImageUrl());
		// Type 2 marks a group message, and the type code string goes into msgType.
		message.setType(2);
		message.setMsgType(type);
		message.setReaded(true);
		message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
		// 设置消息发送状态
		message.setMsgSendStatus(true);
		// New messages start with status true and sending true; onMessageSent and
		// markMessageFailed end the sending state.
		message.setMsgSending(true);

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Dated now, rounded down to the second by the format-and-parse round trip.
			message.setDate(sDateFormat.parse(sDateFormat.format((long) System.currentTimeMillis())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			// Display time comes from TimeUtil.formatDisplay; a parse error leaves it unset.
			message.setShowTimeStr(TimeUtil.formatDisplay(sDateFormat.format(message.getDate())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public void onCleared() {
		Logger.print("ChattingActivity2","------------清空聊天记录-------------");
		// The clear callback may arrive on another thread, so the list is emptied on the UI
		// thread. The view gets a new adapter and the empty-list placeholder is reported. Storage
		// is not touched here.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				messages.clear();

				chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
				messageList.setAdapter(chatAdapter);
				messageList.setSelection(messages.size() - 1);
				updateLastMessage();
			}
		});
	};

	private void bindChatService() {
		Logger.print("ChattingActivity2", "setupService ======= 所在的进程ID " + android.os.Process.myPid());
		Logger.print("ChattingActivity2", "***********************setupService**所在线程**********************" + Thread.currentThread().getName());

		// Obtains the service on a pool thread. Sends and the receiver use obtainChatService or
		// chatService afterwards.
		ThreadPoolUtils.submitQuietly(new Runnable() {
			@Override
			public void run() {
				obtainChatService();
			}
		});
	}
	/**
	 * Lazy and synchronized, so the bind thread and the send threads do not create two proxies.
	 * The first call queries the binder pool with code 1, wraps the result and registers
	 * serviceCallback. A RemoteException while registering is logged, and the service is stored
	 * anyway.
	 */
	private synchronized MessageService obtainChatService() {
		if (chatService == null) {
			MessageService service = MessageSenderStub.asInterface(BinderPool.getInstance(YjbApplication.getInstance()).queryBinder(1));
			try {
				service.registerCallback(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			chatService = service;
		}
		return chatService;
	}
	/**
	 * The order banner, the same view as tvTransactionWarn.
	 */
	private TextView orderStatusView;
	/**
	 * Sends through the service on a pool thread. Arguments are passed on by position, so callers
	 * fill the slots in order rather than by these names: the type code goes in image, a file size
	 * or order id in voiceLength, and the user id in picpath. order_id is not passed on; the
	 * preferences token takes its place in the service call, and originName carries the API path.
	 */
	private void sendMessageViaService(String frouserid,String touserid,int type,String message,String fileLocalPath,String realimage,String image,String width,String length,String voiceLength,String picpath,String order_id, String originName,ChatMessage currentMessage){
		ThreadPoolUtils.submitQuietly(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.print("ChattingActivity2","binder 连接池发送消息");
					// A RemoteException is logged; any reply arrives on serviceCallback.
					obtainChatService().sendMessage(frouserid,touserid,type,message,fileLocalPath,realimage,image,width,length,voiceLength,picpath,
							YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),originName,currentMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// the presenter holds its view only weakly: the screen keeps the banner's callback while it lives
	private GetOrderByGroupCallback orderStatusCallback;

	/**
	 * Fetches the guarantee order tied to this group. On success the banner shows a text and
	 * colour for status -1 or 0 to 4, and any other status leaves its visibility and text as they
	 * were. A tap opens TransactionDetailActivity for the order id. On error the banner is hidden.
	 */
	private void loadOrderStatus(){
		new GetOrderByGroupPresenter(orderStatusCallback = new GetOrderByGroupCallback() {
			@Override
			public void onSuccess(String result)  {
				final String data = JsonHelper.getString2(result,"data");
				final String order_id = JsonHelper.getString2(data,"id");
				String order_status = JsonHelper.getString2(data,"status");//-1订单已删除 0订单待确认 1进保中 2结束 3（订单取消）4卖家申请解冻
				switch (order_status){
					case "0":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("订单等待确认");
						orderStatusView.setBackgroundColor(Color.parseColor("#4a90e2"));
						break;
					case "1":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("双方正在进保交易（点击查看详情）");
						orderStatusView.setBackgroundColor(Color.parseColor("#4a90e2"));
						break;
					case "2":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("担保交易已结束");
						orderStatusView.setBackgroundColor(Color.parseColor("#c8c8c8"));
						break;
					case "3":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("担保交易已取消");
						orderStatusView.setBackgroundColor(Color.parseColor("#c8c8c8"));
						break;
					case "4":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("卖家申请解冻");
						orderStatusView.setBackgroundColor(Color.parseColor("#4a90e2"));
						break;
					case "-1":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("订单已删除");
						orderStatusView.setBackgroundColor(Color.parseColor("#c8c8c8"));
						break;
				}
				// The tap handler is set for every status, with whatever id the reply held.
				orderStatusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChattingActivity2.this,TransactionDetailActivity.class);
						intent.putExtra("order_id",order_id);
						startActivity(intent);
					}
				});
			}
			@Override
			public void onError(String errorMsg) {
				orderStatusView.setVisibility(View.GONE);
			}
		},chatUserId, "api/assure.php").loadOrderByGroup();
	}

	/**
	 * Reloads the second collection panel from the server.
	 */
	@Override
	public void release() {
		loadEmojiPanels();
	}

	/**
	 * 获取表情列表
	 */
	private void loadEmojiPanels() {
		// Fetches the user's emoji list and builds the second collection panel. The success path
		// does not use the returned list; it puts one fixed entry in front of the DAO's loadAll()
		// and sets a category per page. The error path uses loadAll() alone. Both build pages of
		// eight with one dot each, gray for the first page.
		try {
			Logger.print("ChattingActivity2","0000000000000000");
			final EmojiListFetcher fetcher = new EmojiListFetcher(spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/emoji.php");

			fetcher.setEmojiListListener(new EmojiListFetcher.EmojiListListener() {
				@Override
				public void onEmojiList(ArrayList<UserEmoji> emojiList) {

					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
					}
					ArrayList<String> emoji = new ArrayList<>();
					emoji.add("emoji.example/api/uploads/1488597397.png");
					emoji.addAll(YjbApplication.messageDao.loadAll());
					Logger.print("ChattingActivity2","************" + emoji);

					// Because of the fixed first entry this list is never empty, so the success
					// path always rebuilds the panel.
					if (emoji != null && emoji.size() > 0) {

						final ArrayList views = new ArrayList<>();

						// Old dots are removed before new ones are added.
						dotsContainer.removeAllViews();

						faceChooseLayout.setVisibility(View.GONE);
						collectPanel.setVisibility(View.GONE);
						bottomPanel.setVisibility(View.GONE);
						collect2Panel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragment_list = new ArrayList<>();

						// 每页8个表情
						int firstCount= 0;
						// Counts full pages of eight: 9 entries give one full page (0..7) with
						// lastKey 7, and 7 entries give none.
						if (emoji.size()/8==0) {
							firstCount=0;
						}else
						{
							firstCount=(emoji.size()/8);
						}
						int lastKey=0;
						for (int i = 0; i <firstCount; i++) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));
							if(i==0){
								imgV.setBackgroundResource(R.drawable.circle_gray_dot);
							}else {
								imgV.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment myFaceFragment = new FaceFragment();
							ArrayList<String> dd = new ArrayList<String>();
							for (int k = i*8; k <(i+1)*8; k++) {
								dd.add(emoji.get(k));
								lastKey=k;
							}
							myFaceFragment.setItems(dd);
							// Full pages are tagged with their page index; the remainder page gets
							// no category and the single short page gets 0.
							myFaceFragment.setCategory(i);
							fragment_list.add(myFaceFragment);
							dotsContainer.addView(imgV);
							views.add(imgV);
						}
						// The remainder page starts at lastKey+1, the index after the last full
						// page. When the size is an exact multiple of eight, e.g. 16, there is no
						// remainder and no page. Its dot starts white because page 0 is the
						// highlighted one.
						if (firstCount>0 && emoji.size() % 8 != 0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_white_dot);
							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = lastKey+1; l <emoji.size(); l++) {
								dd.add(emoji.get(l));
							}
							myFaceFragment2.setItems(dd);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}
						
		
						// Fewer than eight entries make one page holding all of them, with a gray
						// dot.
						if (firstCount==0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_gray_dot);

							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = 0; l <emoji.size(); l++) {
								dd.add(emoji.get(l));
							}
							myFaceFragment2.setItems(dd);
							myFaceFragment2.setCategory(0);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}
						facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								setCurPageFace(position, views);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});

						facePager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragment_list));
						// The off-screen limit equals the page count, so all pages stay loaded.
						facePager.setOffscreenPageLimit(firstCount);
					}
				}
			});

			fetcher.setErrorListener(new EmojiListFetcher.EmojiErrorListener() {
				@Override
				public void onError(String error) {

					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// Error path: only the stored list is used, and nothing changes when it is
					// empty.
					ArrayList<String> emojiList = YjbApplication.messageDao.loadAll();

					Logger.print("ChattingActivity2","************" + emojiList);

					if (emojiList != null && emojiList.size() > 0) {

						final ArrayList views = new ArrayList<>();

						dotsContainer.removeAllViews();

						faceChooseLayout.setVisibility(View.GONE);
						collectPanel.setVisibility(View.GONE);
						bottomPanel.setVisibility(View.GONE);
						collect2Panel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragment_list = new ArrayList<>();

						int firstCount= 0;
						if (emojiList.size()/8==0) {
							firstCount=0;
						}else
						{
							firstCount=(emojiList.size()/8);
						}
						int lastKey=0;
						for (int i = 0; i <firstCount; i++) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));
							if(i==0){
								imgV.setBackgroundResource(R.drawable.circle_gray_dot);
							}else {
								imgV.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment myFaceFragment = new FaceFragment();
							ArrayList<String> dd = new ArrayList<String>();
							for (int k = i*8; k <(i+1)*8; k++) {
								dd.add(emojiList.get(k));
								lastKey=k;
							}
							myFaceFragment.setItems(dd);
							fragment_list.add(myFaceFragment);
							dotsContainer.addView(imgV);
							views.add(imgV);
						}
						if (firstCount>0 && emojiList.size() % 8 != 0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_white_dot);
							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = lastKey+1; l <emojiList.size(); l++) {
								dd.add(emojiList.get(l));
							}
							myFaceFragment2.setItems(dd);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}


						if (firstCount==0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_gray_dot);

							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = 0; l <emojiList.size(); l++) {
								dd.add(emojiList.get(l));
							}
							myFaceFragment2.setItems(dd);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}
						facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								setCurPageFace(position, views);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});

						Logger.print("ChattingActivity2","=================fragment_list.SIZE=="+fragment_list.size());
						facePager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragment_list));
						facePager.setOffscreenPageLimit(firstCount);
					}
				}
			});

			fetcher.fetch();

		} catch (Exception e) {
			Logger.print("ChattingActivity2",e.toString());
		}
	}
    /**
     * sendVoice releases this field. The recorder given to the record button is kept in recorder.
     */
    private AudioRecorder audioRecorder;
    private Bitmap thumbBitmap;
    private String[] categoryNames;
    private static final int STATE_IDLE = 0;
    public static WeakReference<RefreshCallback> refreshListenerRef;

    /**
     * Success reply from a presenter, with the message it sent. First the kind flags are reset
     * from msgType, so for codes 1, 6, 7, 2, 3 and 4 exactly one of sending, red packet, share,
     * picture, voice and video is set; other codes keep their flags. The message then gets the
     * server id and time and moves to the end as in onMessageSent, and stored rows under the old
     * local id are deleted.
     */
    @Override
    public void onSuccess(String result, ChatMessage chatMessage) {
        try{
            if(chatMessage.getMsgType().equals("1")){
                chatMessage.setSending(true);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("6")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(true);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("7")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("2")){
                chatMessage.setPicMsgSend(true);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);

            }
            if(chatMessage.getMsgType().equals("3")){
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("4")){
                chatMessage.setVideoMsgSend(true);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
            }
            // The local id is saved before it is replaced, so both stored id columns can be purged
            // below.
            String msgId = chatMessage.getMsgIdAlt();
            messages.remove(chatMessage);
            chatMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id")));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is in seconds. A missing or non-numeric value throws, and the catch at
            // the end ends the method.
            String time = sdf.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result,"data"),"create_time"))*1000);
            Date date  = sdf.parse(time);
            chatMessage.setDate(date);
            try {
                chatMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            chatMessage.setMsgSendStatus(true);
            chatMessage.setMsgSending(false);
            messages.add(chatMessage);
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);

            messageList.setSelection(messages.size() - 1);
            GroupMsgUtils.sendGroupMessage(chatUserId,chatMessage.getMsgIdAlt());
            chatMessage.setReaded(true);
            chatMessage.setMsgId(spUtil.getUserId());
            if(messageListener != null){
                Logger.info("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                messageListener.onMessageRemoved(chatMessage);
            }
            if(YjbApplication.messageDao == null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
            }
            // Deletes rows stored under the old local id in either id column, then updates the row
            // under the server id only if one exists.
            YjbApplication.messageDao.deleteByMsgId(msgId);
            YjbApplication.messageDao.deleteByMsgIdAlt(msgId);

            if(YjbApplication.messageDao.exists(spUtil.getUserId(),chatMessage)){
                YjbApplication.messageDao.updateMessage(spUtil.getUserId(),chatMessage);
            }
        }catch (Exception e){
            Logger.info("ChattingActivity2",e.toString());
        }
    }

    /**
     * Failure reply for the same presenters, with the same flag reset first. For "sendError" the
     * message moves to the end as failed, the listener is told, and stored rows are purged and
     * updated as on success. Any other reply shows the server's message, moves the message to the
     * end as failed and clears the input box, without touching storage or the listener.
     */
    @Override
    public void onError(String result, ChatMessage chatMessage) {
        try{
            if(chatMessage.getMsgType().equals("1")){
                chatMessage.setSending(true);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("6")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(true);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("7")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("2")){
                chatMessage.setPicMsgSend(true);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);

            }
            if(chatMessage.getMsgType().equals("3")){
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("4")){
                chatMessage.setVideoMsgSend(true);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
            }

            if(!TextUtils.isEmpty(result) && result.equals("sendError")){
                // msgIdAlt is not replaced on failure, so the deletes below target the message's
                // current id.
                String msgId = chatMessage.getMsgIdAlt();
                messages.remove(chatMessage);
                chatMessage.setMsgSendStatus(false);
                chatMessage.setMsgSending(false);

                messages.add(chatMessage);
                chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);
                chatMessage.setReaded(true);
                chatMessage.setMsgId(spUtil.getUserId());
                if(messageListener != null){
                    Logger.info("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                    messageListener.onMessageRemoved(chatMessage);
                }
                if(YjbApplication.messageDao == null){
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                }
                YjbApplication.messageDao.deleteByMsgId(msgId);
                YjbApplication.messageDao.deleteByMsgIdAlt(msgId);

                if(YjbApplication.messageDao.exists(spUtil.getUserId(),chatMessage)){
                    YjbApplication.messageDao.updateMessage(spUtil.getUserId(),chatMessage);
                }
            }else{
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                messages.remove(chatMessage);
                chatMessage.setMsgSendStatus(false);
                chatMessage.setMsgSending(false);

                messages.add(chatMessage);
                chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);
                inputEditText.setText("");
                chatMessage.setReaded(true);
                chatMessage.setMsgId(spUtil.getUserId());
            }
        }catch (Exception e){
            Logger.info("ChattingActivity2",e.toString());
        }
    }





    /**
     * Shows a system notification for a group message meant for another chat, after reporting it
     * to messageListener. Only type 2 messages are handled. The tap intent reopens this screen for
     * the sender id with "refresh" set.
     */
    @SuppressLint("NewApi")
    private void showNotification(ChatMessage chatMessage) {
        try {
            //把聊天页面传递过去的userId和userName包装到Intent中
            if (chatMessage.getType() == 2) {
                if (messageListener != null) {
                    Logger.info("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                    messageListener.onMessageAdded(chatMessage);
                }
                Intent intent = new Intent(this, ChattingActivity2.class);
                intent.putExtra("recv_id", chatMessage.getFrouserid());
                intent.putExtra("user_name", chatMessage.getTitle());
                intent.putExtra("refresh", "refresh");

                // Per-sender counter kept in cacheMap for the life of this screen; the first
                // message from a sender shows 1.
                int manytoonecounts = 0;
                if(cacheMap.get(chatMessage.getFrouserid()) != null){
                    manytoonecounts = (Integer) cacheMap.get(chatMessage.getFrouserid());
                }
                Logger.info("ChattingActivity2","manytoonecounts="+manytoonecounts);
                manytoonecounts = manytoonecounts + 1;
                cacheMap.put(chatMessage.getFrouserid(), manytoonecounts);

                // The text is a bracketed count, the sender's display name (remark, group
                // nickname, nickname, then msgId) and a preview. Text, voice, picture and video
                // previews longer than 11 characters are cut to the first 10, so 12 characters
                // give 10 and 11 stay whole. Types 6 and 7 use fixed strings, and any other type
                // leaves content null.
                String content = null;
                if (chatMessage.getMsgType().equals("1")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }
                if (chatMessage.getMsgType().equals("6")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  getResources().getString( R.string.redp_group);
                }
                if (chatMessage.getMsgType().equals("7")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  getResources().getString( R.string.share_msg_group);
                }
                if (chatMessage.getMsgType().equals("3")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }
                if (chatMessage.getMsgType().equals("2")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }
                if (chatMessage.getMsgType().equals("4")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }


                // The sender id, parsed as an int, is both the notification id and the
                // PendingIntent request code, so each sender has one notification that is updated
                // in place. A non-numeric id throws, and no notification is shown.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(chatMessage.getFrouserid()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(this).setAutoCancel(true).setTicker(content).setContentTitle(chatMessage.getTitle()).setSmallIcon(R.drawable.logo_icon).setContentText(content).setDefaults(4).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).build();

                // A custom sound is set only when the ringer-mode preference is off.
                if (!spUtil.isRingerMode()) {
                    notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131230722");
                }else{
                    Logger.info("ChattingActivity2", "静音打开");
                }
                //通知栏通知用户
                YjbApplication.getInstance().notifyIds.add(chatMessage.getFrouserid());
                // The id is recorded so onResume can cancel the notification.
                notificationManager.notify(Integer.valueOf(chatMessage.getFrouserid()), notification);
            }
        } catch (Exception e) {
            Logger.info("ChattingActivity2", "showManyToOneSuccess exception" + "----" + e.toString());
        }
    }


    /**
     * Playback also pauses when the screen stops being visible.
     */
    @Override
    protected void onStop(){
        super.onStop();
        try{
            Logger.info("ChattingActivity2", "用户不可见...........");
            AudioPlayer.pause();
        }catch (Exception e){
            Logger.info("ChattingActivity2", e.toString());
        }

    }

    /**
     * Logs "sendError" replies; any other value is ignored.
     */
    private void logResendFailure(String result) {
        try{
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                Logger.info("ChattingActivity2", "网络差重发失败....");
            }
        }catch (Exception e){
            Logger.info("ChattingActivity2", e.toString());
        }

    }




    /**
     * The notice channel could not send the withdrawal, so the delete goes over HTTP. deleteMsgId
     * and pendingId are set for onSuccess(String), and isPaused is not set here, so that handler
     * also performs the local withdrawal.
     */
    @Override
    public void onGroupRevokeFailed(String msgId) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info("ChattingActivity2", "----ws del msg failed then http req to del msg ---");
                    deleteMsgId = msgId;
                    pendingId = msgId;
                    chatController = new DelMsgPresenter(ChattingActivity2.this, deleteMsgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    chatController.delMsg();
                }
            });
        }catch (Exception e){
            Logger.info("ChattingActivity2",e.toString());
        }

    }
    /**
     * Written on a pool thread by obtainChatService and read on the UI thread and in the receiver;
     * volatile makes the write visible to those readers.
     */
    private volatile MessageService chatService;
    /**
     * File that the camera branch of onActivityResult reads.
     */
    private File cameraFile;

    private LayoutInflater inflater;
    /**
     * Number of category grid pages: the category count divided by pageSize, rounded up.
     */
    private int categoryPageCount;
    private List<View> functionPages;
    private List<CategoryItem> categoryItems;
    private LinearLayout categoryDotContainer;

    // Replaces the stored copy of the updated message and keeps the list ordered by date.
    @Override
    public void onMessageUpdated(ChatMessage msg) {
        // Replaces the first row with the same msgIdAlt; if none matches, the message is still
        // added. The list is then sorted again by date and the adapter refreshed.
        try {
            int t = messages.size();
            for (int i = 0; i < t; i++) {


                if (msg.getMsgIdAlt().equals(messages.get(i).getMsgIdAlt())) {
                    messages.remove(messages.get(i));
                    Logger.log(TAG,"下载成功后,集合包含该元素并删除");

                    break;
                }

            }
            messages.add(msg);

            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareByDate((ChatMessage) arg0,
                            (ChatMessage) arg1);
                }

                public int compareByDate(ChatMessage a, ChatMessage b) {
                    return a.getDateStr().compareTo(b.getDateStr());
                }
            });

            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去title

        // The screen is locked to portrait.
        int orientation = getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.main_chatting);
        // Clears an offline-fetch flag left set by an earlier screen, so the bottom pull can
        // fetch.
        YjbApplication.getInstance().isGetUnReadMsgStaus = false;

        // UI初始化.
        initViews();
        // initViews has to come first: it binds the send button and list and creates the DAO that
        // the send handler uses.
        initSendButton();

        collectPanel = (FrameLayout) findViewById(R.id.rl_face_add);
        facePager2 = (ViewPager) findViewById(R.id.vp_face_add);
        emotionPager = (ViewPager) findViewById(R.id.vp_face_add2);
        facePager = (ViewPager) findViewById(R.id.vp_face_add3);
        layoutMore = (LinearLayout) findViewById(R.id.lin_chatting_face_add);    //加号
        defaultFaceTab = (ImageView) findViewById(R.id.lin_chatting_face_default);  // 表情图标
        collectFaceTab = (ImageView) findViewById(R.id.lin_chatting_face_collect); // 收藏图标
        collect2Icon = (ImageView) findViewById(R.id.lin_chatting_face_collect2);
        //表情容器

        faceDefaultBar = faceContainer = (LinearLayout) findViewById(R.id.lin_chatting_face_change);


        // 设置监听.
        FaceFragment.setListener(new WeakReference<FaceFragment.EmojiSelectListener>(this).get());
        // Static setters on other screens and adapters make them call back into this instance;
        // each WeakReference is dereferenced at once, so the setters receive the activity itself.
        FaceDownloadAdapter.setRefreshListener(new WeakReference<FaceDownloadAdapter.DownloadRefreshListener>(this).get());
        ChatMessageAdapter.setCallback(new WeakReference<ChatMessageAdapter.NameLongPressListener>(this).get());
        AlbumActivity4Tryant.setCallback(new WeakReference<AlbumActivity4Tryant.OnFinishListener>(this).get());
        CollectEmotionsInfoAc.setDestroyCallback(new WeakReference<CollectEmotionsInfoAc.DestroyCallback>(this).get());
        ControllerActivity.setListener(new WeakReference<ControllerActivity.PictureUpdateListener>(this).get());
        GroupInfo2.setClearListener(new WeakReference<GroupInfo2.ClearListener>(this).get());

        // Chained assignment binds pairs of fields to the same image view.
        pageDot1 = ivVoice = (ImageView) findViewById(R.id.iv_1);

        pageDot2 = emotionImage = (ImageView) findViewById(R.id.iv_2);

        pageDot6 = emotionImage2 = (ImageView) findViewById(R.id.iv_3);

        pageDot3 = (ImageView) findViewById(R.id.iv_4);
        pageDot4 = (ImageView) findViewById(R.id.iv_5);
        pageDot5 = (ImageView) findViewById(R.id.iv_6);

        pageDot7 = imageView = (ImageView) findViewById(R.id.iv_7);

        facePager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes of facePager2 move the gray dot through setCurPage.
                currentPage = position;
                setCurPage(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        this.initFacePages();
        facePager2.setCurrentItem(0);

        collectPanel.setOnClickListener(this);
        defaultFaceTab.setOnClickListener(this);
        collectFaceTab.setOnClickListener(this);
        layoutMore.setOnClickListener(this);
        collect2Icon.setOnClickListener(this);

        // The default panel's dots are built again the next time it opens.
        dotsInitialized = false;

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the broadcast actions "921", "923" and "941", which GroupMessageReceiver
        // handles, at the highest priority; onDestroy unregisters it.
        intentFilter.addAction("921");
        intentFilter.addAction("923");
        intentFilter.addAction("941");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(messageReceiver, intentFilter);
        // Categories come first, because categoryPageCount depends on how many there are.
        initCategories();
        inflater = LayoutInflater.from(this);
        // With pageSize 4, three categories give ceil(0.75) = 1 page and five give 2.
        categoryPageCount = (int) Math.ceil(categoryItems.size() * 1.0 / pageSize);

        functionPages = new ArrayList<View>();
        for (int i = 0; i < categoryPageCount; i++) {
            // 生成分页的GridView
            GridView page = (GridView) inflater.inflate(R.layout.gridview, categoryPager, false);
            // Each grid shows the slice of categoryItems for page i.
            page.setAdapter(new GridPagerAdapter(this, categoryItems, i, pageSize));
            functionPages.add(page);
            page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The overall index is current page * pageSize + cell. Page 0, cell 2 is index
                    // 2; cells on later pages have index 4 or more and match no case.
                    switch (currentDotIndex * pageSize + position) {
                        // Index 0 opens the multi-image selector with the camera shown and a count
                        // of 9, preselected with selectedImagePaths, and it returns under request
                        // code 256.
                        case 0:
                            //相册
                            me.nereo.multi_image_selector.MultiImageSelector.create(ChattingActivity2.this)
                                    .showCamera(true)
                                    .count(9)
                                    .single()
                                    .multi()
                                    .origin(selectedImagePaths)
                                    .start(ChattingActivity2.this, DEFAULT_MAX_COUNT);
                            break;
                        case 1:
                            //视频录制
                            Intent intent = new Intent(ChattingActivity2.this, VideoRecordActivity.class);
                            // Index 1 records a video; the result returns under request code 200.
                            startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                            break;
                        case 2:
                            //发红包
                            Intent intent2 = new Intent(ChattingActivity2.this, GiveRedPacketActivity.class);
                            intent2.putExtra("redpkg_type", "2");
                            intent2.putExtra("group_id", chatUserId);
                            intent2.putExtra("user_name", userName);
                            // Index 2 opens the red packet screen for this group; 0X10 is 16,
                            // which onActivityResult handles.
                            startActivityForResult(intent2, 0X10);
                            break;
                    }
                }
            });

        }
        categoryPager.setAdapter(new ViewPagerAdapter(functionPages));
        initCategoryDots();

        // Service binding starts last, on a pool thread.
        bindChatService();

        // The launch tag is handled after the list and adapter are set up, because its sends add
        // rows to them.
        handleIntentTag();
    }


    /**
     * Order id read from the launch intent for the trade branch.
     */
    private String groupId;
    /*
     * 根据不同tag值进行不同操作
     * */
    private void handleIntentTag() {
        // The close receiver is registered here and finishes this screen when its action arrives;
        // onDestroy unregisters it.
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("intent_filter_action_close_transaction_activity");
        registerReceiver(closeReceiver, intFilter);
        Intent intent = getIntent();
        if(!TextUtils.isEmpty(intent.getStringExtra("tag"))) {
            tagValue = intent.getStringExtra("tag");
        }else{
            tagValue = "";
        }
        // A blank tag does nothing.
        if(!tagValue.trim().equals("")) {
            switch (tagValue) {
                case "assure_trade":
                    // assure_trade sends the trade card with the order id and the "image" and
                    // "small_image" extras.
                    groupId = intent.getStringExtra("order_id");
                    String img = intent.getStringExtra("image");
                    String small_img = intent.getStringExtra("small_image");
                    sendTradeGuarantee(groupId, img, small_img);
                    break;
                case "accept_assure":
                    String buyer = intent.getStringExtra("buyer");
                    String seller = intent.getStringExtra("seller");
                    String yesText = "";
                    // The line starts with whichever of buyer or seller is the current user: when
                    // the user id equals buyer, buyer comes first, otherwise seller does.
                    if(YjbApplication.getInstance().getSpUtil().getUserId().equals(buyer)) {
                        yesText = buyer + "同意了" + seller + "发起的担保交易";
                    }else{
                        yesText = seller + "同意了" + buyer + "发起的担保交易";
                    }
                    sendSystemMessage(yesText);
                    break;
                case "refuse_assure":
                    String buyer2 = intent.getStringExtra("buyer");
                    String seller2 = intent.getStringExtra("seller");
                    String noText = "";
                    if(YjbApplication.getInstance().getSpUtil().getUserId().equals(buyer2)) {
                        noText = buyer2 + "拒绝了" + seller2 + "发起的担保交易";
                    }else{
                        noText = seller2 + "拒绝了" + buyer2 + "发起的担保交易";
                    }
                    sendSystemMessage(noText);
                    break;
                // Both unfreeze lines name the current user id.
                case "apply_unfreeze":
                    sendSystemMessage(YjbApplication.getInstance().getSpUtil().getUserId()+"申请解冻\n（申请解冻后，3天内将自动解冻）");
                    break;
                case "unfreeze_success":
                    sendSystemMessage(YjbApplication.getInstance().getSpUtil().getUserId()+"已解冻\n担保交易结束");
                    break;
            }
        }
    }

    private void openImagePicker() {
        Intent getImage;

        // Before KitKat any openable content type is offered; from KitKat on, images are picked
        // from the media store. Both return under REQUEST_PICK_IMAGE, case 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.setType("*/*");
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            getImage = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(getImage, REQUEST_PICK_IMAGE);

    }
    private RelativeLayout moreLayout;
    private LinearLayout llInputBar;
    private GetListPresenter messageHandler;
    private LinearLayout llFaceBar;
    private LinearLayout layoutFace;
    private ImageView imageTextMore;
    private RelativeLayout faceChooseLayout;
    private LinearLayout layoutMore;
    private LinearLayout dotContainer;
    private ImageView defaultFaceTab;
    private ViewPager facePager2;
    private LinearLayout faceDefaultBar;
    private ViewPager categoryPager;
    private LinearLayout bottomLayout;
    private FrameLayout bottomPanel;

    private ArrayList<ImageView> dotViews;
    private List<List<StatusInfo>> faceGroups;

    private EditText inputEditText;
    private List<EmotionAdapter> faceAdapters;
    private DisplayMetrics displayMetrics;
    private ViewPager emotionPager;
    private LinearLayout shop_emotion_container3;//收藏下部点父布局
    private FrameLayout rl_face_add3;//收藏页面布局

    protected ImageView attachButton;

    private boolean isFirstLoad = true;
    protected ProgressBar progressBar;
	private LinearLayout dotsContainer;
    /**
     * Message id that the HTTP delete path withdraws; set by onGroupRevokeFailed and read by
     * onSuccess(String).
     */
    private String deleteMsgId;
    protected ImageView stateImage;
    private EditText     editText;
    /**
     * The row last long-pressed; the context menus act on it.
     */
    protected ChatMessage currentMessage;
	private DelMsgPresenter chatController2;
    private ArrayList<ImageView> pointViews;
    /**
     * Recorder given to the record button when the more panel opens with microphone access.
     */
    private AudioRecorder recorder;

    public interface UpdateCallback
    {
        void onUpdate();
    }

    public interface FaceSelectListener
    {
        void onFaceDeleted();

        void onFaceSelected(com.syvevel.im.bean.StatusInfo face);
    }
    private LinearLayout ll_dot;//分类点父布局
    private List<List<StatusInfo>> list_faces;
    private RecordButton sppekV;
    private LinearLayout llLoading;
    private String[] more;//更多界面的文本
    private ViewPager viewpager;//更多界面的viewPager
    private LinearLayout ll_dot02;//更多界面的点的父控件

    /**
     * Server id of the message being withdrawn; onSuccess(String) sends it in the withdrawal
     * notice.
     */
    private String pendingId;
	private ImSendMsgPresenter chatPresenter;
    private ImSendMsgPresenter sendMsgPresenter;

	///////////////管理表情控件
    private ViewPager facePager;

    private Intent launchIntent;
    private Bitmap extraBitmap;
    private Bitmap previewBitmap;

    private Gson gson;
    private String userName;
    private ImageView image_text_more;//显示图片或者表情的控件
    private TextView nicknameText;
    private TextView titleText;
    private ImageView avatarView;
    private YjbApplication application;


    // Fetches the first page (20 entries) of unread messages for this chat and stores the new ones
    private void loadOfflineMessages() {
        // Marks an offline fetch as running, so bottom pulls do not start another, then asks for
        // page "1" with 20 entries for this chat. The offline listener only logs and clears the
        // flag. The result listener saves each message not already on screen on a new thread, then
        // on the UI thread reloads the newest 50 rows and clears the flag. An empty result just
        // clears it.
        YjbApplication.getInstance().isGetUnReadMsgStaus = true;
        UnReadMsgPersonalDispatcher unReadMsgDispatcher = new UnReadMsgPersonalDispatcher(
                spUtil.getUserId(), chatUserId, "1", "20", spUtil.getToken(), "Android", "api/message.php");

        unReadMsgDispatcher.setOfflineListener(new UnReadMsgPersonalDispatcher.OfflineListener() {
            @Override
            public void onOfflineMessages(ArrayList<ChatMessage> messages) {
                Log.i("wxq", "getOffLineMessage onSuccess：" + messages.toString());
                YjbApplication.getInstance().isGetUnReadMsgStaus = false;
            }
        });

        unReadMsgDispatcher.setResultListener(new UnReadMsgPersonalDispatcher.ResultListener() {
            @Override
            public void onResult(final ArrayList<ChatMessage> messages) {
                if (null != messages && messages.size() > 0) {
                    Log.i("wxq", "getOffLineMessage onError：" + messages.toString());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ChatMessage message : messages) {

                                // This check runs on a background thread; saveMessage repeats it.
                                if (!ChattingActivity2.this.messages.contains(message)) {
                                    Log.i("wxq", "message:" + message.getMessage());
                                    saveMessage(message);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads back from storage so the saved rows appear in date
                                    // order.
                                    loadMessages();
                                    YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                                }
                            });
                        }
                    }).start();
                } else {
                    YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                }
            }
        });
        unReadMsgDispatcher.loadUnReadMessages();
    }

    /**
     * Inserts a message for the current user unless an equal message is on screen.
     */
    private void saveMessage(ChatMessage message) {
        if (!messages.contains(message)) {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), message);
        }
    }
    private User currentUser;
    private Button sendButton;
    private ImageView ivAddMore;
    private FrameLayout collect2Panel;


	private Button voiceRecordButton;
    private FrameLayout collect2Frame;
    private String chatUserId;
    private String chatUserName;
    private ImageView moreImageView;
    /**
     * Describes the media being sent. onActivityResult fills mediaType and srcPath, and
     * prepareMedia and sendMediaMessage fill the rest.
     */
    private MediaInfo friendInfo;
    /**
     * Folder for pictures and videos, set by createPicVideoDir.
     */
    private String lastTag;
    private ListView messageList;
    private LinearLayout toBottomLayout;
    private LinearLayout mChatMoreLayout;
    private LinearLayout bottomContainer;
    private ChatMessageAdapter chatAdapter;
    private String recv_id;// 对方id 群id
    private SendMsgPresenter presenter;
    private ExtractUrlPresenter messageLoader;
    private NotificationManager notificationManager;
    private DelMsgPresenter chatController;
    private ImageView image_face_chat;//显示图片或者表情的控件
    private RelativeLayout ll_facechoose;//表情选择背景布局
    private RelativeLayout rv_chatting_more;//弹出更多扩展和表情的父布局
    private LinearLayout lin_chatting_talk;//显示图片或者表情的父布局
    private LinearLayout lin_face_more;//弹出更多扩展和表情的父布局的条目父布局
    private LinearLayout shop_emotion_container;//收藏界面父布局
    private FrameLayout rl_face_add2;//下部更多扩展的父布局
    private DisplayMetrics dm;
    private ViewPager vp_contains;
    private ChatMessage selectedMessage;


    /**
     * 当前位置
     */
    private int currentDotIndex = 0;


    private ArrayList<View> emotionViews;

    private FrameLayout collectPanel;
    private LinearLayout faceContainer;

    private String chatType;
    private Bitmap bitmap;





    /**
     * Broadcast receiver for incoming group traffic. It holds the activity weakly and checks it
     * before each use. The action string is parsed as a number; 923 carries "from_user_id" and 921
     * "group_id", each with "message_id". When the id is the open chat, the service is asked for
     * the message on a pool thread and a GetMessageListPresenter is set up to feed appendMessage
     * and reloadMessages. For another chat the flagged service call is used, and the presenter
     * feeds showNotification and logResendFailure.
     */
    static class GroupMessageReceiver extends BroadcastReceiver {

        WeakReference<ChattingActivity2> activityRef;

        public GroupMessageReceiver(ChattingActivity2 activity) {
            activityRef = new WeakReference<>(activity);

        }

        public Intent lastIntent = null;


        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (activityRef != null && activityRef.get() != null) {

                    String action = intent.getAction();
                    Logger.print("ChattingActivity2", "群聊界面----接收到广播" + action);
                    // A non-numeric action throws and is caught at the end.
                    switch (Integer.valueOf(action)) {
                        case 923:   // 群红包聊天消息
                            Logger.print("ChattingActivity2", "----------群红包消息来了，请接收---------");
                            final String userId = intent.getStringExtra("from_user_id");
                            final String msg_id = intent.getStringExtra("message_id");
                            Logger.print("ChattingActivity2", "----获取群消息------recv_id=" + userId);
                            Logger.print("ChattingActivity2", "----获取群消息------message_id=" + msg_id);
                            Logger.print("ChattingActivity2", "----红包消息-------recv_id=" + userId);
                            if (activityRef.get().chatUserId.equals(userId)) {
                                // The service call is skipped until obtainChatService has stored a
                                // service.
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(
                                            () -> {
                                                try {

                                                    activityRef.get().chatService.getLineMsg(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            userId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, msg_id);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });

                                }

                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), userId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, msg_id);
                                // The foreground flag marks this chat as open; the branch for
                                // other chats sets it to false.
                                getMessageListPresenter.setChatForeground(true);
                                getMessageListPresenter.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().appendMessage(message);
                                        }

                                    }

                                    @Override
                                    public void onMessageListError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().reloadMessages(error);
                                        }
                                    }
                                });

                            } else {
                                Logger.print("ChattingActivity2", "多对一聊天的处理");
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(
                                            () -> {
                                                try {
                                                    activityRef.get().chatService.getLineMsgWithFlag(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            userId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, msg_id, true);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }


                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), userId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, msg_id);
                                getMessageListPresenter.setChatForeground(false);
                                getMessageListPresenter.setStatusCallback(new GetMessageListPresenter.MessageListener() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().showNotification(message);
                                        }
                                    }

                                    @Override
                                    public void onMessageListError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().logResendFailure(error);
                                        }
                                    }
                                });

                            }
                            break;
                        case 921:   // 群组聊天
                            Logger.print("ChattingActivity2", "----------群消息来了，请接收---------");
                            final String groupId = intent.getStringExtra("group_id");
                            final String messageId = intent.getStringExtra("message_id");
                            Logger.print("ChattingActivity2", "----获取群消息------recv_id=" + groupId);
                            Logger.print("ChattingActivity2", "----获取群消息------message_id=" + messageId);
                            if (activityRef.get().chatUserId.equals(groupId)) {
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(

                                            () -> {
                                                try {

                                                    activityRef.get().chatService.getLineMsg(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            groupId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, messageId);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }

                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), groupId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, messageId);

                                getMessageListPresenter.setChatForeground(true);

                                getMessageListPresenter.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().appendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onMessageListError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().reloadMessages(error);
                                        }
                                    }
                                });


                            } else {
                                Logger.print("ChattingActivity2", "多对一聊天的处理");
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(
                                            () -> {
                                                try {
                                                    activityRef.get().chatService.getLineMsgWithFlag(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            groupId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, messageId, true);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }

                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), groupId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, messageId);

                                getMessageListPresenter.setChatForeground(false);

                                getMessageListPresenter.setStatusCallback(new GetMessageListPresenter.MessageListener() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().showNotification(message);
                                        }
                                    }

                                    @Override
                                    public void onMessageListError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().logResendFailure(error);
                                        }

                                    }
                                });
                            }
                            break;
                        // 941 only logs its data extra; both outcomes of the check leave the
                        // switch with no further action.
                        case 941:

                            Logger.print("ChattingActivity2", "data=" + intent.getStringExtra("data"));
                            if (TextUtils.isEmpty(intent.getStringExtra("data")) || intent.getStringExtra("data").equals("sendError") || !JsonHelper.getString(intent.getStringExtra("data"), "code").equals("500")) {
                                break;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                Logger.print("ChattingActivity2", e.toString());
            }
        }


    }



    /**
     * Callbacks from the message service. They may arrive off the UI thread, so each UI step is
     * posted with runOnUiThread, after any storage write. The activity is held weakly.
     */
    static class IpcMessageListener extends MessageReceiver.MessageReceiverStub {
        private WeakReference<ChattingActivity2> activityRef;

        IpcMessageListener(ChattingActivity2 context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void receiveMessage(final ChatMessage chatMessage) {
            Logger.print("ChattingActivity2", "IPC 返回的数据=======" + " 所在的进程ID " + android.os.Process.myPid());
            Logger.print("ChattingActivity2", "***********************onMessageReceived**所在线程**********************" + Thread.currentThread().getName());
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + chatMessage);
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            // The recent-chat row is updated only when the insert succeeds; appendMessage then
            // ignores the message if an equal one is already on screen.
            if (YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage)) {
                YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage);
            }
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().appendMessage(chatMessage);
                    }
                });
            }
        }

        /**
         * A service notice triggers reloadMessages, which only logs a "sendError" value.
         */
        @Override
        public void receiveNotice(final String notice) {
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + notice);
            Logger.print("ChattingActivity2", "sendMessage 所在的进程ID " + android.os.Process.myPid());
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().reloadMessages(notice);
                    }
                });
            }
        }

        @Override
        public void receiveMessageFrom(final String result, final ChatMessage message) {
            Logger.print("ChattingActivity2", "onMessageSendCallBack 所在的进程ID " + android.os.Process.myPid());
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + result);
            Logger.print("ChattingActivity2", "***********************onMessageSendCallBack**所在线程**********************" + Thread.currentThread().getName());
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + result);
            Logger.print("ChattingActivity2", "IPC 返回的数据======= chatMessage " + message);

            // A reply whose "code" is "200" counts as sent; any other reply, including an empty
            // one, marks the message failed.
            if (!TextUtils.isEmpty(result) && "200".equals(JsonHelper.getString(result, "code"))) {
                Logger.print("ChattingActivity2", "onMessageSendCallBack 所在的进程ID " + android.os.Process.myPid());
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().onMessageSent(result, message);
                        }
                    });
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().markMessageFailed(message);
                        }
                    });
                }
            }

        }

        /**
         * Batches get no handling on this screen.
         */
        @Override
        public void receiveBatch(List<ChatMessage> list, List<MessageSession> messageSessions, Map chatMessages) {

        }

        @Override
        public void cancelNotice(String notice) {
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + notice);
        }

        @Override
        public void updateMessage(final ChatMessage chatMessage) {
            try {
                Logger.print("ChattingActivity2", "IPC 返回的数据   onMessageReceivedMany2One=======  " + chatMessage);
                // A message for another chat: stored as unread, recent chat updated after a
                // successful insert, then shown as a notification.
                chatMessage.setReaded(false);

                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                }

                if (YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage)) {
                    YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage);
                }
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().showNotification(chatMessage);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void removeNotice(final String notice) {
            Logger.print("ChattingActivity2", "IPC 返回的数据   onMessageReceivedMany2OneError=======  " + notice);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        activityRef.get().logResendFailure(notice);
                    }
                });
            }
        }
    }
    private String recv_name;
    private ImageView collectFaceTab;
    private String atUsername;
    private SharePreferenceUtil spUtil;
    private ImageView imageView;

    private ImageView pageDot3;
    private ImageView pageDot4;
    private ImageView pageDot5;
    private ImageView pageDot6;
    private ImageView pageDot7;
    private ViewPager containsPager;

    /**
     * Points at the same list as data, which is declared and initialised earlier. Field order
     * matters here: if this initialiser ran before data's, it would capture null.
     */
    private List<ChatMessage> messages = data;
    private RecordButton RecordButton;//录音
    /**
     * Incoming messages parked by appendMessage while isBusy is set.
     */
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<>();

    private GetMessageListPresenter messagePresenter;
    /**
     * Top-pull page counter; each pull adds one before loading.
     */
    private int pageIndex = 0;
	private int firstVisiblePosition = 0; /* 当前显示消息的第一个条目的索引 */
    /**
     * Cells per category grid page.
     */
    private int pageSize = 4;
    private int scrollPosition = 0;
    private boolean isSending = false;

    private ImageView collect2Icon;
    private ImageView avatarView2;
	/**
	 * Latest withdrawal notice built by onGroupMessageRevoked.
	 */
	private ChatMessage pendingMessage;
    /**
     * Notification counts per sender id for showNotification; nothing resets them while the screen
     * lives.
     */
    private Map cacheMap = new HashMap<>();
    private UploadFilesPresenter groupHelper;
    private UploadOneImagePresenter messageSync;
    private UploadEmotionImagePresenter recordHelper;
    private DelMsgPresenter delMsgPresenter;
    private ExtractUrlPresenter extractUrlPresenter;
    private ArrayList<ImSendMsgPresenter> sendPresenters = new ArrayList<>();
    private ArrayList<UploadFilesPresenterWithListeners> uploadPresenters = new ArrayList<>();

    /**
     * Cleared by sendImage's callbacks whenever it is set.
     */
    private String pendingMsgId;
    private String extraText;
    private String extraPath;

    private Object lockObject;
    /**
     * Paths from the album selector, also passed back to it as the preselection.
     */
    private ArrayList<String> selectedImagePaths;


    /**
     * Created with this activity when the instance is constructed; registered in onCreate.
     */
    private final BroadcastReceiver messageReceiver = new GroupMessageReceiver(this);
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Any other action is ignored; the registered filter holds only this one.
            String action = intent.getAction();
            switch (action) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };

    /**
     * Stores a batch of fetched messages and, only if the save succeeds, acknowledges their server
     * ids. Both ack callbacks only log. An empty batch does nothing.
     */
    private void sendMessageAck(final ArrayList<com.syvevel.im.bean.ChatMessage> response) {
        Logger.log("ChattingActivity2","9999999CXCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");

        ArrayList<String> serverMsgIds = new ArrayList<>();
        for (int i = 0, len = response.size(); i < len; i++) {
            com.syvevel.im.bean.ChatMessage message = response.get(i);
            serverMsgIds.add(message.getMsgIdAlt());
        }
        if(serverMsgIds.size()>0){
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = com.syvevel.im.dao.im.message.DataInfoFactory.getMessageDao(YjbApplication
                        .getInstance(), spUtil.getUserId());
            }

            boolean saved = ThreadPoolUtils.runForBoolean(new Callable() {
                public Object call() {
                    return saveMessages();
                }

                private Boolean saveMessages() {
                    return YjbApplication.messageDao.saveMessages((List) response);
                }
            });

            if (saved) {
                AckUnlineMsgSender sender = new AckUnlineMsgSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), serverMsgIds,
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                sender.setSuccessListener(new AckUnlineMsgSender.SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log("ChattingActivity2","ack 成功");
                    }
                });
                sender.setResultListener(new AckUnlineMsgSender.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Logger.log("ChattingActivity2","ack 失败");
                    }
                });
                sender.sendAckRequest();
            }

        }
    }

    /**
     * Loads a page of stored messages off the UI thread. On the UI thread it appends the new ones
     * to messages, then rebuilds the order and the view.
     */
    private void loadMessages(final int size, final boolean refresh) {
        // queryMessages runs on the AsyncTask's background thread, and the merge and redraw run in
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, List<com.syvevel.im.bean.ChatMessage>>() {

            @Override
            protected void onPostExecute(List<com.syvevel.im.bean.ChatMessage> msgs) {
                // Merge first, then redraw; showMessages releases isBusy in its finally block
                // whatever happens.
                mergeMessages(msgs);
                showMessages(msgs);
            }

            private void mergeMessages(List<com.syvevel.im.bean.ChatMessage> messages) {
                try {
                    if(messages != null && messages.size() > 0){
                        // Deduplicates by msgIdAlt. The set is seeded with the ids on screen, and
                        // Set.add returns false for a repeat, so duplicates inside the batch are
                        // dropped too. With ids a and b on screen and a batch of b, c, c, one c is
                        // added.
                        Set<String> ids = new HashSet();
                        for (com.syvevel.im.bean.ChatMessage item : ChattingActivity2.this.messages) {
                            ids.add(item.getMsgIdAlt());
                        }
                        List<com.syvevel.im.bean.ChatMessage> addItems = new ArrayList<>();
                        for (int i = 0, len = messages.size(); i < len; i++) {
                            if (ids.add(messages.get(i).getMsgIdAlt())) {
                                addItems.add(messages.get(i));
                            } else {
                                Logger.log("ChattingActivity2", "========数据重复=====");
                            }
                        }
                        ChattingActivity2.this.messages.addAll(addItems);
                    }
                } catch (Exception e) {
                    Logger.log("ChattingActivity2",e.toString());
                }
            }

            @Override
            protected List<com.syvevel.im.bean.ChatMessage> doInBackground(Void... params) {
                return queryMessages(params);
            }

            protected List<com.syvevel.im.bean.ChatMessage> queryMessages(Void... params) {
                List<com.syvevel.im.bean.ChatMessage> messages = null;
                try {
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = com.syvevel.im.dao.im.message.DataInfoFactory.getMessageDao(YjbApplication
                                .getInstance(), spUtil.getUserId());
                    }
                    // size is passed as the page number, with 10 rows per page; the top pull
                    // passes pageIndex.
                    messages = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), chatUserId, size, 10, true, 2);

                } catch (Exception e) {
                    Logger.log("ChattingActivity2",e.toString());
                    messages = null;
                }
                return messages;
            }

            protected void showMessages(List<com.syvevel.im.bean.ChatMessage> msgs) {
                try {
                    // An empty list returns here, and finally still clears isBusy.
                    if (ChattingActivity2.this.messages.size() <= 0) {
                        return;
                    }

                    // Parked messages are added directly, not through appendMessage, so they are
                    // neither marked read nor reported to the listener.
                    if(pendingMessages.size() > 0){
                        for (com.syvevel.im.bean.ChatMessage pm : pendingMessages){
                            if(!ChattingActivity2.this.messages.contains(pm)) {
                                ChattingActivity2.this.messages.add(pm);
                            }
                        }
                        pendingMessages.clear();
                    }


                    // The HashSet drops equal entries, then sorting by getDateStr() restores the
                    // order.
                    HashSet<com.syvevel.im.bean.ChatMessage> tmpset = new HashSet(ChattingActivity2.this.messages);
                    ArrayList<com.syvevel.im.bean.ChatMessage> tmplist = new ArrayList<>(tmpset);
                    ChattingActivity2.this.messages.clear();
                    ChattingActivity2.this.messages.addAll(tmplist);

                    Collections.sort(ChattingActivity2.this.messages, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareByDate((com.syvevel.im.bean.ChatMessage)o1,(com.syvevel.im.bean.ChatMessage)o2);
                        }

                        private int compareByDate(com.syvevel.im.bean.ChatMessage o1, com.syvevel.im.bean.ChatMessage o2) {
                            return o1.getDateStr().compareTo(o2.getDateStr());
                        }
                    });

                    if (ChattingActivity2.this.chatAdapter != null) {
                        ChattingActivity2.this.chatAdapter.notifyDataSetChanged();
                        // Selecting the batch size keeps the view near where it was: when ten
                        // older rows are added above, row 10 is the row that was first on screen
                        // before.
                        ChattingActivity2.this.messageList.setSelection(msgs.size());
                    } else {
                        ChattingActivity2.this.chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, ChattingActivity2
                                .this.messages);
                        ChattingActivity2.this.messageList.setAdapter(ChattingActivity2.this.chatAdapter);
                        ChattingActivity2.this.messageList.setSelection(msgs.size());
                    }

                    if (messageListener == null) {
                        return;
                    }
                    // Same last-message rule as updateLastMessage, except that isSpecialMsgSend is
                    // the extra outgoing test here.
                    com.syvevel.im.bean.ChatMessage cur = ChattingActivity2.this.messages.get(ChattingActivity2.this.messages.size() - 1);
                    if(cur.isRevocationMsg() || cur.isGetRedPkg()||cur.isGetRedPkgTipsCome() || cur.isGetBuildGroupTipsSend||cur.isGetBuildGroupTipsCome)
                        return;
                    if (cur.isSending() || cur.isRedPkgSend() || cur.isPicMsgSend() || cur.isSendShareMsg()
                            || cur.isVideoMsgSend() || cur.isVoiceMsgSend() || cur.isPicEmotionMsgSend || cur
                            .isTransMoneySend || cur.mShareContact2FriendSend || cur.isSpecialMsgSend) {
                        ChattingActivity2.messageListener.onMessageRemoved(cur);
                    } else {
                        ChattingActivity2.messageListener.onMessageAdded(cur);
                    }
                } catch (Exception e) {
                    Logger.log("ChattingActivity2",e.toString());
                } finally {
                    isBusy = false;
                }
            }
        }.execute();
    }

    /**
     * Sends a guarantee trade card: type 28 text with the order id, the group name as title and
     * the two image extras. It goes only through the service, so its reply arrives through
     * IpcMessageListener.receiveMessageFrom. The order id rides in the tenth positional slot.
     */
    private void sendTradeGuarantee(String orderid, String title, String head) {
        String to = chatUserId;
        String msgType = "28";
        String msg = "我向你发起了一笔担保交易（请点击查看）";
        String from = spUtil.getUserIdentifier();
        String attachment = msg;
        com.syvevel.im.bean.ChatMessage cMessage = buildMessage(msgType, attachment, null, null, null, null);
        cMessage.setOrderId(orderid);
        cMessage.setTitle(userName);
        cMessage.setGroupHeadImg(title);
        cMessage.setGroupHeadImgSmall(head);
        cMessage.setSending(true);
        messages.add(cMessage);
        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size() - 1);

        sendMessageViaService(from, to, 2, attachment, "", "", msgType, "", "", orderid, spUtil.getUserId(), "Android", "api/message.php", cMessage);
    }

    /**
     * Sends a type 29 system line. It is shown locally first and sent only through the service.
     */
    private void sendSystemMessage(String msg) {
        String from = spUtil.getUserIdentifier();
        String to = chatUserId;
        String msgType = "29";
        String attachment = msg;
        com.syvevel.im.bean.ChatMessage cMessage = buildMessage(msgType, attachment, null, null, null, null);
        messages.add(cMessage);
        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size() - 1);

        sendMessageViaService(from, to, 2, attachment, "", "", msgType, "", "", "", spUtil.getUserId(), "Android", "api/message.php", cMessage);
    }



    private void initSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty text and whitespace-only text each get their own toast and send nothing.
                final String content = inputEditText.getText().toString();

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(application, "您还未填写消息呢!");
                } else if (!TextUtils.isEmpty(content) && content.trim().equals("")) {
                    ToastUtils.showToast(application, "不能发送空白消息");
                } else {
                    // Sending clears this chat's stored draft and its map entry. The DAO is used
                    // without a null check because initViews has created it by then.
                    if (YjbApplication.messageDao.deleteDraft(chatUserId)) {
                        if (YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(chatUserId))//草稿箱存在的时候
                        {
                            YjbApplication.getInstance().mDrafts.remove(chatUserId);
                        }
                    }
                    final com.syvevel.im.bean.ChatMessage message = buildMessage("1", content, null, null, null, null);
                    message.setSending(true);
                    messages.add(message);
                    chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                    messageList.setAdapter(chatAdapter);
                    messageList.setSelection(messages.size() - 1);
                    // The box is cleared as soon as the message is shown, before any reply comes
                    // back.
                    inputEditText.setText("");
                    // Text sends use both the presenter with callbacks and the service, like the
                    // media sends.
                    SendMsgPresenter4Many pre = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), chatUserId, 2, content, "", "",
                            "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");

                    pre.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                onMessageSent(response, message);
                            } catch (Exception e) {
                                Logger.log("ChattingActivity2", "发送消息异常" + e.toString());
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            try {
                                markMessageFailed(message);
                            } catch (Exception e) {
                                Logger.log("ChattingActivity2", "发送消息异常" + e.toString());
                            }
                        }

                    });
                    sendMessageViaService(spUtil.getUserIdentifier(), chatUserId, 2, content, "", "", "1", "", "", "", spUtil.getUserId
                            (), "Android", "api/message.php", message);
                }
            }
        });
        // The list listeners are bound here, after the send button.
        bindListViewListeners();
    }

    /**
     * Registered with the service by obtainChatService and unregistered in onDestroy while the
     * binder is alive.
     */
    private final IpcMessageListener serviceCallback = new IpcMessageListener(this);

    public static interface RefreshCallback {
        void onRefresh();
    }

    private ArrayList<ImageView> dotViews2;
    private TextView nicknameTv;
    /**
     * The same EditText as editText and inputEditText.
     */
    private EditText contentEt;
    private Button sendMsgBtn;
    private ImageView iv_add_more;//增加更多图片的按钮
    private ListView msgList;
    private LinearLayout face_layout;//表情界面父布局

    private static final int REQUEST_PERMISSIONS = 100;
    private static final int MESSAGE_REFRESH = 1;

    public static ChatStatusCallback chatStatusCallback;

    private ImageView backImageView;

}
