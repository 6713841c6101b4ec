/*
 * PlayerView that adds its own full-size ControlView child when constructed and returns it from
 * getControlView. The ControlView starts empty and visible, and hide takes it out of layout with
 * GONE.
 */
package com.alsavio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * PlayerView，另外把控制层交给调用方（PlayerView 自己不公开它）。
 */
public class CustomPlayerView extends PlayerView {
  private final ControlView controlView;

  public CustomPlayerView(Context context) {
    this(context, null);
  }

  public CustomPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    controlView = new ControlView(context);
    // Added after PlayerView's own children, so it is drawn above them and fills the view.
    addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public ControlView getControlView() {
    return controlView;
  }

  /** 盖在画面上的控制层 */
  public static class ControlView extends FrameLayout {
    /**
     * Package-private, so only CustomPlayerView in this package creates instances.
     */
    ControlView(Context context) {
      super(context);
    }

    public void hide() {
      setVisibility(GONE);
    }
  }
}
