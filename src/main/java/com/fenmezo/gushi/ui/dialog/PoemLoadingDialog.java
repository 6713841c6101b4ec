/*
 * Shows a full-screen loading dialog that the user cannot cancel and that plays a looping Lottie
 * animation loaded from assets. initView builds the animation, show starts it once the dialog is
 * visible, and dismiss stops and releases it. The exit button leaves the screen: StudyPoemActivity
 * goes back to its map and any other context is finished as an Activity.
 */
package com.fenmezo.gushi.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import app.core.util.ImageLoader;

public class PoemLoadingDialog extends BaseDialog {
    ImageView closeButton;
    ImageView animView;
    LottieDrawable animation;

    public PoemLoadingDialog(Context context) {
        this(context, R.style.MyDialog);
    }

    public PoemLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected int getLayoutId() {
        return R.layout.dialog_poem_loading_layout;
    }

    /**
     * Stops and clears the animation, swallowing any error, and the finally block makes sure the
     * dialog is still dismissed. Nulling the field means a later show() skips starting the
     * animation again.
     */
    public void dismiss() {
        try {
            if (animation != null) {
                animation.stop();
                animation.clearComposition();
                animView.clearAnimation();
                animation = null;
            }
        } catch (Exception e) {
        } finally {
            super.dismiss();
        }
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        closeButton = findViewById(R.id.iv_exit);
        // Any context that is not StudyPoemActivity is cast to Activity, so the dialog must be
        // created with an Activity context.
        if (context instanceof StudyPoemActivity) {
            closeButton.setOnClickListener(l ->((StudyPoemActivity)context).exitToMap());
        } else {
            closeButton.setOnClickListener(l -> ((Activity)context).finish());
        }

        animView = findViewById(R.id.iv_anim_image);
        animation = new LottieDrawable();
        animation.setImagesAssetsFolder("anim/images/libai");
        // Loads the composition synchronously on the calling thread, so building this dialog waits
        // for the asset to be read and parsed.
        animation.setComposition(LottieComposition.Factory.fromFileSync(context, "anim/json/libai.json"));
        animation.loop(true);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The animation starts only after super.show(), and only while it has not been released by
     * dismiss.
     */
    @Override
    public void show() {
        super.show();
        if (animation != null) {
            animation.start();
            ImageLoader.loadDrawableInContext(context, animation, animView);
        }
    }
}
