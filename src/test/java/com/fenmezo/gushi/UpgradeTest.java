/*
 * Drives the splash screen against the test server to check the upgrade offer. The first test
 * grants storage and install rights, accepts the offer, and waits for a second AlertDialog. It
 * then checks that a ProgressDialog was shown and that a 22-byte file sits under
 * gsEdu/upgrade.apk, accepts again, and expects an install intent through the app's file provider
 * while the splash finishes. The second test sets the installed versionName to 0.9.0 and expects
 * an offer that has no cancel button and cannot be dismissed.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenmezo.gushi.ui.activity.SplashVideoActivity;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The upgrade offered at start, its download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends ServerTest {

  /**
   * Both tests use this: after passTime(3000) the latest dialog is taken as the upgrade offer and
   * must be showing; the cast assumes it is an AlertDialog.
   */
  private static AlertDialog offer(SplashVideoActivity splash) {
    passTime(3000);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  @Test
  public void upgradeDownloadsApkAndHandsItToInstaller() {
    Application app = RuntimeEnvironment.getApplication();
    // The apk is written under external storage, so the write permission and the right to request
    // package installs are set before the splash is built.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
    AlertDialog offer = offer(splash);
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The wait ends only when a new AlertDialog, not the offer itself, is the latest; the
    // ProgressDialog must be among all dialogs shown by then.
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != offer);
    assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    File apk = new File(Environment.getExternalStorageDirectory(), "gsEdu/upgrade.apk");
    assertEquals(22, apk.length());

    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The intent carries a content URI of the app's file provider rather than a file path, so the
    // installer can only read it with the read-grant flag checked below.
    passTime(100);
    Intent install = shadowOf(splash).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
    assertEquals("content://com.fenmezo.gushi.fileprovider/gsEdu/upgrade.apk", install.getDataString());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void versionBelowMinimumGetsForcedUpgradeWithoutCancel() {
    Application app = RuntimeEnvironment.getApplication();
    // The versionName is changed in Robolectric's package manager before the activity is built, so
    // the splash sees 0.9.0 when it checks for an upgrade.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
    SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
    AlertDialog dialog = offer(splash);
    // A gone negative button leaves no way to decline; a back press and 8000 ms more must still
    // leave the dialog showing and start no activity.
    assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    dialog.onBackPressed();
    passTime(8000);
    assertTrue(dialog.isShowing());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }
}
