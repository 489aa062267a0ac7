/*
 * Records microphone audio to an AMR-NB file in the app's voice directory, named after the time
 * init was called. init must run before startRecording because it builds the MediaRecorder.
 * stopRecording releases that recorder, so each new recording needs another init. The recording
 * flag keeps start and stop from running twice, and getFilePath and deleteFile use the same path
 * that init set.
 */
package com.syvevel.im.voice;

import android.media.MediaRecorder;

import com.syvevel.im.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.log.Logger;

/**
 * 录音工具类
 */
public class AudioRecorder implements Recorder {

   private MediaRecorder recorder;
   private  float volume = 0f;
   private String voiceDir= FileUtils.getAppDir()+"/voice";
   private String fileName;
   private boolean recording=false;
   public void init() {

        File voiceDirFile  = new File(voiceDir);
        if (voiceDirFile.exists() == false) {
            // mkdir creates only the last directory level, so the app directory must already
            // exist.
            voiceDirFile.mkdir();
        }

        //文件名处理。
        fileName = createFileName();
        recorder = new MediaRecorder();
        // 设置输出文件
        recorder.setOutputFile(voiceDir+"/"+fileName+".amr");
        // 设置MediaRecorder的音频源为麦克风
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置音频文件格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置录音的编码为amr。
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }



    private String createFileName() {
        // Names have one-second resolution, so two inits within the same second produce the same
        // path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }
    public void startRecording() {
        if (!recording) {
                try {
                    recorder.prepare();
                    recorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
            }
            recording=true;
        }

    }

    public void stopRecording() {
        if (recording) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // when it is called right after start. It is caught so the recorder is still
                // released.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recording=false;
        }
    }

    public void deleteFile() {
        File audioFile = new File(voiceDir+"/"+fileName+".amr");
        audioFile.delete();

    }

    public double getAmplitude() {
        double a = 0;
        try {
            if (recording) {
            	// getMaxAmplitude returns the highest amplitude sampled since the previous call; 0
            	// is returned while not recording.
            	a = recorder.getMaxAmplitude();/*振幅*/
			}
		} catch (Exception e) {
			Logger.log("AudioRecorder",e.toString());
		}
        
        return a ;
    }

	@Override
	public String getFilePath() {
		return voiceDir+"/"+fileName+".amr";
	}
}
