/*
 * Follows one file transfer to the storage service for an UploadCallback. Progress updates the
 * dialog as the ratio of sent to total bytes. Success records the local path in the activity's
 * per-type field, so uploadFile skips the same file next time, and then reports completion.
 * Failure dismisses the dialog and reports code -1 to the activity.
 */
package com.fenmezo.gushi.ui.activity;

import android.util.Log;

import com.callerex.extralib.oss.UploadListener;

class UploadProgressListener implements UploadListener {
    final UploadCallback owner;

    UploadProgressListener(UploadCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        // totalSize of 0 gives NaN or infinity here. Completion is reported through onSuccess.
        Log.e(StudyPoemActivity.class.getSimpleName(), currentSize * 1.0f / totalSize + "");
        Log.e(StudyPoemActivity.class.getSimpleName(), String.format("currentSize is %d , totalSize is %d", currentSize, totalSize));
        // The ratio runs from 0 to 1. For example, 512 of 2048 bytes gives 0.25.
        owner.progressDialog.setProgress(currentSize * 1.0f / totalSize);
    }

    // Once the storage service accepts the upload, the upload result is reported. When sharing,
    // the code passed to saveRecording is the share type; otherwise it is 100 for a photo or 101
    // for a video, and these codes come back through showStudyProgress. mp3Uploaded is set for
    // every media type.
    private void onUploadComplete() {
        owner.activity.mp3Uploaded = true;
        owner.progressDialog.dismiss();
        if (owner.submit) {
            switch (owner.mediaType) {
                case 1:
                    owner.activity.studyReporter.saveRecording(owner.activity.poetryId, 1, owner.activity.uploadedFilePath,
                            owner.activity.selectedIndex, 2, 0, 0);
                    break;
                case 2:
                    owner.activity.studyReporter.saveRecording(owner.activity.poetryId, 2, owner.activity.uploadedFilePath,
                            owner.activity.selectedIndex, 3, owner.activity.extraValueB, owner.activity.extraValueA);
                    break;
                case 3:
                    owner.activity.studyReporter.saveRecording(owner.activity.poetryId, 3, owner.activity.uploadedFilePath,
                            owner.activity.selectedIndex, 3, owner.activity.extraValueB, owner.activity.extraValueA);
                    break;
            }
        } else {
            if (owner.mediaType == 2) {
                owner.activity.showToast("照片处理成功，记得去分享哦");
                owner.activity.studyReporter.saveRecording(owner.activity.poetryId, 2, owner.activity.uploadedFilePath, owner.activity.uploadCount,
                        100, owner.activity.extraValueB, owner.activity.extraValueA);
            } else if (owner.mediaType == 3) {
                owner.activity.showToast("视频处理成功，记得去分享哦");
                owner.activity.studyReporter.saveRecording(owner.activity.poetryId, 3, owner.activity.uploadedFilePath, owner.activity.uploadCount,
                        101, owner.activity.extraValueB, owner.activity.extraValueA);
            }
        }
        owner.activity.showMessageDialog("", -1);
    }

    @Override
    public void onSuccess(String eTag, String requestId) {
        switch (owner.mediaType) {
            case 1:
                // The stored value is the local path, because uploadFile compares local paths to
                // skip repeat uploads.
                owner.activity.uploadedMp3Path = owner.filePath;
                break;
            case 2:
                owner.activity.uploadedPngPath = owner.filePath;
                break;
            case 3:
                owner.activity.uploadedVideoPath = owner.filePath;
                break;
        }
        onUploadComplete();
    }

    @Override
    public void onFailure(Exception clientEx, Exception serviceEx) {
        if (clientEx != null)
            clientEx.printStackTrace();
        if (serviceEx != null)
            serviceEx.printStackTrace();
        // Failure does not open the retry dialog, unlike a failed credential request; it goes
        // through the activity's general failure handling.
        owner.progressDialog.dismiss();
        owner.activity.onRequestFailed(-1, "文件上传失败");
    }
}
