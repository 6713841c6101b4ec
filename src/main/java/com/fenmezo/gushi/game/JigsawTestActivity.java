/*
 * Test screen that only sets a fixed layout resource as its content.
 */
package com.fenmezo.gushi.game;

import android.app.Activity;
import android.os.Bundle;

public class JigsawTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427512);
    }
}
