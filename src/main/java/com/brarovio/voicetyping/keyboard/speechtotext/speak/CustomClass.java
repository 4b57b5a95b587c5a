package com.brarovio.voicetyping.keyboard.speechtotext.speak;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the spoken form of a text from the address that the translation service gives for it.
 */
public class CustomClass {
    /**
     * There is one shared player, so a new request replaces whatever is playing.
     */
    private static CustomClass instance;
    final MediaPlayer player = new MediaPlayer();

    /**
     * The context is not kept; the single instance is made on the first call.
     */
    public static synchronized CustomClass getInstance(Context context) {
        if (instance == null) {
            instance = new CustomClass();
        }
        return instance;
    }

    /**
     * Runs off the main thread: prepare() waits for the address to load.
     */
    public synchronized void speak(String url) {
        try {
            // reset() returns the player to idle, which setDataSource needs after an earlier play.
            player.reset();
            player.setDataSource(url);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure, such as an unreachable address, is logged and nothing plays.
            Log.e("CustomClass", "Cannot play " + url, e);
        }
    }
}
