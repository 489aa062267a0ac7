/*
 * Lets the user tick groups and send them a video, plus any text passed in the intent, as one
 * batch per message kind. onCreate wires the views and calls loadShareData. That method fills the
 * list from the server through showGroupList, or reads the local database when offline; showError
 * reads the database too. setupListeners installs the tick, select-all and send handlers. Sending
 * uses the existing server addresses directly (sendVideoMessages), or compresses large files,
 * uploads and then continues in showUploadSuccess. The video batch result arrives in
 * onMultiMsgSent or onSendMultiMsgFailed, and the text batch result in onSuccess or onError.
 * Recipients depend on the shared allSelected, partialSelect, selectedGroupInfos and clickedGroups
 * state.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.ShareGroupAdapter;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.task.video.VideoCompressTask;
import com.json.JsonHelper;
import com.tools.TimeUtil;
import com.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将视频分享到选中的群
 */
public class ShareVideo2GroupAc extends Activity implements
		ShareCallback,
		ChatView,
		BatchSendCallback,
		UploadView,
		SendMutilMsgView,
		SendMutilMsgVariantView {
	/**
	 * Tag passed to every Logger call in this screen.
	 */
	private String TAG = "ShareVideo2GroupAc";

	private ImageView backButton;
	private LinearLayout sendButton;
	private TextView countText;
	private ListView groupListView;
	private ShareGroupAdapter groupAdapter;
	/**
	 * Counter behind countText for the first item-click handler. Each click re-reads it from the
	 * text and caps it at allGroups.size().
	 */
	private int selectedTotal = 0;
	private String videoUrl;
	private String thumbnailUrl;
	private String videoDir;
	/**
	 * Every group clicked through the first item-click handler, with no duplicates. A group stays
	 * here after being unticked, so the send handler filters it by isChecked. setupListeners
	 * replaces it with an empty list on each list load.
	 */
	private List<GroupInfo> clickedGroups = null;
	private LoadingDialog2 progressDialog;
	private SharePreferenceUtil spUtil;
	/**
	 * Drives only the select-all icon and label through refreshSelectAllState.
	 */
	private boolean isAllChecked = false;
	private LinearLayout checkedLayout;
	private ImageView checkedIcon;
	private TextView checkedText;
	/**
	 * The groups currently shown. Each successful load clears and refills it, and it is the
	 * recipient list whenever allSelected is true.
	 */
	private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();
	/**
	 * Set by the handler installed after select-all as soon as a row is clicked, and cleared when
	 * every group is ticked again. Together with a non-empty selectedGroupInfos it picks the
	 * second send branch.
	 */
	protected boolean partialSelect = false;
	/**
	 * When true, every send uses allGroups as the recipients and ignores the per-group ticks.
	 */
	protected boolean allSelected;
	/**
	 * Recipients built by the send handler in the two non-select-all branches. It stays null until
	 * one of those branches runs, and sendVideoMessages, showUploadSuccess, sendContentMessages
	 * and onExtractUrlSuccess read it.
	 */
	protected ArrayList<GroupInfo> selectedGroups;
	private UploadFilesPresenterWithListeners uploadTask;
	/**
	 * Refilled with a copy of allGroups on every select-all press, then trimmed or extended by the
	 * replacement item-click handler.
	 */
	private List<GroupInfo> selectedGroupInfos = new ArrayList<GroupInfo>();
	/**
	 * The replacement handler's counterpart of selectedTotal, re-read from countText on each
	 * click.
	 */
	protected Integer selectedCount;
	protected String pendingText;
	protected String pendingDesc;
	protected UploadOneImagePresenter pendingPresenter;
	protected ExtractUrlPresenter sendPresenter;
	private VideoCompressTask videoCompressTask;
	private SendMsgPresenter sendTask;
	/**
	 * The last message built by a send loop. onSendSuccess and onSendError update only this one
	 * message.
	 */
	private ChatMessage sendMsg;
	/**
	 * Group ids for the video or link batch, in the same order as sentMessages.
	 */
	private ArrayList<String> receiverIds;
	/**
	 * Local copies of the video or link messages. onMultiMsgSent matches them to the server reply
	 * by receiver id.
	 */
	private ArrayList<ChatMessage> sentMessages;
	/**
	 * Group ids for the text batch, built in sendContentMessages.
	 */
	private ArrayList<String> groupIds;
	/**
	 * Text batch sender. Its result arrives in onSuccess or onError, which cancel and clear it.
	 */
	private SendMutilMsgVariantPresenter msgSender;
	/**
	 * The "msg" parcelable from the intent. When it carries both a video address and a thumbnail
	 * address, the upload is skipped.
	 */
	private ChatMessage shareMessage;
	/**
	 * Local copies of the text messages that onSuccess and onError update.
	 */
	private ArrayList<ChatMessage> pendingMessages;
	/**
	 * Video or link batch sender. onMultiMsgSent, onSendMultiMsgFailed and onDestroy cancel and
	 * clear it.
	 */
	private SendMutilMsgPresenter shareSender;
	/**
	 * The dialog is not cancelable, so this listener is the only way Back closes it. It returns
	 * false, so the key event still goes on to default handling.
	 */
	private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-down half of a Back press counts, so one press does not dismiss twice.
			// The dialog is then nulled, and the send handler builds a new one when needed.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			return false;
		}
	};
	/**
	 * Held statically and weakly: the listener set through setCallback outlives any one instance
	 * of this screen, but this field does not keep it alive. Only onMultiMsgSent notifies it,
	 * once per matched message.
	 */
	private static WeakReference<MessageUpdateListener> sCallbackRef;
	/**
	 * Builds the screen. FLAG_KEEP_SCREEN_ON holds while this window is visible, which covers the
	 * compression and upload started here. loadShareData runs last because it uses the views and
	 * spUtil set above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.share_link_to_group);
		backButton = (ImageView) findViewById(R.id.share_to_group_back);
		sendButton = (LinearLayout) findViewById(R.id.share_to_group_send);
		countText = (TextView) findViewById(R.id.share_to_group_count);
		groupListView = (ListView) findViewById(R.id.share_to_group_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		checkedLayout = (LinearLayout) findViewById(R.id.share_to_group_checked_lin);
		checkedIcon = (ImageView) findViewById(R.id.share_to_group_checked_iv);
		checkedText = (TextView) findViewById(R.id.share_to_group_checked_tv);
		groupListView
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader
						.getInstance(), true, true));
		// Created now but shown only when sending starts. With setCancelable(false), only
		// dialogKeyListener closes it on Back.
		progressDialog = new LoadingDialog2(this);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(dialogKeyListener);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadShareData();
	}

	/**
	 * Reads the share payload from the intent, then loads the groups. With a network they come
	 * from the server and arrive in showGroupList; otherwise they are read straight from the
	 * local database.
	 */
	private void loadShareData() {
		try {
			// Starts the counter at "0". The click handlers later parse this text as an integer,
			// so it must always hold a number.
			countText.setText(selectedTotal + "");
			videoUrl = getIntent().getStringExtra("url");
			thumbnailUrl = getIntent().getStringExtra("smallurl");
			shareMessage = getIntent().getParcelableExtra("msg");
			Logger.log(TAG, "mUrl=" + videoUrl);
			Logger.log(TAG, "smallurl=" + getIntent().getStringExtra("smallurl"));
			shareMessage = getIntent().getParcelableExtra("msg");
			// Makes sure the pic_video folder exists under the app directory before any file work.
			ensureVideoDir();
			// Online, GroupListPresenter delivers the list asynchronously to showGroupList.
			// Offline, the same image processing runs here on the database copy.
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				GroupListPresenter presenter = new GroupListPresenter(this,
						spUtil.getUserIdentifier(), spUtil.getUserId(),
						"Android", "api/group.php");
				presenter.fetch();
			} else {
				final List<GroupInfo> groups = new ArrayList<GroupInfo>();
				// messageDao is a static shared by the app. It is created here for the current
				// user only when nothing has set it yet, and the same guard appears before every
				// DAO call in this screen.
				if (YjbApplication.messageDao == null) {
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(YjbApplication.getInstance(),
									   spUtil.getUserId());
				}
				new AsyncTask<Void, Void, List<GroupInfo>>() {
					@Override
					protected List<GroupInfo> doInBackground(Void... params) {
						try {
							Logger.log(TAG, "读本地数据库---群信息");
							List<GroupInfo> infos = YjbApplication.messageDao
									.getGroupList();
							for (GroupInfo groupInfo : infos) {
								List<String> imgs = new ArrayList<String>();
								// Only groups with a non-empty image field are added, so a group
								// without an image never appears in the list.
								if (!TextUtils.isEmpty(groupInfo.getImage())) {
									// The image field holds a JSON array of URLs. Empty entries
									// are replaced by a default head image so the list keeps one
									// URL per entry. For example, ["a",""] becomes [a, default].
									JSONArray array = new JSONArray(
											groupInfo.getImage());
									for (int i = 0; i < array.length(); i++) {
										if (!TextUtils.isEmpty(array.getString(i))
												&& !array.getString(i).equals("")) {
											imgs.add(array.getString(i));
										} else {
											String url = "http://app.example/app_data/image/default_head_image.png";
											imgs.add(url);
										}
									}
									groupInfo.setImgurls(imgs);
									groups.add(groupInfo);
								}
							}
						} catch (Exception e) {
							Logger.log(TAG, e.toString());
							return null;
						}
						return groups;
					}

					@Override
					protected void onPostExecute(List<GroupInfo> result) {
						showLocalGroups(result);
					}

					// 显示已收集的群,即使读取中途出错
					protected void showLocalGroups(List<GroupInfo> result) {
						try {
							if (groups != null && groups.size() > 0) {
								groupAdapter = new ShareGroupAdapter(
										ShareVideo2GroupAc.this, groups);
								groupListView.setAdapter(groupAdapter);
								setupListeners();
								if (!allGroups.isEmpty()) {
									allGroups.clear();
								}
								allGroups.addAll(groups);
							}
						} catch (Exception e) {
							Logger.log(TAG, e.toString());
						}
					}
				}.execute();
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Builds videoDir as the app directory plus "/pic_video/" and creates it with any missing
	 * parents. A failed mkdirs is not reported.
	 */
	private void ensureVideoDir() {
		String sdDir = FileUtils.getAppDir();
		videoDir = sdDir + "/pic_video/";
		File file = new File(videoDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Runs after every successful list load and installs three handlers: row ticks, the select-all
	 * toggle and send. It also starts a fresh clickedGroups, so clicks made before a reload are
	 * forgotten.
	 */
	protected void setupListeners() {
		try {
			clickedGroups = new ArrayList<GroupInfo>();
			groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Re-reads the counter from the label and caps it at the list size. For
						// example, "5" with 3 groups becomes 3. This keeps the count in line after
						// select-all rewrote the text.
						selectedTotal = Integer.valueOf(
								countText.getText().toString().trim()) > allGroups
								.size() ? allGroups.size() : Integer
								.valueOf(countText.getText().toString().trim());
						Object item = groupListView
								.getItemAtPosition(position);
						if (item instanceof GroupInfo) {
							GroupInfo groupInfo = (GroupInfo) item;
							// The row's checkbox image is changed in place along with the model
							// flag, so the row updates without rebuilding the adapter.
							ImageView imageView = (ImageView) view
									.findViewById(R.id.group_build_checkbox_normal);
							if (groupInfo.isChecked()) {
								groupInfo.setChecked(false);
								imageView
										.setImageResource(R.drawable.group_build_checkbox_normal);
								// Decrements only from 1 or more, so the count never goes below
								// zero.
								if (selectedTotal > 1 || selectedTotal == 1) {
									selectedTotal--;
								}
							} else {
								groupInfo.setChecked(true);
								imageView
										.setImageResource(R.drawable.group_build_checkbox_pressed);
								selectedTotal++;
							}
							countText.setText(selectedTotal + "");
							// Reaching the full count switches to all-selected mode, and the next
							// send then uses allGroups.
							if (allGroups.size() == selectedTotal) {
								Logger.log(TAG, " select part 2 all select ");
								allSelected = true;
								isAllChecked = true;
								refreshSelectAllState();
							}
							// Any count below the list size leaves all-selected mode and clears
							// the select-all icon.
							if (allGroups.size() > selectedTotal) {
								Logger.log(TAG, " all select 2 select part  ");
								allSelected = false;
								isAllChecked = false;
								refreshSelectAllState();
							}
							if (!clickedGroups.contains(groupInfo)) {
								clickedGroups.add(groupInfo);
							}
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			// Select-all toggle. Each press copies allGroups into selectedGroupInfos first, then
			// either unticks or ticks every group and rebuilds the adapter so the rows redraw with
			// the new flags.
			checkedLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!selectedGroupInfos.isEmpty()) {
						selectedGroupInfos.clear();
					}
					selectedGroupInfos.addAll(allGroups);
					// Unticking all resets the counter to "0" but leaves the current item-click
					// handler as it is.
					if (isAllChecked) {
						isAllChecked = false;
						for (Iterator<GroupInfo> itr = allGroups.iterator(); itr
								.hasNext();) {
							GroupInfo info = itr.next();
							info.setChecked(false);
						}
						groupAdapter = new ShareGroupAdapter(
								ShareVideo2GroupAc.this, allGroups);
						groupListView.setAdapter(groupAdapter);
						countText.setText("0");
						allSelected = false;
						refreshSelectAllState();
					} else {
						checkedIcon
								.setImageResource(R.drawable.group_build_checkbox_normal);
						isAllChecked = true;
						refreshSelectAllState();
						for (Iterator<GroupInfo> itr = allGroups.iterator(); itr
								.hasNext();) {
							GroupInfo info = itr.next();
							info.setChecked(true);
						}
						// Ticking all rebuilds the adapter and sets the counter to the full size.
						// It then swaps in a handler that tracks selectedGroupInfos instead of
						// clickedGroups, and that handler stays until setupListeners runs again.
						groupAdapter = new ShareGroupAdapter(
								ShareVideo2GroupAc.this, allGroups);
						groupListView.setAdapter(groupAdapter);
						countText.setText(allGroups.size() + "");
						allSelected = true;
						// Example with groups A, B and C after select-all: clicking B leaves
						// all-selected mode, removes B from selectedGroupInfos (leaving [A, C]),
						// unticks B and sets the count to 2. Send then takes the partial branch
						// with A and C.
						groupListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Object item = groupListView
												.getItemAtPosition(position);
										if (item instanceof GroupInfo) {
											Logger.log(TAG, "XXXXXXX");
											GroupInfo groupInfo = (GroupInfo) item;
											// The first click after select-all always leaves
											// all-selected mode and drops the clicked group from
											// the copy.
											if (allSelected) {
												Logger.log(TAG,
														"all select 2 select part ");
												allSelected = false;
												isAllChecked = false;
												selectedGroupInfos
														.remove(groupInfo);
												refreshSelectAllState();
											}
											selectedCount = Integer
													.valueOf(countText
															.getText()
															.toString().trim()) > allGroups
													.size() ? allGroups.size()
													: Integer.valueOf(countText
															.getText()
															.toString().trim());
											// Any click here means the selection is now partial,
											// until the count reaches the list size again.
											if (!partialSelect) {
												partialSelect = true;
											}
											ImageView imageView = (ImageView) view
													.findViewById(R.id.group_build_checkbox_normal);
											if (groupInfo.isChecked()) {
												groupInfo.setChecked(false);
												imageView
														.setImageResource(R.drawable.group_build_checkbox_normal);
												if (selectedCount > 1
														|| selectedCount == 1) {
													selectedCount--;
												}
												// If the group was already removed just above, this
												// second removal does nothing.
												if (!allSelected) {
													selectedGroupInfos
															.remove(groupInfo);
												}
											} else {
												groupInfo.setChecked(true);
												imageView
														.setImageResource(R.drawable.group_build_checkbox_pressed);
												selectedCount++;
												// The copy already held every group, so the contains
												// check stops a re-ticked group from being added
												// twice.
												if (!allSelected && !selectedGroupInfos.contains(groupInfo)) {
													selectedGroupInfos
															.add(groupInfo);
												}
											}
											countText.setText(selectedCount
													+ "");
											Logger.log(TAG,
													"XXXXXXXinfoTmp.size()"
															+ selectedGroupInfos
																	.size());
											// A full count returns to all-selected mode.
											// selectedGroupInfos is not reset, because an
											// all-selected send ignores it.
											if (allGroups.size() == selectedCount) {
												Logger.log(TAG,
														" select part 2 all select ");
												allSelected = true;
												partialSelect = false;
												isAllChecked = true;
												refreshSelectAllState();
											}
										}
									}
								});
					}
				}
			});
			// The send branches are tried in order: all-selected, then the partial set after
			// select-all, then the plain clicked set. The last two keep only ticked groups with a
			// non-empty id. Each branch repeats the same upload flow, so a change to it must be
			// made in all three.
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendButton
							.setBackgroundResource(R.drawable.group_build_onclick_pressed);
					// The button stays disabled until a batch result re-enables it in
					// onMultiMsgSent or onSendMultiMsgFailed, or until the empty-selection branch
					// below does.
					sendButton.setEnabled(false);
					if (allSelected) {
						getResources().getDisplayMetrics();
						// Back may have nulled the dialog, so it is rebuilt with the same settings
						// before being shown.
						if (progressDialog == null) {
							progressDialog = new LoadingDialog2(
									ShareVideo2GroupAc.this);
							progressDialog.setCancelable(false);
							progressDialog
									.setOnKeyListener(dialogKeyListener);
						}
						progressDialog.setMessage("数据提交中,请稍后...");
						progressDialog.show();
						// 视频已有服务器地址时直接发送,否则先上传本地文件
						if (shareMessage != null
								&& !TextUtils.isEmpty(shareMessage.mVideoAddr)
								&& !TextUtils.isEmpty(shareMessage.mVideoThumbnail)
								|| (videoUrl.startsWith("http://")
								|| videoUrl.startsWith("https://")
								|| videoUrl.startsWith("HTTP://")
								|| videoUrl.startsWith("HTTPs://"))
								&& (thumbnailUrl.startsWith("http://")
								|| thumbnailUrl.startsWith("https://")
								|| thumbnailUrl.startsWith("HTTP://")
								|| thumbnailUrl.startsWith("HTTPs://"))) {
							sendVideoMessages();
							// The text goes as a separate batch right after the video batch
							// starts. The two results arrive independently in different callbacks.
							if (!TextUtils.isEmpty(getIntent()
									.getStringExtra("content"))) {
								sendContentMessages(getIntent()
										.getStringExtra("content"));
							}
						} else {
							// On the upload path the text batch starts before the upload, so the
							// text can reach the groups before the video does.
							if (!TextUtils.isEmpty(getIntent()
									.getStringExtra("content"))) {
								sendContentMessages(getIntent()
										.getStringExtra("content"));
							}

							Logger.log(TAG,
									"文件路径---mUrl" + videoUrl);

							Logger.log(TAG,
									"文件路径---thumbnailPath" + thumbnailUrl);

							// The order matters: index 0 is the video and index 1 the thumbnail,
							// and showUploadSuccess reads them by those positions.
							final ArrayList<String> videoPaths = new ArrayList<String>();
							videoPaths.add(videoUrl);
							videoPaths.add(thumbnailUrl);
							double size = new Double(FileSizeUtils
									.getSizeIn(videoUrl, 3));
							// The size, in the unit picked by getSizeIn's second argument, must be
							// strictly greater than 2.5 to trigger compression. For example, 2.5
							// uploads directly and 2.6 is compressed first.
							if (new Double(size).compareTo(new Double("2.5")) > 0) {
								Logger.log(
										TAG,
										"视频大于2.5M需要压缩");
								videoCompressTask = new VideoCompressTask(
										ShareVideo2GroupAc.this, videoUrl);

								// On success, the compressed file is uploaded with the original
								// thumbnail. On failure, the original pair is uploaded, so an
								// upload follows in both cases.
								videoCompressTask
										.setSuccessListener(new VideoCompressTask.SuccessCallback() {

											@Override
											public void onSuccess(
													String compressVideoFile) {
												ArrayList<String> compressVideoPaths = new ArrayList<String>();
												compressVideoPaths
														.add(compressVideoFile);

												compressVideoPaths
														.add(thumbnailUrl);
												uploadVideoFiles(compressVideoPaths);

											}

										});
								videoCompressTask
										.setFailureListener(new VideoCompressTask.FailureCallback() {

											@Override
											public void onFailure(
													String failure) {

												uploadVideoFiles(videoPaths);

											}

										});
								videoCompressTask.execute();
							} else {
								Logger.log(
										TAG,
										"视频小于2.5M "
												+ "不 "
												+ "需要压缩");
								uploadVideoFiles(videoPaths);
							}
						}
					} else if (partialSelect && selectedGroupInfos.size() > 0) {
						final ArrayList<String> groupIds = new ArrayList<String>();
						Logger.log(TAG, "全选转非全选状态下"
								+ selectedGroupInfos.size());
						selectedGroups = new ArrayList<GroupInfo>();
						// Only groups still ticked and with a non-empty id become recipients.
						for (GroupInfo groupInfo : selectedGroupInfos) {
							if (groupInfo.isChecked()
									&& !TextUtils.isEmpty(groupInfo.getId())) {
								groupIds.add(groupInfo.getId());
								Logger.log(TAG,
										"全选转非全选状态下" + groupInfo);
								selectedGroups.add(groupInfo);
							}
						}
						// Everything may have been unticked after select-all. The button is
						// re-enabled before the dialog is ever shown.
						if (selectedGroups.isEmpty()) {
							showNothingSelected();
							return;
						}
						getResources().getDisplayMetrics();
						if (progressDialog == null) {
							progressDialog = new LoadingDialog2(
									ShareVideo2GroupAc.this);
							progressDialog.setCancelable(false);
							progressDialog
									.setOnKeyListener(dialogKeyListener);
						}
						progressDialog.setMessage("数据提交中,请稍后...");
						progressDialog.show();
						// Same direct-send test as the all-selected branch, where && binds before
						// ||.
						if (shareMessage != null
								&& !TextUtils.isEmpty(shareMessage.mVideoAddr)
								&& !TextUtils.isEmpty(shareMessage.mVideoThumbnail)
								|| (videoUrl.startsWith("http://")
								|| videoUrl.startsWith("https://")
								|| videoUrl.startsWith("HTTP://")
								|| videoUrl.startsWith("HTTPs://"))
								&& (thumbnailUrl.startsWith("http://")
								|| thumbnailUrl.startsWith("https://")
								|| thumbnailUrl.startsWith("HTTP://")
								|| thumbnailUrl.startsWith("HTTPs://"))) {
							sendVideoMessages();
							if (!TextUtils.isEmpty(getIntent()
									.getStringExtra("content"))) {
								sendContentMessages(getIntent()
										.getStringExtra("content"));
							}
						} else {
							if (!TextUtils.isEmpty(getIntent()
									.getStringExtra("content"))) {
								sendContentMessages(getIntent()
										.getStringExtra("content"));
							}

							Logger.log(TAG,
									"文件路径---mUrl" + videoUrl);

							Logger.log(TAG,
									"文件路径---thumbnailPath" + thumbnailUrl);

							final ArrayList<String> videoPaths = new ArrayList<String>();
							videoPaths.add(videoUrl);
							videoPaths.add(thumbnailUrl);
							double size = new Double(FileSizeUtils
									.getSizeIn(videoUrl, 3));
							if (new Double(size).compareTo(new Double("2.5")) > 0) {
								Logger.log(
										TAG,
										"视频大于2.5M需要压缩");
								videoCompressTask = new VideoCompressTask(
										ShareVideo2GroupAc.this, videoUrl);

								videoCompressTask
										.setSuccessListener(new VideoCompressTask.SuccessCallback() {

											@Override
											public void onSuccess(
													String compressVideoFile) {
												ArrayList<String> compressVideoPaths = new ArrayList<String>();
												compressVideoPaths
														.add(compressVideoFile);

												compressVideoPaths
														.add(thumbnailUrl);
												uploadVideoFiles(compressVideoPaths);

											}

										});
								videoCompressTask
										.setFailureListener(new VideoCompressTask.FailureCallback() {

											@Override
											public void onFailure(
													String failure) {

												uploadVideoFiles(videoPaths);

											}

										});
								videoCompressTask.execute();
							} else {
								Logger.log(
										TAG,
										"视频小于2.5M "
												+ "不 "
												+ "需要压缩");
								uploadVideoFiles(videoPaths);
							}
						}
					} else if (clickedGroups.size() > 0) {
						// Filters clickedGroups the same way, since it also keeps groups the user
						// unticked again.
						selectedGroups = new ArrayList<GroupInfo>();
						for (GroupInfo groupInfo : clickedGroups) {
							if (groupInfo.isChecked()
									&& !TextUtils.isEmpty(groupInfo.getId())) {
								selectedGroups.add(groupInfo);
							}
						}
						if (selectedGroups.isEmpty()) {
							showNothingSelected();
							return;
						}
						getResources().getDisplayMetrics();
						if (progressDialog == null) {
							progressDialog = new LoadingDialog2(
									ShareVideo2GroupAc.this);
							progressDialog.setCancelable(false);
							progressDialog
									.setOnKeyListener(dialogKeyListener);
						}
						progressDialog.setMessage("数据提交中,请稍后...");
						progressDialog.show();
						// Same direct-send test as the other two branches.
						if (shareMessage != null
								&& !TextUtils.isEmpty(shareMessage.mVideoAddr)
								&& !TextUtils.isEmpty(shareMessage.mVideoThumbnail)
								|| (videoUrl.startsWith("http://")
								|| videoUrl.startsWith("https://")
								|| videoUrl.startsWith("HTTP://")
								|| videoUrl.startsWith("HTTPs://"))
								&& (thumbnailUrl.startsWith("http://")
								|| thumbnailUrl.startsWith("https://")
								|| thumbnailUrl.startsWith("HTTP://")
								|| thumbnailUrl.startsWith("HTTPs://"))) {
							sendVideoMessages();
							if (!TextUtils.isEmpty(getIntent()
									.getStringExtra("content"))) {
								sendContentMessages(getIntent()
										.getStringExtra("content"));
							}
						} else {
							if (!TextUtils.isEmpty(getIntent()
									.getStringExtra("content"))) {
								sendContentMessages(getIntent()
										.getStringExtra("content"));
							}

							Logger.log(TAG,
									"文件路径---mUrl" + videoUrl);

							Logger.log(TAG,
									"文件路径---thumbnailPath" + thumbnailUrl);

							final ArrayList<String> videoPaths = new ArrayList<String>();
							videoPaths.add(videoUrl);
							videoPaths.add(thumbnailUrl);
							double size = new Double(
									FileSizeUtils.getSizeIn(videoUrl, 3));
							if (new Double(size).compareTo(new Double("2.5")) > 0) {
								Logger.log(
										TAG,
										"视频大于2.5M需要压缩");
								videoCompressTask = new VideoCompressTask(
										ShareVideo2GroupAc.this, videoUrl);

								videoCompressTask
										.setSuccessListener(new VideoCompressTask.SuccessCallback() {

											@Override
											public void onSuccess(
													String compressVideoFile) {
												ArrayList<String> compressVideoPaths = new ArrayList<String>();
												compressVideoPaths
														.add(compressVideoFile);

												compressVideoPaths
														.add(thumbnailUrl);
												uploadVideoFiles(compressVideoPaths);

											}

										});
								videoCompressTask
										.setFailureListener(new VideoCompressTask.FailureCallback() {

											@Override
											public void onFailure(
													String failure) {

												uploadVideoFiles(videoPaths);

											}

										});
								videoCompressTask.execute();
							} else {
								Logger.log(
										TAG,
										"视频小于2.5M "
												+ "不 "
												+ "需要压缩");
								uploadVideoFiles(videoPaths);
							}
						}
					} else {
						// No mode produced recipients, so the button is re-enabled and nothing is
						// sent.
						showNothingSelected();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Starts the upload of the video and thumbnail pair. On success the server paths go to
	 * showUploadSuccess. On error the dialog closes, the button comes back and a failure toast
	 * shows; a text batch started earlier is not withdrawn. Both outcomes clear uploadTask so
	 * onDestroy does not cancel a finished upload.
	 */
	private void uploadVideoFiles(ArrayList<String> videoPaths) {
		uploadTask = new UploadFilesPresenterWithListeners(null, null,
				videoPaths, spUtil.getUserId(), "Android",
				"http://app.example/api/file.php");
		uploadTask
				.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
					@Override
					public void onSuccess(ArrayList<String> paths) {
						try {
							// An exception here, for example from fewer than two returned paths,
							// is only logged and showUploadSuccess is not reached.
							Logger.log(TAG,
									"原始视频地址path------->" + paths.get(0));
							Logger.log(TAG,
									"视频缩略图地址path------->" + paths.get(1));
							showUploadSuccess(paths);

						} catch (Exception e) {
							Logger.log(TAG, e.toString());
						} finally {
							if (uploadTask != null) {
								uploadTask = null;
							}
						}
					}

					@Override
					public void onError(String errorMsg) {
						if (uploadTask != null) {
							uploadTask = null;
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
						sendButton.setEnabled(true);
						Toast.makeText(getApplicationContext(), "发送失败",
								Toast.LENGTH_LONG).show();
					}
				});
		uploadTask.uploadFiles();
	}

	/**
	 * Server list handler. Image URLs are processed in the background, and only groups with an
	 * image go into result. The whole server list, including groups without an image, is saved to
	 * the database. The list is shown only if saveGroupList returned true; a failed save leaves
	 * the screen empty.
	 */
	@Override
	public void showGroupList(final ArrayList<GroupInfo> groups) {
		try {
			if (groups != null && groups.size() > 0) {
				final List<GroupInfo> result = new ArrayList<GroupInfo>();
				if (YjbApplication.messageDao == null) {
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(YjbApplication.getInstance(),
									   spUtil.getUserId());
				}
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean success;
						try {
							for (GroupInfo groupInfo : groups) {
								List<String> imgs = new ArrayList<String>();
								if (!TextUtils.isEmpty(groupInfo.getImage())) {
									JSONArray array = new JSONArray(
											groupInfo.getImage());
									for (int i = 0; i < array.length(); i++) {
										if (!TextUtils.isEmpty(array.getString(i))
												&& !array.getString(i).equals("")) {
											imgs.add(array.getString(i));
										} else {
											String url = "http://app.example/app_data/image/default_head_image.png";
											imgs.add(url);
										}
									}
									groupInfo.setImgurls(imgs);
									result.add(groupInfo);
								}
							}
							// The save receives the full server list, not the filtered result.
							success = YjbApplication.messageDao.saveGroupList(groups);
						} catch (Exception e) {
							Logger.log(TAG, e.toString());
							success = false;
						}
						return success;
					}

					@Override
					protected void onPostExecute(Boolean success) {
						onSaved(success);
					}

					protected void onSaved(Boolean success) {
						try {
							if (success && result != null && result.size() > 0) {
								groupAdapter = new ShareGroupAdapter(
										ShareVideo2GroupAc.this, result);
								groupListView.setAdapter(groupAdapter);
								setupListeners();
								if (!allGroups.isEmpty()) {
									allGroups.clear();
								}
								allGroups.addAll(result);
							}
						} catch (Exception e) {
							Logger.log(TAG, e.toString());
						}
					}
				}.execute();
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Reads the stored groups instead of the server list. Unlike the offline path in
	 * loadShareData, empty image entries are dropped rather than replaced by the default. Any
	 * exception returns null, so nothing is shown, not even the groups collected before it.
	 */
	@Override
	public void showError(String error) {
		try {
			final List<GroupInfo> result = new ArrayList<GroupInfo>();
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(
						YjbApplication.getInstance(), spUtil.getUserId());
			}
			new AsyncTask<Void, Void, List<GroupInfo>>() {
				@Override
				protected List<GroupInfo> doInBackground(Void... params) {
					try {
						List<GroupInfo> infos = YjbApplication.messageDao.getGroupList();
						for (GroupInfo groupInfo : infos) {
							List<String> imgs = new ArrayList<String>();
							if (!TextUtils.isEmpty(groupInfo.getImage())) {
								JSONArray array = new JSONArray(
										groupInfo.getImage());
								for (int i = 0; i < array.length(); i++) {
									if (!TextUtils.isEmpty(array.getString(i))) {
										imgs.add(array.getString(i));
									}
								}
								groupInfo.setImgurls(imgs);
								result.add(groupInfo);
							}
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
						return null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(List<GroupInfo> result) {
					showLocalGroups(result);
				}

				protected void showLocalGroups(List<GroupInfo> result) {
					try {
						if (result != null && result.size() > 0) {
							groupAdapter = new ShareGroupAdapter(
									ShareVideo2GroupAc.this, result);
							groupListView.setAdapter(groupAdapter);
							setupListeners();
							if (!allGroups.isEmpty()) {
								allGroups.clear();
							}
							allGroups.addAll(result);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			}.execute();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Builds link-share messages of type "7" from the JSON title, content and image, one for each
	 * entry in selectedGroups. Empty content falls back to fixed text and an empty image falls
	 * back to an asset logo. They go out as one batch whose result comes to onMultiMsgSent or
	 * onSendMultiMsgFailed. Recipients come from selectedGroups even in all-selected mode.
	 */
	@Override
	public void onExtractUrlSuccess(String link) {
		try {
			Logger.log(TAG, "title=" + JsonHelper.getString2(link, "title"));
			Logger.log(TAG,
					"content=" + JsonHelper.getString2(link, "content"));
			Logger.log(TAG, "image=" + JsonHelper.getString2(link, "image"));
			String title = JsonHelper.getString2(link, "title");
			String text;
			String imageUrl;
			if (!TextUtils.isEmpty(JsonHelper.getString2(link, "content"))) {
				text = JsonHelper.getString2(link, "content");
			} else {
				text = "[Acme分享]";
			}
			if (!TextUtils.isEmpty(JsonHelper.getString2(link, "image"))) {
				imageUrl = JsonHelper.getString2(link, "image");
			} else {
				imageUrl = "assets://logo_icon";
			}

			receiverIds = new ArrayList<String>();
			sentMessages = new ArrayList<ChatMessage>();
			for (GroupInfo info : selectedGroups) {
				receiverIds.add(info.getId());
				sendMsg = new ChatMessage();
				sendMsg.setVideoMsgSend(true);
				sendMsg.setMessage(text);
				sendMsg.setNickname(spUtil.getNick());
				sendMsg.setUserId(spUtil.getUserId());
				sendMsg.setFrom(spUtil.getUserId());
				sendMsg.setTo(info.getTitle());
				sendMsg.setTouserid(info.getId());
				sendMsg.setFrouserid(spUtil.getUserIdentifier());
				sendMsg.setNickname(spUtil.getNickName());
				sendMsg.setMsgId(spUtil.getUserId());
				sendMsg.setTitle(title);
				sendMsg.setUrlTitle(videoUrl);
				sendMsg.setImage(imageUrl);
				sendMsg.setHeadImg(spUtil.getHeadImageUrl());
				sendMsg.setType(2);
				sendMsg.setMsgType("7");
				sendMsg.setReaded(true);
				// The current time in milliseconds is a temporary id. onMultiMsgSent replaces it
				// with the server's message_id, and messages built in the same millisecond share
				// this value.
				sendMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
				sendMsg.setMsgSendStatus(true);
				sendMsg.setMsgSending(true);
				// Formatting and parsing again drops the milliseconds. For example, 12:00:00.789
				// becomes 12:00:00.000, which matches the second-level times the server returns.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentDate;
				try {
					currentDate = df.parse(df.format(System
							.currentTimeMillis()));
					sendMsg.setDate(currentDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					sendMsg.setShowTimeStr(TimeUtil.formatShowTime(df
							.format(sendMsg.getDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Logger.log(TAG, "share  group msg ....");
				sentMessages.add(sendMsg);
			}
			shareSender = new SendMutilMsgPresenter(this,
					spUtil.getUserIdentifier(), receiverIds, 2, text, imageUrl,
					"", "7", title, videoUrl,
					spUtil.getUserId(), "Android", "api/message.php");

			shareSender.start();
			// sendPresenter is cancelled and cleared on both the normal and the exception path.
			if (sendPresenter != null) {
				sendPresenter.cancel();
				sendPresenter = null;
			}

		} catch (Exception e) {
			if (sendPresenter != null) {
				sendPresenter.cancel();
				sendPresenter = null;
			}
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Closes the dialog only if it is showing, then cancels every sender, compression task and
	 * upload still referenced. Callbacks that finished already cleared their own references, so
	 * they are skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (shareSender != null) {
			shareSender.cancel();
			shareSender = null;
		}
		if (msgSender != null) {
			msgSender.cancel();
			msgSender = null;
		}
		if (videoCompressTask != null) {
			videoCompressTask.cancel(true);
			videoCompressTask = null;
		}
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
	}

	@Override
	public void onExtractUrlError(String message) {

	}

	/**
	 * Single-message result. The nested "data" object gives message_id and create_time in seconds.
	 * The time is multiplied by 1000 and formatted at second precision; for example, "1500"
	 * becomes 1,500,000 ms. Only sendMsg, the last message built, is updated.
	 */
	@Override
	public void onSendSuccess(String data) {
		try {
			sendMsg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(
					JsonHelper.getString2(data, "data"), "message_id")));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentDate = df
					.parse(df.format(Long.parseLong(JsonHelper.getString2(
							JsonHelper.getString2(data, "data"), "create_time")) * 1000));
			Logger.log(TAG,
					"send time------>"
							+ TimeUtil.formatShowTime(df.format(currentDate)));
			sendMsg.setDate(currentDate);
			try {
				sendMsg.setShowTimeStr(TimeUtil.formatShowTime(df.format(currentDate)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			sendMsg.setMsgSendStatus(true);
			sendMsg.setMsgSending(false);
			GroupMsgUtils.sendGroupMessage(sendMsg.getTouserid(), sendMsg.getMsgIdAlt());
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory
						.getMessageDao(YjbApplication.getInstance(),
								spUtil.getUserId());
			}
			// The stored copy is updated only if the DAO already holds this message. Nothing is
			// inserted here.
			if (YjbApplication.messageDao
					.containsMessage(spUtil.getUserId(), sendMsg)) {
				YjbApplication.messageDao.updateMessage(spUtil.getUserId(), sendMsg);
			}
			// This application-wide flag is set after every send outcome handled in this screen.
			YjbApplication.getInstance().shareType = true;
			Toast.makeText(getApplicationContext(), "发送成功",
					Toast.LENGTH_LONG).show();
			Logger.log(TAG, "分享成功1");
		} catch (Exception e) {
			Logger.log(TAG, "send msg error------" + e.toString());
		} finally {
			if (sendTask != null) {
				sendTask.cancel();
				sendTask = null;
			}
		}
	}

	/**
	 * Only the literal "sendError" marks sendMsg as failed. Any other text only releases sendTask.
	 */
	@Override
	public void onSendError(String errorMsg) {
		try {
			if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("sendError")) {
				sendMsg.setMsgSendStatus(false);
				sendMsg.setMsgSending(false);
				sendMsg.setMsgId(spUtil.getUserId());
				if (YjbApplication.messageDao == null) {
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(YjbApplication.getInstance(),
									   spUtil.getUserId());
				}
				if (YjbApplication.messageDao
						.containsMessage(spUtil.getUserId(), sendMsg)) {
					YjbApplication.messageDao.updateMessage(spUtil.getUserId(), sendMsg);
				}
				YjbApplication.getInstance().shareType = true;
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_LONG).show();
				Logger.log(TAG, "消息发送失败显示.........");
			}
		} catch (Exception e) {
			Logger.log(TAG, "send msg error------" + e.toString());
		} finally {
			if (sendTask != null) {
				sendTask.cancel();
				sendTask = null;
			}
		}
	}

	/**
	 * Does nothing. Uploads from this screen report through the listener set in uploadVideoFiles.
	 */
	@Override
	public void onSuccess(ArrayList<String> paths) {

	}

	public void onSendProgress(String progress) {

	}

	/**
	 * Receives each video or link message once onMultiMsgSent has matched it to a server id.
	 */
	public interface MessageUpdateListener {
		void onMessageUpdated(ChatMessage msg);
	}

	/**
	 * Replaces any earlier listener. Passing null means later get() calls return null and no one
	 * is notified.
	 */
	public static void setCallback(MessageUpdateListener callback) {
		sCallbackRef = new WeakReference<>(callback);
	}

	/**
	 * Parses "data" as an array of objects holding message_id, recv_id and create_time, stored as
	 * name, value and extra. Every entry whose recv_id equals a message's receiver id updates that
	 * message, so if ids repeat the last match wins and the listener is told each time. The screen
	 * closes only when no exception occurs. The finally block always restores the button, closes
	 * the dialog and clears shareSender.
	 */
	@Override
	public void onMultiMsgSent(String path) {
		try {
			JSONArray array = new JSONArray(JsonHelper.getString2(path, "data"));
			List<LabelledValue> values = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				LabelledValue value = new LabelledValue();
				JSONObject object = (JSONObject) array.get(i);
				value.name = JsonHelper.getString2(object.toString(), "message_id");
				value.value = JsonHelper.getString2(object.toString(), "recv_id");
				value.extra = JsonHelper.getString2(object.toString(), "create_time");
				values.add(value);
			}
			for (ChatMessage msg : sentMessages) {
				for (LabelledValue value : values) {
					if (msg.getTouserid().equals(value.value)) {
						msg.setMsgIdAlt(value.name);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Seconds from the server become milliseconds, then pass through format
						// and parse so the date holds whole seconds.
						Date currentDate = df.parse(df.format(Long.parseLong(value.extra) * 1000));
						Logger.log(TAG, "send time------>" + TimeUtil.formatShowTime(df.format(currentDate)));
						msg.setDate(currentDate);
						try {
							msg.setShowTimeStr(TimeUtil.formatShowTime(df.format(currentDate)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						msg.setMsgSendStatus(true);
						msg.setMsgSending(false);
						GroupMsgUtils.sendGroupMessage(msg.getTouserid(), msg.getMsgIdAlt());
						if (sCallbackRef != null && sCallbackRef.get() != null)
							sCallbackRef.get().onMessageUpdated(msg);
						if (YjbApplication.messageDao == null) {
							YjbApplication.messageDao = DataInfoFactory
									.getMessageDao(YjbApplication.getInstance(),
											spUtil.getUserId());
						}
						if (YjbApplication.messageDao
								.containsMessage(spUtil.getUserId(), msg)) {
							YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
						}
					}
				}
			}
			YjbApplication.getInstance().shareType = true;
			Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
			Logger.log(TAG, "分享成功2");
			// The toast uses the application context, so it stays on screen after finish.
			finish();
		} catch (Exception e) {
			Logger.log(TAG, "send msg error------" + e.toString());
		} finally {
			sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
			sendButton.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (shareSender != null) {
				shareSender.cancel();
				shareSender = null;
			}
		}
	}

	/**
	 * "sendError" marks every video message as failed and stores the change. Any other text is
	 * read as JSON, and its "message" field is shown. The button and dialog are restored in every
	 * case.
	 */
	@Override
	public void onSendMultiMsgFailed(String errorMsg) {
		try {
			if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("sendError")) {
				for (ChatMessage msg : sentMessages) {
					msg.setMsgSendStatus(false);
					msg.setMsgSending(false);
					msg.setMsgId(spUtil.getUserId());
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory
								.getMessageDao(YjbApplication.getInstance(),
										spUtil.getUserId());
					}
					if (YjbApplication.messageDao
							.containsMessage(spUtil.getUserId(), msg)) {
						YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
					}
				}
				YjbApplication.getInstance().shareType = true;
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
				Logger.log(TAG, "消息发送失败显示.........");
			} else {
				Toast.makeText(getApplicationContext(), JsonHelper.getString2(errorMsg, "message"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Logger.log(TAG, "send msg error------" + e.toString());
		} finally {
			sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
			sendButton.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (shareSender != null) {
				shareSender.cancel();
				shareSender = null;
			}
		}
	}

	/**
	 * Called with the server paths, video first and thumbnail second. Recipients are allGroups in
	 * all-selected mode, otherwise selectedGroups. An empty set shows a toast and returns before
	 * anything is sent. Each message keeps local file references for display and the server paths
	 * as its video addresses.
	 */
	public void showUploadSuccess(ArrayList<String> paths) {
		try {

			Logger.log(TAG, "视频地址path------->" + paths.get(0));

			Logger.log(TAG, "缩略图图片地址path------->" + paths.get(1));
			// The dialog closes before the batch is sent; the result arrives in onMultiMsgSent
			// or onSendMultiMsgFailed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			receiverIds = new ArrayList<String>();
			sentMessages = new ArrayList<ChatMessage>();
			List<GroupInfo> lists = new ArrayList<GroupInfo>();
			if (allSelected) {
				lists.addAll(allGroups);
				if (allGroups.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请至少选中一个群",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				lists.addAll(selectedGroups);
				if (selectedGroups.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请至少选中一个群",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			for (GroupInfo info : lists) {
				receiverIds.add(info.getId());
				sendMsg = new ChatMessage();
				sendMsg.setSendShareMsg(true);
				sendMsg.setMessage("[视频]");
				sendMsg.setNickname(spUtil.getNick());
				sendMsg.setUserId(spUtil.getUserId());
				sendMsg.setFrom(spUtil.getUserId());
				sendMsg.setTo(info.getTitle());
				sendMsg.setTouserid(info.getId());
				sendMsg.setFrouserid(spUtil.getUserIdentifier());
				sendMsg.setNickname(spUtil.getNickName());
				sendMsg.setMsgId(spUtil.getUserId());
				sendMsg.setHeadImg(spUtil.getHeadImageUrl());
				sendMsg.setType(2);
				sendMsg.setMsgType("4");
				sendMsg.setReaded(true);
				// The size is measured on the intent's videoUrl, which is the uncompressed file
				// even when compression ran.
				sendMsg.setFileSize(String.valueOf((FileSizeUtils.getSizeIn(
						videoUrl, 3))));
				sendMsg.setImage("file:/" + thumbnailUrl);
				sendMsg.setRealImage("file:/" + videoUrl);
				sendMsg.mVideoAddr = paths.get(0);
				sendMsg.mVideoThumbnail = paths.get(1);
				sendMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
				sendMsg.setMsgSendStatus(true);
				sendMsg.setMsgSending(true);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentDate;
				try {
					currentDate = df.parse(df.format(System
							.currentTimeMillis()));
					sendMsg.setDate(currentDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					sendMsg.setShowTimeStr(TimeUtil.formatShowTime(df
							.format(sendMsg.getDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sentMessages.add(sendMsg);

			}
			shareSender = new SendMutilMsgPresenter(this,
					spUtil.getUserIdentifier(), receiverIds, 2, "[视频]",
					"http://"+paths.get(1), "http://"+paths.get(0),
					"4", "",
					getIntent().getStringExtra("filesize"), spUtil.getUserId(), "Android",
					"api/message.php");

			shareSender.start();
		} catch (Exception e) {
			Logger.log(TAG, "showUploadImgSuccess------" + e.toString());
		}
	}

	/**
	 * Sends the video batch without uploading, using shareMessage's addresses when both exist and
	 * the intent URLs otherwise. Recipients follow the same rule as in showUploadSuccess. The
	 * finally block closes the dialog right after the batch starts, and the result comes to
	 * onMultiMsgSent or onSendMultiMsgFailed.
	 */
	private void sendVideoMessages() {
		try {
			receiverIds = new ArrayList<String>();
			sentMessages = new ArrayList<ChatMessage>();
			List<GroupInfo> lists = new ArrayList<GroupInfo>();
			if (allSelected) {
				lists.addAll(allGroups);
				if (allGroups.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请至少选中一个群",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				lists.addAll(selectedGroups);
				if (selectedGroups.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请至少选中一个群",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			for (GroupInfo info : lists) {
				receiverIds.add(info.getId());
				sendMsg = new ChatMessage();
				sendMsg.setSendShareMsg(true);
				sendMsg.setMessage("[视频]");
				sendMsg.setNickname(spUtil.getNick());
				sendMsg.setUserId(spUtil.getUserId());
				sendMsg.setFrom(spUtil.getUserId());
				sendMsg.setTo(info.getTitle());
				sendMsg.setTouserid(info.getId());
				sendMsg.setFrouserid(spUtil.getUserIdentifier());
				sendMsg.setNickname(spUtil.getNickName());
				sendMsg.setMsgId(spUtil.getUserId());
				sendMsg.setHeadImg(spUtil.getHeadImageUrl());
				sendMsg.setType(2);
				sendMsg.setMsgType("4");
				sendMsg.setReaded(true);
				// A thumbnail path starting with "/storage" gets the "file:/" prefix for display.
				// Any other value, such as a server URL, is used unchanged.
				if (!TextUtils
						.isEmpty(getIntent().getStringExtra("smallurl"))
						&& getIntent().getStringExtra("smallurl").startsWith(
								"/storage")) {
					sendMsg.setImage("file:/"
							+ getIntent().getStringExtra("smallurl"));
				} else {
					sendMsg.setImage(getIntent().getStringExtra("smallurl"));
				}
				sendMsg.setRealImage(videoUrl);
				sendMsg.mVideoAddr = shareMessage != null ? shareMessage.mVideoAddr : null;
				sendMsg.mVideoThumbnail = shareMessage != null ? shareMessage.mVideoThumbnail : null;
				sendMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
				sendMsg.setMsgSendStatus(true);
				sendMsg.setMsgSending(true);
				sendMsg.setFileSize(getIntent().getStringExtra("filesize"));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentDate;
				try {
					currentDate = df.parse(df.format(System
							.currentTimeMillis()));
					sendMsg.setDate(currentDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					sendMsg.setShowTimeStr(TimeUtil.formatShowTime(df
							.format(sendMsg.getDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sentMessages.add(sendMsg);

			}
			// If shareMessage or either address is missing, the intent URLs are sent as they are.
			if (shareMessage == null || (TextUtils.isEmpty(shareMessage.mVideoAddr) || TextUtils
					.isEmpty(shareMessage.mVideoThumbnail))) {
				shareSender = new SendMutilMsgPresenter(this,
						spUtil.getUserIdentifier(), receiverIds, 2, "[视频]",
						getIntent().getStringExtra("smallurl"), videoUrl, "4", "",
						"", spUtil.getUserId(), "Android",
						"api/message.php");

				shareSender.start();
			} else {
				StringBuffer sb_video = new StringBuffer();
				if (shareMessage.mVideoAddr.startsWith("http://") || shareMessage.mVideoAddr.startsWith("https://")) {
					sb_video.append(shareMessage.mVideoAddr);
				} else {
					sb_video.append("http://");
					sb_video.append(shareMessage.mVideoAddr);
				}
				StringBuffer sb_thumbnail = new StringBuffer();
				if (shareMessage.mVideoThumbnail.startsWith("http://") || shareMessage.mVideoThumbnail.startsWith("https://")) {
					sb_thumbnail.append(shareMessage.mVideoThumbnail);
				} else {
					sb_thumbnail.append("http://");
					sb_thumbnail.append(shareMessage.mVideoThumbnail);
				}

				// The file size comes from the last message built, which holds the intent's
				// "filesize" like every other message in the loop.
				shareSender = new SendMutilMsgPresenter(this,
						spUtil.getUserIdentifier(), receiverIds, 1, "[视频]",
						sb_thumbnail.toString(), sb_video.toString(), "4", "",
						sendMsg.getFileSize(), spUtil.getUserId(), "Android",
						"api/message.php");

				shareSender.start();
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		} finally {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Sends the text as a batch of type "1" messages to the same recipients as the video. An empty
	 * selection returns silently, with no toast. The local sendMsg shadows the field, so
	 * onSendSuccess and onSendError still see the last video message.
	 */
	private void sendContentMessages(String content) {
		try {
			groupIds = new ArrayList<String>();
			pendingMessages = new ArrayList<ChatMessage>();
			List<GroupInfo> lists = new ArrayList<GroupInfo>();
			if (allSelected) {
				lists.addAll(allGroups);
				if (allGroups.isEmpty()) {
					return;
				}
			} else {
				lists.addAll(selectedGroups);
				if (selectedGroups.isEmpty()) {
					return;
				}
			}
			for (GroupInfo info : lists) {
				groupIds.add(info.getId());
				ChatMessage sendMsg = new ChatMessage();
				sendMsg.setSending(true);
				sendMsg.setMessage(content);
				sendMsg.setNickname(spUtil.getNick());
				sendMsg.setUserId(spUtil.getUserId());
				sendMsg.setFrom(spUtil.getUserId());
				sendMsg.setTo(info.getTitle());
				sendMsg.setTouserid(info.getId());
				sendMsg.setFrouserid(spUtil.getUserIdentifier());
				sendMsg.setNickname(spUtil.getNickName());
				sendMsg.setMsgId(spUtil.getUserId());
				sendMsg.setHeadImg(spUtil.getHeadImageUrl());
				sendMsg.setType(2);
				sendMsg.setMsgType("1");
				sendMsg.setReaded(true);
				sendMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
				sendMsg.setMsgSendStatus(true);
				sendMsg.setMsgSending(true);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date currentDate = df.parse(df.format(System
							.currentTimeMillis()));
					sendMsg.setDate(currentDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					sendMsg.setShowTimeStr(TimeUtil.formatShowTime(df
							.format(sendMsg.getDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				pendingMessages.add(sendMsg);

			}
			msgSender = new SendMutilMsgVariantPresenter(this,
					spUtil.getUserIdentifier(), groupIds, 2, content, "",
					"", "1", "",
					"", spUtil.getUserId(), "Android",
					"api/message.php");

			msgSender.start();

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Any exception, including one from a null dialog, is ignored.
	 */
	public void dismissProgress(String error) {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Shows the pressed icon with the "deselect all" label while isAllChecked is true, and the
	 * normal icon with "select all" otherwise.
	 */
	private void refreshSelectAllState() {
		if (isAllChecked) {
			checkedIcon
					.setImageResource(R.drawable.group_build_checkbox_pressed);
			checkedText.setText("全不选");
		} else {
			checkedIcon
					.setImageResource(R.drawable.group_build_checkbox_normal);
			checkedText.setText("全选");
		}
	}

	/**
	 * Text batch result. The data format is the same as in onMultiMsgSent, but each message
	 * stops at the first matching entry.
	 */
	@Override
	public void onSuccess(String path) {
		try {
			// Each message takes its id and time from the first entry with the same recv_id.
			// Unlike the video handler, this one leaves the button, the dialog and the screen as
			// they are.
			JSONArray array = new JSONArray(JsonHelper.getString2(path, "data"));
			List<LabelledValue> values = new ArrayList<LabelledValue>();
			for (int i = 0; i < array.length(); i++) {
				LabelledValue value = new LabelledValue();
				JSONObject object = (JSONObject) array.get(i);
				value.name = JsonHelper.getString2(object.toString(), "message_id");
				value.value = JsonHelper.getString2(object.toString(), "recv_id");
				value.extra = JsonHelper.getString2(object.toString(), "create_time");
				values.add(value);
			}
			for (ChatMessage msg : pendingMessages) {
				for (LabelledValue value : values) {
					if (msg.getTouserid().equals(value.value)) {
						msg.setMsgIdAlt(value.name);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date currentDate = df.parse(df.format(Long.parseLong(value.extra) * 1000));
						Logger.log(TAG, "send time------>" + TimeUtil.formatShowTime(df.format(currentDate)));
						msg.setDate(currentDate);
						try {
							msg.setShowTimeStr(TimeUtil.formatShowTime(df.format(currentDate)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						msg.setMsgSendStatus(true);
						msg.setMsgSending(false);
						GroupMsgUtils.sendGroupMessage(msg.getTouserid(), msg.getMsgIdAlt());
						if (YjbApplication.messageDao == null) {
							YjbApplication.messageDao = DataInfoFactory
									.getMessageDao(YjbApplication.getInstance(),
											spUtil.getUserId());
						}
						if (YjbApplication.messageDao
								.containsMessage(spUtil.getUserId(), msg)) {
							YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
						}
						// Stops at the first match, so repeated recv_id entries after it are
						// ignored.
						break;
					}
				}
			}
			YjbApplication.getInstance().shareType = true;
		} catch (Exception e) {
			Logger.log(TAG, "send msg error------" + e.toString());
		} finally {
			if (msgSender != null) {
				msgSender.cancel();
				msgSender = null;
			}
		}
	}

	/**
	 * Only "sendError" marks the text messages as failed. Any other error text changes nothing
	 * except releasing msgSender.
	 */
	@Override
	public void onError(String errorMsg) {
		try {
			if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("sendError")) {
				for (ChatMessage msg : pendingMessages) {
					msg.setMsgSendStatus(false);
					msg.setMsgSending(false);
					msg.setMsgId(spUtil.getUserId());
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory
								.getMessageDao(YjbApplication.getInstance(),
										spUtil.getUserId());
					}
					if (YjbApplication.messageDao
							.containsMessage(spUtil.getUserId(), msg)) {
						YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
					}
				}
				YjbApplication.getInstance().shareType = true;
			}
		} catch (Exception e) {
			Logger.log(TAG, "send msg error------" + e.toString());
		} finally {
			if (msgSender != null) {
				msgSender.cancel();
				msgSender = null;
			}
		}
	}

	/** No group is ticked: the send button, disabled on the press, comes back and the user is asked to pick one. */
	private void showNothingSelected() {
		sendButton
				.setBackgroundResource(R.drawable.group_build_onclick_normal);
		sendButton.setEnabled(true);
		Toast.makeText(getApplicationContext(), "请至少选择一个群!",
				Toast.LENGTH_LONG).show();
	}
}
