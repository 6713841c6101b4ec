/*
 * Shows a live android.hardware.Camera preview on a SurfaceView and focuses where the user taps.
 * surfaceCreated opens the back camera, picks preview and picture sizes with chooseSize, stores
 * the result in the shared parameters field, and schedules a focus at the view centre one second
 * later. A tap updates centerX/centerY and calls focusAt, which changes that same parameters
 * object, so focusing only works once a camera has been opened and configured. openAndStartPreview
 * switches between the front and back cameras. The camera is released in surfaceDestroyed and
 * onDetachedFromWindow, or when openCamera replaces it.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.config.App;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览控件
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    // 前置摄像头
    private static final int FACING_FRONT = 1;
    // 后置摄像头
    private static final int FACING_BACK = 2;

    static {
        Math.max(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    private SurfaceHolder holder;
    private Camera camera;
    // 当前打开的摄像头，-1 表示尚未打开
    private int cameraFacing = -1;
    /**
     * Display size in pixels, read once in initView; it is used only to seed the centre focus
     * point.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Nothing shown sets this to false; when false, onTouchEvent hands events to SurfaceView and
     * taps never focus.
     */
    private boolean focusEnabled = true;
    private FocusListener focusListener;
    /**
     * Last focus point in view pixels: the screen centre until a tap replaces it. The delayed
     * focus in surfaceCreated reads it when it runs, so a tap within that first second also moves
     * the initial focus.
     */
    private int centerX;
    private int centerY;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Picks a camera size in three tiers. An exact match with the screen returns at once.
     * Otherwise, among sizes with the same two-decimal aspect ratio, it takes the one with the
     * nearest height. If none shares the ratio, it takes the size with the nearest width among
     * those of exactly screen height. Failing both, it returns the first entry, so the list must
     * not be empty. Example with a 1920x1080 screen and sizes [1440x1080, 1280x720]: 1440x1080
     * only matches the height, 1280x720 matches the ratio 1.78, and the ratio tier wins, giving
     * 1280x720.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        List<Integer> availadbleWidth = new ArrayList<>();
        List<Integer> availableHeight = new ArrayList<>();
        int screenHeight = ScreenUtil.getScreenHeight();
        int screenWidth = ScreenUtil.getScreenWidth();
        // Rounding to two places half-up lets ratios that differ slightly still compare equal:
        // 1920/1080 = 1.777… and 1280/720 = 1.777… both become 1.78.
        BigDecimal bigDecimal = new BigDecimal((screenWidth * 1.0f) / screenHeight).setScale(2, BigDecimal.ROUND_HALF_UP);
        float prefRate = bigDecimal.floatValue();
        // 标识屏幕高度最接近的预览尺寸
        int matchHeightIndex = 0;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            //高度必须匹配
            if (size.height == screenHeight) {
                availableHeight.add(i);
                //宽高完全匹配时
                if (size.width == screenWidth) {
                    return sizes.get(i);
                }
            }
            BigDecimal rateDNum = new BigDecimal(size.width * 1.0f / size.height)
                    .setScale(2, BigDecimal.ROUND_HALF_UP);
            //宽高比相同
            if (rateDNum.floatValue() == prefRate) {
                availadbleWidth.add(i);
            }
            if (Math.abs(sizes.get(matchHeightIndex).height - size.height) > Math.abs(sizes.get(i).height - size.height)) {
                matchHeightIndex = i;
            }
        }
        // The ratio list is checked first, so the height-only tier is used only when no size
        // shares the screen's ratio.
        if (availadbleWidth.size() == 0) {
            //宽高比都不匹配时，在高度匹配的尺寸中找宽度最接近的
            if (availableHeight.size() == 0) {
                return sizes.get(0);
            }
            else
            {
                int matchWidthIndexOfMatchHeightList = 0;
                for (int i = 0; i < availableHeight.size(); i++) {
                    // Strict > means ties keep the earlier index, so the first of equally close
                    // sizes is chosen.
                    if (Math.abs(sizes.get(availableHeight.get(matchWidthIndexOfMatchHeightList)).width - screenWidth)
                            > Math.abs(sizes.get(availableHeight.get(i)).width - screenWidth)) {
                        matchWidthIndexOfMatchHeightList = i;
                    }
                }
                Log.e("capture", "matchWidthIndexOfMatchHeightList is " + matchWidthIndexOfMatchHeightList);
                Log.e("capture", String.format("fit size : width is %d, height is %d",
                        sizes.get(availableHeight.get(matchWidthIndexOfMatchHeightList)).width,
                        sizes.get(availableHeight.get(matchWidthIndexOfMatchHeightList)).height));
                return sizes.get(availableHeight.get(matchWidthIndexOfMatchHeightList));
            }
        } else {
            //在宽高比相同的尺寸中找高度最接近的
            int matchWidthHeightIndex = 0;
            for (int i = 0; i < availadbleWidth.size(); i++) {
                if (Math.abs(sizes.get(availadbleWidth.get(matchWidthHeightIndex)).height - screenHeight)
                        > Math.abs(sizes.get(availadbleWidth.get(i)).height - screenHeight)) {
                    matchWidthHeightIndex = i;
                }
            }
            return sizes.get(availadbleWidth.get(matchWidthHeightIndex));
        }
    }

    /**
     * Reads the display size, registers this view for surface callbacks, and sets the focus point
     * to the screen centre.
     */
    private void initView() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        //获取宽高
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        //创建surfaceHolder用于SurfaceView画图
        holder = getHolder();
        // This registration is what makes surfaceCreated open the camera; without it no preview
        // ever starts.
        holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old Android releases and is
        // ignored on later ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    /**
     * Returns true once the area and auto mode are applied and an autofocus request is made. The
     * callback ignores the outcome, so true does not mean focus succeeded. If the camera is null
     * or any camera call throws, it returns false.
     */
    private boolean focusAt(int x, int y) {
        if (camera == null) {
            return false;
        }
        setFocusArea(x, y);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Cancels any autofocus still running before the new parameters and request are issued.
        camera.cancelAutoFocus();
        try {
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Releases any open camera first, so only one Camera instance exists at a time. It then scans
     * all cameras for a front and a back id. Returns null if the requested facing has no camera.
     */
    private Camera openCamera(int facing) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        int cameraId = findCameraId(facing);
        // This is recorded before the lookup succeeds, so the toggle in openAndStartPreview
        // follows the requested facing even when null was returned.
        cameraFacing = facing;
        if (cameraId != -1) {
            return Camera.open(cameraId);
        }
        return null;
    }

    /**
     * The id of the camera with the given facing, or -1 when there is none.
     */
    private int findCameraId(int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId_f = -1;
        int cameraId_b = -1;
        // If several cameras share a facing, the highest index seen wins.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId_f = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId_b = i;
            }
        }
        if (facing == FACING_FRONT) {
            return cameraId_f;
        } else if (facing == FACING_BACK) {
            return cameraId_b;
        }
        return -1;
    }

    /**
     * 设置聚焦区域
     *
     * @param x x
     * @param y y
     */
    private void setFocusArea(int x, int y) {
        // Only devices reporting at least one metering area get a region; otherwise parameters is
        // left as it was.
        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> areas = new ArrayList<>();
            Rect rect = new Rect(x - 100, y - 100, x + 100, y + 100);
            //将rect对应到[-1000,1000] 值进行缩放
            int left = rect.left * 2000 / this.getWidth() - 1000;
            int top = rect.top * 2000 / this.getHeight() - 1000;
            int right = rect.right * 2000 / this.getWidth() - 1000;
            int bottom = rect.bottom * 2000 / this.getHeight() - 1000;
            //如果超出了(-1000,1000)
            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;
            Rect meteringRect = new Rect(left, top, right, bottom);
            if (focusListener != null) {
                // The listener gets the unclamped rectangle in view pixels, not the camera-space
                // one.
                focusListener.onFocus(rect);
            }
            // 1000 is the largest weight Camera.Area allows.
            areas.add(new Camera.Area(meteringRect, 1000));
            parameters.setMeteringAreas(areas);
        }
    }

    /**
     * Switches to the other camera and configures it the same way surfaceCreated does. When no
     * camera has been opened yet (cameraFacing is -1), neither branch runs and the current camera
     * field is used as it is.
     */
    public void openAndStartPreview() {
        if (cameraFacing != -1 && findCameraId(cameraFacing == FACING_FRONT ? FACING_BACK : FACING_FRONT) == -1) {
            return;
        }
        if (cameraFacing == FACING_FRONT) {
            camera = openCamera(FACING_BACK);
        } else if (cameraFacing == FACING_BACK) {
            camera = openCamera(FACING_FRONT);
        }
        try {
            // Replaces the shared parameters, so later taps in focusAt act on the newly opened
            // camera.
            parameters = camera.getParameters();
            //预览分辨率取设备支持的分辨率中最接近屏幕的
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
            Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes());
            parameters.setPreviewSize(size.width, size.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照：快门后预览停在拍下的画面
     */
    public void takePicture() {
        if (camera != null) {
            camera.takePicture(null, null, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the preview callback and stops the preview before release; the camera field is
        // nulled so focusAt and surfaceChanged skip it afterwards.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    long downTime = 0;
    float downX;
    float downY;
    Camera.Parameters parameters;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!focusEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - downTime;
                // Movement is the larger of the x and y offsets. For example, moving 30 px right
                // and 40 px down counts as 40, which is still a tap.
                float distance = Math.max(Math.abs(event.getX() - downX), Math.abs(event.getY() - downY));
                // A press shorter than 1 s that moved under 50 px counts as a tap; longer presses
                // and drags are ignored.
                if (duration < 1000 && distance < 50) {
                    centerX = (int) event.getX();
                    centerY = (int) event.getY();
                    focusAt(centerX, centerY);
                }
                break;
        }
        // Returning true for every action consumes ACTION_DOWN; without that the view would never
        // receive the matching ACTION_UP.
        return true;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }


    /**
     * Called with the tap's 200x200 rectangle in view pixels, centred on the tap, each time a
     * metering area is set.
     */
    public interface FocusListener {
        void onFocus(Rect rect);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Returns early when there is no surface yet, so the preview is not pointed at one.
        if (holder.getSurface() == null) {
            return;
        }
        // The preview is stopped before the display is reattached and restarted, so it picks up
        // the changed surface.
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(this.holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    /**
     * The camera is stopped and released here; surfaceCreated opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens and configures the back camera as soon as the surface exists. Any failure, including a
     * null camera when no back camera exists, lands in the catch and also skips the delayed focus.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //The Surface has been created, now tell the camera where to draw the preview.
        try {
            camera = openCamera(FACING_BACK);
            parameters = camera.getParameters();
            //预览分辨率取设备支持的分辨率中最接近屏幕的
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes());
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
            // 延时对焦
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusAt(centerX, centerY);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    public void setIvPreview(ImageView ivPreview) {

    }

}
