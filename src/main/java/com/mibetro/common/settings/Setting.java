/*
 * Database row mapping one settings key, the id column named by KEY_FIELD, to a raw byte value;
 * UserSettingsManager reads and writes settings through it.
 */
package com.mibetro.common.settings;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class Setting {
	public static final String KEY_FIELD = "key";

	@DatabaseField(id = true, columnName = KEY_FIELD)
	private String _key;
	
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] _value;

	/**
	 * No-argument constructor used by ORMLite to build rows when reading.
	 */
	Setting() {}
	
	public Setting(String key, byte[] value) {
		_key = key;
		_value = value;
	}

	public byte[] getValue() {
		return _value;
	}
}
