/*
 * Downloads the friend list, turns each entry into a GroupMember and saves the list through the
 * shared message DAO. After a successful save it chains a group-list save task before telling the
 * caller. fetch starts a FriendListTask: doInBackground builds and posts the request, parses and
 * saves the data, and returns whether the save succeeded, and onPostExecute routes that Boolean to
 * the listeners. Transport errors, marked by "SEND_MSG_ERROR", are retried by posting
 * retryRunnable, which calls fetch again. The constructor creates a Handler for the calling
 * thread's Looper and sets up the application-wide messageDao if it is still null.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************************** 获取通讯录，保存本地数据库成功 ********************************************************/
/********************************************** 调用接口获取通讯录，保存本地数据库失败********************************************************/

public class FriendListFetcher {
	private ApiClient pushService;
	private FriendListTask task;

	private String userId;
	private String userInfo;
	private String phoneInfo;
	private String sessionKey;
	private String logTag = "IMYJBGetFriendListAs";

	private Handler handler;
	private FriendListSuccessListener successListener;
	private FriendListErrorListener errorListener;
	/**
	 * Posted after a transport error; each run goes through fetch, so the connectivity check and a
	 * new task apply again.
	 */
	Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			fetch();
		}
	};

	/**
	 * Incremented once per request attempt and never reset; requestFriendList compares it against
	 * 3.
	 */
	public int retryCount = 0;

	public FriendListFetcher(String userId, String userInfo, String phoneInfo,
							 String sessionKey) {
		this.userId = userId;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.sessionKey = sessionKey;
		this.pushService = YjbApplication.getInstance().getBaiduPush();
		handler = new Handler();
		// messageDao is a static field shared across the app. It is created here from the stored
		// user info only when it is still null, because requestFriendList saves through it.
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(
					YjbApplication.getInstance(), YjbApplication.getInstance()
							.getSpUtil().getUserInfo());
		}
	}

	public void setSuccessListener(FriendListSuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(FriendListErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void fetch() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new FriendListTask();
			task.execute();
		} else {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
		}
	}

	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class FriendListTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return requestFriendList(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		/**
		 * Runs on the AsyncTask worker thread. Returns false on every path except a successful
		 * saveFriendList, including retries and exceptions, which are only logged.
		 */
		protected Boolean requestFriendList(Void... params) {
			Boolean isSave = false;
			String resultStr = buildFriendListRequest(userId, userInfo,
					phoneInfo, sessionKey);
			// The first attempt makes it 1. Attempts one to three that hit a transport error
			// schedule a retry 500 ms later; the fourth gives up, clears the handler and calls
			// onError.
			retryCount++;
			try {
				if (!TextUtils.isEmpty(resultStr)
						&& resultStr.contains("SEND_MSG_ERROR")) {
					if (retryCount > 3) {
						Logger.log(logTag, "重发失败......提示用户信息发送失败");
						if (errorListener != null) {
							if (handler != null) {
								handler.removeCallbacksAndMessages(null);
								handler = null;
							}
							errorListener.onError();
						}
					} else {
						// Once the handler has been cleared to null, no further retry can be
						// posted.
						if (handler != null) {
							handler.postDelayed(retryRunnable, 500);
						}
					}
				} else {
					String action = JsonHelper.getString2(resultStr, "action");
					String retrunStr = JsonHelper.getString2(resultStr,
							"return");
					String return2 = JsonHelper.getString2(retrunStr, "code");
					if (!TextUtils.isEmpty(action)
							&& action.equals("get_friend_list")
							&& return2.equals("200")) {
						// The array sits at return.data.friend_list, and each of its elements
						// becomes exactly one member.
						String dataStr = JsonHelper.getString2(retrunStr,
								"data");
						JSONArray jsonArray = new JSONArray(
								JsonHelper.getString2(dataStr, "friend_list"));
						List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data = (JSONObject) jsonArray.get(i);
							// An entry with a non-empty "card_id" is a card record: card_no
							// becomes the name, card_id the id, a bundled asset the head image,
							// and the type is 1. Any other entry is a user record of type 0 with
							// its name, id, image, nick name and mark name copied.
							if (!TextUtils.isEmpty(JsonHelper.getString2(
									data.toString(), "card_id"))) {
								GroupMember member = new GroupMember();
								member.setName(JsonHelper.getString2(
										data.toString(), "card_no"));
								member.setId(JsonHelper.getString2(
										data.toString(), "card_id"));
								member.setHeadImage("assets://chatting_helper_info_head.png");
								member.setType(1);
								groupMemberList.add(member);
							} else {
								GroupMember member = new GroupMember();
								member.setName(JsonHelper.getString2(
										data.toString(), "user_name"));
								member.setId(JsonHelper.getString2(
										data.toString(), "user_id"));
								member.setHeadImage(JsonHelper.getString2(
										data.toString(), "image"));
								member.setNickName(JsonHelper.getString2(
										data.toString(), "nick_name"));
								member.setMarkName(JsonHelper.getString2(
										data.toString(), "mark_name"));
								member.setType(0);
								groupMemberList.add(member);
							}
						}
						// isSave takes whatever the DAO reports; it stays false when the action or
						// code does not match.
						isSave = YjbApplication.messageDao
								.saveFriendList(groupMemberList);
					}
				}
			} catch (Exception e) {
				Logger.log(logTag, e.toString());
			}
			return isSave;
		}

		protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					Logger.log(logTag, "通讯录保存成功");
					if (successListener != null) {
						// Pending retries are dropped and the handler released before chaining, so
						// this instance starts no further fetch.
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}

						// Friend-list success is reported only after the group list save succeeds,
						// and its failure is reported as a friend-list error. The task gets the
						// stored user id and user info, the fixed "Android" value and the
						// "api/group.php" path.
						GroupListSaveTask groupListSaveTask = new GroupListSaveTask(YjbApplication.getInstance().getSpUtil().getUserId(),
								YjbApplication.getInstance().getSpUtil().getUserInfo(), "Android", "api/group.php");
						groupListSaveTask.setSuccessListener(new GroupListSaveTask.SuccessCallback() {

							@Override
							public void onSuccess() {
								successListener.onSuccess();
							}
						});

						groupListSaveTask.setErrorListener(new GroupListSaveTask.FailureCallback() {

							@Override
							public void onFailure() {
								errorListener.onError();
							}
						});

						groupListSaveTask.send();
					}
				} else {
					Logger.log(logTag, "通讯录保存失败");
					if (errorListener != null) {
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}

						// The errorListener field still holds the listener strongly, so get()
						// returns it.
						SoftReference<FriendListErrorListener> errorListenerSoftReference = new SoftReference<>(errorListener);
						errorListenerSoftReference.get().onError();
					}
				}
			} catch (Exception e) {
				Logger.log(logTag, e.toString());
			}
		}
	}

	private String buildFriendListRequest(String userId, String userInfo,
										  String phoneInfo, String sessionKey) {
		String resultStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", userId);
			jsonObject.put("user_info", userInfo);
			// phone_info, and the phone info used for md5_key, come from stored preferences rather
			// than the phoneInfo argument.
			jsonObject.put("phone_info", YjbApplication.getInstance()
					.getSpUtil().getPhoneInfo());
			// md5_key is Md5Utils.md5 over the user info, the stored phone info and a fixed key
			// string.
			jsonObject.put("md5_key",
					Md5Utils.md5(
							userInfo,
							YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
							"MD5_KEY_PLACEHOLDER"));
			JSONObject json = new JSONObject();
			// The body nests the fields under "lorlario", with the action at top level:
			// {"lorlario":{...},"action":"get_friend_list"}.
			json.put("lorlario", jsonObject);
			json.put("action", "get_friend_list");
			Logger.log(logTag, "get_friend_list jsonStr=" + json.toString());
			// The JSON text is posted with the session key, and the response text is returned as
			// the result.
			resultStr = PostRequestUtils.postRelative(json.toString(),
					sessionKey);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(logTag, "get_friend_list Exception:" + e.getMessage());
			// Any exception while building or sending becomes "SEND_MSG_ERROR", which
			// requestFriendList treats as a retryable transport error.
			resultStr = "SEND_MSG_ERROR";
		}
		return resultStr;
	}

	public interface FriendListSuccessListener {
		public void onSuccess();
	}

	public interface FriendListErrorListener {
		public void onError();
	}
}
