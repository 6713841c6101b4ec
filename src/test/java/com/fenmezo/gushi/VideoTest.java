/*
 * Runs the video-lesson and offline-video flows against the test server in landscape, starting
 * every test from freshUserOnWifi(). watchToTheEnd builds the video-only lesson and waits for a
 * new dialog with the completion message. The first test uses it for two lessons and reads state 3
 * back from the server's lists. The other tests keep a lesson video, play it from the land
 * screen's list and delete it again, and stop the server mid-download to check that the button
 * comes back enabled.
 */
package com.fenmezo.gushi;

import static com.fenmezo.gushi.StudyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenmezo.gushi.bean.response.MapExpandBean;
import com.fenmezo.gushi.bean.response.MapPoetBean;
import com.fenmezo.gushi.ui.activity.LandActivity;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.fenmezo.gushi.ui.activity.StudyPoemOnlyVideoActivity;
import com.fenmezo.gushi.ui.activity.VideoShowDetailActivity;
import com.fenmezo.server.GushiServer;
import com.gushi.mediaplayer.CustomVideoPlayerView;

import app.core.net.RequestParams;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The poet and extended-poem video lessons, and videos kept for offline use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoTest extends ServerTest {

  @Before
  public void setUp() {
    // @Before runs ahead of each test, so no test depends on what an earlier one left behind
    // beyond what freshUserOnWifi() resets.
    freshUserOnWifi();
  }

  /** Plays the video lesson until it congratulates the child. */
  static void watchToTheEnd(Intent lesson) {
    Robolectric.buildActivity(StudyPoemOnlyVideoActivity.class, lesson).setup();
    // The dialog that was latest before the build is remembered so that an older dialog still
    // showing cannot end the wait; only a new, showing dialog does.
    Dialog before = ShadowDialog.getLatestDialog();
    passUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    assertEquals("恭喜你学习完成！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
  }

  @Test
  public void watchPoetAndExtendedPoemVideoLessons() {
    // After the lesson that tapOnMap finds for 李白 on landType 2 is watched, the first entry of
    // poet/videolist must report state 3.
    watchToTheEnd(started(tapOnMap(new Intent().putExtra("landType", 2), "李白")));
    assertEquals(3, StudyTest.post("poet/videolist", new RequestParams(), MapPoetBean.class).getList().get(0).getState());

    watchToTheEnd(started(tapOnMap(new Intent().putExtra("landType", 3).putExtra("cateId", 1), "游子吟")));
    // poetryext/list is asked with the same cateId 1 that opened the lesson, so its first entry
    // belongs to that category.
    RequestParams cate = new RequestParams();
    cate.put("cateId", 1);
    assertEquals(3, StudyTest.post("poetryext/list", cate, MapExpandBean.class).getList().get(0).getState());
  }

  /** The kept videos, from the land's cloud icon. */
  static Dialog keptVideos(LandActivity land) {
    // Taps sysp_back_ly_one and, after 500 ms, returns the latest dialog as the kept-video list;
    // the test reopens it after each change to see current contents.
    land.findViewById(R.id.sysp_back_ly_one).performClick();
    passTime(500);
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void keepALessonVideoForOfflineUse() {
    StudyPoemActivity study = openLesson(2, "静夜思");
    View download = study.findViewById(R.id.iv_download);
    download.performClick();
    // The wait ends once the download button is visible again but disabled; then the app's private
    // download dir must hold video_cache/base/1 with two entries in 1_1_ts.
    passUntil(() -> download.getVisibility() == View.VISIBLE && !download.isEnabled());
    File kept = new File(study.getDir("download", 0), "video_cache/base/1");
    assertEquals(2, new File(kept, "1_1_ts").list().length);

    LandActivity land = Robolectric.buildActivity(LandActivity.class, new Intent().putExtra("landType", 1).putExtra("cateId", 2)).setup().get();
    keptVideos(land).findViewById(R.id.iv_cacheItem).performClick();
    // Robolectric does not launch a started activity itself, so the intent the tap started is
    // built into VideoShowDetailActivity by hand.
    Intent play = shadowOf(land).getNextStartedActivity();
    VideoShowDetailActivity detail = Robolectric.buildActivity(VideoShowDetailActivity.class, play).setup().get();
    passTime(1000);
    assertEquals("正在播放缓存视频", toast());
    assertTrue(((CustomVideoPlayerView) detail.findViewById(R.id.vp_video_show_detail)).isPlaying());

    // Deleting runs edit, select, delete, then confirm in the dialog that follows; the wait ends
    // only when the kept folder is gone, and a reopened list must have no item.
    Dialog list = keptVideos(land);
    list.findViewById(R.id.tv_cancel).performClick(); // 编辑
    list.findViewById(R.id.iv_cacheItem).performClick();
    list.findViewById(R.id.tv_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.iv_confirm).performClick();
    passUntil(() -> !kept.exists());
    assertNull(keptVideos(land).findViewById(R.id.iv_cacheItem));
  }

  @Test
  public void aDownloadThatFailsCanBeTriedAgain() throws Exception {
    StudyPoemActivity study = openLesson(2, "静夜思");
    // Stopping the server makes the download fail; the finally block stores a newly started server
    // in the server field even when an assertion fails.
    server.stop(); // the connection drops
    try {
      View download = study.findViewById(R.id.iv_download);
      TextView progress = study.findViewById(R.id.tv_progress);
      download.performClick();
      // The wait ends when progress reads 0% and the button is visible; the button must then be
      // enabled and the progress text gone, so the download can be started again.
      passUntil(() -> progress.getText().toString().equals("0%") && download.getVisibility() == View.VISIBLE);
      assertTrue(download.isEnabled());
      assertEquals(View.GONE, progress.getVisibility());
    } finally {
      server = GushiServer.start(0);
    }
  }
}
