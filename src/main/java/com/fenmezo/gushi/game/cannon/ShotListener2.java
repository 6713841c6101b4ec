package com.fenmezo.gushi.game.cannon;

/**
 * DraftingArea2 calls isWithin with min 0 and the current angle as max.
 */
public interface ShotListener2 {
    boolean isWithin(float x, float min, float max);
}
