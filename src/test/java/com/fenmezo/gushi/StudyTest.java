/*
 * Walks a logged-in user through a poem's lesson: the video, a recorded reading, the jigsaw,
 * fill-in and cannon games, the style-show photo and the result screen. After each stage it checks
 * the progress the server reports through poetry/info. The helpers are static and package-visible
 * so that other tests can import them. freshUserOnWifi signs up a new phone number through
 * code/send and login/login. reached pushes progress straight to the server so a test can start
 * mid-lesson. openLesson goes from a land's map to a running StudyPoemActivity. Time moves only
 * through passTime and passUntil, and views are found by walking the tree by type or text.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.bean.response.StudyBean;
import com.fenmezo.gushi.bean.response.UserBean;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.game.DragViewGroup;
import com.fenmezo.gushi.game.ImageQuestionView;
import com.fenmezo.gushi.game.JigsawView;
import com.fenmezo.gushi.game.cannon.CannonGameView;
import com.fenmezo.gushi.game.cannon.OptionView;
import com.fenmezo.gushi.game.tricks.TricksView;
import com.fenmezo.gushi.ui.activity.StudyMapActivity;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.fenmezo.gushi.ui.dialog.ShareDialog;
import com.fenmezo.gushi.ui.view.AnimButton;
import com.fenmezo.gushi.ui.view.CameraCaptureView;
import com.fenmezo.gushi.ui.view.ChallengeView;
import com.fenmezo.gushi.ui.view.GameResultView;
import com.fenmezo.gushi.ui.view.RecordProgressImageView;
import com.fenmezo.gushi.ui.view.StudyPoemView;
import com.fenmezo.gushi.ui.view.VideoPlayerView;
import com.fenmezo.gushi.ui.view.circleanim.LibaiShareNextView;

import app.core.net.RequestParams;
import app.core.util.SpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A poem's five-stage lesson from the poem map, and the upload of what the child made. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StudyTest extends ServerTest {
  /**
   * The counter lives for the whole JVM, so every call of freshUserOnWifi in any test class gets a
   * phone number not used before.
   */
  private static int phones;
  /**
   * Also used to build the SpUtils keys "phone_" + phone + ..., under which the app saves per-user
   * data.
   */
  static String phone;

  @Before
  public void setUp() {
    // Runs after ServerTest.pointAtServer, which has just emptied the session.
    freshUserOnWifi();
  }

  /** A fresh user on Wi-Fi, with the camera, microphone and storage allowed. */
  static void freshUserOnWifi() {
    Context app = RuntimeEnvironment.getApplication();
    // A connected Wi-Fi network is set as active, so the app sees Wi-Fi.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    // Granting these permissions up front means no permission prompt interrupts recording,
    // scanning or saving.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The counter is raised before formatting, so the first call gives "1390000" + "0001" =
    // 13900000001.
    phone = "1390000" + String.format("%04d", ++phones);
    RequestParams send = new RequestParams();
    send.put("mobile", phone);
    send.put("type", 1);
    post("code/send", send, JSONObject.class);
    RequestParams login = new RequestParams();
    login.put("mobile", phone);
    // lastCode reads the code the server made for this number, so code/send must come first.
    login.put("pwd", server.lastCode(phone));
    login.put("type", 1);
    UserInfo info = new UserInfo();
    info.setLogin(true);
    info.setPhone(phone);
    // If login is refused, post returns null and this line throws a NullPointerException.
    info.setToken(post("login/login", login, UserBean.class).getUserInfo().getToken());
    UserSessionManager.getInstance().updateUserInfo(info);
  }

  /** A request of this user's, as the app makes it; null when the server refuses it. */
  static <T> T post(String path, RequestParams params, Class<T> clazz) {
    // answer gives the data as clazz, "" when the data is empty, or an Integer failure code.
    // isInstance turns both of the last two into null.
    Object answer = answer(path, params, clazz);
    return clazz.isInstance(answer) ? clazz.cast(answer) : null;
  }


  static RequestParams poem(int id) {
    RequestParams p = new RequestParams();
    p.put("poetryId", id);
    return p;
  }

  /** The poem's lesson as far as the given stage, as the app reports it. */
  static void reached(int id, int schedule) {
    // Each stage is reported in order, so reached(2, 2) posts progress 1 and then progress 2.
    for (int n = 1; n <= schedule; n++) {
      RequestParams done = poem(id);
      done.put("progress", n);
      post("poetry/newset", done, JSONObject.class);
    }
  }

  static StudyBean.PoetryInfoBean info(int id) {
    // A refused request gives null here and then a NullPointerException.
    return post("poetry/info", poem(id), StudyBean.class).getPoetry_info();
  }

  /** Opens a land's map, waits for the named item and taps it; returns the item. */
  static View tapOnMap(Intent intent, String name) {
    StudyMapActivity map = Robolectric.buildActivity(StudyMapActivity.class, intent).setup().get();
    AtomicReference<View> item = new AtomicReference<>();
    // Items are matched by their label text, and the item is taken to be the label's parent. If
    // several labels match, the last one found wins.
    passUntil(() -> {
      for (TextView t : find(map.getWindow().getDecorView(), TextView.class)) {
        if (t.getText().toString().equals(name)) item.set((View) t.getParent());
      }
      return item.get() != null;
    });
    // Every descendant with a click listener is clicked, and that includes the item itself, since
    // find also returns its root.
    for (View v : find(item.get(), View.class)) if (v.hasOnClickListeners()) v.performClick();
    passTime(1000);
    return item.get();
  }

  /** The page the activity showing this view started last. */
  static Intent started(View view) {
    // Robolectric hands over the started intent and removes it from the queue, so a second call
    // gives the next one or null.
    return shadowOf((Activity) view.getContext()).getNextStartedActivity();
  }

  /** Taps a poem on its map, "去上课" and the lesson's objective; the lesson's video is playing. */
  static StudyPoemActivity openLesson(int cateId, String name) {
    // The map opens for the given category and landType 1; the lesson is always reached through a
    // map tap.
    View item = tapOnMap(new Intent().putExtra("cateId", cateId).putExtra("landType", 1), name);
    // The first AnimButton in the item is the "去上课" button, tapped with real touch events.
    tap(find(item, AnimButton.class).get(0));
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_animation_image).performClick();
    // The lesson is built from the intent the map started, so poetryId and the other extras come
    // from the app.
    StudyPoemActivity study = Robolectric.buildActivity(StudyPoemActivity.class, started(item)).setup().get();
    // The wait ends only once the first stage is a VideoPlayerView that reports it is playing.
    passUntil(() -> stage(study) instanceof VideoPlayerView && ((VideoPlayerView) stage(study)).isPlaying());
    return study;
  }

  static View stage(StudyPoemActivity study) {
    // The current stage is always the first child of frame_container; each stage replaces it.
    return ((ViewGroup) study.findViewById(R.id.frame_container)).getChildAt(0);
  }

  /** Records the poem with the record button until its clock shows the given seconds. */
  static void record(StudyPoemView reading, int seconds) {
    View button = find(reading, RecordProgressImageView.class).get(0);
    button.performClick();
    // When a recording already exists, the first click brings up a dialog, and its positive button
    // starts a new take.
    if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 重新录制
    }
    TextView clock = null;
    // The clock is the TextView showing "00:00" before recording starts; if several show it, the
    // last one found is used.
    for (TextView t : find(reading, TextView.class)) if (t.getText().toString().equals("00:00")) clock = t;
    TextView time = clock;
    // For seconds 3 the target is "00:03". The format covers only 0 to 59: 75 would give "00:75",
    // which never appears, so the wait would time out.
    passUntil(() -> time.isShown() && time.getText().toString().equals(String.format("00:%02d", seconds)));
    // A second click on the same button stops the recording.
    button.performClick();
  }

  /**
   * Depth-first with the root before its children, so the last element is the last leaf of the
   * tree, and the callers rely on that.
   */
  static <V extends View> List<V> find(View root, Class<V> type) {
    List<V> out = new ArrayList<>();
    if (type.isInstance(root)) out.add(type.cast(root));
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
    }
    return out;
  }

  static View field(Object o, String name) {
    try {
      // getDeclaredField looks only at the runtime class itself, not its superclasses; a name not
      // found there becomes an AssertionError.
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return (View) f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Lets time pass (the main looper's clock and real time, for the app's own threads) until the condition holds. */
  static void passUntil(BooleanSupplier condition) {
    // The limit is thirty seconds of real time, not looper time. Each round moves the looper 50 ms
    // and sleeps briefly.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      passTime(50);
    }
  }

  /** A finger down and up in the middle of the view. */
  static void tap(View v) {
    // Coordinates are in the view's own space, so the middle is half its width and height.
    touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
    touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
  }

  static void touch(View v, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // The down time and the event time are both now, with no meta keys.
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  /** A finger drags from the middle of one view to the middle of another, both inside the parent. */
  static void drag(ViewGroup parent, View from, View to) {
    int[] p = new int[2], a = new int[2], b = new int[2];
    parent.getLocationOnScreen(p);
    from.getLocationOnScreen(a);
    to.getLocationOnScreen(b);
    // The start is taken relative to the parent. A parent at (100, 50) and a 40×20 view at (160,
    // 90) give x0 = 60 + 20 = 80 and y0 = 40 + 10 = 50.
    float x0 = a[0] - p[0] + from.getWidth() / 2f, y0 = a[1] - p[1] + from.getHeight() / 2f;
    float x1 = b[0] - p[0] + to.getWidth() / 2f, y1 = b[1] - p[1] + to.getHeight() / 2f;
    touch(parent, MotionEvent.ACTION_DOWN, x0, y0);
    // Ten moves go in equal steps, and the tenth lands exactly on (x1, y1), the same point as the
    // UP.
    for (int i = 1; i <= 10; i++) touch(parent, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
    touch(parent, MotionEvent.ACTION_UP, x1, y1);
    // Each drop is followed by 1100 ms of looper time before the next step.
    passTime(1100);
  }

  /** The jigsaw: each piece to the slot of its sort. */
  static void jigsaw(ChallengeView challenge) {
    // The board appears only after the challenge loads, and then it slides in for a second.
    passUntil(() -> !find(challenge, DragViewGroup.class).isEmpty());
    passTime(1000); // it slides in
    DragViewGroup board = find(challenge, DragViewGroup.class).get(0);
    for (View piece : find(board, View.class)) {
      GameBean.QuestionListBean.OptionsBean option = (GameBean.QuestionListBean.OptionsBean) piece.getTag();
      // Each piece carries its OptionsBean as a tag. getSort() is used as the index of the board
      // child that is its slot, and views without a tag are skipped.
      if (option != null) drag(board, piece, board.getChildAt(option.getSort()));
    }
    // The jigsaw is done when no JigsawView is left in the challenge.
    passUntil(() -> find(challenge, JigsawView.class).isEmpty());
  }

  /** The fill-in: drags each of the given words to the blank. */
  static void tricks(ChallengeView challenge, String... words) {
    passTime(1000);
    ImageQuestionView question = find(challenge, ImageQuestionView.class).get(0);
    TricksView choices = find(question, TricksView.class).get(0);
    View blank = null;
    for (TextView t : find(question, TextView.class)) {
      // The blank is the TextView whose QuestionBean tag is marked empty; with none found, blank
      // stays null and the drag fails.
      if (t.getTag() instanceof GameBean.QuestionListBean.QuestionBean && ((GameBean.QuestionListBean.QuestionBean) t.getTag()).isIsempty()) blank = t;
    }
    for (String word : words) {
      // Words are dragged in the order given, each from the choice showing that text.
      for (TextView t : find(choices, TextView.class)) if (t.getText().toString().equals(word)) drag(choices, t, blank);
    }
    passUntil(() -> find(challenge, ImageQuestionView.class).isEmpty());
  }

  /** The cannon: fires at each of the given answers. */
  static void cannon(ChallengeView challenge, String... answers) {
    passTime(1000);
    CannonGameView question = find(challenge, CannonGameView.class).get(0);
    for (String answer : answers) {
      for (OptionView o : find(question, OptionView.class)) {
        // An option's answer text is in its first child.
        if (((TextView) o.getChildAt(0)).getText().toString().equals(answer)) o.performClick();
      }
      // Each shot gets three seconds before the next answer is picked.
      passTime(3000);
    }
    passUntil(() -> find(challenge, CannonGameView.class).isEmpty());
    passTime(1000);
  }

  @Test
  public void studyAPoemThroughItsFiveStages() {
    StudyPoemActivity study = openLesson(2, "静夜思");
    // The video finishes by itself, and then the reading stage follows and the server reports
    // schedule 1.
    passUntil(() -> stage(study) instanceof StudyPoemView);
    passUntil(() -> info(1).getSchedule() == 1);

    record((StudyPoemView) stage(study), 3);
    passUntil(() -> info(1).getSchedule() == 2);
    // The reading is saved locally under "phone_" + phone + "study_poetry_id_1", so the key
    // changes with the user.
    String saved = SpUtils.getString("phone_" + phone + "study_poetry_id_1");
    // The three-second take recorded just above is stored as duration 3.
    assertEquals(3, JSONObject.parseObject(saved).getIntValue("duration"));

    study.findViewById(R.id.task_lock).performClick();
    passTime(1000);
    ChallengeView challenge = (ChallengeView) stage(study);
    jigsaw(challenge);
    tricks(challenge, "月");
    cannon(challenge, "疑是地上霜");
    // With these answers the lesson reaches schedule 3 and, further down, three stars.
    passUntil(() -> info(1).getSchedule() == 3);

    List<View> result = find(challenge, View.class);
    // The last view of the depth-first walk is the button that moves on to the style show.
    result.get(result.size() - 1).performClick(); // on to the style show
    passTime(1000);
    CameraCaptureView camera = (CameraCaptureView) stage(study);
    // The shutter and the save button are private fields, so they are reached by reflection.
    field(camera, "shutterButton").performClick();
    passTime(1000);
    field(camera, "shareSaveButton").performClick();
    passUntil(() -> stage(study) instanceof GameResultView);
    passTime(1000);
    assertEquals("照片处理成功，记得去分享哦", toast());
    assertEquals(4, info(1).getSchedule());
    assertEquals(3, info(1).getStar());
    // The all-stars flag is stored per phone number.
    assertTrue(SpUtils.getDefault(study).getBoolean("sp_isGetAllStar_" + phone));
    tap(find(stage(study), AnimButton.class).get(0)); // 学习报告
    assertTrue(shadowOf(study).getNextStartedActivity().getStringExtra("url").contains("h5/report"));
  }

  @Test
  public void gamesScoreRightAndWrongAnswers() {
    // Progress 2 unlocks the challenge at once, so the lesson can go straight to the games.
    reached(2, 2);
    StudyPoemActivity study = openLesson(3, "春晓");
    study.findViewById(R.id.task_lock).performClick();
    passTime(1000);
    ChallengeView challenge = (ChallengeView) stage(study);
    jigsaw(challenge);
    tricks(challenge, "早", "晓");
    cannon(challenge, "处处闻啼鸟", "花落知多少");
    passUntil(() -> info(2).getSchedule() == 3);
    // These answers earn one star, against three in the first lesson.
    assertEquals(1, info(2).getStar());
  }

  @Test
  public void uploadAReadingAndShareIt() throws Exception {
    // Progress 1 marks the video as watched, so the reading lock opens.
    reached(1, 1);
    StudyPoemActivity study = openLesson(2, "静夜思");
    study.findViewById(R.id.poetry_lock).performClick();
    passTime(1000);
    StudyPoemView reading = (StudyPoemView) stage(study);
    record(reading, 3);
    View share = find(reading, LibaiShareNextView.class).get(0);
    passUntil(share::isShown);
    // Only an ACTION_UP is sent, at a quarter of the width; the view acts on that one event.
    touch(share, MotionEvent.ACTION_UP, share.getWidth() / 4f, share.getHeight() / 2f);
    passUntil(() -> info(1).isIsRecording());
    String path = JSONObject.parseObject(SpUtils.getString("phone_" + phone + "study_poetry_id_1")).getString("path");
    okhttp3.Response stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(info(1).getRecordingUrl()).build()).execute();
    // The local file saved for the reading and the file the server serves at recordingUrl must be
    // identical byte for byte.
    assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), stored.body().bytes()));
    passUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
  }

  @Test
  public void aReadingUnderThreeSecondsIsDropped() {
    reached(1, 1);
    RequestParams old = poem(1);
    old.put("type", 1);
    old.put("url", "upload/media/old.mp3");
    old.put("duration", 5);
    // A 5-second recording is stored first, so the server reports isIsRecording true before the
    // short take.
    post("user/setnewrecording", old, JSONObject.class);
    StudyPoemActivity study = openLesson(2, "静夜思");
    study.findViewById(R.id.poetry_lock).performClick();
    passTime(1000);
    // One second is under the three-second minimum.
    record((StudyPoemView) stage(study), 1);
    assertEquals("录音时间不足3秒，请重新录制", toast());
    passUntil(() -> !info(1).isIsRecording());
    // The rejected take moves nothing: schedule stays at 1 and nothing is saved locally.
    assertEquals(1, info(1).getSchedule());
    assertNull(SpUtils.getString("phone_" + phone + "study_poetry_id_1"));
  }

  @Test
  public void stagesOpenAsTheScheduleAllows() {
    StudyPoemActivity study = openLesson(2, "静夜思");
    // Pausing keeps the video from finishing, so after five more seconds the stage is still the
    // video.
    study.findViewById(R.id.iv_play_pause).performClick();
    study.findViewById(R.id.poetry_lock).performClick();
    assertEquals("看完视频，我才解锁", toast());
    study.findViewById(R.id.task_lock).performClick();
    assertEquals("读完古诗，我才解锁", toast());
    study.findViewById(R.id.style_lock).performClick();
    assertEquals("完成挑战，我才解锁", toast());
    passTime(5000);
    assertTrue(stage(study) instanceof VideoPlayerView);

    // With progress 2, the challenge opens but the style show stays locked.
    reached(2, 2);
    StudyPoemActivity second = openLesson(3, "春晓");
    second.findViewById(R.id.style_lock).performClick();
    assertEquals("完成挑战，我才解锁", toast());
    second.findViewById(R.id.task_lock).performClick();
    passTime(1000);
    assertTrue(stage(second) instanceof ChallengeView);
  }
}
