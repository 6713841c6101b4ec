/*
 * Robolectric tests of logging in, first-login profiles, tourist entry, logging out and session
 * refresh. They run against the test server and the post, server, waitUntil, passTime, next and
 * toast helpers that AccountTest inherits from ServerTest. The UserSessionManager singleton is the
 * shared state. It is reset around every test, and then either written directly by keep, filled
 * through a server code login by logIn, or driven through the real LoginDialog by codeSent and
 * codeLogin. Each step reads the newest dialog again, because the login flow replaces dialogs one
 * after another. Tests then check the session, the toasts, the screen's buttons and which activity
 * was started next.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.activity.PersonalCenterActivity;
import com.fenmezo.gushi.ui.activity.SplashVideoActivity;
import com.fenmezo.gushi.ui.dialog.BottomSheetDialog;
import com.fenmezo.gushi.ui.dialog.ChannelDialog;
import com.fenmezo.gushi.ui.dialog.LoginDialog;
import com.fenmezo.gushi.ui.dialog.ProfileEditDialog;
import com.fenmezo.gushi.ui.dialog.ProtocolDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog2;
import com.fenmezo.gushi.ui.dialog.SkipInfoDialog;

import app.core.util.ChannelUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Logging in and the session, from LoginActivity (and Home, Splash, the personal centre). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

  /** Every test starts, and leaves, with nobody logged in (the session is a singleton). */
  @Before
  @After
  public void loggedOut() {
    // Both annotations put this reset around every test, so a login made through keep, logIn or
    // the dialogs cannot leak into the next test's assertions.
    UserSessionManager.getInstance().updateUserInfo(new UserInfo());
  }

  /**
   * Robolectric's record of the most recently shown dialog; callers re-read it after each step
   * rather than holding an earlier reference.
   */
  static Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  /**
   * The cast throws ClassCastException if id names a view that is not an EditText; an id the
   * dialog lacks gives null and setText throws NullPointerException.
   */
  static void type(Dialog d, int id, String text) {
    ((EditText) d.findViewById(id)).setText(text);
  }

  /** A finger's tap: AnimButton answers only to touches. */
  static void tap(View v) {
    long t = SystemClock.uptimeMillis();
    // Both events share downTime t and land at (1, 1) inside the view; the UP event is stamped 50
    // ms after the DOWN.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    // Advances 300 ms so delayed work the tap triggers has run before the caller inspects the
    // screen.
    passTime(300);
  }

  static void tap(Dialog d, int id) {
    tap(d.findViewById(id));
  }

  static JSONObject info() {
    // The cast assumes a successful reply; a refused token comes back as a status number (logOut
    // expects 309), which would throw ClassCastException here.
    return ((JSONObject) post("user/info")).getJSONObject("userInfo");
  }

  /** Puts the session on this phone as a finished login leaves it. */
  static void keep(String token, String phone) {
    UserInfo info = new UserInfo();
    // Only the login flag, token and phone are set, which is all refreshSessionAtStart and
    // sessionGoneAt309 need to make the app call the server as this user.
    info.setLogin(true);
    info.setToken(token);
    info.setPhone(phone);
    UserSessionManager.getInstance().updateUserInfo(info);
  }

  /** A user the server knows (made by a code login), logged in on this phone; answers the token. */
  static String logIn(String phone) {
    // Type "1" is sent both when requesting the code and when logging in with it; the code is read
    // back from the test server's record for this phone.
    post("code/send", "mobile", phone, "type", "1");
    // Each caller passes its own phone number, so every test that logs in starts from a user the
    // server has not seen.
    JSONObject user = (JSONObject) post("login/login", "mobile", phone, "pwd", server.lastCode(phone), "type", "1");
    // The token sits inside the reply's userInfo object, the same shape info() reads from
    // user/info.
    String token = user.getJSONObject("userInfo").getString("token");
    keep(token, phone);
    return token;
  }

  /** The crop screen's answer: writes a picture where the crop intent asks and reports success. */
  static File answerCrop(ShadowActivity host) throws Exception {
    // Takes the next intent started for a result, so the caller must already have consumed the
    // gallery intent, as firstLoginProfileWithAvatar does.
    Intent crop = host.getNextStartedActivityForResult().intent;
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The app chooses the output location through EXTRA_OUTPUT; a real PNG is written at that path
    // so the app finds a file there when the result arrives.
    File cropped = picture(new File(out.getPath()));
    // The result Intent carries no data, so the app can only use the file at the output Uri it
    // chose.
    host.receiveResult(crop, Activity.RESULT_OK, new Intent());
    return cropped;
  }

  static File picture(File f) throws Exception {
    f.getParentFile().mkdirs();
    // A fresh TYPE_INT_RGB image is all zeros, so this writes a black 48×48 PNG; the mkdirs call
    // above is needed because ImageIO throws when it cannot create the file.
    ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", f);
    return f;
  }

  static byte[] fetch(String url) throws Exception {
    // Try-with-resources closes the stream even if reading fails; the bytes are compared with the
    // cropped file in firstLoginProfileWithAvatar.
    try (InputStream in = new URL(url).openStream()) {
      return in.readAllBytes();
    }
  }

  private static LoginActivity loginScreen() {
    // setup() takes the activity through create, start and resume to visible, and get() hands back
    // the live instance for tapping and for checking what it starts.
    return Robolectric.buildActivity(LoginActivity.class).setup().get();
  }

  /** From the login screen up to a sent code; answers the code dialog. */
  private static Dialog codeSent(LoginActivity login, String phone) {
    // For the default channel this button opens LoginDialog; vendorSignInIsCancelled shows it
    // opening ChannelDialog once a channel is set.
    tap(login.findViewById(R.id.iv_login));
    Dialog d = dialog();
    assertTrue(d instanceof LoginDialog);
    type(d, R.id.et_phone, phone);
    tap(d, R.id.btn_send_code);
    // Sending the code is not finished when the tap returns, so this waits until the server has
    // recorded a code for the phone.
    waitUntil(() -> server.lastCode(phone) != null);
    return d;
  }

  private static Dialog codeLogin(LoginActivity login, String phone) {
    Dialog d = codeSent(login, phone);
    type(d, R.id.et_code, server.lastCode(phone));
    tap(d, R.id.btn_submit);
    // A first code login ends in ProfileEditDialog; it is returned for the caller to fill in or
    // skip.
    waitUntil(() -> dialog() instanceof ProfileEditDialog);
    return dialog();
  }

  @Test
  public void refreshSessionAtStart() {
    String token = logIn("13900000003");
    // The nickname changes on the server only after the local session was written without it.
    // Seeing it locally therefore proves the splash screen fetched the profile, and the token must
    // come through that refresh unchanged.
    post("user/update", "nickName", "小明");
    Robolectric.buildActivity(SplashVideoActivity.class).setup();
    waitUntil(() -> "小明".equals(UserSessionManager.getInstance().getNickname()));
    assertEquals(token, UserSessionManager.getInstance().getToken());
    assertTrue(UserSessionManager.getInstance().isLogin());
  }

  @Test
  public void sessionGoneAt309() {
    // The server does not know the token "gone" and answers 309; the splash screen reacts by
    // dropping the session.
    keep("gone", "13900000004");
    Robolectric.buildActivity(SplashVideoActivity.class).setup();
    waitUntil(() -> !UserSessionManager.getInstance().isLogin());

    // The session is written again because the splash check cleared it. The personal centre must
    // then finish, open LoginActivity and show the expiry toast.
    keep("gone", "13900000004");
    PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
    waitUntil(center::isFinishing);
    assertEquals(LoginActivity.class.getName(), next(center));
    assertFalse(UserSessionManager.getInstance().isLogin());
    assertEquals("登录已过期，请重新登录", toast());
  }

  @Test
  public void logInWithPhoneAndCode() {
    LoginActivity login = loginScreen();
    codeLogin(login, "13900000001");
    // The session holds the phone as soon as the profile dialog appears, and the server's record
    // shows the same number under tel.
    assertTrue(UserSessionManager.getInstance().isLogin());
    assertEquals("13900000001", UserSessionManager.getInstance().getPhone());
    assertEquals("13900000001", info().getString("tel"));
  }

  @Test
  public void codeLoginRefusesBadInput() {
    LoginActivity login = loginScreen();
    Dialog d = codeSent(login, "13900000002");
    EditText phone = d.findViewById(R.id.et_phone); // typed text and hint are dark on the white panel
    assertTrue(Color.luminance(phone.getCurrentTextColor()) < 0.5f && Color.luminance(phone.getCurrentHintTextColor()) < 0.5f);
    // Submitting with the code field still empty is refused with the empty-code toast.
    tap(d, R.id.btn_submit);
    assertEquals("请填写验证码", toast());
    // Ten digits, one short of a mobile number, fail the phone check even though the code is well
    // formed.
    type(d, R.id.et_phone, "1390000000");
    type(d, R.id.et_code, "123456");
    tap(d, R.id.btn_submit);
    assertEquals("请输入正确的手机号", toast());
    type(d, R.id.et_phone, "13900000002");
    // A correct phone with a letter among six characters fails the code format check.
    type(d, R.id.et_code, "12345a");
    tap(d, R.id.btn_submit);
    assertEquals("验证码格式错误", toast());

    String code = server.lastCode("13900000002");
    // To get a well-formed but wrong code, this picks 000000 unless that is the real code, and
    // 000001 if it is. Only the server can then refuse it.
    type(d, R.id.et_code, code.equals("000000") ? "000001" : "000000");
    tap(d, R.id.btn_submit);
    // This refusal comes back from the server, so the test waits for the toast instead of reading
    // it at once.
    waitUntil(() -> "验证码错误或已失效".equals(toast()));
    assertFalse(UserSessionManager.getInstance().isLogin());
    // The dialog's class name is the failure message, so a wrong dialog shows which one appeared
    // instead.
    assertFalse(dialog().getClass().getName(), dialog() instanceof ProfileEditDialog);
  }

  @Test
  public void logInWithPassword() {
    LoginActivity login = loginScreen();
    tap(login.findViewById(R.id.iv_login));
    Dialog d = dialog();
    // Switches to the password tab; 13800138000 with 123456 is an account the test server already
    // holds, whose nickname is checked below.
    tap(d, R.id.btn_tab_password);
    type(d, R.id.et_phone, "13800138000");
    type(d, R.id.et_password, "123456");
    tap(d, R.id.btn_submit);
    // A password login ends with the dialog closed, not with a profile dialog as a first code
    // login does.
    waitUntil(() -> !d.isShowing());
    assertEquals("小诗仙", UserSessionManager.getInstance().getNickname());
    // Once a session exists, the login screen swaps its login button for the account button.
    assertEquals(View.VISIBLE, login.findViewById(R.id.iv_account).getVisibility());
    assertEquals(View.GONE, login.findViewById(R.id.iv_login).getVisibility());
    // getShownDialogs lists every dialog shown during the test, so this checks that none of them
    // is still open.
    for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.toString(), shown.isShowing());
  }

  @Test
  public void registrationRulesThenPhoneLogin() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // For a tourist, this home entry opens ShareDialog2, whose message text must mention learning
    // progress.
    tap(home.findViewById(R.id.rl_expand));
    waitUntil(() -> dialog() instanceof ShareDialog2);
    Dialog rules = dialog();
    assertTrue(((TextView) rules.findViewById(R.id.tv_message)).getText().toString().contains("学习进度"));
    // The iv_save button closes the rules and leads straight on to LoginDialog.
    tap(rules, R.id.iv_save);
    assertFalse(rules.isShowing());
    Dialog phone = dialog();
    assertTrue(phone instanceof LoginDialog);
    // The privacy link inside the login dialog opens ProtocolDialog under the privacy policy
    // title.
    tap(phone, R.id.tv_privacy_policy);
    assertTrue(dialog() instanceof ProtocolDialog);
    assertEquals("隐私政策", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
  }

  @Test
  public void firstLoginProfileWithAvatar() throws Exception {
    // Storage permissions are granted up front, so the pick button goes on to the gallery intent.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    LoginActivity login = loginScreen();
    Dialog profile = codeLogin(login, "13900000005");
    tap(profile, R.id.iv_avatar);
    Dialog sheet = dialog();
    assertTrue(sheet instanceof BottomSheetDialog);
    tap(sheet, R.id.btn_pick_photo);
    ShadowActivity host = shadowOf(login);
    // The login activity hosts the dialogs, so the ACTION_PICK intent is started for a result from
    // it.
    Intent gallery = host.getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, gallery.getAction());
    File photo = picture(new File(login.getFilesDir(), "photo.png"));
    // The picked file comes back as the result's data Uri; the app then starts a crop, which
    // answerCrop answers.
    host.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    File cropped = answerCrop(host);

    type(profile, R.id.et_name, "小红");
    type(profile, R.id.et_postcard, "SC1007"); // the seeded user's invite code
    tap(profile, R.id.btn_confirm);
    waitUntil(() -> !profile.isShowing());
    JSONObject user = info();
    assertEquals("小红", user.getString("nickName"));
    // The avatar must be stored under the test server's bucket path, and the bytes served at that
    // URL must equal the cropped file.
    assertTrue(user.getString("headPic").startsWith(server.url() + "example-bucket/upload/avatar/"));
    assertArrayEquals(java.nio.file.Files.readAllBytes(cropped.toPath()), fetch(user.getString("headPic")));
    assertEquals(user.getString("headPic"), UserSessionManager.getInstance().getAvatar());
    assertEquals(View.VISIBLE, login.findViewById(R.id.iv_account).getVisibility());
  }

  @Test
  public void skippingTheProfileAsksFirst() {
    LoginActivity login = loginScreen();
    Dialog profile = codeLogin(login, "13900000006");
    // Skipping first asks through SkipInfoDialog. Cancelling leaves the profile open, and only
    // confirming on a second skip closes it and leaves the user logged in.
    tap(profile, R.id.btn_skip);
    Dialog ask = dialog();
    assertTrue(ask instanceof SkipInfoDialog);
    tap(ask, R.id.btn_cancel);
    assertTrue(profile.isShowing());
    tap(profile, R.id.btn_skip);
    tap(dialog(), R.id.btn_confirm);
    assertFalse(profile.isShowing());
    assertEquals(View.VISIBLE, login.findViewById(R.id.iv_account).getVisibility());
  }

  @Test
  public void vendorSignInIsCancelled() throws Exception {
    // The channel is a static field of ChannelUtils, set by reflection to a vendor value so the
    // login button offers vendor sign-in. The finally block puts null back so later tests see the
    // default channel again.
    Field channel = ChannelUtils.class.getDeclaredField("channel");
    channel.setAccessible(true);
    channel.set(null, "bubugao");
    try {
      LoginActivity login = loginScreen();
      tap(login.findViewById(R.id.iv_login));
      Dialog choice = dialog();
      assertTrue(choice instanceof ChannelDialog);
      assertEquals(View.VISIBLE, choice.findViewById(R.id.ll_3of4).getVisibility());
      // The vendor option here ends in the user-cancelled toast; the choice dialog closes, no
      // session is made and the login button stays.
      tap(choice, R.id.ll_3of4);
      assertEquals("用户取消登录", toast());
      assertFalse(choice.isShowing());
      assertFalse(UserSessionManager.getInstance().isLogin());
      assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login).getVisibility());
    } finally {
      channel.set(null, null);
    }
  }

  @Test
  public void enterAsTourist() {
    LoginActivity login = loginScreen();
    // The tourist button starts HomeActivity with the tourist extra and finishes the login screen;
    // home is then built from that same intent and shows the default tourist name.
    tap(login.findViewById(R.id.iv_tourist));
    Intent intent = shadowOf(login).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
    assertTrue(intent.getBooleanExtra("tourist", false));
    assertTrue(login.isFinishing());
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    assertEquals("天真无邪小诗仙", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
  }

  @Test
  public void continueAsLoggedInUser() {
    logIn("13900000007");
    LoginActivity login = loginScreen();
    // With a session, the tourist button is hidden and the account button leads to HomeActivity.
    assertEquals(View.GONE, login.findViewById(R.id.iv_tourist).getVisibility());
    tap(login.findViewById(R.id.iv_account));
    assertEquals(HomeActivity.class.getName(), next(login));
  }

  @Test
  public void logOut() {
    String token = logIn("13900000008");
    PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
    tap(center.findViewById(R.id.tv_logout));
    AlertDialog confirm = (AlertDialog) dialog();
    // Confirming the positive button logs out; the personal centre finishes and opens
    // LoginActivity.
    confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
    waitUntil(center::isFinishing);
    assertEquals(LoginActivity.class.getName(), next(center));
    assertFalse(UserSessionManager.getInstance().isLogin());
    // Writing the old token back locally checks the server side: user/info now answers 309 instead
    // of a profile, so the token was revoked and not only forgotten on the phone.
    keep(token, "13900000008");
    assertEquals(309, post("user/info"));
  }
}
