/*
 * Robolectric tests of the home screen and what it leads to: sign-in, search, the operations
 * banner's purchase, invite and lucky draw, app rating, background music and the back key. They
 * run against the test server inherited from ServerTest. Each test starts as a tourist because
 * asTourist resets the UserSessionManager singleton, and tests that need a user call login, which
 * registers a new phone through the app's own LoginRequest. The helpers wait for a dialog of a
 * given type to be newest and showing, find toasts whether they use a custom view or plain text,
 * and reach a banner page by paging its ViewPager. Private state of AudioManager and PlatformSdk
 * is read through reflection.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.presenter.HomePresenter;
import com.fenmezo.gushi.presenter.LoginRequest;
import com.fenmezo.gushi.presenter.PayPresenter;
import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.LandActivity;
import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.activity.SearchActivity;
import com.fenmezo.gushi.ui.activity.StudyMapActivity;
import com.fenmezo.gushi.ui.dialog.CopyDialog;
import com.fenmezo.gushi.ui.dialog.InviteDialog;
import com.fenmezo.gushi.ui.dialog.LotteryDialog;
import com.fenmezo.gushi.ui.dialog.PaymentWaitDialog;
import com.fenmezo.gushi.ui.dialog.ProductInfoDialog2;
import com.fenmezo.gushi.ui.dialog.PurchaseDialog;
import com.fenmezo.gushi.ui.dialog.RatingDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog2;
import com.fenmezo.gushi.ui.dialog.SignInDialog;
import com.fenmezo.gushi.ui.iview.RegruleView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.soldador.manager.ActManager;
import com.soldador.manager.AudioManager;
import com.wys.cp.PlatformSdk;

import app.core.util.SpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen and what it opens, for a user or a tourist. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {
  /**
   * Counter behind login's phone numbers. It is static so it keeps counting across every test in
   * the class, and each login registers a phone the server has not seen.
   */
  private static int phones;

  @Before
  public void asTourist() {
    // Runs before each test, so home() sees a tourist unless the test calls login first.
    UserSessionManager.getInstance().updateUserInfo(new UserInfo());
  }

  /** A listener that does nothing. */
  @SuppressWarnings("unchecked")
  private static <T> T quiet(Class<T> type) {
    // The handler answers null to every call, so each method on the proxy does nothing; a method
    // with a primitive return type would throw NullPointerException when called.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
  }

  /** Logs a new phone in (registers it) through the app's LoginRequest and session. */
  private static String login() {
    // Increments before formatting into four digits, so the first login uses 13912340001, the
    // second 13912340002, and so on.
    String phone = String.format("1391234%04d", ++phones);
    // The view gets the silent proxy, so the request's callbacks are ignored; the test watches the
    // server's code record and the session instead.
    LoginRequest request = new LoginRequest(quiet(RegruleView.class));
    request.sendCode(phone);
    waitUntil(() -> server.lastCode(phone) != null);
    // Logs in with the code the server recorded; the next wait ends when the session singleton
    // reports a login.
    request.loginWithUnionId(phone, server.lastCode(phone), "");
    waitUntil(() -> UserSessionManager.getInstance().isLogin());
    return phone;
  }

  private static HomeActivity home() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // The progress text is filled from a server reply, so tests read home's texts only after it is
    // non-empty.
    waitUntil(() -> text(home, R.id.tv_progress).length() > 0);
    return home;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Dialog> T dialog(Class<T> type) {
    // Checking isShowing as well skips an older dialog of the same type that is still the newest
    // but already dismissed; the unchecked cast is backed by the isInstance test.
    waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    return (T) ShadowDialog.getLatestDialog();
  }

  private static boolean toasted(String message) {
    for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
      // Custom toasts carry their text in a view with id message. A text-only toast has no view
      // and is skipped here, then caught by ShadowToast.showedToast below.
      TextView view = toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
      if (view != null && message.contentEquals(view.getText())) return true;
    }
    return ShadowToast.showedToast(message);
  }

  /** Opens the operations banner from its home button and taps page `page` (seed: buy, invite, lottery). */
  private static void operate(HomeActivity home, int page) {
    // The banner button only becomes visible after home has loaded, so the click waits for it.
    waitUntil(() -> home.findViewById(R.id.fl_lottery).getVisibility() == View.VISIBLE);
    home.findViewById(R.id.fl_lottery).performClick();
    ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.home_operate_viewpager);
    pager.setCurrentItem(page + 1, false); // one copy of the last page stands before the first
    passTime(100);
    // The page on screen is the child whose left edge equals the pager's scroll offset, and only
    // its first child is clicked. For page 1 (the invite), the pager is set to item 2.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View item = pager.getChildAt(i);
      if (item.getLeft() == pager.getScrollX()) ((ViewGroup) item).getChildAt(0).performClick();
    }
  }

  @Test
  public void homeOverview() {
    HomeActivity home = home();
    assertEquals("天真无邪小诗仙", text(home, R.id.tv_name));
    assertEquals("古诗学习总进度 0%", text(home, R.id.tv_progress));
    assertEquals("0/11", text(home, R.id.tv_essential_title));
    assertEquals(3, ((ViewFlipper) home.findViewById(R.id.vf_notice)).getChildCount());
    // The mascot picture arrives after the texts, so its drawable is awaited separately.
    waitUntil(() -> ((ImageView) home.findViewById(R.id.iv_xiaoshixian)).getDrawable() != null);

    home.findViewById(R.id.rl_listen).performClick(); // a tourist is asked to log in
    assertTrue(dialog(ShareDialog2.class).isShowing());
    // next(home) being null shows that the login prompt started no activity.
    assertNull(next(home));
    home.findViewById(R.id.rl_essential).performClick(); // open to tourists
    Intent land = shadowOf(home).getNextStartedActivity();
    assertEquals(LandActivity.class.getName(), land.getComponent().getClassName());
    assertTrue(land.getBooleanExtra("tourist", false));
    home.findViewById(R.id.rl_carnival).performClick();
    assertTrue(toasted("努力施工中，敬请期待哦～"));
  }

  @Test
  public void dailySignIn() {
    login();
    HomeActivity home = home();
    home.findViewById(R.id.fl_sign_in).performClick();
    SignInDialog signIn = dialog(SignInDialog.class);
    ViewGroup days = signIn.findViewById(R.id.ll_days);
    assertEquals(7, days.getChildCount());
    // Seven day items, and the first has no check mark before signing in.
    assertEquals(View.GONE, days.getChildAt(0).findViewById(R.id.signin_day_item_check_icon).getVisibility());

    signIn.findViewById(R.id.btn_sign_in).performClick();
    // The button is disabled once the sign-in is accepted, which is the point at which the streak
    // text is read.
    waitUntil(() -> !signIn.findViewById(R.id.btn_sign_in).isEnabled());
    assertEquals("已连续签到1天", ((TextView) signIn.findViewById(R.id.tv_days)).getText().toString());
    assertEquals(View.VISIBLE, days.getChildAt(0).findViewById(R.id.signin_day_item_check_icon).getVisibility());
  }

  @Test
  public void signInOnlyOnceADay() {
    login();
    HomeActivity home = home();
    // A second HomePresenter on the same activity calls createSignIn directly; a second call on
    // the same day must end in the already-signed-in toast.
    HomePresenter presenter = new HomePresenter(home);
    presenter.createSignIn();
    waitUntil(() -> dialog(SignInDialog.class) != null);
    presenter.createSignIn();
    waitUntil(() -> toasted("今天已经签到过了，明天再来吧"));
    home.findViewById(R.id.fl_sign_in).performClick();
    passTime(500);
    // Opening the dialog from home afterwards still shows a one-day streak, so the refused attempt
    // added nothing.
    assertEquals("已连续签到1天", ((TextView) dialog(SignInDialog.class).findViewById(R.id.tv_days)).getText().toString());
  }

  @Test
  public void searchPoems() {
    login();
    HomeActivity home = home();
    home.findViewById(R.id.fl_search).performClick();
    Intent intent = shadowOf(home).getNextStartedActivity();
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

    // Searching with an empty keyword is refused with a toast.
    search.findViewById(R.id.tv_activity_search_search).performClick();
    assertTrue(toasted("请输入要搜索的关键字"));

    ((EditText) search.findViewById(R.id.et_activity_search_keyword)).setText("静夜思");
    search.findViewById(R.id.tv_activity_search_search).performClick();
    RecyclerView list = search.findViewById(R.id.xr_activity_search_result);
    // The test server's seed gives two results for this title; the wait covers the request.
    waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    passTime(100);
    assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
    // The second result starts StudyMapActivity with landType 1, cateId 2 and poetryId 1 as
    // extras.
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent map = shadowOf(search).getNextStartedActivity();
    assertEquals(StudyMapActivity.class.getName(), map.getComponent().getClassName());
    assertEquals(1, map.getIntExtra("landType", 0));
    assertEquals(2, map.getIntExtra("cateId", 0));
    assertEquals(1, map.getIntExtra("poetryId", 0));
  }

  @Test
  public void bannerBuyPackageStaysUnpaid() {
    String phone = login();
    HomeActivity home = home();
    operate(home, 0);
    // Page 0 of the banner is the product; its action button leads to PurchaseDialog priced at
    // 68.00.
    dialog(ProductInfoDialog2.class).findViewById(R.id.product_info_action_btn).performClick();
    PurchaseDialog purchase = dialog(PurchaseDialog.class);
    assertEquals("¥ 68.00", ((TextView) purchase.findViewById(R.id.tv_price)).getText().toString());
    // The Alipay option does not complete here, so the app toasts an unfinished payment, and four
    // seconds later no PaymentWaitDialog remains.
    purchase.findViewById(R.id.ll_pay_alipay).performClick();
    waitUntil(() -> toasted("支付未完成"));
    passTime(4000);
    assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentWaitDialog);
    assertFalse(toasted("购买成功！必备古诗80首已全部解锁"));

    // the order the server made is never confirmed, even when the app asks as after a vendor success
    assertEquals(1, server.orders(phone).size());
    // The one order the server recorded for this phone is passed to loadOrder with the price
    // string; ActManager gets a silent callback.
    new PayPresenter(new ActManager(home, quiet(ActManager.ActCallback.class))).loadOrder(server.orders(phone).get(0), "68.00");
    waitUntil(() -> toasted("订单还未支付成功"));
    assertFalse(toasted("购买成功！必备古诗80首已全部解锁"));
  }

  @Test
  public void bannerInvite() {
    login();
    HomeActivity home = home();
    operate(home, 1);
    InviteDialog invite = dialog(InviteDialog.class);
    // The invite code must start with SC, and copying must put exactly that text first on the
    // clipboard.
    String code = ((TextView) invite.findViewById(R.id.tv_code)).getText().toString();
    assertTrue(code.startsWith("SC"));
    invite.findViewById(R.id.btn_copy).performClick();
    ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void bannerLuckyDraw() {
    login();
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    ShadowSensorManager shadowSensors = shadowOf(sensors);
    // The accelerometer is added before home() is built, so it is already present when the lottery
    // dialog looks for sensors.
    shadowSensors.addSensor(accelerometer);
    HomeActivity home = home();
    operate(home, 2);
    LotteryDialog lottery = dialog(LotteryDialog.class);
    lottery.findViewById(R.id.lottery_rule).performClick(); // the prize pool
    for (float x : new float[] {0, 40, -40}) { // a shake: readings at least 0.2 s apart
      // Each reading sets x and y to the same value with gravity on z; the readings swing from 0
      // to 40 to -40, one second apart through passTime.
      shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
          .setValues(new float[] {x, x, 9.8f}).build());
      passTime(1000);
    }
    passTime(4000); // the draw, then its prize for three seconds
    assertTrue(((TextView) lottery.findViewById(R.id.lottery_result_text)).getText().length() > 0);
    passTime(3000);
    CopyDialog copy = dialog(CopyDialog.class);
    String redeem = ((TextView) copy.findViewById(R.id.tv_context)).getText().toString();
    // After the prize shows, a CopyDialog holds a redeem code that starts with CJ.
    assertTrue(redeem.startsWith("CJ"));

    copy.findViewById(R.id.tv_close).performClick(); // the draw happens once: next time only the code
    operate(home, 2);
    CopyDialog again = dialog(CopyDialog.class);
    // Opening the draw page again skips the draw and shows the same code.
    assertEquals(redeem, ((TextView) again.findViewById(R.id.tv_context)).getText().toString());
  }

  @Test
  public void rateTheApp() {
    String phone = login();
    SpUtils sp = SpUtils.getDefault(RuntimeEnvironment.getApplication());
    // Three visits and a finished video are stored for this phone; the per-phone keys end with the
    // logged-in phone number.
    sp.putInt2("sp_app_visit_time", 3);
    sp.putBoolean2("sp_isFinsh_watch_video_" + phone, true);
    Robolectric.buildActivity(LoginActivity.class).setup();
    assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog); // not every star yet
    sp.putBoolean2("sp_isGetAllStar_" + phone, true);
    // With every star marked as well, a fresh LoginActivity shows RatingDialog, and its rate
    // button opens the store page for this package.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    dialog(RatingDialog.class).findViewById(R.id.btn_rate).performClick();
    Intent market = shadowOf(login).getNextStartedActivity();
    assertEquals("market://details?id=com.fenmezo.gushi", market.getDataString());
  }

  @Test
  public void backgroundMusic() throws Exception {
    Field field = AudioManager.class.getDeclaredField("bgmPlayer");
    field.setAccessible(true);
    // The private bgmPlayer is read by reflection from the singleton. Its playWhenReady flag
    // follows the resume and pause of the screen in front.
    SimpleExoPlayer bgm = (SimpleExoPlayer) field.get(AudioManager.getInstance());
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    assertTrue(bgm.getPlayWhenReady());
    home.pause();
    assertFalse(bgm.getPlayWhenReady());
    ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
    // A second screen resuming turns the music back on, so the flag follows whichever screen is in
    // front, not home alone.
    assertTrue(bgm.getPlayWhenReady());
    search.pause();
    assertFalse(bgm.getPlayWhenReady());
  }

  @Test
  public void analyticsAndPushAtStart() throws Exception {
    Field kept = PlatformSdk.class.getDeclaredField("events");
    kept.setAccessible(true);
    StringBuilder events = new StringBuilder();
    // Each kept event is a Map.Entry whose key is appended with a space, so "activate start"
    // matches only if those two keys were recorded one right after the other.
    for (Object e : (List<?>) kept.get(PlatformSdk.getInstance())) events.append(((Map.Entry<?, ?>) e).getKey()).append(' ');
    assertTrue(events.toString().contains("activate start"));
  }

  @Test
  public void backKeyAsksBeforeLeaving() {
    HomeActivity home = home();
    // Back is sent as a key-down event; home answers with the exit AlertDialog, and its negative
    // button closes it without finishing home.
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AlertDialog exit = dialog(AlertDialog.class);
    assertEquals("是否退出诗词乐园？", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    passTime(100);
    assertFalse(exit.isShowing());
    assertFalse(home.isFinishing());
  }
}
