package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.CategoryItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.newpage.MainActivity2;
import com.quatenix.share.AlbumActivity4Tryant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener2,
        Face03.EmojiSelectListener3, Face04.EmojiSelectListener4, Face05.EmojiSelectListener5, Face06.EmojiSelectListener6,
        Face07.EmojiSelectListener7, FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterView, ChatEventListener,
        ChatPresenterCallback, ChatPresenterHandler, CollectEmotionsInfoAc.DestroyCallback, ChattingOtherInfoSet.ChatClearListener,
        WsNoticeDispatcher.ChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {

	public interface MessageListener {
		void onMessageRemoved(ChatMessage message);

		void onMessageAdded(ChatMessage message);
	}

	public interface ChatIdListener {
		void onDraftSaved(String content);
	}

	public interface ActionCallback {
		void onAction();
	}

	public interface ChangeListener {
		void onRefresh();
	}

	private ImageView backImage;
	private ImageView actionImage;
	private int selectedIndex = -1;
	private TextView titleView;
	private EditText inputEdit;
	private ListView messageList;
	private String friendId;
	private ArrayList<String> selectedPaths;
	private ArrayList<UploadFilesPresenterWithListeners> downloadTasks = new ArrayList<>();

	// --- Sends the recorded or captured media as a chat message ---
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_VIDEO = 1;

	private List<ChatMessage> messages = new ArrayList<>();
	private ImageView faceButton;
	private RelativeLayout rootLayout;
	private LinearLayout facePanel;
	private LinearLayout attachmentLayout;
	private ChatMessageAdapter chatAdapter;
	private Bitmap bitmapOne;
	private Bitmap bitmapTwo;
	private MediaInfo chatInfo;
	private String chatCacheDir;
	private SharePreferenceUtil userInfo;
	protected ArrayList<Integer> selectedPositions;
	protected boolean isLoading2;
	protected int scrollState = 0;
	protected boolean autoScroll2 = true;
	protected ChatMessage currentMessage2;
	protected ProgressBar progressBar;
	private Intent intent;

	/**
	 * Static listeners are set from outside and are called from addMessage and the pager code.
	 */
	public static ChangeListener refreshListener;
	public static MessageListener messageListener;

	// Saves the video thumbnail or takes the picture paths, then uploads the files and sends the message
	private void saveMediaFile(final int mediaType, final String imagePath, final String originalPath, final String thumbnailPath) {
		try {
			// Only the last directory level is created here, so chatCacheDir must already exist.
			String Imgthumb = chatCacheDir + "/Thumbnail/";
			final File dir = new File(Imgthumb);
			if (!dir.exists()) {
				dir.mkdir();
			}
			switch (mediaType) {
			case TYPE_VIDEO:
				Date date = new Date();
				// The thumbnail is named after the current time in milliseconds.
				final File thumbFile = new File(Imgthumb + date.getTime() + ".jpeg");
				BufferedOutputStream thumbStream = new BufferedOutputStream(new FileOutputStream(thumbFile));
				// JPEG at quality 50. bitmapOne must be set before a video is sent, and both
				// bitmaps are released once written.
				bitmapOne.compress(Bitmap.CompressFormat.JPEG, 50, thumbStream);
				thumbStream.flush();
				thumbStream.close();
				chatInfo.thumbPath = thumbFile.getAbsolutePath();
				if (bitmapOne != null) {
					bitmapOne.recycle();
					bitmapOne = null;
				}
				if (bitmapTwo != null) {
					bitmapTwo.recycle();
					bitmapTwo = null;
				}

				// Type "4" marks a video message. The thumbnail and video paths from chatInfo are
				// the local paths shown until the upload ends.
				final ChatMessage videoMsg = buildSendMessage("4", null, chatInfo.thumbPath, chatInfo.path, null, null);
				videoMsg.setVideoMsgSend(true);
				videoMsg.setFileSize(String.valueOf(FileSizeUtils.getSizeIn(chatInfo.path, 3)));

				// The bubble is added before the upload starts, so it appears at once while
				// sending.
				messages.add(videoMsg);

				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
					messageList.setSelection(messages.size() - 1);
				} else {
					chatAdapter = new ChatMessageAdapter(this, messages);
					messageList.setAdapter(chatAdapter);
					messageList.setSelection(messages.size() - 1);
				}
				ArrayList<String> pathList = new ArrayList<String>();
				// The order matters: onSuccess reads index 0 as the original file and index 1 as
				// the thumbnail.
				pathList.add(chatInfo.path);
				pathList.add(chatInfo.thumbPath);
				final String API = "http://upload.example/api/file.php";
				UploadFilesPresenterWithListeners uploadFilesPresenter = new UploadFilesPresenterWithListeners(null, null, pathList,
						userInfo.getUserId(), "Android", API);
				uploadFilesPresenter.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
					@Override
					public void onSuccess(ArrayList<String> addrList) {
						try {
							Logger.info("ChattingActivity", "原始视频地址path------->" + addrList.get(0));
							Logger.info("ChattingActivity", "视频缩略图地址path------->" + addrList.get(1));
							videoMsg.setMsgSendStatus(true);
							videoMsg.setMsgSending(false);
							videoMsg.mVideoAddr = addrList.get(0);
							videoMsg.mVideoThumbnail = addrList.get(1);
							String API = "api/message.php";
							SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(),
									friendId, 1, videoMsg.getMessage(), "http://" + addrList.get(1), "http://" + addrList.get(0),
									"4", "", "", videoMsg.getFileSize(), userInfo.getUserId(), "Android", API);
							presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

								@Override
								public void onSuccess(String result) {
									onSendSuccess2(result, videoMsg);
								}

								@Override
								public void onError(String message) {
									markSendFailed(videoMsg);
								}
							});
							sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, videoMsg.getMessage(), "http://" + addrList.get(1),
									"http://" + addrList.get(0), "4", "", "", videoMsg.getFileSize(),
									userInfo.getUserId(), "Android", API, videoMsg);
						} catch (Exception e) {
							Logger.info("ChattingActivity", e.toString());
						}
					}

					@Override
					public void onError(String message) {
						markSendFailed(videoMsg);
					}
				});
				uploadFilesPresenter.uploadFiles();
				// Kept so the upload task stays referenced while it runs.
				downloadTasks.add(uploadFilesPresenter);
				break;
			case TYPE_IMAGE:
				// For pictures the caller supplies both the original and thumbnail paths; type "2"
				// marks a picture.
				chatInfo.path = originalPath;
				chatInfo.thumbPath = thumbnailPath;
				final ChatMessage picMsg = buildSendMessage("2", null, chatInfo.thumbPath, imagePath, null, null);
				picMsg.setPicMsgSend(true); // 这一行，代表发图片
				messages.add(picMsg);
				// Unlike the video branch, the adapter is always rebuilt here.
				chatAdapter = new ChatMessageAdapter(this, messages);
				messageList.setAdapter(chatAdapter);
				messageList.setSelection(messages.size() - 1);

				ArrayList<String> picPathList = new ArrayList<String>();
				picPathList.add(chatInfo.path);
				picPathList.add(chatInfo.thumbPath);
				final String API2 = "http://upload.example/api/file.php";
				UploadFilesPresenterWithListeners uploadFilespresenter = new UploadFilesPresenterWithListeners(null, null, picPathList,
						userInfo.getUserId(), "Android", API2);
				uploadFilespresenter.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {

					@Override
					public void onSuccess(ArrayList<String> addrList) {
						try {
							Logger.info("ChattingActivity", "原始图片地址path------->" + addrList.get(0));
							Logger.info("ChattingActivity", "缩略图地址path------->" + addrList.get(1));
							picMsg.setMsgSendStatus(true);
							picMsg.setMsgSending(false);
							String API = "api/message.php";
							SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(),
									friendId, 1, picMsg.getMessage(), "http://" + addrList.get(1), "http://" + addrList.get(0),
									"2", "", "", "", userInfo.getUserId(), "Android", API);
							presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

								@Override
								public void onSuccess(String result) {
									onSendSuccess2(result, picMsg);
								}

								@Override
								public void onError(String message) {
									markSendFailed(picMsg);
								}
							});
							sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, picMsg.getMessage(), "http://" + addrList.get(1),
									"http://" + addrList.get(0), "2", "", "", "", userInfo.getUserId(), "Android",
									API, picMsg);
						} catch (Exception e) {
							Logger.info("ChattingActivity", e.toString());
						}
					}

					@Override
					public void onError(String message) {
						markSendFailed(picMsg);
					}
				});
				uploadFilespresenter.uploadFiles();
				downloadTasks.add(uploadFilespresenter);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.info("ChattingActivity", "保存视频图片异常--->" + e.toString());
		}
	}

	public String encodeUrl(String url) throws UnsupportedEncodingException {
		// URLEncoder leaves "*" as it is and encodes a space as "+". For example, "a*b c" becomes
		// "a%2Ab+c".
		String temp = URLEncoder.encode(url, "utf-8");
		String str = temp.replace("*", "%2A");
		return str;
	}

	private ImageView moreButton;

	public void doback(View v) {
		YjbApplication.getInstance();
		hideKeyboard();
		if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("tryant")) {
			// -1 is Activity.RESULT_OK. A chat opened with the "tryant" action returns to its
			// caller instead of opening MainActivity2.
			setResult(-1);
			finish();
		} else {
			Intent intent = new Intent(ChattingActivity.this, MainActivity2.class);
			// chat_type "1" is passed to MainActivity2 when leaving the chat.
			intent.putExtra("chat_type", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("tryant")) {
			setResult(-1);
			finish();
		} else {
			Intent intent = new Intent(ChattingActivity.this, MainActivity2.class);
			intent.putExtra("chat_type", "1");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		}

	}

	private ViewPager facePager;
	private LinearLayout dotContainer;
	private ArrayList<View> facePages;
	private ArrayList<ImageView> dotImages;
	private List<EmotionAdapter> faceAdapters;
	private boolean isLoading = false;
	private List<List<StatusInfo>> faceGroups;
	private ViewPager facePager2;
	private ChatMessageListener faceItemListener;

	// Blank pages at both ends let the pager bounce back to the first and last face page
	private void initFacePages() {
		facePages = new ArrayList<>();
		View backgroundPage = new View(this);
		backgroundPage.setBackgroundColor(Color.TRANSPARENT);
		facePages.add(backgroundPage);

		faceAdapters = new ArrayList<EmotionAdapter>();
		for (int i = 0; i < faceGroups.size(); i++) {
			GridView gv = new GridView(this);

			EmotionAdapter adapter = new EmotionAdapter(this, faceGroups.get(i));
			gv.setAdapter(adapter);
			faceAdapters.add(adapter);

			gv.setOnItemClickListener(this);
			// Six faces per row; clicks on any grid go to onItemClick.
			gv.setNumColumns(6);
			gv.setBackgroundColor(Color.TRANSPARENT);
			gv.setHorizontalSpacing(1);
			gv.setVerticalSpacing(1);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(0);
			gv.setPadding(5, 0, 5, 0);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			gv.setGravity(Gravity.CENTER);
			facePages.add(gv);

		}
		backgroundPage = new View(this);
		backgroundPage.setBackgroundColor(Color.TRANSPARENT);
		facePages.add(backgroundPage);
	}

	private void initDots() {
		// Dots are added to dotContainer only once; later calls return here until onKeyDown clears
		// the flag.
		if (isLoading)
			return;
		dotImages = new ArrayList<>();
		for (int i = 0; i < facePages.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.circle_white_dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.width = 10;
			lp.height = 10;
			dotContainer.addView(iv, lp);
			// The first and last dots stand for the blank edge pages and stay hidden.
			if (i == 0 || i == (facePages.size() - 1)) {
				iv.setVisibility(View.GONE);
			}
			// Page 1 is the page the pager opens on, so its dot starts selected.
			if (i == 1) {
				iv.setBackgroundResource(R.drawable.circle_gray_dot);
			}
			dotImages.add(iv);
		}
		isLoading = true;
	}

	private void setupFacePager() {
		facePager.setAdapter(new ViewPagerAdapter(facePages));
		// Starts on position 1, the first real face page, past the leading blank page.
		facePager.setCurrentItem(1);
		unreadCount = 0;
		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Turns the pager position into an index into faceAdapters. For example, position
				// 1 becomes adapter 0.
				unreadCount = position - 1;
				selectDot(position);
				// Positions 0 and the last one are the blank edge pages. Landing on one moves the
				// pager back to the nearest face page and marks that page's dot.
				if (position == (dotImages.size() - 1) || position == 0) {
					if (position == 0) {
						facePager.setCurrentItem(position + 1);
						dotImages.get(1).setBackgroundResource(R.drawable.circle_gray_dot);
					} else {
						facePager.setCurrentItem(position - 1);
						dotImages.get(position - 1).setBackgroundResource(R.drawable.circle_gray_dot);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void selectDot(int position) {

		// Starts at 1 because dot 0 belongs to a blank page and is never shown as selected.
		for (int i = 1; i < dotImages.size(); i++) {
			if (position == i) {
				dotImages.get(i).setBackgroundResource(R.drawable.circle_gray_dot);
			} else {
				dotImages.get(i).setBackgroundResource(R.drawable.circle_white_dot);
			}
		}
	}

	private int unreadCount = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Page 0 of the face pager is blank, so unreadCount holds the pager position minus one
			// and picks the adapter of the visible face page.
			StatusInfo s = (StatusInfo) faceAdapters.get(unreadCount).getItem(position);
			if (s.getCode() == R.drawable.face_del_icon) {
				int selection = inputEdit.getSelectionStart();
				String text = inputEdit.getText().toString();

				// A caret at 0 has nothing before it, so the delete key does nothing there.
				if (selection > 0) {
					// This substring runs to the end of the text, so it equals "]" only when the
					// caret sits right after a final "]". Then everything from the last "[" up to
					// the caret goes in one step.
					String text2 = text.substring(selection - 1);
					Logger.info("ChattingActivity", "text2=" + text2);
					if ("]".equals(text2)) {
						int start = text.lastIndexOf("[");
						int end = selection;
						inputEdit.getText().delete(start, end);
						return;
					}
					// Otherwise one character before the caret is deleted.
					inputEdit.getText().delete(selection - 1, selection);
				}
			}
			if (!TextUtils.isEmpty(s.getMessage())) {
				if (faceItemListener != null) {
					faceItemListener.onFaceItemClick(s);
				}
				SpannableString spannableString = EmojiManager.getInstance().buildIconSpan(this, s.getCode(), s.getMessage());
				inputEdit.append(spannableString);
			}
		} catch (Exception e) {
			Logger.info("ChattingActivity", "---face onItemClick---" + e.toString());
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the window is not already in the hidden input state and a
		// view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key first closes the face panel and resets both toolbar icons. It leaves
			// the chat only when the panel is already hidden.
			if (facePanel.isShown()) {
				facePanel.setVisibility(View.GONE);
				faceButton.setImageResource(R.drawable.chatting_face_normal);
				moreButton.setImageResource(R.drawable.chatting_more_normal);
			} else {
				if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("tryant")) {
					setResult(-1);
					finish();
				} else {
					// Clears the flag so the face dots are built again next time.
					isLoading = false;
					Intent intent = new Intent(this, MainActivity2.class);
					startActivity(intent);
					finish();
				}
			}
			// Returning true consumes the back key, so the default back handling does not run for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void logIncoming(String response) {
		try {
			// Only the "message" field of the JSON is logged.
			Logger.info("ChattingActivity", JsonHelper.getString2(response, "message"));
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}
	}

	@Override
	public void logOutgoing(String request) {
		try {
			Logger.info("ChattingActivity", JsonHelper.getString2(request, "message"));
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}
	}

	private List<CategoryItem> categoryItems;
	private int gridPageCount;
	private LayoutInflater layoutInflater;
	private String[] categoryNames;

	private void initCategories() {
		categoryItems = new ArrayList<CategoryItem>();
		for (int i = 0; i < categoryNames.length; i++) {
			// Icons are looked up by name, "ic_category_0", "ic_category_1" and so on, matched to
			// categoryNames by index. getIdentifier returns 0 when no such drawable exists.
			int imageResId = getResources().getIdentifier("ic_category_" + i, "drawable", getPackageName());
			categoryItems.add(new CategoryItem(categoryNames[i], imageResId));
		}
	}

	private ViewPager gridViewPager;

	public void initMoreDots() {
		for (int i = 0; i < gridPageCount; i++) {
			View dot = layoutInflater.inflate(R.layout.dot, null);
			attachmentLayout.addView(dot);
		}
		// Needs gridPageCount of at least 1, since the first dot is marked selected right away.
		View appCompatImageView = attachmentLayout.getChildAt(0);
		appCompatImageView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected_chatmore);
		gridViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int pos) {
				// currentMoreDot holds the last selected page, so only that dot and the new one
				// are redrawn.
				View dotFrom = attachmentLayout.getChildAt(currentMoreDot);
				dotFrom.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
				View dotTo = attachmentLayout.getChildAt(pos);
				dotTo.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected_chatmore);
				currentMoreDot = pos;
			}
		});
	}

	private int currentMoreDot = 0;

	@Override
	public void onSendSuccess(String response, ChatMessage currentMessage) {
		try {
			setMessageType(currentMessage);
			// The old id is read before the server id replaces it; addMessage uses it to delete
			// the stored copy.
			String msgId = currentMessage.getMsgIdAlt();
			// Removed and re-added so the sent message moves to the end of the list.
			messages.remove(currentMessage);
			currentMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "message_id")));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// create_time comes in seconds and is turned into milliseconds. For example,
			// 1500000000 becomes 1500000000000.
			Long timestamp = Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "create_time")) * 1000L;
			String d = formatter.format(timestamp);
			// Formatting and parsing again drops the milliseconds from the date.
			Date date = formatter.parse(d);
			currentMessage.setDate(date);
			try {
				String dd = formatter.format(date);
				String str_14 = TimeUtil.formatTime(dd);
				currentMessage.setShowTimeStr(str_14);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException localParseException) {
				localParseException.printStackTrace();
			}

			currentMessage.setMsgSendStatus(true);
			currentMessage.setMsgSending(false);
			addMessage(currentMessage, msgId);
			// Sent with the new server message id.
			MessageUtils.sendMessageType04(userInfo.getUserIdentifier(), friendId, currentMessage.getMsgIdAlt());
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}
	}

	@Override
	public void onSendFailed(String message, ChatMessage currentMessage) {
		try {
			setMessageType(currentMessage);
			String msgId = currentMessage.getMsgIdAlt();
			// Same remove and re-add as on success, but the message keeps its old id and is stored
			// as failed.
			messages.remove(currentMessage);
			currentMessage.setMsgSendStatus(false);
			currentMessage.setMsgSending(false);
			addMessage(currentMessage, msgId);
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}

	}

	/**
	 * Appends msg, rebuilds the list, tells messageListener, and replaces the stored record saved
	 * under msgId.
	 */
	private void addMessage(ChatMessage msg, String msgId) {
		messages.add(msg);
		chatAdapter = new ChatMessageAdapter(this, messages);
		messageList.setAdapter(chatAdapter);
		messageList.setSelection(messages.size() - 1);
		msg.setReaded(true);
		if (messageListener != null) {
			messageListener.onMessageAdded(msg);
		}
		// The message id is set to the current user id before saving.
		msg.setMsgId(userInfo.getUserId());
		// The message DAO is created on first use for the current user.
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
		}
		// The old message and chat record are deleted before saving, so a resent message is not
		// stored twice.
		YjbApplication.messageDao.deleteMessage(msgId);
		YjbApplication.messageDao.deleteChatRecord(msgId);
		if (YjbApplication.messageDao.canSaveMessage(userInfo.getUserId(), msg)) {
			YjbApplication.messageDao.saveMessage(userInfo.getUserId(), msg);
		}
	}

	/**
	 * Sets the send flags from the type code so the adapter draws the right kind of bubble.
	 * Exactly one send flag is true for types 1, 2, 3, 4, 6 and 7; other types keep their flags.
	 */
	private void setMessageType(ChatMessage currentMessage) {
		if (currentMessage.getMsgType().equals("1")) {
			currentMessage.setSending(true);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
			currentMessage.setPicMsgSend(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("6")) {
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(true); // 这一行，代表发红包
			currentMessage.setSendShareMsg(false);
			currentMessage.setPicMsgSend(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("7")) {
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(true); // 這一行，代表發分享消息
			currentMessage.setPicMsgSend(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("2")) {
			currentMessage.setPicMsgSend(true); // 这一行，代表发图片
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("3")) {
			currentMessage.setVoiceMsgSend(true); // 这一行，代表发语音
			currentMessage.setPicMsgSend(false); // 这一行，代表发图片
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("4")) {
			currentMessage.setVideoMsgSend(true); // 这一行，代表发小视频
			currentMessage.setVoiceMsgSend(false); // 这一行，代表发语音
			currentMessage.setPicMsgSend(false); // 这一行，代表发图片
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
		}
	}

}
