/*
 * Stores per-community settings as an ORMLite table keyed by id, with six yes/no options packed
 * into the low bits of one byte read from XML.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CommunityLevelSettings {
	public static final String ID_FIELD = "id";

	@DatabaseField(columnName = ID_FIELD, id = true)
	private int _id;

	@DatabaseField
	private byte _flag;

	public void updateFromXml(XmlResponseElement responseElement) {
		_id = responseElement.getIntAttribute("id");
		final String flag = responseElement.getAttributeValue("f");
		// A missing f attribute keeps the earlier flag. A present one must be a decimal in byte
		// range, -128 to 127, or parseByte throws NumberFormatException.
		if (flag != null) {
			_flag = Byte.parseByte(flag);
		}
	}

	public boolean isPunchItemsMustBeDone() {
		// Each of these getters tests one bit, 0 through 5. For example, flag 5 sets bits 0 and 2,
		// so this getter and isAutoCancelChildren return true.
		return (_flag & 1 << 0) != 0;
	}

	public boolean isCompleteItemsRequired() {
		return (_flag & 1 << 1) != 0;
	}

	public boolean isAutoCancelChildren() {
		return (_flag & 1 << 2) != 0;
	}

	public boolean isChildrenCompletionRequired() {
		return (_flag & 1 << 3) != 0;
	}

	public boolean isAutoDispositionUpdate() {
		return (_flag & 1 << 4) != 0;
	}

	public boolean isDependencyAutomated() {
		return (_flag & 1 << 5) != 0;
	}

	public int getId() {
		return _id;
	}
}
