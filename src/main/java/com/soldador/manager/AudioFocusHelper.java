/*
 * Lazily created singleton that requests and releases transient audio focus on the music stream
 * through the system AudioManager. requestFocus creates the AudioManager on first use, so
 * abandonFocus has an effect only after a request has been made. Both calls pass the same
 * listener, so the system can match the release to the request.
 */
package com.soldador.manager;

import android.content.Context;
import android.os.Build;

import com.fenmezo.gushi.config.App;

/**
 * 音频焦点帮助类
 */

public class AudioFocusHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AudioFocusHelper instance;

    private AudioFocusHelper() {}

    public static AudioFocusHelper getInstance() {
        if (instance == null) {
            synchronized (AudioFocusHelper.class) {
                if (instance == null) {
                    instance = new AudioFocusHelper();
                }
            }
        }
        return instance;
    }

    private android.media.AudioManager audioManager;

    /**
     * 获取音频焦点
     */
    public int requestFocus() {
        // Below API 8 it returns AUDIOFOCUS_NONE without touching the AudioManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return android.media.AudioManager.AUDIOFOCUS_NONE;
        }
        if (audioManager == null) {
            audioManager = (android.media.AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager.requestAudioFocus(focusListener,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 放弃音频焦点
     */
    public void abandonFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    private android.media.AudioManager.OnAudioFocusChangeListener focusListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
}
