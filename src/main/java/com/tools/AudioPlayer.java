package com.tools;

import android.content.Context;

/**
 * The application's audio player, which YjbApplication keeps for the app's life (getPlayer()).
 * The sound itself plays through the shared player of com.syvevel.im.voice.AudioPlayer.
 */
public class AudioPlayer {

    private final Context context;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }
}
