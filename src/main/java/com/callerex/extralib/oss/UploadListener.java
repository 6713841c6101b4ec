/*
 * Upload callbacks, which OssUploader always delivers on the main thread.
 */
package com.callerex.extralib.oss;

public interface UploadListener {
    void onStart();
    void onProgress(long soFar, long total);
    void onSuccess(String eTag, String requestId);
    void onFailure(Exception clientEx, Exception serviceEx);
}
