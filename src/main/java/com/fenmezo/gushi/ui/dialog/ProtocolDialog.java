/*
 * Full-screen dialog showing built-in text for either the user agreement or the privacy policy.
 * showProtocol fills in the title and body, and the close button dismisses the dialog.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmezo.gushi.R;

/**
 * 用户服务协议 / 隐私政策弹窗
 */
public class ProtocolDialog extends BaseDialog {

  /**
   * LoginDialog's listener receives this value to say which text the user tapped.
   */
  public enum Type {
    USER_AGREEMENT, PRIVACY_POLICY
  }

  private TextView titleText;
  private TextView contentText;

  public ProtocolDialog(Context context) {
    super(context, R.style.MyDialog);
  }

  /**
   * Any type other than PRIVACY_POLICY, including null, shows the user agreement. The views exist
   * once construction has finished, so this can be called before show().
   */
  public void showProtocol(Type type) {
    if (type == Type.PRIVACY_POLICY) {
      titleText.setText("隐私政策");
      contentText.setText("我们只为登录和保存学习记录收集必要的信息，如手机号、昵称和头像。"
          + "这些信息只用于为你提供服务，不会出售给任何第三方。");
    } else {
      titleText.setText("用户服务协议");
      contentText.setText("欢迎使用本应用。本应用为小朋友提供古诗词的视频、朗读和练习。"
          + "未成年人请在家长的陪同下阅读本协议并使用本应用。");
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
    contentText = findViewById(R.id.tv_content);
    findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_protocol;
  }
}
