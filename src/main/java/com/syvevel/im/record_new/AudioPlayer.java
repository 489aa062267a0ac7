/*
 * Plays one audio file at a time through a single static MediaPlayer that all callers share. play
 * reuses the player after a reset, pause and resume toggle it through a flag, and release frees it
 * so that the next play creates a new one.
 */
package com.syvevel.im.record_new;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 音频播放器工具类
 */
public class AudioPlayer {

    private static MediaPlayer player;
    private static boolean paused;

    public static void play(String path, MediaPlayer.OnCompletionListener listener) {
        if (player == null) {
            player = new MediaPlayer();
            // Returning false from onError makes MediaPlayer call the completion listener next;
            // the reset returns the player to idle so the next play can set a new source.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(listener);
            player.setDataSource(path);
            // prepare blocks until ready. On failure nothing plays and the completion listener is called.
            player.prepare();
            player.start(); // 开始播放
        } catch (Exception e) {
            if (listener != null) {
                listener.onCompletion(player);
            }
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;  // 暂停的标志位
        }
    }

    public static void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
