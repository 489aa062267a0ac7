/*
 * Records microphone audio to AMR-NB files, one session at a time, through a process-wide
 * instance. startRecording creates a uniquely named file under the save directory and starts a
 * MediaRecorder, and getVolumeLevel samples it while recording. stopRecording finishes the file
 * and frees the recorder, after which getOutputPath names that file; cancelRecording stops and
 * also deletes it.
 */
package com.syvevel.im.record_new;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音的核心类 工具类
 */
public class AudioRecorder {

    public interface OnRecordingStartListener {                 // 录音已经开始的接口
        void onRecordingStarted();
    }

    private String outputPath;     // 声音文件输出的位置

    private MediaRecorder recorder;             // 录音的核心类
    private String saveDir;

    private AudioRecorder(String dir) {
        saveDir = dir;
    }

    private static AudioRecorder instance;

    /**
     * The directory is fixed by the first call; later calls return the same instance and ignore
     * their dir argument.
     */
    public static AudioRecorder getInstance(String dir) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(dir);
                }
            }
        }
        return instance;
    }

    public OnRecordingStartListener listener;

    public void setListener(OnRecordingStartListener listener) {
        this.listener = listener;
    }

    private boolean recording;                    // 录音状态值

    /**
     * 开始录制声音
     */
    public void startRecording() {
        try {
            // The flag is cleared first so that a failed start leaves it false. outputPath is set
            // before prepare, so after a failure it still names the intended file.
            recording = false;

            File dir = new File(saveDir);
            if (!dir.exists()){
                dir.mkdirs();
            }
            String fileName = generateFileName();
            File out = new File(dir, fileName);
            outputPath = out.getAbsolutePath();

            recorder = new MediaRecorder();
            recorder.setOutputFile(out.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recording = true;

            if (listener != null) {
                listener.onRecordingStarted();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * 生成要录音的文件名字
     */
    private String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * 获取录制的音量级数
     * @param maxLevel      音量最大级数
     */
    public int getVolumeLevel(int maxLevel) {
        if (recording) {
            try {
                // getMaxAmplitude gives the peak since its last call, up to 32767, so the result
                // runs from 1 to maxLevel: with maxLevel 7, a peak of 16384 gives 7*16384/32768+1
                // = 4, and silence gives 1.
                int volumeLevel = maxLevel * recorder.getMaxAmplitude() / 32768 + 1;
                return volumeLevel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // Does nothing if there is no recorder. The recording flag is not cleared here.
        if (recorder == null) {
            return;
        }
        // stop throws RuntimeException when no valid audio was captured, as on a very short press;
        // catching it lets reset and release still run.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    /**
     * 取消录音
     */
    public void cancelRecording() {
        stopRecording();

        if (outputPath != null) {
            new File(outputPath).delete();          // 删除文件
            outputPath = null;
        }
    }

    /**
     * 获取输出的位置
     */
    public String getOutputPath() {
        return outputPath;
    }
}
