/*
 * Shows a full-screen product offer dialog with a coloured new price, a struck-through original
 * price, an action button and a close button. The constructor binds the ProductInfoBean once, and
 * nothing here updates the text later. initView fixes the card size and, after the first layout
 * pass, moves the close button onto the card's top-right corner. Only the action tap reaches the
 * ProductInfoListener.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ProductInfoBean;

/**
 * 新产品弹框
 */

public class ProductInfoDialog2 extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton, actionButton;
    private TextView titleView, priceView, originalPriceView;
    private RelativeLayout layout;
    private ProductInfoListener listener;

    public ProductInfoDialog2(Context context, ProductInfoBean productInfoBean, ProductInfoListener listener) {
        super(context);
        this.listener = listener;
        // bindData dereferences priceView and originalPriceView, so they must already be set when
        // this runs right after super(context).
        bindData(productInfoBean);
    }

    /**
     * Builds priceTitle + ¥ + price, with the title in c_bcc2c5 and everything from the ¥ onward
     * in c_ff724d. Example: title "Now" and price "9.9" give "Now¥9.9", with [0, 3) in the first
     * colour and [3, 7) in the second.
     */
    private SpannableStringBuilder buildPriceText(String price, String priceTitle){
        String priceText = priceTitle + "¥" + price;
        SpannableStringBuilder ssb = new SpannableStringBuilder(priceText);
        // The two spans meet at priceTitle.length() without overlapping. EXCLUSIVE_EXCLUSIVE
        // leaves text inserted at either span edge uncoloured.
        ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.c_bcc2c5)), 0, priceTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.c_ff724d)), priceTitle.length(), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void bindData(ProductInfoBean productInfoBean) {
        // A null bean leaves both price views with whatever text the layout gave them.
        if (productInfoBean != null){
            priceView.setText(buildPriceText(productInfoBean.getNew_price(), productInfoBean.getNew_title()));
            // The original price is plain text with no spans; its strike-through comes from the
            // paint flag set in initView.
            originalPriceView.setText(productInfoBean.getOriginal_title() + "¥" + productInfoBean.getOriginal_price());
        }
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        layout = findViewById(R.id.product_info_content_layout);
        int headPaddingTop = ScreenUtil.getDimensionPx(R.dimen.x150);
        int headPaddingBot = ScreenUtil.getDimensionPx(R.dimen.x114);
        // The x150 top and x114 bottom padding sit inside the fixed x409 by x684 card.
        layout.setPadding(0, headPaddingTop, 0, headPaddingBot);
        layout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.x409);
        layout.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.x684);

        titleView = findViewById(R.id.dialog_title_text);
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x64));

        priceView = findViewById(R.id.product_info_price_text);
        originalPriceView = findViewById(R.id.product_info_original_price_text);
        // Strike-through is added to the flags already set on this paint, anti-aliasing among them.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x52));
        originalPriceView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.x52));

        actionButton = findViewById(R.id.product_info_action_btn);
        actionButton.setOnClickListener(this);

        closeButton = findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(this);
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps the setLayoutParams call below from running
                // this again on the next layout pass.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int top = layout.getTop();
                int right = layout.getRight();

                int w = closeButton.getWidth();
                int h = closeButton.getHeight();
                // Fresh params carry no layout rules, so the margins alone place the button.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                // Puts the button's right edge x45 past the card's right edge and its top x45
                // above the card's top. Example: right 600, top 150, width 80 and x45 = 45 give
                // margins 565 and 105.
                params.setMargins(right - w + ScreenUtil.getDimensionPx(R.dimen.x45), top -
                        ScreenUtil.getDimensionPx(R.dimen.x45), 0, 0);
                closeButton.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            // The action tap goes straight to listener with no null check and no dismiss. A
            // non-null listener is needed, and closing is left to the caller.
            case R.id.product_info_action_btn:
                listener.onActionClick();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_product_info2;
    }

    public interface ProductInfoListener {
        void onActionClick();
    }

}
