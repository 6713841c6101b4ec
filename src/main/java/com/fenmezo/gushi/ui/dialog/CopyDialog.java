/*
 * A full-screen dialog that shows a text and copies it to the system clipboard. setContent writes
 * the text into tv_context, and the copy button reads it back from that view, so the copied text
 * is whatever the view holds at click time. The back key and outside touches are disabled, so only
 * iv_cancel or tv_close close it.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class CopyDialog extends BaseDialog implements View.OnClickListener {

    private TextView contentText;
    private ImageView copyButton;
    private ImageView cancelButton;
    private ImageView closeButton;

    public CopyDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_copy_dialog;
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // Both are turned off so the dialog closes only through its own buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        contentText = findViewById(R.id.tv_context);
        copyButton = findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        closeButton = findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams closeLp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeLp.setMargins(-ScreenUtil.getDimensionPx(R.dimen._4), 0, 0, -ScreenUtil.getDimensionPx(R.dimen._4));
    }

    /**
     * Returns true only when the clipboard service was obtained and the clip was set. A missing
     * service or any exception yields false, and the caller then skips the success toast.
     */
    private boolean copyToClipboard(String content) {
        boolean success = false;
        try {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                // 创建一个剪贴数据集，包含一个普通文本数据条目(需要复制的数据)
                ClipData clipData = ClipData.newPlainText("Label", content);
                cmb.setPrimaryClip(clipData);
                success = true;
            }
        } catch (Exception e) {

        }
        return success;
    }

    /**
     * Writes into the view looked up in initView, so that must have run before this is called.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy : {
                // The toast appears only on success; a failed copy is silent.
                if (copyToClipboard(contentText.getText().toString())) {
                    showToast("\u590d\u5236\u6210\u529f");
                }
            }
            break;

            case R.id.iv_cancel: {
                dismiss();
            }
            break;

            case R.id.tv_close: {
                dismiss();
            }
            break;
        }
    }
}
