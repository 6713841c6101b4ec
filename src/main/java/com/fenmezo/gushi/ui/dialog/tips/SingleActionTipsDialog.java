/*
 * Tips dialog that cannot be cancelled, with a title, a message, one image action button and a
 * close button, both buttons routed to an ActionListener. initView looks up and sizes every view,
 * so setTitle and setIconType only work after it has run. Confirm only notifies the listener and
 * leaves the dialog open, while close notifies and then dismisses it.
 */
package com.fenmezo.gushi.ui.dialog.tips;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.dialog.BaseDialog;

/**
 * 提示用（只有一个操作时）
 */
public class SingleActionTipsDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView messageView;
    private ImageView confirmButton;
    private ImageView closeButton;
    /**
     * This listener is optional: with none set, confirm does nothing and close still dismisses the
     * dialog.
     */
    private ActionListener listener;

    public SingleActionTipsDialog(Context context) {
        super(context);
    }

    public void setListener(ActionListener l) {
        listener = l;
    }

    public void setTitle(String txt) {
        titleView.setText(txt);
    }

    /**
     * NET_ERROR shows the compute icon and SCAN_POET shows the poem icon on the confirm button; no
     * other case changes the image.
     */
    public void setIconType(TYPE type) {
        switch (type) {
            case NET_ERROR:
                confirmButton.setImageResource(R.mipmap.icon_action_compute);
                break;
            case SCAN_POET:
                confirmButton.setImageResource(R.mipmap.icon_action_poem);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        //设置窗口大小
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // Only the width is forced to d156, and the height stays as the layout defines it.
        contentLayout = this.findViewById(R.id.layout_action);
        //尺寸
        contentLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.d156);

        titleView = this.findViewById(R.id.id_title);
        //尺寸
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.txt_d10));

        messageView = this.findViewById(R.id.id_message);
        //尺寸
        messageView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.txt_d5));

        confirmButton = this.findViewById(R.id.id_tv_action);
        closeButton = this.findViewById(R.id.id_action_close);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // Negative left and bottom margins of d65 pixels push the close button past its laid-out
        // left and bottom edges. The cast requires the close button's parent to be a
        // RelativeLayout, and the params are edited in place.
        lp.setMargins(-ScreenUtil.getDimensionPx(R.dimen.d65), 0, 0, -ScreenUtil.getDimensionPx(R.dimen.d65));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_action:
                if (listener != null) {
                    // Confirm does not dismiss the dialog, so onConfirm decides whether it closes.
                    listener.onConfirm();
                }
                break;
            case R.id.id_action_close:
                if (listener != null) {
                    listener.onClose();
                }
                // Dismiss runs after onClose, so the listener still sees the dialog showing.
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_action_single;
    }

    public interface ActionListener {
        void onConfirm();
        void onClose();
    }

    public enum TYPE {
        NET_ERROR,
        SCAN_POET
    }
}
