/*
 * Callback that receives the point of a shot, in game-view pixels.
 */
package com.fenmezo.gushi.game.cannon;

public interface ShotListener {

    void onShot(int x, int y);

}
