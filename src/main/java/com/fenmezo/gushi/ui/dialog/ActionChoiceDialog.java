/*
 * Shows a full-screen dialog that cannot be cancelled, with a title, a message, three option
 * buttons and a close button, and passes each tap to an ActionChoiceListener. initView sizes the
 * text, buttons and content card from dimension resources. It then waits for the first layout pass
 * to pin the close button to the card's top-right corner. Option taps leave the dialog open, and
 * the close button is where this class calls dismiss.
 */
package com.fenmezo.gushi.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;

/**
 * 选项弹框
 */
public class ActionChoiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * These views are found in initView, and initView is where the click listener is set. onClick
     * therefore only sees the close button and the three option buttons.
     */
    private ImageView closeButton, firstOptionView, secondOptionView, thirdOptionView;
    private TextView titleView, messageView;
    private RelativeLayout layout;
    private ActionChoiceListener listener;

    @Override
    protected void initView() {
        // The window fills the screen in both directions, so the content layout decides where the
        // card sits, not the window size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // With both flags off, neither the back key nor a touch outside the card closes the
        // dialog. The close button's dismiss is how this class closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.dialog_title_text);
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x64));

        messageView = findViewById(R.id.action_choice_message_text);
        messageView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x52));

        thirdOptionView = findViewById(R.id.action_choice_third_btn);
        // All three option buttons get the same x429 by x145 size, which overrides the sizes set
        // in the layout file.
        thirdOptionView.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.x429);
        thirdOptionView.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.x145);
        thirdOptionView.setOnClickListener(this);

        firstOptionView = findViewById(R.id.action_choice_first_btn);
        firstOptionView.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.x429);
        firstOptionView.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.x145);
        firstOptionView.setOnClickListener(this);

        secondOptionView = findViewById(R.id.action_choice_second_btn);
        secondOptionView.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.x429);
        secondOptionView.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.x145);
        secondOptionView.setOnClickListener(this);

        layout = findViewById(R.id.product_info_content_layout);
        int headPaddingTop = ScreenUtil.getDimensionPx(R.dimen.x150);
        int headPaddingBot = ScreenUtil.getDimensionPx(R.dimen.x114);
        // The x150 top padding and x114 bottom padding sit inside the fixed x700 by x450 card, so
        // the content gets the height left between them.
        layout.setPadding(0, headPaddingTop, 0, headPaddingBot);
        layout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.x700);
        layout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.x450);

        closeButton = findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(this);
        // The button's position depends on the laid-out bounds of both the card and the button.
        // Those bounds only exist after a layout pass, so the work waits for the global layout
        // callback.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so this runs once. Without that, the
                // setLayoutParams call below would trigger another layout pass and call it again.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int top = layout.getTop();
                int right = layout.getRight();
                int w = closeButton.getWidth();
                int h = closeButton.getHeight();
                // Fresh params carry no layout rules, so any rules the XML gave the button are
                // dropped and only the margins below place it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                // The left margin puts the button's right edge x50 past the card's right edge, and
                // the top margin lifts it x18 above the card's top. Example: right 900, top 200,
                // width 80, x50 = 50 and x18 = 18 give margins 870 and 182. getDimension returns a
                // float, and the cast truncates each sum.
                params.setMargins((int) (right - w + context.getResources().getDimension(R.dimen.x50)),
                        (int) (top - context.getResources().getDimension(R.dimen.x18)), 0, 0);
                closeButton.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Option cases only notify the listener and keep the dialog showing; the close case
        // notifies and then dismisses.
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                // listener is only called when it has been assigned. The constructor passes
                // null as the context and never assigns listener.
                if (listener != null) listener.onCloseClick();
                dismiss();
                break;
            case R.id.action_choice_first_btn:
                if (listener != null) listener.onFirstOptionClick();
                break;
            case R.id.action_choice_second_btn:
                if (listener != null) listener.onSecondOptionClick();
                break;
            case R.id.action_choice_third_btn:
                if (listener != null) listener.onThirdOptionClick();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_action_choice;
    }

    protected ActionChoiceDialog() {
        super(null);
    }

    /**
     * There is one callback per button, so an implementation must handle all four.
     */
    public interface ActionChoiceListener {
        void onFirstOptionClick();
        void onSecondOptionClick();
        void onThirdOptionClick();
        void onCloseClick();
    }

}
