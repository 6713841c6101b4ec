/*
 * Shows a full-screen confirmation panel with a title, a message and three image buttons, all
 * sized from dimension resources, which the back key and outside touches cannot close. initView
 * binds and sizes the views, and setContent then fills the two texts. Taps go through onClick to
 * the ConfirmListener: confirm only notifies, cancel notifies and closes, and close only closes.
 * After the first layout pass, the close button is moved once so that it overhangs the panel's
 * top-right corner.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class ConfirmDialog2 extends BaseDialog implements View.OnClickListener {
    private RelativeLayout panelLayout;
    /**
     * May be null; onClick checks it before each call, so a null listener only loses the
     * callbacks.
     */
    private ConfirmListener listener;
    private TextView titleText;
    private TextView messageText;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private ImageView closeButton;

    public ConfirmDialog2(Context context, ConfirmListener listener) {
        super(context);

        this.listener = listener;
    }

    /**
     * Writes into views that initView binds, so it only works after initView has run; before that,
     * both text fields are null.
     */
    public void setContent(String title, String message) {
        titleText.setText(title);
        messageText.setText(message);
    }

    @Override
    protected void initView() {
        // The window fills the whole screen, so the panel is placed inside a full-size window
        // rather than sizing the window itself.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // With both flags off, only the three buttons can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        titleText = findViewById(R.id.dialog_title);
        // The size goes straight onto the paint in pixels, so the TextView does not convert it
        // from another unit.
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100704));

        messageText = findViewById(R.id.dialog_message);
        messageText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100616));

        confirmButton = findViewById(R.id.confirm_button);
        // The layout params are changed in place before the first layout, so the new size takes
        // effect when the view is first measured.
        confirmButton.getLayoutParams().width = ScreenUtil.getDimensionPx(2131100561);
        confirmButton.getLayoutParams().height = ScreenUtil.getDimensionPx(2131101107);
        confirmButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.getLayoutParams().width = ScreenUtil.getDimensionPx(2131100561);
        cancelButton.getLayoutParams().height = ScreenUtil.getDimensionPx(2131101107);
        cancelButton.setOnClickListener(this);

        panelLayout = findViewById(R.id.content);
        int pTop = ScreenUtil.getDimensionPx(2131100926);
        int pBottom = ScreenUtil.getDimensionPx(2131100838);
        // Only vertical padding is added; the left and right padding are set to zero.
        panelLayout.setPadding(0, pTop, 0, pBottom);
        panelLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(2131102095);
        panelLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(2131100705);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        // 将关闭按钮定位到面板右上角
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the code below runs once; setLayoutParams
                // starts another layout pass, which would call it again.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int parentTop = panelLayout.getTop();
                int parentRight = panelLayout.getRight();
                int width = closeButton.getWidth();
                int height = closeButton.getHeight();
                float marginTop = context.getResources().getDimension(2131100505);
                float marginRight = context.getResources().getDimension(2131101506);

                // New params replace the layout's own ones, so any RelativeLayout rules the button
                // had are dropped and only the margins place it.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                // The button's right edge ends marginRight past the panel's right edge, and its
                // top sits marginTop above the panel's top; for example, a right edge of 900, a
                // width of 60 and marginRight 20 give a left margin of 860, and a top of 200 with
                // marginTop 30 gives 170.
                params.setMargins((int) (parentRight - width + marginRight), (int) (parentTop - marginTop), 0, 0);

                closeButton.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm does not dismiss, so the listener must close the dialog itself if it should
            // go away.
            case R.id.confirm_button:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            // The listener is notified while the dialog is still showing, and the dialog is
            // dismissed only after it returns.
            case R.id.cancel_button:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.close_button:
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131427413;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
