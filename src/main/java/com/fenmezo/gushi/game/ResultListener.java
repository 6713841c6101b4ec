/*
 * Callback that receives the integer outcome of a finished question view.
 */
package com.fenmezo.gushi.game;

public interface ResultListener {
    void onResult(int result);
}
