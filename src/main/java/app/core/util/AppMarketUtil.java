package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 应用商店工具类
 * 
 */

public class AppMarketUtil {

	/**
	 * 判断App是否已安装
	 * 
	 * @param context
	 * @param packageName
	 * @return true为已安装，false为未安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName == null || packageName.isEmpty()) {
			return false;
		}
		PackageInfo packageInfo = null;
		try {
			// Throws NameNotFoundException when the package is absent, leaving packageInfo null so
			// the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * 打开应用商店
	 *
	 * @param activity
	 * @param appId
	 * @param marketPackage
	 */
	public static void openAppMarket(Activity activity, String appId, String marketPackage) {
		openMarketWithFallback(activity, appId, marketPackage, true);
	}

	private static void openMarketWithFallback(Activity activity, String appId, String marketPackage, boolean fallBack) {
		if (TextUtils.isEmpty(appId)) {
			return;
		}
		try {
			Uri uri = Uri.parse("market://details?id=" + appId);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPackage)) {
				intent.setPackage(marketPackage);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			// The retry passes an empty package and false, so setPackage is skipped and a second
			// failure reaches the toast instead of recursing again.
			if (fallBack) {
				openMarketWithFallback(activity, appId, "", false);
			} else {
				Toast.makeText(activity, "请到安装晨读app的应用商店进行评价哦！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
