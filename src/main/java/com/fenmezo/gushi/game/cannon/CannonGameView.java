/*
 * Runs one multiple-choice question as a cannon game: the options sit in a row under the question
 * stem, and the player aims a cannon at one of them and fires to answer. The drag area reports aim
 * positions to a callback, which turns both cannon sprites and, if the aim line crosses an
 * option's bounds, makes that option bounce as the current target. A shot, made by releasing in
 * the drag area or by tapping an option, flies the ball image to the shot point, then checks the
 * targeted option and plays a right or wrong badge; a right answer slides everything away and
 * reports lastResult to the listener. The options are built only once the stem has been laid out,
 * and show() must run after that, because it reads the options' positions to fill the bounds list
 * that aiming tests against. The flags isFocusOn, isOnFire and isAnswered, plus currentIndex, are
 * shared by the aim, tap and fire paths and decide which of them may act.
 */
package com.fenmezo.gushi.game.cannon;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.game.QuestionView;
import com.fenmezo.gushi.game.ResultListener;
import com.fenmezo.gushi.game.aim.AimHelper;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.fenmezo.gushi.ui.view.ShadowView;
import com.bumptech.glide.Glide;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class CannonGameView extends QuestionView {
    /**
     * Full-screen touch area that tracks the aim drag, calls the aim callback on each update and
     * the shot callback on release.
     */
    DraftingArea2 draftingArea;
    TextView stemView;
    CannonView leftCannon, rightCannon;
    ImageView cannonImage;
    /**
     * Origin is the bottom-centre of the screen; angles and hit tests are taken from that point.
     */
    AimHelper aimCalculator;
    int stemMargin;
    /**
     * Indexed like question.getOptions(); filled by layoutOptions().
     */
    List<OptionView> optionViews;
    /**
     * Same order as optionViews, but empty until show() copies each option's edges into it.
     */
    List<OptionBounds> optionBounds;
    /**
     * True while the one-shot firing animation plays; option taps are refused with a toast
     * meanwhile.
     */
    boolean isOnFire;
    /**
     * Set only when a right answer is shown; after that shots and option taps do nothing.
     */
    boolean isAnswered=false;
    /**
     * Shot target, first in view pixels, then turned by fire() into an offset from the
     * bottom-centre.
     */
    int shotX,shotY;
    int landingX;
    /**
     * Last aim angle that hit an option, or the angle of a tapped option.
     */
    float aimingArc;
    //1 while answered right, 0 after a wrong answer
    int lastResult=1;
    int optionMargin=0;
    /**
     * Option that is bouncing now, or -1 for none; focusOption() compares against it to avoid
     * restarting the bounce.
     */
    int lastOptionIndex=-1;
    /**
     * True while some option is targeted; fire() needs it and clears it, so each shot needs a
     * fresh aim.
     */
    boolean isFocusOn;
    /**
     * Views of the first-run guide overlay, built in layoutOptions() only when the guide is due.
     */
    private RelativeLayout guideRoot;
    private ShadowView guideShadow;
    private ImageView gunImage;
    private ImageView arrowImage;
    private ImageView chatBox;
    /**
     * Option last focused; focusOption(-1) leaves it unchanged, and checkAnswer() and showResult()
     * read the option at this index.
     */
    int currentIndex=-1;
    /**
     * Size of the right/wrong badge placed near the shot option.
     */
    int resultWidth=ScreenUtil.getDimensionPx(R.dimen._381px);
    int resultHeight=ScreenUtil.getDimensionPx(R.dimen._90px);

    public CannonGameView(Context context,int index,GameBean.QuestionListBean gameBean,ResultListener resultListener) {
        super(context,index,gameBean,resultListener);



    }


    /**
     * Builds the drag area, stem, ball image and cannon sprite; the options wait for the stem's
     * first layout, since their top depends on its height.
     */
    @Override
    public void initViews(){
        optionBounds=new ArrayList<>();
        // Half the screen width and the full height put the aim origin at the bottom middle.
        aimCalculator = new AimHelper(ScreenUtil.getScreenWidth() / 2, ScreenUtil.getScreenHeight());
        stemMargin = ScreenUtil.getDimensionPx(R.dimen._80px);
        optionViews = new ArrayList<>();
        draftingArea = new DraftingArea2(context);
        RelativeLayout.LayoutParams draftingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        draftingArea.setLayoutParams(draftingParams);

        // Called on each aim update; returns whether the aim line hits an option.
        draftingArea.setGameCallback(new ShotListener2() {
            @Override
            public boolean isWithin(float x, float y, float aimAngle) {
                // Cannons take 90 minus the aim angle, so an aim of 90 gives a rotation of 0 and
                // an aim of 60 gives 30.
                leftCannon.setAngle(90-aimAngle);
                rightCannon.setAngle(90-aimAngle);
                //show target who is nearby
                for (int i=0;i<optionBounds.size();i++){

                    // The first option whose bounds the line from the origin through (x, y) meets
                    // wins, and the loop stops there.
                    if(aimCalculator.intersects(x,y,optionBounds.get(i))){
                        aimingArc=aimAngle;
                        // The bottom of option 0 stands for the whole row, as all options share
                        // one top and height.
                        landingX = aimCalculator.projectX(aimAngle, optionViews.get(0).getBottom());
                        focusOption(i);
                        return true;
                    }
                }
                // No hit: clears the bounce and isFocusOn so a release fires nothing.
                focusOption(-1);

                return false;
            }
        });



        draftingArea.setClickCallback(new ShotListener() {
            @Override
            public void onShot(int x, int y) {
                //no option is targeted yet
                if (!isFocusOn){
                    return;
                }
                if(isAnswered){
                    return;
                }
                // Coordinates come from the drag area in this view's pixels; fire() converts them.
                shotX=x;
                shotY=y;
                fire();

            }
        });

        // Added first, so the stem, ball, cannon and options are drawn above it.
        addView(draftingArea);

        stemView = new TextView(context);
        stemView.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100616));
        stemView.getPaint().setFakeBoldText(true);
        stemView.setPadding(ScreenUtil.getDimensionPx(2131101950),ScreenUtil.getDimensionPx(R.dimen._60px),ScreenUtil.getDimensionPx(2131101950),ScreenUtil.getDimensionPx(R.dimen._60px));

        stemView.setText(question.getStem());
        stemView.setTextColor(ScreenUtil.getColor2(R.color.color_33));

        stemView.setBackgroundResource(R.drawable.shape_rect4_ffe2a0);
        RelativeLayout.LayoutParams stemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stemParams.setMargins(margin, ScreenUtil.getDimensionPx(R.dimen._80px), margin, 0);
        stemView.setLayoutParams(stemParams);
        addView(stemView);
        stemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so layoutOptions() runs a single time, on the first layout, when
                // stemView.getHeight() is known.
                stemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutOptions();
            }
        });

        // Ball image that fire() flies to the shot point; hidden until the stem has slid in.
        cannonImage = new ImageView(context);
        cannonImage.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams cannonParams = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen._262px), ScreenUtil.getDimensionPx(R.dimen._262px));
        cannonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cannonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative margin leaves half the image below the bottom edge.
        cannonParams.bottomMargin = -ScreenUtil.getDimensionPx(R.dimen._262px) / 2;
        cannonImage.setLayoutParams(cannonParams);
        cannonImage.setImageDrawable(getResources().getDrawable(R.mipmap.cannon2));
        addView(cannonImage);

        leftCannon = new CannonView(context);
        rightCannon = new CannonView(context);
        int damageCannonWidth = ScreenUtil.getDimensionPx(R.dimen._263px);
        int damageCannonHeight = ScreenUtil.getDimensionPx(R.dimen._187px);
        int cannonBottomMargin = ScreenUtil.getDimensionPx(2131101092);
        RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(damageCannonWidth, damageCannonHeight);
        left.addRule(RelativeLayout.CENTER_HORIZONTAL);
        left.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftCannon.setLayoutParams(left);
        addView(leftCannon);
        // Looping idle animation for the cannon; playCannonAnimation() swaps it out while firing
        // and puts a new looping copy back after.
        LottieDrawable cannonDrawable = new LottieDrawable();
        cannonDrawable.setImagesAssetsFolder("anim/images/cannon");
        // Reads and parses the JSON asset synchronously on the calling thread.
        final LottieComposition cannonComposition = LottieComposition.Factory.fromFileSync(context, "anim/json/cannon.json");
        cannonDrawable.setComposition(cannonComposition);
        cannonDrawable.loop(true);

        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(damageCannonWidth, damageCannonHeight);
        right.addRule(RelativeLayout.CENTER_HORIZONTAL);
        right.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightCannon.setLayoutParams(right);
        cannonDrawable.start();
        leftCannon.setImageDrawable(cannonDrawable);


    }
    /**
     * Starts downloads of picture options so their images are ready before the options are shown.
     */
    @Override
    public void preloadImages(){
        for(int i=0;i<question.getOptions().size();i++){
            // Stops at the first option whose type is not 2, so only a leading run of picture
            // options is fetched.
            if(question.getOptions().get(i).getType()!=2){
                break;
            }
            ImageLoader.downloadFile(question.getOptions().get(i).getContent());

        }
    }
    /**
     * Creates one OptionView per option in a single row and, on first run, lays the guide overlay
     * over it.
     */
    private void layoutOptions() {
        int numbers = question.getOptions().size();
        int itemWidth;
        int itemHeight;

        // The type of option 0 picks the size for every option: type 1 uses the text sizes, any
        // other type the picture sizes.
        if(question.getOptions().get(0).getType()==1){
            itemWidth = ScreenUtil.getDimensionPx(R.dimen._276px);
            itemHeight = ScreenUtil.getDimensionPx(R.dimen._90px);
            int oneOptionInitHeight=ScreenUtil.getDimensionPx(R.dimen._59px);
            optionMargin=ScreenUtil.getDimensionPx(R.dimen._121px);
        }else {
            itemWidth = ScreenUtil.getDimensionPx(R.dimen._400px);
            itemHeight = ScreenUtil.getDimensionPx(R.dimen._160px);
            int pictureOptionInitHeight=ScreenUtil.getDimensionPx(2131101950);
            optionMargin=ScreenUtil.getDimensionPx(2131100616);
        }
        // Half of the free space in each equal slot of the screen width; e.g. width 1080, 3
        // options, item 276 gives slot 360 and margin (360-276)/2 = 42.
        int itemLeftMargin=(ScreenUtil.getScreenWidth()/question.getOptions().size()-itemWidth)/2;
        for (int i = 0; i < question.getOptions().size(); i++) {
            GameBean.QuestionListBean.OptionsBean optionsBean=question.getOptions().get(i);
            OptionView optionView = new OptionView(context,optionsBean);
            RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            // Centres option i in slot i: with the numbers above, lefts are 42, 3*42+276 = 402 and
            // 5*42+552 = 762; top is just under the stem plus both margins.
            optionParams.setMargins((i*2+1)*itemLeftMargin+i* itemWidth,
                    stemView.getHeight() + stemMargin+optionMargin, 0, 0);

            optionView.setLayoutParams(optionParams);
            // Kept hidden until show() so they appear together with the slide-in.
            optionView.setVisibility(View.INVISIBLE);
            // Tapping an option aims at its centre and fires straight away, skipping the drag.
            optionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAnswered){
                        return;
                    }
                    // Refuses a tap during the firing animation and shows a toast instead of
                    // queueing a second shot.
                    if(isOnFire){
                        if(context instanceof StudyPoemActivity){
                            ((StudyPoemActivity)context).showToast("别着急哦～");
                        }
                        return;
                    }
                    int clickedItemCenterX=view.getLeft()+view.getWidth()/2;
                    int clickedItemCenterY=view.getTop()+view.getHeight()/2;
                    // Angle from the bottom-centre origin to the centre of the tapped option.
                    float aimAngle = aimCalculator.angleTo(clickedItemCenterX,clickedItemCenterY);
                    // The aim line is locked on the option only while the aim area is idle (not yet dragged).
                    if(draftingArea.isIdle()){
                        draftingArea.lockAt(aimAngle);
                    }

                    leftCannon.setAngle(90-aimAngle);
                    rightCannon.setAngle(90-aimAngle);
                    aimingArc = aimAngle;
                    landingX = aimCalculator.projectX(aimAngle, optionViews.get(0).getBottom());
                    // Finds the tapped view's index by identity so focusOption() can mark it as
                    // the target.
                    for(int i=0;i<optionViews.size();i++){
                        if(optionViews.get(i)==view){
                            focusOption(i);
                        }
                    }
                    // The tapped option's centre is the shot point, in the same view pixels the
                    // drag callback gives.
                    shotX=clickedItemCenterX;
                    shotY=clickedItemCenterY;
                    fire();

                }
            });
            addView(optionView);
            optionViews.add(optionView);
        }
        // The guide shows only while the "cannon" key holds no text; tapping it stores a non-empty
        // value under that key.
        if(TextUtils.isEmpty(SpUtils.getString("cannon"))){
            AudioManager.getInstance().playEffect(AudioManager.Effects.GUIDE_CANNON);
            guideRoot=new RelativeLayout(context);
            RelativeLayout.LayoutParams rootParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            guideRoot.setLayoutParams(rootParams);
            addView(guideRoot);


            guideShadow=new ShadowView(context);
            RelativeLayout.LayoutParams shadowParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            guideShadow.setLayoutParams(shadowParams);
            // Rect from just above the options row down to this view's bottom, spanning the first
            // option's left (less a small pad) to the last option's right.
            RectF extra=new RectF();
            extra.top=stemView.getHeight() + stemMargin+optionMargin- ScreenUtil.getDimensionPx(R.dimen._40px);
            extra.bottom=getBottom();
            extra.left=itemLeftMargin-ScreenUtil.getDimensionPx(R.dimen._22px);
            // Right edge of the last option: for n options, its left ((n-1)*2+1)*margin +
            // (n-1)*itemWidth plus one itemWidth.
            extra.right=((optionViews.size()-1)*2+1)*itemLeftMargin+(optionViews.size()-1)* itemWidth+itemWidth;
            guideShadow.addRects(extra);
            guideRoot.addView(guideShadow);

            gunImage=new ImageView(context);
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen._180px),
                    ScreenUtil.getDimensionPx(R.dimen._110px));
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.bottomMargin=ScreenUtil.getDimensionPx(R.dimen._100px);
            lp.rightMargin=ScreenUtil.getDimensionPx(R.dimen._310px);
            Glide.with(context).load(R.mipmap.tp_guide_zd).into(gunImage);
            gunImage.setLayoutParams(lp);
            guideRoot.addView(gunImage);

            arrowImage=new ImageView(context);
            RelativeLayout.LayoutParams arrowParams=new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen._341px),
                    ScreenUtil.getDimensionPx(R.dimen._75px));
            arrowParams.addRule(CENTER_HORIZONTAL);
            arrowParams.topMargin=(int)(stemMargin*1.3);
            arrowImage.setLayoutParams(arrowParams);
            Glide.with(context).load(R.mipmap.ts_guide_nrjz1).into(arrowImage);
            guideRoot.addView(arrowImage);


            chatBox=new ImageView(context);
            RelativeLayout.LayoutParams chatBoxParams=new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen._310px),
                    ScreenUtil.getDimensionPx(2131101092));
            chatBoxParams.addRule(CENTER_HORIZONTAL);
            chatBoxParams.addRule(ALIGN_PARENT_BOTTOM);
            chatBoxParams.bottomMargin=ScreenUtil.getDimensionPx(R.dimen._150px);

            chatBox.setLayoutParams(chatBoxParams);
            Glide.with(context).load(R.mipmap.ts_guide_pg).into(chatBox);
            guideRoot.addView(chatBox);

            guideRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpUtils.putStringDefault("cannon","cannon");
                    removeView(guideRoot);
                }
            });
        }
    }

    /**
     * Moves the stem above the top edge and the cannon below the bottom so show can animate
     * them into view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stemView.layout(stemView.getLeft(),-stemView.getHeight(),stemView.getRight(),0);
        // The ball is centred on the bottom edge, half below it, and the cannon sits wholly below;
        // since this runs on every layout pass, only the fill-after translations from show() keep
        // them drawn in place.
        cannonImage.layout(cannonImage.getLeft(),b-cannonImage.getHeight()/2,cannonImage.getRight(),b+cannonImage.getHeight()/2);
        leftCannon.layout(leftCannon.getLeft(),b,leftCannon.getRight(),b+leftCannon.getHeight());
    }



    /**
     * Slides the stem down and the cannon up, reveals the options and records each option's bounds
     * for aiming; must follow layoutOptions(), as it reads optionViews.
     */
    @Override
    public void show() {
        // Moves the stem by its own height plus stemMargin, from above the top edge to stemMargin
        // below it; e.g. height 200 and margin 80 end at 80 to 280.
        TranslateAnimation stemTran1 = new TranslateAnimation(0, 0, 0, stemMargin + stemView.getHeight());
        stemTran1.setFillAfter(true);
        stemTran1.setDuration(300);
        stemView.startAnimation(stemTran1);
        stemTran1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Limits aiming to the band between the stem's bottom and the options' bottom, and
                // shows the ball, only once the stem has arrived.
                draftingArea.setAnchor(stemView.getHeight()   + stemMargin, optionViews.get(0).getBottom());
                cannonImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Lifts the cannon by its height, back from below the bottom edge where onLayout() puts
        // it.
        TranslateAnimation leftTran2 = new TranslateAnimation(0, 0, 0, -leftCannon.getHeight()
        );
        leftTran2.setFillAfter(true);
        leftTran2.setDuration(300);
        leftCannon.setAnimation(leftTran2);


        for (int i = 0; i < optionViews.size(); i++) {
            optionViews.get(i).setVisibility(View.VISIBLE);
        }

        // Options are visible and laid out by now, so their edges can be copied into the hit-test
        // bounds.
        for (int i = 0; i < optionViews.size(); i++) {
            OptionBounds optionBounds = new OptionBounds();
            optionBounds.left=optionViews.get(i).getLeft();
            // Non-picture options lose a fixed width from their right edge for hit testing;
            // picture options keep their full width.
            if(question.getOptions().get(0).getType()!=2){
                optionBounds.right=optionViews.get(i).getRight() - ScreenUtil.getDimensionPx(2131101639);
            }else {
                optionBounds.right=optionViews.get(i).getRight();
            }

            optionBounds.top=optionViews.get(i).getTop();
            optionBounds.bottom=optionViews.get(i).getBottom();
            this.optionBounds.add(optionBounds);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Starts a shot at (shotX, shotY): flies the ball there, plays the firing sprite and checks
     * the answer when the flight ends.
     */
    private void fire() {
        Log.d("CannonGame","CannonGameView [gunFire]++isFocusOn:"+isFocusOn+"  isOnFire:"+isOnFire);
        if(!isFocusOn){
            return;
        }

        // The focus is used up before the isOnFire check, so even a refused shot needs a new aim.
        isFocusOn=false;

        if(isOnFire){
            return;
        }
        // Either branch yields shotX minus half the width, the horizontal offset from the centre;
        // e.g. width 1080 and x 800 give 260.
        if(aimingArc < 90){
            shotX-=getWidth()/2;
        }else {
            shotX=-(getWidth()/2-shotX);
        }
        // Distance up from the bottom edge; e.g. height 1920 and y 600 give 1320, applied below as
        // a negative move.
        shotY=getHeight()-shotY;
        AudioManager.getInstance().playEffect(AudioManager.Effects.CANNON_FIRE);
        // The ball starts at the bottom middle, so these offsets bring it to the shot point in 300
        // ms.
        TranslateAnimation tran=new TranslateAnimation(0,shotX,0,-shotY);
        tran.setDuration(300);
        cannonImage.startAnimation(tran);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkAnswer();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Runs alongside the ball flight, so isOnFire is set while the ball is still moving.
        playCannonAnimation();
    }
    /**
     * Clears the screen after a right answer and reports the result once the stem has left.
     */
    public void slideOut() {
        focusOption(-1);
        draftingArea.setVisibility(INVISIBLE);
        TranslateAnimation stemTran = new TranslateAnimation(0, 0, 0, -stemView.getBottom());
        stemTran.setDuration(300);
        stemTran.setFillAfter(true);
        stemView.startAnimation(stemTran);
        stemTran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reports 1 only if no wrong answer came before, since checkAnswer() sets
                // lastResult to 0 and nothing resets it.
                listener.onResult(lastResult);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation leftTran = new TranslateAnimation(0, 0, 0, leftCannon.getHeight());
        leftTran.setDuration(300);
        leftTran.setFillAfter(true);
        leftCannon.startAnimation(leftTran);
        cannonImage.setVisibility(INVISIBLE);
        for (int i = 0; i < optionViews.size(); i++) {
            View optionView = optionViews.get(i);
            // Drops each option by five times its top, enough to leave the screen; e.g. top 400
            // moves 2000 px down.
            TranslateAnimation tran = new TranslateAnimation(0, 0, 0,optionView.getTop() * 5);
            tran.setDuration(300);
            tran.setFillAfter(true);
            optionView.startAnimation(tran);
        }
    }


    /**
     * Makes the option at index bounce as the target, or clears every bounce for -1, and keeps
     * isFocusOn in step.
     */
    private void focusOption(int index){
        Log.d("CannonGame","CannonGameView [optionFocusAnim]++index:"+index+"  lastIndex:"+lastOptionIndex);
        // Same target as before: the bounce keeps running and only isFocusOn is refreshed, true
        // for any index but -1.
        if(index==lastOptionIndex){
            isFocusOn=index!=-1;
            return;
        }
        lastOptionIndex=index;
        // Each bounce animator is kept in its view's tag, so cancelling all of them needs no other
        // record.
        for(int i=0;i<optionViews.size();i++){
            ObjectAnimator animator = (ObjectAnimator) optionViews.get(i).getTag();
            if (animator != null) {
                animator.cancel();
                optionViews.get(i).setTag(null);
            }
        }
        if(index==-1){
            isFocusOn=false;
            return;
        }
        // Only a real index reaches here, so currentIndex always names an option that was
        // targeted.
        startBounce(optionViews.get(index));
        currentIndex=index;
        isFocusOn=true;

    }

    /**
     * Bobs the view up and down by 3 px, one cycle per second.
     */
    private void startBounce(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -3f,
                3f, -3f);
        animator.setDuration(1000);
        // -1 repeats without end; the animator runs until focusOption() cancels it through the
        // view tag.
        animator.setRepeatCount(-1);
        animator.start();

        view.setTag(animator);
    }
    /**
     * Judges the option at currentIndex, the one targeted when the shot was fired.
     */
    private void checkAnswer(){
        int sort= question.getOptions().get(currentIndex).getSort();

        boolean isCorrect=false;
        // An option is right only when its sort is 1; any other value marks the whole question as
        // missed.
        if(sort==1){
            isCorrect=true;
        }else {
            lastResult=0;
        }
        showResult(isCorrect);
    }
    /**
     * Shows a one-shot firing animation, then swaps back to a fresh looping idle animation when it
     * ends.
     */
    private void playCannonAnimation() {
        final LottieDrawable animatorDrawable2=new LottieDrawable();
        animatorDrawable2.setImagesAssetsFolder("anim/images/cannon");
        final LottieComposition composition = LottieComposition.Factory.fromFileSync(context,"anim/json/cannon.json");
        animatorDrawable2.loop(true);
        animatorDrawable2.setComposition(composition);
        final LottieDrawable animatorDrawable=new LottieDrawable();
        animatorDrawable.setImagesAssetsFolder("anim/images/cannon2");
        final LottieComposition composition2 = LottieComposition.Factory.fromFileSync(context, "anim/json/cannon2.json");
        animatorDrawable.setComposition(composition2);
        // A repeat count of 0 plays it once, so onAnimationEnd marks the end of the firing.
        animatorDrawable.setRepeatCount(0);

        animatorDrawable.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Aiming is blocked and option taps refused until the firing animation ends or is
                // cancelled.
                draftingArea.enabled =false;
                isOnFire=true;


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new looping drawable starts only after the firing one has ended, replacing
                // it on the same cannon.
                draftingArea.setEnabled(true);
                animatorDrawable2.start();
                leftCannon.setImageDrawable(animatorDrawable2);
                draftingArea.enabled =true;
                isOnFire=false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                draftingArea.enabled = true;
                isOnFire=false;

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        animatorDrawable.start();
        leftCannon.setImageDrawable(animatorDrawable);

    }

    /**
     * Puts a right or wrong badge over the shot option; a right answer also slides the question
     * out when the badge ends.
     */
    private void showResult(final boolean isCorrect) {
        if (isAnswered) {
            return;
        }
        AudioManager.getInstance().playFeedbackSound(isCorrect);
        final LottieDrawable anim = new LottieDrawable();
        if (isCorrect) {
            // Set before the badge plays, so shots during the badge are ignored, and a later wrong
            // shot cannot show a second badge.
            isAnswered = true;
            anim.setComposition(LottieComposition.Factory.fromFileSync(context, "anim/json/game_right.json"));
            anim.setImagesAssetsFolder("anim/images/game_right");
        }else {
            anim.setComposition(LottieComposition.Factory.fromFileSync(context, "anim/json/game_wrong.json"));
            anim.setImagesAssetsFolder("anim/images/game_wrong");
        }


        View optionView=optionViews.get(currentIndex);
        int top=optionView.getTop();
        int right=optionView.getRight();

        // Badge sits above the option's top-right corner, pulled left and up by fixed dimensions.
        int x=right-ScreenUtil.getDimensionPx(2131101950)-ScreenUtil.getDimensionPx(2131101639);
        int y=top-ScreenUtil.getDimensionPx(2131101092);
        final  ImageView resultView = new ImageView(context);
        final RelativeLayout.LayoutParams answerParams = new RelativeLayout.LayoutParams
                (resultWidth,resultHeight);
        answerParams.setMargins(x,y,0,0);
        resultView.setLayoutParams(answerParams);
        anim.start();
        // Three repeats play the badge four times in all before onAnimationEnd removes it.
        anim.setRepeatCount(3);

        resultView.setImageDrawable(anim);
        addView(resultView);
        anim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultView.setVisibility(INVISIBLE);
                removeView(resultView);
                // A wrong answer only removes the badge, leaving the player free to aim and fire
                // again.
                if (isCorrect) {
                    slideOut();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resultView.setVisibility(INVISIBLE);
                removeView(resultView);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
