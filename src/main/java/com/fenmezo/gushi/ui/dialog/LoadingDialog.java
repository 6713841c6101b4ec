/*
 * Full-screen loading dialog that the user cannot close with the back key or an outside touch, so
 * whatever code shows it must also dismiss it.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.fenmezo.gushi.R;

/**
 * 加载中：转圈和文字，不能取消
 */
public class LoadingDialog extends BaseDialog {

  public LoadingDialog(Context context) {
    super(context, R.style.MyDialog);
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_loading;
  }
}
