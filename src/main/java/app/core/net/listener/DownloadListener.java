package app.core.net.listener;

import app.core.net.callback.DownloadCallback;

/**
 * 与 DownloadCallback 相同的下载回调
 */
public interface DownloadListener extends DownloadCallback {
}
