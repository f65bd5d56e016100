/*
 * Stores BigDecimal values in SharedPreferences as strings and parses them back; a null value is
 * written as a null string and reads back as null.
 */
package com.mibetro.common.settings;

import android.content.SharedPreferences;

import java.math.BigDecimal;

public class SharedPreferencesHelper {

	public static void putDecimal(SharedPreferences.Editor prefsEditor, String key, BigDecimal value) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		// toPlainString writes "1000" rather than "1E+3".
		prefsEditor.putString(key, value != null ? value.toPlainString() : null);
	}

	public static BigDecimal getDecimal(SharedPreferences prefs, String key) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		final String strVal = prefs.getString(key, null);
		return strVal != null ? new BigDecimal(strVal) : null;
	}
}
