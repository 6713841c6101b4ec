/*
 * A full-screen share dialog that shows a message and option buttons and forwards clicks to an
 * OptionListener. The constructor stores the message and listener, then wires the views in
 * initViews. initViews picks the visible options and the root height from the app's channel.
 * ll_option_two and iv_save both lead to onOptionTwo, and option clicks don't dismiss the dialog;
 * only tv_close does.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ChannelUtils;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;

public class ShareDialog2 extends BaseDialog implements View.OnClickListener {

    private String message;
    /**
     * Called directly in onClick, so a null listener throws on the first option click.
     */
    private ShareDialog2.OptionListener listener;
    private RelativeLayout rootLayout;
    private LinearLayout optionOneLayout;
    private LinearLayout optionTwoLayout;
    private LinearLayout optionThreeLayout;
    private LinearLayout optionBubugaoLayout;
    private ImageView optionFourImage;
    private TextView messageView;
    private ImageView closeButton;

    public ShareDialog2(Context context, String message, OptionListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
        // Runs after the fields are assigned because it puts the stored message into the view.
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_share_dialog;
    }

    @Override
    protected void initView() {
        // A transparent window background means only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root);
        optionOneLayout = findViewById(R.id.ll_option_one);
        optionTwoLayout = findViewById(R.id.ll_option_two);
        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);
        optionThreeLayout = findViewById(R.id.ll_option_three);
        optionThreeLayout.setOnClickListener(this);
        optionBubugaoLayout = findViewById(R.id.ll_option_bubugao);
        optionFourImage = findViewById(R.id.iv_save);
        optionFourImage.setOnClickListener(this);
        messageView = findViewById(R.id.tv_message);
        // The message text size is set in pixels from the _37 dimension.
        messageView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen._37));
        messageView.setText(message);
        closeButton = findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        // 按渠道决定显示哪些分享选项
        if ("bubugao".equals(ChannelUtils.getChannel(App.getContext()))) {
            optionBubugaoLayout.setVisibility(View.VISIBLE);
            optionOneLayout.setVisibility(View.VISIBLE);
            optionFourImage.setVisibility(View.GONE);
            rootLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen._640);
        } else if ("xiaomi".equals(ChannelUtils.getChannel(App.getContext()))) {
            optionBubugaoLayout.setVisibility(View.VISIBLE);
            optionThreeLayout.setVisibility(View.VISIBLE);
            optionFourImage.setVisibility(View.GONE);
            rootLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen._640);
        } else {
            optionBubugaoLayout.setVisibility(View.GONE);
            optionFourImage.setVisibility(View.VISIBLE);
            rootLayout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen._685);
        }
    }

    /**
     * There is no separate callback for iv_save; it shares onOptionTwo.
     */
    public interface OptionListener {
        void onOptionOne();

        void onOptionTwo();

        void onOptionThree();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_option_one :
                listener.onOptionOne();
                break;
            case R.id.ll_option_two :
            // iv_save falls through to the same callback as ll_option_two.
            case R.id.iv_save :
                listener.onOptionTwo();
                break;
            case R.id.ll_option_three :
                listener.onOptionThree();
                break;
            case R.id.tv_close :
                dismiss();
                break;
        }
    }
}
