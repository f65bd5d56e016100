/*
 * Holds one impairment row: the start date as a long and the community name. The row is filled
 * either from a server XML element or from a parcel, and it is written back to a parcel. The
 * parcel constructor reads the superclass data, then the date, then the name, which is the same
 * order writeToParcel writes them.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class ImpairmentsListItem extends BaseOnlineListDataObject {
	private long _startDate;
	private String _communityName;


	public ImpairmentsListItem() {
	}


	public ImpairmentsListItem(ParcelReader in) {
		super(in);
		_startDate = in.readLong();
		_communityName = in.readString();
	}


	@Override
	public void parseFromXml(XmlResponseElement response) {
		super.parseFromXml(response);
		_startDate = response.getDateAttribute("sd");
		_communityName = response.getAttributeValue("c");
	}


	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeLong(_startDate);
		dest.writeString(_communityName);
	}

	@Override
	protected String getDisplayableNameAttribute() {
		return "it";
	}


	public long getStartDate() {
		return _startDate;
	}


	public String getCommunityName() {
		return _communityName;
	}
}
