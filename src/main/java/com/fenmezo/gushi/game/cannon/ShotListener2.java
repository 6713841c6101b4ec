package com.fenmezo.gushi.game.cannon;

/**
 * DraftingArea2 calls isWithin with the aim line's x at y 0 and the current aim angle.
 */
public interface ShotListener2 {
    boolean isWithin(float x, float y, float angle);
}
