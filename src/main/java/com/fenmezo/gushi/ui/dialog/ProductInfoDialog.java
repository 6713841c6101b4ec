/*
 * Shows a product's prices in a modal card and lets the user choose a single or a package
 * purchase, reported through a ProductActionListener with the product id, a label and a price. All
 * views are bound and filled by bindViews, which the constructor calls after storing the product,
 * title, id and listener that it reads; initView is left empty. The price block switches on
 * whether the product has an old-user price. Two tip buttons open a small PopupWindow above the
 * tapped icon, kept in tipPopup so showTip can toggle it. The close button is pinned to the card's
 * top-right corner once, after the first layout.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ProductInfoBean;

import java.util.ArrayList;

/**
 * 产品信息弹窗
 */

public class ProductInfoDialog extends BaseDialog implements View.OnClickListener {

    private ImageView singleBuyButton;
    private ImageView packageBuyButton;
    private TextView discountText;
    private ImageView closeButton;
    private ImageView comboTipButton;
    private TextView titleText;

    private RelativeLayout rootLayout;
    private TextView singlePriceText;
    private TextView packageTitleText;
    private TextView descriptionText;
    private TextView newPriceText;
    private TextView originalPriceText;
    private ImageView oldTipsButton;
    /**
     * Read in bindViews and again on each button tap. The buy and tip taps dereference it, so it
     * must be non-null for them.
     */
    private ProductInfoBean product;
    /**
     * Holds the last tip popup created; showTip replaces it with a new one each time it opens a
     * tip.
     */
    private PopupWindow tipPopup;

    private ProductActionListener listener;
    /**
     * Not used for display, only passed back to the listener on a buy tap.
     */
    private int productId;
    private String title;

    /**
     * Builds packageName + "¥" + price, colouring the label grey and the yen sign and digits
     * red-yellow. With "Pack" and "30" the text is "Pack¥30", grey over 0–4 and red-yellow over
     * 4–7. packageName must be non-null, since its length sets the split.
     */
    private SpannableStringBuilder buildPriceSpan(String price, String packageName) {
        SpannableStringBuilder builder = null;
        String text = packageName + "¥" + price;
        builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.charcoal_grey)), 0, packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_yellow)), packageName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Makes "¥ " + price, with the symbol and space (chars 0–2) at one pixel size and the price
     * from index 2 at another. For "9.9" that gives "¥ 9.9" with spans over 0–2 and 2–5.
     */
    private SpannableStringBuilder buildSymbolPriceSpan(String price) {
        SpannableStringBuilder builder = null;
        String text = "¥ " + price;
        builder = new SpannableStringBuilder(text);
        builder.setSpan(new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(R.dimen.text_size_red)),
                0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(R.dimen.text_size_symbol_red)),
                2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Works as a toggle. If a tip is already showing, this call only dismisses it and returns, so
     * a second tap on either tip button closes it instead of stacking a new popup. That tap closes
     * it as an outside touch just before it arrives here, so a tip closed that recently counts as
     * showing; after any other outside touch, the next tap shows it again.
     */
    private void showTip(View anchorView, String text) {
        if (popupOpen(tipPopup)) {
            tipPopup.dismiss();
            return;
        }
        // Inflated fresh with no parent on every call, so each tip that is shown gets its own
        // view.
        View view = View.inflate(getContext(), R.layout.popup_tips, null);
        TextView textView1 = view.findViewById(R.id.tv_tips_title);
        textView1.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_yellow));
        textView1.setTextColor(ScreenUtil.getColor2(R.color.white));
        TextView textView2 = view.findViewById(R.id.tv_tips_content);
        textView2.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_yellow));
        textView2.setTextColor(ScreenUtil.getColor2(R.color.white));
        // The title is filled but then hidden, so only the content text shows.
        textView1.setText("老用户专属价说明");
        textView1.setVisibility(View.GONE);
        textView2.setText(text);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural size before
        // the popup exists. The offsets below need that width and height now.
        view.measure(0, 0);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        tipPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the dialog keeps its focus. The background drawable is set so that
        // outside touches can close the popup.
        tipPopup.setFocusable(false);
        tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tipPopup.setOutsideTouchable(true);
        watchPopup(tipPopup);
        int offsetBase = ScreenUtil.getDimensionPx(R.dimen.size_pop);
        // Caps the horizontal overlap at 100 px, whatever the dimension resolves to.
        offsetBase = offsetBase > 100 ? 100 : offsetBase;
        // showAsDropDown puts the popup's top-left at the anchor's bottom-left plus the offsets.
        // The x offset ends the popup's right edge offsetBase px past the anchor's left edge. The
        // y offset raises the popup by its own height plus the anchor's, so its bottom sits at the
        // anchor's top plus size_offset_tips. With width 300 and offsetBase 40, the popup spans
        // from 260 px left of the anchor's left edge to 40 px right of it.
        tipPopup.showAsDropDown(anchorView, -width + offsetBase, -height - anchorView.getMeasuredHeight() + ScreenUtil.getDimensionPx(R.dimen.size_offset_tips));
    }

    private void showTipList(View v, ArrayList<String> tips) {
        // A null list shows nothing, but an empty list still reaches showTip with an empty string.
        if (tips == null) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tips.size(); i++) {
            builder.append(tips.get(i));
            // A newline goes only between entries, none after the last, so ["a", "b"] becomes
            // "a\nb".
            if (i != tips.size() - 1)
                builder.append("\n");
        }
        showTip(v, builder.toString());
    }

    /**
     * Binds, sizes and fills every view in one pass. A null product leaves the layout's own price
     * texts, and an empty title keeps the layout's title.
     */
    protected void bindViews() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        rootLayout = findViewById(R.id.rt_root);
        int paddingLeftright = ScreenUtil.getDimensionPx(R.dimen.size_bottom);
        int paddingTop = ScreenUtil.getDimensionPx(R.dimen.size_top);
        int paddingBottom = ScreenUtil.getDimensionPx(R.dimen.size_bottom);
        rootLayout.setPadding(paddingLeftright, paddingTop, paddingLeftright, paddingBottom);
        rootLayout.getLayoutParams().width = ScreenUtil.getDimensionPx(R.dimen.size_width_product_dialog);
        titleText = findViewById(R.id.tv_title);
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        singlePriceText = findViewById(R.id.tv_single);
        singleBuyButton = findViewById(R.id.iv_single_buy);
        singleBuyButton.setOnClickListener(this);
        packageTitleText = findViewById(R.id.tv_package);
        packageTitleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        newPriceText = findViewById(R.id.tv_new_price);
        newPriceText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        originalPriceText = findViewById(R.id.tv_original_price);
        // Strike-through is OR'ed into the existing paint flags, so the flags already set on the
        // paint are kept.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        discountText = findViewById(R.id.tv_discount_price);
        discountText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_red));
        packageBuyButton = findViewById(R.id.iv_package_buy);
        packageBuyButton.setOnClickListener(this);
        oldTipsButton = findViewById(R.id.iv_old_tips);
        oldTipsButton.setOnClickListener(this);
        comboTipButton = findViewById(R.id.iv_combo_tag);
        comboTipButton.setOnClickListener(this);
        descriptionText = findViewById(R.id.tv_description);
        descriptionText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_serach_topic));
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int topY = rootLayout.getTop();
                int rightX = rootLayout.getRight();
                int w = closeButton.getWidth();
                int h = closeButton.getHeight();
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(w, h);
                // Unlike the other dialogs, both offsets here come from one pixel dimension: the
                // left margin is the card's right minus the button width plus the offset, and the
                // top margin is the card's top minus the offset. With right 900, width 60, top 300
                // and an offset of 16, the button sits at (856, 284).
                layoutParams.setMargins(rightX - w + ScreenUtil.getDimensionPx(R.dimen.size_offset_close_button), topY - ScreenUtil.getDimensionPx(R.dimen.size_offset_close_button), 0, 0);
                closeButton.setLayoutParams(layoutParams);
            }
        });
        if (product != null) {
            singlePriceText.setText(buildSymbolPriceSpan(product.getSingle_price()));
            originalPriceText.setText(product.getOriginal_title() + "¥" + product.getOriginal_price());
            // isEmpty is true for null or "", which means there is no old-user price. The main
            // line then shows the new price, and the discount line and tips button are hidden.
            if (TextUtils.isEmpty(product.getOld_price())) {
                newPriceText.setText(buildPriceSpan(product.getNew_price(), product.getNew_title()));
                discountText.setVisibility(View.GONE);
                oldTipsButton.setVisibility(View.GONE);
            } else {
                // With an old-user price, the main line shows that price and the regular new price
                // moves to the discount line, struck through, with the tips button shown.
                newPriceText.setText(buildPriceSpan(product.getOld_price(), product.getOld_title()));
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(product.getNew_title() + "¥" + product.getNew_price());
                discountText.getPaint().setFlags(discountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldTipsButton.setVisibility(View.VISIBLE);
            }
        }
        // Only a non-empty title replaces the layout's text. Single-buy reads titleText back, so
        // this text becomes its purchase label.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public ProductInfoDialog(Context context, ProductInfoBean product, String title, int productId, ProductActionListener listener) {
        super(context);
        this.product = product;
        this.title = title;
        this.productId = productId;
        this.listener = listener;
        // Must come after the assignments above, since bindViews reads product and title.
        bindViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_product;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_single_buy:
                // The label is the title as displayed and the price is the single price. The
                // listener is called without a null check, and the dialog stays open.
                listener.onSingleBuy(productId, titleText.getText().toString(), product.getSingle_price());
                break;
            case R.id.iv_package_buy:
                // packageTitleText is never set in this class, so the label is whatever the layout
                // file holds.
                listener.onPackageBuy(productId, packageTitleText.getText().toString(), product.getPackage_price());
                break;
            case R.id.iv_old_tips:
                // Old-user tips arrive as a list and are joined into lines, while the package tip
                // below is a single string.
                showTipList(oldTipsButton, product.getOldtips());
                break;
            case R.id.iv_combo_tag:
                showTip(comboTipButton, product.getTaocan_title());
                break;
        }
    }

    public interface ProductActionListener {
        void onSingleBuy(int productId, String description, String price);

        void onPackageBuy(int productId, String description, String price);
    }

}
