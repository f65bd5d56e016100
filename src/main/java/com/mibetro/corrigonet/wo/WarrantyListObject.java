/*
 * Holds one warranty entry of an online list: its status, contact, warrantor, start and end dates
 * and extra text. It is filled either from an XML response or from a parcel, and written back to a
 * parcel. The parcel constructor and writeToParcel both let the base class handle its fields
 * first, then handle these fields in the same order. XML parsing reads the root attributes first
 * and then each child element. getExpiresDays measures from today's date to the end date.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.DateTools;

public class WarrantyListObject extends BaseOnlineListDataObject {

	private WarrantyStatus _status;
	private String _contact;
	private String _contactAddress;
	private String _warrantor;
	private long _dateStarts;
	private long _dateEnds;
	private String _additionalInfo;

	public WarrantyListObject() {
	}

	public WarrantyListObject(ParcelReader in) {
		super(in);
			
		// Must read fields in exactly the order writeToParcel writes them, or every later value is
		// shifted.
		_status = (WarrantyStatus)in.readSerializable();
		_contact = in.readString();
		_contactAddress = in.readString();
		_warrantor = in.readString();
		_dateStarts = in.readLong();
		_dateEnds = in.readLong();
		_additionalInfo = in.readString();
	}
	
	public boolean isActive() {
		return _status == WarrantyStatus.ACTIVE;
	}

	public WarrantyStatus getStatus() {
		return _status;
	}

	public String getContact() {
		return _contact;
	}

	public String getContactAddress() {
		return _contactAddress;
	}

	public String getWarrantor() {
		return _warrantor;
	}

	public long getDateStarts() {
		return _dateStarts;
	}

	public long getDateEnds() {
		return _dateEnds;
	}

	public int getExpiresDays() {
		// Takes the date part of the current local time, asks DateTools for the day count to
		// _dateEnds, then adds one to that count.
		return DateTools.daysBetween(DateTools.getDatePart(CurrentTimeProvider.currentLocalTime()), _dateEnds) + 1;
	}

	public String getAdditionalInfo() {
		return _additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		_additionalInfo = additionalInfo;
	}
	
	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		
		dest.writeSerializable(_status);
		dest.writeString(_contact);
		dest.writeString(_contactAddress);
		dest.writeString(_warrantor);
		dest.writeLong(_dateStarts);
		dest.writeLong(_dateEnds);
		dest.writeString(_additionalInfo);
	}
	
	public void parseFromXml(XmlResponseElement response) {
		super.parseFromXml(response);
		// Root attributes are read before the children, so a child handler may overwrite anything
		// the root set.
		parseXmlRoot(response);
		for (XmlResponseElement childElement: response.getChildren()) {
			parseXmlChild(childElement);
		}
	}
	
	protected void parseXmlRoot(XmlResponseElement response) {
		// Codes that match no status, including a missing attribute, become UNKNOWN rather than
		// null.
		_status = WarrantyStatus.fromString(response.getAttributeValue("s"));
		_contact = response.getAttributeValue("c");
		_contactAddress = response.getAttributeValue("ca");
		_warrantor = response.getAttributeValue("w");
		_dateStarts = response.getDateAttribute("ds");
		_dateEnds = response.getDateAttribute("de");
	}
	
	protected void parseXmlChild(XmlResponseElement response) {
		// Only an "ai" child is used and other children are ignored; if several "ai" children
		// occur, the last one wins.
		if ("ai".equals(response.getName())) {
			_additionalInfo = response.nextText();
		}
	}
	
	public static enum WarrantyStatus {
		ACTIVE("A"),
		CANCELLED("C"),
		EXPIRED("X"),
		UNKNOWN(null);

		private WarrantyStatus(String statusCode) {
			_statusCode = statusCode;
		}

		public static WarrantyStatus fromString(String statusCode) {
			for (WarrantyStatus status : WarrantyStatus.values()) {
				// UNKNOWN has a null code and is skipped here, so a null or unmatched input falls
				// through to the UNKNOWN return.
				if (status._statusCode != null && status._statusCode.equals(statusCode)) {
					return status;
				}
			}

			return UNKNOWN;
		}

		private final String _statusCode;

		public String getStatusCode() {
			return _statusCode;
		}
	}

}
