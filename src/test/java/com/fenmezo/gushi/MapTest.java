/*
 * Robolectric tests, run on a landscape 1280×720 dp screen, for HomeActivity's three land entries,
 * the island pager in LandActivity, and the poem maps in StudyMapActivity. openMap() goes from
 * home to the chosen map. For land types 1 and 3 it passes through LandActivity and taps an
 * island, while type 2 opens the map directly. item() and find() locate map items and their parts
 * by text, by the resource id a drawable came from, or by a LottieDrawable. Sessions are set up
 * through the server with login() or cleared with tourist().
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieDrawable;
import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.LandActivity;
import com.fenmezo.gushi.ui.activity.StudyMapActivity;
import com.fenmezo.gushi.ui.activity.WebActivity;
import com.fenmezo.gushi.ui.dialog.ErrorDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog2;
import com.fenmezo.gushi.ui.view.mapItem.BaseMapItemView;

import app.core.net.ApiClient;
import app.core.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Lands and poem maps, reached from HomeActivity, and the tourist's free poem. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MapTest extends ServerTest {

  /** The answer's data of a post that must succeed. */
  static JSONObject call(String path, Object... kv) {
    Object answer = post(path, kv);
    // Any answer that is not a JSONObject fails the test and names the path and the answer.
    if (!(answer instanceof JSONObject)) throw new AssertionError(path + ": " + answer);
    return (JSONObject) answer;
  }


  /** A user who has just signed up with an SMS code; the session holds the token. */
  static void login(String phone) {
    // Clears any earlier session first, so the code and login requests below are sent signed out.
    UserSessionManager.getInstance().updateUserInfo(new UserInfo());
    call("code/send", "mobile", phone, "type", 1);
    JSONObject user = call("login/login", "mobile", phone, "pwd", server.lastCode(phone), "type", 1)
        .getJSONObject("userInfo");
    UserInfo info = new UserInfo();
    info.setLogin(true);
    info.setToken(user.getString("token"));
    UserSessionManager.getInstance().updateUserInfo(info);
  }

  static void tourist() {
    // An empty UserInfo replaces the session, so the app runs without a login.
    UserSessionManager.getInstance().updateUserInfo(new UserInfo());
  }

  /** The activity that from has just started, built the way the system would. */
  static <T extends Activity> T follow(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  static void tap(View v) {
    long t = SystemClock.uptimeMillis();
    // Down and up at the same instant and point make a tap with no movement. It reaches the view's
    // touch handling, which performClick would skip.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  /** Home, then the land page (land types 1 and 3) and a tap on its island at index page, then the map. */
  static StudyMapActivity openMap(int landType, int page) {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // landType 1 opens the essential entry, 3 the expand entry, and any other value the poet
    // entry. Type 2 starts StudyMapActivity straight from home.
    home.findViewById(landType == 1 ? R.id.rl_essential : landType == 3 ? R.id.rl_expand : R.id.rl_poet).performClick();
    Activity from = home;
    if (landType != 2) {
      LandActivity land = follow(home, LandActivity.class);
      ViewPager pager = land.findViewById(R.id.vp_land);
      waitUntil(() -> pager.getAdapter() != null);
      // page is a child index of the pager, so it must be one of the pages the pager has laid out.
      tap(pager.getChildAt(page));
      from = land;
    }
    StudyMapActivity map = follow(from, StudyMapActivity.class);
    ViewGroup layout = map.findViewById(R.id.studyMapLayout);
    // The first map item of any kind shows that the map has been drawn.
    waitUntil(() -> item(layout, null) != null);
    passTime(200);
    return map;
  }

  /** The map item showing this title (null: any item). */
  static ViewGroup item(ViewGroup layout, String title) {
    for (int i = 0; i < layout.getChildCount(); i++) {
      View v = layout.getChildAt(i);
      // Only direct children of the layout are searched. The title itself may sit at any depth
      // inside the item.
      if (v instanceof BaseMapItemView && (title == null || find(v, title) != null)) return (ViewGroup) v;
    }
    return null;
  }

  /** The child showing this text, or the image made from this resource id, or a Lottie scene (LottieDrawable.class). */
  static View find(View v, Object what) {
    if (v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
    // For an ImageView both its image and its background are checked, and for other views only the
    // background.
    for (Drawable d : new Drawable[] {v instanceof ImageView ? ((ImageView) v).getDrawable() : null, v.getBackground()}) {
      // The Lottie marker matches by class. A resource id matches the id the shadow recorded when
      // the drawable was created, with Integer.equals on the boxed id.
      if (d != null && (what == LottieDrawable.class ? d instanceof LottieDrawable : what.equals(shadowOf(d).getCreatedFromResId()))) return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        // Depth-first search, returning the first match in child order.
        View found = find(((ViewGroup) v).getChildAt(i), what);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void browsePoemMap() {
    login("13900000001");
    StudyMapActivity map = openMap(1, 1);
    ViewGroup layout = map.findViewById(R.id.studyMapLayout);
    // An open poem shows a Lottie scene on a yellow base. A locked one shows a lock on a gray
    // base.
    ViewGroup open = item(layout, "静夜思"), locked = item(layout, "九月九日忆山东兄弟");
    assertNotNull(find(open, LottieDrawable.class));
    assertNotNull(find(open, R.mipmap.img_study_map_base_yellow));
    assertNotNull(find(locked, R.mipmap.img_study_map_lock));
    assertNotNull(find(locked, R.mipmap.img_study_map_base_gray));
    assertNotNull(find(map.getWindow().getDecorView(), "x0"));
    map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Intent back = shadowOf(map).getNextStartedActivity();
    assertEquals(LandActivity.class.getName(), back.getComponent().getClassName());
    // The island was tapped at page index 1, and going back asks LandActivity for cateId 2.
    // chooseThemeIsland shows index 0 giving cateId 1.
    assertEquals(2, back.getIntExtra("cateId", 0));

    // Land type 2 has no island step, so going back from its map returns to HomeActivity.
    StudyMapActivity poets = openMap(2, 0);
    layout = poets.findViewById(R.id.studyMapLayout);
    assertNotNull(find(item(layout, "李白"), LottieDrawable.class));
    assertNotNull(find(item(layout, "杜甫"), R.mipmap.img_study_map_lock));
    poets.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(HomeActivity.class.getName(), shadowOf(poets).getNextStartedActivity().getComponent().getClassName());

    layout = openMap(3, 0).findViewById(R.id.studyMapLayout);
    assertNotNull(find(item(layout, "游子吟"), LottieDrawable.class));
    assertNotNull(find(item(layout, "清明"), R.mipmap.img_study_map_lock));
  }

  @Test
  public void reviewCardAndStudyReport() throws InterruptedException {
    login("13900000002");
    // Marks poem 1 with progress 4 for this user before the map loads, so its item offers the
    // report and card icons.
    call("poetry/newset", "poetryId", 1, "progress", 4);
    StudyMapActivity map = openMap(1, 1);
    ViewGroup learned = item(map.findViewById(R.id.studyMapLayout), "静夜思");
    find(learned, R.mipmap.icon_study_report).performClick();
    WebActivity report = follow(map, WebActivity.class);
    // Only the start of the report URL is checked. The query string after it is not.
    assertTrue(shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(server.url() + "h5/report?"));
    find(learned, R.mipmap.img_study_map_flag).performClick();
    passTime(1000);
    Thread.sleep(800); // 地图项 800 ms 内只接受一次点击
    // The card is reached by a touch tap rather than performClick, as the map item reacts to
    // touches.
    tap(find(learned, R.mipmap.img_study_map_card));
    WebActivity card = follow(map, WebActivity.class);
    assertEquals(server.url() + "h5/card?poetryId=1", shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl());
  }

  @Test
  public void touristOpensOneFreePoem() {
    tourist();
    StudyMapActivity map = openMap(1, 1);
    ViewGroup free = item(map.findViewById(R.id.studyMapLayout), "静夜思");
    find(free, LottieDrawable.class).performClick();
    passTime(1000);
    assertEquals(View.VISIBLE, find(free, R.mipmap.img_study_map_card).getVisibility());
    // The poem a tourist opens is remembered under free_poetry_id.
    assertEquals(1, SpUtils.getDefault(map).getInt("free_poetry_id"));

    map = openMap(1, 2);
    ViewGroup other = item(map.findViewById(R.id.studyMapLayout), "春晓");
    find(other, LottieDrawable.class).performClick();
    // A different poem for the same tourist brings up ShareDialog2 instead, and its card stays
    // hidden.
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2);
    passTime(1000);
    assertEquals(View.INVISIBLE, find(other, R.mipmap.img_study_map_card).getVisibility());
  }

  @Test
  public void failedLandLoadShowsRetryDialog() {
    tourist();
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    passTime(500);
    // Port 1 on localhost refuses the connection, so loading the lands fails and the error dialog
    // appears.
    ApiClient.baseUrl = "http://127.0.0.1:1/"; // nothing listens there
    home.findViewById(R.id.rl_essential).performClick();
    LandActivity land = follow(home, LandActivity.class);
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
    ErrorDialog retry = (ErrorDialog) ShadowDialog.getLatestDialog();
    assertEquals("加载失败，请刷新重试哦！", ((TextView) retry.findViewById(R.id.dialog_title)).getText().toString());
    // The address is restored before the retry tap, so the second load reaches the test server.
    ApiClient.baseUrl = server.url();
    retry.findViewById(R.id.iv_error_icon).performClick();
    ViewPager pager = land.findViewById(R.id.vp_land);
    waitUntil(() -> pager.getAdapter() != null);
  }

  @Test
  public void chooseThemeIsland() {
    tourist();
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.rl_essential).performClick();
    LandActivity land = follow(home, LandActivity.class);
    ViewPager pager = land.findViewById(R.id.vp_land);
    waitUntil(() -> pager.getAdapter() != null);
    // A tourist sees seven islands in the essential land. The logged-in user below sees five in
    // the expand land.
    assertEquals(7, pager.getAdapter().getCount());
    assertNotNull(find(pager.getChildAt(0), LottieDrawable.class));
    tap(pager.getChildAt(0));
    Intent map = shadowOf(land).getNextStartedActivity();
    assertEquals(StudyMapActivity.class.getName(), map.getComponent().getClassName());
    assertEquals(1, map.getIntExtra("cateId", 0));
    assertEquals(1, map.getIntExtra("landType", 0));
    // The map is told that the user is a tourist, along with the category and land type of the
    // tapped island.
    assertTrue(map.getBooleanExtra("tourist", false));
    land.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(HomeActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());

    login("13900000003");
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.rl_expand).performClick();
    ViewPager expand = follow(home, LandActivity.class).findViewById(R.id.vp_land);
    waitUntil(() -> expand.getAdapter() != null);
    assertEquals(5, expand.getAdapter().getCount());
  }
}
