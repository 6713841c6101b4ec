/*
 * Collects a display name, a postcard text and an avatar in a full-screen dialog that cannot be
 * cancelled. Every button only reports to ProfileEditListener; none of them dismisses the dialog,
 * so the listener decides when it closes. The avatar source the dialog reports comes only from
 * setAvatarSrc. fillUserInfo shows an image but leaves that field unset.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmezo.businesscommon.model.DetailInfo;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.view.AnimButton;
import com.fenmezo.gushi.ui.view.AvatarCheckView;

public class ProfileEditDialog extends BaseDialog implements View.OnClickListener {
    private ImageView closeButton;
    private AvatarCheckView avatarView;
    private EditText nameInput;
    private EditText contentInput;
    private AnimButton confirmButton;
    private TextView cancelButton;
    private ProfileEditListener listener;
    /**
     * Null until setAvatarSrc receives non-empty text. It is part of the all-empty check in
     * onClick and is passed to onConfirm.
     */
    private String avatarSrc;

    public interface ProfileEditListener {
        void onConfirm(String name, String postcard, String avatar);

        void onSkip();

        void onAvatarClick();

        void close();
    }

    public ProfileEditDialog(Context context, ProfileEditListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returned untrimmed, unlike the name. It reads a view assigned in initView, so it can only be
     * called after that has run.
     */
    public String getContentText() {
        return contentInput.getText().toString();
    }

    /**
     * Trims the name here; onConfirm is passed the same trimmed text.
     */
    public String getNameText() {
        return nameInput.getText().toString().trim();
    }

    /**
     * Null or empty input is ignored and keeps the previous avatar. Otherwise the value is both
     * remembered for onConfirm and displayed.
     */
    public void setAvatarSrc(String src) {
        if (TextUtils.isEmpty(src))
            return;
        avatarSrc = src;
        avatarView.setSrc(src);
    }

    /**
     * A null info changes nothing. An empty imageUrl keeps the current picture. The displayed
     * image does not change avatarSrc.
     */
    public void fillUserInfo(DetailInfo info) {
        if (info == null) {
            return;
        }

        nameInput.setText(info.audioUrl);

        if (!TextUtils.isEmpty(info.imageUrl)) {
            avatarView.setSrc(info.imageUrl);
        }
    }

    @Override
    protected void initView() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        closeButton = findViewById(R.id.iv_close);
        avatarView = findViewById(R.id.iv_avatar);
        // Shows a placeholder portrait until setAvatarSrc or fillUserInfo supplies a real image.
        avatarView.setSrc(R.mipmap.bg_profile_portrait);
        // getDimension returns a float pixel value, and the cast drops the fraction, for example
        // 36.75 becomes 36.
        int size = (int) getContext().getResources().getDimension(R.dimen.profile_check_size);
        avatarView.setCheckIconSize(size);

        nameInput = findViewById(R.id.et_name);
        contentInput = findViewById(R.id.et_postcard);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_skip);
        TextPaint paint = cancelButton.getPaint();
        // ORs the underline into the existing flags so settings such as anti-aliasing are kept.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        closeButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                listener.close();
                break;

            case R.id.iv_avatar:
                listener.onAvatarClick();
                break;

            case R.id.btn_confirm:
                String name = nameInput.getText().toString().trim();
                String content = contentInput.getText().toString();
                // If all three are empty, confirm acts like close instead of sending empty values.
                // A name made only of spaces counts as empty.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(content) && TextUtils.isEmpty(avatarSrc)) {
                    listener.close();
                } else {
                    listener.onConfirm(name, content, avatarSrc);
                }
                break;

            case R.id.btn_skip:
                listener.onSkip();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_profile_edit_layout;
    }
}
