/*
 * Base for the app's dialogs: the constructor asks for a window without a title, inflates the
 * layout named by getLayoutId and then calls initView, so subclasses look up their views there and
 * can use them once their own constructor returns. Request errors go to the hosting context when
 * it is a BaseView, otherwise they appear as a short toast. It also offers a channel check and two
 * helpers that let a button toggle a PopupWindow.
 */
package com.fenmezo.gushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.core.util.ChannelUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.iview.BaseView;

/**
 * 所有对话框的基类：构造时就加载布局并调用 initView，子类的构造函数之后即可使用其中的控件。
 */
public abstract class BaseDialog extends Dialog implements BaseView {

  /**
   * The context passed to the constructor, kept so that request errors can be forwarded to it.
   */
  protected Context context;
  /** watchPopup 所登记的弹窗最近一次关闭的时刻 */
  private long popupDismissedAt;

  public BaseDialog(Context context) {
    this(context, R.style.MyDialog);
  }

  public BaseDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
    // Must come before setContentView, because Android rejects window feature requests once
    // content has been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(getLayoutId());
    // Runs inside the super constructor chain, before the subclass constructor body and its field
    // initializers, so initView must not rely on fields such as listener being set yet.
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
    // Failures take the same route as errors, with showDialog false.
    onRequestError(code, msg, false);
  }

  /** 步步高等学习机渠道 */
  protected boolean isSpecialChannel() {
    String channel = ChannelUtils.getChannel(getContext());
    return "bubugao".equals(channel) || "youxuepai".equals(channel)
        || "readboy".equals(channel) || "xiwo".equals(channel);
  }

  /** 记下弹窗关闭的时刻，供 popupOpen 判断 */
  protected void watchPopup(PopupWindow popup) {
    // Uses the same uptime clock that popupOpen reads, so the two values can be compared.
    popup.setOnDismissListener(() -> popupDismissedAt = SystemClock.uptimeMillis());
  }

  /**
   * 点按弹窗的按钮时，弹窗是否算作开着：正在显示，或刚被这次点按本身关掉（按钮在弹窗之外，
   * 按下时弹窗先作为外部触摸关闭，点击随后才到）。
   */
  protected boolean popupOpen(PopupWindow popup) {
    // Example: if the popup closed 100 ms ago and the long-press timeout is larger than that, this
    // still returns true, so a toggle button treats the tap as closing the popup instead of
    // reopening it.
    return popup != null && (popup.isShowing()
        || SystemClock.uptimeMillis() - popupDismissedAt < ViewConfiguration.getLongPressTimeout());
  }
}
