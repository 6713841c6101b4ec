/*
 * Full-screen dialog that cannot be cancelled and shows a fixed message while the payment result
 * is awaited. initView sizes its content box and text from dimension resources.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

/**
 * 支付结果等待弹框
 *
 */
public class PaymentWaitDialog extends BaseDialog {

    private RelativeLayout contentLayout;

    private TextView messageView;

    public PaymentWaitDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_payment_wait;
    }

    @Override
    protected void initView() {
        // Back press and outside taps are both disabled, so the code that shows this dialog has to
        // dismiss it itself.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        //设置窗口大小
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window spans the whole screen, and the size of the visible box is set separately on
        // the content layout below.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        contentLayout = this.findViewById(R.id.layout_content);
        messageView = this.findViewById(R.id.id_message);
        messageView.setText("正在获取支付结果。。。");

        //尺寸
        messageView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.txt_d1));
        // The layout params are edited in place, setting height to d32 and width to d156, both in
        // pixels from ScreenUtil.
        contentLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.d32);
        contentLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.d156);
    }

}
