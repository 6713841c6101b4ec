/*
 * Shows a modal confirmation card with a title, body text and confirm, cancel and close buttons,
 * and reports only the confirm choice to a ConfirmListener. initView sizes the window to the full
 * screen and sizes the texts and buttons. It also registers this class as the click handler for
 * all three buttons. A one-shot layout listener then pins the close button to the card's top-right
 * corner. onClick is the dialog's only exit: every button dismisses, and confirm calls the
 * listener first.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private ConfirmListener listener;
    private TextView titleText;
    private TextView contentText;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private ImageView closeButton;

    private RelativeLayout rootLayout;

    @Override
    protected void initView() {
        // The window fills the screen. The visible card is rootLayout, whose width is fixed
        // further down and which sits centred inside it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        titleText = findViewById(R.id.tv_message);
        // Paint.setTextSize takes pixels, so the value from getDimensionPx is applied as it is,
        // with no further unit conversion.
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_default));
        contentText = findViewById(R.id.tv_content);
        contentText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        confirmButton = findViewById(R.id.iv_confirm);
        confirmButton.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.size_button_dialog_width);
        confirmButton.getLayoutParams().height =
                ScreenUtil.getDimensionPx(R.dimen.size_button_dialog_height);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen
                .size_button_dialog_width);
        cancelButton.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen
                .size_button_dialog_height);
        cancelButton.setOnClickListener(this);
        rootLayout = findViewById(R.id.rt_root);
        int paddingLeftright = ScreenUtil.getDimensionPx(R.dimen.size_confirm_leftright);
        int paddingTop = ScreenUtil.getDimensionPx(R.dimen.size_confirm_top);
        int paddingBottom = ScreenUtil.getDimensionPx(R.dimen.size_bottom);
        rootLayout.setPadding(paddingLeftright, paddingTop, paddingLeftright, paddingBottom);
        rootLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.size_width_confirm_dialog);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // Runs after the first layout pass, because the card's edges and the button's size are
        // only known then.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, because setLayoutParams below causes another layout pass that
                // would otherwise run this again.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int topY = rootLayout.getTop();
                int rightX = rootLayout.getRight();
                int w = closeButton.getWidth();
                int h = closeButton.getHeight();
                // A fresh RelativeLayout.LayoutParams carries none of the layout file's alignment
                // rules, so the button is placed only by its left and top margins from the
                // parent's top-left corner.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(w, h);
                // The left margin puts the button's right edge at the card's right edge plus the
                // first offset, and the top margin lifts it above the card's top by the second.
                // With right 900, width 60 and a first offset of 12.5 px, the left margin is (int)
                // 852.5 = 852, because the float sum is truncated only after adding.
                layoutParams.setMargins((int) (rightX - w + context.getResources().getDimension(R.dimen.margin_negative_minus_size_offset_close_button)),
                        (int) (topY - context.getResources().getDimension(R.dimen.margin_minus_size_offset_close_button)), 0, 0);
                closeButton.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The listener may be null, in which case confirm just dismisses.
     */
    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Close and cancel both dismiss without telling the listener. Only confirm reports, and it
        // calls onConfirm before dismiss, so the callback runs while the dialog is still showing.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.iv_confirm:
                if (listener != null) listener.onConfirm();
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
