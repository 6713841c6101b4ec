/*
 * Shows a row of three card images of equal size and reports a tap on a card as that card's
 * category id. setData takes the three card infos from one item bean and loads the URL of each
 * non-null info into its slot. onClick maps the tapped image back to the info stored for that
 * slot.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.inner.VListenCardItemBean;
import com.fenmezo.gushi.bean.response.ListenListBean;
import com.bumptech.glide.request.RequestOptions;

public class ListCardItemView extends LinearLayout implements View.OnClickListener {

    public interface CardClickListener {
        /**
         * Receives the getCateId value of the tapped card.
         */
        void onCardClick(int id);
    }

    private ImageView leftImage, midImage, rightImage;
    private ListenListBean.ListenItemInfo leftInfo, midInfo, rightInfo;
    private CardClickListener clickListener;

    public ListCardItemView(Context context) {
        this(context, null);
    }

    public ListCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Scale factor is the larger of the screen's width and height ratios against a 1560 by
        // 1020 reference, each passed through scaleForScreen; with ratios 1.2 and 1.1 it is 1.2,
        // so card width becomes scaleForScreen(230) * 1.2, truncated to int.
        float ratio = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560), ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int imageWidth = (int) (ScreenUtil.scaleForScreen(230) * ratio);
        int imageHeight = (int) (ScreenUtil.scaleForScreen(460) * ratio);
        int rightMargin = (int) (ScreenUtil.scaleForScreen(43) * ratio);
        leftImage = new ImageView(getContext());
        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        params.rightMargin = rightMargin;
        leftImage.setLayoutParams(params);
        leftImage.setOnClickListener(this);
        addView(leftImage);
        midImage = new ImageView(getContext());
        LayoutParams midParams = new LayoutParams(imageWidth, imageHeight);
        midParams.rightMargin = rightMargin;
        midImage.setLayoutParams(midParams);
        midImage.setOnClickListener(this);
        addView(midImage);
        rightImage = new ImageView(getContext());
        LayoutParams rightParams = new LayoutParams(imageWidth, imageHeight);
        // The right card gets no right margin, so the row is three cards plus two gaps wide and is
        // centered as a whole.
        rightImage.setLayoutParams(rightParams);
        rightImage.setOnClickListener(this);
        addView(rightImage);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no listener is set or when the tapped slot has no info.
        if (v == leftImage) {
            if (clickListener != null && leftInfo != null) {
                clickListener.onCardClick(leftInfo.getCateId());
            }
        } else if (v == midImage) {
            if (clickListener != null && midInfo != null) {
                clickListener.onCardClick(midInfo.getCateId());
            }
        } else if (v == rightImage) {
            if (clickListener != null && rightInfo != null) {
                clickListener.onCardClick(rightInfo.getCateId());
            }
        }
    }

    public void setCardItemClickListener(CardClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * data must be non-null. A slot whose info is null is not reloaded, so its image keeps
     * whatever it showed before, while taps on it are ignored.
     */
    public void setData(VListenCardItemBean data) {
        leftInfo = data.leftCardInfo;
        midInfo = data.midCardInfo;
        rightInfo = data.rightCardInfo;
        // One default icon covers all three Glide states: it is shown while loading, when the URL
        // is null, and when the load fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_img_default).fallback(R.drawable.icon_img_default).error(R.drawable.icon_img_default);
        if (leftInfo != null) {
            ImageLoader.loadUrlWithOptionsInContext(getContext(), leftInfo.getUrl(), leftImage, options);
        }
        if (midInfo != null) {
            ImageLoader.loadUrlWithOptionsInContext(getContext(), midInfo.getUrl(), midImage, options);
        }
        if (rightInfo != null) {
            ImageLoader.loadUrlWithOptionsInContext(getContext(), rightInfo.getUrl(), rightImage, options);
        }
    }
}
