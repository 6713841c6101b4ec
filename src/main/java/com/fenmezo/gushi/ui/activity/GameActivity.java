/*
 * Runs a series of game questions on a stage framed by two curtains. initView sizes the
 * background, stage and shared result image, places the curtains after the stage's first layout
 * and asks the presenter to load questions. showGame, the GameView callback, builds one view per
 * question, stacks them in the container with only the first visible, and shows question zero.
 * Each question's result listener leads, after its own delays and animations, to nextQuestion,
 * which advances currentIndex and shows the next view until a done toast marks the end of the
 * list. Type 3 questions share resultImage and the curtains; type 1 answers add to score and get a
 * temporary result image of their own.
 */
package com.fenmezo.gushi.ui.activity;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.game.ImageQuestionView;
import com.fenmezo.gushi.game.JigsawView;
import com.fenmezo.gushi.game.QuestionView;
import com.fenmezo.gushi.game.ResultListener;
import com.fenmezo.gushi.game.cannon.CannonGameView;
import com.fenmezo.gushi.presenter.QuestionPresenter;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.iview.GameView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends BaseActivity implements View.OnClickListener, GameView {
    private ImageView backButton;
    private ImageView reopenButton;
    private ImageView background;
    private ImageView stageImage;
    private ImageView leftCurtain;
    private ImageView rightCurtain;
    RelativeLayout container;
    /**
     * The presenter that loads the questions from initView.
     */
    private QuestionPresenter soundManager;

    /**
     * 正确答案的画面
     */
    private ImageView resultImage;
    private GameBean gameBean;
    /**
     * Board item size in pixels, passed to every question view; it is read in initView before
     * loading starts.
     */
    private int itemSize;
    private List<QuestionView> questionViews;
    /**
     * Index into both questionViews and the question list, which showGame builds in the same
     * order.
     */
    int currentIndex;
    /**
     * Only type 1 results are added here.
     */
    int score = 0;
    /**
     * How far each curtain hangs past its screen edge, worked out in layoutCurtains.
     */
    int curtainOffset = 0;
    /**
     * Pixels each curtain slides toward its edge when the curtains open.
     */
    int curtainDistance = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_game;
    }

    /**
     * Both animations start from 0, so calling this while already open snaps the curtains shut and
     * slides them open again over 300 ms.
     */
    private void openCurtains(){
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(leftCurtain, "translationX", 0f, curtainDistance);
        leftAnim.setDuration(300);
        leftAnim.start();
        ObjectAnimator rightAnim = ObjectAnimator.ofFloat(rightCurtain, "translationX", 0f, -curtainDistance);
        rightAnim.setDuration(300);
        rightAnim.start();
    }

    private void showQuestion(){
        // Once currentIndex passes the last question the game ends with a toast and no view is
        // shown.
        if (currentIndex>=questionViews.size()){
            Toast.makeText(this, "done", Toast.LENGTH_LONG).show();
        } else {
            QuestionView questionView = questionViews.get(currentIndex);
            questionView.setVisibility(View.VISIBLE);
            int type = gameBean.getQuestion_list().get(currentIndex).getType();
            // Type 3 shows its answer in resultImage behind the curtains, so they are opened and
            // the image loaded before the question appears.
            if (type==3){
                openCurtains();
                Glide.with(this).load(gameBean.getQuestion_list().get(currentIndex).getResult()).into(resultImage);
                // The last answer image's fade-out keeps its zero alpha until it is cleared.
                resultImage.clearAnimation();
                // The 400 ms wait outlasts the 300 ms curtain slide, so the question appears once
                // the curtains are open.
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // currentIndex is read when the runnable runs, not when it is posted.
                        questionViews.get(currentIndex).show();
                    }
                }, 400);
            } else {
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionViews.get(currentIndex).show();
                    }
                }, 100);
            }
        }
    }

    /**
     * 初始化游戏中的上帘布
     */
    private void layoutCurtains(){
        //中间需要露出的部分
        int centerOpening = ScreenUtil.getDimensionPx(2131101751);

        // Curtains are placed only after the stage has been laid out, so getWidth below returns a
        // measured width.
        curtainDistance = ScreenUtil.getDimensionPx(R.dimen.game_curtain_open);

        Glide.with(this).load(R.drawable.left_curtain).into(leftCurtain);
        RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams)leftCurtain.getLayoutParams();
        leftParam.topMargin = ScreenUtil.getDimensionPx(R.dimen.game_curtain_top);
        // Visible width is half the screen minus the centre opening. A 600 px curtain on a 1080 px
        // screen with a 40 px opening gives 600 - (540 - 40) = 100, so 500 px shows and stops 40
        // px short of the centre.
        curtainOffset = leftCurtain.getWidth()-(ScreenUtil.getScreenWidth()/2-centerOpening);
        leftParam.leftMargin = -curtainOffset;
        leftCurtain.setLayoutParams(leftParam);

        Glide.with(this).load(R.drawable.right_curtin).into(rightCurtain);
        RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams)rightCurtain.getLayoutParams();
        // The right curtain mirrors the left: pinned to the right edge with the same negative
        // margin.
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParam.topMargin = ScreenUtil.getDimensionPx(R.dimen.game_curtain_top);
        rightParam.rightMargin = -curtainOffset;
        rightCurtain.setLayoutParams(rightParam);

    }

    /**
     * Used for type 1 answers. fillAfter keeps the view at zero alpha while it waits 3 s; it is
     * then hidden and removed, and the game moves on.
     */
    final void fadeOutAndRemove(final ImageView view){
        final AlphaAnimation resultAnim = new AlphaAnimation(1.0f, 0.0f);
        resultAnim.setDuration(300);
        resultAnim.setFillAfter(true);
        resultAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        container.removeView(view);
                        nextQuestion();
                    }
                }, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(resultAnim);
    }

    private void nextQuestion(){
        // The delayed steps of an answer still run after the player has left the game.
        if (isFinishing()){
            return;
        }
        // Advancing here plus showQuestion's bounds check makes the last answer end the game
        // rather than index past the list.
        currentIndex++;
        showQuestion();
    }

    /**
     * Closes the curtains by reversing openCurtains's translations, then 3 s later fades
     * resultImage and moves on when the fade ends.
     */
    private void closeCurtainsAndFade(){

        // Each curtain runs from its open offset back to 0, the reverse of openCurtains.
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(leftCurtain, "translationX", curtainDistance, 0f);
        leftAnim.setDuration(300);
        leftAnim.start();
        ObjectAnimator rightAnim = ObjectAnimator.ofFloat(rightCurtain, "translationX", -curtainDistance, 0f);
        rightAnim.setDuration(300);
        rightAnim.start();

        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final AlphaAnimation resultAnim = new AlphaAnimation(1.0f, 0.0f);
                resultAnim.setDuration(300);
                resultAnim.setFillAfter(true);
                resultImage.startAnimation(resultAnim);
                resultAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        nextQuestion();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 3000);

    }

    /**
     * Called from the curtain button; since openCurtains starts from 0, it replays the opening
     * even if the curtains are already open.
     */
    private void reopenCurtains(){
        openCurtains();
    }

    @Override
    public void showGame(GameBean gameBean) {
        questionViews = new ArrayList<>();
        // Views are built in list order, so position i in questionViews matches question i.
        for (int i=0; i<gameBean.getQuestion_list().size(); i++){
            final GameBean.QuestionListBean question = gameBean.getQuestion_list().get(i);
            QuestionView questionView = null;
            switch (question.getType()){
                case 1:
                    // Type 1 answers go through AnswerResultListener, which adds to score and
                    // shows a result image of its own.
                    questionView = new JigsawView(this, itemSize, question,
                            new AnswerResultListener(this, question));
                    break;
                case 3:
                    questionView = new ImageQuestionView(activity, itemSize, question, new ResultListener() {
                        @Override
                        public void onResult(int result) {
                            // The result value is ignored for type 3; the curtains close over the
                            // shared resultImage before moving on.
                            closeCurtainsAndFade();
                        }
                    });
                    break;
                case 4:
                    questionView = new CannonGameView(activity, itemSize, question, new ResultListener() {
                        @Override
                        public void onResult(final int result) {
                            // Cannon results are not scored; the game advances one second after
                            // the answer.
                            App.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();
                                }
                            }, 1000);
                        }
                    });
                    break;
            }
            // Only question zero starts visible; showQuestion reveals each later one in turn.
            if (i!=0){
                questionView.setVisibility(View.INVISIBLE);
            }
            questionViews.add(questionView);
            // Each view is added to the container, so question views of the whole game stay
            // stacked there until the activity ends.
            container.addView(questionView);
        }
        // Stored before showQuestion, which reads the question types from it.
        this.gameBean = gameBean;
        showQuestion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_curtain:
                reopenCurtains();
                break;
        }
    }

    @Override
    public void initView() {
        soundManager = new QuestionPresenter(this);
        backButton = findViewById(R.id.iv_back);
        reopenButton = findViewById(R.id.iv_curtain);
        background = findViewById(R.id.iv_bg);
        stageImage = findViewById(R.id.sv_stage);
        leftCurtain = findViewById(R.id.iv_left_curtain);
        rightCurtain = findViewById(R.id.iv_right_curtain);
        container = findViewById(R.id.rl_container);

        Glide.with(this).load(R.drawable.ic_back).into(backButton);
        Glide.with(this).load(R.drawable.ic_curtain).into(reopenButton);
        backButton.setOnClickListener(this);
        reopenButton.setOnClickListener(this);

        // The background keeps its drawable's natural width and fills the screen height, centred
        // by equal negative side margins.
        int drawableId = R.drawable.bg;
        Drawable bgRawDrawable = getResources().getDrawable(drawableId);
        int intrinsicWidth = bgRawDrawable.getIntrinsicWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int bgW = intrinsicWidth;
        // -1 is MATCH_PARENT, though the height is then set to the screen height below.
        int bgH = -1;
        // A 1600 px image on a 1080 px screen gives -(520)/2 = -260, cropping 260 px from each
        // side; odd differences are truncated by integer division.
        int margin = -(bgW-width)/2;
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(bgW, bgH);
        bgParams.width = bgW;
        bgParams.height = height;
        bgParams.setMargins(margin,0,margin,0);
        background.setLayoutParams(bgParams);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this).load(bgRawDrawable).into(background);

        Glide.with(this).load(R.drawable.stage).into(stageImage);
        // The listener removes itself on the first layout pass, so the curtains are placed only
        // once.
        stageImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stageImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutCurtains();
            }
        });

        resultImage = findViewById(R.id.iv_result);
        // The result image is twice the question image size and centred; AnswerResultListener uses
        // the same size for its own views.
        int resultW = ScreenUtil.getDimensionPx(R.dimen.game_qimg_screen_width)*2;
        int resultH = ScreenUtil.getDimensionPx(R.dimen.game_qimg_screen_height)*2;
        RelativeLayout.LayoutParams resultParams = new RelativeLayout.LayoutParams(resultW, resultH);
        resultParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        resultImage.setLayoutParams(resultParams);

        // itemSize must be set before loading starts, since showGame hands it to every question
        // view.
        itemSize = ScreenUtil.getDimensionPx(R.dimen.game_board_item_size);
        soundManager.loadQuestions();
    }

    /**
     * Handles type 1 answers: it adds the result to score and shows a fresh result image. About
     * 6.6 s pass before the next question: 300 ms fade-in, 3 s hold, 300 ms fade-out and 3 s more
     * in fadeOutAndRemove.
     */
    class AnswerResultListener implements ResultListener{
        final GameActivity owner;
        final GameBean.QuestionListBean question;

        AnswerResultListener(GameActivity owner, GameBean.QuestionListBean question){
            this.owner = owner;
            this.question = question;
        }

        @Override
        public void onResult(int result) {
            owner.score += result;
            int resultW = ScreenUtil.getDimensionPx(R.dimen.game_qimg_screen_width)*2;
            int resultH = ScreenUtil.getDimensionPx(R.dimen.game_qimg_screen_height)*2;
            // A new view per answer means no animation state is shared with resultImage or earlier
            // answers.
            final ImageView resultView = new ImageView(owner.activity);
            RelativeLayout.LayoutParams resultParams = new RelativeLayout.LayoutParams(resultW, resultH);
            resultParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            resultView.setLayoutParams(resultParams);
            resultView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(owner.activity).load(question.getResult()).into(resultView);
            AlphaAnimation resultAnim = new AlphaAnimation(0.0f, 1.0f);
            resultAnim.setDuration(300);
            resultAnim.setFillAfter(true);
            resultView.startAnimation(resultAnim);
            resultAnim.setAnimationListener(new FadeEndListener(this, resultView));
            // Added last, so it is drawn above the question views already in the container.
            owner.container.addView(resultView);
        }

        /**
         * Starts the 3 s hold once the fade-in ends; the hold itself is the delay before
         * FadeOutTask runs.
         */
        class FadeEndListener implements Animation.AnimationListener {
            final AnswerResultListener answerListener;
            final ImageView view;

            FadeEndListener(AnswerResultListener answerListener, ImageView view){
                this.answerListener = answerListener;
                this.view = view;
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                App.getMainHandler().postDelayed(new FadeOutTask(this), 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            class FadeOutTask implements Runnable {
                final FadeEndListener fadeEnd;

                FadeOutTask(FadeEndListener fadeEnd){
                    this.fadeEnd = fadeEnd;
                }

                @Override
                public void run() {
                    // Hands the view to the activity's fade-out, which removes it and then calls
                    // nextQuestion.
                    fadeEnd.answerListener.owner.fadeOutAndRemove(fadeEnd.view);
                }
            }

        }

    }

}
