/*
 * TricksView calls onRelease with the release point and the dragged child.
 */
package com.fenmezo.gushi.game.tricks;

import android.view.View;

public interface TricksCallback {
    void onRelease(float x, float y, View view);
}
