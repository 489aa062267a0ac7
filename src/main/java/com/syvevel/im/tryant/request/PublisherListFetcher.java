/*
 * Fetches one page of the publisher list from the server in the background and hands the final
 * outcome to listeners the caller sets. fetch checks connectivity and starts a PublisherListTask.
 * That task's background step sends the request built by requestPublisherList. Its main-thread
 * step then either posts resendRunnable on the Handler, which calls fetch again one second later,
 * or ends the exchange by clearing the Handler and calling a listener. retryCount is shared by
 * every attempt of one instance and caps the resends, and cancel stops the running task and drops
 * any queued resend.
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
 * Requests the publisher list ("get_publisher_list") and resends the request
 * up to five times, one second apart, when the response is not usable.
 */
public class PublisherListFetcher {
	private static final String TAG = "GetCpcPublisherListAsyn";
	private static final String ACTION_NAME = "get_publisher_list";
	private String firstRow;
	private String listRows;
	private String userInfo;
    private String phoneInfo;
	private String url;
	private Handler handler;
	private PublisherListTask task;
	private FailureListener failureListener;
	private SuccessListener successListener;
	/**
	 * Counts the responses this instance has handled across all resends. Nothing in this class
	 * resets it, so a second fetch on the same instance starts from the old count.
	 */
	public int retryCount;

	public PublisherListFetcher(String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
		this.firstRow = firstRow;
		this.listRows = listRows;
		this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
		this.url = url;
		// A Handler made with no arguments binds to the Looper of the constructing thread, so the
		// constructor must run on a thread that has one; resends are queued there.
		handler = new Handler();
	}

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

	/**
	 * With no network this reports "noNetwork" at once, starts no task and leaves retryCount as it
	 * is, so a resend loop also stops here.
	 */
	public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A new task is made on each call because an AsyncTask instance can be executed only
            // once.
            task = new PublisherListTask();
            task.execute();
        } else if (failureListener != null) {
            // The field still holds the listener strongly, so get() on this SoftReference returns
            // it at once.
            SoftReference failureListenerSoft = new SoftReference(failureListener);
            ((FailureListener) failureListenerSoft.get()).onFailure("noNetwork");
        }
	}


	public void cancel() {
		if (task != null) {
			// Passing true allows the running request to be interrupted; a cancelled AsyncTask
			// does not get onPostExecute, so no listener is called for it.
			task.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It wraps the paging and identity values in a "lorlario"
	 * object next to the action name, sends it, and returns the decoded reply text. On any
	 * exception it returns the literal "Send Message Error!", which onPostExecute treats as a case
	 * to resend.
	 */
	private String requestPublisherList(String firstRow, String listRows,String userInfo,String phoneInfo, String url) {
		String result = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("firstrow", firstRow);
			obj.put("listrows", listRows);
			obj.put("user_info", userInfo);
			obj.put("phone_info", phoneInfo);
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
	 * Runs on the Handler's thread one second after it is posted and goes through fetch, so the
	 * network check is repeated before each resend.
	 */
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "resend msg...");
			fetch();
		}
	};

	class PublisherListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestPublisherList(firstRow, listRows, userInfo, phoneInfo, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			retryCount++;
            // An empty result skips both the cap check and the resend checks and goes straight to
            // the parsing below as a final reply.
            if (!TextUtils.isEmpty(result)) {
    			int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));

    			// For example, a request that threw gives "Send Message Error!", which has no
    			// "action" text and so is resendable. A reply whose return.code reads -1 is
    			// resendable even if it names the action.
    			boolean needResend = code == -1
    					|| result.equals("No address associated with hostname") || result.contains("MySQL")
    					|| !result.contains("action") || result.contains("Send Message Error!");
    			// Below the cap, a resendable reply falls through to the branches below. Over the
    			// cap, the failure listener gets "sendError" and no resend is posted.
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
    			// Every branch posts the same one-second resend, and together they match the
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
			// Success needs the echoed action to equal get_publisher_list and the return code
			// field to read "200". Either listener receives only the "return" part of the reply.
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
