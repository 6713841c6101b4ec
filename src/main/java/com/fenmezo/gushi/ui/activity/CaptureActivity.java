/*
 * Sets up a capture screen with a camera preview, a background image and seven buttons, all sent
 * to one click handler in which only close and shutter act. initView also checks camera permission
 * through a PermissionManager, calling openCamera at once when it is held. Otherwise it asks for
 * it, with openCamera run on grant and the helper released on denial.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.view.CameraPreview;
import com.bumptech.glide.Glide;
import com.soldador.manager.PermissionManager;

public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    private ImageView           backgroundImage;
    private ImageView           closeButton;
    private ImageView           shareButton;
    private ImageView           shutterButton;
    private ImageView           downloadButton;
    private ImageView           flashButton;
    private ImageView           switchCameraButton;
    private ImageView           albumButton;
    private CameraPreview       cameraPreview;
    /**
     * Kept as a field so the denial callback can release the same helper that made the request.
     */
    PermissionManager permissionHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void onClick(View v) {
        // Share, download, flash, switch and album clicks reach the default branch and do nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_shutter_button:
                // The shutter hands capture to the CameraPreview view.
                cameraPreview.takePicture();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        FrameLayout container = findViewById(R.id.fl_container);
        cameraPreview = findViewById(R.id.camer_preview);
        backgroundImage = findViewById(R.id.iv_background);
        closeButton = findViewById(R.id.iv_close);
        shareButton = findViewById(R.id.iv_share);
        shutterButton = findViewById(R.id.iv_shutter_button);
        downloadButton = findViewById(R.id.iv_download);
        flashButton = findViewById(R.id.iv_flash);
        switchCameraButton = findViewById(R.id.iv_switch_camera);
        albumButton = findViewById(R.id.iv_photo);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        // Glide loads the full-screen background into its own view behind the controls.
        Glide.with(this).load(R.drawable.background).into(backgroundImage);
        permissionHelper = new PermissionManager(this);
        // With permission already held the camera opens directly and no request is made.
        if (permissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            permissionHelper.requestPermission(10086, Manifest.permission.CAMERA, new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // On denial the helper is released and openCamera is never reached.
                    permissionHelper.release();
                }
            });
        }
    }

    private void openCamera(){
        
    }

}
