/*
 * One warranty coverage entry in an online list. It is parsed from an XML element, written to and
 * restored from a parcel in a fixed field order, and read through getters. getDuration builds text
 * from the term amount and term type.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class WarrantyCoverage implements OnlineListDataObject{
	
	private int _categoryId;
	private String _displayableName;
	private String _termType;
	private int _termAmount;
	private String _status;
	private long _dateEnds;
		
	/**
	 * Every field stays at its default until parseFromXml or the parcel constructor fills it.
	 */
	public WarrantyCoverage(){}
	
	/**
	 * Reads in the same order writeToParcel writes, so both must change together.
	 */
	public WarrantyCoverage(ParcelReader pr){
		_categoryId = pr.readInt();
		_displayableName = pr.readString();
		_termType = pr.readString();
		_termAmount = pr.readInt();
		_status = pr.readString();
		_dateEnds = pr.readLong();
	}

	public String getDisplayableName() {
		return _displayableName;
	}

	public void setDisplayableName(String displayableName) {
		this._displayableName = displayableName;
	}

	/**
	 * Adds "s" only for amounts above one: 3 with type "year" gives "3 years", while 1 gives "1
	 * year" and 0 gives "0 year".
	 */
	public String getDuration() {
		return _termAmount + " " + _termType + (_termAmount > 1 ? "s" : "");
	}

	public String getStatus() {
		return _status;
	}

	public long getDateEnds() {
		return _dateEnds;
	}
	
	public int getCategoryId(){
		return _categoryId;
	}
	
	@Override
	public void writeToParcel(ParcelWriter dest) {
		dest.writeInt(_categoryId);
		dest.writeString(_displayableName);
		dest.writeString(_termType);
		dest.writeInt(_termAmount);
		dest.writeString(_status);
		dest.writeLong(_dateEnds);		
	}	

	@Override
	public void parseFromXml(XmlResponseElement xml) {
		_categoryId = xml.getIntAttribute("t");
		_displayableName = xml.getAttributeValue("d");		
		_termType = xml.getAttributeValue("tt");		
		_termAmount = xml.getIntAttribute("ta");		
		_status = xml.getAttributeValue("s");		
		_dateEnds = xml.getDateAttribute("de");
	}
}
