/*
 * Offers ways to unlock a poem in a full-screen dialog whose two icons change meaning with the
 * mode. Call applyMode after the views exist: it sets the title, description, icons and container
 * height and stores the mode that onClick uses to pick a listener method. After the first layout
 * pass the close button is repositioned once, from the content area's measured edges.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmezo.gushi.R;

import app.core.util.ScreenUtil;

public class UnlockDialog extends BaseDialog implements View.OnClickListener{
    private ImageView closeButton;
    private TextView titleText;
    private TextView descText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private RelativeLayout contentLayout;
    private UnlockListener listener;

    /**
     * Starts at 0, so icon taps do nothing until applyMode sets 1 or 2. Any other value is stored
     * too, but it leaves the views unchanged and disables both icons.
     */
    private int unlockMode;

    public interface UnlockListener {
        void onInviteUnlock();
        void onPurchaseUnlock();
        void onKeyUnlock();
    }

    public UnlockDialog(Context context, UnlockListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Mode 1 offers purchase on the left and invite on the right. Mode 2 hides the description and
     * offers key on the left and purchase on the right. The views it touches are assigned in
     * initView.
     */
    public void applyMode(int mode) {
        unlockMode = mode;
        if (mode == 1) {
            titleText.setText("选择你所要的解锁方式");
            descText.setVisibility(View.VISIBLE);
            descText.setText("1.邀请好友来进步，助力解锁免费学\n" +
                    "2.付费开通新特权，无须等待畅快学");
            contentLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.unlock_container_height_mode1);

            rightIcon.setImageResource(R.mipmap.icon_unlock_invite);
            leftIcon.setImageResource(R.mipmap.icon_unlock_purchase);
        } else if (mode == 2) {
            titleText.setText("使用一把钥匙解锁该首古诗？");
            descText.setVisibility(View.GONE);
            contentLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.unlock_container_height_mode2);

            // In mode 2 the left icon is the key and the right is purchase, as onClick pairs them.
            rightIcon.setImageResource(R.mipmap.icon_unlock_purchase_mode2);
            leftIcon.setImageResource(R.mipmap.icon_unlock_key);
        }
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        titleText = findViewById(R.id.tv_desc1);
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.unlock_title_text_size));

        descText = findViewById(R.id.tv_desc2);
        descText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.unlock_desc_text_size));

        leftIcon = findViewById(R.id.iv_left);
        leftIcon.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.unlock_icon_component_width);
        leftIcon.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.unlock_icon_component_height);
        leftIcon.setOnClickListener(this);

        rightIcon = findViewById(R.id.iv_right);
        rightIcon.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.unlock_icon_component_width);
        rightIcon.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.unlock_icon_component_height);
        rightIcon.setOnClickListener(this);

        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setPadding(ScreenUtil.getDimensionPx(R.dimen.profile_content_pdd),
                ScreenUtil.getDimensionPx(R.dimen.unlock_content_pdu),
                ScreenUtil.getDimensionPx(R.dimen.profile_content_pdd),
                ScreenUtil.getDimensionPx(R.dimen.profile_content_pdu));
        contentLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.unlock_content_width);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // Once laid out, pin the close button to the top-right corner of the content area
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the repositioning runs only on the first layout pass
                // and does not fight later layouts.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int pdu = contentLayout.getTop();
                int right = contentLayout.getRight();

                int closeWidth = closeButton.getWidth();
                int closeHeight = closeButton.getHeight();
                // New LayoutParams carry no RelativeLayout rules, so after this the button's
                // position comes only from the two margins.
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
                // Worked example: content right at 900, close width 80 and a left offset of 20
                // give a left margin of 840; content top at 300 and a top offset of 40 give a top
                // margin of 260, so the button sits slightly above and past the content's
                // top-right corner.
                int leftMargin = (int)(right - closeWidth +
                        context.getResources().getDimension(R.dimen.unlock_close_left_offset));
                int topMargin = (int)(pdu - context.getResources().getDimension(R.dimen.unlock_close_top_offset));
                closeParams.setMargins(leftMargin, topMargin, 0, 0);
                closeButton.setLayoutParams(closeParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Closing dismisses the dialog without telling the listener. Icon taps call the listener
        // but leave the dialog open.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_left) {
            if (unlockMode == 1) {
                listener.onPurchaseUnlock();
            } else if (unlockMode == 2) {
                listener.onKeyUnlock();
            }
        } else if (v.getId() == R.id.iv_right) {
            if (unlockMode == 1) {
                listener.onInviteUnlock();
            } else if (unlockMode == 2){
                listener.onPurchaseUnlock();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_unlock_layout;
    }
}
