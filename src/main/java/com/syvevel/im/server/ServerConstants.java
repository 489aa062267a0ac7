package com.syvevel.im.server;

import android.content.Context;

import java.util.List;

/**
 * The push service's log tags and the callbacks that a push message receiver
 * (MqttPushMessageReceiver) implements.
 */
public abstract class ServerConstants {
    public static final String TAG = "PushServer";
    public static final String LOG_TAG = "PushServer";

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
                                String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMethod(Context context, String method, String arg2, String arg3);

    public abstract void onCaptcha();

    public abstract void onPicCaptcha(String arg0);

    public abstract void onReffer(String arg0);

    public abstract void onSaveReffer(String arg0, String arg1);
}
