package com.syvevel.im.Presenter.chat;

import com.syvevel.im.voice.AudioPlayer;

/**
 * Voice playback of the chat screen: release stops the player and frees it.
 */
public class AudioHelper {

    public void release() {
        AudioPlayer.release();
    }
}
