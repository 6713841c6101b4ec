/*
 * Shows a full-screen reading settings dialog with two item rows, a submit row, a link, an
 * eye-mode toggle and a close button, and passes each tap to a ReadingSettingsListener. The
 * toggle's image and selected flag mirror the boolean stored under is_open_eye_screen_model in
 * SpUtils. initView reads that value and so does every show. A tap on the toggle only reports the
 * requested state, so the toggle shows a change once the stored value is read again.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import app.core.util.SpUtils;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;

/**
 * 阅读设置
 */
public class ReadingSettingsDialog extends BaseDialog implements View.OnClickListener {

    private ImageView eyeModeToggle, closeButton;
    private TextView titleView, firstLabel, secondLabel, thirdLabel, fourthLabel, linkView;
    private LinearLayout firstItem, secondItem, submitItem;
    private RelativeLayout layout;
    private ReadingSettingsListener listener;

    public ReadingSettingsDialog(Context context, ReadingSettingsListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        layout = findViewById(R.id.product_info_content_layout);
        // Only the card's width is fixed; its height comes from the layout file.
        layout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.x997);

        closeButton = findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(this);
        // Waits for the first layout pass, when the card and the button have bounds. It then puts
        // the button's right edge x50 past the card's right edge and its top x18 above the card's
        // top, with the float dimensions truncated to int.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first keeps the setLayoutParams call below from triggering this
                // again.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int top = layout.getTop();
                int right = layout.getRight();

                int w = closeButton.getWidth();
                int h = closeButton.getHeight();
                // Fresh params carry no layout rules, so the XML placement of the button is
                // replaced by the margins alone.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.setMargins((int) (right - w + context.getResources().getDimension(R.dimen.x50)),
                        (int) (top - context.getResources().getDimension(R.dimen.x18)), 0, 0);
                closeButton.setLayoutParams(params);
            }
        });

        titleView = findViewById(R.id.dialog_title_text);
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x64));

        this.firstItem = findViewById(R.id.reading_setting_first_item_layout);
        this.firstItem.setOnClickListener(this);
        firstLabel = findViewById(R.id.reading_setting_first_item_label);
        firstLabel.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));

        this.secondItem = findViewById(R.id.reading_setting_second_item_layout);
        this.secondItem.setOnClickListener(this);
        secondLabel = findViewById(R.id.reading_setting_second_item_label);
        secondLabel.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));

        this.submitItem = findViewById(R.id.reading_setting_submit_layout);
        this.submitItem.setOnClickListener(this);
        thirdLabel = findViewById(R.id.reading_setting_submit_label);
        thirdLabel.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));
        linkView = findViewById(R.id.reading_setting_link_text);
        linkView.setOnClickListener(this);
        linkView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));
        // Adds the underline flag to the existing paint flags.
        linkView.getPaint().setFlags(linkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        fourthLabel = findViewById(R.id.reading_setting_special_label);
        fourthLabel.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x37));

        eyeModeToggle = findViewById(R.id.reading_setting_eye_mode_switch);
        eyeModeToggle.setOnClickListener(this);
        // Image and selected flag are always set together, because onClick reads the current state
        // back from isSelected.
        if (SpUtils.getDefault(context).getBoolean("is_open_eye_screen_model")) {
            eyeModeToggle.setImageResource(R.mipmap.btn_toggle_on);
            eyeModeToggle.setSelected(true);
        } else {
            eyeModeToggle.setImageResource(R.mipmap.btn_toggle_off);
            eyeModeToggle.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch except close calls listener without a null check, so a non-null listener is
        // needed before those views can be tapped.
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.reading_setting_first_item_layout:
                listener.onFirstItemClick();
                break;
            case R.id.reading_setting_second_item_layout:
                listener.onSecondItemClick();
                break;
            case R.id.reading_setting_submit_layout:
                // The submit row is disabled for 500 ms, so a quick second tap is not dispatched,
                // and the main handler re-enables it. The listener runs after the re-enable is
                // posted, with the row already disabled.
                v.setEnabled(false);
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 500);
                listener.onSubmitClick();
                break;
            case R.id.reading_setting_eye_mode_switch:
                // The listener gets the opposite of the current state. The toggle itself is left
                // unchanged, so its look changes only when show or initView reads the stored value
                // again.
                boolean selected = eyeModeToggle.isSelected();
                listener.onEyeModeChange(!selected);
                break;
            case R.id.reading_setting_link_text:
                listener.onLinkClick();
                break;
        }
    }

    @Override
    public void show() {
        // The stored value is read again after super.show, so a change saved while the dialog was
        // hidden shows up now. The check is the same one initView makes.
        super.show();

        if (SpUtils.getDefault(context).getBoolean("is_open_eye_screen_model")) {
            eyeModeToggle.setImageResource(R.mipmap.btn_toggle_on);
            eyeModeToggle.setSelected(true);
        } else {
            eyeModeToggle.setImageResource(R.mipmap.btn_toggle_off);
            eyeModeToggle.setSelected(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reading_settings;
    }

    /**
     * onEyeModeChange receives the requested state, with true meaning on; the other callbacks map
     * one to one onto the tapped views.
     */
    public interface ReadingSettingsListener {
        void onFirstItemClick();
        void onSecondItemClick();
        void onEyeModeChange(boolean isOpen);
        void onLinkClick();
        void onSubmitClick();
    }
}
