/*
 * Record of one download. The request fields are fixed, while the volatile state, size, progress,
 * cancel flag, run counter and current HTTP call are written by pool threads and read by the main
 * thread and listeners.
 */
package com.gushi.downloader_m3u8;

import java.io.File;

import okhttp3.Call;

/**
 * 一个下载任务及其状态、进度（由 DownloadManager 维护）。
 */
public class DownloadTask {

  /**
   * These values are saved as numbers in the JSON task list, so changing them changes how saved
   * tasks load.
   */
  static final int WAITING = 0;
  static final int RUNNING = 1;
  static final int PAUSED = 2;
  static final int FINISHED = 3;

  final String taskId;
  final int type;
  final String url;
  final String name;
  final String directory;
  final String fileName;
  volatile int state;
  volatile long fileSize;
  volatile float progress;
  volatile boolean cancelled;
  /**
   * Bumped by each submission; a worker compares it with the number it was given to learn whether
   * a later submission has replaced it.
   */
  volatile int runs;
  volatile Call call;

  DownloadTask(String taskId, int type, String url, String name, String directory, String fileName) {
    this.taskId = taskId;
    this.type = type;
    this.url = url;
    this.name = name;
    this.directory = directory;
    this.fileName = fileName;
  }

  public String getTaskId() {
    return taskId;
  }

  public String getCoverUrl() {
    return name;
  }

  public String getFileName() {
    return fileName;
  }

  /** 本地播放列表的路径。 */
  public String getFilePath() {
    return new File(directory, fileName).getAbsolutePath();
  }

  /** 已下载的字节数。 */
  public long getFileSize() {
    return fileSize;
  }

  /** 已下载的分片占比，0..1。 */
  public float getProgress() {
    return progress;
  }

  public int getPercent() {
    // Truncates, so progress 0.999 gives 99.
    return (int) (progress * 100);
  }

  /** 分片放在播放列表旁的这个子目录里。 */
  File segmentDir() {
    // Any character other than a letter, digit, underscore, dot or hyphen becomes an underscore;
    // taskId "a/b c" gives "a_b_c_ts".
    return new File(directory, taskId.replaceAll("[^A-Za-z0-9_.-]", "_") + "_ts");
  }
}
