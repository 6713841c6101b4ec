/*
 * Handles the reply to the upload-credential request. On error it dismisses the progress dialog,
 * then code 309 goes to onRequestFailed and any other code opens the retry dialog with the same
 * arguments. On success it builds the remote path as the server's file path plus the extension,
 * stores it in the activity, and starts the transfer, whose outcome UploadProgressListener
 * handles.
 */
package com.fenmezo.gushi.ui.activity;

import app.core.net.callback.JsonCallback;

import com.fenmezo.gushi.bean.response.UploadAuthBean;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.callerex.extralib.oss.OssUploader;

class UploadCallback extends JsonCallback<UploadAuthBean> {
    final StudyPoemActivity activity;
    final String suffix;
    final String filePath;
    final ProgressDialog progressDialog;
    final int mediaType;
    final boolean submit;

    UploadCallback(StudyPoemActivity activity, Class clz, String strSuffix, String localFilePath, ProgressDialog progressDialog, int type, boolean share) {
        super(clz);
        this.activity = activity;
        this.suffix = strSuffix;
        this.filePath = localFilePath;
        this.progressDialog = progressDialog;
        this.mediaType = type;
        this.submit = share;
    }

    @Override
    public void onError(int retCode, String errMsg) {
        progressDialog.dismiss();
        if (retCode == 309) {
            activity.onRequestFailed(retCode, errMsg);
        } else {
            activity.showUploadRetry(mediaType, filePath, submit);
        }
    }

    @Override
    public void onSuccess(UploadAuthBean model) {
        String token = model.getResponse().getCredentials().getSecurityToken();
        String accessKey = model.getResponse().getCredentials().getAccessKeyId();
        String secreyKey = model.getResponse().getCredentials().getAccessKeySecret();
        String remoteFileFath = model.getFilePath() + suffix;
        // Stored before the transfer starts, so UploadProgressListener sends this remote path to
        // saveRecording.
        activity.uploadedFilePath = remoteFileFath;
        OssUploader.upload(activity, token, accessKey, secreyKey, remoteFileFath, filePath, new UploadProgressListener(this));
    }
}
