/*
 * Player view contract with separate flags for playing and muted.
 */
package com.fenmezo.gushi.ui.iview;

public interface PlayerView2 extends BaseView {
    void setPlaying(boolean isPlaying);
    void setMuted(boolean isMuted);
}
