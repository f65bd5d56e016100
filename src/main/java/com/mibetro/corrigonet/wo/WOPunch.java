/*
 * Punch item of a work order, stored as a table row. The server supplies its order, done flag,
 * name, text and exception notes. WOPunchMessage sends back only the done flag, text and single
 * exception note.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.utils.tools.StringTools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOPunch extends WOChild {

	@DatabaseField
	private boolean isDone;

	@DatabaseField
	private String text;

	/**
	 * A single note that is sent back to the server. Unlike exceptionNotes, it is not a list.
	 */
	@DatabaseField
	private String exceptionNote;

	@DatabaseField
	private int sortOrder;

	/**
	 * One escaped list string, split into separate notes by getExceptionNotes.
	 */
	@DatabaseField
	private String exceptionNotes;

	@DatabaseField
	private String displayableName;

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

	public String getDisplayableName() {
		return displayableName;
	}

	public String getExceptionNote() {
		return exceptionNote;
	}

	public void setExceptionNote(String exceptionNote) {
		this.exceptionNote = exceptionNote;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * An empty value gives a zero-length array instead of being split. A new array is built on
	 * each call.
	 */
	public String[] getExceptionNotes() {
		return Tools.isEmpty(exceptionNotes) ? new String[0] : StringTools.splitEscapedList(exceptionNotes);
	}

	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void updateFromXml(XmlResponseElement xml) {
		super.updateFromXml(xml);
		// Order and done flag are read on every update. The string fields keep their old values
		// when their attribute is absent.
		sortOrder = xml.getIntAttribute("o");
		isDone = xml.getBoolAttribute("d");
		String val = xml.getAttributeValue("n");
		if (val != null) {
			displayableName = val;
		}
		val = xml.getAttributeValue("s");
		if (val != null) {
			exceptionNote = val;
		}
		val = xml.getAttributeValue("t");
		if (val != null) {
			text = val;
		}
		val = xml.getAttributeValue("e");
		if (val != null) {
			exceptionNotes = val;
		}
	}
}
