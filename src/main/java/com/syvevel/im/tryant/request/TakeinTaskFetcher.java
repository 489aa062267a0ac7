/*
 * Fetches a page of the tasks a given user is involved in and reports the final outcome to
 * listeners the caller sets. fetch checks the network and runs a TakeinTaskTask, which calls
 * requestTakeinTasks off the main thread. Back on the main thread, the reply is either resent
 * through resendRunnable on the Handler after one second, or it closes the exchange. Closing the
 * exchange nulls the Handler and passes a result to the success or failure listener. All attempts
 * share retryCount, which limits how often a resend is made, and cancel stops both the task and
 * any pending resend.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * Requests the list of tasks the user takes part in ("get_myinvolve_list") and
 * resends the request up to five times, one second apart, when the response is not usable.
 */
public class TakeinTaskFetcher {
	private static final String TAG = "GetCpcTakeinTaskAsync";
	private static final String ACTION_NAME = "get_myinvolve_list";
	private String username;
	private String firstRow;
	private String listRows;
	private String userInfo;
	private String phoneInfo;
	private String url;
	private Handler handler;
	private TakeinTaskTask task;
	private FailureListener failureListener;
	private SuccessListener successListener;
	/**
	 * Counts the responses handled by this instance, including resends. It is never reset here, so
	 * reusing the instance for a new fetch continues from the earlier count.
	 */
	public int retryCount;

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setFailureListener(FailureListener failureListener) {
		this.failureListener = failureListener;
	}

    public interface SuccessListener {
        public void onSuccess(String response);
    }

    public interface FailureListener {
        public void onFailure(String response);
    }

	public TakeinTaskFetcher(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
		this.username = username;
		this.firstRow = firstRow;
		this.listRows = listRows;
		this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
		this.url = url;
		// A no-argument Handler is tied to the Looper of the thread running the constructor, so
		// that thread must have one; every delayed resend runs on it.
		handler = new Handler();
	}

	/**
	 * Without network the failure listener receives "noNetwork" immediately. No task starts and
	 * retryCount is unchanged, which also ends any resend loop that calls back into here.
	 */
	public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new TakeinTaskTask();
            // A new task is built for each attempt because a single AsyncTask may only be executed
            // once.
            task.execute();
        } else {
            if(failureListener != null){
                // The listener field keeps a strong reference, so the SoftReference yields the
                // listener straight away.
                SoftReference failureListenerSoft = new SoftReference(failureListener);
                ((FailureListener) failureListenerSoft.get()).onFailure("noNetwork");
            }
        }
	}

	public void cancel() {
		if (task != null) {
			// Cancelling with true lets the request thread be interrupted. A cancelled AsyncTask
			// skips onPostExecute, so no listener hears about that attempt.
			task.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Called on the worker thread. The username, paging values and identity values go inside
	 * "lorlario" next to the action name, and the decoded reply text is returned. Any exception
	 * yields the literal "Send Message Error!" instead, so onPostExecute will retry it.
	 */
	private String requestTakeinTasks(String username, String firstRow, String listRows, String userInfo, String phoneInfo,
			String url) {
		String result = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", username);
			obj.put("firstrow", firstRow);
			obj.put("listrows", listRows);
			obj.put("user_info", userInfo);
			obj.put("phone_info", phoneInfo);

			// The key is computed from userInfo and phoneInfo with a fixed salt; the username and
			// paging values are not included.
			obj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

			JSONObject object = new JSONObject();
			object.put("action", ACTION_NAME);
			object.put("lorlario", obj);

            Logger.debug(TAG, ACTION_NAME + " String=" +object.toString());
            Logger.debug(TAG, ACTION_NAME + " url=" +url);
			result = ProtocolUtil.requestAndDecode(object.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
            Logger.debug(TAG, ACTION_NAME + " msg Exception" + e.getMessage());
			result = "Send Message Error!";
		}
		return result;
	}

	/**
	 * Fires on the Handler's thread one second after posting. It goes back through fetch, so each
	 * resend first checks the network again.
	 */
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "resend msg...");
			fetch();
		}
	};

	class TakeinTaskTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestTakeinTasks(username, firstRow, listRows, userInfo, phoneInfo, url);
		}

		@Override
		protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Runs on every response before any check. Example: the response to the fifth resend
            // raises it to 6, and 6 > 5 ends with "sendError" if that reply would be resent.
            retryCount++;

            // An empty reply bypasses the limit and resend checks and is parsed below as a final
            // reply.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));

                // A reply is resendable if return.code reads -1, if it is the host-lookup error
                // text, if it mentions MySQL, if it lacks "action", or if it carries the local
                // error text. For example, the exception fallback lacks "action", so it qualifies.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if(failureListener != null){
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference failureListenerSoft = new SoftReference(failureListener);
                        ((FailureListener) failureListenerSoft.get()).onFailure("sendError");
                    }
                    return;
                }
                // Each branch posts an identical one-second resend, and together they cover the
                // conditions in needResend.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
            }
			// 返回结果到调用者那里
			String action = JsonHelper.getStringField(result, "action");
			String resultString = JsonHelper.getStringField(result, "return");

            Logger.debug(TAG, "return=" + resultString);
            // Success requires the echoed action to be get_myinvolve_list and the return code
            // field to equal "200". Any other final reply goes to the failure listener. Both
            // listeners receive the "return" part, not the whole reply.
            if (action.equals(ACTION_NAME) && "200".equals(JsonHelper.getStringField(resultString, "code"))) {
				if(successListener != null){
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}

					SoftReference successListenerSoft = new SoftReference(successListener);
					((SuccessListener) successListenerSoft.get()).onSuccess(resultString);
				}
			} else {
                if(failureListener != null){
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference failureListenerSoft = new SoftReference(failureListener);
                    ((FailureListener) failureListenerSoft.get()).onFailure(resultString);
                }
			}
		}
	}

}
