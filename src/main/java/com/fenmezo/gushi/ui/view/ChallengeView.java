/*
 * Runs a challenge round of poem questions inside one layout. loadQuestions turns each entry of
 * the GameBean question list into an ImageQuestionView, JigsawView or CannonGameView, and
 * nextQuestion shows them one at a time in questionContainer. Each question's ResultListener adds
 * to score, plays a reveal (closing doors with a centre image, or a fading spotlight image) and
 * then calls nextQuestion again after a delay, so the round advances only through these callbacks.
 * When the index passes the last question, showResult reports the score to the ChallengeListener
 * and builds the result screen. Delayed steps go through postTracked, tagged with this view so
 * detaching cancels them all.
 */
package com.fenmezo.gushi.ui.view;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.game.ImageQuestionView;
import com.fenmezo.gushi.game.JigsawView;
import com.fenmezo.gushi.game.QuestionView;
import com.fenmezo.gushi.game.ResultListener;
import com.fenmezo.gushi.game.cannon.CannonGameView;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * setListener must be called before a round can end or the return button is pressed, because
 * showResult and the button handlers call the listener without a null check.
 */
public class ChallengeView extends RelativeLayout {

    private ImageView returnButton;
    private ImageView pauseButton;
    private ImageView background;
    private ImageView centerImage;
    private ImageView leftDoor;
    private ImageView rightDoor;
    private ImageView frame;
    private RelativeLayout questionContainer;

    /**
     * Sum of every value passed to a ResultListener.onResult; loadQuestions does not reset it, so
     * a second call on the same view keeps adding to the same total.
     */
    private int score = 0;
    /**
     * Half the measured width, set by the first global layout pass in initViews; it stays 0 until
     * then, and openDoors reads it.
     */
    private int centerX;
    /**
     * How far each door's negative margin pushes it past its screen edge; closeDoors animates from
     * this distance back to zero.
     */
    private int doorOffset;
    private int gameSize;
    /**
     * Index of the next question to show; it advances only when the delayed show step in
     * nextQuestion runs, 300 ms after the view is added.
     */
    private int currentIndex;
    private ImageView spotlight;

    private GameBean gameBean;
    private ChallengeListener listener;
    /**
     * Question views built by loadQuestions in question-list order, with entries of unsupported
     * types left out.
     */
    private List<QuestionView> games;
    private StudyPoemActivity activity;

    public ChallengeView(StudyPoemActivity activity) {
        this(activity, null);
    }

    /**
     * Slides the left door so its right edge lands on centerX and the right door the same distance
     * in the mirror direction, over 300 ms; fillAfter holds them there. Example: centerX 540 and a
     * left door right edge at 500 move the left door 40 px right and the right door 40 px left.
     */
    private void openDoors() {
        int doorLeft = centerX - leftDoor.getRight();
        TranslateAnimation animation = new TranslateAnimation(0, doorLeft, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        leftDoor.startAnimation(animation);

        animation = new TranslateAnimation(0, -doorLeft, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        rightDoor.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animation.toString();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Ends the round: it reports score and the full question-list size, which also counts types
     * that got no view, then clears the question area and adds a looping spotlight Lottie
     * animation, a guide text and two bottom buttons above every existing child. The three bottom
     * views share one 400 ms slide from a screen height below into place; fillBefore holds them
     * below the screen until the slide begins.
     */
    private void showResult() {
        listener.onScoreUpdate(score, gameBean.getQuestion_list().size());
        questionContainer.removeAllViews();

        ImageView image = new ImageView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        LottieDrawable anim = new LottieDrawable();
        anim.setImagesAssetsFolder("anim/images/spotlight");
        anim.setComposition(LottieComposition.Factory.fromFileSync(activity, "anim/json/spotlight.json"));
        anim.loop(true);
        ImageLoader.loadDrawableInFragmentActivity(activity, anim, image);
        addView(image);

        // Scale factor relative to the 720x1280 design size
        float homeWidth = 720;
        float homeHeight = 1280;
        // Width×720 is divided by height×1280, so a 1080×1920 screen gives 777600 / 2457600 ≈
        // 0.316, the same value as any other 9:16 screen.
        float resultHandle = ScreenUtil.getScreenWidth() * homeWidth
                / (ScreenUtil.getScreenHeight() * homeHeight);

        StudyGuideTextView guideTextView = new StudyGuideTextView(activity);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtil.getDimensionPx(R.dimen.guide_text_listen_height) * resultHandle));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.rightMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.guide_text_margin_right) * resultHandle);
        params.leftMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.guide_text_margin_left) * resultHandle);
        params.bottomMargin = ScreenUtil.getDimensionPx(R.dimen.guide_text_margin_bottom);
        guideTextView.setLayoutParams(params);
        guideTextView.setGuideText(1);
        guideTextView.setVisibility(View.INVISIBLE);
        addView(guideTextView);

        ImageView bottomButtonLeft = new ImageView(activity);
        params = new RelativeLayout.LayoutParams(
                (int) (ScreenUtil.getDimensionPx(R.dimen.bottom_button_left_width) * resultHandle),
                (int) (ScreenUtil.getDimensionPx(R.dimen.bottom_button_left_height) * resultHandle));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.guide_text_margin_left) * resultHandle);
        params.bottomMargin = ScreenUtil.getDimensionPx(R.dimen.guide_text_margin_bottom);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.button_back, bottomButtonLeft);
        bottomButtonLeft.setLayoutParams(params);
        bottomButtonLeft.setVisibility(View.INVISIBLE);
        addView(bottomButtonLeft);

        ImageView bottomButtonRight = new ImageView(activity);
        params = new RelativeLayout.LayoutParams(
                (int) (ScreenUtil.getDimensionPx(R.dimen.bottom_button_right_width) * resultHandle),
                (int) (ScreenUtil.getDimensionPx(R.dimen.bottom_button_right_height) * resultHandle));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.guide_text_margin_left) * resultHandle);
        bottomButtonRight.setLayoutParams(params);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.button_replay, bottomButtonRight);
        bottomButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplay();
                anim.clearComposition();
            }
        });
        bottomButtonRight.setVisibility(View.INVISIBLE);
        addView(bottomButtonRight);

        TranslateAnimation animation = new TranslateAnimation(0, 0, ScreenUtil.getScreenHeight(),
                0);
        animation.setDuration(400);
        animation.setFillBefore(true);
        animation.setFillAfter(true);

        bottomButtonLeft.startAnimation(animation);
        bottomButtonRight.startAnimation(animation);
        guideTextView.startAnimation(animation);
    }

    /**
     * Shows the view at currentIndex or, once the index reaches the list size, the result screen.
     * The view is placed at once, but show() and the index increment wait 300 ms; image questions
     * open the doors first. Example: with three games, the third show() sets currentIndex to 3 and
     * the next call goes to showResult. An empty list reaches showResult on the first call.
     */
    private void nextQuestion() {
        if (currentIndex >= games.size()) {
            showResult();
            return;
        }
        if (games.get(currentIndex) instanceof ImageQuestionView) {
            openDoors();
        }
        questionContainer.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        games.get(currentIndex).setLayoutParams(params);
        questionContainer.addView(games.get(currentIndex));
        // The runnable reads currentIndex when it runs, not when it is posted.
        postTracked(new Runnable() {
            @Override
            public void run() {
                Log.e("game", "gameStart called and current is " + currentIndex);
                games.get(currentIndex).show();
                currentIndex++;
            }
        }, 300);
    }

    /**
     * RelativeLayout draws later children on top, so the stack is background, centre image, doors,
     * frame, question area, spotlight, then the two buttons; questions cover the doors and frame,
     * and the spotlight covers the questions.
     */
    private void initViews() {

        // The width is only known after measurement, so it is read on the first global layout and
        // the listener removes itself so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centerX = getMeasuredWidth() / 2;
            }
        });
        gameSize = ScreenUtil.getDimensionPx(R.dimen.game_size);

        background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(params);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.bg_tricks, background);
        addView(background);

        centerImage = new ImageView(activity);
        int width = 2 * ScreenUtil.getDimensionPx(R.dimen.game_img_width);
        int height = 2 * ScreenUtil.getDimensionPx(R.dimen.game_img_height);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerImage.setLayoutParams(params);
        addView(centerImage);

        width = (int) ScreenUtil.scaleForScreen(640);
        height = (int) ScreenUtil.scaleForScreen(540);
        // doorOffset = door width − (half screen width − visible door width). Example: a 640 px
        // door, a 1080 px screen and 40 px visible give 640 − (540 − 40) = 140, so the left door's
        // right edge sits at 500 px.
        doorOffset = width - (ScreenUtil.getScreenWidth() / 2 - ScreenUtil
                .getDimensionPx(R.dimen.door_visible_width_in_center));
        int margin_top = (int) ScreenUtil.scaleForScreen(46);
        leftDoor = new ImageView(activity);
        params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = margin_top;
        params.leftMargin = -doorOffset;
        leftDoor.setLayoutParams(params);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.door1, leftDoor);
        addView(leftDoor);

        rightDoor = new ImageView(activity);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = margin_top;
        params.rightMargin = -doorOffset;
        rightDoor.setLayoutParams(params);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.door2, rightDoor);
        addView(rightDoor);

        frame = new ImageView(activity);
        frame.setScaleType(ImageView.ScaleType.FIT_XY);

        Drawable drawable = getResources().getDrawable(R.drawable.bg_tricks_bg);
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        int frameInset = ScreenUtil.getDimensionPx(R.dimen.game_frame_inset);
        // Negative side margins stretch the frame past both screen edges by half of (screen width
        // − 2×inset); Math.abs keeps each margin negative. Example: a 1080 px screen with a 40 px
        // inset gives −500 px per side.
        params.leftMargin = -Math.abs((ScreenUtil.getScreenWidth() - 2 * frameInset) / 2);
        params.rightMargin = -Math.abs((ScreenUtil.getScreenWidth() - 2 * frameInset) / 2);
        ImageLoader.loadDrawableInFragmentActivity(activity, drawable, frame);
        frame.setLayoutParams(params);
        addView(frame);

        questionContainer = new RelativeLayout(activity);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        questionContainer.setLayoutParams(params);
        addView(questionContainer);

        spotlight = new ImageView(activity);
        width = 2 * ScreenUtil.getDimensionPx(R.dimen.game_img_width);
        height = 2 * ScreenUtil.getDimensionPx(R.dimen.game_img_height);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        spotlight.setLayoutParams(params);
        addView(spotlight);

        int margin = ScreenUtil.getDimensionPx(R.dimen.pause_button_margin);
        int size = ScreenUtil.getDimensionPx(R.dimen.pause_button_size);
        returnButton = new ImageView(activity);
        params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = margin;
        returnButton.setLayoutParams(params);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.return_button, returnButton);
        addView(returnButton);

        pauseButton = new ImageView(activity);
        params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = margin;
        pauseButton.setLayoutParams(params);
        ImageLoader.loadResIdInFragmentActivity(activity, R.drawable.pause_button, pauseButton);
        addView(pauseButton);

        pauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling first keeps at most one resumeRunnable queued. Showing controls
                // disables the question area and schedules resumeRunnable to undo both after 3 s;
                // hiding them re-enables the area at once.
                cancelPendingResume();
                if (activity.controlsVisible) {
                    activity.hideControls();
                    questionContainer.setEnabled(true);
                } else {
                    questionContainer.setEnabled(false);
                    activity.showControls(false);
                    App.getMainHandler().postDelayed(resumeRunnable, 3000);
                }
            }
        });
        returnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent(activity, "clickChallengeReturn");
                listener.onExit();
            }
        });
    }

    /**
     * Plays the result sound, then returns each door over 300 ms from doorOffset beyond its
     * laid-out position: the left door starts shifted right, the right door shifted left.
     */
    private void closeDoors() {
        AudioManager.getInstance().playEffect(AudioManager.Effects.TRICKS_RESULT);
        TranslateAnimation animation = new TranslateAnimation(doorOffset, 0, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        leftDoor.startAnimation(animation);

        animation = new TranslateAnimation(-doorOffset, 0, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        rightDoor.startAnimation(animation);
    }

    /**
     * onScoreUpdate comes from showResult with the score and question-list size, onReplay from the
     * replay button, onExit from the return button.
     */
    public interface ChallengeListener {
        void onReplay();

        void onExit();

        void onScoreUpdate(int score, int questionCount);
    }

    /**
     * Does nothing when the bean or its question list is null. Otherwise it rebuilds games with
     * one view per entry of type 3, 1 or 4, resets currentIndex and shows the first question. Each
     * view's ResultListener schedules the next nextQuestion call, so the round stops at any
     * question that never reports a result.
     */
    public void loadQuestions(final GameBean challengeBean) {
        if (challengeBean != null && challengeBean.getQuestion_list() != null) {
            this.gameBean = challengeBean;
            games = new ArrayList<QuestionView>();
            for (int i = 0; i < challengeBean.getQuestion_list().size(); i++) {
                final GameBean.QuestionListBean question = challengeBean.getQuestion_list().get(
                        i);
                QuestionView view = null;
                switch (question.getType()) {
                    case 3:
                        view = new ImageQuestionView(activity, gameSize, question,
                                new ResultListener() {
                                    @Override
                                    public void onResult(int s) {
                                        // Type 3 reveal: the doors close, at 300 ms the result URL
                                        // is loaded into the centre image, and at 3300 ms the
                                        // image is cleared and the next question starts.
                                        score += s;
                                        closeDoors();
                                        postTracked(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageLoader.loadUrlInFragmentActivity(activity, question.getResult(), centerImage);

                                            }
                                        }, 300);

                                        postTracked(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageLoader.loadResIdInFragmentActivity(activity, android.R.color.transparent, centerImage);
                                                nextQuestion();
                                            }
                                        }, 3000 + 300);
                                    }
                                });
                        // Fetches the result file while the question is built, before the reveal
                        // loads it by URL.
                        ImageLoader.downloadFile(question.getResult());
                        break;
                    case 1:
                        view = new JigsawView(activity, gameSize, question, new ResultListener() {
                            @Override
                            public void onResult(int s) {
                                // Jigsaw reveal: the result image fades in on the spotlight over
                                // 300 ms, and only when the fade ends does a 3 s delay start
                                // before the spotlight is cleared and the next question shown.
                                score += s;
                                ImageLoader.loadUrlInFragmentActivity(activity, question.getResult(), spotlight);
                                AlphaAnimation animation = new AlphaAnimation(0, 1);
                                animation.setDuration(300);
                                animation.setFillAfter(true);
                                spotlight.startAnimation(animation);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        postTracked(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageLoader.loadResIdInFragmentActivity(activity, android.R.color.transparent, spotlight);
                                                nextQuestion();
                                            }
                                        }, 3000);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                            }
                        });
                        ImageLoader.downloadFile(question.getResult());
                        break;
                    case 4:
                        view = new CannonGameView(activity, gameSize, question,
                                new ResultListener() {
                                    @Override
                                    public void onResult(int s) {
                                        // Cannon games have no reveal; the next question follows 1
                                        // s after the result.
                                        score += s;
                                        postTracked(new Runnable() {
                                            @Override
                                            public void run() {
                                                nextQuestion();
                                            }
                                        }, 1000);
                                    }
                                });
                        break;
                }
                // Other types leave view null and are skipped, so games can be shorter than the
                // question list.
                if (view != null) {
                    games.add(view);
                }
            }
            currentIndex = 0;
            nextQuestion();
        }
    }

    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    /**
     * activity must be stored before initViews, which builds every child from it.
     */
    public ChallengeView(StudyPoemActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        initViews();
        EventTracker.onPageStart("pageChallenge");
    }

    /**
     * Removes every runnable posted through postTracked, which all carry this view as token, and
     * the auto-hide, which is posted without a token and needs its own removal.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        App.getMainHandler().removeCallbacksAndMessages(this);
        cancelPendingResume();
        EventTracker.onPageEnd("pageChallenge");
    }

    /**
     * postAtTime with this view as token lets the callbacks be removed as a group; the time is
     * uptime plus the delay, the clock postDelayed also uses.
     */
    private void postTracked(Runnable runnable, long delayMillis) {
        App.getMainHandler().postAtTime(runnable, this, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * Only cancels the controls auto-hide; queued question steps keep running.
     */
    public void pause() {
        cancelPendingResume();
    }

    public void cancelPendingResume() {
        App.getMainHandler().removeCallbacks(resumeRunnable);
    }

    /**
     * Auto-hide scheduled by the pause button: hides the controls and re-enables the question
     * area.
     */
    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            activity.hideControls();
            questionContainer.setEnabled(true);
        }
    };
}
