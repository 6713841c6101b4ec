/*
 * Message dialog with a confirm (or retry) button and a close button. setMessage changes only the
 * text, while setContent also relabels confirm as retry and shows it only when a retry is
 * possible. Close always dismisses before telling the listener; confirm is left to the listener
 * when there is one.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenmezo.gushi.R;

/**
 * 提示消息弹窗：确定（或重试）和关闭
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {

  private MessageDialogListener listener;
  private TextView messageText;
  private Button confirmButton;

  public interface MessageDialogListener {
    void onConfirm();

    void onClose();
  }

  /**
   * With no listener, confirm simply dismisses and close reports nothing.
   */
  public MessageDialog(Context context) {
    this(context, null);
  }

  public MessageDialog(Context context, MessageDialogListener listener) {
    super(context, R.style.MyDialog);
    this.listener = listener;
  }

  public void setMessage(String message) {
    messageText.setText(message);
  }

  /** needRetry 为 true 时显示“重试”按钮，否则只能关闭 */
  public void setContent(String message, boolean needRetry) {
    messageText.setText(message);
    // The label is set even when the button is hidden, so it reads 重试 if it is shown later.
    confirmButton.setText("重试");
    confirmButton.setVisibility(needRetry ? View.VISIBLE : View.GONE);
  }

  /** 不传值或第一个值不是 1：返回键和点外面都不能关闭；第一个值为 1：可以 */
  public void setCancelable(int[] cancelable) {
    // A null array throws on length.
    setCancelable(cancelable.length > 0 && cancelable[0] == 1);
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    // The back key is disabled by default; setCancelable(int[]) can turn it back on.
    setCancelable(false);
    messageText = findViewById(R.id.tv_message);
    confirmButton = findViewById(R.id.btn_confirm);
    confirmButton.setOnClickListener(this);
    findViewById(R.id.btn_close).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_confirm) {
      // 有 listener 时由它决定是否关闭
      if (listener != null) {
        listener.onConfirm();
      } else {
        dismiss();
      }
    } else {
      // Dismissed before onClose, so the listener sees a dialog that is already closed.
      dismiss();
      if (listener != null) {
        listener.onClose();
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_message_box;
  }
}
