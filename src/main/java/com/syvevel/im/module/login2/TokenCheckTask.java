/*
 * Runs on a Timer thread and posts an "open_app" request built from the stored user identifier,
 * user id and token. run reads these values from shared preferences and passes them to
 * sendOpenApp, which wraps them in JSON and posts the result to the relative path "api/money.php".
 * Exceptions are caught and logged in both methods, so a failure does not end the Timer's thread.
 */
package com.syvevel.im.module.login2;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import android.content.Context;

import com.log.Logger;
import com.syvevel.im.YjbApplication;

import java.util.TimerTask;

import org.json.JSONObject;

public class TokenCheckTask extends TimerTask {
    private static final String TAG = "CheckLoginTask";

    private Context context;

    public TokenCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Logger.log(TAG, "App定时登录检测");

            // The token is passed as both machine_label and phone_info, and the user id goes in as
            // user_info.
            sendOpenApp(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                    "api/money.php");
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private String sendOpenApp(String user_id, String machine_label, String user_info, String phone_info, String url) {
        String result;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("user_id", user_id);
            jObject.put("machine_label", machine_label);
            jObject.put("user_info", user_info);
            // phone_info is read again from preferences rather than from the parameter; in run,
            // both come from getTokenOrDefault.
            jObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getTokenOrDefault());
            // md5_key hashes the user id together with the token and a fixed salt string.
            jObject.put("md5_key", Md5Utils.md5(user_info, YjbApplication.getInstance
                    ().getSpUtil().getTokenOrDefault(), "MD5_SALT_PLACEHOLDER"));

            JSONObject params = new JSONObject();
            // The fields are nested under "lorlario", next to "action".
            params.put("lorlario", jObject);
            params.put("action", "open_app");
            Logger.log(TAG, "open_app");
            result = PostRequestUtils.postRelative(params.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "open_app Exception:" + e.getMessage());
            // Any failure, including one while building the JSON, returns "SEND_MSG_ERROR" in
            // place of a response body.
            result = "SEND_MSG_ERROR";
        }
        return result;
    }
}
