/*
 * Downloads the group list for a user, writes it into the shared message DAO, and reports only
 * whether the save worked. Fetching, parsing and saving all happen in
 * SaveGroupsTask.doInBackground on a worker thread. It returns TRUE or FALSE for a finished
 * attempt, and null when a resend was scheduled or retries ran out. handleResult then calls the
 * matching no-argument callback and, when that callback is set, drops the Handler so no later
 * resend can be posted. The constructor makes sure YjbApplication.messageDao exists, keyed by the
 * stored user id, before any task runs.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.im.R;

import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取群列表信息保存到消息表
 */
public class GroupListSaveTask {

	private String tag = "IMYJBGetGroupInfoListAsynckTask2";
	private String uid;
	private String token;
	private String groupId;
	private String extra;

	private SuccessCallback successListener;
	private FailureCallback failureListener;
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	private SaveGroupsTask requestTask;
	/**
	 * Counts every reply across attempts and is never reset; only the SEND_MSG_ERROR branch reads
	 * it.
	 */
	public int retryCount;
	/**
	 * Set to null once a callback is delivered; the resend path checks for null before posting, so
	 * a null handler stops retrying.
	 */
	public Handler handler;

	public GroupListSaveTask(String uid, String token, String groupId,
		String extra) {
		this.uid = uid;
		this.token = token;
		this.groupId = groupId;
		this.extra = extra;
		this.handler = new Handler();
		// messageDao is a static application field, created here only when still null, so an
		// existing DAO is kept as is and shared by later tasks.
		if(null==YjbApplication.messageDao){
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().getSpUtil().getUserId());
		}
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(FailureCallback failureListener) {
		this.failureListener = failureListener;
	}

	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			requestTask = new SaveGroupsTask();
			requestTask.execute();
		} else
			ToastUtils.showLongToast(YjbApplication.getInstance(),
				R.string.net_error_tip);
	}

	/**
	 * Cancels only the running task; resends already posted to the handler still run.
	 */
	public void cancel() {
		if (null != requestTask) {
			requestTask.cancel(true);
		}

	}

	class SaveGroupsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... paramArrayOfParams) {
			try {
				// Runs on the worker thread inside a try block, so a failed fetch or parse ends in
				// FALSE rather than a crash.
				String jsonString = pushService.getGroupList(uid, token,
					groupId, extra);

				// With a fresh instance, the first SEND_MSG_ERROR reply makes this 1 and posts a
				// resend after 500 ms. The sixth makes it 6 and triggers onFailure.
				retryCount++;
				// 重发并提示用户信息发送失败
				if (TextUtils.isEmpty(jsonString)
					|| !jsonString.contains("SEND_MSG_ERROR")) {

					// 获取action的服务类型用于业务逻辑的判断
					String action = JsonHelper.getString2(jsonString, "action");
					String returnStr = JsonHelper.getString2(jsonString,
						"return");
					String code = JsonHelper.getString2(returnStr, "code");

					if (!TextUtils.isEmpty(action)
						&& action.equals("get_group_list")
						&& code.equals("200")) { // 业务逻辑成功
						String groupInfoListStr = JsonHelper.getString2(
							returnStr, "data");
						// The list sits at return → data → "goup_list"; each level is read as a
						// string, and JSONArray throws if the last value is not an array, which
						// yields FALSE.
						String list = JsonHelper.getString2(groupInfoListStr,
							"goup_list");
						JSONArray jsonArray = new JSONArray(list);
						int length = jsonArray.length();
						ArrayList<GroupInfo> pList = new ArrayList<GroupInfo>();

						for (int i = 0; i < length; ++i) {
							// Each element must be a JSON object; otherwise the cast throws and
							// the catch turns it into FALSE.
							JSONObject obj = (JSONObject) jsonArray.get(i);
							GroupInfo groupInfo = new GroupInfo();
							groupInfo.setId(JsonHelper.getString2(
								obj.toString(), "id"));
							groupInfo.setTitle(JsonHelper.getString2(
								obj.toString(), "title"));
							groupInfo.setImage(JsonHelper.getString2(
								obj.toString(), "image"));
							// Entries whose id is "6" are not saved.
							if (!groupInfo.getId().equals("6"))

								pList.add(groupInfo);
						}

						// True only when saveGroupList reports success; every other path,
						// including a non-200 code, ends in false, except a resend, which returns null.
						return (YjbApplication.messageDao.saveGroupList(pList));

					}

				} else {
					// This branch runs on the worker thread, so onFailure here is called off the
					// main thread, unlike the calls in handleResult.
					if (retryCount > 5) {
						Logger.log(tag, "重发失败......提示用户信息发送失败");
						if (null != failureListener) {
							if (null != handler) {
								// Removes every pending resend on this handler before discarding
								// it.
								handler.removeCallbacksAndMessages(null);
								handler = null;
							}
							// The field still holds the listener strongly, so get() returns it at
							// once.
							SoftReference<FailureCallback> weakReference = new SoftReference<FailureCallback>(
								failureListener);
							weakReference.get().onFailure();
						}
					} else if (null != handler) {
						// Posting from the worker thread is allowed; the resend runs on the
						// handler's Looper thread and calls send() there.
						handler.postDelayed(resendRunnable, 1 * 500);
					}
					// null tells handleResult there is nothing to report for this attempt.
					return null;

				}

			} catch (Exception e) {
				Logger.log(tag, e.toString());
			}

			// Reached when the action or code does not match, and after any caught exception.
			return Boolean.valueOf(false);
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			handleResult(flag);
		}

		/**
		 * Runs on the main thread after doInBackground finishes.
		 */
		protected void handleResult(Boolean flag) {
			super.onPostExecute(flag);
			if (null == flag) {
				return;
			}
			try {
				if (flag) {
					Logger.log(tag, "群信息通讯录保存成功");
					if (null != successListener) {
						// The handler is cleared only when a listener is present; without a
						// success listener it stays usable.
						if (null != handler) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}

						SoftReference<SuccessCallback> weakReference = new SoftReference<SuccessCallback>(
							successListener);
						weakReference.get().onSuccess();
					}
				} else {
					Logger.log(tag, "群信息通讯录保存失败");
					if (null != failureListener) {
						if (null != handler) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}

						SoftReference<FailureCallback> weakReference = new SoftReference<FailureCallback>(
							failureListener);
						weakReference.get().onFailure();
					}
				}
			} catch (Exception e) {
				Logger.log(tag, e.toString());
			}

		}

	}

	/**
	 * Creates a fresh SaveGroupsTask per retry, since an AsyncTask runs once; when offline, send()
	 * only toasts, so that attempt ends with no callback.
	 */
	Runnable resendRunnable = new Runnable() {
		public void run() {
			LogUtils.info("resend msg...");
			send();
		}
	};

	/**
	 * The callbacks carry no data; the saved groups are only in messageDao.
	 */
	public static interface SuccessCallback {
		public void onSuccess();
	}

	public static interface FailureCallback {
		public void onFailure();
	}
}
