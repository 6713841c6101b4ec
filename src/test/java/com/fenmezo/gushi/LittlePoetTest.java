/*
 * Robolectric tests for the little poet video feed: browsing with likes, shares and play counts,
 * paging to the end, a failing video, recording and publishing, and publishing a local file. Each
 * test signs in a fresh phone number through the server, so that user's likes and uploads start
 * empty. Server-side state is set up through call() and upload(), and openFeed() drives the app
 * from HomeActivity. Afterwards, results are checked both in the views and again through the
 * server. The tests share server data: videoThatFailsStopsTheSpinner uploads its file at the end,
 * so later feeds that list it can still play it.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.LittlePoetActivity;
import com.fenmezo.gushi.ui.activity.SelectLocalVideoActivity;
import com.fenmezo.gushi.ui.dialog.ShareDialog;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The little poet feed, and recording and publishing a video; paging ends, a like counts once. */
@RunWith(RobolectricTestRunner.class)
public class LittlePoetTest extends ServerTest {

  /** A request through the app's network layer, with the session's token; failures give {code}. */
  static JSONObject call(String path, Object... kv) {
    // A JSONObject answer is returned as it is. Any other answer is wrapped as {"code": answer},
    // so callers can chain getters without a type check. MapTest's call throws in that case
    // instead.
    Object answer = post(path, kv);
    return answer instanceof JSONObject ? (JSONObject) answer : new JSONObject().fluentPut("code", answer);
  }

  /** Signs in with an SMS code and keeps the session, as the login screen does. */
  static void login(String phone) {
    // Requests an SMS code of type 1. server.lastCode then returns that code, which login/login
    // takes as pwd.
    call("code/send", "mobile", phone, "type", 1);
    JSONObject user = call("login/login", "mobile", phone, "pwd", server.lastCode(phone), "type", 1).getJSONObject("userInfo");
    UserInfo info = new UserInfo();
    info.setLogin(true);
    info.setToken(user.getString("token"));
    info.setPhone(phone);
    info.setNickname(user.getString("nickName"));
    // Storing the token in the session makes the app's later requests run as this user.
    UserSessionManager.getInstance().updateUserInfo(info);
  }

  static JSONArray feedPage(int size) {
    // Always asks for page 1. A size of 100 is used elsewhere to get the whole feed in one answer.
    return call("home/rmdvideo", "pageSize", size, "pageNum", 1).getJSONArray("list");
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static byte[] get(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      return in.readAllBytes();
    }
  }

  /** Stores a file in the server's object store, as an upload does, and gives its key. */
  static String upload(String key, byte[] data) throws Exception {
    // Writes straight to the server's store under example-bucket/key. The bare key is returned
    // because setvideo takes it as the video url.
    HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "example-bucket/" + key).openConnection();
    put.setRequestMethod("PUT");
    put.setDoOutput(true);
    try (OutputStream out = put.getOutputStream()) {
      out.write(data);
    }
    assertEquals(200, put.getResponseCode());
    return key;
  }

  /** The user allows what the system prompt asks for. */
  static void allow(Activity activity) {
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
    // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so each requested
    // permission is reported as granted.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    passTime(500);
  }

  /** On mobile data the app asks before playing: the user goes on. */
  static void goOnOverMobileData() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    passTime(1000);
  }

  /** A finger drags the page by dy and lifts; resting first, it lifts without a fling. */
  static void drag(View view, int dy, boolean rest) {
    // Every event in one gesture shares this down time, as a real touch stream does.
    long down = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    // Without rest, five moves 50 ms apart reach the target: for dy = -40 they go to y-8, y-16, …,
    // y-40. With rest, five more moves hold at y+dy, because Math.min caps i at 5. The finger then
    // stays still for 250 ms, so its speed at lift is near zero and no fling follows.
    for (int i = 1; i <= (rest ? 10 : 5); i++) {
      passTime(50);
      float to = y + dy * Math.min(i, 5) / 5f;
      view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
    }
    // Lifts at the final position.
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
    // Gives any scroll or fling a second to settle before the caller checks the page.
    passTime(1000);
  }

  /** Home, 今日小诗仙, the guide the first time; the first page is loaded. */
  static LittlePoetActivity openFeed() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    passTime(500);
    home.findViewById(R.id.rl_today_poetry).performClick();
    LittlePoetActivity feed = Robolectric.buildActivity(LittlePoetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    passTime(500);
    View guide = feed.findViewById(R.id.iv_little_poet_guide);
    // The guide shows only the first time. When present it is tapped away so it does not cover the
    // feed.
    if (guide.getVisibility() == View.VISIBLE) guide.performClick();
    // Assumes the latest dialog is the mobile-data prompt. Each test therefore reaches the feed
    // with playback allowed.
    goOnOverMobileData();
    return feed;
  }

  @Test
  public void littlePoetFeed() {
    login("13900000001");
    JSONArray page = feedPage(10);
    LittlePoetActivity feed = openFeed();
    RecyclerView list = feed.findViewById(R.id.recycler);
    // the first video starts without a swipe
    assertEquals(page.getJSONObject(0).getString("nickName"), text(feed, R.id.tv_nick_name));
    assertEquals(page.getJSONObject(0).getString("likeNum"), text(feed, R.id.tv_like_nums));
    passTime(2000);
    SeekBar progress = feed.findViewById(R.id.progress);
    // The progress bar's max is 10000, and progress above zero after two seconds shows the first
    // video is playing.
    assertEquals(10000, progress.getMax());
    assertTrue(progress.getProgress() > 0);
    // The cover image of the first item is hidden once its video plays.
    assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.video_cover_iv).getVisibility());

    int likes = page.getJSONObject(0).getIntValue("likeNum");
    feed.findViewById(R.id.fl_like_num).performClick();
    // The like shows on screen at once, one above the server's count.
    assertEquals(String.valueOf(likes + 1), text(feed, R.id.tv_like_nums));

    feed.findViewById(R.id.btn_poet_share).performClick();
    passTime(500);
    Dialog share = ShadowDialog.getLatestDialog();
    assertTrue(share instanceof ShareDialog);
    share.findViewById(R.id.ll_wechat).performClick();
    // No package is installed here, so choosing the ll_wechat row only shows a toast.
    assertEquals("未安装微信", toast());

    // A quick upward drag flings the feed to the second video, whose author then shows in the
    // overlay.
    drag(list, -40, false);
    assertEquals(page.getJSONObject(1).getString("nickName"), text(feed, R.id.tv_nick_name));
    // the app counted one play of each video it showed
    assertEquals(2, call("video/setplaycount", "id", page.getJSONObject(1).getIntValue("id")).getIntValue("playCount"));
  }

  @Test
  public void feedPagingEndsAtShortPage() throws Exception {
    // Any published key must hold a real clip, so the server's sample video is fetched once and
    // uploaded for each user.
    byte[] clip = get(server.url() + "media/video/lp1.mp4");
    for (int i = 0; i < 10; i++) { // ten more children publish, with official use
      login("1390000020" + i);
      // setjuri grants official use, and setvideo then publishes the uploaded key for this user.
      call("user/setjuri");
      call("user/setvideo", "url", upload("upload/media/v" + i + ".mp4", clip));
    }
    login("13900000199");
    // The whole feed length, read with one large page, is the number the app must reach by paging.
    int total = feedPage(100).size();
    LittlePoetActivity feed = openFeed();
    RecyclerView list = feed.findViewById(R.id.recycler);
    // The app loads ten items per page at first.
    assertEquals(10, list.getAdapter().getItemCount());
    drag(list, 40, true);
    // One fling per item, total-1 times, moves from the first item to the last. The app loads
    // further pages on the way.
    for (int i = 1; i < total; i++) drag(list, -40, false);
    // Paging stops once a page comes back short, leaving exactly total items and the end-of-list
    // toast.
    assertEquals(total, list.getAdapter().getItemCount());
    assertEquals("已经滑动到最后一条了", toast());
  }

  @Test
  public void videoThatFailsStopsTheSpinner() throws Exception {
    login("13900000300");
    call("user/setjuri");
    // The key is published but nothing is stored under it yet, so loading this video fails.
    call("user/setvideo", "url", "upload/media/late.mp4"); // first in the feed, not yet in the store
    LittlePoetActivity feed = openFeed();
    passTime(2000);
    ViewGroup root = feed.findViewById(R.id.rl_root);
    // Only ProgressView children of the root are checked. Each loading spinner must be INVISIBLE
    // after the failure.
    for (int i = 0; i < root.getChildCount(); i++) {
      if (root.getChildAt(i) instanceof ProgressView) assertEquals(View.INVISIBLE, root.getChildAt(i).getVisibility());
    }
    assertEquals("当前网络不佳～", toast());
    upload("upload/media/late.mp4", get(server.url() + "media/video/lp1.mp4")); // it plays for the other tests
  }

  @Test
  public void likeCountedOnce() {
    login("13900000005");
    int likes = feedPage(10).getJSONObject(0).getIntValue("likeNum");
    LittlePoetActivity feed = openFeed();
    // A resting drag downward lifts without a fling, so the feed stays on the first video.
    drag(feed.findViewById(R.id.recycler), 40, true);
    feed.findViewById(R.id.fl_like_num).performClick();
    passTime(1000);
    // A second tap on the same video does not change the count: it stays one above the server's
    // starting value.
    feed.findViewById(R.id.fl_like_num).performClick();
    assertEquals(String.valueOf(likes + 1), text(feed, R.id.tv_like_nums));

    // A fresh feed screen loads the like from the server. Tapping again still leaves the count at
    // likes+1, and the server reports isLike.
    LittlePoetActivity again = openFeed();
    drag(again.findViewById(R.id.recycler), 40, true);
    again.findViewById(R.id.fl_like_num).performClick();
    passTime(1000);
    assertEquals(String.valueOf(likes + 1), text(again, R.id.tv_like_nums));
    JSONObject top = feedPage(10).getJSONObject(0);
    assertEquals(likes + 1, top.getIntValue("likeNum"));
    assertTrue(top.getBooleanValue("isLike"));
  }

  /** The record page after 去拍摄 and the permission prompt; the views are the record view's children. */
  static ViewGroup openRecorder(LittlePoetActivity feed) {
    // btn_comment leads to the recorder, which first asks for permissions, and allow() grants
    // them.
    feed.findViewById(R.id.btn_comment).performClick();
    allow(feed);
    assertTrue(feed.isShowingRecord());
    // The record view is the first child of container. The callers pick its buttons by child
    // index.
    return (ViewGroup) ((ViewGroup) feed.findViewById(R.id.container)).getChildAt(0);
  }

  static View publishButton(ViewGroup recorder) {
    // The publish button is the third child of the record view's seventh child. Reordering that
    // layout changes which view this returns.
    return ((ViewGroup) recorder.getChildAt(6)).getChildAt(2);
  }

  @Test
  public void recordAndPublishLittlePoet() throws Exception {
    login("13900000002");
    LittlePoetActivity feed = openFeed();
    ViewGroup recorder = openRecorder(feed);
    // The record view's fifth child starts and stops recording, giving a clip of about three
    // seconds.
    View record = recorder.getChildAt(4);
    record.performClick();
    passTime(3000);
    record.performClick();
    passTime(500);
    publishButton(recorder).performClick();
    Dialog ask = ShadowDialog.getLatestDialog();
    assertEquals("是否同意官方使用您的视频？", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
    // Confirming agrees to official use, which this test then sees as the video heading everyone's
    // feed.
    ask.findViewById(R.id.confirm_button).performClick();
    waitUntil(() -> "发布成功，可在个人中心查看".equals(toast()));
    assertTrue(feed.isShowingPoetry());

    // Takes the first file under gsEdu/video/little_poet. listFiles returns null if the recording
    // directory was never created.
    File recorded = new File(Environment.getExternalStorageDirectory(), "gsEdu/video/little_poet").listFiles()[0];
    // type 4 lists this user's published videos. The first entry is the one just published.
    JSONObject mine = call("recording/list", "type", 4, "pageNum", 1, "pageSize", 9).getJSONArray("list").getJSONObject(0);
    assertArrayEquals(Files.readAllBytes(recorded.toPath()), get(mine.getString("url")));
    JSONObject top = feedPage(10).getJSONObject(0); // shown first in everybody's feed
    assertEquals(mine.getIntValue("id"), top.getIntValue("id"));
    // The expected nickname ends in 0002, the last four digits of the phone signed in above.
    assertEquals("小诗仙0002", top.getString("nickName"));
  }

  @Test
  public void publishLocalVideoWithoutOfficialUse() throws Exception {
    File video = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.mp4");
    video.getParentFile().mkdirs();
    Files.write(video.toPath(), get(server.url() + "media/video/lp1.mp4"));
    // One media row: id 7, the file's path, and a duration of 15000 ms, which the picker shows as
    // 00:15.
    MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "duration"});
    rows.addRow(new Object[]{7, video.getPath(), 15000});
    // Queries to the media authority all return the same one-row cursor, whatever the uri or
    // selection.
    ShadowContentResolver.registerProviderInternal("media", new ContentProvider() { // the phone's media library
      @Override public boolean onCreate() { return true; }
      @Override public Cursor query(Uri uri, String[] c, String s, String[] a, String o) { return rows; }
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues values) { return null; }
      @Override public int delete(Uri uri, String s, String[] a) { return 0; }
      @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    });
    login("13900000003");
    LittlePoetActivity feed = openFeed();
    ViewGroup recorder = openRecorder(feed);
    ((ViewGroup) recorder.getChildAt(3)).getChildAt(1).performClick(); // 上传本地视频
    Intent pick = shadowOf(feed).getNextStartedActivity();
    SelectLocalVideoActivity picker = Robolectric.buildActivity(SelectLocalVideoActivity.class, pick).setup().get();
    RecyclerView grid = picker.findViewById(R.id.recycler_view);
    waitUntil(() -> grid.getChildCount() == 1);
    assertEquals("00:15", ((TextView) grid.getChildAt(0).findViewById(R.id.duration_tv)).getText().toString());
    grid.getChildAt(0).performClick();
    picker.findViewById(R.id.confirm_btn).performClick();
    // Hands the picker's result back to the feed, as the system would when the picker finishes.
    shadowOf(feed).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    passTime(500);
    publishButton(recorder).performClick();
    // Cancelling declines official use. The video is still published, but juri stays false.
    ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
    waitUntil(() -> "发布成功，可在个人中心查看".equals(toast()));

    JSONObject mine = call("recording/list", "type", 4, "pageNum", 1, "pageSize", 9).getJSONArray("list").getJSONObject(0);
    assertArrayEquals(Files.readAllBytes(video.toPath()), get(mine.getString("url")));
    assertFalse(call("user/getjuri").getBooleanValue("juri"));
    // Without official use, the published url never appears in the whole feed.
    assertFalse(feedPage(100).toJSONString().contains(mine.getString("url"))); // not shown to others
  }
}
