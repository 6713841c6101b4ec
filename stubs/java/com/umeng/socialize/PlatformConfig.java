// Stand-in for com.umeng.socialize.PlatformConfig (Umeng share SDK, not served): keeps the keys
// the app registers per platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
  private static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<>(SHARE_MEDIA.class);

  public static void setWeixin(String appId, String appSecret) {
    configs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
  }

  public static void setQQZone(String appId, String appKey) {
    configs.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    configs.put(SHARE_MEDIA.QZONE, new String[]{appId, appKey});
  }
}
