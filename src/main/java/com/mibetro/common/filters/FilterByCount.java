/*
 * Filter that turns a WoCountDataHolder into a count-bound attribute on a request. The holder
 * itself is written to and read from the parcel as one nested parcelable.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.data.WoCountDataHolder;
import com.mibetro.common.ui.filters.CountIntervalType;

public class FilterByCount  implements MessageFilter
{
    private final WoCountDataHolder _countHolder;

    public FilterByCount(ParcelReader in)
    {
        // The cast assumes the parcel holds a WoCountDataHolder at this point, as writeToParcel
        // puts there; any other type throws ClassCastException.
        _countHolder = (WoCountDataHolder) in.readMibetroParcelable();
    }

    public FilterByCount(WoCountDataHolder countHolder)
    {
        _countHolder = countHolder;
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        // An empty holder adds nothing, leaving the request without a count bound; otherwise
        // exactly one of the two attributes is written with the holder's count.
        if (!_countHolder.isEmpty())
        {
            // "cg" for a greater-than count, "cl" otherwise
            request.attribute(_countHolder.getCountIntervalType() == CountIntervalType.GREATER ? "cg" : "cl",
                    _countHolder.getCount());
        }
    }

    public void writeToParcel(ParcelWriter dest)
    {
         dest.writeMibetroParcelable(_countHolder);
    }
}
