/*
 * Reports screen metrics and system-bar details through the application context. The real display
 * size, including system bar areas, is read once in a static initializer and cached, so later
 * getters never query it again. Navigation-bar detection combines a framework boolean resource
 * with an emulator property read by reflection. Notch queries switch on the lowercased device
 * brand, and only one brand branch calls vendor classes.
 */
package app.core.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.fenmezo.gushi.config.App;

import java.lang.reflect.Method;

/**
 * 获取相关设备信息的工具类
 * 
 */
public class ScreenUtil {

	/**
	 * Window Manager
	 */
	private static WindowManager windowManager;
	/**
	 * Both values are filled once when the class loads and are not updated on rotation or display
	 * changes.
	 */
	private static int screenHeight = 0;
	private static int screenWidth = 0;

	static {
		if (windowManager == null) {
			windowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		Display localDisplay = windowManager.getDefaultDisplay();
		Point point = new Point();
		// getRealSize includes the status and navigation bar areas, unlike getSize.
		localDisplay.getRealSize(point);
		screenHeight = point.y;
		screenWidth = point.x;
	}

	@SuppressWarnings("deprecation")
	public static int getColor2(int colorId) {
		return App.getContext().getResources().getColor(colorId);
	}

	public static int getDimensionPx(int dimenResourceId) {
		// getDimension returns pixels as a float and the cast truncates, so 12.7 becomes 12.
		return (int) App.getContext().getResources().getDimension(dimenResourceId);
	}

	private static String readQemuMainKeysProp() {
		String mMainKeysVisibilityModifier = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				@SuppressLint("PrivateApi")
				final Method m = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
				m.setAccessible(true);
				// call "get" static method, mimic Method.invoke(SystemProperties, "qemu.hw.mainkeys");
				mMainKeysVisibilityModifier = (String)m.invoke(null, "qemu.hw.mainkeys");
			} catch(final Throwable igonred) {
				// property not readable, treated as unset
			}
		}
		// Null below KitKat or when reflection fails; otherwise it holds whatever get returned.
		return mMainKeysVisibilityModifier;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 获取底部虚拟键的高度
	 * @return
	 */
	public static int getNavigationBarHeight(){
		// Returns 0 when no navigation bar is detected or the platform dimen is not found;
		// otherwise it returns the platform's navigation_bar_height in pixels.
		if (hasNavigationBar()) {
			Resources resources = App.getContext().getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				return resources.getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

	/**
	 * 根据特定手机品牌获取刘海屏的x,y轴尺寸
	 */
	public static int[] getNotchSizeByBrand() {
        // Lowercasing lets the brand match regardless of case. Any brand not listed falls through
        // to {0, 0}, and the listed branches other than the first also return {0, 0}.
        switch (SystemUtils.getDeviceBrand().toLowerCase()) {
			case "huawei":
				// 华为
				return getHuaweiNotchSize();
			case "oppo":
				// OPPO
				return getOppoNotchSize();
			case "vivo":
				// VIVO
				return getVivoNotchSize();
			case "xiaomi":
				// 小米
				return getXiaomiNotchSize();
		}
        return new int[]{0, 0};
	}

	/**
	 * 以屏幕高度720为标准进行缩放
	 */
	public static float scaleForScreen(int length){
		// Scales by height relative to 720: on a 1440-pixel-tall screen the scale is 2.0, so
		// length 10 returns 20.0.
		float scale = 1.0f * ScreenUtil.getScreenHeight() / (720);
		return (float) (scale * length);
	}

	/**
	 * 判断设备是否存在虚拟按键
	 */
	@SuppressWarnings({"deprecation"})
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean hasNavigationBar() {
		final Resources resources = App.getContext().getResources();
		final int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		// getIdentifier returns 0 when the platform does not define config_showNavigationBar.
		if (resourceId != 0) {
			boolean ret = resources.getBoolean(resourceId);
			// check override flag
			final String qemuMainKeysProp = readQemuMainKeysProp();
			if ("1".equals(qemuMainKeysProp)) { // mainkeys=1: hardware keys, no navigation bar
				ret = false;
			} else if ("0".equals(qemuMainKeysProp)) { // mainkeys=0: navigation bar shown
				ret = true;
			}
			return ret;
		} else { // fallback: default on capacitive button
			return !ViewConfiguration.get(App.getContext()).hasPermanentMenuKey();
		}
	}

	/**
	 * 获取设备是否存在刘海屏
	 */
	public static boolean hasNotch() {
		// Same brand dispatch as getNotchSizeByBrand; unlisted brands report no notch.
		switch (SystemUtils.getDeviceBrand().toLowerCase()) {
			case "huawei":
				// 华为
				return hasHuaweiNotch();
			case "oppo":
				// OPPO
				return hasOppoNotch();
			case "vivo":
				// VIVO
				return hasVivoNotch();
			case "xiaomi":
				// 小米
				return hasXiaomiNotch();
		}
        return false;
	}

	/**
	 * 判断该手机是否有刘海屏
	 *
	 */
	private static boolean hasHuaweiNotch() {
		boolean ret = false;
		try {
			ClassLoader cl = App.getContext().getClassLoader();
			@SuppressLint("PrivateApi") Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("ResourceUtil", " ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("ResourceUtil", " NoSuchMethodException");
		} catch (Exception e) {
			Log.e("ResourceUtil", " Exception");
		}finally {
			// Returning from finally means any failure, including a result that is not a boolean,
			// yields false.
			return ret;
		}
	}

	/**
	 * OPPO手机是否有刘海屏
	 */
	private static boolean hasOppoNotch() {
		return false;
	}

	/**
	 * VIVO手机是否有刘海屏
	 */
	private static boolean hasVivoNotch() {
		return false;
	}

	/** 小米手机是否有刘海屏 */
	private static boolean hasXiaomiNotch() {
			return false ;
	}

	/**
	 * 获取华为刘海屏尺寸
	 */
	private static int[] getHuaweiNotchSize() {
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = App.getContext().getClassLoader();
			@SuppressLint("PrivateApi") Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("ResourceUtil", " ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("ResourceUtil", " NoSuchMethodException");
		} catch (Exception e) {
			Log.e("ResourceUtil", " Exception");
		}finally {
			// Any failure leaves the default {0, 0}; on success the array is whatever the vendor
			// method returned.
			return ret;
		}
	}

	/**
	 * 获取oppo刘海屏尺寸
	 */
	private static int[] getOppoNotchSize() {
		return new int[]{0, 0};
	}

	/**
	 * 获取vivo刘海屏尺寸
	 */
	private static int[] getVivoNotchSize() {
		return new int[]{0, 0};
	}


	/**
	 * 获取小米刘海屏尺寸
	 */
	private static int[] getXiaomiNotchSize() {
		return new int[]{0, 0};
	}
}
