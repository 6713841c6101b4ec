// Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK, not served). No share can be
// handed to another app here: share() answers as when the target app is missing (onError) or,
// when it is installed, as when the user backs out of it (onCancel), after onStart, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
  private final Activity activity;
  private SHARE_MEDIA platform;
  private BaseMediaObject media;
  private UMShareListener callback;

  public ShareAction(Activity activity) {
    this.activity = activity;
  }

  public ShareAction setPlatform(SHARE_MEDIA platform) {
    this.platform = platform;
    return this;
  }

  public ShareAction withMedia(BaseMediaObject media) {
    this.media = media;
    return this;
  }

  public ShareAction setCallback(UMShareListener callback) {
    this.callback = callback;
    return this;
  }

  public void share() {
    // QQ 与 QQ 空间交给 QQ，微信与朋友圈交给微信
    boolean wechat = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
    final boolean installed = isInstalled(wechat ? "com.tencent.mm" : "com.tencent.mobileqq");
    new Handler(Looper.getMainLooper()).post(() -> {
      callback.onStart(platform);
      if (installed) {
        callback.onCancel(platform);
      } else {
        callback.onError(platform, new Throwable("2008 没有安装应用"));
      }
    });
  }

  private boolean isInstalled(String pkg) {
    try {
      activity.getPackageManager().getPackageInfo(pkg, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
