/*
 * Runs a dialog that changes the account password after a verification code: the user asks for a
 * code, then enters it along with the new password typed twice. Requests go through a
 * PasswordRequest presenter that is handed this dialog, and its answers come back through
 * setPlaying, setMuted and onRequestFailed. The code button is shared by the canRequest flag and a
 * background countdown thread. A tap clears the flag, setPlaying(true) starts a sixty-second
 * countdown whose ticks reach the button through the handler, and a finished countdown, a password
 * result or a failed code request sets the flag again. Dismissing stops the countdown and empties
 * all three input fields.
 */
package com.fenmezo.gushi.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.presenter.PasswordRequest;
import com.fenmezo.gushi.ui.iview.PlayerView2;
import com.fenmezo.gushi.ui.view.AnimButton;

/**
 * 修改密码对话框
 */
public class ChangePasswordDialog extends BaseDialog
    implements View.OnClickListener, PlayerView2 {

  ImageView closeView;
  EditText newPasswordInput;
  EditText confirmPasswordInput;
  EditText codeInput;
  ImageView clearNewView;
  ImageView clearConfirmView;
  TextView phoneText;
  AnimButton submitButton;
  AnimButton sendCodeButton;

  /**
   * Created in initView with this dialog as its view, so initView must run before any button can
   * reach it.
   */
  PasswordRequest presenter;
  RelativeLayout rootLayout;

  /**
   * Set to 1 after a code request and to 2 after a password submission; only onRequestFailed reads
   * it, to tell which request failed.
   */
  private int state;

  /**
   * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
   * that builds the dialog, and the countdown thread's messages are applied on that thread. What 0
   * carries the countdown label in obj; what 1 restores the button and allows a new request.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        sendCodeButton.setText((String) msg.obj);
      } else if (msg.what == 1) {
        sendCodeButton.setText("");
        sendCodeButton.setBackground(getContext().getResources().getDrawable(2131492873));// 按钮可用
        sendCodeButton.setEnabled(true);
        canRequest = true;
      }
    }
  };

  /**
   * Stays null until the first startCountdown call, and each call replaces it with a new thread.
   */
  Thread countdownThread;
  /**
   * Blocks repeat code requests: onClick clears it, and the handler's what-1 message, setMuted, or
   * a failure while state is 1 sets it back. The countdown loop also reads it, so setting it true
   * ends a running countdown at its next tick.
   */
  private boolean canRequest = true;

  private PasswordChangeListener listener;

  public ChangePasswordDialog(Context context,
      PasswordChangeListener listener) {
    super(context);
    this.listener = listener;
    initView();
  }

  private void requestCode() {
    presenter.sendPasswordCode();
    state = 1;
  }

  private void submitPassword() {
    // Only the code is trimmed; spaces inside the passwords count toward the length check and the
    // match check.
    String code = codeInput.getText().toString().trim();
    String newPassword = newPasswordInput.getText().toString();
    String confirmPassword = confirmPasswordInput.getText().toString();
    if (TextUtils.isEmpty(code)) {
      showToast("请输入验证码");
      return;
    }

    // The checks run in order and stop at the first failure, each with its own toast: empty code,
    // an empty password field, mismatch, then length.
    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
      showToast("请输入密码");
      return;
    }
    if (!newPassword.equals(confirmPassword)) {
      showToast("密码与验证密码不一致");
      return;
    }
    // For example, entering "abc12" twice passes the match check but stops here, because its
    // length is 5.
    if (newPassword.length() < 6) {
      showToast("密码不能少于6位数");
      return;
    }
    
    // Both passwords go to the presenter even though they are known to be equal at this point.
    presenter.setPassword(code, newPassword, confirmPassword);
    state = 2;
  }

  @Override
  public void setPlaying(boolean playing) {
    // Only true starts the countdown; false is ignored.
    if (playing) {
      startCountdown();
    }
  }

  @Override
  public void initView() {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;
    getWindow().setAttributes(lp);

    rootLayout = findViewById(R.id.root_layout);

    presenter = new PasswordRequest(this);
    closeView = findViewById(R.id.close_view);
    clearNewView = findViewById(R.id.iv_del_new_password);
    clearConfirmView = findViewById(R.id.iv_del_confirm_password);
    phoneText = findViewById(R.id.phone_text);
    phoneText.setTextColor(context.getResources().getColor(2131034178));
    submitButton = findViewById(R.id.btn_login);
    newPasswordInput = findViewById(R.id.tv_input_new_password);
    confirmPasswordInput = findViewById(R.id.tv_input_confirm_password);
    codeInput = findViewById(R.id.tv_input_code);
    sendCodeButton = findViewById(R.id.btn_get_code);

    phoneText.setText(UserSessionManager.getInstance().getPhone());
    closeView.setOnClickListener(this);
    clearNewView.setOnClickListener(this);
    clearConfirmView.setOnClickListener(this);
    sendCodeButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);

    // Position the close button at the top-right corner of the root layout once laid out
    closeView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout() {
            // Removed before anything else so the listener runs once; the setLayoutParams call
            // below causes another layout pass that would otherwise fire it again.
            closeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int top = rootLayout.getTop();
            int right = rootLayout.getRight();
            int width = closeView.getWidth();
            int height = closeView.getHeight();

            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(width, height);
            // Left margin is the root's right edge minus the button width plus a dimension value
            // d, and top margin is the root's top minus d, so d moves the button right and up
            // beyond the root's top-right corner.
            params.setMargins(
                (int) ((right - width) + context.getResources()
                    .getDimension(2131101450)),
                (int) (top - context.getResources()
                    .getDimension(2131101450)), 0,
                0);
            closeView.setLayoutParams(params);
          }
        });

    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        try {
          // Throws if no countdown ever started; the catch absorbs that. The pending messages are
          // then dropped and the code button is restored for the next showing.
          countdownThread.interrupt();
        } catch (Exception e) {
          e.printStackTrace();
        }
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        codeInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
      }
    });
    codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    newPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    confirmPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

    clearNewView.setVisibility(View.INVISIBLE);
    clearConfirmView.setVisibility(View.INVISIBLE);
    // Each clear icon is shown only while its field holds text; it starts INVISIBLE above, and its
    // click in onClick empties the field, which hides it again.
    newPasswordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // The icon follows the field length, not the number of characters inserted in this edit.
        if (s.length() > 0) {
          clearNewView.setVisibility(View.VISIBLE);
        } else {
          clearNewView.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    confirmPasswordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        if (s.length() > 0) {
          clearConfirmView.setVisibility(View.VISIBLE);
        } else {
          clearConfirmView.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  public void startCountdown() {
    sendCodeButton.setEnabled(false); // 定时器执行时让获取验证码按钮失效，防止重复发送请求
    sendCodeButton.setBackground(getContext().getResources().getDrawable(2131492944));
    // The thread reads canRequest, which was cleared by the click that led here, and it reaches
    // the views only through handler messages.
    countdownThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Counts down from 60 to 1, one message per second, and stops early once canRequest
        // becomes true.
        for (int i = 60; i > 0 && !canRequest; i--) {
          Message msg = handler.obtainMessage(); // 或者new一个message也可以
          msg.what = 0;
          // Values below ten are zero-padded: i = 9 gives "剩余09秒", and i = 12 gives "剩余12秒".
          if (i < 10) {
            msg.obj = "剩余0" + i + "秒";
          } else {
            msg.obj = "剩余" + i + "秒";
          }
          handler.sendMessage(msg);
          try {
            // An interrupt ends the thread at once; otherwise the count ends either by reaching
            // zero or by canRequest turning true.
            countdownThread.sleep(1000); // 表示一秒钟后再次执行
          } catch (InterruptedException e) {
            e.printStackTrace();
            return;
          }
        }

        // Sent at the end unless interrupted, restoring the button after 60 one-second ticks.
        handler.sendEmptyMessage(1);
      }
    });

    countdownThread.start();
  }

  @SuppressLint("WrongConstant")
  @Override
  public void setMuted(boolean muted) {
    // Set first for both outcomes, which ends a running countdown at its next tick and lets the
    // code button be used again.
    canRequest = true;

    if (muted) {
      showToast("修改成功");
      // On success, the session records that a password now exists, and the listener is told
      // before the dialog closes.
      UserSessionManager.getInstance().setPwdEmpty(false);
      listener.onSuccess();
      // The dismiss is delayed 2500 ms on the main handler so the success toast is seen while the
      // dialog is still open.
      App.getMainHandler().postDelayed(() -> dismiss(), 2500);
    } else {
      showToast("修改失败");
    }
  }

  @Override
  public void onRequestFailed(int bizCode, String msg) {
    super.onRequestFailed(bizCode, msg);
    // A failure after a submission (state 2) leaves canRequest as it was; only a failed code
    // request re-enables the button.
    if (state == 1) {
      canRequest = true;
    }
  }

  @Override
  public void onClick(View view) {
    int i = view.getId();
    if (i == R.id.close_view) {
      dismiss();
    } else if (i == R.id.iv_del_new_password) {
      newPasswordInput.setText("");
    } else if (i == R.id.iv_del_confirm_password) {
      confirmPasswordInput.setText("");
    } else if (i == R.id.btn_get_code) {
      // Drops taps while a request or countdown is pending; the flag is cleared before the request
      // is sent.
      if (canRequest) {
        canRequest = false;
        requestCode();
      }
    } else if (i == R.id.btn_login) {
      submitPassword();
    }
  }

  @Override
  protected int getLayoutId() {
    return 2131427427;
  }

  public interface PasswordChangeListener {
    void onSuccess();
  }
}
