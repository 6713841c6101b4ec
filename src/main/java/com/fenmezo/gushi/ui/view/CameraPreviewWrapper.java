/*
 * Stacks a full-size CameraPreview under three image layers in a FrameLayout, where later children
 * draw on top. The layers are a frame image with no content set here, a background from
 * shape_camera_surface_bg, and a bottom tip image. The context must be a StudyPoemActivity, and
 * focus callbacks go straight through to the inner preview.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;

/**
 * 相机预览控件：包含CameraPreview和覆盖在上面的图片
 */
public class CameraPreviewWrapper extends FrameLayout {

    private StudyPoemActivity activity;
    private CameraPreview preview;
    private ImageView frameImage;
    private ImageView backgroundImage;
    private ImageView bottomImage;

    public CameraPreviewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the view is inflated under any other context.
        activity = (StudyPoemActivity) context;
        initViews();
    }


    private void initViews() {
        // The preview is added first, so it is the bottom layer. Every overlay fills the parent
        // except the tip image.
        preview = new CameraPreview(activity);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        preview.setLayoutParams(layoutParams);
        this.addView(preview);

        frameImage = new ImageView(activity);
        frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams4 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameImage.setLayoutParams(layoutParams4);
        this.addView(frameImage);

        backgroundImage = new ImageView(activity);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams3 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundImage.setLayoutParams(layoutParams3);
        backgroundImage.setBackgroundResource(R.drawable.shape_camera_surface_bg);
        this.addView(backgroundImage);

        bottomImage = new ImageView(activity);
        bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT with only BOTTOM gravity puts the tip image at its natural size in the
        // lower start corner.
        layoutParams2.gravity = Gravity.BOTTOM;
        bottomImage.setLayoutParams(layoutParams2);
        bottomImage.setImageResource(R.drawable.iv_capture_tip_bottom_new);
        this.addView(bottomImage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the held bitmap, if one was set, when the view leaves the window; it must not
        // be drawn after that.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Works at any time after construction, since the inner preview is created in the constructor.
     */
    public void setFocusListener(CameraPreview.FocusListener focusListener) {
        preview.setFocusListener(focusListener);
    }

    public interface CaptureCallback {

    }

    public void setCaptureCallback(CaptureCallback captureCallback) {

    }

    Bitmap bitmap;

}
