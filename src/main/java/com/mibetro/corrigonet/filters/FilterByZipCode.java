/*
 * Message filter carrying a zip code and a distance, which it writes as two request attributes and
 * can save to and restore from a parcel.
 */
package com.mibetro.corrigonet.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class FilterByZipCode implements MessageFilter {
	public final static String ZIP_CODE_XML_ATTRIBUTE = "z";

	public final static String DISTANCE_XML_ATTRIBUTE = "l";

	private final String _zipCode;

	private final int _distance;

    /**
     * Reads fields in the order writeToParcel writes them, string then int; changing one order
     * without the other breaks restoring a saved filter.
     */
    public FilterByZipCode(ParcelReader in) {
        _zipCode = in.readString();
		_distance = in.readInt();
    }

    public FilterByZipCode(String zipCode, int distance) {
		_zipCode = zipCode;
		_distance = distance;
	}

	@Override
	public void toXml(BaseContext context, XmlRequest request) {
		// The zip code is written as given, so a null code reaches the request unchanged.
		request.attribute(ZIP_CODE_XML_ATTRIBUTE, _zipCode);
		request.attribute(DISTANCE_XML_ATTRIBUTE, _distance);
	}

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_zipCode);
        dest.writeInt(_distance);
    }
}
