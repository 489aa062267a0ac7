package com.syvevel.im.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.log.Logger;

/**
 * The MQTT push transport, the switched-off alternative to WebSocketService2 (PushManager keeps
 * useWebSocket true). No MQTT client is part of this build, so the service carries its frames
 * over the push channel in use, WebSocketService2.
 */
public class MqttPushService extends Service {
    private static final String TAG = "MqttPushService";
    private static volatile boolean working = false;

    public static void start(Context context) {
        context.startService(new Intent(context, MqttPushService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MqttPushService.class));
    }

    public static boolean isWorking() {
        return working && WebSocketService2.isConnected();
    }

    public static void bindUser(String userId, String password) {
        sendLogin(userId, password);
    }

    public static void sendLogin(String userId, String password) {
        Logger.log(TAG, "login " + userId);
        WebSocketService2.sendLogin();
    }

    public static void sendMessage(String toUser, String message) {
        Logger.log(TAG, "send to " + toUser);
        WebSocketService2.sendMessage(message);
    }

    public static void sendToTopic(String topic, String message) {
        Logger.log(TAG, "send to topic " + topic);
        WebSocketService2.sendMessage(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        working = true;
        WebSocketService2.startService(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        working = false;
        WebSocketService2.stopService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
