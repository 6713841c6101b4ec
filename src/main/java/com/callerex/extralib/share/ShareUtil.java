/*
 * Helpers for sharing through the social SDK. Two checks report whether a messaging app is
 * installed by scanning the package list for a fixed package name. Two builders wrap a web page or
 * a music link, with its title, description and thumbnail, into a ShareAction that is sent to the
 * chosen platform, and results go to the caller's listener.
 */
package com.callerex.extralib.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.util.List;

/**
 * 分享的封装
 *
 */
public class ShareUtil {

    static {
        //qq好友
        SHARE_MEDIA qq = SHARE_MEDIA.QQ;
        //qq空间
        SHARE_MEDIA qzone = SHARE_MEDIA.QZONE;
        // 微信好友
        SHARE_MEDIA wechat = SHARE_MEDIA.WEIXIN;
        //朋友圈
        SHARE_MEDIA wechat_zone = SHARE_MEDIA.WEIXIN_CIRCLE;
    }

    /**
     * Scans every installed package in order and requires an exact, case-sensitive name match. It
     * returns false when the list is null or when nothing matches.
     */
    private static boolean isPackageInstalled(Context context, String pakageName) {
        List<PackageInfo> pakageinfos = context.getPackageManager().getInstalledPackages(0);
        if (pakageinfos != null) {
            for (int i = 0; i < pakageinfos.size(); i++) {
                String packageName = pakageinfos.get(i).packageName;
                if (packageName.equals(pakageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static void shareWebPage(Activity activity, String url, String title, String content, String iconUrl, SHARE_MEDIA shareMedia, UMShareListener shareListener) {
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(shareMedia);

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setDescription(content);
        // TextUtils.isEmpty is true for both null and "", so a missing icon URL falls back to the
        // system default app icon instead of a remote image.
        if (TextUtils.isEmpty(iconUrl)) {
            umWeb.setThumb(new UMImage(activity, android.R.mipmap.sym_def_app_icon));
        } else {
            umWeb.setThumb(new UMImage(activity, iconUrl));
        }

        shareAction.withMedia(umWeb);
        shareAction.setCallback(shareListener);

        // share() is called last, after the media and callback are set, so the listener is
        // attached before the share begins.
        shareAction.share();
    }

    public static void shareMusic(Activity activity, String musicUrl, String targetUrl, String title, String imgUrl, String content, SHARE_MEDIA shareMedia, UMShareListener shareListener) {

        Log.d("ShareUtil", "[shareMusic] musicUrl:" + musicUrl);
        Log.d("ShareUtil", "[shareMusic] targetUrl:" + targetUrl);

        UMusic uMusic = new UMusic(musicUrl);
        uMusic.setTitle(title);
        uMusic.setmTargetUrl(targetUrl);

        // This uses the same thumbnail fallback as shareWebPage: an empty or null image URL gives
        // the default app icon.
        if (TextUtils.isEmpty(imgUrl)) {
            uMusic.setThumb(new UMImage(activity, android.R.mipmap.sym_def_app_icon));
        } else {
            uMusic.setThumb(new UMImage(activity, imgUrl));
        }
        uMusic.setDescription(content);
        new ShareAction(activity).withMedia(uMusic).setPlatform(shareMedia).setCallback(shareListener).share();

    }

}
