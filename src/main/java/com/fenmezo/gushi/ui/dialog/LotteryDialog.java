/*
 * Runs a shake-to-draw lottery in a full-screen dialog. An idle Lottie loop plays until the
 * accelerometer reports a strong enough shake; the shake then switches to a second animation,
 * waits four seconds and asks the server for a draw. A successful reply hides the lottery views,
 * shows a ranking image with the returned message, and three seconds later passes the redeem value
 * to ResultCallback and closes. show registers the sensor listener and dismiss unregisters it and
 * releases the held animations, while shakeHandled lets only one shake through for each dialog. A
 * rule button toggles a popup that lists the prize names.
 */
package com.fenmezo.gushi.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

import app.core.util.ImageLoader;
import app.core.util.LottieUtil;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.DoLotteryBean;
import com.fenmezo.gushi.config.App;
import com.soldador.manager.EventTracker;

import java.util.ArrayList;

public class LotteryDialog extends BaseDialog implements SensorEventListener, View.OnClickListener {
    private RelativeLayout lotteryLayout;

    private com.airbnb.lottie.LottieDrawable normalAnimation;
    private com.airbnb.lottie.LottieDrawable shakeAnimation;
    private PopupWindow rulePopup;

    /**
     * Time of the last sensor reading that passed the 100 ms throttle, not only of the last real
     * shake.
     */
    private long lastShakeTime;
    /**
     * Once set, every later sensor event is ignored; the shown code never clears it, so each
     * dialog draws at most once.
     */
    private boolean shakeHandled;

    /**
     * Previous accelerometer reading. It starts at zero, but the first event still cannot trigger,
     * because its interval since time zero is huge and the computed speed is near zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * This starting value is replaced in initView by 1500 or 800.
     */
    private int shakeThreshold = 1200;

    /**
     * May be null, in which case the rule button does nothing.
     */
    private ArrayList<String> prizeNames;

    private Vibrator vibrator;
    private SensorManager sensorManager;

    private ImageView logoImage;
    private ImageView frameImage;
    private ImageView titleImage;
    private ImageView closeButton;

    private ImageView hintImage;

    private TextView resultText;
    private ImageView resultImage;
    private RelativeLayout resultLayout;
    private ImageView ruleButton;
    private ImageView lotteryView;

    private ResultCallback resultCallback;

    /**
     * Kept so that releaseAnimations can cancel the bounce loop, which never ends on its own.
     */
    private ObjectAnimator bounceAnimator;

    public LotteryDialog(Context context, ArrayList<String> prizeNames, ResultCallback callback) {
        super(context);
        this.resultCallback = callback;
        this.prizeNames = prizeNames;
    }

    /**
     * Fades the view from opaque to clear over one second, then sets it to GONE, so it stops
     * taking layout space and touches.
     */
    private void fadeOut(final View target) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        fade.setDuration(1000);
        fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fade.start();
    }

    /**
     * Success and failure both end in dismiss, the success path after a three-second delay.
     */
    private void drawLottery() {
        RequestParams params = new RequestParams();
        ApiClient.request("user/draw", "user/draw", params,
                new JsonCallback<DoLotteryBean>(DoLotteryBean.class) {
                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request is reported and the dialog closes with no result
                        // callback.
                        onRequestFailed(code, msg);
                        dismiss();
                    }

                    @Override
                    public void onSuccess(final DoLotteryBean bean) {
                        // A null bean changes nothing, so the dialog stays on the shake animation.
                        if (bean != null) {
                            resultText.setText(bean.getMsg());
                            lotteryView.setVisibility(View.GONE);
                            lotteryView.clearAnimation();

                            // The shake animation is stopped and set to null here, so
                            // releaseAnimations later skips it.
                            if (shakeAnimation != null) {
                                shakeAnimation.stop();
                                shakeAnimation.clearComposition();
                                shakeAnimation = null;
                            }

                            lotteryView.setVisibility(View.GONE);
                            frameImage.setVisibility(View.GONE);
                            ruleButton.setVisibility(View.GONE);
                            closeButton.setVisibility(View.GONE);
                            titleImage.setVisibility(View.GONE);
                            logoImage.setVisibility(View.GONE);
                            // Picks the image from the ranking; see getResultImage for the
                            // mapping.
                            ImageLoader.loadResIdInContext(getContext(), getResultImage(bean.getRanking()), resultImage);
                            resultLayout.setVisibility(View.VISIBLE);

                            bounceView(resultImage);

                            // The result stays on screen for three seconds before the redeem value
                            // is delivered and the dialog closes.
                            App.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resultCallback.onResult(bean.getRedeem());
                                    dismiss();
                                }
                            }, 3000);
                        }
                    }
                });
    }

    private void bounceView(View view) {
        // Moves the view up and down between -3 and 3 pixels once a second, repeating without end
        // until releaseAnimations cancels it.
        ObjectAnimator bounce = ObjectAnimator.ofFloat(view, "translationY", -3, 3, -3);
        bounce.setDuration(1000);
        bounce.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator = bounce;
        bounce.start();
    }

    /**
     * Starts the draw four seconds after the shake, which gives the shake animation time to play.
     */
    private void scheduleDraw() {
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawLottery();
            }
        }, 4000);
    }

    /**
     * Rankings 2 to 6 each get their own image; any other value, including 1, 0 or a negative
     * number, falls through to the last image.
     */
    private int getResultImage(int earn) {
        int img;

        Log.d("jdoe", "[getResultImg]  id:" + earn);

        if(earn == 6) {
            img = 2131493304;
        } else if(earn == 5) {
            img = 2131493305;
        } else if(earn == 4) {
            img = 2131493306;
        } else if(earn == 3) {
            img = 2131493307;
        } else if(earn == 2) {
            img = 2131493308;
        } else {
            img = 2131493309;
        }

        return img;
    }

    private void releaseAnimations() {
        lotteryView.clearAnimation();

        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }

        if (normalAnimation != null) {
            LottieUtil.releaseLottie(normalAnimation);
            normalAnimation = null;
        }

        if (shakeAnimation != null) {
            LottieUtil.releaseLottie(shakeAnimation);
            shakeAnimation = null;
        }
    }


    /**
     * The prize names are joined one per line, with no newline after the last; an empty list gives
     * an empty popup.
     */
    private void showRules(View anchor) {
        if(prizeNames == null) {
            return;
        }

        // The popup's own state is read, since an outside touch or a shake closes it without
        // passing through here. A tap on the rule button is such a touch and closes it just before
        // it arrives here, so a popup closed that recently counts as showing.
        if (popupOpen(rulePopup)) {
            rulePopup.dismiss();
            return;
        }

        // 构造弹窗内容
        StringBuilder contentBuilder = new StringBuilder();
        for(int i=0; i<prizeNames.size(); ++i) {
            contentBuilder.append(prizeNames.get(i));
            if (i != prizeNames.size() - 1) {
                contentBuilder.append("\n");
            }
        }

        View contentView = View.inflate(getContext(), 2131427501, null);
        contentView.setBackgroundResource(2131492902);

        TextView title = contentView.findViewById(R.id.popup_title);
        title.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100571));
        title.setTextColor(ScreenUtil.getColor2(2131034277));

        TextView content = contentView.findViewById(R.id.popup_content);
        content.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100571));
        content.setTextColor(ScreenUtil.getColor2(2131034277));

        title.setText("奖池");
        title.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        title.setGravity(Gravity.CENTER);
        // The title is set up but then hidden, so only the prize list shows.
        title.setVisibility(View.GONE);

        ((LinearLayout.LayoutParams) content.getLayoutParams()).topMargin = ScreenUtil.getDimensionPx(2131100838);
        content.setText(contentBuilder.toString());

        rulePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable but can be touched outside, so a touch elsewhere closes it
        // and the dialog keeps receiving input.
        rulePopup.setFocusable(false);
        rulePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rulePopup.setOutsideTouchable(true);
        rulePopup.setAnimationStyle(2131689995);
        watchPopup(rulePopup);

        // The offset places the popup right of and above the anchor's bottom-left corner, using
        // the same height-based scale as the panel.
        float scale = ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(720);
        rulePopup.showAsDropDown(anchor, (int)(ScreenUtil.scaleForScreen(90) * scale), -(int)(ScreenUtil.scaleForScreen(90) * scale));
    }

    @Override
    public void dismiss() {
        // The sensor is unregistered first so that no shake can start a new draw while the
        // animations are being released.
        sensorManager.unregisterListener(this);
        releaseAnimations();
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return 2131427409;
    }

    @Override
    protected void initView() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // The threshold is 1500 when isSpecialChannel() is true and 800 otherwise, so a higher
        // threshold needs a harder shake.
        if(isSpecialChannel()) {
            shakeThreshold = 1500;
        } else {
            shakeThreshold = 800;
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        lotteryLayout = findViewById(R.id.content);

        // Every size below is scaleForScreen of a value on a 1560×720 design, multiplied by this
        // ratio; when scaleForScreen(720) equals the screen height, the ratio is 1.
        float scale = ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(720);

        lotteryLayout.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * scale);
        lotteryLayout.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(720) * scale);

        normalAnimation = new com.airbnb.lottie.LottieDrawable();
        normalAnimation.setImagesAssetsFolder("anim/images/lottery_normal");
        // fromFileSync loads the composition on the calling thread, so initView blocks until both
        // animations are loaded.
        com.airbnb.lottie.LottieComposition normalComposition = com.airbnb.lottie.LottieComposition.Factory.fromFileSync(context, "anim/json/lottery_normal.json");
        normalAnimation.setComposition(normalComposition);
        normalAnimation.loop(true);
        // Only the idle loop is started here; the shake animation is prepared but not played until
        // a shake is detected.
        normalAnimation.playAnimation();

        shakeAnimation = new com.airbnb.lottie.LottieDrawable();
        shakeAnimation.setImagesAssetsFolder("anim/images/lottery_shake");
        com.airbnb.lottie.LottieComposition shakeComposition = com.airbnb.lottie.LottieComposition.Factory.fromFileSync(context, "anim/json/lottery_shake.json");
        shakeAnimation.setComposition(shakeComposition);
        shakeAnimation.loop(true);

        lotteryView = findViewById(R.id.lottery_view);
        lotteryView.setImageDrawable(normalAnimation);

        titleImage = findViewById(R.id.lottery_title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
        titleParams.width = (int) (ScreenUtil.scaleForScreen(746) * scale);
        titleParams.height = (int) (ScreenUtil.scaleForScreen(105) * scale);
        ImageLoader.loadResIdInContext(getContext(), 2131493298, titleImage);

        frameImage = findViewById(R.id.lottery_frame);
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameImage.getLayoutParams();
        frameParams.width = (int) (ScreenUtil.scaleForScreen(611) * scale);
        frameParams.height = (int) (ScreenUtil.scaleForScreen(332) * scale);
        ImageLoader.loadResIdInContext(getContext(), 2131493299, frameImage);

        logoImage = findViewById(R.id.lottery_logo);
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        logoParams.width = (int) (ScreenUtil.scaleForScreen(181) * scale);
        logoParams.height = (int) (ScreenUtil.scaleForScreen(107) * scale);
        // The margin is half of how far the panel width exceeds the screen width; for example, a
        // 2340 px panel on a 2000 px screen gives 170, and a panel narrower than the screen gives
        // a negative value.
        logoParams.leftMargin = (int) ((ScreenUtil.scaleForScreen(1560) * scale - ScreenUtil.getScreenWidth()) / 2f);
        ImageLoader.loadResIdInContext(getContext(), 2131493301, logoImage);

        hintImage = findViewById(R.id.lottery_hint);
        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) hintImage.getLayoutParams();
        hintParams.width = (int) (ScreenUtil.scaleForScreen(531) * scale);
        hintParams.height = (int) (ScreenUtil.scaleForScreen(62) * scale);
        hintParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(50) * scale);
        ImageLoader.loadResIdInContext(getContext(), 2131493310, hintImage);

        resultLayout = findViewById(R.id.lottery_result_layout);

        resultImage = findViewById(R.id.lottery_result_img);
        RelativeLayout.LayoutParams resultImgParams = (RelativeLayout.LayoutParams) resultImage.getLayoutParams();
        resultImgParams.width = (int) (ScreenUtil.scaleForScreen(261) * scale);
        resultImgParams.height = (int) (ScreenUtil.scaleForScreen(624) * scale);

        resultText = findViewById(R.id.lottery_result_text);
        RelativeLayout.LayoutParams resultTextParams = (RelativeLayout.LayoutParams) resultText.getLayoutParams();
        resultTextParams.width = (int) (ScreenUtil.scaleForScreen(530) * scale);
        resultTextParams.height = (int) (ScreenUtil.scaleForScreen(62) * scale);
        resultTextParams.topMargin = (int) (ScreenUtil.scaleForScreen(450) * scale);
        // The size goes straight onto the paint in pixels, scaled the same way as the layout
        // sizes.
        resultText.getPaint().setTextSize(ScreenUtil.scaleForScreen(26) * scale);
        // A vertical gradient runs from the top of the text to a scaled height of 24, and CLAMP
        // keeps the end colour below that height.
        LinearGradient gradient = new LinearGradient(0f, 0f, 0f, (int) (ScreenUtil.scaleForScreen(24) * scale),
                Color.parseColor("#fff4b5"), Color.parseColor("#d8af56"), Shader.TileMode.CLAMP);
        resultText.getPaint().setShader(gradient);
        resultText.invalidate();

        ruleButton = findViewById(R.id.lottery_rule);
        RelativeLayout.LayoutParams ruleParams = (RelativeLayout.LayoutParams) ruleButton.getLayoutParams();
        ruleParams.width = (int) (ScreenUtil.scaleForScreen(100) * scale);
        ruleParams.height = (int) (ScreenUtil.scaleForScreen(218) * scale);
        ruleParams.leftMargin = (int) (ScreenUtil.scaleForScreen(425) * scale);
        ImageLoader.loadResIdInContext(getContext(), 2131493302, ruleButton);
        ruleButton.setVisibility(View.VISIBLE);

        closeButton = findViewById(R.id.lottery_close);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = (int) (ScreenUtil.scaleForScreen(303) * scale);
        closeParams.height = (int) (ScreenUtil.scaleForScreen(265) * scale);
        // The same half-overflow as the logo's left margin, applied to the right side.
        closeParams.rightMargin = (int) ((ScreenUtil.scaleForScreen(1560) * scale - ScreenUtil.getScreenWidth()) / 2f);
        ImageLoader.loadResIdInContext(getContext(), 2131493300, closeButton);

        ruleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lottery_rule:
                showRules(ruleButton);
                break;
            case R.id.lottery_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Skips all readings once a shake has been handled.
        if (shakeHandled) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long time = System.currentTimeMillis();

            long timeInterval = time - lastShakeTime;
            // Readings less than 100 ms after the last accepted one are dropped, and they do not
            // update the stored values either.
            if (timeInterval < 100) {
                return;
            }

            lastShakeTime = time;

            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];

            float distX = x - lastX;
            float distY = y - lastY;
            float distZ = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // 根据加速度变化和时间间隔计算摇晃速度
            double s = Math.sqrt(distX * distX + distY * distY + distZ * distZ);

            // Speed is the size of the change in acceleration divided by the milliseconds between
            // readings, times 10000; for example, a change of (6, 8, 0) has size 10, and over 100
            // ms it gives 1000, which passes the 800 threshold but not the 1500 one.
            float speed = (float) (s / timeInterval * 10000);
            Log.d("jdoe", "[onSensorChanged] delta:" + speed);

            if (speed > shakeThreshold) {
                vibrator.vibrate(200);
                // The flag is set before the slower steps below, so later events are already
                // ignored while these steps run.
                shakeHandled = true;

                // A shake closes an open rule popup so it does not cover the animation.
                if (rulePopup != null && rulePopup.isShowing()) {
                    rulePopup.dismiss();
                }

                shakeAnimation.playAnimation();
                lotteryView.setImageDrawable(shakeAnimation);

                fadeOut(hintImage);

                // The idle loop is released once it is replaced, and set to null so that
                // releaseAnimations skips it.
                LottieUtil.releaseLottie(normalAnimation);
                normalAnimation = null;

                scheduleDraw();

                EventTracker.onEvent(App.getContext(), "clickMainland_lottery_lottery");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void show() {
        super.show();

        // Listening starts only once the dialog is showing, and dismiss stops it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public interface ResultCallback {
        void onResult(String redeem);
    }
}
