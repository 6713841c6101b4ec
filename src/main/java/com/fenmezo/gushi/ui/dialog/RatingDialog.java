/*
 * Rating prompt with three buttons. Every click dismisses the dialog first; then rate calls
 * onRate, feedback calls onLike, and later only closes.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenmezo.gushi.R;

/**
 * 好评引导：去应用商店评分，或者提意见（意见反馈弹窗）
 */
public class RatingDialog extends BaseDialog implements View.OnClickListener {

  private RatingListener listener;

  public interface RatingListener {
    void onLike();

    void onRate();
  }

  public RatingDialog(Context context, RatingListener listener) {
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
    findViewById(R.id.btn_rate).setOnClickListener(this);
    findViewById(R.id.btn_feedback).setOnClickListener(this);
    findViewById(R.id.btn_later).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Dismissing comes first so that every button closes the dialog, including btn_later, which
    // has no case below.
    dismiss();
    switch (v.getId()) {
      case R.id.btn_rate:
        listener.onRate();
        break;
      case R.id.btn_feedback:
        listener.onLike();
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_rating;
  }
}
