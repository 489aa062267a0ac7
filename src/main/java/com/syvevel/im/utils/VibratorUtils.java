package com.syvevel.im.utils;

import android.app.Service;
import android.os.Vibrator;

import com.syvevel.im.YjbApplication;

public class VibratorUtils {


    /**
     * 震动
     * @param i 震动时长
     */
    public static void vibrate5(long i){
        //获取振动器服务
        Vibrator vibrator = (Vibrator) YjbApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
        //开始震动

        vibrator.vibrate(i);
    }


    /**
     * 启动震动
     * @param pattern 属性 ｛停止时间，震动时间｝
     * @param repeat true 表示从pattern的index＝1的位置重复震动，false表示只震动一次
     */
    public static void vibratePattern(long[] pattern,boolean repeat) {
        //获取振动器服务
        Vibrator vibrator = (Vibrator) YjbApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
        //开始震动,传入pattern即可

        int i;
        // Repeat index 1 restarts at the first vibrate duration and loops until cancelled; -1
        // plays the pattern once. With repeat true the pattern needs at least 2 entries.
        if(repeat){
            i=1;
        } else {
            i=-1;
        }
        vibrator.vibrate(pattern, i);
    }
}
