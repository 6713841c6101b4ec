/*
 * Opens the video detail screen with media from the test server. Without QQ installed, tapping QQ
 * must give a toast while the share sheet stays open. After com.tencent.mm is registered in the
 * shadow package manager, a WeChat share from the same screen must end in "分享成功". The same check
 * then runs from the listen screen for a one-poem list. shareToWeChat holds the shared steps: tap
 * the screen's share button, wait for the ShareDialog, pick WeChat, let time pass, then pause and
 * resume the screen to act out the return from WeChat and read the toast that appears.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.fenmezo.gushi.bean.response.ListenMapBean;
import com.fenmezo.gushi.ui.activity.ListenDetailActivity;
import com.fenmezo.gushi.ui.activity.VideoShowDetailActivity;
import com.fenmezo.gushi.ui.dialog.ShareDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share sheet from a video (web page card) and from a listened poem (music card). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTest {

  /** Taps share on the screen, waits for the sheet and picks WeChat; returns what shows on return. */
  private static String shareToWeChat(ActivityController<? extends Activity> screen, int shareButton) {
    // The share button id differs per screen, so the caller passes it in.
    screen.get().findViewById(shareButton).performClick();
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
    Dialog sheet = ShadowDialog.getLatestDialog();
    sheet.findViewById(R.id.ll_wechat).performClick();
    // Picking WeChat must close the sheet at once, before any return to the app.
    assertFalse(sheet.isShowing());
    passTime(200); // WeChat is left without sharing
    // A pause followed by a resume is how the screen sees the user come back from WeChat; the
    // success toast is looked for only after this.
    screen.pause().resume();
    // The toast here uses the app's own view, so getView() must be non-null and hold a TextView
    // with id message.
    TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
    return text.getText().toString();
  }

  @Test
  public void shareSheetHandsCardsToUmeng() {
    // Login is done first, before either screen is built.
    PersonalCenterTest.login();
    // Both URLs point at the test server, so the player and cover load from the in-JVM server.
    Intent video = new Intent(RuntimeEnvironment.getApplication(), VideoShowDetailActivity.class)
        .putExtra("type", 2).putExtra("id", 1).putExtra("poetryId", 1)
        .putExtra("url", server.url() + "media/video/lp1.mp4").putExtra("cover", server.url() + "media/img/lp1.png");
    ActivityController<VideoShowDetailActivity> player = Robolectric.buildActivity(VideoShowDetailActivity.class, video).setup();
    player.get().findViewById(R.id.iv_video_show_detail_share).performClick();
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
    Dialog sheet = ShadowDialog.getLatestDialog();
    sheet.findViewById(R.id.ll_qq).performClick();
    assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    // An uninstalled target leaves the sheet open so another choice can be made; it is dismissed
    // by hand on the next line.
    assertTrue(sheet.isShowing());
    sheet.dismiss();

    PackageInfo weChat = new PackageInfo();
    weChat.packageName = "com.tencent.mm";
    // Registering only the package name is enough for the app's installed check to find WeChat.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    assertEquals("分享成功", shareToWeChat(player, R.id.iv_video_show_detail_share));

    ListenMapBean map = new ListenMapBean();
    // ListenMapItemBean is an inner class, so it needs an outer ListenMapBean instance to be
    // created.
    ListenMapBean.ListenMapItemBean poem = map.new ListenMapItemBean();
    poem.setPoetryId(1);
    poem.setName("静夜思");
    ArrayList<ListenMapBean.ListenMapItemBean> list = new ArrayList<>();
    list.add(poem);
    // The list holds a single poem and position 0 selects it, so poem 1 is the one shared.
    Intent listen = new Intent(RuntimeEnvironment.getApplication(), ListenDetailActivity.class)
        .putExtra("poetry_list", list).putExtra("position", 0);
    ActivityController<ListenDetailActivity> audio = Robolectric.buildActivity(ListenDetailActivity.class, listen).setup();
    // Half a second lets the listen screen load poem 1 before its share button is tapped.
    passTime(500);
    assertEquals("分享成功", shareToWeChat(audio, R.id.share_button));
  }
}
