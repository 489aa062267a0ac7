/*
 * Lists the user's chat groups, lets the user tick some or all of them, and shares the url from
 * the launching intent to those groups as link messages. Groups come from the server through
 * GroupListPresenter when the network is up, with the answer arriving in showGroupList or
 * showError; otherwise they are read from the local message database. In every load path only
 * groups that have avatar JSON are shown. The send button reads the selection flags and lists to
 * pick targets, asks ExtractUrlPresenter for a link preview, and on success sends one type 7
 * message per group in one batch. If the intent also carries "content", that text goes out as a
 * separate type 1 batch, and each batch reply is matched back to its local messages by group id.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tools.TimeUtil;
import com.syvevel.adapter.ShareGroupAdapter;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the callback to every presenter it creates, so network results come back on the
 * methods below and act on the fields declared here.
 */
public class ShareLinkToGroupAc2 extends Activity implements ShareCallback,
		ChatView, BatchSendCallback,SendMutilMsgView, SendMutilMsgVariantView {
	/**
	 * Log tag used by every Logger call in this screen.
	 */
	private String tag = "ShareLinkToGroupAc";
	private ImageView backButton;
	private LinearLayout sendButton;
	private TextView countText;
	private ListView groupListView;
	/**
	 * Checked count used by the first item listener; it is reread from countText on each click, so
	 * the label holds the real count between clicks.
	 */
	private int selectedTotal = 0;
	/**
	 * Every group clicked while the first item listener is active, whether the click checked or
	 * unchecked it; recreated on each setupListeners call, and the send handler keeps only the
	 * checked entries.
	 */
	private List<GroupInfo> clickedGroups = null;
	/**
	 * Drives the select-all control's icon and label through updateSelectAllState, and decides
	 * whether the next click on that control checks or unchecks everything.
	 */
	private boolean allSelected = false;
	/**
	 * Groups currently shown; cleared and refilled when a load finishes, and used by the click
	 * handlers as the upper limit for the count and as the full target list.
	 */
	private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();
	private LoadingDialog2 progressDialog;
	/**
	 * Pending link-preview request; set to null once its result or error arrives, and onSuccess
	 * checks it for null to decide whether to close the screen.
	 */
	protected ExtractUrlPresenter sendRequest;
	private SendMutilMsgVariantPresenter linkSender;
	private ShareGroupAdapter groupAdapter;
	/**
	 * Set by the first click in the item listener installed by select-all; together with a
	 * non-empty selectedGroups it makes the send handler take targets from selectedGroups rather
	 * than clickedGroups. Cleared when the count returns to the full group count.
	 */
	protected boolean hasToggled = false;
	private String url;
	/**
	 * True while every group is targeted; the send handler, onExtractUrlSuccess and
	 * sendLinkToGroups then use allGroups and ignore targetGroups.
	 */
	protected boolean selectAll;
	/**
	 * Copy of allGroups taken on each select-all click, then trimmed and refilled by the second
	 * item listener as groups are unchecked and rechecked.
	 */
	private List<GroupInfo> selectedGroups = new ArrayList<GroupInfo>();
	/**
	 * Assigned only in onExtractUrlSuccess, so it is null until a preview has succeeded;
	 * onSendSuccess and onSendError read it without a null check.
	 */
	private ChatMessage pendingMessage;
	/**
	 * Targets for partial selection, rebuilt from the checked entries on each send click before
	 * any request starts.
	 */
	protected ArrayList<GroupInfo> targetGroups;
	private LinearLayout selectAllLayout;
	private ImageView selectAllIcon;
	private TextView selectAllText;
	private SharePreferenceUtil spUtil;
	private SendMsgPresenter shareTask;
	/**
	 * Group ids of the text batch, in the same order as linkMessages.
	 */
	private ArrayList<String> linkGroupIds;
	/**
	 * Group ids of the link batch, in the same order as shareMessages.
	 */
	private ArrayList<String> shareGroupIds;
	/**
	 * Checked count used by the second item listener, reread from countText on each click in the
	 * same way as selectedTotal.
	 */
	protected Integer selectedCount;
	/**
	 * Text messages of the current content batch, one per target group; onSuccess and onError walk
	 * this list.
	 */
	private ArrayList<ChatMessage> linkMessages;
	/**
	 * Link messages of the current share batch, one per target group; onMultiMsgSent and
	 * onSendMultiMsgFailed walk this list.
	 */
	private ArrayList<ChatMessage> shareMessages;
	private SendMutilMsgPresenter shareSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_link_to_group);
		backButton = (ImageView) findViewById(R.id.share_to_group_back);
		sendButton = (LinearLayout) findViewById(R.id.share_to_group_send);
		countText = (TextView) findViewById(R.id.share_to_group_count);
		groupListView = (ListView) findViewById(R.id.share_to_group_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		selectAllLayout = (LinearLayout) findViewById(R.id.share_to_group_checked_lin);
		selectAllIcon = (ImageView) findViewById(R.id.share_to_group_checked_iv);
		selectAllText = (TextView) findViewById(R.id.share_to_group_checked_tv);
		// Pauses image loading while the list scrolls and while it flings, so avatar loads do not
		// compete with scrolling.
		groupListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareLinkToGroupAc2.this.finish();
			}
		});
		// The group load starts before the dialog exists; the load path never touches
		// progressDialog, and the send handler recreates it when it is null.
		loadGroups();
		progressDialog = new LoadingDialog2(this);
	}

	/**
	 * Starts the group load and reads the url that every later send uses. Online, the result
	 * arrives later in showGroupList or showError; offline, the groups come straight from the
	 * local database.
	 */
	private void loadGroups() {
		try {
			// Shows the starting count, 0 on a fresh screen, so the click handlers can parse the
			// label as an integer.
			countText.setText(selectedTotal + "");
			url = getIntent().getStringExtra("url");
			if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
				new GroupListPresenter(this, spUtil.getToken(),
						spUtil.getUserId(), "Android", "api/group.php").fetch();
			}else{
				final List<GroupInfo> infos = new ArrayList<>();
				// The shared DAO is created on first use for the current user id; the same check
				// comes before each database call in this class.
				if(YjbApplication.messageDao == null){
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
				}
				// Queries and parses on a background thread, then binds the list in onPostExecute
				// on the UI thread.
				new AsyncTask<Void, Void, List<GroupInfo>>() {
					@Override
					protected List<GroupInfo> doInBackground(Void... params) {
						try {
							Logger.log(tag,"读本地数据库---群信息");
						List<GroupInfo> tmpInfos = YjbApplication.messageDao.queryGroups();
							for (GroupInfo groupInfo : tmpInfos) {
								// Groups with no avatar JSON are left out of infos, so they never
								// reach the list.
								if (!TextUtils.isEmpty(groupInfo.getAvatarsJson())) {
									List<String> list = new ArrayList<>();
									// Malformed JSON makes the JSONArray constructor throw, which
									// lands in the catch and ends the loop for the remaining
									// groups too.
									JSONArray jsonArray = new JSONArray(groupInfo.getAvatarsJson());
									for (int j = 0; j < jsonArray.length(); j++) {
										// An empty entry is replaced by the default head image,
										// keeping one avatar per JSON entry; for example ["a.png",
										// ""] gives a.png followed by the default URL.
										if (!TextUtils.isEmpty(jsonArray.getString(j)) && !jsonArray.getString(j).equals("")) {
											list.add(jsonArray.getString(j));
										}else{
											list.add("http://images.example/data/image/default_head_image.png");
										}
									}
									groupInfo.setAvatarList(list);
									infos.add(groupInfo);
								}
							}
						}catch (Exception e) {
							Logger.log(tag,e.toString());
							// The task result is null on an error, but onPostExecute reads infos
							// directly, so groups added before the error are still bound.
							return null;
						}
						return infos;
					}

					@Override
					protected void onPostExecute(List<GroupInfo> result) {
						try {
							// Binds only when at least one group was found; with none, the list
							// has no adapter and no listeners are installed.
							if(infos != null && infos.size() > 0){
								groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc2.this, infos);
								groupListView.setAdapter(groupAdapter);
								setupListeners();
								if (!allGroups.isEmpty()) {
									allGroups.clear();
								}
								// allGroups is refilled after setupListeners, which is fine
								// because the listeners read it only when clicked.
								allGroups.addAll(infos);
							}
						}catch (Exception e){
							Logger.log(tag,e.toString());
						}
					}
				}.execute();
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	/**
	 * Installs the first item listener, the select-all toggle and the send handler. When the
	 * toggle checks everything it replaces the item listener with a second one; a later load calls
	 * this again, which puts the first listener back and starts clickedGroups empty.
	 */
	protected void setupListeners() {
		try {
			clickedGroups = new ArrayList<GroupInfo>();
			groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					try {
						// The count comes from the label, capped at the group count; for example a
						// label of "5" with 3 groups gives 3.
						selectedTotal = Integer.valueOf(countText.getText()
								.toString().trim()) > allGroups.size() ? allGroups
								.size() : Integer.valueOf(countText.getText()
								.toString().trim());
						Object object = groupListView.getItemAtPosition(arg2);
						if (object instanceof GroupInfo) {
							GroupInfo tmpInfo = (GroupInfo) object;
							ImageView imageView = (ImageView) arg1
									.findViewById(R.id.group_build_checkbox_normal);
							if (tmpInfo.isChecked()) {
								tmpInfo.setChecked(false);
								imageView
										.setImageResource(R.drawable.group_build_checkbox_normal);
								// Decrements only from 1 or more, so the count never goes below
								// zero.
								if (selectedTotal > 1 || selectedTotal == 1) {
									selectedTotal--;
								}
							} else {
								tmpInfo.setChecked(true);
								imageView
										.setImageResource(R.drawable.group_build_checkbox_pressed);
								selectedTotal++;
							}
							countText.setText(selectedTotal + "");
							// The select-all flags follow the count: equal to the group count
							// means all selected, fewer means a partial selection.
							if (allGroups.size() == selectedTotal) {
								Logger.log(tag," select part 2 all select ");
								selectAll = true;
								allSelected = true;
								updateSelectAllState();
							}
							if (allGroups.size() > selectedTotal) {
								Logger.log(tag," all select 2 select part  ");
								selectAll = false;
								allSelected = false;
								updateSelectAllState();
							}
							// Added even when this click unchecked the group; the send handler
							// filters out unchecked entries.
							if (!clickedGroups.contains(tmpInfo)) {
								clickedGroups.add(tmpInfo);
							}
						}
					} catch (Exception e) {
						Logger.log(tag,e.toString());
					}
				}
			});
			// Toggles between all checked and none checked, rebuilding the adapter each time so
			// every row redraws with the new state.
			selectAllLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// selectedGroups starts every toggle as a full copy of allGroups.
					if (!selectedGroups.isEmpty()) {
						selectedGroups.clear();
					}
					selectedGroups.addAll(allGroups);
					// Unchecking everything sets the label to 0 and leaves whichever item listener
					// is currently installed.
					if (allSelected) {
						allSelected = false;
						for (GroupInfo info : allGroups) {
							info.setChecked(false);
						}
						groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc2.this,
								allGroups);
						groupListView.setAdapter(groupAdapter);
						countText.setText("0");
						selectAll = false;
						updateSelectAllState();
					} else {
						selectAllIcon
								.setImageResource(R.drawable.group_build_checkbox_normal);
						allSelected = true;
						updateSelectAllState();
						// Checks every group, shows the full count, and swaps in a second item
						// listener, so later clicks maintain selectedGroups instead of
						// clickedGroups.
						for (GroupInfo info : allGroups) {
							info.setChecked(true);
						}
						groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc2.this,
								allGroups);
						groupListView.setAdapter(groupAdapter);
						countText.setText(allGroups.size() + "");
						selectAll = true;
						groupListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Object object = groupListView
												.getItemAtPosition(arg2);
										if (object instanceof GroupInfo) {
											Logger.log(tag, "XXXXXXX");
											GroupInfo tmpInfo = (GroupInfo) object;
											// The first click after select-all leaves all-selected
											// mode and removes the clicked group from
											// selectedGroups before the toggle below runs.
											if (selectAll) {
												Logger.log(tag,"all select 2 select part ");
												selectAll = false;
												allSelected = false;
												selectedGroups.remove(tmpInfo);
												updateSelectAllState();
											}
											// Same label-based count with the same cap as in the
											// first listener.
											selectedCount = Integer.valueOf(countText
													.getText().toString().trim()) > allGroups.size() ? allGroups
													.size()
													: Integer.valueOf(countText
															.getText().toString()
															.trim());

											if (!hasToggled) {
												hasToggled = true;
											}
											ImageView imageView = (ImageView) arg1
													.findViewById(R.id.group_build_checkbox_normal);
											// For example, with 3 groups all selected, clicking A
											// sets the label to 2 and leaves the other two in
											// selectedGroups; clicking A again restores 3 and
											// switches back to all-selected mode.
											if (tmpInfo.isChecked()) {
												tmpInfo.setChecked(false);
												imageView
														.setImageResource(R.drawable.group_build_checkbox_normal);
												if (selectedCount > 1
														|| selectedCount == 1) {
													selectedCount--;
												}
												if(!selectAll)
												{
													selectedGroups.remove(tmpInfo);
												}
											} else {
												tmpInfo.setChecked(true);
												imageView
														.setImageResource(R.drawable.group_build_checkbox_pressed);
												selectedCount++;
												if (!selectAll && !selectedGroups.contains(tmpInfo)) {
													selectedGroups.add(tmpInfo);
												}
											}
											countText.setText(selectedCount + "");
											Logger.log(tag,"XXXXXXXinfoTmp.size()"+ selectedGroups.size());
											// Reaching the full count again restores all-selected
											// mode and clears hasToggled, so a send then targets
											// allGroups.
											if (allGroups.size() == selectedCount) {
												Logger.log(tag," select part 2 all select ");
												selectAll = true;
												hasToggled = false;
												allSelected = true;
												updateSelectAllState();
											}
										}
									}
								});
					}
				}
			});
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// All-selected: targets come from allGroups, so targetGroups is not built on
					// this path.
					if (selectAll) {
						if (progressDialog == null) {
							progressDialog = new LoadingDialog2(
									ShareLinkToGroupAc2.this);
						}
						progressDialog.setMessage("数据提交中,请稍后...");
						progressDialog.show();
						// Asks the server to extract title, text and image for the url. The result
						// arrives in onExtractUrlSuccess, and a cancel arrives in onExtractUrlError.
						sendRequest = new ExtractUrlPresenter(
								ShareLinkToGroupAc2.this, url, YjbApplication
										.getInstance().getSpUtil().getUserId(),
								"Android", "api/message.php");
						sendRequest.extractUrl();
						// The optional intent text goes out as its own batch right after the
						// preview request starts, without waiting for the preview.
						if (!TextUtils.isEmpty(getIntent().getStringExtra(
								"content"))) {
							sendLinkToGroups(getIntent().getStringExtra(
									"content"));
						}
					} else {
						// targetGroups must be set before sendLinkToGroups or onExtractUrlSuccess
						// run. Both read it whenever selectAll is false.
						if (hasToggled && selectedGroups.size() > 0) {
							ArrayList<String> ids = new ArrayList<String>();
							Logger.log(tag,"全选转非全选状态下"
									+ selectedGroups.size());
							// Only groups that are still checked and have a group id become
							// targets.
							targetGroups = new ArrayList<GroupInfo>();
							for (GroupInfo info : selectedGroups) {
								if (info.isChecked()
										&& !TextUtils.isEmpty(info.getGroupId())) {
									ids.add(info.getGroupId());
									Logger.log(tag,"全选转非全选状态下"
											+ info);
									targetGroups.add(info);
								}
							}
							// Recreated when null, because onDestroy releases the dialog.
							if (progressDialog == null) {
								progressDialog = new LoadingDialog2(
										ShareLinkToGroupAc2.this);
							}
							progressDialog.setMessage("数据提交中,请稍后...");
							progressDialog.show();
							sendRequest = new ExtractUrlPresenter(
									ShareLinkToGroupAc2.this, url,
									YjbApplication.getInstance().getSpUtil()
											.getUserId(), "Android", "api/message.php");
							sendRequest.extractUrl();
							if (!TextUtils.isEmpty(getIntent().getStringExtra(
									"content"))) {
								sendLinkToGroups(getIntent().getStringExtra(
										"content"));
							}
						} else {
							if (clickedGroups.size() > 0) {// 非全选状态下
								// The clicked list may hold only unchecked groups; then
								// targetGroups ends up empty, the preview still runs, and
								// onExtractUrlSuccess reports the empty selection.
								targetGroups = new ArrayList<GroupInfo>();
								for (GroupInfo info : clickedGroups) {
									if (info.isChecked()
											&& !TextUtils.isEmpty(info.getGroupId())) {
										targetGroups.add(info);
									}
								}
								if (progressDialog == null) {
									progressDialog = new LoadingDialog2(
											ShareLinkToGroupAc2.this);
								}
								progressDialog.setMessage("数据提交中,请稍后...");
								progressDialog.show();
								sendRequest = new ExtractUrlPresenter(
										ShareLinkToGroupAc2.this, url,
										YjbApplication.getInstance()
												.getSpUtil().getUserId(), "Android",
										"api/message.php");
								sendRequest.extractUrl();
								if (!TextUtils.isEmpty(getIntent()
										.getStringExtra("content"))) {
									sendLinkToGroups(getIntent()
											.getStringExtra("content"));
								}
							} else {
								// Reached only when no group was clicked at all; no request is
								// made.
								Toast.makeText(getApplicationContext(),
										"请至少选择一个群!", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	/**
	 * Mirrors allSelected onto the select-all control: the pressed icon with the "select none"
	 * label when true, the normal icon with the "select all" label when false.
	 */
	private void updateSelectAllState() {
		if (allSelected) {
			selectAllIcon
					.setImageResource(R.drawable.group_build_checkbox_pressed);
			selectAllText.setText("全不选");
		} else {
			selectAllIcon
					.setImageResource(R.drawable.group_build_checkbox_normal);
			selectAllText.setText("全选");
		}
	}

	/**
	 * Handles the server's group list: builds avatar lists on a background thread, saves the whole
	 * list to the database, and binds only the groups with avatar JSON, and only if the save
	 * reports success.
	 */
	@Override
	public void showGroupList(final ArrayList<GroupInfo> groups) {
		try {
			// A null or empty server list does nothing, with no fallback to the database.
			if (groups != null && groups.size() > 0) {
				final List<GroupInfo> infos = new ArrayList<>();
				if(YjbApplication.messageDao == null){
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
				}
				new AsyncTask<Void, Void, Boolean >() {
					@Override
					protected Boolean doInBackground(Void... params) {
						boolean flag;
						try {
							for (GroupInfo groupInfo : groups) {
								if (!TextUtils.isEmpty(groupInfo.getAvatarsJson())) {
									List<String> list = new ArrayList<>();
									JSONArray jsonArray = new JSONArray(groupInfo.getAvatarsJson());
									for (int j = 0; j < jsonArray.length(); j++) {
										if (!TextUtils.isEmpty(jsonArray.getString(j)) && !jsonArray.getString(j).equals("")) {
											list.add(jsonArray.getString(j));
										}else{
											list.add("http://images.example/data/image/default_head_image.png");
										}
									}
									groupInfo.setAvatarList(list);
									infos.add(groupInfo);
								}
							}
							// The full server list is saved, including groups left out of infos
							// for lacking avatars.
							flag = YjbApplication.messageDao.saveGroups(groups);
						}catch (Exception e) {
							Logger.log(tag,e.toString());
							flag = false;
						}
						return flag;
					}

					@Override
					protected void onPostExecute(Boolean aBoolean) {
						try {
							// A failed or throwing save leaves the list unbound even when infos
							// was filled.
							if(aBoolean){
								if(infos != null && infos.size() > 0){
									groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc2.this, infos);
									groupListView.setAdapter(groupAdapter);
									setupListeners();
									if (!allGroups.isEmpty()) {
										allGroups.clear();
									}
									allGroups.addAll(infos);
								}
							}
						}catch (Exception e){
							Logger.log(tag,e.toString());
						}
					}
				}.execute();
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	/**
	 * Handles a failed server load by falling back to the groups stored locally, in the same way
	 * as the offline path of loadGroups.
	 */
	@Override
	public void showError(String msg) {
		try {
			final List<GroupInfo> infos = new ArrayList<>();
			if(YjbApplication.messageDao == null){
				YjbApplication.messageDao = DataInfoFactory
						.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
			}
			new AsyncTask<Void, Void, List<GroupInfo>>() {
				@Override
				protected List<GroupInfo> doInBackground(Void... params) {
					try {
						List<GroupInfo> tmpInfos = YjbApplication.messageDao.queryGroups();
						for (GroupInfo groupInfo : tmpInfos) {
							if (!TextUtils.isEmpty(groupInfo.getAvatarsJson())) {
								List<String> list = new ArrayList<>();
								JSONArray jsonArray = new JSONArray(groupInfo.getAvatarsJson());
								for (int j = 0; j < jsonArray.length(); j++) {
									// Unlike the other two loaders, empty avatar entries are
									// skipped here rather than replaced by the default image, so a
									// group's list can be shorter than its JSON array, or even
									// empty.
									if (!TextUtils.isEmpty(jsonArray.getString(j))) {
										list.add(jsonArray.getString(j));
									}
								}
								groupInfo.setAvatarList(list);
								infos.add(groupInfo);
							}
						}
					}catch (Exception e) {
						Logger.log(tag,e.toString());
						return null;
					}
					return infos;
				}

				@Override
				protected void onPostExecute(List<GroupInfo> result) {
					try {
						// Uses the task result, so a query or parse error yields null and nothing
						// is bound.
						if(result != null && result.size() > 0){
							groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc2.this, result);
							groupListView.setAdapter(groupAdapter);
							setupListeners();
							if (!allGroups.isEmpty()) {
								allGroups.clear();
							}
							allGroups.addAll(result);
						}
					}catch (Exception e){
						Logger.log(tag,e.toString());
					}
				}
			}.execute();
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	/**
	 * Turns the preview reply into one link message per target group, then sends all of them in
	 * one batch request.
	 */
	@Override
	public void onExtractUrlSuccess(String responseMsg) {
		try {
			Logger.log(tag,"title="
					+ JsonHelper.getString2(responseMsg, "title"));
			Logger.log(tag,"content="
					+ JsonHelper.getString2(responseMsg, "content"));
			Logger.log(tag,"image="
					+ JsonHelper.getString2(responseMsg, "image"));
			String title = JsonHelper.getString2(responseMsg, "title");
			// Fallbacks for missing fields: a fixed share label for the content and a bundled
			// asset for the image; the title has none.
			String content = "[星河分享]";
			if (!TextUtils
					.isEmpty(JsonHelper.getString2(responseMsg, "content"))) {
				content = JsonHelper.getString2(responseMsg, "content");
			}
			String image = "assets://logo_icon";
			if (!TextUtils
					.isEmpty(JsonHelper.getString2(responseMsg, "image"))) {
				image = JsonHelper.getString2(responseMsg, "image");
			}

			shareGroupIds = new ArrayList<String>();
			shareMessages = new ArrayList<ChatMessage>();
			ArrayList<GroupInfo> targetInfos = new ArrayList<GroupInfo>();
			// With no targets this returns after a toast; the all-selected branch leaves the
			// dialog as it is, and the other branch dismisses it first.
			if (selectAll) {
				targetInfos.addAll(allGroups);
				if (allGroups.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请至少选中一个群",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				targetInfos.addAll(targetGroups);
				if (targetGroups.isEmpty()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "请至少选中一个群",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// pendingMessage keeps only the last group's message. onSendSuccess and onSendError
			// act on that one.
			for (GroupInfo tmpInfo : targetInfos) {
				shareGroupIds.add(tmpInfo.getGroupId());
				pendingMessage = new ChatMessage();
				pendingMessage.setShared(true);
				pendingMessage.setContent(content);
				pendingMessage.setSenderName(spUtil.getUserName());
				pendingMessage.setSenderId(spUtil.getUserId());
				pendingMessage.setUserId(spUtil.getUserId());
				pendingMessage.setGroupName(tmpInfo.getGroupName());
				pendingMessage.setReceiverId(tmpInfo.getGroupId());
				pendingMessage.setToken(spUtil.getToken());
				// This second call replaces the user name set above, so the nickname is what the
				// message keeps.
				pendingMessage.setSenderName(spUtil.getNickname());
				pendingMessage.setOwnerId(spUtil.getUserId());

				pendingMessage.setTitle(title);
				pendingMessage.setUrl(url);
				pendingMessage.setImageUrl(image);
				pendingMessage.setAvatar(spUtil.getAvatar());
				pendingMessage.setChatType(2);
				pendingMessage.setMessageType("7");
				pendingMessage.setOutgoing(true);
				// Temporary id from the millisecond clock; messages built within the same
				// millisecond share it until onMultiMsgSent replaces it with the server's id.
				pendingMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
				// Starts marked as sent and still sending; the batch callbacks settle both flags.
				pendingMessage.setSendSuccess(true);
				pendingMessage.setSending(true);
				// Formatting to whole seconds and parsing back drops the milliseconds, so
				// 12:00:05.678 becomes 12:00:05.000.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date curDate = formatter.parse(formatter.format(System
							.currentTimeMillis()));
					pendingMessage.setSendDate(curDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					// The timestamp comes from the same seconds-precision string, so the send date
					// and the timestamp agree.
					pendingMessage.setTimestamp(TimeUtil.parseTime(formatter.format(pendingMessage.getSendDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Logger.log(tag,"share  group msg ....");
				shareMessages.add(pendingMessage);
			}
			 // One request carries all group ids with chat type 2 and message type "7". The
			 // outcome arrives in onSuccess or onSendMultiMsgFailed.
			 shareSender = new SendMutilMsgPresenter(this,
					 spUtil.getToken(),
					 shareGroupIds,
					2, content, image, "", "7", title, url,
					 spUtil.getUserId(), "Android", "api/message.php");
			 shareSender.start();

			// Clearing sendRequest marks the preview as done; onSuccess closes the screen only
			// once this is null.
			if (sendRequest != null) {
				sendRequest = null;
			}
		} catch (Exception e) {
			// On a failure the request is released and the dialog dismissed so the user can try
			// again.
			if (sendRequest != null) {
				sendRequest = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Logger.log(tag, e.toString());
		}
	}

	/**
	 * The preview failed or was cancelled, so it releases the request and hides the dialog. No
	 * link batch is sent, but a text batch already started keeps running, and because sendRequest
	 * is now null its onSuccess will close the screen.
	 */
	@Override
	public void onExtractUrlError(String msg) {
		if (sendRequest != null) {
			sendRequest = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Cancels a preview still in flight and dismisses the dialog before the window goes away, so
	 * the dialog is not left attached to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sendRequest != null) {
			sendRequest.cancel();
			sendRequest = null;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Applies a single-message reply to pendingMessage: data.message_id and data.create_time
	 * replace the local id and time, then the stored copy is updated if one exists.
	 */
	@Override
	public void onSendSuccess(String responseMsg) {
		try {
			pendingMessage.setMessageId(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(responseMsg, "data"), "message_id")));
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// create_time is in seconds; multiplying by 1000 gives milliseconds (1500 becomes
			// 1500000), followed by the same seconds round trip as in onExtractUrlSuccess.
			Date curDate = formatter.parse(formatter.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(responseMsg, "data"), "create_time")) * 1000));
			Logger.log(tag,"send time------>" + TimeUtil.parseTime(formatter.format(curDate)));
			pendingMessage.setSendDate(curDate);
			try {
				pendingMessage.setTimestamp(TimeUtil.parseTime(formatter.format(curDate)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			pendingMessage.setSendSuccess(true);
			pendingMessage.setSending(false);
			GroupMsgUtils.sendGroupMessage(pendingMessage.getReceiverId(),pendingMessage.getMessageId());
			if(YjbApplication.messageDao == null){
				YjbApplication.messageDao = DataInfoFactory
						.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
			}
			// Only a message already stored is updated; one that is not in the database is not
			// inserted here.
			if (YjbApplication.messageDao.containsMessage(
					spUtil.getUserId(), pendingMessage)) {
				YjbApplication.messageDao.updateMessage(spUtil.getUserId(), pendingMessage);
			}
			YjbApplication.getInstance().shareType = true;
			Toast.makeText(getApplicationContext(), "发送成功",Toast.LENGTH_LONG).show();
			Logger.log(tag,"分享成功1");
			if (shareTask != null) {
				shareTask.cancel();
				shareTask = null;
			}
		} catch (Exception e) {
			Logger.log(tag,"send msg error------" + e.toString());
			if (shareTask != null) {
				shareTask.cancel();
				shareTask = null;
			}
		}
	}

	@Override
	public void onSendError(String errorInfo) {
		try {
			// Only the exact string "sendError" marks the message failed and shows the failure
			// toast; any other error string skips straight to releasing shareTask.
			if (!TextUtils.isEmpty(errorInfo) && errorInfo.equals("sendError")) {
				pendingMessage.setSendSuccess(false);
				pendingMessage.setSending(false);
				pendingMessage.setOwnerId(spUtil.getUserId());
				if(YjbApplication.messageDao == null){
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
				}
				if (YjbApplication.messageDao.containsMessage(
						spUtil.getUserId(), pendingMessage)) {
					YjbApplication.messageDao.updateMessage(spUtil.getUserId(), pendingMessage);
				}
				YjbApplication.getInstance().shareType = true;
				Toast.makeText(getApplicationContext(), "发送失败",Toast.LENGTH_LONG).show();
				Logger.log(tag,"消息发送失败显示.........");
			}
			if (shareTask != null) {
				shareTask.cancel();
				shareTask = null;
			}
		} catch (Exception e) {
			Logger.log(tag,"send msg error------" + e.toString());
			if (shareTask != null) {
				shareTask.cancel();
				shareTask = null;
			}
		}
	}

	/**
	 * Static, so one listener serves every instance of this screen until replaced; held weakly, so
	 * the caller must keep its own reference or the notifications stop once it is collected.
	 */
	private static WeakReference<ForwardListener> listener;

	/**
	 * Passing null installs a reference that returns null, which switches the notifications off.
	 */
	public static void setListener(ForwardListener listenerArg) {
		listener = new WeakReference<>(listenerArg);
	}

	/**
	 * Receives each link message that onMultiMsgSent matches to a server entry.
	 */
	public interface ForwardListener {
		void onMessageForwarded(ChatMessage message);
	}

	/**
	 * Handles the link batch reply. It reads the data array of message_id, recv_id and create_time
	 * entries and matches each to shareMessages by group id. Each match gets the server's id and
	 * time, the listener is told, and the stored copy is updated. It then shows success and closes
	 * the screen.
	 */
	@Override
	public void onMultiMsgSent(String msg) {
		try {
			JSONArray jsonArray = new JSONArray(JsonHelper.getString2(msg, "data"));
			List<LabelledValue> idList = new ArrayList<>();
			for (int i = 0;i < jsonArray.length();i++) {
				LabelledValue value = new LabelledValue();
				JSONObject object = (JSONObject) jsonArray.get(i);
				value.messageId = JsonHelper.getString2(object.toString(), "message_id");
				value.recvId = JsonHelper.getString2(object.toString(), "recv_id");
				value.createTime = JsonHelper.getString2(object.toString(), "create_time");
				idList.add(value);
			}
			for (ChatMessage message : shareMessages) {
				for (LabelledValue value : idList) {
					// Compared by receiver id; the first matching entry wins, and a message with
					// no match keeps its temporary id and sending state.
					if (message.getReceiverId().equals(value.recvId)) {
						message.setMessageId(value.messageId);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = formatter.parse(formatter.format(Long.parseLong(value.createTime) * 1000));
						Logger.log(tag,"send time------>" + TimeUtil.parseTime(formatter.format(curDate)));
						message.setSendDate(curDate);
						try {
							message.setTimestamp(TimeUtil.parseTime(formatter.format(curDate)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						message.setSendSuccess(true);
						message.setSending(false);
						GroupMsgUtils.sendGroupMessage(message.getReceiverId(),message.getMessageId());
						// Only the share path notifies the listener. The text path in
						// onSuccess does not.
						if (listener != null && listener.get() != null) {
							listener.get().onMessageForwarded(message);
						}
						if(YjbApplication.messageDao == null){
							YjbApplication.messageDao = DataInfoFactory
									.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
						}
						if (YjbApplication.messageDao.containsMessage(
								spUtil.getUserId(), message)) {
							YjbApplication.messageDao.updateMessage(spUtil.getUserId(), message);
						}
						break;
					}
				}
			}
			YjbApplication.getInstance().shareType = true;
			Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
			Logger.log(tag, "分享成功2");
			// Closes the screen at once, even if the text batch has not answered yet.
			finish();
			if (shareSender != null) {
				shareSender.cancel();
				shareSender = null;
			}
		} catch (Exception e) {
			Logger.log(tag, "send msg error------" + e.toString());
			if (shareSender != null) {
				shareSender.cancel();
				shareSender = null;
			}
		}
	}

	/**
	 * Handles a failed link batch by dismissing the dialog first. On "sendError" every share
	 * message is marked failed in the database; otherwise the error is read as JSON and its
	 * message field is shown. The screen stays open.
	 */
	@Override
	public void onSendMultiMsgFailed(String errorInfo) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (!TextUtils.isEmpty(errorInfo) && errorInfo.equals("sendError")) {
				for (ChatMessage message : shareMessages) {
					message.setSendSuccess(false);
					message.setSending(false);
					message.setOwnerId(spUtil.getUserId());
					if(YjbApplication.messageDao == null){
						YjbApplication.messageDao = DataInfoFactory
								.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
					}
					if (YjbApplication.messageDao.containsMessage(
							spUtil.getUserId(), message)) {
						YjbApplication.messageDao.updateMessage(spUtil.getUserId(), message);
					}
				}
				YjbApplication.getInstance().shareType = true;
				Toast.makeText(getApplicationContext(), "发送失败",Toast.LENGTH_LONG).show();
				Logger.log(tag,"消息发送失败显示.........");
			} else {
				// Any error string other than "sendError" is parsed as JSON for its message field.
				Toast.makeText(getApplicationContext(),
						JsonHelper.getString2(errorInfo, "message"),
						Toast.LENGTH_LONG).show();
			}
			if (shareSender != null) {
				shareSender.cancel();
				shareSender = null;
			}
		} catch (Exception e) {
			Logger.log(tag,"send msg error------" + e.toString());
			if (shareSender != null) {
				shareSender.cancel();
				shareSender = null;
			}
		}
	}

	/**
	 * Handles a failed text batch: on "sendError" every text message is marked failed in the
	 * database. It shows no toast and does not touch the dialog; the finally block releases
	 * linkSender in every case.
	 */
	@Override
	public void onError(String errorInfo) {
		try {
			if (!TextUtils.isEmpty(errorInfo) && errorInfo.equals("sendError")) {
				for (ChatMessage message : linkMessages) {
					message.setSendSuccess(false);
					message.setSending(false);
					message.setOwnerId(spUtil.getUserId());
					if(YjbApplication.messageDao == null){
						YjbApplication.messageDao = DataInfoFactory
								.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
					}
					if (YjbApplication.messageDao.containsMessage(
							spUtil.getUserId(), message)) {
						YjbApplication.messageDao.updateMessage(spUtil.getUserId(), message);
					}
				}
				YjbApplication.getInstance().shareType = true;
			}
		} catch (Exception e) {
			Logger.log(tag,"send msg error------" + e.toString());
		}
		finally {
			if (linkSender != null) {
				linkSender.cancel();
				linkSender = null;
			}
		}
	}

	/**
	 * Handles the text batch reply in the same way as onMultiMsgSent, but it walks linkMessages,
	 * notifies no listener, and sets the application's forward flag instead of shareType.
	 */
	@Override
	public void onSuccess(String msg) {
		try {
			JSONArray jsonArray = new JSONArray(JsonHelper.getString2(msg, "data"));
			List<LabelledValue> idList = new ArrayList<>();
			for (int i = 0;i < jsonArray.length();i++) {
				LabelledValue value = new LabelledValue();
				JSONObject object = (JSONObject) jsonArray.get(i);
				value.messageId = JsonHelper.getString2(object.toString(), "message_id");
				value.recvId = JsonHelper.getString2(object.toString(), "recv_id");
				value.createTime = JsonHelper.getString2(object.toString(), "create_time");
				idList.add(value);
			}
			for (ChatMessage message : linkMessages) {
				for (LabelledValue value : idList) {
					if (message.getReceiverId().equals(value.recvId)) {
						message.setMessageId(value.messageId);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = formatter.parse(formatter.format(Long.parseLong(value.createTime) * 1000));
						Logger.log(tag,"send time------>" + TimeUtil.parseTime(formatter.format(curDate)));
						message.setSendDate(curDate);
						try {
							message.setTimestamp(TimeUtil.parseTime(formatter.format(curDate)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						message.setSendSuccess(true);
						message.setSending(false);
						GroupMsgUtils.sendGroupMessage(message.getReceiverId(),message.getMessageId());
						if(YjbApplication.messageDao == null){
							YjbApplication.messageDao = DataInfoFactory
									.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
						}
						if (YjbApplication.messageDao.containsMessage(
								spUtil.getUserId(), message)) {
							YjbApplication.messageDao.updateMessage(spUtil.getUserId(), message);
						}
						break;
					}
				}
			}
			YjbApplication.getInstance().forward = true;
			Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
			Logger.log(tag, "转发成功2");
			// Closes the screen only once the preview request is done; while it is still pending,
			// the screen stays open for the link batch.
			if (sendRequest == null) {
				finish();
			}
			if (linkSender != null) {
				linkSender.cancel();
				linkSender = null;
			}
		} catch (Exception e) {
			Logger.log(tag, "send msg error------" + e.toString());
			if (linkSender != null) {
				linkSender.cancel();
				linkSender = null;
			}
		}
	}

	/**
	 * Sends the intent's text to the same targets as the link, as plain text messages of type 1
	 * with no image, title or url, in one batch whose reply arrives in onSuccess or onError.
	 */
	private void sendLinkToGroups(final String content) {
		try {
			linkGroupIds = new ArrayList<>();
			linkMessages = new ArrayList<>();
			ArrayList<GroupInfo> targetInfos = new ArrayList<>();
			if (selectAll) {
				targetInfos.addAll(allGroups);
				// Returns quietly when there are no targets; the preview path reports that case to
				// the user.
				if (allGroups.isEmpty()) {
					return;
				}
			} else {
				targetInfos.addAll(targetGroups);
				if (targetGroups.isEmpty()) {
					return;
				}
			}
			for (GroupInfo tmpInfo : targetInfos) {
				linkGroupIds.add(tmpInfo.getGroupId());
				// This local shadows the field of the same name, so the text batch never changes
				// the field pendingMessage.
				ChatMessage pendingMessage = new ChatMessage();
				pendingMessage.setForwarded(true);
				pendingMessage.setContent(content);
				pendingMessage.setSenderName(spUtil.getUserName());
				pendingMessage.setSenderId(spUtil.getUserId());
				pendingMessage.setUserId(spUtil.getUserId());
				pendingMessage.setGroupName(tmpInfo.getGroupName());
				pendingMessage.setReceiverId(tmpInfo.getGroupId());
				pendingMessage.setToken(spUtil.getToken());
				pendingMessage.setSenderName(spUtil.getNickname());
				pendingMessage.setOwnerId(spUtil.getUserId());
				pendingMessage.setAvatar(spUtil.getAvatar());
				pendingMessage.setChatType(2);
				pendingMessage.setMessageType("1");
				pendingMessage.setOutgoing(true);
				pendingMessage.setTextMsg(true);
				// Temporary millisecond id, replaced in onSuccess by the id the server returns for
				// the matching group.
				pendingMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
				pendingMessage.setSendSuccess(true);
				pendingMessage.setSending(true);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date curDate = formatter.parse(formatter.format(System
							.currentTimeMillis()));
					pendingMessage.setSendDate(curDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					pendingMessage.setTimestamp(TimeUtil.parseTime(formatter.format(pendingMessage.getSendDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				linkMessages.add(pendingMessage);
			}
			// No image, title or url for plain text. The outcome arrives in onSuccess
			// or onError.
			linkSender = new SendMutilMsgVariantPresenter(this,
					spUtil.getToken(),
					linkGroupIds,
					2, content, "", "", "1", "", "",
					spUtil.getUserId(), "Android", "api/message.php");
			linkSender.start();
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}
}
