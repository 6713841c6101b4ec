/*
 * Uploads one local file to object storage and reports its progress and outcome to an
 * UploadListener on the main thread. upload starts a background thread that builds a client and a
 * put request through OssUtil, then passes the request to the SDK's asynchronous put. Each
 * progress, success and failure callback is re-posted through a shared main-looper Handler, so
 * listener code can update the UI directly.
 */
package com.callerex.extralib.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OssUploader {

    /**
     * Bound to the main looper, so each posted listener call runs on the UI thread in the order it
     * was posted.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void upload(Context context, String token, String accessKeyID, String accessKeySecret, String objectKey, String uploadFilePath, final UploadListener listener) {
        new Thread(() -> {
            OSSClient client = OssUtil.createClient(context, token, accessKeyID, accessKeySecret);
            PutObjectRequest request = OssUtil.createPutRequest(objectKey, uploadFilePath, new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // A zero byte count marks the first progress report. onStart is posted before
                    // that report's onProgress, and both go to the same queue, so the listener
                    // sees onStart first.
                    if (currentSize == 0) {
                        handler.post(() -> listener.onStart());
                    }
                    handler.post(() -> listener.onProgress(currentSize, totalSize));
                }
            });
            client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    handler.post(() -> listener.onSuccess(result.getETag(), result.getRequestId()));
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientEx, ServiceException serviceEx) {
                    handler.post(() -> listener.onFailure(clientEx, serviceEx));
                }
            });
        }).start();
    }
}
