/*
 * Static checks of the running device's API level against fixed Android releases, so callers can
 * switch features on or off at run time.
 */
package com.mibetro.common.utils;

import android.os.Build;

public class AndroidVersion {
	/**
	 * API level of Lollipop, kept as a plain number instead of a Build.VERSION_CODES constant.
	 */
	private static final int LOLLIPOP = 21;

	public static boolean isBeforeVersion3() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isBeforeVersion22() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	public static boolean isBeforeVersion23() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isActionBarSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isGeneratedViewIdsSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isNumberPickerSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isTls11EnabledByDefault() {
	    return Build.VERSION.SDK_INT >= LOLLIPOP;
	}

}
