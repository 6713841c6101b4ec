/*
 * Integer rectangle in view pixels that aiming tests hits against.
 */
package com.fenmezo.gushi.game.cannon;

public class OptionBounds {
    public int top;
    public int left;
    public int bottom;
    public int right;
}
