package com.syvevel.im.voice;

/**
 * 录音工具类接口规范
 */
public interface Recorder {

    /**
     * 初始化工具
     */
    void init();

    /**
     * 开始录音
     */
    void startRecording();

    /**
     * 结束录音
     */
    void stopRecording();

    /**
     * 删除文件
     */
    void deleteFile();

    /**
     * 获取录音的幅度
     */
    double getAmplitude();
    
    /**
     * 获取录音文件全路径
     */
    String getFilePath();

}
