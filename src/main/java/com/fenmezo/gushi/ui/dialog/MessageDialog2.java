/*
 * Shows a non-cancellable message card with confirm, cancel and close buttons, whose message text
 * and confirm icon the caller can change after creation. initView binds and sizes the views and
 * pins the close button to the card's corner after the first layout. setMessage and setConfirmIcon
 * write to views bound there, so they must run after initView. onClick reports confirm and cancel
 * to a ConfirmCancelListener, but only cancel and close dismiss; after onConfirm the dialog stays
 * up until the caller dismisses it.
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

public class MessageDialog2 extends BaseDialog implements View.OnClickListener {

    private ConfirmCancelListener listener;
    private TextView messageText;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private ImageView closeButton;

    private RelativeLayout rootLayout;

    public void setMessage(String message) {
        messageText.setText(message);
    }
    //设置确定的图标
    public void setConfirmIcon(int iconType) {
        // 0 keeps the image from the layout, 1 swaps in the connect selector, and any other value
        // is ignored.
        switch (iconType) {
            case 0:
                break;
            case 1:
                confirmButton.setImageResource(R.drawable.selector_message_button_connect);
                break;
        }
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // The back key and outside touches don't close it, so the user has to tap a button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageText = findViewById(R.id.tv_message);
        messageText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_default));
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
        // No side padding here, unlike the confirm card, and the card gets a fixed height as well
        // as a fixed width.
        int paddingLeftright = 0;
        int paddingTop = ScreenUtil.getDimensionPx(R.dimen.size_message_top);
        int paddingBottom = ScreenUtil.getDimensionPx(R.dimen.size_bottom);
        rootLayout.setPadding(paddingLeftright, paddingTop, paddingLeftright, paddingBottom);
        rootLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen
                .size_width_message_dialog);
        rootLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.size_height_message_dialog);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // Positioned once after the first layout, when the card's top and right edges exist. The
        // listener removes itself before setLayoutParams triggers another pass, and the new params
        // drop the layout file's rules, so only the margins place the button.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int topY = rootLayout.getTop();
                int rightX = rootLayout.getRight();
                int w = closeButton.getWidth();
                int h = closeButton.getHeight();
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(w, h);
                // With a card top of 300 and a second offset of 20 px, the top margin is 280,
                // which lifts the button 20 px above the card.
                layoutParams.setMargins((int) (rightX - w + context.getResources().getDimension(R.dimen.margin_negative_minus_size_offset_close_button)),
                        (int) (topY - context.getResources().getDimension(R.dimen.margin_minus_size_offset_close_button)), 0, 0);
                closeButton.setLayoutParams(layoutParams);
            }
        });
    }

    public MessageDialog2(Context context, ConfirmCancelListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Close dismisses without any callback, so a listener waiting on onConfirm or onCancel
        // hears nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_confirm:
                // No dismiss here, so the dialog stays open after onConfirm until the caller
                // closes it.
                if (listener != null) listener.onConfirm();
                break;
            case R.id.iv_cancel:
                // onCancel runs before dismiss, while the dialog is still showing.
                if (listener != null) listener.onCancel();
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_message;
    }

    public interface ConfirmCancelListener {
        void onConfirm();

        void onCancel();
    }
}
