/*
 * Shows a camera recording view and uploads a recorded or picked local video, then passes the
 * stored file name to JurisdictionPresenter. initView builds the camera view and calls
 * checkJurisdiction. Whatever boolean arrives through setRefreshing is kept in officialUseAgreed.
 * When the record view reports an edit with a path, the upload starts at once if that flag is set;
 * otherwise it starts after the confirm dialog is answered either way. uploadVideo first requests
 * credentials from "oss/jur" and then hands the file to OssUploader. The camera view is removed
 * when the fragment is hidden and rebuilt when it is shown.
 */
package com.fenmezo.gushi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.UploadAuthBean;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.presenter.JurisdictionPresenter;
import com.fenmezo.gushi.ui.activity.LittlePoetActivity;
import com.fenmezo.gushi.ui.activity.SelectLocalVideoActivity;
import com.fenmezo.gushi.ui.dialog.ConfirmDialog2;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.iview.RefreshView;
import com.fenmezo.gushi.ui.view.LittlePoetRecordView;
import com.soldador.manager.EventTracker;
import com.callerex.extralib.oss.OssUploader;
import com.callerex.extralib.oss.UploadListener;
import com.callerex.mediarecorder.util.CameraUtil;

/**
 * 上传视频、分享给大家
 */
public class VideoUploadFragment extends BaseFragment implements RefreshView {

    private LittlePoetRecordView cameraView;
    private FrameLayout container;
    private JurisdictionPresenter uploadPresenter;
    /**
     * Written only by setRefreshing and false until then, so uploads before that value arrives go
     * through the confirm dialog.
     */
    private boolean officialUseAgreed;
    private ConfirmDialog2 tipDialog;
    private ProgressDialog progressDialog;
    // path of the video to upload once the confirm dialog is answered
    private String pendingVideoPath;

    private void dismissTipDialog() {
        if (null != tipDialog) {
            tipDialog.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_upload;
    }

    private void showCamera() {
        try {
            Camera.Size sizeMax = CameraUtil.getCameraSize(getContext());
            // The video size is fitted inside the screen while keeping its aspect ratio. Example:
            // a 1920x1080 size on a 1280x800 screen gives ratios 1.5 and 1.35, so maxScale is 1.5
            // and the view gets 1280x720.
            float scaleHeight = sizeMax.height / ((float) ScreenUtil.getScreenHeight());
            float scaleWidth = sizeMax.width / ((float) ScreenUtil.getScreenWidth());
            float maxScale = Math.max(scaleHeight, scaleWidth);
            int newWidth = (int) (sizeMax.width / maxScale);
            int newHeight = (int) (sizeMax.height / maxScale);
            cameraView = new LittlePoetRecordView(getContext(), newWidth, newHeight);
            // The view itself fills the whole screen. newWidth and newHeight only go to its
            // constructor.
            cameraView.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()));
            cameraView.setCaptureViewListener(new LittlePoetRecordView.CaptureListener() {

                @Override
                public void onShare() {
                    EventTracker.onEvent(getContext(), "clickpoetry_today_upload");
                    // The picked file comes back in onActivityResult under request code 0x100.
                    openLocalVideoPicker();
                }

                @Override
                public void onEdit(String path) {
                    EventTracker.onEvent(getContext(), "clickpoetry_today_publish");
                    if (officialUseAgreed) {
                        uploadVideo(path);
                    } else {
                        showConfirmDialog(
                                "是否同意官方使用您的视频？", "可能会在首页获得今日小诗仙展示哦~",
                                path);
                    }
                }
            });
            container.addView(cameraView);
        } catch (Exception e) {
            showError("请检查您的相机权限是否开启");
        }
    }

    private boolean shouldResumeCamera() {
        // Only a LittlePoetActivity host can report that recording is showing. Any other host
        // returns false, so onResume skips the watermark refresh.
        if (getActivity() instanceof LittlePoetActivity) {
            return ((LittlePoetActivity) getActivity()).isShowingRecord();
        }
        return false;
    }

    private void openLocalVideoPicker() {
        Intent intent = new Intent(getActivity(), SelectLocalVideoActivity.class);
        startActivityForResult(intent, 0x100);
    }

    private void showConfirmDialog(String title, String content, final String path) {
        // The dialog and its listener are created once and reused, so the listener reads this
        // field. That way it uploads the newest path, not the first one.
        pendingVideoPath = path;
        if (null == tipDialog) {
            tipDialog = new ConfirmDialog2(getContext(), new ConfirmDialog2.ConfirmListener() {

                @Override
                public void onConfirm() {
                    // Only confirming records the consent through setJurisdiction. Cancelling
                    // still uploads the video.
                    uploadPresenter.setJurisdiction();
                    tipDialog.dismiss();
                    uploadVideo(pendingVideoPath);
                }

                @Override
                public void onCancel() {
                    tipDialog.dismiss();
                    uploadVideo(pendingVideoPath);
                }
            });
        }

        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }

        // The text is set on every call, after show, so a reused dialog shows the current title
        // and content.
        tipDialog.setContent(title, content);
    }

    private void uploadVideo(final String localPath) {
        // Any earlier progress dialog is closed first, so only one is on screen during an upload.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("上传中...");
        progressDialog.show();
        ApiClient.request("oss/jur", "oss/jur", new RequestParams(), new JsonCallback<UploadAuthBean>(UploadAuthBean.class) {

            @Override
            public void onError(int code, String msg) {

                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(UploadAuthBean data) {

                // The temporary credentials and target name come from the "oss/jur" response and
                // go straight to OssUploader.
                String securityToken = data.getResponse().getCredentials().getSecurityToken();
                String accessKeyId = data.getResponse().getCredentials().getAccessKeyId();
                String accessKeySecret = data.getResponse().getCredentials().getAccessKeySecret();
                // The same fileName is used as the upload target and later passed to setVideo, so
                // both refer to the same stored object.
                String fileName = data.getFilePath() + ".mp4";
                UploadListener uploadListener = new UploadListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {

                        if (null != progressDialog) {
                            // Progress is a fraction from 0 to 1. Example: 512 of 2048 bytes gives
                            // 0.25.
                            progressDialog.setProgress(currentSize * 1.0f / totalSize);
                        }
                    }

                    @Override
                    public void onSuccess(String eTag, String requestId) {

                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }
                        // After a successful upload, the dialog is closed and the presenter gets
                        // the stored name. onRefreshComplete then shows the published message.
                        uploadPresenter.setVideo(fileName);
                    }

                    @Override
                    public void onFailure(Exception clientException, Exception serviceException) {

                        if (null != clientException) {
                            clientException.printStackTrace();
                        }

                        if (null != serviceException) {
                            serviceException.printStackTrace();
                        }

                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }
                        // Upload failures are reported with code -1 through onRequestFailed, the
                        // same handler the credential request uses on error.
                        onRequestFailed(-1, "文件上传失败，请检查您的网络后重试");
                    }
                };
                OssUploader.upload(getContext(), securityToken, accessKeyId, accessKeySecret, fileName, localPath, uploadListener);
            }
        });
    }

    @Override
    public void initView(View view) {
        container = view.findViewById(R.id.container);
        showCamera();
        uploadPresenter = new JurisdictionPresenter(this);
        uploadPresenter.checkJurisdiction();
    }

    @Override
    public void onRefreshComplete() {

        // Notifies a LittlePoetActivity host that the video is published. Other hosts only see the
        // message.
        showError("发布成功，可在个人中心查看");
        if (getActivity() instanceof LittlePoetActivity) {
            ((LittlePoetActivity) getActivity()).onVideoPublished();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

        // The presenter's boolean is reused as the official-use flag that onEdit checks.
        officialUseAgreed = refreshing;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are RESULT_OK and come from openLocalVideoPicker's 0x100
        // request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0x100) {
            if (null != data) {
                String path = data.getStringExtra("path");
                Log.d(className, "[onActivityResult]  path:" + path);
                // The picked path goes to the current camera view only if the path is non-empty
                // and the view still exists, since hiding the fragment sets it to null.
                if (!TextUtils.isEmpty(path) && null != cameraView) {
                    cameraView.setVideoPath(path);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the view is released, removed and set to null, so showCamera builds a fresh
        // one when the fragment is shown again.
        if (hidden) {
            if (null != cameraView) {
                cameraView.release();
                container.removeView(cameraView);
                cameraView = null;
            }

        } else {
            showCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldResumeCamera()) {
            if (null != cameraView) {
                cameraView.refreshWatermark();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping only closes the tip dialog and resets the camera view. Unlike hiding, it keeps
        // the view in place.
        pauseCamera();
    }

    /**
     * 停止拍摄
     */
    public void pauseCamera() {

        dismissTipDialog();
        if (null != cameraView) {
            cameraView.reset();
        }
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Releases the camera view but leaves it in the container. Sets progressDialog to null so
        // a later uploadVideo starts with a new one.
        if (null != cameraView) {
            cameraView.release();
        }

        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
