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

    /**
     * Builds a client with STS temporary credentials; token is the security token and comes last
     * in the provider's argument order.
     */
    public static OSSClient createClient(Context context, String token, String accessKeyID, String accessKeySecret) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyID, accessKeySecret, token);
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds: 15 * 1000 = 15000 ms.
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // The endpoint is the server's base address (its object store), whatever the caller. For
        // an address written as an IP the SDK sends the Host header given here.
        String endpoint = ApiClient.getBaseUrl();
        conf.setIpWithHeader(Uri.parse(endpoint).getEncodedAuthority());
        return new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /**
     * The bucket name is fixed here; callers choose only the object key and the local file path.
     */
    public static PutObjectRequest createPutRequest(String objectKey, String uploadFilePath, OSSProgressCallback<PutObjectRequest> progressCallback) {
        PutObjectRequest request = new PutObjectRequest("example-bucket", objectKey, uploadFilePath); // 第一个参数Bucket名称，第二个参数ObjectKey名称，第三个参数uploadFilePath上传文件路径。
        request.setProgressCallback(progressCallback);
        return request;
    }

}
