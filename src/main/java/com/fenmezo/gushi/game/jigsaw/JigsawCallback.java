/*
 * JigsawView calls onDrop with the release point and the dropped child.
 */
package com.fenmezo.gushi.game.jigsaw;

import android.view.View;

public interface JigsawCallback {
    void onStart();
    @Deprecated
    void onDrop(int x, int y, View view);

    void onMatch(int index);
}
