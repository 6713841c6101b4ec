/*
 * Holder for the fields that DownloadManager.enqueue copies into a new task, filled through a
 * chained builder; any field left unset stays null or 0.
 */
package com.gushi.downloader_m3u8;

/**
 * 一个 m3u8 下载请求：url 为远端播放列表，本地播放列表写到 directory/fileName。
 */
public class DownloadRequest {

  /**
   * taskId is the key enqueue uses to find an existing task, and it also names the segment folder.
   */
  String taskId;
  int type;
  String url;
  String name;
  String directory;
  String fileName;

  public static DownloadRequestBuilder builder() {
    return new DownloadRequestBuilder();
  }

  public static class DownloadRequestBuilder {
    /**
     * The builder fills one instance and build returns that same instance, so setter calls made
     * after build still change the returned request.
     */
    private final DownloadRequest request = new DownloadRequest();

    public DownloadRequestBuilder setTaskId(String taskId) {
      request.taskId = taskId;
      return this;
    }

    public DownloadRequestBuilder setType(int type) {
      request.type = type;
      return this;
    }

    public DownloadRequestBuilder setUrl(String url) {
      request.url = url;
      return this;
    }

    /** 名称；调用方在这里放封面地址（列表里由 DownloadTask.getCoverUrl 取出）。 */
    public DownloadRequestBuilder setName(String name) {
      request.name = name;
      return this;
    }

    public DownloadRequestBuilder setDirectory(String directory) {
      request.directory = directory;
      return this;
    }

    public DownloadRequestBuilder setFileName(String fileName) {
      request.fileName = fileName;
      return this;
    }

    public DownloadRequest build() {
      return request;
    }
  }
}
