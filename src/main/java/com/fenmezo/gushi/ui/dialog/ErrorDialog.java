/*
 * Shows a full-screen error panel that neither the back key nor outside touches can close, with
 * its message and icon chosen by an error code. initView binds and sizes the views, and
 * showErrorType must come after it because it writes to them. The icon works as a retry button:
 * tapping it calls ErrorListener.onRetry and then closes the dialog, while the close button only
 * closes it.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

/**
 * 面板异常弹窗
 */
public class ErrorDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private ImageView closeButton;
    private TextView errorText;
    private ImageView errorIcon;
    private ErrorListener listener;

    public ErrorDialog(Context context, ErrorListener listener) {
        super(context);

        this.listener = listener;
    }

    /**
     * Code 1 shows the load-failure text and code 2 the no-network text, each with its own icon;
     * any other code leaves the text and icon unchanged.
     */
    public void showErrorType(int errorCode) {
        switch (errorCode) {
            case 1:
                errorText.setText("加载失败，请刷新重试哦！");
                errorIcon.setImageResource(2131492964);
                break;
            case 2:
                errorText.setText("没网了！请检查您的网络");
                errorIcon.setImageResource(2131492965);
                break;
        }
    }

    @Override
    protected void initView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        contentLayout = findViewById(R.id.layout_dialog_content);
        contentLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(2131100639);
        contentLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(2131101005);

        errorText = findViewById(R.id.dialog_title);
        errorText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100704));

        errorIcon = findViewById(R.id.iv_error_icon);
        // The icon is the retry control; there is no separate retry button.
        errorIcon.setOnClickListener(this);
        errorIcon.getLayoutParams().height = ScreenUtil.getDimensionPx(2131101107);
        errorIcon.getLayoutParams().width = ScreenUtil.getDimensionPx(2131100872);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        // The close button's existing params are edited in place; the same pixel value, made
        // negative, goes into the left and bottom margins, which pulls the button outward on those
        // sides.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        int marginX = -ScreenUtil.getDimensionPx(2131101082);
        int marginY = -ScreenUtil.getDimensionPx(2131101082);
        layoutParams.setMargins(marginX,  0, 0, marginY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.iv_error_icon:
                // onRetry runs before dismiss, so the listener still sees the dialog open.
                listener.onRetry();
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131427412;
    }

    public interface ErrorListener {
        void onRetry();
    }
}
