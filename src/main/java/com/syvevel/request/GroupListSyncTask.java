/*
 * Fetches the group list for a user on a ThreadPoolUtils worker and saves it into the shared
 * message DAO in one background pass. send() submits a SyncGroupsRunnable only when the network is
 * available and otherwise does nothing, not even a toast. The runnable parses the reply the same
 * way GroupListSaveTask does, but it does not resend on SEND_MSG_ERROR and ignores the save
 * result. On an exception it logs and stops. The constructor creates YjbApplication.messageDao for
 * the stored user id if it is still null.
 */
package com.syvevel.request;

import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ThreadPoolUtils;

import com.json.JsonHelper;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *群通讯录获取异步任务框架
 */
public class GroupListSyncTask {

	private static String tag = "IMYJBGetGroupInfoListAsynckTask3";
	private String uid;
	private String token;
	private String groupId;
	private String extra;

	private SuccessCallback successListener;
	private FailureCallback errorListener;
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	private SyncGroupsRunnable requestTask;
	public int retryCount;
	public Handler handler;

	public GroupListSyncTask(String uid, String token, String groupId,
		String extra) {
		this.uid = uid;
		this.token = token;
		this.groupId = groupId;
		this.extra = extra;
		// The DAO is a static application field; an existing one is kept, so every task and caller
		// uses the same instance.
		if (null == YjbApplication.messageDao) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(
				YjbApplication.getInstance(), YjbApplication.getInstance()
					.getSpUtil().getUserId());
		}
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(FailureCallback errorListener) {
		this.errorListener = errorListener;
	}

	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			requestTask = new SyncGroupsRunnable();
			// The runnable executes on a pool thread, so the network call and DAO write happen off
			// the caller's thread.
			ThreadPoolUtils.submitQuietly(requestTask);
		}
	}

	class SyncGroupsRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String jsonString = pushService.getGroupList(uid, token,
					groupId, extra);

				retryCount++;
				// 重发并提示用户信息发送失败
				if (TextUtils.isEmpty(jsonString)
					|| !jsonString.contains("SEND_MSG_ERROR")) {

					// 获取action的服务类型用于业务逻辑的判断
					String action = JsonHelper.getString2(jsonString, "action");
					String returnStr = JsonHelper.getString2(jsonString,
						"return");
					String code = JsonHelper.getString2(returnStr, "code");

					// Success needs action "get_group_list" and code "200"; any other reply,
					// including one carrying SEND_MSG_ERROR, ends the run with nothing saved.
					if (!TextUtils.isEmpty(action)
						&& action.equals("get_group_list")
						&& code.equals("200")) { // 业务逻辑成功
						String groupInfoListStr = JsonHelper.getString2(
							returnStr, "data");
						// The nested path is return → data → "goup_list", read as strings and
						// parsed by JSONArray, which throws on a non-array value.
						String list = JsonHelper.getString2(groupInfoListStr,
							"goup_list");
						JSONArray jsonArray = new JSONArray(list);
						int length = jsonArray.length();
						ArrayList<GroupInfo> pList = new ArrayList<GroupInfo>();

						for (int i = 0; i < length; ++i) {
							// A non-object element makes this cast throw, and the catch ends the
							// run before anything is saved.
							JSONObject obj = (JSONObject) jsonArray.get(i);
							GroupInfo groupInfo = new GroupInfo();
							groupInfo.setId(JsonHelper.getString2(
								obj.toString(), "id"));
							groupInfo.setTitle(JsonHelper.getString2(
								obj.toString(), "title"));
							groupInfo.setImage(JsonHelper.getString2(
								obj.toString(), "image"));
							// Groups with id "6" are left out of the saved list.
							if (!groupInfo.getId().equals("6"))

								pList.add(groupInfo);
						}

						// The return value is not checked, so a failed save only shows up in
						// whatever the DAO itself logs.
						YjbApplication.messageDao.saveGroupList(pList);

					}

				}

			} catch (Exception e) {
				// Any exception ends this run after printing and logging; no retry follows.
				e.printStackTrace();
				Logger.log(tag, e.toString());
			}
		}
	}

	/**
	 * Calling this reruns send(), which checks the network again and submits a fresh runnable.
	 */
	Runnable resendRunnable = new Runnable() {
		public void run() {
			LogUtils.info("resend msg...");
			send();
		}
	};

	public static interface SuccessCallback {
		public void onSuccess();
	}

	public static interface FailureCallback {
		public void onFailure();
	}
}
