/*
 * Sets a fixed layout resource as the content and looks up the CannonView with id cannon from it.
 */
package com.fenmezo.gushi.game;

import android.app.Activity;
import android.os.Bundle;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.game.cannon.CannonView;

public class CannonTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427511);
        final CannonView cannonView = findViewById(R.id.cannon);
    }
}
