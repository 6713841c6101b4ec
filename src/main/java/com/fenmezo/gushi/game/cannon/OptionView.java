/*
 * Shows one answer option, either as an image that fills the whole frame, loaded by Glide from the
 * option's content, or as centred bold text over a framed background. The children are built once
 * by the constructor, and buildContent() is private, so nothing in this class rebuilds them later.
 */
package com.fenmezo.gushi.game.cannon;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.GameBean;
import com.bumptech.glide.Glide;

public class OptionView extends FrameLayout {
    /**
     * Kept so buildContent() can create the child views and start Glide.
     */
    private Context context;
    private GameBean.QuestionListBean.OptionsBean option;

    public OptionView(Context context, GameBean.QuestionListBean.OptionsBean option) {
        super(context);
        this.context = context;
        this.option = option;
        buildContent();
    }

    private void buildContent() {
        //type 2 is a picture option, any other type is shown as text
        if (option.getType() ==2) {
            ImageView imageView = new ImageView(context);
            LayoutParams imageLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageLayout);
            // The option's content is used directly as the image source for Glide.
            Glide.with(context)
                    .load(option.getContent())
                    .into(imageView);
            addView(imageView);
        } else {
            TextView text = new TextView(context);
            text.setText(option.getContent());

            // Filling the frame and centring both the layout and the text keeps a short answer in
            // the middle of the background image.
            LayoutParams textLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textLayout.gravity = Gravity.CENTER;


            text.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100616));
            text.getPaint().setFakeBoldText(true);
            text.setPadding(ScreenUtil.getDimensionPx(R.dimen._60px),0,ScreenUtil.getDimensionPx(R.dimen._63px),0);

            text.setTextColor(ScreenUtil.getColor2(R.color.color_33));

            text.setBackgroundResource(R.mipmap.tp_texttk);

            text.setLayoutParams(textLayout);
            text.setGravity(Gravity.CENTER);
            addView(text);
        }
    }
}
