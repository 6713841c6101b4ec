/*
 * Shows a full-screen circular progress indicator with a message in a dialog that the user cannot
 * cancel. Callers set the message and push progress values as work advances. Values pushed while
 * the dialog is hidden are dropped.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.view.PercentCircle;

public class ProgressDialog extends BaseDialog {
    private PercentCircle progressCircle;
    private TextView messageText;

    public ProgressDialog(Context context) {
        this(context, R.style.MyDialog);
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Works whether or not the dialog is showing, but needs initView to have assigned the text
     * view.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * Progress sent before show() or after dismissal is ignored, so the circle keeps its last
     * value and is not reset when the dialog is shown again.
     */
    public void setProgress(float progress) {
        if (isShowing()) {
            progressCircle.setProgress(progress);
        }
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressCircle = findViewById(R.id.percentcircle);
        messageText = findViewById(R.id.tv_desc2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.progress_dialog_layout;
    }
}
