/*
 * A full-screen loading dialog with a ProgressView and a message line, which the user cannot
 * cancel. The one-argument constructor applies the FullScreenDialog style. setProgressColors and
 * setMessage write to views looked up in initView, so they need it to have run first.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;

public class LoadingDialog2 extends BaseDialog {
    ProgressView progressView;
    TextView messageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loading;
    }

    public LoadingDialog2(Context context) {
        // Delegates to the two-argument constructor with the FullScreenDialog theme.
        this(context, R.style.FullScreenDialog);
    }


    public void setProgressColors(int... color) {
        progressView.setColorSchemeColors(color);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // Neither the back key nor an outside touch closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        new CircularProgressDrawable(context);
        progressView = findViewById(R.id.progress_view);
        messageView = findViewById(R.id.message_view);
    }

}
