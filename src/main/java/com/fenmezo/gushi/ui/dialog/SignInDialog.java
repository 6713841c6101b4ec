/*
 * Daily sign-in dialog. setSignInData shows the streak, enables the button only if today is not
 * yet signed, and rebuilds a row with one equal-width SignInDayItemView per item. Tapping sign-in
 * calls the listener and leaves the dialog open; close dismisses it.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.SignInListBean;
import com.fenmezo.gushi.ui.view.SignInDayItemView;

/**
 * 每日签到：一排签到日（SignInDayItemView），签到按钮
 */
public class SignInDialog extends BaseDialog implements View.OnClickListener {

  private SignInListener listener;
  private LinearLayout daysLayout;
  private TextView daysText;
  private Button signInButton;

  public interface SignInListener {
    void onSignIn();
  }

  /**
   * flag：从调用方看不出它的含义（首页传 false，测试页传 true），这里不用。
   */
  public SignInDialog(Context context, boolean flag, SignInListener listener) {
    super(context, R.style.MyDialog);
    this.listener = listener;
  }

  /**
   * Can be called again with fresh data; the old day views are removed first, so the row never
   * duplicates.
   */
  public void setSignInData(SignInListBean.SignInList data) {
    daysText.setText("已连续签到" + data.getClockinday() + "天");
    boolean signed = data.isClockin_today();
    // Disabling the button once today is signed stops a second onSignIn call from this dialog.
    signInButton.setEnabled(!signed);
    signInButton.setText(signed ? "今天已签到" : "签到");
    daysLayout.removeAllViews();
    // A null list leaves the row empty, while the streak text and button above have already been
    // updated.
    if (data.getList() == null) {
      return;
    }
    for (SignInListBean.SignInList.SignInItem item : data.getList()) {
      SignInDayItemView dayView = new SignInDayItemView(getContext(), null);
      dayView.setData(item);
      // Width 0 with weight 1 splits the row evenly; seven items each get a seventh of the width.
      daysLayout.addView(dayView, new LinearLayout.LayoutParams(0,
          LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    daysLayout = findViewById(R.id.ll_days);
    daysText = findViewById(R.id.tv_days);
    signInButton = findViewById(R.id.btn_sign_in);
    signInButton.setOnClickListener(this);
    findViewById(R.id.btn_close).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // 签到后不关闭，新的签到数据回来后刷新
    if (v.getId() == R.id.btn_sign_in) {
      listener.onSignIn();
    } else {
      dismiss();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_sign_in;
  }
}
