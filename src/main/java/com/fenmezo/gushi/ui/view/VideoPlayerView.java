package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayerView extends PlayerView implements VideoListener{
    private SimpleExoPlayer player;
    private Condition condition;
    private Lock lock;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new DefaultExtractorsFactory();
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    /**
     * Throws NullPointerException while player is unassigned, since nothing in this class sets it.
     */
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Both listener callbacks do nothing.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }
}
