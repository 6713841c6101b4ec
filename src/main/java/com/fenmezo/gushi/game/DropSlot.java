/*
 * Holds a drag start position; equality compares only left and top, which DragViewGroup's list
 * lookups rely on.
 */
package com.fenmezo.gushi.game;

/**
 * 功能：放置板槽
 */
public class DropSlot {

    public int left;

    public int top;

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        DropSlot slot = (DropSlot) o;
        return slot.left == left && slot.top == top;
    }

}
