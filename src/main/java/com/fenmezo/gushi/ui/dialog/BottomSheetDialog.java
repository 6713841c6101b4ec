/*
 * Bottom sheet with take-photo, pick-photo and cancel buttons; initView stretches the window to
 * full width, wraps its height and pins it to the bottom of the screen. Every click first
 * dismisses the sheet and then reports the photo choice to the listener; cancel only dismisses.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenmezo.gushi.R;

/**
 * 底部选择弹窗：拍照 / 从相册选择
 */
public class BottomSheetDialog extends BaseDialog implements View.OnClickListener {

  private BottomSheetListener listener;

  public interface BottomSheetListener {
    void onTakePhoto();

    void onPickPhoto();
  }

  /**
   * listener is assigned after super() has already run initView, which only wires the clicks, so
   * it is set before any tap can arrive.
   */
  public BottomSheetDialog(Context context, BottomSheetListener listener) {
    super(context, R.style.BottomDialog);
    this.listener = listener;
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.BOTTOM;
    getWindow().setAttributes(params);
    findViewById(R.id.btn_take_photo).setOnClickListener(this);
    findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    findViewById(R.id.btn_cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Dismissing first closes the sheet whatever the listener does next; btn_cancel matches no
    // case, so it closes without a callback.
    dismiss();
    switch (v.getId()) {
      case R.id.btn_take_photo:
        listener.onTakePhoto();
        break;
      case R.id.btn_pick_photo:
        listener.onPickPhoto();
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_bottom_sheet;
  }
}
