/*
 * Drives the home screen's scan button into the QR scanner and feeds it two codes in turn: plain
 * text, which must bring up a MessageDialog with the "not a valid code" message, then a poem card
 * link whose data parameter is URL-encoded JSON naming poem 3. Tapping the objective dialog must
 * then start StudyPoemActivity for poem 3, and the server must report that poem's lock as 2. The
 * logged-in user comes from StudyTest.freshUserOnWifi, imported statically. passTime and passUntil
 * advance the main looper while real sleeps let network answers arrive.
 */
package com.fenmezo.gushi;

import static com.fenmezo.gushi.StudyTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenmezo.gushi.ui.activity.HomeActivity;
import com.fenmezo.gushi.ui.activity.QRScanActivity;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.fenmezo.gushi.ui.dialog.MessageDialog;
import com.fenmezo.gushi.ui.dialog.ObjectiveDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A poem card's QR code, held up to the camera, unlocks and opens its lesson. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScanTest extends ServerTest {

  @Before
  public void setUp() {
    freshUserOnWifi();
  }

  /** Puts a QR code holding the text in front of the camera (the image file the camera stand-in reads). */
  static void showCamera(QRScanActivity scan, String text) throws Exception {
    // The matrix is 300 by 300 modules and matches the image size, so each module maps to one
    // pixel.
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
    // A set module is painted black (0) and every other pixel white (0xFFFFFF), which gives a
    // dark-on-light code.
    for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
    // The file name is fixed, so a second call overwrites the first code the scanner reads.
    ImageIO.write(image, "png", new File(scan.getFilesDir(), "camera.png"));
  }

  @Test
  public void openALessonByScanningAPoemCard() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // One second of looper time lets the home screen finish loading before its scan button is
    // tapped.
    passTime(1000);
    home.findViewById(R.id.fl_scan).performClick();
    passTime(100);
    // The scanner is built from the intent that home actually started, so any extras the app puts
    // on it carry over.
    QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    showCamera(scan, "hello");
    passUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
    Dialog error = ShadowDialog.getLatestDialog();
    assertEquals("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", ((TextView) error.findViewById(R.id.tv_message)).getText().toString());

    // The id 3 in the card's info is the poem that the last two assertions check.
    String card = "{\"action\":\"scanpoetry\",\"info\":{\"id\":3,\"type\":1}}";
    // Encoding keeps the braces, quotes and colons intact inside the query parameter.
    showCamera(scan, "https://card.example/poem?data=" + URLEncoder.encode(card, "UTF-8"));
    // The new image is written before closing the error, so the rescan reads the poem card and not
    // "hello".
    error.findViewById(R.id.btn_close).performClick(); // scan again
    passUntil(() -> ShadowDialog.getLatestDialog() instanceof ObjectiveDialog);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_animation_image).performClick();
    Intent lesson = shadowOf(scan).getNextStartedActivity();
    assertEquals(StudyPoemActivity.class.getName(), lesson.getComponent().getClassName());
    assertEquals(3, lesson.getIntExtra("poetryId", 0));
    // A lock of 2 is what UnlockTest reads for a poem after a key unlock, against 1 while it is
    // still locked.
    assertEquals(2, info(3).getLock());
  }
}
