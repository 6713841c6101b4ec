/*
 * Hosts a screen of buttons leading to login, study and test screens. Each button is handled by a
 * public method taking a View, the form used for click handlers named in a layout.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.view.PercentCircle;
import com.fenmezo.gushi.ui.view.ShadowView;
import com.fenmezo.test.TestRecordMp3Activity;

public class SplashActivity extends BaseActivity {
  @Override
  public int getLayoutId() {
    return 2131427373;
  }

  @Override
  public void initView() {

    PercentCircle circle = findViewById(R.id.circle);
  }

  ShadowView shadowView;

  /**
   * Removes shadowView from the content view.
   */
  public void web(View v) {
    ViewGroup parent = (ViewGroup) getContentView();
    parent.removeView(shadowView);
  }

  /**
   * Only login finishes this screen. The other handlers open screens on top, so back returns here.
   */
  public void login(View v) {
    Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
    finish();
  }

  public void cannon(View v) {
    Intent intent = new Intent(this, TestRecordMp3Activity.class);
    startActivity(intent);
  }

  public void jigsaw(View v) {
    Intent intent = new Intent(this, StudyPoemActivity.class);
    startActivity(intent);
  }

  public void viewtest(View v) {
    showMessageDialog("", Color.RED, Color.BLACK, Color.BLACK, Color.GREEN);
  }
}
