package com.syvevel.im.Presenter.Im.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.json.JSONObject;

import java.util.function.Consumer;
import com.syvevel.im.Presenter.Im.action.PassThroughModel;

/**
 * Holds a success and an error callback and fetches the history messages (PassThroughModel).
 */
public class HistoryMsgPresenter implements PassThroughModel {

    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    private String logTag = "GetHistroyMsgModelimpl";

    /**
     * Posts the get_history_message request for the logged-in user on a background thread; the reply goes to
     * the success listener when its code is 200, else (or "SEND_MSG_ERROR" when the post fails)
     * to the error listener. Either listener may be set after execute(), before the reply.
     */
    @Override
    public void execute() {
        post("get_history_message", logTag, result -> {
            if (successListener != null) {
                successListener.onSuccess(result);
            }
        }, error -> {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        });
    }

    /**
     * Posts the action for the logged-in user to api/message.php on a background thread and hands
     * the reply's "return" to onSuccess when its code is 200, else the reply (or "SEND_MSG_ERROR")
     * to onError. Shared with RepealMsgModel.
     */
    static void post(final String action, final String tag, final Consumer<String> onSuccess, final Consumer<String> onError) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
                    JSONObject object = new JSONObject();
                    object.put("user_id", sp.getUserIdentifier());
                    object.put("token", sp.getToken());
                    object.put("user_info", sp.getUserId());
                    object.put("phone_info", sp.getPhoneInfo());
                    object.put("md5_key", Md5Utils.md5(sp.getUserId(), sp.getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));
                    JSONObject request = new JSONObject();
                    request.put("lorlario", object);
                    request.put("action", action);
                    Logger.info(tag, "request=" + request);
                    return PostRequestUtils.postRelative(request.toString(), "api/message.php");
                } catch (Exception e) {
                    Logger.info(tag, e.toString());
                    return "SEND_MSG_ERROR";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                String ret = JsonHelper.getString2(result, "return");
                if (!TextUtils.isEmpty(ret) && "200".equals(JsonHelper.getString2(ret, "code"))) {
                    onSuccess.accept(ret);
                } else {
                    onError.accept(TextUtils.isEmpty(ret) ? result : ret);
                }
            }
        }.execute();
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }
}
