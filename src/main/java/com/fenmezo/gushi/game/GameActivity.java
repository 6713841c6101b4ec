/*
 * Hosts the jigsaw game screen: initView looks up the views, and the close button finishes the
 * activity. The JigsawGame is built on the first window focus, once the title has been laid out,
 * and is added at full size to the root container.
 */
package com.fenmezo.gushi.game;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.game.jigsaw.JigsawGame;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;

public class GameActivity extends BaseActivity implements View.OnClickListener {
    TextView title;
    RelativeLayout gameContainer;
    private JigsawGame jigsaw;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only once. Waiting for focus means the title's position and height are measured;
        // the game starts 30 px below the title's bottom, at the title's left edge.
        if (hasFocus && jigsaw == null) {
            jigsaw = new JigsawGame(this, (int) title.getY() + title.getHeight() + 30, (int) title.getX());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gameContainer.addView(jigsaw, params);
        }
    }

    @Override
    public void initView() {
        ImageView raw = findViewById(R.id.raw);
        ImageView winner = findViewById(R.id.close);
        ImageView restart = findViewById(R.id.restart);
        title = findViewById(R.id.title);
        winner.setOnClickListener(this);
        gameContainer = findViewById(R.id.root);
    }

    @Override
    public int getLayoutId() {
        return 2131427359;
    }
}
