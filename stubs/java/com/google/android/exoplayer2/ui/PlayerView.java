// Stand-in for ExoPlayer 2.9's PlayerView: a plain FrameLayout that keeps the player and the
// settings it is given; nothing is drawn and there is no controller to show or hide.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
  private Player player;
  private boolean useController = true;
  private int resizeMode;

  public PlayerView(Context context) {
    this(context, null);
  }

  public PlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPlayer(Player player) {
    this.player = player;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
  }

  public void hideController() {
  }

  public void setResizeMode(int resizeMode) {
    this.resizeMode = resizeMode;
  }
}
