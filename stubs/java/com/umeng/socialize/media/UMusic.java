// Stand-in for com.umeng.socialize.media.UMusic (Umeng share SDK, not served): a music card whose
// url is the audio and whose target url is the page opened from the card.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
  private String targetUrl;

  public UMusic(String musicUrl) {
    super(musicUrl);
  }

  public void setmTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }
}
