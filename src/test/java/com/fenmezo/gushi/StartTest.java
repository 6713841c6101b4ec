/*
 * Runs the splash screen three ways. With the base URL at a port where nothing answers, the intro
 * must start LoginActivity by itself within seven seconds of looper time and finish. A tap on skip
 * after half a second must go to login at once. With the test server reachable, an upgrade dialog
 * titled V1.1.0 must show, and the intro must then stay put.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.activity.SplashVideoActivity;

import app.core.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The intro, its skip button and the upgrade offer at start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

  @Test
  public void introEndsAtLoginByItself() {
    ApiClient.baseUrl = "http://127.0.0.1:9/"; // nothing answers: no upgrade to offer
    try {
      SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
      // Right after setup nothing has been started, so the hand-off below comes from time passing
      // and not from creation.
      assertEquals(null, next(splash));
      passTime(7000);
      assertEquals(LoginActivity.class.getName(), next(splash));
      assertTrue(splash.isFinishing());
    } finally {
      // The server address is restored even if an assertion above fails.
      ApiClient.baseUrl = server.url();
    }
  }

  @Test
  public void skipGoesToLoginAtOnce() {
    SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
    passTime(500);
    splash.findViewById(R.id.tv_skip).performClick();
    assertEquals(LoginActivity.class.getName(), next(splash));
  }

  @Test
  public void newerVersionOnServerShowsUpgradeDialog() {
    SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
    passTime(3000);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The dialog is an appcompat AlertDialog, so its title sits in appcompat's alertTitle view and
    // not in an app id.
    TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
    assertEquals("应用升级 V1.1.0", title.getText().toString());
    passTime(5000);
    // 3000 plus 5000 ms is 8000 ms of looper time, past the 7000 ms in which the intro hands off
    // by itself, so the hand-off is being held back.
    assertEquals(null, next(splash)); // the story waits for the answer
  }
}
