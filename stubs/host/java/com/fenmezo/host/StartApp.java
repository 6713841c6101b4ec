// Stand-in for the phone that hosts the app: Robolectric runs the app from its launcher activity,
// as a phone would, follows each activity that the app starts, and writes a PNG of each screen it
// reaches under target/screens/. Run: mvn -B test -Dtest=StartApp [-Dstart.seconds=20]
package com.fenmezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {
  private final File dir = new File("target/screens");
  private int shots;

  @Test
  public void start() throws Exception {
    dir.mkdirs();
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityController<? extends Activity> current = open(launch);
    long seconds = Long.getLong("start.seconds", 20);
    for (long t = 0; t < seconds * 10; t++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
      Intent next = shadowOf(app).getNextStartedActivity();
      // Only intents with an explicit component are followed here, whereas Android would also
      // resolve an implicit intent to a matching activity.
      if (next != null && next.getComponent() != null) {
        shoot(current.get());
        current.pause().stop();
        // Each activity left behind is only paused and stopped, or destroyed if finishing, and is
        // never resumed; on a device, finishing the top activity brings the previous one back.
        if (current.get().isFinishing()) current.destroy();
        current = open(next);
      } else if (t % 30 == 29) {
        shoot(current.get());
      }
    }
    shoot(current.get());
  }

  @SuppressWarnings("unchecked")
  private ActivityController<? extends Activity> open(Intent intent) throws Exception {
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    System.out.println("[host] start " + type.getSimpleName());
    return Robolectric.buildActivity(type, intent).setup();
  }

  /** Draws the activity's window, and a dialog that shows over it, into a PNG. */
  private void shoot(Activity activity) throws Exception {
    View root = activity.getWindow().getDecorView();
    if (root.getWidth() == 0) return;
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      View top = dialog.getWindow().getDecorView();
      canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
      top.draw(canvas);
    }
    File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("[host] screen " + file);
  }
}
