/*
 * Callbacks that DownloadManager posts through its main-thread handler as a task is added, queued,
 * started, advanced, paused, finished or failed.
 */
package com.gushi.downloader_m3u8;

/**
 * 下载任务的回调，都在主线程。
 */
public interface DownloadListener {

  void onNewTaskAdd(DownloadTask task);

  void onTaskEnqueue(DownloadTask task);

  void onTaskStart(DownloadTask task);

  void onTaskProgress(DownloadTask task);

  void onTaskPaused(DownloadTask task);

  void onTaskFinish(DownloadTask task);

  void onTaskFailed(DownloadTask task, String errName);
}
