/*
 * Static lookups of device and app facts: device ID, package name, phone model, OS release string,
 * and a package's version code and name. Failures return fixed defaults (empty string or 0)
 * instead of throwing, and the network check delegates to HttpUtil.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机及应用信息
 */
public class MobileState {

	/** 设备号，系统不给时为空串 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// 新系统不再把设备号给普通应用
		}
		// A null ID and a denied permission both come out as the empty string, so this method
		// never returns null.
		return imei == null ? "" : imei;
	}

	public static String getPackageName(Context context, String defaultName) {
		String name = context.getPackageName();
		return name == null ? defaultName : name;
	}

	public static String getPhoneMODEL() {
		return Build.MODEL;
	}

	public static String getSDKVersionRelase() {
		return Build.VERSION.RELEASE;
	}

	public static int getAppVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed reports version code 0.
			return 0;
		}
	}

	public static String getAppVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed reports an empty version name.
			return "";
		}
	}

	/** 网络是否可用 */
	public static boolean checkNetworking(Context context) {
		return HttpUtil.isOpenNetwork(context);
	}
}
