/*
 * Runs a camera QR scanner that reads poem card codes, asks the server to unlock the poem, and
 * then routes to a study screen. A scan result flows from the CodeScanner listener into
 * handleQrResult and then handleScanData, which check the payload and send scanUnlock. The answer
 * comes back through showScanUnlock or onRequestFailed. The poetryId field carries the scanned id
 * from the request to the response handler. Each result dialog pauses the scanner and shows the
 * overlay while open, and closing it resumes scanning, so scanning and dialogs take turns.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.LogUtil;
import app.core.util.QrCodeUtil;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.presenter.ScanUnlockRequest;
import com.fenmezo.gushi.bean.response.ScanunlockBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.LoadingDialog;
import com.fenmezo.gushi.ui.dialog.MessageDialog;
import com.fenmezo.gushi.ui.dialog.ObjectiveDialog;
import com.fenmezo.gushi.ui.dialog.tips.SingleActionTipsDialog;
import com.fenmezo.gushi.ui.iview.ScanUnlockView;
import com.soldador.manager.EventTracker;
import com.gushi.zxing.CodeScanner;
import com.gushi.zxing.view.ViewfinderView;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanActivity extends BaseActivity implements ScanUnlockView {

  private SurfaceView surfaceView;
  private ViewfinderView viewfinderView;
  private CodeScanner scanner;
  /**
   * Id of the last valid scan. It is set before the unlock request is sent and read again when the
   * response arrives.
   */
  private int poetryId;
  private TextView resultTextView;
  private ImageView backButton;
  private LoadingDialog loadingDialog2;
  private ScanUnlockRequest scanUnlocker;
  private SingleActionTipsDialog tipsDialog;
  private ObjectiveDialog objectiveDialog;
  private FrameLayout overlayLayout;
  /**
   * Created once and then reused, so repeated errors update one dialog instead of stacking new
   * ones.
   */
  private MessageDialog errorDialog;

  @Override
  public int getLayoutId() {
    return 2131427369;
  }

  private void dismissLoading2() {
    if (loadingDialog2 != null)
      loadingDialog2.dismiss();
  }

  private void resetScanState() {

  }

  private void goHome() {
    startActivity(new Intent(this, HomeActivity.class));
    finish();
  }

  /**
   * Maps the scan type to a swapped landType extra: type 2 sends 3 and type 3 sends 2, and any
   * other type sends no landType. Finishing removes the scanner from the back stack.
   */
  private void openPoemVideo(int id, String name, int type) {
    Intent intent = new Intent(this, StudyPoemOnlyVideoActivity.class);
    intent.putExtra("poetryId", id);
    intent.putExtra("poetryName", name);
    intent.putExtra("goBackHome", true);
    if (type == 2) {
      intent.putExtra("landType", 3);
    } else if (type == 3) {
      intent.putExtra("landType", 2);
    }
    startActivity(intent);
    finish();
  }

  /**
   * Opens the full study screen as a non-tourist with landType 1, then finishes so back does not
   * return to the camera.
   */
  private void openStudyPoem(int id, String name) {
    resetScanState();
    Intent intent = new Intent(this, StudyPoemActivity.class);
    intent.putExtra("tourist", false);
    intent.putExtra("poetryId", id);
    intent.putExtra("poetryName", name);
    intent.putExtra("landType", 1);
    startActivity(intent);
    finish();
  }

  /**
   * Once QrCodeUtil unwraps and decodes it, the string must start with "data" and carry JSON after
   * the first '='. For example, "data={"action":"scanpoetry","info":{"id":12,"type":2}}" yields id
   * 12 and type 2 and calls scanUnlock(12, 2). Every other shape ends in the same invalid-code
   * error dialog.
   */
  private void handleScanData(String data) {
    String qrCodeData = QrCodeUtil.unwrap(data);
    LogUtil.d(tag, "[handQrResult]  data:" + qrCodeData);
    data = QrCodeUtil.decode(qrCodeData);
    LogUtil.d(tag, "[handQrResult]  data:" + data);
    if (data.startsWith("data")) {
      // the JSON payload follows the first '='
      data = data.substring(data.indexOf('=') + 1);
      if (!TextUtils.isEmpty(data)) {
        try {
          JSONObject object = new JSONObject(data);
          // getString throws JSONException when action is missing, and the catch turns that into
          // the error dialog.
          String action = object.getString("action");
          JSONObject objInfo = object.optJSONObject("info");
          if (TextUtils.isEmpty(action)) {
            showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
          } else {
            if ("scanpoetry".equals(action) && objInfo != null) {

              // optInt returns 0 for a missing or non-numeric id, so the check below rejects it.
              poetryId = objInfo.optInt("id");
              if (poetryId <= 0) {
                showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
              } else {
                // A missing type becomes 0, which showScanUnlock later treats as the
                // objective-dialog case.
                int type = objInfo.optInt("type");
                EventTracker.onEvent(App.getContext(), "ScanSuccess");
                scanUnlocker.scanUnlock(poetryId, type);
                // The loading dialog stays until showScanUnlock or onRequestFailed dismisses it.
                showLoading();
              }
            } else {
              showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
        }
      } else {
        showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
      }
    } else {
      showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
    }
  }

  /**
   * Drops everything up to the first '?', so "prefix?data=..." becomes "data=...". Without a '?',
   * indexOf returns -1 and the whole string passes on.
   */
  private void handleQrResult(String result) {
    LogUtil.d(tag, "[handQrResult] result:" + result);
    if (TextUtils.isEmpty(result)) {
      showError("未识别出有效二维码，\n请将古诗卡牌二维码放入框内", false);
      return;
    }
    // keep only the part after '?'
    result = result.substring(result.indexOf('?') + 1);
    handleScanData(result);
  }

  private void showLoading() {
    // Returns early if a loading dialog is already visible, so a second scan does not stack
    // another one.
    if (loadingDialog2 != null && loadingDialog2.isShowing())
      return;
    loadingDialog2 = new LoadingDialog(this);
    loadingDialog2.show();
  }

  /**
   * Used for type 2 or 3 responses. Confirming opens the video screen, while closing resumes the
   * scanner and hides the overlay.
   */
  private void showTipsDialog(final int id, final int type, final String name) {
    if (tipsDialog != null)
      tipsDialog.dismiss();
    tipsDialog = new SingleActionTipsDialog(this);
    tipsDialog.setIconType(SingleActionTipsDialog.TYPE.SCAN_POET);
    tipsDialog.setTitle("《" + name + "》");
    tipsDialog.setListener(new SingleActionTipsDialog.ActionListener() {
      @Override
      public void onConfirm() {
        openPoemVideo(id, name, type);
      }

      @Override
      public void onClose() {
        scanner.resumeScan();
        overlayLayout.setVisibility(View.GONE);
      }

    });
    tipsDialog.show();
    // While the dialog is up, the overlay is shown and scanning is paused, so no new result
    // arrives until the dialog closes.
    overlayLayout.setVisibility(View.VISIBLE);
    scanner.pauseScan();
  }

  /**
   * Used for other types when the response has an objective. It shows keywords and a note, and
   * confirming opens the full study screen.
   */
  private void showObjectiveDialog(final int id, ScanunlockBean.Objective objective, final String name) {
    if (objectiveDialog != null) {
      objectiveDialog.dismiss();
      objectiveDialog = null;
    }
    objectiveDialog = new ObjectiveDialog(this, new ObjectiveDialog.ObjectiveDialogListener() {
      @Override
      public void onConfirmClick() {
        openStudyPoem(id, name);
      }

      @Override
      public void close() {
        scanner.resumeScan();
        overlayLayout.setVisibility(View.GONE);
      }

    });
    objectiveDialog.setKeywordAndNote(objective.getKeywords(), objective.getNote());
    objectiveDialog.setTitle(name);
    objectiveDialog.show();
    overlayLayout.setVisibility(View.VISIBLE);
    scanner.pauseScan();
  }

  /**
   * needRetry is passed into the dialog content. Both confirm and close call restartScan with 5,
   * so another code can be read once the user answers.
   */
  private void showError(String msg, boolean needRetry) {
    if (errorDialog == null) {
      errorDialog = new MessageDialog(QRScanActivity.this, new MessageDialog.MessageDialogListener() {
        @Override
        public void onConfirm() {
          errorDialog.dismiss();
          scanner.restartScan(5L);
        }

        @Override
        public void onClose() {
          scanner.restartScan(5L);
        }
      });
    }
    errorDialog.setContent(msg, needRetry);
    if (!errorDialog.isShowing()) {
      errorDialog.show();
    }
  }

  @Override
  protected void onRetry() {
    super.onRetry();
  }

  @Override
  public void onRequestFailed(int code, String msg) {
    // Loading is dismissed first. Code 309 is handed to the base class, and every other code shows
    // the network message with retry enabled.
    dismissLoading2();
    if (code == 309) {
      super.onRequestFailed(code, msg);
    } else {
      showError("网络不给力，请检查网络后重试", true);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes to the home screen and finishes. Returning true stops the default back handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goHome();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Scanning follows the activity lifecycle: it is paused here and resumed in onResume.
    scanner.pauseScan();
  }

  @Override
  protected void onResume() {
    super.onResume();
    scanner.resumeScan();
  }

  @Override
  public void showScanUnlock(ScanunlockBean bean, int type) {
    dismissLoading2();
    if (bean == null) {
      return;
    }
    if (type == 2 || type == 3) {
      showTipsDialog(poetryId, type, bean.getName());
    } else if (bean.getObjective() != null) {
      showObjectiveDialog(poetryId, bean.getObjective(), bean.getName());
    }
  }

  @Override
  public void initView() {
    surfaceView = findViewById(R.id.surfaceView);
    viewfinderView = findViewById(R.id.viewfinderView);
    backButton = findViewById(R.id.back_btn);
    overlayLayout = findViewById(R.id.fl_activity_qr_scan_overlay);
    backButton.setOnClickListener(v -> goHome());
    // Scan frame size in pixels, used both to place the text and to size the scanner.
    int scannerSize = ScreenUtil.getDimensionPx(2131100843);
    // The text's top margin is half the screen height plus half the frame size plus a dimension
    // offset. For example, a 1920 px screen and a 600 px frame give 960 + 300 plus the offset,
    // which is the frame's lower edge when the frame is centred.
    resultTextView = findViewById(R.id.tv_activity_qr_scan_content);
    ((RelativeLayout.LayoutParams) resultTextView.getLayoutParams()).topMargin = ScreenUtil.getScreenHeight() / 2 + scannerSize / 2 + ScreenUtil.getDimensionPx(2131100616);

    scanUnlocker = new ScanUnlockRequest(this);
    scanner = new CodeScanner(this, surfaceView, viewfinderView, scannerSize);
    // Each decoded result enters the handling chain here.
    scanner.setOnResultListener(result -> handleQrResult(result));
  }
}
