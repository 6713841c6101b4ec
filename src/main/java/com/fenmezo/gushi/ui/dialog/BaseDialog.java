package com.fenmezo.gushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Toast;

import app.core.util.ChannelUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.iview.BaseView;

/**
 * 所有对话框的基类：构造时就加载布局并调用 initView，子类的构造函数之后即可使用其中的控件。
 */
public abstract class BaseDialog extends Dialog implements BaseView {

  protected Context context;

  public BaseDialog(Context context) {
    this(context, R.style.MyDialog);
  }

  public BaseDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(getLayoutId());
    initView();
  }

  protected abstract int getLayoutId();

  protected abstract void initView();

  public void showToast(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }

  /** 交给所在的页面处理（309 登录过期），否则提示错误信息 */
  @Override
  public void onRequestError(int code, String msg, boolean showDialog) {
    if (context instanceof BaseView) {
      ((BaseView) context).onRequestError(code, msg, showDialog);
    } else {
      showToast(msg);
    }
  }

  @Override
  public void onRequestFailed(int code, String msg) {
    onRequestError(code, msg, false);
  }

  /** 步步高等学习机渠道 */
  protected boolean isSpecialChannel() {
    String channel = ChannelUtils.getChannel(getContext());
    return "bubugao".equals(channel) || "youxuepai".equals(channel)
        || "readboy".equals(channel) || "xiwo".equals(channel);
  }
}
