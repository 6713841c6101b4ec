/*
 * Phone login dialog whose controls depend on a login type. Type 1 shows code/password tabs and a
 * login button; any other type hides the tabs and relabels the button as bind, and type 3 also
 * shows a skip button. Submit reads the phone field and sends it, with either the code or the
 * password, to a listener callback chosen by the type and by the visible tab. startCountdown locks
 * the send-code button for 60 seconds.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmezo.gushi.R;

/**
 * 手机号登录弹窗。类型 1：验证码登录 / 密码登录；类型 2：只绑定手机号；
 * 类型 3：第三方账号登录后绑定手机号，可以跳过。
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {

  private LoginDialogListener listener;
  /**
   * Starts at 1 until setLoginType changes it; any value other than 1 counts as binding.
   */
  private int loginType = 1;
  /**
   * Only matters for type 1; setLoginType resets it to false.
   */
  private boolean passwordMode;
  private TextView titleText;
  private View tabLayout;
  private View codeLayout;
  private EditText phoneEdit;
  private EditText codeEdit;
  private EditText passwordEdit;
  private Button sendCodeButton;
  private Button submitButton;
  private Button skipButton;

  public interface LoginDialogListener {
    void onSkip();

    void onPasswordLogin(String phone, String password);

    void onBindLogin(String phone, String code);

    void onSendCode(String phone);

    void onProtocolClick(ProtocolDialog.Type type);

    void onCodeLogin(String phone, String code);
  }

  public LoginDialog(Context context, LoginDialogListener listener) {
    super(context, R.style.MyDialog);
    this.listener = listener;
  }

  /**
   * Call this after construction, because it touches views found in initView; going back to code
   * mode keeps a password tab from carrying over from an earlier type.
   */
  public void setLoginType(int type) {
    loginType = type;
    boolean bind = type != 1;
    titleText.setText(bind ? "绑定手机号" : "手机号登录");
    submitButton.setText(bind ? "绑定" : "登录");
    tabLayout.setVisibility(bind ? View.GONE : View.VISIBLE);
    skipButton.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
    setPasswordMode(false);
  }

  /** 验证码已发送：60 秒内不能再次获取 */
  public void startCountdown() {
    sendCodeButton.setEnabled(false);
    new CountDownTimer(60000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Rounds up: with 59400 ms left, (59400 + 999) / 1000 = 60, so the label reads 60秒 rather
        // than 59.
        sendCodeButton.setText((millisUntilFinished + 999) / 1000 + "秒");
      }

      @Override
      public void onFinish() {
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setEnabled(true);
      }
    }.start();
  }

  /**
   * Shows the message here as a toast instead of forwarding it to the host page, as BaseDialog
   * would.
   */
  public void onRequestFailed(int code, String msg) {
    showToast(msg);
  }

  /**
   * The code row and the password field are shown one at a time.
   */
  private void setPasswordMode(boolean password) {
    passwordMode = password;
    codeLayout.setVisibility(password ? View.GONE : View.VISIBLE);
    passwordEdit.setVisibility(password ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void initView() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    // Outside touches don't close the dialog, but the back key still does, because setCancelable
    // keeps its default.
    setCanceledOnTouchOutside(false);
    titleText = findViewById(R.id.tv_title);
    tabLayout = findViewById(R.id.ll_tab);
    codeLayout = findViewById(R.id.ll_code);
    phoneEdit = findViewById(R.id.et_phone);
    codeEdit = findViewById(R.id.et_code);
    passwordEdit = findViewById(R.id.et_password);
    sendCodeButton = findViewById(R.id.btn_send_code);
    submitButton = findViewById(R.id.btn_submit);
    skipButton = findViewById(R.id.btn_skip);
    // Every id listed here must exist in the layout; otherwise findViewById returns null and the
    // loop throws.
    int[] ids = {R.id.btn_tab_code, R.id.btn_tab_password, R.id.btn_send_code, R.id.btn_submit,
        R.id.btn_skip, R.id.tv_user_agreement, R.id.tv_privacy_policy, R.id.btn_close};
    for (int id : ids) {
      findViewById(id).setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    // Both fields are read and trimmed on every click, including clicks that don't use them.
    String phone = phoneEdit.getText().toString().trim();
    String code = codeEdit.getText().toString().trim();
    switch (v.getId()) {
      case R.id.btn_tab_code:
        setPasswordMode(false);
        break;
      case R.id.btn_tab_password:
        setPasswordMode(true);
        break;
      case R.id.btn_send_code:
        listener.onSendCode(phone);
        break;
      case R.id.btn_submit:
        // The type is checked first: every bind type ignores passwordMode and sends the code.
        if (loginType != 1) {
          listener.onBindLogin(phone, code);
        } else if (passwordMode) {
          // The password is passed untrimmed, unlike the phone number and the code.
          listener.onPasswordLogin(phone, passwordEdit.getText().toString());
        } else {
          listener.onCodeLogin(phone, code);
        }
        break;
      case R.id.btn_skip:
        listener.onSkip();
        break;
      case R.id.tv_user_agreement:
        listener.onProtocolClick(ProtocolDialog.Type.USER_AGREEMENT);
        break;
      case R.id.tv_privacy_policy:
        listener.onProtocolClick(ProtocolDialog.Type.PRIVACY_POLICY);
        break;
      // Close only dismisses; the listener is not told.
      case R.id.btn_close:
        dismiss();
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_login;
  }
}
