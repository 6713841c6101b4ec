package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.game.DragViewGroup;
import com.fenmezo.gushi.game.ImageQuestionView;
import com.fenmezo.gushi.game.jigsaw.JigsawView;
import com.fenmezo.gushi.ui.activity.GameActivity;
import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screens that nothing in the app starts: the developer's pad, the question game and the jigsaw demo. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest extends ServerTest {

  private static void touch(View root, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    root.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Drags with a finger from the centre of one view to the centre of another. */
  private static void drag(View root, View from, View to) {
    int[] a = new int[2];
    int[] b = new int[2];
    from.getLocationInWindow(a);
    to.getLocationInWindow(b);
    float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
    float dx = b[0] + to.getWidth() / 2f - x, dy = b[1] + to.getHeight() / 2f - y;
    touch(root, MotionEvent.ACTION_DOWN, x, y);
    for (int step = 1; step <= 10; step++) {
      touch(root, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
      passTime(50);
    }
    touch(root, MotionEvent.ACTION_UP, x + dx, y + dy);
    passTime(1500);
  }

  private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
    if (type.isInstance(view)) found.add(type.cast(view));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
    }
    return found;
  }

  /** Closes the first jigsaw's guide with a tap, then puts each piece on the slot of its sort. */
  private static DragViewGroup solveJigsaw(View root) {
    touch(root, MotionEvent.ACTION_DOWN, 5, 5);
    touch(root, MotionEvent.ACTION_UP, 5, 5);
    passTime(500);
    DragViewGroup board = find(root, DragViewGroup.class, new ArrayList<>()).get(0);
    List<View> choices = new ArrayList<>();
    for (int i = 0; i < board.getChildCount(); i++) {
      if (board.getChildAt(i).getTag() instanceof GameBean.QuestionListBean.OptionsBean) choices.add(board.getChildAt(i));
    }
    assertEquals(4, choices.size());
    for (View choice : choices) { // child 0 is the frame
      drag(root, choice, board.getChildAt(((GameBean.QuestionListBean.OptionsBean) choice.getTag()).getSort()));
    }
    return board;
  }

  @Test
  public void padOpensLogin() {
    SplashActivity pad = Robolectric.buildActivity(SplashActivity.class).setup().get();
    for (Button button : find(pad.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
      if (button.getText().toString().equals("登录")) button.performClick();
    }
    assertEquals(LoginActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    assertTrue(pad.isFinishing());
  }

  @Test
  @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
  public void jigsawDemoTileDragsTwice() {
    com.fenmezo.gushi.game.GameActivity demo = Robolectric.buildActivity(com.fenmezo.gushi.game.GameActivity.class).setup().windowFocusChanged(true).get();
    View root = demo.getWindow().getDecorView();
    JigsawView board = find(root, JigsawView.class, new ArrayList<>()).get(0);
    // each image that arrives lays the board out anew, which would undo a drag in progress
    waitUntil(() -> find(board, ImageView.class, new ArrayList<>()).stream().filter(v -> v.getDrawable() != null).count() == 5);
    passTime(500);
    View tile = board.getChildAt(board.getChildCount() - 1);
    for (String lock : new String[] {"lock_1", "lock_4"}) {
      View to = board.findViewWithTag(lock);
      drag(root, tile, to);
      assertEquals(to.getLeft(), tile.getLeft(), 10);
      assertEquals(to.getTop(), tile.getTop(), 10);
    }
  }

  @Test
  @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
  public void questionGameScoresAnAnswer() throws Exception {
    GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    View root = game.getWindow().getDecorView();
    waitUntil(() -> !find(root, DragViewGroup.class, new ArrayList<>()).isEmpty());
    passTime(1000);
    int middle = root.getWidth() / 2; // the curtains leave the centre of the stage open
    assertTrue(game.findViewById(R.id.iv_left_curtain).getRight() < middle && game.findViewById(R.id.iv_right_curtain).getLeft() > middle);
    DragViewGroup board = solveJigsaw(root);
    passTime(3000);
    java.lang.reflect.Field score = GameActivity.class.getDeclaredField("score");
    score.setAccessible(true);
    assertEquals(1, score.getInt(game));
    assertEquals(View.INVISIBLE, ((View) board.getParent()).getVisibility()); // the jigsaw has left the stage

    passTime(4000); // the fill-in question comes on between the curtains, drawn together
    View left = game.findViewById(R.id.iv_left_curtain);
    assertTrue(left.getTranslationX() > 0);
    touch(root, MotionEvent.ACTION_DOWN, 5, 5); // its guide: a tap closes it
    touch(root, MotionEvent.ACTION_UP, 5, 5);
    passTime(500);
    ImageQuestionView question = find(root, ImageQuestionView.class, new ArrayList<>()).get(0);
    List<TextView> texts = find(question, TextView.class, new ArrayList<>());
    for (TextView option : texts) { // each word that fills a blank goes to the blank of its sort
      if (!(option.getTag() instanceof GameBean.QuestionListBean.OptionsBean)) continue;
      for (TextView blank : texts) {
        if (blank.getTag() instanceof GameBean.QuestionListBean.QuestionBean
            && ((GameBean.QuestionListBean.QuestionBean) blank.getTag()).getSort() == ((GameBean.QuestionListBean.OptionsBean) option.getTag()).getSort()) {
          drag(root, option, blank);
        }
      }
    }
    passTime(1000);
    assertEquals(View.INVISIBLE, question.getVisibility());
    assertEquals(0, left.getTranslationX(), 0.5); // the curtains are back where they were laid out
  }

  @Test
  @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
  public void questionGameLeftDuringTheAnswerStops() {
    GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    View root = game.getWindow().getDecorView();
    waitUntil(() -> !find(root, DragViewGroup.class, new ArrayList<>()).isEmpty());
    passTime(1000);
    solveJigsaw(root);
    game.findViewById(R.id.iv_back).performClick(); // while the answer's picture shows
    passTime(10000);
    assertEquals(0, game.findViewById(R.id.iv_left_curtain).getTranslationX(), 0.5); // no next question opens the curtains
  }
}
