/*
 * Gift-code dialog: setExplainBean shows a title and rule lines taken from a
 * RedeemCodeExplainBean, submit passes the trimmed code to the listener, and any other wired
 * button dismisses.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.RedeemCodeExplainBean;

/**
 * 兑换礼品码
 */
public class RedeemCodeDialog extends BaseDialog implements View.OnClickListener {

  private RedeemCodeDialogListener listener;
  private TextView titleText;
  private TextView explainText;
  private EditText codeEdit;

  public interface RedeemCodeDialogListener {
    void onSubmit(String code);
  }

  public RedeemCodeDialog(Context context, RedeemCodeDialogListener listener) {
    super(context, R.style.MyDialog);
    this.listener = listener;
  }

  /**
   * The rules are joined one per line, so ["a", "b"] becomes "a\nb". A null rule list leaves the
   * previous explanation text unchanged, and a null bean throws.
   */
  public void setExplainBean(RedeemCodeExplainBean bean) {
    titleText.setText(bean.getTitle());
    if (bean.getRule() != null) {
      explainText.setText(TextUtils.join("\n", bean.getRule()));
    }
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    titleText = findViewById(R.id.tv_title);
    explainText = findViewById(R.id.tv_explain);
    codeEdit = findViewById(R.id.et_code);
    findViewById(R.id.btn_submit).setOnClickListener(this);
    findViewById(R.id.btn_close).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // 提交后不关闭，兑换结果返回时由调用方关闭
    if (v.getId() == R.id.btn_submit) {
      // trim only strips surrounding spaces; an empty string is still sent, so the listener has to
      // check for it.
      listener.onSubmit(codeEdit.getText().toString().trim());
    } else {
      dismiss();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_redeem_code;
  }
}
