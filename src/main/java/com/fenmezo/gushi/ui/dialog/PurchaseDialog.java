/*
 * Shows a full-screen purchase panel with a description, a formatted price and two action buttons,
 * and passes each button tap to PurchaseListener. Unlike the other dialogs, views are bound and
 * filled in the constructor through initViews, while initView only stretches the window. The
 * constructor therefore needs the content layout already in place when super(context) returns. The
 * price shows the currency sign and the amount in different text sizes. After the first layout
 * pass, the close button is moved once so that it overhangs the panel's top-right corner.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class PurchaseDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout panelLayout;
    private PurchaseListener listener;
    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private TextView titleText;
    private TextView contentText;
    private TextView priceText;
    private ImageView closeButton;
    /**
     * This value is written into contentText, not titleText; titleText keeps whatever text the
     * layout gives it.
     */
    private String title;
    private String price;

    public PurchaseDialog(Context context, String title, String price, PurchaseListener listener) {
        super(context);

        this.listener = listener;
        this.title = title;
        this.price = price;

        // The constructor is called after the fields are assigned because initViews reads title
        // and price.
        initViews();
    }

    /**
     * For a price of "9.9", the text is "¥ 9.9": the first span covers the sign and space
     * (characters 0 to 2) and the second covers "9.9" (2 to 5); a null price gives "¥ null".
     */
    private SpannableStringBuilder formatPrice(String price) {
        SpannableStringBuilder builder;
        String priceStr = "¥ " + price;
        builder = new SpannableStringBuilder(priceStr);
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(2131100527));
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(2131100704));
        builder.setSpan(bigSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(smallSpan, 2, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    private void initViews() {
        panelLayout = findViewById(2131231269);
        int pH = ScreenUtil.getDimensionPx(2131100949);
        int pTop = ScreenUtil.getDimensionPx(2131101060);
        int pBottom = ScreenUtil.getDimensionPx(2131100838);
        // The same horizontal padding goes on both sides, and the width is fixed while the height
        // is left to the layout.
        panelLayout.setPadding(pH, pTop, pH, pBottom);
        panelLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(2131101005);

        titleText = findViewById(2131231509);
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100704));

        contentText = findViewById(2131231480);
        contentText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100616));
        contentText.setText(title);

        priceText = findViewById(R.id.tv_price);
        priceText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100704));
        priceText.setText(formatPrice(price));

        leftButton = findViewById(2131231151);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(2131231170);
        rightButton.setOnClickListener(this);

        closeButton = findViewById(2131231002);
        closeButton.setOnClickListener(this);

        // 将关闭按钮定位到面板右上角
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so this runs once; setLayoutParams below
                // starts another layout pass.
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int parentTop = panelLayout.getTop();
                int parentRight = panelLayout.getRight();
                int width = closeButton.getWidth();
                int height = closeButton.getHeight();
                float marginTop = context.getResources().getDimension(2131100505);
                float marginRight = context.getResources().getDimension(2131101506);

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                // The button's right edge ends marginRight past the panel's right edge and its top
                // sits marginTop above the panel's top; the new params drop any RelativeLayout
                // rules the button had.
                params.setMargins((int) (parentRight - width + marginRight), (int) (parentTop - marginTop), 0, 0);

                closeButton.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Neither action button dismisses the dialog, so the listener decides whether it
            // closes; only the close button dismisses it.
            case 2131231151:
                listener.onPrimaryClick();
                break;

            case 2131231170:
                listener.onSecondaryClick();
                break;

            case 2131231002:
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131427414;
    }

    public interface PurchaseListener {
        void onPrimaryClick();

        void onSecondaryClick();
    }
}
