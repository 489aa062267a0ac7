/*
 * Reacts to system broadcasts and to the custom actions "929", "930", "932", "933" and "934" by
 * driving the push WebSocket through PushManager: reconnecting, logging in again, disconnecting or
 * stopping the service. Each choice reads flags shared on the YjbApplication instance. For "932"
 * it may also open MainActivity2 and notify a ReloginCallback registered earlier through
 * setCallback. That callback is static, so every receiver instance shares it.
 */
package com.syvevel.im.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.IpAddressUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;

/**
 * 展示提醒Dialog的receiver
 */

public class WSManagerReceiver extends BroadcastReceiver {


    private SharePreferenceUtil spUtil;
    private static final String TAG = "WSManagerReceiver";
    
    // 添加重新登录回调
    private static ReloginCallback callback;
    
    /**
     * Called on a "932" broadcast when the login check dialog is not in the foreground, after
     * MainActivity2 has been started.
     */
    public interface ReloginCallback {
        void onReloginRequired();
    }
    
    /**
     * Replaces any earlier callback. Passing null turns the notification off, because onReceive
     * checks for null before calling it.
     */
    public static void setCallback(ReloginCallback reloginCallback) {
        callback = reloginCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        spUtil = YjbApplication.getInstance().getSpUtil();
        Logger.log(TAG, "action=" + action);

        // While isHotPoint is set on the application, every action is dropped, including the
        // reconnect paths below.
        if (YjbApplication.getInstance().isHotPoint) {
            Logger.log(TAG, "初始化卡中，推送相关停止");
        } else {
            // Any other action has no effect. More than one branch below can run for a single
            // action, so their order matters.
            if (Intent.ACTION_TIME_TICK.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action) || "929".equals(action) || "930".equals(action) || "932".equals(action) || "933".equals(action) || "934".equals(action)) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // With a network up, a lookup of the push host picks the path. A null result
                    // restarts the push service with empty arguments. A resolved address only asks
                    // for a fresh login. With no network, nothing is done.
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        String ip = IpAddressUtils.getIpByHost("www.push-host.example");
                        Logger.log(TAG, "ip=" + ip);
                        if (ip == null) {
                            Logger.log(TAG, "有网络，ws服务器失联重连");
                            PushManager.startPushService(context, "", "");
                        } else {
                            Logger.log(TAG, "有网络，ws离线情况下重新登录");
                            PushManager.loginWs();
                        }
                    } else {
                        Logger.log(TAG, "无网络，ws离线情况下不处理");
                    }
                }
                // Time ticks, boot, screen on or off, "933" and "934" all disconnect the socket
                // here. For "933" and "934", the reconnect steps further down therefore run after
                // this disconnect.
                if (!"929".equals(action) && !"930".equals(action) && !"932".equals(action) && !ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    Logger.log(TAG, "ws链接----心跳检测");
                    //检测
                    PushManager.disconnectWs();
                }

                //b被t的情况下
                if ("932".equals(action)) {
                    Logger.log(TAG, "token过期或在其他设备登录");
                    Logger.log(TAG, "断开ws");
                    // The service is found by its class name as a string, and it is stopped only
                    // if it is running.
                    if (PushManager.isWsServiceRunning(context, "com.syvevel.im.server.WebSocketService2")) {
                        Logger.log(TAG, "登录校验对话框在前台断开ws------------service 正在运行");
                        PushManager.stopPushService(context);
                    }
                    // isTimerCancel is only logged and does not change what follows.
                    if (YjbApplication.getInstance().isTimerCancel) {
                        Logger.log(TAG, "定时器已经关闭@@@@");
                    }
                    // While the login check dialog is in the foreground, a repeated "932" opens
                    // neither the activity nor the callback.
                    if (!YjbApplication.getInstance().isCheckLoginDialogForgroud) {
                        Logger.log(TAG, "对话框不在前台@@@@ 弹出对话框 是否重新登录");

                        Intent dialogIntent = new Intent(context, MainActivity2.class);
                        // A receiver's context is not an Activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dialogIntent);
                        
                        // 使用回调通知
                        if (callback != null) {
                            callback.onReloginRequired();
                        }
                    }
                }
                if ("930".equals(action)) {
                    // This makes the same lookup-based choice as the connectivity branch, but it
                    // is skipped while the login check dialog is in the foreground.
                    if (!YjbApplication.getInstance().isCheckLoginDialogForgroud) {
                        Logger.log(TAG, "校验对话框不在前台");
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            String ip = IpAddressUtils.getIpByHost("www.push-host.example");
                            Logger.log(TAG, "ip=" + ip);
                            if (ip == null) {
                                Logger.log(TAG, "有网络，ws服务器失联重连");
                                PushManager.startPushService(context, "", "");
                            } else {
                                Logger.log(TAG, "有网络，ws离线情况下重新登录");
                                PushManager.loginWs();
                            }
                        } else {
                            Logger.log(TAG, "无网络，ws离线情况下不处理");
                        }
                    }
                }
                if ("929".equals(action)) {
                    Logger.log(TAG, "ws在线情况下不处理");
                }
                if ("933".equals(action)) {
                    Logger.log(TAG, "ws已经关闭");
                    if (!YjbApplication.getInstance().isCheckLoginDialogForgroud) {
                        Logger.log(TAG, "校验对话框不在前台     重连ws");
                        // Reconnects only when neither the login check dialog nor the login screen
                        // is in the foreground and a network is available.
                        if (!YjbApplication.getInstance().isLoginActivityForgroud) {
                            Logger.log(TAG, "登录界面不在前台     重连ws");
                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                //重连
                                PushManager.startPushService(context, "", "");
                            }
                        }
                    }
                }
                if ("934".equals(action)) {
                    Logger.log(TAG, "ws消息发送失败 有网络重连");
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        PushManager.reconnectWs();
                    }
                }
            }
        }
    }

}
