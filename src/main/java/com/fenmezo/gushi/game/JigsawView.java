/*
 * Builds a four-piece jigsaw question: a stem text, plus a DragViewGroup holding a frame with four
 * targets in a 2×2 grid on the left and four option images in a 2×2 grid on the right.
 * Construction adds only the stem; once the stem has a height, the drag area, targets and options
 * are created. The guide overlay is shown if it has never been dismissed. show slides the stem and
 * drag area in. Each correct drop shows a timed check mark, and the fourth one leads to hide,
 * which slides everything out and reports result.
 */
package com.fenmezo.gushi.game;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.game.jigsaw.JigsawCallback;
import com.fenmezo.gushi.ui.view.ShadowView;
import com.bumptech.glide.Glide;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：拼图
 */
public class JigsawView extends QuestionView {

    private DragViewGroup dragGroup;
    /**
     * Bound to the looper of the thread that constructs the view; runs the delayed removal of
     * check marks.
     */
    Handler handler = new Handler();
    /**
     * Side of one square target or option, scaled by longScale in initViews.
     */
    private int pieceSize;
    /**
     * boardLeft is the left inset of the target grid and boardRight the right inset of the option
     * grid; both get the same value. boardTop is set once the stem has been measured.
     */
    int boardLeft, boardTop, boardRight;
    private ImageView choice0, choice1, choice2, choice3;
    private ImageView piece1, piece2, piece3, piece4;
    List<ImageView> pieces = new ArrayList<ImageView>();
    private ImageView frame;
    private TextView stem;
    private ImageView guideFinger, guideHint;
    /**
     * Gap in px between grid cells and around the frame; it is not scaled.
     */
    int spacing;
    /**
     * Value reported by hide: 1 unless some drop has missed, which sets it to 0.
     */
    int result = 1;
    private ShadowView shadow;
    private RelativeLayout overlay;

    public JigsawView(Context context, final int margin, GameBean.QuestionListBean question, ResultListener listener) {
        super(context, margin, question, listener);
        new ArrayList<>();
    }

    /**
     * Shows a looping check animation centred on the target for sort 1–4 and removes it after two
     * seconds. For a 200 px target and an 80 px check, the check sits 60 px in from the target's
     * left edge.
     */
    private void placeCheckMark(int sort) {
        placedSlots.add(sort);
        ImageView imageView = null;
        switch (sort) {
            case 1:
                imageView = piece1;
                break;
            case 2:
                imageView = piece2;
                break;
            case 3:
                imageView = piece3;
                break;
            case 4:
                imageView = piece4;
                break;
        }
        if (imageView == null) {
            return;
        }
        int left = imageView.getLeft();
        int top = imageView.getTop();
        int height = imageView.getHeight();
        int centerX = (imageView.getWidth() - checkWidth) / 2;
        int centerY = (height - checkHeight) / 2;

        final ImageView check = new ImageView(context);
        LayoutParams params = new LayoutParams(checkWidth, checkHeight);
        params.setMargins(left + centerX, top + centerY, 0, 0);
        check.setLayoutParams(params);
        final LottieDrawable lottieDrawable = new LottieDrawable();
        lottieDrawable.setImagesAssetsFolder("anim/images/game_right");
        lottieDrawable.setComposition(LottieComposition.Factory.fromFileSync(this.getContext(), "anim/json/game_right.json"));
        lottieDrawable.loop(true);
        lottieDrawable.start();
        check.setImageDrawable(lottieDrawable);
        addView(check);
        // Read now rather than when the timer fires, so only the timer of the fourth recorded
        // match calls hide.
        final int placedCount = placedSlots.size();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check.clearAnimation();
                check.setVisibility(INVISIBLE);
                removeView(check);
                lottieDrawable.stop();
                lottieDrawable.clearComposition();
                if (placedCount == 4) {
                    hide();
                }
            }
        }, 2000);
    }

    /**
     * Bounds of the option grid highlight used by showGuide, set in createChoices.
     */
    int hintLeft, hintTop, hintRight, hintBottom;
    /**
     * Top of the stem as the parent placed it, saved in onLayout before the stem is moved above
     * the view.
     */
    int stemTop;

    /**
     * Creates the hidden, full-size DragViewGroup: a miss clears result and a match shows a check
     * mark for that sort. It stays invisible until show.
     */
    private void createDragArea() {
        dragGroup = new DragViewGroup(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dragGroup.setLayoutParams(params);
        dragGroup.setGameCallback(new JigsawCallback() {
            @Override
            public void onStart() {
                result = 0;
            }

            @Override
            public void onMatch(int sort) {
                placeCheckMark(sort);
            }

            @Override
            public void onDrop(int sort, int slot, View view) {
            }
        });
        dragGroup.setVisibility(INVISIBLE);
        addView(dragGroup);
    }

    /**
     * Places the options against the right edge, inset by boardRight: options 1 and 3 form the
     * right column and 0 and 2 the left one, with rows at boardTop and boardTop + pieceSize +
     * spacing. Each option is tagged with its OptionsBean, whose sort DragViewGroup compares with
     * the target index, so the question needs at least four options. They are added after the
     * targets, so they draw above them.
     */
    private void createChoices() {
        choice1 = new ImageView(getContext());
        // Needs getMeasuredWidth, which is known because this runs from the stem's layout
        // callback.
        hintRight = getMeasuredWidth() - boardRight + ScreenUtil.getDimensionPx(2131101506);
        hintLeft = getMeasuredWidth() - boardRight - spacing - pieceSize * 2 - ScreenUtil.getDimensionPx(2131101506);
        hintTop = boardTop - ScreenUtil.getDimensionPx(2131100505);
        hintBottom = boardTop + spacing + pieceSize + ScreenUtil.getDimensionPx(2131100505);
        LayoutParams layoutParams = new LayoutParams(pieceSize, pieceSize);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, boardTop, boardRight, 0);
        choice1.setTag(question.getOptions().get(1));
        choice1.setLayoutParams(layoutParams);
        dragGroup.addView(choice1);
        choice3 = new ImageView(getContext());
        LayoutParams layoutParams3 = new LayoutParams(pieceSize, pieceSize);
        layoutParams3.addRule(ALIGN_PARENT_RIGHT);
        choice3.setTag(question.getOptions().get(3));
        layoutParams3.setMargins(0, boardTop + spacing + pieceSize, boardRight, 0);
        choice3.setLayoutParams(layoutParams3);
        dragGroup.addView(choice3);
        choice0 = new ImageView(getContext());
        LayoutParams layoutParams0 = new LayoutParams(pieceSize, pieceSize);
        layoutParams0.setMargins(0, boardTop, boardRight + spacing + pieceSize, 0);
        layoutParams0.addRule(ALIGN_PARENT_RIGHT);
        choice0.setTag(question.getOptions().get(0));
        choice0.setLayoutParams(layoutParams0);
        dragGroup.addView(choice0);
        choice2 = new ImageView(getContext());
        LayoutParams layoutParams2 = new LayoutParams(pieceSize, pieceSize);
        layoutParams2.setMargins(0, boardTop + spacing + pieceSize, boardRight + spacing + pieceSize, 0);
        layoutParams2.addRule(ALIGN_PARENT_RIGHT);
        choice2.setTag(question.getOptions().get(2));
        choice2.setLayoutParams(layoutParams2);
        dragGroup.addView(choice2);
        Glide.with(this).load(question.getOptions().get(0).getContent()).into(choice0);
        Glide.with(this).load(question.getOptions().get(1).getContent()).into(choice1);
        Glide.with(this).load(question.getOptions().get(2).getContent()).into(choice2);
        Glide.with(this).load(question.getOptions().get(3).getContent()).into(choice3);
        // The guide runs only while the stored jigsaw key is empty; dismissing the overlay stores
        // it.
        if (TextUtils.isEmpty(SpUtils.getString("jigsaw"))) {
            AudioManager.getInstance().playEffect(AudioManager.Effects.GUIDE_JIGSAW);
            showGuide();
        }
    }

    /**
     * Adds the frame and the four targets, whose inner edges overlap by spacing and whose outer
     * sides are padded by spacing. With pieceSize 200, spacing 10, boardLeft 50 and boardTop 300,
     * the targets sit at (50,300), (240,300), (50,490) and (240,490), and the 410 px frame sits at
     * (40,290).
     */
    private void createPieces() {
        frame = new ImageView(getContext());
        // Bounds of the board highlight passed to the ShadowView in showGuide.
        shadowLeft = boardLeft - spacing - ScreenUtil.getDimensionPx(2131101506);
        shadowTop = boardTop - spacing - ScreenUtil.getDimensionPx(2131100505);
        shadowRight = boardLeft - spacing + pieceSize * 2 + spacing + ScreenUtil.getDimensionPx(2131101506);
        shadowBottom = boardTop - spacing + pieceSize + spacing + ScreenUtil.getDimensionPx(2131100505);

        LayoutParams layoutParams0 = new LayoutParams(pieceSize * 2 + spacing, pieceSize * 2 + spacing);
        layoutParams0.setMargins(boardLeft - spacing, boardTop - spacing, 0, 0);

        Glide.with(this).load(2131165334).into(frame);

        frame.setLayoutParams(layoutParams0);
        dragGroup.addView(frame);
        piece1 = new ImageView(getContext());
        piece1.setPadding(spacing, spacing, 0, 0);
        LayoutParams layoutParams1 = new LayoutParams(pieceSize, pieceSize);
        layoutParams1.setMargins(boardLeft, boardTop, 0, 0);
        piece1.setLayoutParams(layoutParams1);
        dragGroup.addView(piece1);
        piece2 = new ImageView(getContext());
        piece2.setPadding(0, spacing, spacing, 0);
        LayoutParams layoutParams2 = new LayoutParams(pieceSize, pieceSize);
        layoutParams2.setMargins(boardLeft + pieceSize - spacing, boardTop, 0, 0);
        piece2.setLayoutParams(layoutParams2);
        dragGroup.addView(piece2);
        piece3 = new ImageView(getContext());
        piece3.setPadding(spacing, 0, 0, spacing);
        LayoutParams layoutParams3 = new LayoutParams(pieceSize, pieceSize);
        layoutParams3.setMargins(boardLeft, boardTop + pieceSize - spacing, 0, 0);
        piece3.setLayoutParams(layoutParams3);
        dragGroup.addView(piece3);
        piece4 = new ImageView(getContext());
        piece4.setPadding(0, 0, spacing, spacing);
        LayoutParams layoutParams4 = new LayoutParams(pieceSize, pieceSize);
        layoutParams4.setMargins(boardLeft + pieceSize - spacing, boardTop + pieceSize - spacing, 0, 0);
        piece4.setLayoutParams(layoutParams4);
        dragGroup.addView(piece4);
        pieces.add(piece1);
        pieces.add(piece2);
        pieces.add(piece3);
        pieces.add(piece4);
        // Registration order sets the indexes DragViewGroup tests: the frame is at 0, then targets
        // 1–4, so an option with sort n matches only pieceN.
        dragGroup.addSlotView(frame);
        dragGroup.addSlotView(piece1);
        dragGroup.addSlotView(piece2);
        dragGroup.addSlotView(piece3);
        dragGroup.addSlotView(piece4);
    }

    int shadowTop, shadowBottom, shadowLeft, shadowRight;

    /**
     * Adds a full-size overlay holding a ShadowView given the board and option rectangles, a
     * finger image near the options, and a hint image at the bottom. Tapping the overlay stores
     * the jigsaw key and removes the overlay.
     */
    private void showGuide() {
        overlay = new RelativeLayout(context);
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(l);
        addView(overlay);

        shadow = new ShadowView(context);
        LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadow.setLayoutParams(params4);
        RectF b0 = new RectF();
        b0.top = shadowTop;
        b0.bottom = shadowBottom;
        b0.left = shadowLeft;
        b0.right = shadowRight;

        RectF r0 = new RectF();
        r0.top = hintTop;
        r0.bottom = hintBottom;
        r0.left = hintLeft;
        r0.right = hintRight;
        shadow.addRects(b0, r0);
        overlay.addView(shadow);

        guideFinger = new ImageView(context);
        LayoutParams params2 = new LayoutParams(ScreenUtil.getDimensionPx(2131101440), ScreenUtil.getDimensionPx(2131100428));
        params2.topMargin = boardTop + ScreenUtil.getDimensionPx(2131100838);
        params2.leftMargin = hintLeft + ScreenUtil.getDimensionPx(2131102216);
        Glide.with(context).load(2131493201).into(guideFinger);
        guideFinger.setLayoutParams(params2);
        overlay.addView(guideFinger);

        guideHint = new ImageView(context);
        LayoutParams params3 = new LayoutParams(ScreenUtil.getDimensionPx(2131102184), ScreenUtil.getDimensionPx(2131100395));
        params3.addRule(ALIGN_PARENT_BOTTOM);
        params3.addRule(CENTER_HORIZONTAL);
        params3.bottomMargin = ScreenUtil.getDimensionPx(2131100395);
        guideHint.setLayoutParams(params3);
        Glide.with(context).load(2131493203).into(guideHint);
        overlay.addView(guideHint);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.putStringDefault("jigsaw", "jigsaw");
                removeView(overlay);
            }
        });
    }
    /**
     * Size of the check mark that placeCheckMark centres on a target.
     */
    int checkWidth = ScreenUtil.getDimensionPx(2131101437);
    int checkHeight = ScreenUtil.getDimensionPx(2131100410);
    /**
     * Sorts matched so far; its size reaching 4 ends the question.
     */
    ArrayList<Integer> placedSlots = new ArrayList<>();

    /**
     * Does nothing until createDragArea has run. The drag area is laid out one height below its
     * place and slides up over 300 ms, then is laid out at its real place when the animation ends.
     * onLayout put the stem at -height, so a translation of stemTop + height lands it at stemTop:
     * with stemTop 40 and height 100, it ends at 40, held there by fill-after.
     */
    @Override
    public void show() {
        RelativeLayout root = dragGroup;
        if (root == null) {
            return;
        }
        root.setVisibility(VISIBLE);
        root.layout(0, root.getHeight(), root.getWidth(), root.getHeight() * 2);

        TranslateAnimation sa = new TranslateAnimation(0, 0, 0, stemTop + stem.getHeight());
        sa.setFillAfter(true);
        sa.setDuration(300);
        stem.startAnimation(sa);

        TranslateAnimation a = new TranslateAnimation(0, 0, 0, -dragGroup.getHeight());
        a.setDuration(300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dragGroup.layout(0, 0, dragGroup.getWidth(), dragGroup.getHeight());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        root.startAnimation(a);
    }

    /**
     * Runs from the base constructor: it sizes the board from the screen ratio and adds only the
     * stem.
     */
    @Override
    public void initViews() {
        // For a 1080×1920 screen this is 1080·720 / (1920·1280) ≈ 0.316, which multiplies
        // pieceSize and boardLeft.
        float longScale = ScreenUtil.getScreenWidth() * 720f / (ScreenUtil.getScreenHeight() * 1280f);
        pieceSize = (int) (ScreenUtil.getDimensionPx(2131099932) * longScale);
        spacing = ScreenUtil.getDimensionPx(2131100837);
        boardRight = boardLeft = (int) (ScreenUtil.getDimensionPx(2131099859) * longScale);
        stem = new TextView(context);
        stem.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100616));
        stem.getPaint().setFakeBoldText(true);
        stem.setPadding(ScreenUtil.getDimensionPx(2131101950), ScreenUtil.getDimensionPx(2131100660), ScreenUtil.getDimensionPx(2131101950), ScreenUtil.getDimensionPx(2131100660));
        stem.setText(question.getStem());
        stem.setTextColor(ScreenUtil.getColor2(2131034273));
        stem.setBackgroundResource(2131165332);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, ScreenUtil.getDimensionPx(2131100727), margin, 0);
        stem.setLayoutParams(layoutParams);
        addView(stem);
        stem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the board is built only once, even though layout passes repeat.
                stem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                boardTop = stem.getHeight() + ScreenUtil.getDimensionPx(2131101092);
                createDragArea();
                createPieces();
                createChoices();
            }
        });
    }

    /**
     * Starts a download for each option image; called from the base constructor right after
     * initViews.
     */
    @Override
    public void preloadImages() {
        for (int i = 0; i < question.getOptions().size(); i++) {
            ImageLoader.downloadFile(question.getOptions().get(i).getContent());
        }
    }

    /**
     * Moves the stem up by its bottom edge and the drag area down by its height over 300 ms, both
     * held at their end positions. When the drag area's animation ends, the view turns invisible
     * and result goes to the listener.
     */
    public void hide() {
        TranslateAnimation sa = new TranslateAnimation(0, 0, 0, -stem.getBottom());
        sa.setFillAfter(true);
        sa.setDuration(300);
        stem.startAnimation(sa);
        TranslateAnimation a = new TranslateAnimation(0, 0, 0, dragGroup.getHeight());
        a.setFillAfter(true);
        a.setDuration(300);
        dragGroup.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
                listener.onResult(result);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout pass saves where the parent placed the stem, then moves the stem just above
        // the top edge, so it shows only through show's translation.
        stemTop = stem.getTop();
        stem.layout(stem.getLeft(), -stem.getHeight(), stem.getRight(), 0);
    }
}
