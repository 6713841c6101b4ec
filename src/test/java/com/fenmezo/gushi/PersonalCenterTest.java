/*
 * Drives the personal centre's study report, settings and about tabs against the test server. A
 * local login posts the seeded credentials and copies the token, phone and report URL into the
 * session, as the app's login does. The centre can then be built already signed in. Each test
 * opens one tab, performs taps, and checks started intents, toasts, WebView loads, overlay windows
 * or audio player state. Where the app keeps static state, such as preference instances or the
 * AudioManager singleton, that state is reset by reflection first.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.collection.SimpleArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.bean.response.UserBean;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.PersonalCenterActivity;
import com.fenmezo.gushi.ui.activity.WebActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.soldador.manager.AudioManager;

import app.core.net.RequestParams;
import app.core.util.Md5Util;
import app.core.util.SpUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The study report, settings and about tabs of the personal center. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends ServerTest {

  /** Posts as the app does and waits for the answer's data. */
  private static <T> T call(String path, RequestParams params, Class<T> clazz) {
    // The answer helper returns either the data or something else on failure. Anything that is not
    // of the expected class fails the test and shows the path and answer.
    Object answer = answer(path, params, clazz);
    if (!clazz.isInstance(answer)) throw new AssertionError(path + ": " + answer);
    return clazz.cast(answer);
  }


  /** Signs the seeded user in with the password and keeps the session as login does. */
  static void login() {
    RequestParams params = new RequestParams();
    params.put("mobile", "13800138000");
    // The password is sent as its MD5 hash, with login type 2.
    params.put("pwd", Md5Util.md5("123456"));
    params.put("type", 2);
    UserBean.UserInfoBean user = call("login/login", params, UserBean.class).getUserInfo();
    // Only the token, phone, report URL and the logged-in flag are kept; other fields of the
    // answer are not copied into the session.
    UserInfo info = new UserInfo();
    info.setToken(user.getToken());
    info.setPhone(user.getTel());
    info.setReportUrl(user.getReportUrl());
    info.setLogin(true);
    UserSessionManager.getInstance().updateUserInfo(info);
  }

  private static ActivityController<PersonalCenterActivity> openTab(int tab) {
    login();
    // The login runs before the activity is built, so the screen starts with a signed-in session.
    ActivityController<PersonalCenterActivity> center = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
    center.get().findViewById(tab).performClick();
    passTime(200);
    return center;
  }

  @Test
  public void studyReportOpensPoemCard() {
    PersonalCenterActivity center = openTab(R.id.userInfoTab1).get();
    RequestParams studied = new RequestParams();
    studied.put("poetryId", 1);
    studied.put("progress", 2);
    // Progress is saved while tab 1 is shown, so the report tab opened next loads a page that
    // already includes it.
    call("poetry/newset", studied, JSONObject.class);
    center.findViewById(R.id.userInfoTab2).performClick();
    passTime(200);

    WebView report = center.findViewById(R.id.webview);
    String url = UserSessionManager.getInstance().getReportUrl();
    assertEquals(url, shadowOf(report).getLastLoadedUrl());
    String html = WebTest.page(url);
    // Progress 2 on poem 1 appears in the report as 2 of 4.
    assertTrue(html.contains("《静夜思》</a> 完成 2/4"));
    // Triggering the page's openWebView action opens a WebActivity for that poem's card page on
    // the server.
    WebTest.tap(report, html, "openWebView");
    Intent card = shadowOf(center).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), card.getComponent().getClassName());
    assertEquals(server.url() + "h5/card?poetryId=1", card.getStringExtra("url"));
  }

  @Test
  public void settingsFeedbackMarketCacheAndEyeMask() {
    // SpUtils keeps the preferences of the JVM's first application; App reads this test's own
    ReflectionHelpers.<SimpleArrayMap<?, ?>>getStaticField(SpUtils.class, "instances").clear();
    ActivityController<PersonalCenterActivity> screen = openTab(R.id.userInfoTab5);
    PersonalCenterActivity center = screen.get();
    center.findViewById(R.id.feed_back_layout).performClick();
    Dialog input = ShadowDialog.getLatestDialog();
    input.findViewById(R.id.iv_submit).performClick();
    // The empty input fails the local length check at once, so the toast is already there without
    // waiting.
    assertEquals("内容不能少于4个字", ShadowToast.getTextOfLatestToast());
    ((EditText) input.findViewById(R.id.et_input)).setText("    ");
    input.findViewById(R.id.iv_submit).performClick();
    // Four spaces pass the four-character check, but a different message arrives later, so the
    // test waits for it.
    waitUntil(() -> "请先写下你的意见".equals(toast()));
    ((EditText) input.findViewById(R.id.et_input)).setText("希望多一些李白的诗");
    input.findViewById(R.id.iv_submit).performClick();
    waitUntil(() -> "提交成功！感谢您的反馈建议！".equals(ShadowToast.getTextOfLatestToast()));
    // The server stores feedback with a tab before the text, and the stored entry ends with what
    // was typed.
    assertTrue(server.feedback().get(0).endsWith("\t希望多一些李白的诗"));
    // The dialog stays open for a while after success and is closed within three seconds.
    passTime(3000);
    assertFalse(input.isShowing());

    center.findViewById(R.id.share_layout).performClick();
    assertEquals("market://details?id=com.fenmezo.gushi", shadowOf(center).getNextStartedActivity().getDataString());

    File cached = new File(center.getCacheDir(), "cover.png");
    // A directory, not a file, is made under the name cover.png; clearing the cache must remove it
    // as well.
    assertTrue(cached.mkdirs());
    center.findViewById(R.id.clear_cache_layout).performClick();
    passTime(1000);
    assertEquals("清除成功", toast());
    assertFalse(cached.exists());

    View eye = center.findViewById(R.id.eye_screen_switch);
    eye.performClick();
    // Without overlay permission, the switch opens the system overlay settings and stays off.
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(center).getNextStartedActivity().getAction());
    assertFalse(eye.isSelected());
    ShadowSettings.setCanDrawOverlays(true);
    eye.performClick();
    assertTrue(eye.isSelected());
    assertTrue(masked(center));
    // Moving the activity to the background removes the overlay, and start puts it back while the
    // switch is on.
    screen.pause().stop(); // the app goes to the background and comes back
    assertFalse(masked(center));
    screen.start();
    assertTrue(masked(center));
    eye.performClick();
    assertFalse(masked(center));
    assertFalse(eye.isSelected());
  }

  /** Whether the eye-protection overlay window is on the screen. */
  private static boolean masked(Context context) {
    // Overlay windows are added through the application's window manager, so that is the one whose
    // shadow lists the views.
    WindowManager windows = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
      // A view counts only when its layout type is TYPE_APPLICATION_OVERLAY; ordinary windows of
      // the activity are skipped.
      if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) return true;
    }
    return false;
  }

  @Test
  public void soundSwitchesAreReadByAudioManager() {
    PersonalCenterActivity center = openTab(R.id.userInfoTab5).get();
    ReflectionHelpers.setStaticField(AudioManager.class, "instance", null); // as in a fresh process
    AudioManager.init(center.getApplicationContext());
    AudioManager audio = AudioManager.getInstance();
    // The effect player is read from its private field so its play state can be checked directly.
    SimpleExoPlayer effects = ReflectionHelpers.getField(audio, "effectPlayer");
    // The first pair of clicks turns both switches off, so the manager plays no background music
    // and leaves the effect player paused.
    center.findViewById(R.id.bg_music_switch).performClick();
    center.findViewById(R.id.music_switch).performClick();
    audio.playBgm("test", AudioManager.Effects.GAME_END_BGM);
    audio.playEffect(AudioManager.Effects.BUTTON);
    assertEquals(null, ReflectionHelpers.getField(audio, "currentBgm"));
    assertFalse(effects.getPlayWhenReady());

    // A second pair of clicks turns both switches back on, and the same calls now take effect.
    center.findViewById(R.id.bg_music_switch).performClick();
    center.findViewById(R.id.music_switch).performClick();
    audio.playBgm("test", AudioManager.Effects.GAME_END_BGM);
    audio.playEffect(AudioManager.Effects.BUTTON);
    assertEquals(AudioManager.Effects.GAME_END_BGM, ReflectionHelpers.getField(audio, "currentBgm"));
    assertTrue(effects.getPlayWhenReady());
    // Stopped with the same tag and track so the music does not carry into later tests.
    audio.stopBgm("test", AudioManager.Effects.GAME_END_BGM);
  }

  @Test
  public void aboutPageComesFromServer() {
    PersonalCenterActivity center = openTab(R.id.userInfoTab6).get();
    WebView about = center.findViewById(R.id.web_view);
    String url = server.url() + "static/about.html";
    assertEquals(url, shadowOf(about).getLastLoadedUrl());
    WebTest.tap(about, WebTest.page(url), "common");
    // Triggering the page's common action, then reading the showInfo answer, gives the platform as
    // android.
    assertEquals("android", WebTest.answer(about, "showInfo").getString("os"));
  }
}
