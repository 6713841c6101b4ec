/*
 * Robolectric tests for listening to poems: HomeActivity's listen card opens ListenActivity, a
 * card there opens ListenMapActivity with three poems, and a poem opens ListenDetailActivity, the
 * player. The helpers build on each other. listen() is used by map(), map() by detail(), and
 * detail() by playing(). Each step uses follow() to build the activity that the previous screen
 * started, from the Intent that screen recorded. The @Before login runs before every test, and
 * timing is driven by waitUntil, passTime and passUntil.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmezo.gushi.presenter.LoginRequest;
import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.ListenActivity;
import com.fenmezo.gushi.ui.activity.ListenDetailActivity;
import com.fenmezo.gushi.ui.activity.ListenMapActivity;
import com.fenmezo.gushi.ui.dialog.ListenMapDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog;
import com.fenmezo.gushi.ui.iview.RegruleView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Listening to poems, from the home screen's listen card to the player. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest extends ServerTest {

  /** The listen card needs a login: the seeded user logs in with the app's password login. */
  @Before
  public void login() {
    // A one-element array lets the lambda below set the flag, because a captured local must be
    // effectively final.
    boolean[] done = {false};
    // Every call on the proxied view goes to this lambda. Only a method named showRetry sets done,
    // and the |= keeps it set once it is true.
    RegruleView view = (RegruleView) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {RegruleView.class}, (proxy, method, args) -> done[0] |= method.getName().equals("showRetry"));
    new LoginRequest(view).loginWithPassword("13800138000", "123456");
    // Blocks until LoginRequest has called showRetry on the view, so each test starts after this
    // exchange with the server.
    waitUntil(() -> done[0]);
  }

  /**
   * getNextStartedActivity consumes the recorded Intent, so two follows from the same activity see
   * two different starts. If nothing was started, intent is null and getComponent throws. The
   * controller is returned so callers can still drive lifecycle steps such as pause and resume.
   */
  private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(to.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(to, intent).setup();
  }

  /**
   * A child page in the pager is taken as the sign that the category cards have loaded.
   */
  private static ListenActivity listen() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.rl_listen).performClick();
    ListenActivity listen = follow(home, ListenActivity.class).get();
    ViewPager pager = listen.findViewById(R.id.pager);
    waitUntil(() -> pager.getChildCount() > 0);
    return listen;
  }

  /** The map of the first card (category 1: 静夜思, 望庐山瀑布, 赠汪伦). */
  private static ListenMapActivity map() {
    ListenActivity listen = listen();
    ((ViewGroup) ((ViewPager) listen.findViewById(R.id.pager)).getChildAt(0)).getChildAt(0).performClick();
    // The click just before this targets the first child of the pager's first page, which opens
    // the map for category 1.
    ListenMapActivity map = follow(listen, ListenMapActivity.class).get();
    RecyclerView tags = map.findViewById(R.id.xrv_tudingtag_list);
    // Rows in the tag list show that the three poems of the category have arrived.
    waitUntil(() -> tags.getChildCount() > 0);
    return map;
  }

  /**
   * position is the row index in the three-poem list, so 0, 1 and 2 give 静夜思, 望庐山瀑布 and 赠汪伦.
   * network is a ConnectivityManager type. It is installed before map() runs, so the player
   * already sees that connection when it starts.
   */
  private static ActivityController<ListenDetailActivity> detail(int position, int network) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // The arguments are the detailed state, the network type, subtype 0, available true, and the
    // connected state.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true,
        NetworkInfo.State.CONNECTED));
    ListenMapActivity map = map();
    ((RecyclerView) map.findViewById(R.id.xrv_tudingtag_list)).getChildAt(position).performClick();
    return follow(map, ListenDetailActivity.class);
  }

  /** Opens the player on wifi and waits until the poem is playing. */
  private static ListenDetailActivity playing(int position) {
    ListenDetailActivity detail = detail(position, ConnectivityManager.TYPE_WIFI).get();
    // A seek bar max above zero means the player knows the poem's length, which these tests take
    // as playing.
    waitUntil(() -> ((SeekBar) detail.findViewById(R.id.seek_bar)).getMax() > 0);
    return detail;
  }

  /** Lets the clock run until the condition holds (the poems last about a second). */
  private static void passUntil(BooleanSupplier condition) {
    // At most 200 steps of 100 ms, or 20 seconds of clock time. The condition is checked before
    // each step, and the assert reports a failure if it never held.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) passTime(100);
    assertTrue(condition.getAsBoolean());
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String title(Activity detail) {
    return text(detail.getWindow().getDecorView(), R.id.title_text);
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  @Test
  public void listenCategoryList() {
    ListenActivity listen = listen();
    // The index text is the current page over the page count: "1/2" here, and "2/2" after the move
    // below.
    assertEquals("1/2", text(listen.getWindow().getDecorView(), R.id.index));
    ViewPager pager = listen.findViewById(R.id.pager);
    ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
    // A default of 0 tells a missing cateId apart from category 1.
    assertEquals(1, shadowOf(listen).getNextStartedActivity().getIntExtra("cateId", 0));

    pager.setCurrentItem(1);
    // Gives the pager time to settle on the second page before its index text is read.
    passTime(500);
    assertEquals("2/2", text(listen.getWindow().getDecorView(), R.id.index));
    ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick(); // 没有专辑的卡片
    assertEquals("敬请期待！", toast());
    // The first card's Intent was already consumed at the earlier check, so null here means the
    // second card started nothing.
    assertEquals(null, shadowOf(listen).getNextStartedActivity());
  }

  @Test
  public void listenCategoryMap() {
    ListenMapActivity map = map();
    RecyclerView tags = map.findViewById(R.id.xrv_tudingtag_list);
    assertEquals(3, tags.getChildCount());
    assertTrue(text(tags.getChildAt(2), R.id.tag_name).contains("赠汪伦"));
    tags.getChildAt(2).performClick();
    Intent intent = shadowOf(map).getNextStartedActivity();
    // The clicked row index goes in as position, and the whole three-poem list goes along with it.
    assertEquals(2, intent.getIntExtra("position", 0));
    assertEquals(3, ((List<?>) intent.getSerializableExtra("poetry_list")).size());
  }

  @Test
  public void listenToPoem() {
    ListenDetailActivity detail = playing(1);
    assertEquals("《望庐山瀑布》", title(detail));
    assertEquals("00:10", text(detail.getWindow().getDecorView(), R.id.duration_text));

    // Three seconds while paused must leave the title unchanged: the poem neither finishes nor
    // advances.
    click(detail, R.id.play_pause_button); // 暂停：不会播完，也不会换下一首
    passTime(3000);
    assertEquals("《望庐山瀑布》", title(detail));

    click(detail, R.id.play_pause_button); // 继续：播完后顺序播放下一首
    // In the default sequential mode, finishing poem 1 moves on to poem 2.
    passUntil(() -> title(detail).equals("《赠汪伦》"));
  }

  @Test
  public void comingBackWhilePlayingGoesOn() {
    ActivityController<ListenDetailActivity> controller = detail(1, ConnectivityManager.TYPE_WIFI);
    SeekBar bar = controller.get().findViewById(R.id.seek_bar);
    waitUntil(() -> bar.getMax() > 0);
    passTime(3000);
    // Pausing and resuming the activity must not restart the audio. After about 3000 ms of playing
    // plus 1000 more, progress must be at least 3000. The message shows the actual value if this
    // fails.
    controller.pause().resume();
    passTime(1000);
    assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 3000);
  }

  @Test
  public void nextAndPreviousAtTheEndsInEachMode() {
    ListenDetailActivity detail = playing(0);
    click(detail, R.id.previous_button);
    assertEquals("已经是第一首诗歌了哦", toast());

    click(detail, R.id.play_mode_button);
    assertEquals("已切换到单曲循环", toast());
    // 11000 ms is longer than one play of the 00:10 audio. In single-loop mode the same title
    // stays once the play ends.
    passTime(11000); // 播完重播同一首
    assertEquals("《静夜思》", title(detail));
    click(detail, R.id.previous_button);
    assertEquals("已经是第一首诗歌了哦", toast());
    // Even in single-loop mode, the next button steps through the list until the last poem reports
    // that nothing follows.
    click(detail, R.id.next_button);
    waitUntil(() -> title(detail).equals("《望庐山瀑布》"));
    click(detail, R.id.next_button);
    waitUntil(() -> title(detail).equals("《赠汪伦》"));
    click(detail, R.id.next_button);
    assertEquals("已经是最后一首诗歌了哦", toast());

    click(detail, R.id.play_mode_button);
    assertEquals("已切换到顺序播放", toast());
    // The same end-of-list toast was already shown at the previous check. Resetting ensures the
    // check below sees a toast raised by playback ending.
    ShadowToast.reset();
    passTime(11000); // 最后一首播完：没有下一首了
    assertEquals("已经是最后一首诗歌了哦", toast());
    assertEquals("《赠汪伦》", title(detail));
  }

  @Test
  public void playlistPicksAnotherPoem() {
    ListenDetailActivity detail = playing(0);
    click(detail, R.id.playlist_button);
    ListenMapDialog playlist = (ListenMapDialog) ShadowDialog.getLatestDialog();
    // Lets the playlist dialog finish showing before isShowing is checked.
    passTime(100);
    assertTrue(playlist.isShowing());
    RecyclerView rows = playlist.findViewById(R.id.rcv_onchange);
    assertEquals(3, rows.getChildCount());
    rows.getChildAt(2).performClick();
    waitUntil(() -> title(detail).equals("《赠汪伦》"));
    passTime(100);
    // After the switch, the picked row's name is drawn in the highlight color.
    assertEquals(Color.parseColor("#FF881F"), ((TextView) rows.getChildAt(2).findViewById(R.id.name)).getCurrentTextColor());
  }

  @Test
  public void mobileDataAsksBeforePlaying() {
    ListenDetailActivity detail = detail(0, ConnectivityManager.TYPE_MOBILE).get();
    SeekBar bar = detail.findViewById(R.id.seek_bar);
    // On mobile data, the player asks in an AlertDialog before it loads the audio.
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    passTime(2000);
    assertEquals(0, bar.getMax());
    // Refusing leaves the seek bar unset, and no second AlertDialog appears on its own.
    assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());

    // Pressing play asks again, and accepting this time starts the load.
    click(detail, R.id.play_pause_button);
    ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(ask.isShowing());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil(() -> bar.getMax() > 0);
  }

  @Test
  public void shareListenedPoem() {
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    // The package is registered with the shadow PackageManager. In LittlePoetTest the same share
    // row, with nothing installed, only shows a toast.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    ActivityController<ListenDetailActivity> controller = detail(0, ConnectivityManager.TYPE_WIFI);
    click(controller.get(), R.id.share_button);
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
    ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick(); // 类型 5：分享音频
    // The first ShareUtil log line must name the audio of poem p1, the poem at position 0.
    assertTrue(ShadowLog.getLogsForTag("ShareUtil").get(0).msg.endsWith("/media/audio/p1.mp3"));
    passTime(100);
    // A pause and resume of the player stands in for the user coming back from sharing, which is
    // when the success toast appears.
    controller.pause().resume(); // 从微信回来
    assertEquals("分享成功", toast());
  }
}
