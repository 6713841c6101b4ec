/*
 * Hosts a TricksGame view inside the flGroup RelativeLayout of the tricks_game layout, sized to
 * match its parent in both directions.
 */
package com.fenmezo.test;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.game.tricks.TricksGame;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;

public class TricksGameActivity extends BaseActivity {
    RelativeLayout gameContainer;

    @Override
    public void initView() {
        gameContainer = findViewById(R.id.flGroup);
        // FILL_PARENT is the older name for MATCH_PARENT, so the game fills the whole container.
        gameContainer.addView(new TricksGame(this), new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public int getLayoutId() {
        return R.layout.tricks_game;
    }
}
