/*
 * Asks the server for one message by its ID with a get_message request and, when that fails, tries
 * a second lookup and then sends a LOST_MSG broadcast carrying the ID. startFetch() runs an
 * IpcMessageFetchTask whose background step posts through fetchFromServer and whose UI-thread step
 * routes the reply in handleResponse. A reply holding the SEND_MSG_ERROR marker is retried through
 * resendRunnable until retryCount passes five; a get_message reply with code 500 starts an
 * IpcLostMessageTask that asks pushClient for the lost message. Success goes to successListener;
 * every other final failure broadcasts and then calls fallbackListener, except running out of
 * retries, which calls fallbackListener without a broadcast.
 */
package com.syvevel.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.ThreadPoolUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IpcLostMessageFetcher {

  private String text;
  private String spareTextJ;
  private String spareTextK;
  private String spareTextL;
  private String spareTextM;
  
  private IpcMessageFetchTask fetchTask;
  private IpcFetchSuccessListener successListener;
  private IpcFetchFallbackListener fallbackListener;

  private String logTag = "IMYJBgetMsgListAsynckTask4IPC";

  /**
   * Runs on a pool thread through ThreadPoolUtils and only creates and executes a new
   * IpcMessageFetchTask, so the retry starts without any delay.
   */
  Runnable resendRunnable = new Runnable() {
    @Override
    public void run() {
      LogUtils.info("resend msg  to get lost msg...");
      startFetch();
    }
  };

  /**
   * Counts every handled get_message reply on this instance, successful ones included; the second
   * lookup in IpcLostMessageTask neither reads nor changes it.
   */
  public int retryCount = 0;
  private ApiClient pushClient;
  private String userId;
  private String recvId;
  private String msgType;
  private String userInfo;
  private String phoneInfo;
  private String messageId;
  private String encryptKey;

  public IpcLostMessageFetcher(String userId, String recvId, String msgType,
      String userInfo,String phoneInfo,String encryptKey,String messageId) {
    this.pushClient = YjbApplication.getInstance().getBaiduPush();
    this.userId = userId;
    this.recvId = recvId;
    this.msgType = msgType;
    this.userInfo = userInfo;
    this.phoneInfo = phoneInfo;
    this.messageId=messageId;
    this.encryptKey=encryptKey;
  }

  public void setSuccessListener(IpcFetchSuccessListener listener) {
    this.successListener = listener;
  }

  public void setFallbackListener(IpcFetchFallbackListener listener) {
    this.fallbackListener = listener;
  }

  /**
   * A new task is needed for each attempt because an AsyncTask executes only once; fetchTask holds
   * the latest one so cancelFetch() can reach it.
   */
  public void startFetch() {
    fetchTask = new IpcMessageFetchTask();
    fetchTask.execute();
  }

  public void cancelFetch() {
    if (fetchTask != null) {
      fetchTask.cancel(true);
    }
  }

  /**
   * Unlike LostMessageFetcher, this signs and sends the phoneInfo given to the constructor.
   * Returns the raw reply, or the SEND_MSG_ERROR marker when building or posting throws.
   */
  private String fetchFromServer(String userId, String recvId, String msgType,String userInfo,
      String phoneInfo,String encryptKey,String messageId) {
    String ret = "SEND_MSG_ERROR";
    try {
      JSONObject dataJson = new JSONObject();
      dataJson.put("user_id", userId);
      dataJson.put("recv_id", recvId);
      dataJson.put("message_id", messageId);
      dataJson.put("type", msgType);
      dataJson.put("user_info", userInfo);
      dataJson.put("phone_info", phoneInfo);
      String md5Key = Md5Utils.md5(userInfo, phoneInfo,"MD5_SALT_PLACEHOLDER");
      dataJson.put("md5_key", md5Key);

      // The fields sit under the lorlario key beside the action get_message, which handleResponse
      // expects to be echoed back.
      JSONObject reqSJson = new JSONObject();
      reqSJson.put("lorlario", dataJson);
      reqSJson.put("action", "get_message");

      Logger.debug(logTag, "get_message jsonStr=" + reqSJson.toString());

      ret = PostRequestUtils.postRelative(reqSJson.toString(), encryptKey);

    } catch (Exception e) {
      e.printStackTrace();
      ret = "SEND_MSG_ERROR";
      Logger.debug(logTag, "get_message Exception:"+e.getMessage());
    }
    return ret;
  }


  class IpcMessageFetchTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
      return fetchMessagesRemote();
    }



    @Override
    protected void onPostExecute(String result) {
      handleResponse(result);
    }

    protected String fetchMessagesRemote() {
      return fetchFromServer(userId, recvId, msgType, userInfo, phoneInfo,encryptKey,messageId);
    }

    /**
     * Example: five marker replies raise retryCount from 1 to 5, and each one submits a retry; the
     * sixth makes it 6, which passes five, so fallbackListener gets sendError and no broadcast is
     * sent. A null or empty result skips the retry path and is parsed like a reply.
     */
    protected void handleResponse(String result) {
      super.onPostExecute(result);
      retryCount++;
      if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
        if (retryCount > 5) {
          Logger.debug(logTag, "超时5次，获取在线消息失败");

          if (null != fallbackListener) {
            fallbackListener.onFallback("sendError");
          }
        } else {
        	
        	Logger.debug(logTag, "重发" + retryCount+ "次  获取在线消息");
          ThreadPoolUtils.submitQuietly(resendRunnable);
        }
      } else {
        String action = JsonHelper.getString2(result, "action");
        String returnInfo = JsonHelper.getString2(result, "return");
        String return2 = JsonHelper.getString2(returnInfo, "code");
        Logger.debug(logTag, "return=" + returnInfo);
        Logger.debug(logTag, "return2=" + return2);
        // Routes a parsed reply three ways: the echoed action with code 200 is a success, the same
        // action with code 500 starts the second lookup, and anything else is broadcast and
        // reported as a fallback.
        if (!TextUtils.isEmpty(action) && action.equals("get_message")
            && return2.equals("200")) {
          if (null != successListener) {
            successListener.onSuccess(returnInfo);
          }
        } else if (!TextUtils.isEmpty(action) && action.equals("get_message")
                && return2.equals("500")) {
            Logger.debug(logTag, "消息获取失败后再次获取");
            new IpcLostMessageTask().execute();
        } else {

              // 获取失败的消息 id 通过广播交给其他进程保存
              HashMap<String, ArrayList<String>> msgIdlists = new HashMap<String, ArrayList<String>>();
              // The list holds only the requested ID, and it is sent together with recvId so that
              // both identify the missing message.
              ArrayList<String> lists=new ArrayList<>();
              lists.add(messageId);
              Logger.debug(logTag,"在线消息获取失败保存=--------("+recvId+","+lists.get(0)+")");
              msgIdlists.put(recvId,lists);
              // The intent is limited to this app's package, so only its receivers registered for
              // "LOST_MSG" get it. The extras are recv_id and the one-element id list under "msgIdlists".
              Intent broadcast = new Intent();
              broadcast.putExtra("recv_id", recvId);
              broadcast.putStringArrayListExtra("msgIdlists", lists);
              broadcast.setAction("LOST_MSG");
              broadcast.setPackage(YjbApplication.getInstance().getPackageName());
              YjbApplication.getInstance().sendBroadcast(broadcast);
          if (null != fallbackListener) {
            fallbackListener.onFallback(returnInfo);
          }
        }

      }

    }
  }
  
  class IpcLostMessageTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
      return fetchLostMessagesRemote();
    }

    @Override
    protected void onPostExecute(String result) {
      handleLostResponse(result);
    }

    protected String fetchLostMessagesRemote() {
      return pushClient.getLostMessage(userId, recvId, msgType, userInfo, phoneInfo, encryptKey, messageId);
    }

    /**
     * Handles the reply from pushClient.getLostMessage; success needs the action get_lost_message
     * with code 200. This step neither counts nor retries, so any other reply goes straight to the
     * LOST_MSG broadcast and then to fallbackListener with the return object.
     */
    protected void handleLostResponse(String result) {
      super.onPostExecute(result);
      String action = JsonHelper.getString2(result, "action");
      String return1 = JsonHelper.getString2(result, "return");
      String return2 = JsonHelper.getString2(return1, "code");

      Logger.debug(logTag, "return=" + return1);
      Logger.debug(logTag, "return2=" + return2);
      if (!TextUtils.isEmpty(action) && action.equals("get_lost_message")
          && return2.equals("200")) {
        if (null != successListener) {
          successListener.onSuccess(return1);
        }
      } else {

          // Creates the shared static message DAO for the stored user ID when it has not been set
          // yet.
          if(null==YjbApplication.messageDao)
              YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());

          HashMap<String, ArrayList<String>> msgIdlists = new HashMap<String, ArrayList<String>>();
          ArrayList<String> lists=new ArrayList<>();
          lists.add(messageId);
          Logger.debug(logTag,"在线消息获取失败保存=--------("+recvId+","+lists.get(0)+")");
          // Mirrors the broadcast from handleResponse, with the same action, package restriction
          // and extras.
          Intent broadcast = new Intent();
          broadcast.putExtra("recv_id", recvId);
          broadcast.putStringArrayListExtra("msgIdlists", lists);
          broadcast.setAction("LOST_MSG");
          broadcast.setPackage(YjbApplication.getInstance().getPackageName());
          YjbApplication.getInstance().sendBroadcast(broadcast);
          
        if (null != fallbackListener) {
          fallbackListener.onFallback(return1);
        }
      }
    }
  }

  /**
   * Receives the return object of a successful get_message or get_lost_message reply, as a string.
   */
  public interface IpcFetchSuccessListener {
    void onSuccess(String result);
  }

  /**
   * Receives sendError when the retries run out, and otherwise the return object of the failing
   * reply.
   */
  public interface IpcFetchFallbackListener {
    void onFallback(String reason);
  }
}
