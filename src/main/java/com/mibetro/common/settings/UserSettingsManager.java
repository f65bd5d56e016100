/*
 * Keeps settings as byte arrays, one Setting row per key, through the context's database helper,
 * with typed accessors layered on top. Strings are stored as UTF-8 bytes; booleans, ints and longs
 * are boxed and serialized through SerializationUtils, as are other Serializable values;
 * MibetroBundleable objects use SerializationUtils' bundle state. Typed reads return the caller's
 * default when nothing usable is stored. Last-action timestamps are kept as longs under keys
 * prefixed "LastActionTime.".
 */
package com.mibetro.common.settings;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.serialization.MibetroBundleable;
import com.mibetro.common.serialization.SerializationUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class UserSettingsManager {
	private static final String TAG = "UserSettingsManager";
	private static final String UTF8 = "UTF-8";

	private final BaseContext _context;

	public UserSettingsManager(BaseContext context) {
		_context = context;
	}

	private byte[] getSettingValue(String key) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		Dao<Setting, String> dao = _context.getDBHelper().getDaoWrapper(Setting.class);

		// A missing row yields a null value, which the typed getters treat as unset.
		final Setting setting = dao.queryForId(key);
		return (setting != null ? setting.getValue() : null);
	}

	private void setSetting(String key, byte[] value) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		Log.d(TAG, "set " + key);

		Dao<Setting, String> dao = _context.getDBHelper().getDaoWrapper(Setting.class);

		// The key is the id column, so this overwrites any existing value for the key instead of
		// adding a second row.
		dao.createOrUpdate(new Setting(key, value));
	}
	
	public void remove(String key) {
		if (null == key)
			throw new IllegalArgumentException("key is null");
		
		Dao<Setting, String> dao = _context.getDBHelper().getDaoWrapper(Setting.class);
		
		dao.deleteById(key);
	}

	//
	// Non-trivial values
	//

	public void setBytes(String key, byte[] state) {
		setSetting(key, state);
	}

	public byte[] getBytes(String key) {
		return getSettingValue(key);
	}

	//
	// String
	//

	public void set(String key, String value) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		Log.d(TAG, "set " + key + " value = '" + value + "'");

		try {
			// A null string is stored as null bytes, so getString later returns its default for
			// that key.
			setSetting(key, value == null ? null : value.getBytes(UTF8));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String getString(String key, String defValue) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		String value = defValue;

		final byte[] valueRaw = getSettingValue(key);
		if (valueRaw != null) {
			try {
				// Decodes with the same UTF-8 charset used by set, so for example "é" stored as
				// two bytes reads back as one character.
				value = new String(valueRaw, UTF8);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		return value;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	//
	// Serializable
	//

	public <T extends Serializable> void set(String key, T value) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		final byte[] state = SerializationUtils.getSerializableState(value);
		setSetting(key, state);
	}

	public <T extends Serializable> T getSerializable(String key) {
		return getSerializable(key, null);
	}

	public <T extends Serializable> T getSerializable(String key, T defValue) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		final byte[] state = getSettingValue(key);

		final T value = SerializationUtils.readSerializableStateSafe(state);

		// Falls back to defValue whenever readSerializableStateSafe yields null.
		return (value != null ? value : defValue);
	}

	//
	// Bundleable
	//

	public void saveBundleableState(String key, MibetroBundleable bundleable) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		final byte[] state = SerializationUtils.getBundleableState(bundleable);

		setSetting(key, state);
	}

	public void readBundleableState(String key, MibetroBundleable bundleable) {
		if (null == key)
			throw new IllegalArgumentException("key is null");

		final byte[] state = getSettingValue(key);

		SerializationUtils.readBundleableState(state, bundleable);
	}

	//
	// Boolean
	//

	public boolean getBool(String key, boolean defValue) {
		// The stored value is cast to Boolean, so the key must have been written with set(key,
		// boolean).
		final Boolean value = getSerializable(key);
		return (value != null ? value : defValue);
	}

	/**
	 * Boxing selects the Serializable overload, giving the same stored format that getBool reads.
	 */
	public void set(String key, boolean value) {
		set(key, Boolean.valueOf(value));
	}

	//
	// Int
	//

	public int getInt(String key, int defValue) {
		final Integer value = getSerializable(key);
		return (value != null ? value : defValue);
	}

	public void set(String key, int value) {
		set(key, Integer.valueOf(value));
	}

	//
	// Long
	//

	public long getLong(String key, long defValue) {
		final Long value = getSerializable(key);
		return (value != null ? value : defValue);
	}

	public void set(String key, long value) {
		set(key, Long.valueOf(value));
	}

	private static String getLastActionTimeKey(String action) {
		// For example, action "sync" uses key "LastActionTime.sync".
		return "LastActionTime." + action;
	}

	// Compares the stored time of the last action with the current local time.
	public boolean isEnoughTimeSinceLastAction(String action, long mills) {
		if (Tools.isEmpty(action)) {
			throw new IllegalArgumentException("actionName should not be null or empty string: " + action);
		}
		// An action never recorded reads as time 0, so the check passes for any interval shorter
		// than the current time.
		final long lastActionTime = getLong(getLastActionTimeKey(action), 0);

		// Strictly greater: stored 1000, now 61000 and mills 60000 gives 60000 > 60000, which is
		// false.
		return CurrentTimeProvider.currentLocalTime() - lastActionTime > mills;
	}

	public void updateLastActionTime(String action) {
		if (Tools.isEmpty(action)) {
			throw new IllegalArgumentException("actionName should not be null or empty string: " + action);
		}

		set(getLastActionTimeKey(action), CurrentTimeProvider.currentLocalTime());
	}
}
