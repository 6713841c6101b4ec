/*
 * Progress sink for ApiClient.download; total is -1 when the response gives no content length.
 */
package app.core.net.callback;

/**
 * 文件下载回调（主线程）：onProgress(已下载字节, 总字节)
 */
public interface DownloadCallback {
  void onStart();

  void onProgress(long soFar, long total);

  void onComplete();

  void onError(String message);
}
