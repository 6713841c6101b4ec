/*
 * Builds a drag-and-drop fill-in-the-blank round: a bordered row of text pieces and empty slots at
 * the top, and a strip of option tiles inside a TricksView at the bottom. initViews computes
 * screen-scaled sizes, builds the row, and creates the tiles once the first layout pass has
 * measured this view; on first use it also shows a guide overlay. onLayout parks the row above the
 * top edge and the tile strip below the bottom edge, and show() slides both into view. Each tile
 * release goes through matchOption, which fills a slot when the drop point and the sort value
 * match. When every slot is filled, finishRound slides both parts out and reports the score.
 */
package com.fenmezo.gushi.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.game.tricks.TricksView;
import com.fenmezo.gushi.game.tricks.TricksCallback;
import com.fenmezo.gushi.ui.view.ShadowView;
import com.bumptech.glide.Glide;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class ImageQuestionView extends QuestionView {
    /**
     * Holds the text pieces and blank slots in question order, filled by buildQuestions.
     */
    LinearLayout questionRow;
    /**
     * Blank slots in the order they appear in the row; each carries its QuestionBean as its tag,
     * and the list index is what filledIndices records.
     */
    List<TextView> blankViews;
    TricksView tricksView;

    /**
     * Pixel sizes computed in initViews from dp resources times the screen scale, then reused by
     * layoutOptions and showGuide so the tiles and the guide highlight line up.
     */
    int marginBottom, optionSize, optionSpacing;

    public ImageQuestionView(Context context, int margin, GameBean.QuestionListBean question, ResultListener listener) {
        super(context, margin, question, listener);
    }



    /**
     * Hit-tests a released tile against every blank; x and y are compared with getLocationOnScreen
     * boxes, so they must be screen coordinates. Returns true at the first blank whose padded box
     * holds the point and whose sort equals the option's; a box hit with a different sort does not
     * stop the scan.
     */
    private boolean matchOption(float x, float y, GameBean.QuestionListBean.OptionsBean option) {
        Rect rect = new Rect();
        // Grows each slot's hit box on every side so a drop slightly outside the slot still
        // counts.
        int padding = (int) ScreenUtil.scaleForScreen(20);
        for (int i = 0; i < blankViews.size(); i++) {
            TextView tv = blankViews.get(i);
            int[] location = new int[2];
            tv.getLocationOnScreen(location);
            rect.set(
                location[0] - padding,
                location[1] - padding,
                location[0] + tv.getWidth() + padding,
                location[1] + tv.getHeight() + padding
            );
            if (rect.contains((int) x, (int) y)) {
                GameBean.QuestionListBean.QuestionBean qb = (GameBean.QuestionListBean.QuestionBean) tv.getTag();
                if (qb.getSort() == option.getSort()) {
                    // The text shown comes from the slot's own QuestionBean, not from the dragged
                    // option.
                    tv.setText(qb.getContent());
                    tv.setBackgroundResource(R.drawable.drawable_blue_rectangle);
                    filledIndices.add(i);
                    // The round ends on the drop that brings the count to the number of blanks,
                    // e.g. the third correct drop when there are three blanks.
                    if (filledIndices.size() == blankViews.size()) {
                        finishRound();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Defers tile creation until the first global layout, when getMeasuredWidth is known; the
     * listener removes itself so the tiles are added only once.
     */
    private void layoutOptions() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This local holds the option count and shadows the tile-size field, which is why
                // the field is read through ImageQuestionView.this.
                int optionSize = question.getOptions().size();
                // Centres the strip: with 4 options, tile size 100 and spacing 25, totalWidth is
                // 4*100 + 3*25 = 475, and on a 1080 px wide view startX is (1080 - 475) / 2 = 302.
                totalWidth = ImageQuestionView.this.optionSize * optionSize + (optionSize - 1) * optionSpacing;
                startX = (getMeasuredWidth() - totalWidth) / 2;
                for (int i = 0; i < question.getOptions().size(); i++) {
                    // Each tile is a square anchored to the bottom, marginBottom above it; its
                    // left edge is startX plus i steps of size plus spacing, so in the example
                    // above the tile at index 2 starts at 302 + 2*125 = 552.
                    ViewGroup.LayoutParams params2 = new RelativeLayout.LayoutParams(ImageQuestionView.this.optionSize, ImageQuestionView.this.optionSize);
                    ((RelativeLayout.LayoutParams) params2).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) params2).setMargins(startX + i * (ImageQuestionView.this.optionSize + optionSpacing), 0, 0, marginBottom);
                    TextView textView = new TextView(context);
                    // The OptionsBean tag is what onRelease reads back to know which option was
                    // dropped.
                    textView.setTag(question.getOptions().get(i));
                    textView.setText(question.getOptions().get(i).getContent());
                    textView.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.sp20));
                    textView.getPaint().setFakeBoldText(true);
                    textView.setTextColor(ScreenUtil.getColor2(R.color.colorBlack));
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.selector_cannon);
                    textView.setLayoutParams(params2);
                    // Tiles live inside tricksView, so its drag callback reports them as the
                    // released view.
                    tricksView.addView(textView);
                }
            }
        });
    }

    private RelativeLayout overlayLayout;
    private ShadowView shadowView;
    /**
     * rowTop is the row's laid-out top recorded in onLayout before the row is moved off screen;
     * startX and totalWidth come from layoutOptions and also size the guide highlight.
     */
    int rowTop, startX, totalWidth;

    /**
     * Covers the whole view with an overlay: a shade with two cut-out rectangles over the question
     * row and the option strip, a hand image near the strip and a centred guide picture.
     */
    private void showGuide() {
        overlayLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(overlayParams);
        addView(overlayLayout);

        shadowView = new ShadowView(context);
        ViewGroup.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shadowView.setLayoutParams(params1);
        RectF rectF1 = new RectF();
        // The row is moved off screen in onLayout, so its on-screen position is rebuilt from
        // rowTop, widened by 5dp vertically and 10dp horizontally.
        rectF1.top = rowTop - ScreenUtil.getDimensionPx(R.dimen.dp5);
        rectF1.bottom = rowTop + questionRow.getMeasuredHeight() + ScreenUtil.getDimensionPx(R.dimen.dp5);
        rectF1.left = questionRow.getLeft() - ScreenUtil.getDimensionPx(R.dimen.dp10);
        rectF1.right = questionRow.getRight() + ScreenUtil.getDimensionPx(R.dimen.dp10);
        RectF rectF2 = new RectF();
        // The strip's box is derived from the same values layoutOptions used: its bottom is
        // marginBottom above this view's bottom and its height is one tile, so it relies on startX
        // and totalWidth having been set there.
        rectF2.top = getMeasuredHeight() - marginBottom - optionSize - ScreenUtil.getDimensionPx(R.dimen.dp5);
        rectF2.bottom = getMeasuredHeight() - marginBottom + ScreenUtil.getDimensionPx(R.dimen.dp5);
        rectF2.left = startX - ScreenUtil.getDimensionPx(R.dimen.dp10);
        rectF2.right = startX + totalWidth + ScreenUtil.getDimensionPx(R.dimen.dp10);
        shadowView.addRects(rectF1, rectF2);
        overlayLayout.addView(shadowView);

        handImage = new ImageView(context);
        // The bottom margin of marginBottom plus one tile minus 18dp rests the hand just below the
        // top edge of the tile strip.
        ViewGroup.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen.dp142), ScreenUtil.getDimensionPx(R.dimen.dp107));
        ((RelativeLayout.LayoutParams) params2).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) params2).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) params2).bottomMargin = marginBottom + this.optionSize - ScreenUtil.getDimensionPx(R.dimen.dp18);
        ((RelativeLayout.LayoutParams) params2).rightMargin = ScreenUtil.getDimensionPx(R.dimen.dp200);
        Glide.with(context).load(R.drawable.cloud_head).into(handImage);
        handImage.setLayoutParams(params2);
        overlayLayout.addView(handImage);

        guideImage = new ImageView(context);
        ViewGroup.LayoutParams params3 = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen.dp435), ScreenUtil.getDimensionPx(R.dimen.dp295));
        ((RelativeLayout.LayoutParams) params3).addRule(RelativeLayout.CENTER_IN_PARENT);
        guideImage.setLayoutParams(params3);
        Glide.with(context).load(R.drawable.tricks_guide).into(guideImage);
        overlayLayout.addView(guideImage);

        overlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing any non-empty value under this key stops initViews from showing the
                // guide again.
                SpUtils.putStringDefault("tricks", "tricks");
                removeView(overlayLayout);
            }
        });
    }

    private ImageView handImage;
    private ImageView guideImage;

    /**
     * Adds one TextView per question part to the row, in order. scale is
     * (width*720)/(height*1280), so a 1920x1080 screen gives exactly 1 and wider screens give
     * more.
     */
    private void buildQuestions() {
        float scale = (ScreenUtil.getScreenWidth() * 720f) / (ScreenUtil.getScreenHeight() * 1280f);
        for (int i = 0; i < question.getQuestion().size(); i++) {
            TextView textView = new TextView(context);
            textView.getPaint().setFakeBoldText(true);
            // Blank parts become fixed-size square slots with no text; other parts show their
            // content at their natural size.
            if (question.getQuestion().get(i).isIsempty()) {
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (ScreenUtil.getDimensionPx(R.dimen.dp50) * scale),
                    (int) (ScreenUtil.getDimensionPx(R.dimen.dp50) * scale));
                ((LinearLayout.LayoutParams) params).setMargins(ScreenUtil.getDimensionPx(R.dimen.dp10), 0, ScreenUtil.getDimensionPx(R.dimen.dp10), 0);
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.drawable_blue_oval_transparent);
                // matchOption reads this QuestionBean back to compare sort values and fill in the
                // text.
                textView.setTag(question.getQuestion().get(i));
                textView.setTextColor(ScreenUtil.getColor2(R.color.lightBlue));
                textView.setGravity(Gravity.CENTER);
                textView.getPaint().setTextSize(ScreenUtil.scaleForScreen(45) * scale);
                blankViews.add(textView);
            } else {
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setText(question.getQuestion().get(i).getContent());
                textView.setTextColor(ScreenUtil.getColor2(R.color.colorBlack));
                textView.setLayoutParams(params);
                textView.getPaint().setTextSize(ScreenUtil.scaleForScreen(30) * scale);
            }
            questionRow.addView(textView);
        }
    }

    @Override
    public void show() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(questionRow, "translationY", 0, questionRow.getHeight() + rowTop);
        animator.setDuration(300);
        animator.start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tricksView, "translationY", 0, -tricksView.getHeight());
        animator1.setDuration(300);
        animator1.start();
    }

    @Override
    public void preloadImages() {

    }

    @Override
    public void initViews() {
        float scale = (ScreenUtil.getScreenWidth() * 720f) / (ScreenUtil.getScreenHeight() * 1280f);
        // At a scale of 1 these are just the dp110, dp100 and dp25 sizes in pixels.
        marginBottom = (int) (ScreenUtil.getDimensionPx(R.dimen.dp110) * scale);
        optionSize = (int) (ScreenUtil.getDimensionPx(R.dimen.dp100) * scale);
        optionSpacing = (int) (ScreenUtil.getDimensionPx(R.dimen.dp25) * scale);

        blankViews = new ArrayList<>();
        questionRow = new LinearLayout(context);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) params).setMargins(margin, ScreenUtil.getDimensionPx(R.dimen.dp80), margin, 0);
        questionRow.setBackgroundResource(R.drawable.blue_dotted_border);
        questionRow.setLayoutParams(params);
        questionRow.setGravity(Gravity.CENTER);
        questionRow.setPadding(0, ScreenUtil.getDimensionPx(R.dimen.dp80), 0, ScreenUtil.getDimensionPx(R.dimen.dp80));
        addView(questionRow);

        tricksView = new TricksView(context);
        ViewGroup.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tricksView.setLayoutParams(params1);
        // On a correct drop the tile is moved 10000 px up with no delay, so it vanishes at once
        // but stays in the hierarchy; on a wrong drop the tile goes back to its start.
        tricksView.setGameCallback(new TricksCallback() {
            @Override
            public void onRelease(float x, float y, View view) {
                GameBean.QuestionListBean.OptionsBean option = ((GameBean.QuestionListBean.OptionsBean) view.getTag());
                boolean success = matchOption(x, y, option);
                AudioManager.getInstance().playFeedbackSound(success);
                if (success) {
                    tricksView.unlock();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, -10000);
                    animator.setDuration(0);
                    animator.start();
                } else {
                    // A single wrong drop zeroes the score for the whole round, so the result is
                    // either the blank count or 0.
                    score = 0;
                    tricksView.returnToStart();
                }
            }
        });
        addView(tricksView);

        buildQuestions();

        layoutOptions();

        // The guide is shown only while nothing is stored under this key; waiting for
        // questionRow's layout makes its size and position available to showGuide.
        if (TextUtils.isEmpty(SpUtils.getString("tricks"))) {
            questionRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    questionRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    AudioManager.getInstance().playEffect(AudioManager.Effects.GUIDE_TRICKS);
                    showGuide();
                }
            });
        }

        // Set after buildQuestions has filled blankViews, so a round with no mistakes scores one
        // point per blank.
        this.score = this.blankViews.size();
    }

    int score = 1;
    /**
     * Indices of blanks filled by correct drops; finishRound fires once its size reaches the
     * number of blanks.
     */
    List<Integer> filledIndices = new ArrayList<>();

    /**
     * Slides the row up by its bottom and tricksView down by its height; setFillAfter keeps both
     * at their end positions. Only the tile strip's animation has a listener, which hides this
     * view and passes score to the listener when it ends.
     */
    public void finishRound() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -questionRow.getBottom());
        animation.setDuration(300);
        animation.setFillAfter(true);
        questionRow.startAnimation(animation);

        animation = new TranslateAnimation(0, 0, 0, tricksView.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageQuestionView.this.setVisibility(INVISIBLE);
                if (listener != null) {
                    listener.onResult(score);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tricksView.startAnimation(animation);
    }


    /**
     * Lets the parent place its children first, then moves them: the row ends at y 0, just above
     * the visible area, and tricksView starts at the bottom edge b.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recorded before the row is moved, so show() and showGuide know where it belongs.
        rowTop = questionRow.getTop();
        // 题目行放到顶部之外，选项区放到底部之外，由show()动画移入
        questionRow.layout(questionRow.getLeft(), -questionRow.getHeight(), questionRow.getRight(), 0);
        int height = tricksView.getHeight();
        tricksView.layout(0, b, r, b + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
    }
}
