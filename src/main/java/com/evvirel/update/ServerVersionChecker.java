/*
 * Polls the server on a background thread until it gets a usable version record, then stores it in
 * shared preferences. start() sets running and launches pollThread. Each pass asks the ApiClient
 * for the version of apkName, URL-decodes the reply as UTF-8, runs it through
 * EnCodeOrDecodeUtils.deCode and parses the result as a JSON array. A good first element ends the
 * loop. An error marker, a decode or parse failure, or an empty array leads to a two-second sleep
 * and another try. stop() clears running, so the loop ends after its current pass.
 */
package com.evvirel.update;

import android.content.Context;

import com.log.Logger;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取服务器版本号
 */
public class ServerVersionChecker {
    /**
     * Holds the decoded reply of the current pass. It is reset to "" before each decode, so a
     * failed decode makes the array parse throw instead of reusing an earlier reply.
     */
    private String decodedJson;
    private Context context = null;
    /**
     * Loop flag read by pollThread before each pass; set by start() and cleared by stop() or when
     * the thread leaves its loop.
     */
    private boolean running = false;

    private SharePreferenceUtil spUtil;
    private String accessKey;
    private String apkName;
    private String clientVersion;
    private ApiClient pushService;
    private static final String TAG = "GetServerVerCode";


    public ServerVersionChecker(Context context, String accessKey, String apkName, String clientVersion) {
        Logger.log(TAG, "GetServerVerCode(()");
        this.context = context;
        this.accessKey = accessKey;
        this.apkName = apkName;
        this.clientVersion = clientVersion;
        pushService = YjbApplication.getInstance().getBaiduPush();
        spUtil = YjbApplication.getInstance().getSpUtil();
    }

    /**
     * Created together with the object, so each instance owns exactly one thread, and start() can
     * launch it only once, because Thread.start on an already started thread throws
     * IllegalThreadStateException.
     */
    Thread pollThread = new Thread() {
        @Override
        public void run() {
            while (running) {
                String result = pushService.getApkVersion(accessKey, apkName, clientVersion);
                LogUtils.info("send msg result:" + result);
                if (!result.contains("SEND_MSG_ERROR")) {
                    decodedJson = "";
                    try {
                        decodedJson = EnCodeOrDecodeUtils.deCode(URLDecoder.decode(result, "utf-8"));
                        Logger.log(TAG, "json info return=" + decodedJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.log(TAG, "decode json......");
                    String verName = null;
                    int verCode = -1;
                    try {
                        JSONArray jsonArray = new JSONArray(decodedJson);
                        JSONObject obj = null;
                        if (jsonArray.length() > 0) {
                            obj = jsonArray.getJSONObject(0);
                            try {
                                // verCode arrives as a string and must parse as an int, e.g. "42"
                                // gives 42. A missing key or non-numeric text lands in the inner
                                // catch and the loop retries. The break skips the sleep, so the
                                // thread ends right after storing both values.
                                verCode = Integer.parseInt(obj.getString("verCode"));
                                verName = obj.getString("verName");
                                spUtil.putInt("VersionCode", verCode);
                                spUtil.putString("VersionName", verName);
                                Logger.log(TAG, "VersionName=" + verName + "VersionCode=" + verCode);
                                break;
                            } catch (Exception e) {
                                Logger.log(TAG, "Error json obj:" + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "Error json array :" + e.getMessage());
                    }
                    // 收到服务器返回的正确字符串
                }
                // 休眠2秒钟
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            running = false;
        }
    }; // 线程结束

    public void start() {
        running = true;
        pollThread.start();
    }

    public void stop() {
        running = false;
    }
}
