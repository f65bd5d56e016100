/*
 * Work-order note with author, text, type and last update time, stored as a table row and
 * refreshed from server XML. getSignature turns the time and author into a localized caption.
 * WONoteMessage sends the time, text and type back.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WONote extends WOChild {

	@DatabaseField
	private long _lastUpdate;

	@DatabaseField
	private String _author;

	@DatabaseField
	private String _text;

	/**
	 * The column name is a public constant so callers can name the type column without repeating
	 * the string.
	 */
	public static final String TYPE_FIELD = "type";
	@DatabaseField(columnName = TYPE_FIELD)
	private NoteType _type;

	public long getLastUpdate() {
		return _lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		_lastUpdate = lastUpdate;
	}

	public String getAuthor() {
		return _author;
	}

	public void setAuthor(String author) {
		_author = author;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
	}

	public NoteType getType() {
		return _type;
	}

	public void setType(NoteType type) {
		_type = type;
	}

	/**
	 * Fills the signature string resource with the formatted last update time first and the author
	 * second.
	 */
	public LS getSignature() {
		return LS.fromResId(R.string.WoNote_CellTitle_Signature_2, DateTools.formatDateTime(getLastUpdate()), getAuthor());
	}

	@Override
	public void updateFromXml(XmlResponseElement xml) {
		super.updateFromXml(xml);
		// The date is read with no presence check, unlike the string attributes below.
		_lastUpdate = xml.getDateAttribute("d");
		String val = xml.getAttributeValue("b");
		if (val != null) {
			_author = val;
		}
		val = xml.getAttributeValue("n");
		if (val != null) {
			_text = val;
		}
		// A missing type resets to REGULAR rather than keeping the old value, unlike author and
		// text.
		val = xml.getAttributeValue("t");
		if (val != null) {
			_type = NoteType.fromString(val);
		} else {
			_type = NoteType.REGULAR;
		}
	}
}
