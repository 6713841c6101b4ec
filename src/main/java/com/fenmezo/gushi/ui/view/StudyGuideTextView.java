/*
 * Guide bubble text. setGuideText applies padding, background, text size and line spacing scaled
 * by a screen ratio, then sets one of two fixed sentences with a middle phrase in a contrasting
 * color.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class StudyGuideTextView extends TextView {

    public StudyGuideTextView(Context context) {
        this(context, null);
    }

    public StudyGuideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideText(int guideType) {

        // The ratio is 1 on a 16:9 landscape screen: 1920×1080 gives 720×1920 / (1280×1080) = 1.0.
        // A 2340×1080 screen gives about 1.22, which enlarges the padding and the text.
        float ratio = (720f * ScreenUtil.getScreenWidth()) / (1280 * ScreenUtil.getScreenHeight());

        setPadding((int) (ratio * ScreenUtil.getDimensionPx(R.dimen.px58)), 0,
            (int) ((ratio * ScreenUtil.getDimensionPx(R.dimen.px90))), 0);
        setBackgroundResource(R.mipmap.back_study_guide_text2);
        setGravity(Gravity.CENTER_VERTICAL);
        getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.px51) * ratio);
        getPaint().setFakeBoldText(true);
        setLineSpacing(ScreenUtil.getDimensionPx(2131099838) * ratio, 1.0f);

        // Type 0 shows the read-along prompt; any other value shows the sharing message.
        if (guideType == 0) {
            SpannableString ss = new SpannableString("小朋友，你也来读一遍诗歌吧！点击跟读按钮即可开始哦～");
            ForegroundColorSpan what1 = new ForegroundColorSpan(ScreenUtil.getColor2(R.color.key_yellow));
            ForegroundColorSpan what2 = new ForegroundColorSpan(ScreenUtil.getColor2(R.color.key_orange));
            ForegroundColorSpan what3 = new ForegroundColorSpan(ScreenUtil.getColor2(R.color.key_yellow));

            // The three spans cover all 26 characters. Range 16 to 18 is "跟读", shown in orange
            // between two yellow runs.
            ss.setSpan(what1, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(what2, 16, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(what3, 18, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setText(ss);
        } else {
            SpannableString ss = new SpannableString("你真是太棒了！快去风采秀向小伙伴分享你的学习成果吧！");
            ForegroundColorSpan what1 = new ForegroundColorSpan(ScreenUtil.getColor2(R.color.key_yellow));
            ForegroundColorSpan what2 = new ForegroundColorSpan(ScreenUtil.getColor2(R.color.key_red));
            ForegroundColorSpan what3 = new ForegroundColorSpan(ScreenUtil.getColor2(R.color.key_yellow));
            // Range 9 to 12 covers "风采秀" in red, with yellow before it and after it through
            // character 26.
            ss.setSpan(what1, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(what2, 9, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(what3, 12, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setText(ss);
        }
    }
}
