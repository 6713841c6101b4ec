/*
 * Checks the "my works" part of the personal centre against the test server. Each test seeds
 * recordings or videos through API calls, then opens the centre from the home screen. It then
 * browses the lists, opens, saves or shares an item, or deletes it in manage mode. Afterwards it
 * checks both the screen and what the server still lists. The shared helpers keep the order fixed:
 * log in, seed, then call openMyShows, because the lists load only when the tab is opened.
 */
package com.fenmezo.gushi;

import static com.fenmezo.gushi.LittlePoetTest.allow;
import static com.fenmezo.gushi.LittlePoetTest.call;
import static com.fenmezo.gushi.LittlePoetTest.drag;
import static com.fenmezo.gushi.LittlePoetTest.get;
import static com.fenmezo.gushi.LittlePoetTest.goOnOverMobileData;
import static com.fenmezo.gushi.LittlePoetTest.login;
import static com.fenmezo.gushi.LittlePoetTest.text;
import static com.fenmezo.gushi.LittlePoetTest.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.PersonalCenterActivity;
import com.fenmezo.gushi.ui.activity.VideoShowDetailActivity;
import com.fenmezo.gushi.ui.dialog.ShareDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My shows (browse, manage, delete) and one of my videos; paging, deleting only one's own. */
@RunWith(RobolectricTestRunner.class)
public class MyShowTest extends ServerTest {

  /**
   * Asks the server for the first page of the logged-in user's recordings of one type, up to 20,
   * so the tests can check the server after a UI delete.
   */
  static JSONArray mine(int type) {
    return call("recording/list", "type", type, "pageNum", 1, "pageSize", 20).getJSONArray("list");
  }

  /** Home, the avatar, 我的作品: the study videos tab comes first. */
  static PersonalCenterActivity openMyShows() {
    // Clicking the avatar only records the started intent, so the centre is built from that intent
    // by hand. Each passTime lets the pending work settle before the next tap.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    passTime(500);
    home.findViewById(R.id.uav_avatar).performClick();
    PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    passTime(500);
    center.findViewById(R.id.userInfoTab3).performClick();
    passTime(1000);
    return center;
  }

  /**
   * Switches the list into manage mode and marks the first row. It then deletes that row and
   * confirms in the dialog. The list must already show at least one row, or getChildAt(0) is null.
   */
  static void deleteFirst(PersonalCenterActivity center, RecyclerView list) {
    center.findViewById(R.id.tv_manage).performClick();
    list.getChildAt(0).findViewById(R.id.selected_overlay).performClick();
    center.findViewById(R.id.tv_delete).performClick();
    // The delete button only opens a confirmation dialog, so nothing is removed until its confirm
    // button is clicked.
    ShadowDialog.getLatestDialog().findViewById(R.id.iv_confirm).performClick();
    passTime(1000);
  }

  @Test
  public void myShowsBrowseManageDelete() throws Exception {
    login("13900000011");
    byte[] photo = get(server.url() + "media/img/lp1.png");
    // Seeds one type 3 recording with an 8-byte dummy video and one type 2 recording with real
    // image bytes. The image bytes are the ones the saved download is later compared with.
    call("user/setnewrecording", "type", 3, "poetryId", 2, "url", upload("upload/media/s.mp4", new byte[8]));
    call("user/setnewrecording", "type", 2, "poetryId", 1, "url", upload("upload/media/p.png", photo));
    PersonalCenterActivity center = openMyShows();
    RecyclerView videos = center.findViewById(R.id.my_show_list);
    // Only the type 3 recording appears in the first list; the type 2 photo shows under the photo
    // tab.
    assertEquals(1, videos.getChildCount());
    videos.getChildAt(0).findViewById(R.id.cover_iv).performClick();
    // Opening a row from this list starts the detail screen with a type extra of 1.
    assertEquals(1, shadowOf(center).getNextStartedActivity().getIntExtra("type", 0));

    center.findViewById(R.id.tv_photo).performClick();
    passTime(1000);
    RecyclerView photos = center.findViewById(R.id.recycler_view);
    photos.getChildAt(0).findViewById(R.id.my_show_iv).performClick();
    Dialog preview = ShadowDialog.getLatestDialog();
    preview.findViewById(R.id.download_button).performClick();
    allow(center);
    assertEquals("保存成功", toast());
    // The saved name takes the poetryId the photo was uploaded with, here 1.
    File saved = new File(Environment.getExternalStorageDirectory(), "gsEdu/download/pic/poetryId_1.png");
    assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
    preview.findViewById(R.id.share_button).performClick();
    passTime(500);
    assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    ShadowDialog.getLatestDialog().dismiss();
    preview.findViewById(R.id.photo_view).performClick();

    deleteFirst(center, photos);
    // After the delete the list is empty, so the empty tip shows and the manage button hides.
    assertEquals(0, photos.getAdapter().getItemCount());
    assertEquals(View.VISIBLE, center.findViewById(R.id.works_empty_tip).getVisibility());
    assertEquals(View.GONE, center.findViewById(R.id.tv_manage).getVisibility());
    // On the server the type 2 list is empty and the type 3 list still holds one item, so the
    // delete touched only the photo list.
    assertEquals(0, mine(2).size());
    assertEquals(1, mine(3).size());
  }

  @Test
  public void deletingNoStudyVideoSaysNoVideoSelected() throws Exception {
    login("13900000014");
    call("user/setnewrecording", "type", 3, "poetryId", 2, "url", upload("upload/media/n.mp4", new byte[8]));
    PersonalCenterActivity center = openMyShows();
    center.findViewById(R.id.tv_manage).performClick();
    center.findViewById(R.id.tv_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.iv_confirm).performClick();
    // Deleting with nothing marked in manage mode gives this toast instead of calling the server.
    assertEquals("没有选中的视频", toast());
  }

  @Test
  public void myShowsNextPageAtBottom() throws Exception {
    login("13900000013");
    // Ten videos are uploaded, one more than the first page shows.
    for (int i = 0; i < 10; i++) call("user/setvideo", "url", upload("upload/media/m" + i + ".mp4", new byte[8]));
    PersonalCenterActivity center = openMyShows();
    center.findViewById(R.id.tv_my_show_list).performClick();
    passTime(1000);
    RecyclerView list = center.findViewById(R.id.rv_cover);
    // The first load holds 9 items. One upward drag to the bottom fetches the tenth, and a second
    // drag adds nothing because there is no more to fetch.
    assertEquals(9, list.getAdapter().getItemCount());
    drag(list, -400, false);
    assertEquals(10, list.getAdapter().getItemCount());
    drag(list, -400, false);
    assertEquals(10, list.getAdapter().getItemCount());
  }

  @Test
  public void deleteTakesOnlyOwnRecordings() throws Exception {
    login("13900000021");
    // The first user's recording id is kept so the second user can try to delete it.
    int theirs = call("user/setnewrecording", "type", 3, "poetryId", 1, "url", upload("upload/media/a.mp4", new byte[8])).getIntValue("id");
    login("13900000022");
    call("user/setnewrecording", "type", 3, "poetryId", 1, "url", upload("upload/media/b.mp4", new byte[8]));
    PersonalCenterActivity center = openMyShows();
    RecyclerView videos = center.findViewById(R.id.my_show_list);
    assertEquals(1, videos.getAdapter().getItemCount()); // only one's own are listed
    deleteFirst(center, videos);
    assertEquals(0, videos.getAdapter().getItemCount());
    call("recording/del", "type", 3, "ids", theirs); // another's id, sent in this session
    login("13900000021");
    // After sending that id in the second user's session, the recording is still the first user's
    // first item.
    assertEquals(theirs, mine(3).getJSONObject(0).getIntValue("id"));
  }

  @Test
  public void watchDownloadShareMyVideo() throws Exception {
    login("13900000012");
    byte[] clip = get(server.url() + "media/video/lp2.mp4");
    // Real clip bytes are uploaded so that playback time and the saved file can both be checked.
    call("user/setvideo", "url", upload("upload/media/c.mp4", clip));
    PersonalCenterActivity center = openMyShows();
    center.findViewById(R.id.tv_my_show_list).performClick();
    passTime(1000);
    RecyclerView list = center.findViewById(R.id.rv_cover);
    list.getChildAt(0).findViewById(R.id.cover_iv).performClick();
    Intent open = shadowOf(center).getNextStartedActivity();
    // Opening a row from this list passes type 2, where the first list passes type 1.
    assertEquals(2, open.getIntExtra("type", 0));
    VideoShowDetailActivity detail = Robolectric.buildActivity(VideoShowDetailActivity.class, open).setup().get();
    goOnOverMobileData();
    passTime(2000);
    assertEquals(View.GONE, detail.findViewById(R.id.iv_video_show_detail_cover).getVisibility());
    // The progress bar runs on a fixed scale of 10000, independent of the clip's length.
    assertEquals(10000, ((SeekBar) detail.findViewById(R.id.sb_video_show_detail_progress)).getMax());
    // After about two seconds of play, the time label reads 00:02 or 00:03 out of the 10-second
    // clip.
    assertTrue(text(detail, R.id.tv_video_show_detail_time).matches("00:0[2-3]/00:10"));

    detail.findViewById(R.id.iv_video_show_detail_download).performClick();
    allow(detail);
    passTime(500);
    assertEquals("保存成功", toast());
    // setvideo sends no poetryId, and the saved file name carries 0 in its place.
    File saved = new File(Environment.getExternalStorageDirectory(), "gsEdu/download/video/poetryId_0.mp4");
    assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    detail.findViewById(R.id.iv_video_show_detail_share).performClick();
    passTime(500);
    assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
  }
}
