/*
 * Holds the share object under the data of share/info, which ApiClient.requestShareInfo parses
 * into this class.
 */
package com.fenmezo.gushi.bean.response;

/**
 * 分享信息：share 为分享的链接、标题、描述、图标和音频地址（音频分享用）
 */
public class ShareBean {

  /**
   * Null when the response data has no share key, so callers must check it before reading fields.
   */
  private ShareInfoBean share;

  public ShareInfoBean getShare() {
    return share;
  }

  public void setShare(ShareInfoBean share) {
    this.share = share;
  }

  /**
   * Static nested bean with the implicit no-argument constructor, so fastjson can build it
   * directly from the share object.
   */
  public static class ShareInfoBean {

    private String url;
    private String title;
    private String content;
    private String logo;
    /**
     * Named after the server key audio_url; renaming the field or its accessors would stop
     * fastjson from filling it.
     */
    private String audio_url;

    public String getUrl() {
      return url;
    }

    public String getTitle() {
      return title;
    }

    public String getContent() {
      return content;
    }

    public String getLogo() {
      return logo;
    }

    public String getAudio_url() {
      return audio_url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public void setLogo(String logo) {
      this.logo = logo;
    }

    public void setAudio_url(String audio_url) {
      this.audio_url = audio_url;
    }
  }
}
