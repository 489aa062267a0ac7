/*
 * Shows one chat group's details (name, member count, the user's nickname in the group and a grid
 * of members) and offers rename, nickname edit, QR code view, chat clearing, exit or dissolve.
 * onCreate reads the group id and name from the launching intent. If preferences hold a value
 * under the group id, it shows data from SmallGroupInfoLoader and then refreshes through
 * SmallGroupMemberListPresenter; otherwise it goes straight to the presenter. Both paths end in
 * showGroupInfo, which sets hostId and rebuilds the grid and its click handling. hostId, non-empty
 * only for the group host, chooses between exit and dissolve and between the two grid layouts.
 * Exit and dissolve success both delete local messages on a background task before opening
 * GroupChatActivity, and onDestroy cancels or releases whatever request is still pending.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.GroupMemberInfosAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.Im.DissolveGroupPresenter;
import com.syvevel.im.Presenter.Im.ExitGroupPresenter;
import com.syvevel.im.Presenter.Im.SmallGroupMemberListPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.DissolveGroupView;
import com.syvevel.im.Presenter.Im.view.ExitGroupView;
import com.syvevel.im.Presenter.Im.view.GroupInfoView;
import com.syvevel.im.R;
import com.syvevel.im.SetGroupNameAc;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.request.ModifyNickTask;
import com.syvevel.request.SmallGroupInfoLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 群简介
 * 
 */
public class GroupInfo2 extends Activity implements GroupInfoView, ExitGroupView, DissolveGroupView {

	/**
	 * Log tag passed to every Logger.log call in this screen.
	 */
	private String tag = GroupInfo2.class.getSimpleName();
	// 返回
	private ImageView backLeft;
	// 群id
	private String groupId;
	// 群名称
	private String groupName;
	// 获取群简介presenter
	private SmallGroupMemberListPresenter memberPresenter;

	/**
	 * Created in onCreate only when the network is available. Whichever callback finishes loading
	 * first dismisses it and sets it to null, so each later dismiss is skipped by its null check.
	 */
	private LoadingDialog2 loadingDialog;

	/**
	 * Null until showGroupInfo runs, so an exit tap before the first load takes the plain exit
	 * path rather than dissolve.
	 */
	private String hostId;
	/**
	 * Read only by the clear-chat task, which removes the entry keyed by groupId.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap cacheMap = new HashMap();// 缓存

	/**
	 * Set through setUnreadListener; updateUnreadCount reports a total only while this is
	 * non-null.
	 */
	public UnreadListener unreadListener;// 记录未读消息数量接口

	/**
	 * Static, so it is shared by every instance of this screen. It is weak so that the
	 * registration alone does not keep the listener alive; readers must null-check both the
	 * reference and its target.
	 */
	public static WeakReference<ClearListener> clearListenerRef;// 清空聊天记录

	/**
	 * Assigned in onCreate before the loader decision, and used later by the nickname, clear-chat
	 * and grid handlers.
	 */
	private SharePreferenceUtil userPrefs;

	/**
	 * 设置未读消息数量接口
	 * @param unreadListener
     */
	public void setUnreadListener(UnreadListener unreadListener) {
		this.unreadListener = unreadListener;
	}

	/**
	 * set the clear message history listener
	 * @param cleared
     */
	public static void setClearListener(ClearListener cleared) {
		// Each call replaces the previous reference, so the most recent registration is the one
		// notified.
		clearListenerRef = new WeakReference<GroupInfo2.ClearListener>(cleared);
	}

	// 用于统计未读消息数量
	private ArrayList<GroupMember> messageList = new ArrayList<GroupMember>();
	// 群成员grid
	private YJBGridView memberGrid;

	// 群名称展示
	private TextView groupNameText;
	// 群成员(多少)
	private TextView memberCountText;
	// 群成员布局
	private LinearLayout memberLayout;
	// 查看群qrcode布局
	private RelativeLayout qrLayout;

	private RelativeLayout nickLayout;

	private TextView nickText;

	private RelativeLayout nameLayout;

	private LinearLayout deleteChatLayout;

	/**
	 * Rebuilt on each setupMemberList call and filled only when the signed-in user is the host.
	 */
	private ArrayList<GroupMember> otherMembers;

	// 退出群操作
	protected ExitGroupPresenter exitPresenter;

	private SmallGroupInfoLoader groupInfoLoader;

	private Button exitButton;

	/**
	 * Null until the first showGroupInfo. It is then passed to the QR screen, to both add-member
	 * screens and to the exit notice.
	 */
	private ArrayList<String> friendIds;

	private Dialog nickDialog;

	private Button nickCancelButton;

	private Button nickSubmitButton;

	private EditText nickEdit;

	/**
	 * Paired with nickRequest. The strong field keeps the task reachable, so the weak reference
	 * stays valid until both are cleared on completion or in onDestroy.
	 */
	private WeakReference<ModifyNickTask> nickRequestRef;

	private ModifyNickTask nickRequest;

	private View dividerView;

	private String pendingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Forces portrait; the request is made only when another orientation is set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 切换语言
		YjbApplication.getInstance().changeAppLanguage();
		// The language switch above runs before the layout is inflated.
		setContentView(R.layout.group_info2);
		Intent intent = getIntent();
		// The same "recv_id1" and "group_name" keys are sent back out to SetGroupNameAc and
		// GroupInfoMemberAc.
		groupId = intent.getStringExtra("recv_id1");
		// 群名称
		groupName = intent.getStringExtra("group_name");
		Logger.log(tag, "group_id=" + groupId);
		Logger.log(tag, "group_name=" + groupName);

		// 返回
		backLeft = (ImageView) findViewById(R.id.group_info2_back);
		// 群名称布局
		nameLayout = (RelativeLayout) findViewById(R.id.group_create1_classicre);
		// 查看qrcode布局
		qrLayout = (RelativeLayout) findViewById(R.id.group_twodim);
		
		nickLayout = (RelativeLayout) findViewById(R.id.rl_group_info_nick);
		
		nickText = (TextView) findViewById(R.id.group_info_nick);
		
		// 退出群按钮
		exitButton = (Button) findViewById(R.id.group_info_exit);

		// 群名称
		groupNameText  = (TextView) findViewById(R.id.group_info_name1);

		// 群成员(多少)
		memberCountText = (TextView) findViewById(R.id.group_membernums);

		deleteChatLayout = (LinearLayout) findViewById(R.id.group_info_del_chat);

		memberLayout = (LinearLayout) findViewById(R.id.lin_group_member);
		
		dividerView = (View) findViewById(R.id.group_info2_line);

		// The intent's name is shown at once; showGroupInfo never changes it, only a RESULT_OK in
		// onActivityResult does.
		groupNameText.setText(groupName);

		userPrefs = YjbApplication.getInstance().getSpUtil();

		memberGrid = (YJBGridView) findViewById(R.id.group_members);
		// 有网络时显示加载框
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			// Non-cancelable, so the user cannot dismiss it; without a network no dialog exists
			// and all later dismiss calls find null.
			loadingDialog = new LoadingDialog2(GroupInfo2.this);
			loadingDialog.setMessage("数据加载中,请稍后...");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		// A non-empty preference value stored under the group id selects the cached-loader path;
		// otherwise the member list is requested directly.
		if (!TextUtils.isEmpty(userPrefs.getStringOrNull(groupId))) {

			groupInfoLoader = new SmallGroupInfoLoader(groupId);

			groupInfoLoader
					.setSuccessListener(new SmallGroupInfoLoader.SuccessCallback() {

						@Override
						public void onSuccess(String host_id, String num,
								String group_nick_name, ArrayList<GroupMember> list) {

							Logger.log(tag, "host_id=" + host_id);
							Logger.log(tag, "num=" + num);
							Logger.log(tag, "group_nick_name=" + group_nick_name);

							// Loader data is displayed first; the network refresh below then
							// redraws the same views when its result arrives.
							showGroupInfo(host_id, num, group_nick_name, list);
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}

							//无网络
							if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
								return;
							}
							// The presenter's reply comes back through onGroupMembersLoaded or
							// onGroupMembersError. Both null memberPresenter, so onDestroy only
							// releases a presenter whose load is still running.
							memberPresenter = new SmallGroupMemberListPresenter(
									GroupInfo2.this, groupId, YjbApplication
											.getInstance().getSpUtil().getUid(),
									YjbApplication.getInstance().getSpUtil()
											.getUserId(), "Android",
									"api/group.php");
							memberPresenter.loadSmallGroupMemberList();
						}

					});

			groupInfoLoader
					.setFailureListener(new SmallGroupInfoLoader.FailureCallback() {

						@Override
						public void onFailure(String message) {
							
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							
							//无网络
							if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
								return;
							}
							memberPresenter = new SmallGroupMemberListPresenter(
									GroupInfo2.this, groupId, YjbApplication
											.getInstance().getSpUtil().getUid(),
									YjbApplication.getInstance().getSpUtil()
											.getUserId(), "Android",
									"api/group.php");
							memberPresenter.loadSmallGroupMemberList();
						}

					});

			// Started only after both listeners are attached, so neither outcome can be missed.
			groupInfoLoader.load();
		} else {

			memberPresenter = new SmallGroupMemberListPresenter(
					GroupInfo2.this, groupId, YjbApplication.getInstance()
							.getSpUtil().getUid(), YjbApplication.getInstance()
							.getSpUtil().getUserId(), "Android",
					"api/group.php");
			memberPresenter.loadSmallGroupMemberList();
		}
		
		//返回监听
		backLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//返回
				finish();
			}
		});
		
		//修改群名
		nameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GroupInfo2.this,SetGroupNameAc.class);
				intent.putExtra("recv_id1", groupId);
				intent.putExtra("group_name", groupName);
				// Request code 0; the new name comes back through the RESULT_OK branch of
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		//退群
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The host dissolves the group; the reply goes on as an exit.
				if (!TextUtils.isEmpty(hostId)) {
					// The presenter is not kept in a field; its reply arrives in
					// onDissolveGroupSuccess or onDissolveGroupError.
					new DissolveGroupPresenter(GroupInfo2.this, YjbApplication.getInstance().getSpUtil().getUid(), groupId,
							YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php").dissolveGroup();
					return;
				}
				// Kept in exitPresenter until onExitGroupSuccess or onExitGroupError clears it in
				// their finally blocks.
				exitPresenter = new ExitGroupPresenter(GroupInfo2.this,
						YjbApplication.getInstance().getSpUtil().getUid(), groupId,
						YjbApplication.getInstance().getSpUtil().getUserId(),
						"Android", "api/group.php");
				
				 exitPresenter.exitGroup();
			}
		});
		//跳转查看qr code
		qrLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Any exception while building or starting the intent is logged rather than
					// thrown; type "2" is sent together with the group's id, name and member ids.
					Intent intent = new Intent(GroupInfo2.this,
							WebviewforQRActivity.class);
					intent.putExtra("group_id", groupId);
					intent.putStringArrayListExtra("friend_ids", friendIds);
					intent.putExtra("group_name", groupName);
					intent.putExtra("type", "2");
					startActivity(intent);
				} catch (Exception e) {

					Logger.log(tag, "group_twodim.setOnClickListener Exception="
							+ e.toString());
				}

			}
		});
		
		nickLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//修改群昵称
				View nickView = getLayoutInflater().inflate(R.layout.group_info_nick_dialog, null);
				
				nickEdit = (EditText) nickView.findViewById(R.id.group_info_nick_edit);
				
				nickCancelButton = (Button) nickView.findViewById(R.id.group_info_nick_cancle);
				
				nickSubmitButton = (Button) nickView.findViewById(R.id.group_info_nick_sub);
				
				nickDialog = new Dialog(GroupInfo2.this);
				
				// The window is made transparent and centred after show, and the content view is
				// set last.
				nickDialog.show();
				
				Window window = nickDialog.getWindow();
				
				WindowManager.LayoutParams params = window.getAttributes();
				
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 给window设置透明背景色
				
				window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				
				window.setAttributes(params);
				
				nickDialog.setContentView(nickView);
				
				// Prefilled with the current nickname, trimmed; the text typed is sent untrimmed.
				nickEdit.setText(nickText.getText().toString().trim());
				
				nickCancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						nickDialog.dismiss();
					}
				});
				
				nickSubmitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						try {
							
							// The task is held strongly until it completes or the screen is
							// destroyed; a weak reference to it is also kept.
							final ModifyNickTask nickTask = new ModifyNickTask(userPrefs.getUid(), groupId, nickEdit.getText().toString(), userPrefs.getUserId(),
									"Android", "api/group.php");
							nickRequest = nickTask;
							nickRequestRef = new WeakReference<ModifyNickTask>(nickTask);
							// This check passes right after creation because nickRequest holds the
							// task strongly.
							if (nickRequestRef == null || nickRequestRef.get() == null) {
								
								return;
							}
							nickRequestRef.get().setSuccessListener(new ModifyNickTask.SuccessListener() {
								
								@Override
								public void onSuccess(String result) {
									
									// Shows the "message" field of the JSON reply. The member list
									// is then reloaded so that showGroupInfo redraws the nickname
									// from server data.
									Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
									
									memberPresenter = new SmallGroupMemberListPresenter(
											GroupInfo2.this, groupId, YjbApplication
											.getInstance().getSpUtil().getUid(),
											YjbApplication.getInstance().getSpUtil()
											.getUserId(), "Android",
											"api/group.php");
									memberPresenter.loadSmallGroupMemberList();
									
									// The task captured by this callback is cancelled and the
									// references to it are cleared.
									nickTask.cancel();
									nickRequest = null;
									
									nickRequestRef = null;
									
									// The dialog closes only on success.
									if (nickDialog != null) {
										
										nickDialog.dismiss();
										
										nickDialog = null;
									}
								}
							});
							
							nickRequestRef.get().setErrorListener(new ModifyNickTask.ErrorListener() {
								
								@Override
								public void onError(String result) {
									
									// On error the dialog stays open with the typed text and no
									// message is shown, so the user can submit again.
									nickTask.cancel();
									nickRequest = null;
									
									nickRequestRef = null;
								}
							});
							
							// Sent only after both listeners are set.
							nickRequestRef.get().send();
						} catch (Exception e) {
							
							Logger.log(tag, "rl_group_nick.setOnClickListener Exception=" + e.toString());
						}
					}
				});
			}
		});
		
		deleteChatLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Confirmation dialog for clearing this group's local chat history, styled like
				// the nickname dialog.
				View chatDelView = getLayoutInflater().inflate(R.layout.delete_chat_info, null);
				
				Button cancle = (Button) chatDelView.findViewById(R.id.del_chat_info_cancle);
				
				Button delComfirm = (Button) chatDelView.findViewById(R.id.del_chat_info_sub);
				
				TextView delText = (TextView) chatDelView.findViewById(R.id.tv_del_chat_info);
				
				final Dialog dialog = new Dialog(GroupInfo2.this);
				
				dialog.show();
				
				Window window = dialog.getWindow();
				
				WindowManager.LayoutParams params = window.getAttributes();
				
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 给window设置透明背景色
				
				window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				
				window.setAttributes(params);
				
				dialog.setContentView(chatDelView);
				
				cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
					}
				});
				
				delComfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// doInBackground runs off the main thread; onPostExecute runs on the main
						// thread once it returns.
						new AsyncTask<Void,Void,Boolean>(){

							@Override
							protected Boolean doInBackground(Void... params) {
								
								// The shared message DAO is created lazily for the current user id
								// and stored in the application-wide static field for reuse.
								if (YjbApplication.messageDao == null) {
									
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(
											YjbApplication.getInstance(), userPrefs.getUserId());
								}
								
								// The cache entry is removed and finish() is called before the
								// database deletes, whatever their outcome.
								if (cacheMap.containsKey(groupId)) {
									
									cacheMap.remove(groupId);
								}
								
								// The clear listener is notified on the main thread after the deletes.
								
								finish();
								
								// With &&, deleteMsgListInfo runs only if deleteMessages returned
								// true; the result is true only when both deletes succeed.
								return YjbApplication.messageDao.deleteMessages(userPrefs.getUserId(), groupId) && YjbApplication.messageDao.deleteMsgListInfo(groupId);								
							}
							
							@Override
							protected void onPostExecute(Boolean result) {
								
								// The clear listener is called whether the deletes succeeded or
								// not.
								ClearListener clearListener = clearListenerRef != null ? clearListenerRef.get() : null;
								if (clearListener != null) {
									clearListener.onCleared();
								}
								
								try {
									// The unread total is recomputed only when both deletes
									// succeeded and messageList has entries.
									if (result && !messageList.isEmpty()) {
										
										updateUnreadCount();
									} // 清空聊天记录-update：未读消息数量
								} catch (Exception e) {
									
									Logger.log(tag, "del msglistinfo---" + e.toString());
								}
							}
						}.execute();
						// The dialog closes as soon as the task starts, without waiting for it to
						// finish.
						dialog.dismiss();
					}
				});
			}
		});

		// Opens the full member list; showGroupInfo makes this row visible only for groups of 19
		// or more.
		memberLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(GroupInfo2.this,GroupInfoMemberAc.class);
				
				intent.putExtra("recv_id1", groupId);
				
				intent.putExtra("group_name", groupName);
				
				startActivity(intent);
			}
		});
	}

	/**
	 * Sums getUnreadNum over messageList, counting a null or empty value as 0. For example "3", ""
	 * and "2" give 5. A non-numeric value throws NumberFormatException, which is logged, and no
	 * count is reported.
	 */
	private void updateUnreadCount() {
		try {
			Logger.log(tag,"*************doUnReadNum***********");
			// 记录未读消息数量
			if (unreadListener != null) {

				int unreadCount = 0;

				for (GroupMember msgList : messageList) {

					String notReadString = msgList.getUnreadNum();

					unreadCount += Integer.valueOf(TextUtils
							.isEmpty(notReadString) ? "0" : notReadString);
				}

				unreadListener.onUnreadCount(unreadCount);
			}
		} catch (Exception e) {

			Logger.log(tag, "doUnReadNum=" + e.toString());
		}
	}

	/**
	 * Presenter success shares the display path with the loader's success callback.
	 */
	@Override
	public void onGroupMembersLoaded(String host_id, String num, String group_nick_name, ArrayList<GroupMember> members) {
		
		showGroupInfo(host_id, num, group_nick_name, members);
	}

	@Override
	public void onGroupMembersError(String info) {
		try {
			// An info of "sendError" returns early, but the finally block still runs, so the
			// dialog is dismissed and the presenter reference dropped in every case.
			if(!TextUtils.isEmpty(info)&&info.equals("sendError"))
				return;
			Logger.log(tag, "showGetSmallGroupMemberListError message="
					+ JsonHelper.getString2(info, "message"));
		} catch (Exception e) {

			Logger.log(tag,
					"showGetSmallGroupMemberListError Exception="
							+ e.toString());
		}finally {
			
			if (loadingDialog != null) {
				
				loadingDialog.dismiss();
				
				loadingDialog = null;
			}
			
			if (memberPresenter != null) {

				memberPresenter = null;
			}
		}
	}

	/**
	 * Renders one load result. The finally block closes the loading dialog and drops the presenter
	 * even when rendering throws part-way.
	 */
	private void showGroupInfo(String host_id, String num, String group_nick_name, ArrayList<GroupMember> list) {
		
		try {
			
			// hostId is set only when the signed-in uid is the group host; otherwise it is
			// cleared. An empty hostId is what selects the non-host layout in setupMemberList and
			// its click handler.
			if (YjbApplication.getInstance().getSpUtil().getUid().equals(host_id)) {
				//保存群主id
				hostId = host_id;
			} else {
				hostId = null;
			}
			
			// Shown as 群成员(num) using the raw server string.
			memberCountText.setText("群成员"+  "(" + num + ")");
			//成员数大于等于19时显示群成员入口
			if (Integer.valueOf(num) >= 19) {
				
				memberLayout.setVisibility(View.VISIBLE);
			}else {
				
				memberLayout.setVisibility(View.GONE);
			}
			
			nickText.setText(group_nick_name);

			// A fresh adapter replaces the grid's contents on every load.
			GroupMemberInfosAdapter adapter = new GroupMemberInfosAdapter(
					GroupInfo2.this, list);
			memberGrid
					.setAdapter(adapter);
			// Must run after hostId is set above, because setupMemberList chooses its layout from
			// hostId.
			setupMemberList(list);
		} catch (Exception e) {

			Logger.log(tag, "showGroupInfo Exception=" + e.toString());
		} finally {

			if (loadingDialog != null) {
				
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			if (memberPresenter != null) {

				memberPresenter = null;
			}
		}
		
	}
	
	/**
	 * 群简介item监听
	 */
	private void setupMemberList(ArrayList<GroupMember> list) {

		try {

			// Both lists are rebuilt from scratch on every load, so ids from an earlier load never
			// linger.
			otherMembers = new ArrayList<GroupMember>();

			friendIds = new ArrayList<String>();

			if (TextUtils.isEmpty(hostId)) {// 非群主

				// Leaves out the last list entry, matching the click handler's use of the last
				// grid position as the add-member cell. With 5 entries, ids at indices 0–3 are
				// collected; an empty list adds nothing.
				for (int i = 0; i < list.size() - 1; i++) {

					friendIds.add(list.get(i).getFriendId());
				}
			} else {// 群主

				// The host's grid reserves the last two positions for add and remove, so two
				// entries are skipped. With 6 entries, indices 0–3 are collected into both lists.
				for (int i = 0; i < list.size() - 2; i++) {

					friendIds.add(list.get(i).getFriendId());

					otherMembers.add(list.get(i));
				}
			}

			// Replaces any listener set by an earlier load.
			memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// 群简介成员点击
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Logger.log(tag,"mCount=----------"+memberGrid.getCount()
							);

					//非群主
					if (TextUtils.isEmpty(hostId)) {

						// 加群成员页面--新增好友 点击icon
						if (position == memberGrid.getCount() - 1) {

							Intent intent2 = new Intent(GroupInfo2.this,
									PullMember2GroupBuildActivity4New.class);
							intent2.putExtra("group_id", groupId);
							intent2.putStringArrayListExtra("friend_ids", friendIds);

							startActivityForResult(intent2, 2);
						} else {

							// Items that are not GroupMember instances are ignored.
							Object obj = memberGrid.getItemAtPosition(position);

							if (obj instanceof GroupMember) {

								// 群简介成员自己、好友、非好友进入简介
								GroupMember info = (GroupMember) obj;
							//点击自己头显进入个人简介页面
								if (info.getUser_name().equals(userPrefs.getUserId())) {
									
									Intent intent2 = new Intent(GroupInfo2.this, ChattingPersonalInfo.class);
									intent2.putExtra("friend_id", info.getFriendId());
									intent2.putExtra("user_name", info.getUser_name());
									intent2.putExtra("head_img", info.getHeadImg());
									intent2.putExtra("head_img_small",info.getHeadImgSmall());

									Logger.log(tag, "friend_id =" + info.getFriendId());
									Logger.log(tag, "user_name =" + info.getUser_name());
									Logger.log(tag, "head_img =" + info.getHeadImg());
									Logger.log(tag, "head_img_small =" + info.getHeadImgSmall());
									Logger.log(tag, "info.getUser_name()=" + info.getUser_name());
									Logger.log(tag, "mSpUtil.getUserId()=" + userPrefs.getUserId());
									
									startActivity(intent2);
								} else {//点击好友头显进入好友简介页面
									
									Intent intent2 = new Intent(GroupInfo2.this,
											ChattingOtherInfo.class);
									intent2.putExtra("friend_id", info.getFriendId());
									intent2.putExtra("user_name", info.getUser_name());
									intent2.putExtra("friend_nick", info.getFriendNick());
									intent2.putExtra("head_img", info.getHeadImg());
									intent2.putExtra("head_img_small",
											info.getHeadImgSmall());
									// The shown name falls back in order: remark, group nickname,
									// friend nickname, user name, and finally a single space. For
									// example, an empty remark and a group nickname of "Li" give
									// "Li".
									intent2.putExtra(
											"user_name_show",
											info.getRemark() != null && !info.getRemark().isEmpty() ? info
													.getRemark()
													: info.getGroupNick() != null
															&& !info.getGroupNick()
																	.isEmpty() ? info
															.getGroupNick()
															: info.getFriendNick() != null
																	&& !info.getFriendNick()
																			.isEmpty() ? info
																	.getFriendNick()
																	: info.getUser_name() != null
																			&& !info
																					.getUser_name()
																					.isEmpty() ? info
																			.getUser_name()
																			: " ");
									
									startActivity(intent2);
									
									Logger.log(tag, "head_img =" + info.getHeadImg());
									Logger.log(tag, "head_img_small=" + info.getHeadImgSmall());
									Logger.log(tag, "friend_id else=" + info.getFriendId());
									Logger.log(tag, "user_name else=" + info.getUser_name());
								}
							}
						}
					} else if (position == memberGrid.getCount() - 2) {// 群主：加群成员页面

						Intent intent = new Intent(GroupInfo2.this,PullMember2GroupBuildActivity4New.class);
						intent.putExtra("group_id", groupId);
						intent.putExtra("group_name", groupName);
						intent.putStringArrayListExtra("friend_ids", friendIds);
						
						startActivityForResult(intent, 3);

					} else if(position == memberGrid.getCount() - 1){// 群主：删除群成员页面

						Intent intent = new Intent(GroupInfo2.this, ShowGroupRembersActivity.class);
							
							intent.putExtra("group_id", groupId);
							
							intent.putExtra("host_id", hostId);

						startActivityForResult(intent, 1);

					} else {

						// Member taps for the host use the same self-or-other routing as the
						// non-host branch.
						Object obj = memberGrid.getItemAtPosition(position);

						if (obj instanceof GroupMember) {

							// 群简介成员自己、好友、非好友进入简介
							GroupMember info = (GroupMember) obj;
							
							//点击自己头显进入个人简介页面
							if (info.getUser_name().equals(userPrefs.getUserId())) {
								
								Intent intent = new Intent(GroupInfo2.this, ChattingPersonalInfo.class);
								intent.putExtra("friend_id", info.getFriendId());
								intent.putExtra("user_name", info.getUser_name());
								intent.putExtra("head_img", info.getHeadImg());
								intent.putExtra("head_img_small",info.getHeadImgSmall());

								Logger.log(tag, "friend_id =" + info.getFriendId());
								Logger.log(tag, "user_name =" + info.getUser_name());
								Logger.log(tag, "head_img =" + info.getHeadImg());
								Logger.log(tag, "head_img_small =" + info.getHeadImgSmall());
								
								startActivity(intent);
							} else {//点击好友头显进入好友简介页面
							
								Intent intent = new Intent(GroupInfo2.this,	ChattingOtherInfo.class);
								intent.putExtra("friend_id", info.getFriendId());
								intent.putExtra("user_name", info.getUser_name());
								intent.putExtra("friend_nick", info.getFriendNick());
								intent.putExtra("head_img", info.getHeadImg());
								intent.putExtra("head_img_small",info.getHeadImgSmall());
								// Same display-name fallback order as in the non-host branch.
								intent.putExtra(
										"user_name_show",
										info.getRemark() != null && !info.getRemark().isEmpty() ? info
												.getRemark()
												: info.getGroupNick() != null
														&& !info.getGroupNick().isEmpty() ? info
														.getGroupNick()
														: info.getFriendNick() != null
																&& !info.getFriendNick()
																		.isEmpty() ? info
																.getFriendNick()
																: info.getUser_name() != null
																		&& !info.getUser_name()
																				.isEmpty() ? info
																		.getUser_name()
																		: " ");
								
								Logger.log(tag, "head_img =" + info.getHeadImg());
								Logger.log(tag, "head_img_small=" + info.getHeadImgSmall());
								Logger.log(tag, "friend_id else=" + info.getFriendId());
								Logger.log(tag, "user_name else=" + info.getUser_name());
								
								startActivity(intent);
							}
						}
					}
				}
			});
		} catch (Exception e) {

			Logger.log(tag, "setListener Exception=" + e.toString());
		}
	}

	
	/**
	 * A dissolved group is handled locally the same way as an exit: notice, local deletes, then
	 * navigation.
	 */
	@Override
	public void onDissolveGroupSuccess(String msg) {
		onExitGroupSuccess(msg);
	}
	@Override
	public void onDissolveGroupError(String msg) {
		// Shows msg as given, whereas the exit error path pulls out its "message" field.
		Toast.makeText(GroupInfo2.this, msg, Toast.LENGTH_LONG).show();
	}
	@Override
	public void onExitGroupSuccess(String msg) {

		try {
			
			Logger.log(tag, "showExitGroupSuccess message="
					+ JsonHelper.getString2(msg, "message"));
			
			// The exit notice goes to the member ids from the last load, before the local deletes
			// start.
			GroupMsgUtils.sendGroupExit(friendIds, groupId);
			
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					
					return exitInBackground();
				}

				@Override
				protected void onPostExecute(Boolean result) {

					try {
						

						// Runs whatever the delete result: opens GroupChatActivity, sets the
						// application's exitGroup flag and closes this screen.
						startActivity(new Intent(GroupInfo2.this,GroupChatActivity.class));
						//设置退群标识
						YjbApplication.getInstance().exitGroup = true;
						
						finish();
						
					} catch (Exception e) {
						Logger.log(tag, "del msglistinfo---" + e.toString());
					}
				}

				// Uses the same lazy DAO creation and short-circuit delete pair as the clear-chat
				// task.
				private boolean exitInBackground() {
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory
								.getMessageDao(YjbApplication.getInstance(),
										YjbApplication.getInstance()
												.getSpUtil().getUserId());
					}

					return YjbApplication.messageDao.deleteMessages(YjbApplication

					.getInstance().getSpUtil().getUserId(), groupId)
							&& YjbApplication.messageDao.deleteMsgListInfo(groupId);
				}
			}.execute();
			
		} catch (Exception e) {

			Logger.log(tag, "showExitGroupSuccess Exception=" + e.toString());
		} finally {

			if (exitPresenter != null) {

				exitPresenter = null;
			}
		}
	}

	@Override
	public void onExitGroupError(String msg) {

		try {

			// Shows the "message" field of the JSON reply; a parse failure is logged by the catch
			// instead.
			Toast.makeText(GroupInfo2.this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_LONG).show();
			
			Logger.log(tag, "showExitGroupError message="	+ JsonHelper.getString2(msg, "message"));
		} catch (Exception e) {

			Logger.log(tag, "showExitGroupError Exception=" + e.toString());
		} finally {

			if (exitPresenter != null) {

				exitPresenter = null;
			}
		}
	}
	
	 @Override
	 protected void onResume() {
	        
		 super.onResume();
	  }


	/**
	 * Any RESULT_OK, whatever the request code, replaces the shown name with the returned
	 * "group_name" extra, or with an empty string when that extra is empty. A null data intent
	 * throws and is caught below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 更新当前群简介显示

		try {
			
			switch (resultCode) {
			//修改群名返回
			case RESULT_OK:
				
				groupNameText.setText(!TextUtils.isEmpty(data.getStringExtra("group_name")) ? data.getStringExtra("group_name"):"");
				break;

			default:
				break;
			}
			// Request codes 1–3 come from the member grid and reload the member list whatever the
			// result code; code 0 (rename) reloads nothing.
			switch (requestCode) {

			case 1:// 删除群成员

				if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
					
				}

				memberPresenter = new SmallGroupMemberListPresenter(
						GroupInfo2.this, groupId, YjbApplication.getInstance()
								.getSpUtil().getUid(), YjbApplication.getInstance()
								.getSpUtil().getUserId(), "Android",
						"api/group.php");
				memberPresenter.loadSmallGroupMemberList();
				break;

			case 2:// 非群主添加群成员
					// 无网络
				if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
					
				}

				memberPresenter = new SmallGroupMemberListPresenter(
						GroupInfo2.this, groupId, YjbApplication.getInstance()
								.getSpUtil().getUid(), YjbApplication.getInstance()
								.getSpUtil().getUserId(), "Android",
						"api/group.php");
				memberPresenter.loadSmallGroupMemberList();

			case 3:// 群主添加群成员

					// 无网络
				if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
					
				}

				memberPresenter = new SmallGroupMemberListPresenter(
						GroupInfo2.this, groupId, YjbApplication.getInstance()
								.getSpUtil().getUid(), YjbApplication.getInstance()
								.getSpUtil().getUserId(), "Android",
						"api/group.php");
				memberPresenter.loadSmallGroupMemberList();
				break;
			}
		} catch (Exception e) {
			Logger.log(tag, "onActivityResult Exception=" + e.toString());
		}

	}
	
	/**
	 * Cleans up pending work: cancels the loader, cancels a nickname task that has not yet
	 * finished (completed tasks have already cleared nickRequestRef), and releases a presenter
	 * whose load is still running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (groupInfoLoader != null) {
			
			groupInfoLoader.cancel();
			groupInfoLoader = null;
		}
		if (nickRequestRef != null && nickRequestRef.get() != null) {
			
			nickRequestRef.get().cancel();
			nickRequestRef = null;
			nickRequest = null;
		}
		if (memberPresenter != null) {
			
			memberPresenter.release();
			memberPresenter = null;
		}
		
	}

	// 记录未读消息数量接口
	public interface UnreadListener {
		
		/**
		 * Receives the unread total summed by updateUnreadCount.
		 */
		public void onUnreadCount(int count);
	}

	public interface ClearListener {
		
		/**
		 * Called on the main thread after the clear-chat deletes, whatever their result.
		 */
		public void onCleared();
	}

}
