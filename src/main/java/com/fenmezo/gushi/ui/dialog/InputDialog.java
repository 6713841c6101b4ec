/*
 * Collects free-text feedback in a modal card and submits it through a FeedbackPresenter created
 * in initView, with the dialog itself passed as the presenter's LoadingView. A submit tap checks
 * the text length and hands the text to the presenter. The InputConfirmListener is not called from
 * the click but from setLoading(true), so whether it fires depends on the presenter. Back presses
 * and outside touches are disabled, and a submit never dismisses the dialog here, so the close
 * button is its only way to close itself.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.presenter.FeedbackPresenter;
import com.fenmezo.gushi.ui.iview.LoadingView;

/**
 * 意见反馈弹窗
 */
public class InputDialog extends BaseDialog implements View.OnClickListener, LoadingView {

    private InputConfirmListener listener;
    private TextView titleText;
    private EditText inputEdit;
    private ImageView submitButton;
    private ImageView closeButton;
    private FeedbackPresenter presenter;

    private RelativeLayout rootLayout;

    @Override
    protected void initView() {
        presenter = new FeedbackPresenter(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        rootLayout = findViewById(R.id.rt_root);
        rootLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.size_width_confirm_dialog);
        titleText = findViewById(R.id.tv_message);
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_default));
        inputEdit = findViewById(R.id.et_input);
        inputEdit.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        submitButton = findViewById(R.id.iv_submit);
        closeButton = findViewById(R.id.iv_close);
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
                // Same one-shot placement as the other dialogs: the close button's right edge goes
                // to the card's right edge plus one offset, and its top sits above the card's top
                // by another.
                layoutParams.setMargins((int) (rightX - w + context.getResources().getDimension(R.dimen.margin_negative_minus_size_offset_close_button)),
                        (int) (topY - context.getResources().getDimension(R.dimen.margin_minus_size_offset_close_button)), 0, 0);
                closeButton.setLayoutParams(layoutParams);
            }
        });
        // With both flags off, the back key and touches outside the card leave the dialog open, so
        // the typed text stays until close is tapped.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public InputDialog(Context context, InputConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void setLoading(boolean loading) {
        // Only true reaches the listener, and false is ignored. The listener is called without a
        // null check, so a dialog built with a null listener must never receive setLoading(true).
        if (loading) listener.onConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_submit:
                if (presenter != null) {
                    String content = inputEdit.getText().toString();
                    // The length counts UTF-16 chars, spaces included, with nothing trimmed. "abc"
                    // is rejected with a toast and the dialog stays open, while "abcd" or four
                    // spaces pass.
                    if (TextUtils.isEmpty(content) || content.length() < 4) {
                        showToast("内容不能少于4个字");
                        return;
                    }
                    // The dialog stays open after submitting.
                    presenter.submitFeedback(content);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input;
    }

    public interface InputConfirmListener {
        void onConfirm();
    }
}
