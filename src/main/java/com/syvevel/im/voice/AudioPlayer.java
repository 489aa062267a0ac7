/*
 * Plays audio files through one MediaPlayer shared by all callers, so starting a new clip stops
 * whatever was playing. play creates the player on first use and afterwards resets and reuses it;
 * release frees it, and the next play builds a fresh one. pause and resume track a paused flag, so
 * resume only restarts a player that pause stopped.
 */
package com.syvevel.im.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
	private  static  MediaPlayer player;
	private static boolean paused = false;

	public static void play(String path, MediaPlayer.OnCompletionListener listener) {

		if (player == null) {
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Resets the player on a playback error so it can accept a new data source.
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
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException, such as an unreadable path, reports completion to the listener;
			// the other exceptions are only printed.
			if (listener != null) {
				listener.onCompletion(player);
			}
		}
	}

	public static void pause() {
		if (player != null
				&& player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public static void resume() {
		if (player != null
				&& paused) {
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
