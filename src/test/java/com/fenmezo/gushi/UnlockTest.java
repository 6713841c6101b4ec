/*
 * Opens land map 1 as a given user and taps the lock on "九月九日忆山东兄弟" to reach the unlock dialog,
 * then tries each way out: spending a key, having no key, inviting friends, and buying. Results
 * are checked on screen and through the lock value that poetry/catepoetrylist reports for poem 11
 * in category 2, where 1 is locked and 2 is unlocked. Keys come from clockin/create, and the map,
 * item, find, call and login helpers come from MapTest.
 */
package com.fenmezo.gushi;

import static com.fenmezo.gushi.MapTest.call;
import static com.fenmezo.gushi.MapTest.find;
import static com.fenmezo.gushi.MapTest.item;
import static com.fenmezo.gushi.MapTest.login;
import static com.fenmezo.gushi.MapTest.openMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieDrawable;
import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.ui.activity.StudyMapActivity;
import com.fenmezo.gushi.ui.dialog.InviteDialog;
import com.fenmezo.gushi.ui.dialog.ProductInfoDialog;
import com.fenmezo.gushi.ui.dialog.PurchaseDialog;
import com.fenmezo.gushi.ui.dialog.PurchaseFailedDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog;
import com.fenmezo.gushi.ui.dialog.UnlockDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Unlocking a locked poem on the map with a key, by inviting friends, or by buying. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UnlockTest extends ServerTest {

  /** Taps the lock of the poem on the map; gives the dialog that opens. */
  private static <T extends Dialog> T unlock(StudyMapActivity map, String poem, Class<T> type) {
    // The view that find returns for the lock image inside the poem's map item is tapped.
    find(item(map.findViewById(R.id.studyMapLayout), poem), R.mipmap.img_study_map_lock).performClick();
    return next(type);
  }

  private static <T extends Dialog> T next(Class<T> type) {
    // A dismissed dialog of the same class can still be the latest one, so the wait also needs it
    // to be showing.
    waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    return type.cast(ShadowDialog.getLatestDialog());
  }

  private static int lock(int cateId, int poetryId) {
    // The category's poem list is scanned for the poem's id; if the id is missing, the
    // AssertionError below is thrown.
    for (Object p : call("poetry/catepoetrylist", "cateId", cateId).getJSONArray("poetry_list")) {
      if (((JSONObject) p).getIntValue("poetryId") == poetryId) return ((JSONObject) p).getIntValue("lock");
    }
    throw new AssertionError("no poem " + poetryId);
  }

  @Test
  public void unlockPoemWithKey() {
    login("13900000011");
    call("clockin/create"); // 第一天签到得一把钥匙
    StudyMapActivity map = openMap(1, 1);
    // The map shows "x1" while the user holds one key and "x0" once it is spent.
    assertNotNull(find(map.getWindow().getDecorView(), "x1"));
    UnlockDialog dialog = unlock(map, "九月九日忆山东兄弟", UnlockDialog.class);
    assertEquals("使用一把钥匙解锁该首古诗？", ((TextView) dialog.findViewById(R.id.tv_desc1)).getText().toString());
    find(dialog.getWindow().getDecorView(), R.mipmap.icon_unlock_key).performClick();
    ViewGroup layout = map.findViewById(R.id.studyMapLayout);
    waitUntil(() -> find(map.getWindow().getDecorView(), "x0") != null);
    passTime(200);
    assertFalse(dialog.isShowing());
    assertNotNull(find(item(layout, "九月九日忆山东兄弟"), LottieDrawable.class));
    // Poem 11 in category 2 now reports lock 2.
    assertEquals(2, lock(2, 11));
  }

  @Test
  public void keyUnlockWithoutKeysIsRefused() {
    login("13900000012");
    StudyMapActivity map = openMap(1, 1);
    UnlockDialog dialog = unlock(map, "九月九日忆山东兄弟", UnlockDialog.class);
    // Without a key the dialog asks for a way to unlock instead of offering the key.
    assertEquals("选择你所要的解锁方式", ((TextView) dialog.findViewById(R.id.tv_desc1)).getText().toString());
    // the dialog's window is see-through: the map shows around its panel
    assertEquals(PixelFormat.TRANSPARENT, dialog.getWindow().getDecorView().getBackground().getOpacity());
    dialog.dismiss();

    call("clockin/create");
    map = openMap(1, 1); // 地图上有一把钥匙，随后在别处用掉了
    // The key is spent on poem 5 directly on the server, so the open map still shows one key while
    // the server has none.
    call("poetry/keyunlock", "poetryId", 5, "type", 1);
    dialog = unlock(map, "九月九日忆山东兄弟", UnlockDialog.class);
    find(dialog.getWindow().getDecorView(), R.mipmap.icon_unlock_key).performClick();
    waitUntil(() -> "钥匙不够了，签到或邀请好友可以获得钥匙".equals(toast()));
    // The refused key leaves poem 11 at lock 1.
    assertEquals(1, lock(2, 11));
  }

  @Test
  public void inviteFriendsToUnlock() {
    login("13900000013");
    StudyMapActivity map = openMap(1, 1);
    ((View) find(map.getWindow().getDecorView(), "x0").getParent()).performClick();
    // Tapping the key count opens the invite dialog. It is closed here so the lock tap below
    // starts from the map.
    next(InviteDialog.class).dismiss();
    UnlockDialog dialog = unlock(map, "九月九日忆山东兄弟", UnlockDialog.class);
    find(dialog.getWindow().getDecorView(), R.mipmap.icon_unlock_invite).performClick();
    InviteDialog invite = next(InviteDialog.class);
    String code = ((TextView) invite.findViewById(R.id.tv_code)).getText().toString();
    // The code shown must match the inviteCode that invite/info reports.
    assertEquals(call("invite/info").getString("inviteCode"), code);
    invite.findViewById(R.id.iv_invite_close).performClick();
    // Closing the invite dialog leads on to the share sheet.
    next(ShareDialog.class);
  }

  @Test
  public void purchaseNeverUnlocks() {
    login("13900000014");
    StudyMapActivity map = openMap(1, 1);
    UnlockDialog dialog = unlock(map, "九月九日忆山东兄弟", UnlockDialog.class);
    find(dialog.getWindow().getDecorView(), R.mipmap.icon_unlock_purchase).performClick();
    next(ProductInfoDialog.class).findViewById(R.id.iv_single_buy).performClick();
    next(PurchaseDialog.class).findViewById(2131231151).performClick();
    PurchaseFailedDialog failed = next(PurchaseFailedDialog.class);
    assertEquals("购买失败！", ((TextView) failed.findViewById(R.id.message_text)).getText().toString());
    // Four seconds pass after the failure, and the poem must still be locked on the server and on
    // the map.
    passTime(4000);
    assertEquals(1, lock(2, 11));
    assertNotNull(find(item(map.findViewById(R.id.studyMapLayout), "九月九日忆山东兄弟"), R.mipmap.img_study_map_lock));
    failed.findViewById(R.id.confirm_view).performClick();
    // Confirming the failure goes back to the product dialog instead of the map.
    next(ProductInfoDialog.class);
  }
}
