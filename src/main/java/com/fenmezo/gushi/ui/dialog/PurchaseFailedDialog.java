/*
 * Shows a non-cancelable, full-screen notice that a purchase failed, with a confirm image that
 * asks the caller to retry and a close button. initView sets the sizes of the panel, message text
 * and confirm image from dimension resources converted to pixels by ScreenUtil, and moves the
 * close button with negative margins.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;

/**
 * 购买失败弹窗
 */
public class PurchaseFailedDialog extends BaseDialog
    implements View.OnClickListener {

  private LinearLayout contentLayout;
  private ImageView closeView;
  private ImageView confirmView;
  private TextView messageText;

  private RetryListener listener;

  public PurchaseFailedDialog(Context context,
      RetryListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected void initView() {
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;
    getWindow().setAttributes(lp);

    contentLayout = findViewById(R.id.content_layout);
    // Overrides the panel's layout width and height with dimension values in pixels; the params
    // object is changed in place.
    ViewGroup.LayoutParams clParams = contentLayout.getLayoutParams();
    clParams.height = ScreenUtil.getDimensionPx(2131100639);
    clParams.width = ScreenUtil.getDimensionPx(2131101005);

    messageText = findViewById(R.id.message_text);
    messageText.setText("购买失败！");
    // The size is set in pixels on the text Paint directly, not through the TextView's own
    // setTextSize.
    messageText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100704));

    confirmView = findViewById(R.id.confirm_view);
    confirmView.setOnClickListener(this);
    ViewGroup.LayoutParams ivParams = confirmView.getLayoutParams();
    ivParams.height = ScreenUtil.getDimensionPx(2131101107);
    ivParams.width = ScreenUtil.getDimensionPx(2131100872);
    confirmView.setImageResource(2131492975);

    closeView = findViewById(R.id.close_view);
    closeView.setOnClickListener(this);
    RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
    // The same dimension is used as a negative left margin and a negative bottom margin, which
    // pulls the close button outward on those two sides; top and right margins stay zero.
    rlParams.setMargins(-ScreenUtil.getDimensionPx(2131101082),0,0,-ScreenUtil.getDimensionPx(2131101082));
  }

  @Override
  protected int getLayoutId() {
    return 2131427412;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.close_view:
        dismiss();
        break;
      case R.id.confirm_view:
        // A null listener is allowed, and confirm then only dismisses; when a listener is set,
        // onRetry runs before dismiss.
        if (listener != null) {
          listener.onRetry();
        }
        dismiss();
        break;
      default:
        break;
    }
  }

  public interface RetryListener {
    void onRetry();
  }
}
