/*
 * Maps the server's one-letter record status attribute to an insert, modify or delete state.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;

public enum RecordStatus {
	Modified, Deleted, Inserted;

	/**
	 * Null, an empty string and "i" all mean Inserted, "m" means Modified and "d" means Deleted.
	 * The comparison is case-sensitive, so "M" falls through to the exception.
	 */
	public static RecordStatus of(String attributeValue) {
		if (attributeValue == null) {
			return RecordStatus.Inserted;
		} else if (attributeValue.length() == 0) {
			return RecordStatus.Inserted;
		} else if (attributeValue.equals("i")) {
			return RecordStatus.Inserted;
		} else if (attributeValue.equals("m")) {
			return RecordStatus.Modified;
		} else if (attributeValue.equals("d")) {
			return RecordStatus.Deleted;
		}
		// Any other value is rejected rather than guessed, so unexpected server output surfaces at
		// parse time.
		throw new IllegalArgumentException("Invalid @rs value '"
				+ attributeValue + "'");
	}

	/**
	 * Reads the rs attribute, so an element without it counts as Inserted.
	 */
	public static RecordStatus of(XmlResponseElement response) {
		String rs = response.getAttributeValue("rs");
		return RecordStatus.of(rs);
	}

}
