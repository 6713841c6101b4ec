/*
 * Drives the personal centre's first tab against the test server while a user is logged in. It
 * covers the avatar from the camera, the nickname, sex and grade, binding a phone, setting a
 * password, and a one-time redeem code. The tests start from an empty session, log in through
 * AccountTest helpers, and tap through the dialogs. They check both the screen and what the server
 * now stores for the user. Dialog actions run asynchronously, so the tests wait on toasts, dialog
 * visibility or server state rather than asserting at once.
 */
package com.fenmezo.gushi;

import static com.fenmezo.gushi.AccountTest.answerCrop;
import static com.fenmezo.gushi.AccountTest.dialog;
import static com.fenmezo.gushi.AccountTest.fetch;
import static com.fenmezo.gushi.AccountTest.info;
import static com.fenmezo.gushi.AccountTest.keep;
import static com.fenmezo.gushi.AccountTest.logIn;
import static com.fenmezo.gushi.AccountTest.picture;
import static com.fenmezo.gushi.AccountTest.tap;
import static com.fenmezo.gushi.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.PersonalCenterActivity;
import com.fenmezo.gushi.ui.dialog.BottomSheetDialog;
import com.fenmezo.gushi.ui.dialog.ChangePasswordDialog;
import com.fenmezo.gushi.ui.dialog.GradePickerDialog;
import com.fenmezo.gushi.ui.dialog.LoginDialog;
import com.fenmezo.gushi.ui.dialog.RedeemCodeDialog;

import app.core.util.Md5Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The personal centre's first tab (PersonalInfoFragment). */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest extends ServerTest {

  @Before
  @After
  public void loggedOut() {
    // Runs both before and after every test, so no session leaks between tests or into other
    // classes.
    UserSessionManager.getInstance().updateUserInfo(new UserInfo());
  }

  private static PersonalCenterActivity center() {
    PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
    // Gives the tab time to load the user's data before the test reads or taps.
    passTime(500);
    return center;
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** A slow finger drag, up by dy pixels when dy is negative. */
  private static void drag(View v, float dy) {
    // Sends a down event, ten moves 100 ms apart, then an up event at 2000 ms. For dy = -200 the
    // finger goes to y-20, y-40 and so on up to y-200, then lifts there. This is slow enough to
    // scroll rather than fling.
    long t = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    passTime(500);
  }

  @Test
  public void changeAvatarFromCamera() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    logIn("13700000001");
    PersonalCenterActivity center = center();
    tap(center.findViewById(R.id.comment_check));
    assertTrue(dialog() instanceof BottomSheetDialog);
    tap(dialog(), R.id.btn_take_photo);
    ShadowActivity host = shadowOf(center);
    Intent camera = host.getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The output URI's path is read as a path under external storage, and the fake camera picture
    // is written there.
    Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://<provider>/gsEdu/...
    picture(new File(Environment.getExternalStorageDirectory(), photo.getPath()));
    host.receiveResult(camera, Activity.RESULT_OK, new Intent());
    // After the camera result, the crop step is answered and returns the cropped file that should
    // be uploaded.
    File cropped = answerCrop(host);
    // The avatar in the session changes to an http URL only once the upload finishes.
    waitUntil(() -> UserSessionManager.getInstance().getAvatar().startsWith("http"));
    String url = info().getString("headPic");
    assertEquals(url, UserSessionManager.getInstance().getAvatar());
    // The server's stored avatar is the same picture as the cropped file, byte for byte.
    assertArrayEquals(Files.readAllBytes(cropped.toPath()), fetch(url));
  }

  @Test
  public void editNicknameSexAndGrade() {
    String token = logIn("13700000002");
    PersonalCenterActivity center = center();
    EditText name = center.findViewById(R.id.info_edit);
    name.setText("小刚");
    // The nickname is sent when the keyboard's done action fires, with no separate save button.
    name.onEditorAction(EditorInfo.IME_ACTION_DONE);
    tap(center.findViewById(R.id.male));
    tap(center.findViewById(R.id.edit_count));
    waitUntil(() -> dialog() instanceof GradePickerDialog);
    Dialog picker = dialog();
    View wheel = picker.findViewById(R.id.wheel_view);
    // Drags the wheel up by two fifths of its height; for a 500 px wheel that is 200 px, which
    // here lands on the third grade.
    drag(wheel, -wheel.getHeight() / 5f * 2);
    tap(picker, R.id.btn_confirm);
    assertFalse(picker.isShowing());
    assertEquals("三年级", text(center, R.id.edit_count));
    // The server stores the grade as id 3, and its save may finish after the label has changed.
    waitUntil(() -> info().getIntValue("userGradeId") == 3);
    JSONObject user = info();
    assertEquals("小刚", user.getString("nickName"));
    assertEquals("male", user.getString("sex"));
    waitUntil(() -> "三年级".equals(UserSessionManager.getInstance().getUserGradeName())
        && "male".equals(UserSessionManager.getInstance().getSex()));
    // The edits leave the session token unchanged.
    assertEquals(token, UserSessionManager.getInstance().getToken());
  }

  @Test
  public void bindPhone() {
    // Signs up through a third-party login with no phone, then keeps its token with an empty phone
    // so the tab offers to bind one.
    JSONObject vendor = (JSONObject) post("login/authreg", "type", "3", "unionid", "bbg-1", "openid", "o-1", "nickName", "布布");
    keep(vendor.getJSONObject("userInfo").getString("token"), "");
    PersonalCenterActivity center = center();
    assertEquals("绑定手机", text(center, R.id.tv_bind));
    tap(center.findViewById(R.id.tv_bind));
    Dialog bind = dialog();
    assertTrue(bind instanceof LoginDialog);
    assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
    type(bind, R.id.et_phone, "13700000003");
    tap(bind, R.id.btn_send_code);
    // The server records each code sent; it is read back once it exists.
    waitUntil(() -> server.lastCode("13700000003") != null);
    type(bind, R.id.et_code, server.lastCode("13700000003"));
    tap(bind, R.id.btn_submit);
    waitUntil(() -> !bind.isShowing());
    // Once a phone is bound, the same button turns into the set-password action, and the phone is
    // stored both in the session and on the server.
    assertEquals("设置密码", text(center, R.id.tv_bind));
    assertEquals("13700000003", UserSessionManager.getInstance().getPhone());
    assertEquals("13700000003", info().getString("tel"));
  }

  @Test
  public void setPassword() {
    logIn("13700000004");
    // Logging in already sent a code, so the code from the dialog is told apart by waiting for a
    // newer one.
    String loginCode = server.lastCode("13700000004");
    PersonalCenterActivity center = center();
    assertEquals("设置密码", text(center, R.id.tv_bind));
    tap(center.findViewById(R.id.tv_bind));
    Dialog pwd = dialog();
    assertTrue(pwd instanceof ChangePasswordDialog);
    tap(pwd, R.id.btn_get_code);
    waitUntil(() -> !loginCode.equals(server.lastCode("13700000004")));
    type(pwd, R.id.tv_input_code, server.lastCode("13700000004"));
    type(pwd, R.id.tv_input_new_password, "654321");
    type(pwd, R.id.tv_input_confirm_password, "654321");
    tap(pwd, R.id.btn_login);
    waitUntil(() -> "修改成功".equals(toast()));
    passTime(3000);
    assertFalse(pwd.isShowing());
    // Logging in with the new password's hash succeeds, so the change reached the server.
    Object login = post("login/login", "mobile", "13700000004", "pwd", Md5Util.md5("654321"), "type", "2");
    assertTrue(login instanceof JSONObject);
  }

  @Test
  public void redeemCodeOnce() {
    logIn("13700000005");
    PersonalCenterActivity center = center();
    tap(center.findViewById(R.id.tv_redeem));
    Dialog redeem = dialog();
    assertTrue(redeem instanceof RedeemCodeDialog);
    assertEquals("兑换码说明", ((TextView) redeem.findViewById(R.id.tv_title)).getText().toString());
    type(redeem, R.id.et_code, "key5gift");
    tap(redeem, R.id.btn_submit);
    // A good code closes the dialog after the toast.
    waitUntil(() -> "兑换成功，获得5把钥匙".equals(toast()));
    assertFalse(redeem.isShowing());

    tap(center.findViewById(R.id.tv_redeem));
    Dialog again = dialog();
    // The same code in upper case is refused as invalid or used, and the dialog stays open so it
    // can be edited.
    type(again, R.id.et_code, "KEY5GIFT");
    tap(again, R.id.btn_submit);
    waitUntil(() -> "兑换码无效或已被使用".equals(toast()));
    assertTrue(again.isShowing());
  }
}
