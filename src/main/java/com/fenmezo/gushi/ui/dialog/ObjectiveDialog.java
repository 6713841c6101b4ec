/*
 * Shows a full-screen objective dialog with a title, a keyword and a note, an animated image that
 * acts as confirm, a close button, and an info button that toggles a small popup above itself.
 * Callers fill the text through setTitle, showObjective or setKeywordAndNote once initView has
 * found the views. Taps go to an ObjectiveDialogListener. The close button and the back key both
 * report close to it.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.MapBean;
import com.bumptech.glide.Glide;

/**
 * 任务弹框
 */
public class ObjectiveDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView, keywordLabelView, keywordView, noteView;
    /**
     * Holds the most recently created popup, or null until the info button is first tapped.
     * togglePopup replaces it each time it opens one.
     */
    private PopupWindow popupWindow;
    private ImageView closeButton, animationView, infoButton, arrowView;
    private ObjectiveDialogListener listener;

    /**
     * Each call closes the popup if it is showing, else opens it. Opening the popup always inflates
     * a fresh content view and a new PopupWindow.
     */
    private void togglePopup(View anchor) {
        // The window itself is asked whether it shows, since an outside touch closes it without
        // passing through here. A tap on the anchor is such a touch and closes it just before it
        // arrives here, so a popup closed that recently counts as showing.
        if (popupOpen(popupWindow)) {
            popupWindow.dismiss();
        } else {
            View contentView = View.inflate(getContext(), R.layout.view_info_content, null);
            TextView titleView = contentView.findViewById(R.id.info_title_text);
            titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));
            titleView.setTextColor(ScreenUtil.getColor2(R.color.c_50597e));
            TextView titleView2 = contentView.findViewById(R.id.info_title_text2);
            titleView2.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));
            titleView2.setTextColor(ScreenUtil.getColor2(R.color.c_50597e));

            // Measuring with 0, 0 (UNSPECIFIED in both directions) gives the content's natural
            // size, which the offsets below need before the popup is shown.
            contentView.measure(0, 0);
            int popupHeight = contentView.getMeasuredHeight();
            int popupWidth = contentView.getMeasuredWidth();

            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The popup is not focusable, so key events such as back keep going to the dialog
            // rather than to the popup.
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            watchPopup(popupWindow);
            // The x21 margin is capped at 120 px, so on large screens the popup's overlap with the
            // anchor stops growing.
            int leftMargin = ScreenUtil.getDimensionPx(R.dimen.x21);
            leftMargin = leftMargin > 120 ? 120 : leftMargin;
            // showAsDropDown starts with the popup's top-left at the anchor's bottom-left. The x
            // offset moves it left by its own width and then right by leftMargin. The y offset
            // lifts it by its own height and the anchor's height, then lowers it by x18. Example:
            // popup 300 by 200, anchor 60 high, leftMargin 40 and x18 = 18 give offsets -260 and
            // -242. That puts the popup's right edge 40 px past the anchor's left edge and its
            // bottom 18 px below the anchor's top.
            popupWindow.showAsDropDown(anchor, -popupWidth + leftMargin,
                    -popupHeight - anchor.getMeasuredHeight() + ScreenUtil.getDimensionPx(R.dimen.x18));
        }
    }

    public ObjectiveDialog(Context context, ObjectiveDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        // A screen height of 720 or more gets the full layout; anything lower gets the h480
        // variant.
        if (ScreenUtil.getScreenHeight() >= 720) return R.layout.dialog_objective;
        return R.layout.dialog_objective_h480;
    }

    /**
     * A null objective leaves the current keyword and note unchanged. Like the other setters, this
     * needs initView to have found the views.
     */
    public void showObjective(MapBean.ObjectiveBean objective) {
        if (objective != null) {
            keywordView.setText(objective.getKeywords());
            noteView.setText(objective.getNote());
        }
    }

    /**
     * Unlike showObjective, this writes the values without a null guard, and a null argument shows
     * as empty text.
     */
    public void setKeywordAndNote(String keyword, String note) {
        keywordView.setText(keyword);
        noteView.setText(note);
    }

    public void setTitle(String title) {
        // A null or empty title keeps the current one. Any other title is wrapped in 《 》 marks, so
        // "Spring" becomes 《Spring》.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText("《" + title + "》");
        }
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        RelativeLayout layout = findViewById(R.id.dialog_content_layout);
        // Right after it gets its click handler, the close button gets negative x163 margins on
        // its left and bottom sides, letting it overlap past the edges its layout rules place it
        // against.
        closeButton = findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).setMargins
                (-ScreenUtil.getDimensionPx(R.dimen.x163), 0, 0, -ScreenUtil
                        .getDimensionPx(R.dimen.x163));

        animationView = findViewById(R.id.dialog_animation_image);
        animationView.setOnClickListener(this);
        // Glide loads the animation resource into this image, and the same view is the confirm
        // button handled in onClick.
        Glide.with(getContext()).load(R.mipmap.img_task_animation).into(animationView);

        titleView = findViewById(R.id.dialog_title_text);
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x64));

        keywordLabelView = findViewById(R.id.objective_keyword_label);
        keywordView = findViewById(R.id.objective_keyword_text);
        keywordLabelView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));
        keywordView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));

        noteView = findViewById(R.id.objective_note_text);
        noteView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));

        // A negative x26 left margin makes the info button overlap the view before it in its
        // LinearLayout.
        infoButton = findViewById(R.id.dialog_info_btn);
        ((LinearLayout.LayoutParams) infoButton.getLayoutParams()).leftMargin = -ScreenUtil.getDimensionPx(R.dimen.x26);
        infoButton.setOnClickListener(this);

        // Negative x12 left and x40 top margins shift the arrow left and up from where its layout
        // rules place it.
        arrowView = findViewById(R.id.dialog_arrow_image);
        ((RelativeLayout.LayoutParams) arrowView.getLayoutParams()).leftMargin = -ScreenUtil.getDimensionPx(R.dimen.x12);
        ((RelativeLayout.LayoutParams) arrowView.getLayoutParams()).topMargin = -ScreenUtil.getDimensionPx(R.dimen.x40);
    }

    @Override
    public void onClick(View v) {
        // Close notifies the listener and then dismisses. The animation image only notifies,
        // leaving any dismissal to the listener.
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                if (listener != null) {
                    listener.close();
                }
                dismiss();
                break;
            case R.id.dialog_info_btn:
                togglePopup(infoButton);
                break;
            case R.id.dialog_animation_image:
                if (listener != null) {
                    listener.onConfirmClick();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener hears close before the default handling runs. The event is still passed to
        // super, so this override does not consume the back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.close();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // The info popup goes with the dialog, however the dialog is closed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.dismiss();
    }

    public interface ObjectiveDialogListener {
        void onConfirmClick();

        void close();
    }
}
