/*
 * Non-cancelable confirmation shown before skipping. Confirm calls the listener and leaves closing
 * to it, while cancel only dismisses.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenmezo.gushi.R;

/**
 * 确认跳过完善资料
 */
public class SkipInfoDialog extends BaseDialog implements View.OnClickListener {

  private SkipInfoListener listener;

  public interface SkipInfoListener {
    void onConfirm();
  }

  public SkipInfoDialog(Context context, SkipInfoListener listener) {
    super(context, R.style.MyDialog);
    this.listener = listener;
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    // Back and outside taps are blocked, so the user has to pick one of the two buttons.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    findViewById(R.id.btn_confirm).setOnClickListener(this);
    findViewById(R.id.btn_cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // 确定后由 listener 关闭所有登录弹窗
    if (v.getId() == R.id.btn_confirm) {
      listener.onConfirm();
    } else {
      dismiss();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_skip_info;
  }
}
