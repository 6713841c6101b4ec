/*
 * Builds the storage client and put requests that OssUploader uses. The client signs with
 * temporary STS credentials and talks to the app's own API server, and every request targets one
 * fixed bucket.
 */
package com.callerex.extralib.oss;

import android.content.Context;
import android.net.Uri;

import app.core.net.ApiClient;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

public class OssUtil {

    public static OSSClient createClient(Context context, String token, String accessKeyID, String accessKeySecret) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyID, accessKeySecret, token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // 对象存储在服务器上：endpoint 取服务器地址；按 IP 访问时 Host 头要自己给
        conf.setIpWithHeader(Uri.parse(ApiClient.getBaseUrl()).getAuthority());
        return new OSSClient(context, ApiClient.getBaseUrl(), credentialProvider, conf);
    }

    public static PutObjectRequest createPutRequest(String objectKey, String uploadFilePath, OSSProgressCallback<PutObjectRequest> progressCallback) {
        PutObjectRequest request = new PutObjectRequest("example-bucket", objectKey, uploadFilePath); // 第一个参数Bucket名称，第二个参数ObjectKey名称，第三个参数uploadFilePath上传文件路径。
        // The callback receives byte counts for this request only, and OssUploader treats a first
        // report of zero as the start of the upload.
        request.setProgressCallback(progressCallback);
        return request;
    }

}
