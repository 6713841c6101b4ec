/*
 * Test screen for the cannon view: a button sets the barrel angle to 20 degrees, and every key
 * press raises a running total by 20 and passes it on as the angle. The SurfaceHolder callbacks
 * are left empty.
 */
package com.fenmezo.gushi.game.cannon;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;

public class CannonActivity extends BaseActivity implements SurfaceHolder.Callback {
    private CannonView cannonView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cannon;
    }

    int power;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The total builds up across presses and is never reset, so three presses give 60; the key
        // code is ignored.
        power += 20;
        cannonView.setAngle(power);
        // Returning true marks every key as handled, so the default key handling does not run.
        return true;
    }

    @Override
    public void initView() {
        cannonView = findViewById(R.id.cannon);
        Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cannonView.setAngle(20);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
