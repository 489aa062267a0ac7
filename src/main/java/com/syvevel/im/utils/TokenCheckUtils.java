/*
 * Schedules a TokenCheckTask on a java.util.Timer, first after one second and then every hour
 * (1000*60*60 ms), and cancels it on demand. stopTimer discards the timer so that a later
 * startTimer builds a new one, because a cancelled Timer accepts no more tasks.
 */
package com.syvevel.im.utils;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.login2.TokenCheckTask;
import com.log.Logger;

import java.util.Timer;

/**
 * Token 校验工具类
 */
public class TokenCheckUtils {
    private static final String tag = "CheckTokenUtils";
    private static Timer timer = new Timer();
    private static TokenCheckTask tokenCheckTask = new TokenCheckTask(YjbApplication.getInstance());

    public static void startTimer() {
        try {
            Logger.log(tag, "启动token校验定时器");
            if (timer == null)
                timer = new Timer();
            // A new task instance is needed per call because a TimerTask can be scheduled only
            // once. Calling startTimer twice without stopTimer runs two checks per hour on the
            // same timer.
            timer.scheduleAtFixedRate(new TokenCheckTask(YjbApplication.getInstance()), 1000, 1000 * 60 * 60);

        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    public static void stopTimer() {
        try {
            Logger.log(tag, "关闭token校验定时器");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

}
