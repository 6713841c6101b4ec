// Stand-in for com.umeng.socialize.media.UMWeb (Umeng share SDK, not served): a web page card.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
  public UMWeb(String url) {
    super(url);
  }
}
