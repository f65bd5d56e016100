/*
 * Filter that writes a date interval as two attributes, each named by the filter type's letter
 * plus "t" or "d". It parcels only its DateDataHolder, so the letter, interval and date all travel
 * inside the holder.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.data.DateDataHolder;
import com.mibetro.common.ui.filters.DateFilterType;
import com.mibetro.common.ui.filters.DateIntervalType;

public class FilterByDate implements MessageFilter
{
    private final DateDataHolder _dataHolder;

    public FilterByDate(ParcelReader in)
    {
        // The cast assumes a DateDataHolder was written at this point by writeToParcel.
        _dataHolder = (DateDataHolder) in.readMibetroParcelable();
    }

    public FilterByDate(DateDataHolder dataHolder)
    {
        _dataHolder = dataHolder;
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        // Interval ALL writes no attributes at all. For any other interval and a letter such as x,
        // "xt" gets the interval id and "xd" gets either the local-time date or an empty string,
        // so "xd" is present whenever "xt" is.
        if (_dataHolder.getDateIntervalType() != DateIntervalType.ALL)
        {
            DateFilterType filterType = _dataHolder.getFilterType();
            request.attribute(filterType.getLetter() + "t", _dataHolder.getDateIntervalType().getId());
            if (_dataHolder.getDateIntervalType().hasDate())
            {
                request.attributeLocalTime(filterType.getLetter() + "d", _dataHolder.getDate());
            } else
            {
                request.attribute(filterType.getLetter() + "d", "");
            }
        }
    }

    public void writeToParcel(ParcelWriter dest)
    {
         dest.writeMibetroParcelable(_dataHolder);
    }
}
