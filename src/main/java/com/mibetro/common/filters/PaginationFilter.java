/*
 * Filter that turns a zero-based start index and a page size into a row range on a request. It
 * parcels both ints.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class PaginationFilter implements MessageFilter
{
    private int _startIndex;
    private int _pageSize;

    /**
     * Package-private, unlike the public constructor; reads the start and then the size, as
     * writeToParcel writes them.
     */
    PaginationFilter(ParcelReader in)
    {
        _startIndex = in.readInt();
        _pageSize = in.readInt();
    }

    public PaginationFilter(int startIndex, int pageSize)
    {
        _startIndex = startIndex;
        _pageSize = pageSize;
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        // Row range sent as 1-based, inclusive bounds
        request.attribute("r1", _startIndex + 1);
        // The upper bound is start plus size: start 20 and size 10 give r1=21 and r2=30, which is
        // ten rows.
        request.attribute("r2", _startIndex + _pageSize);
    }

    /**
     * True only for start index 0, whatever the page size.
     */
    public boolean isFirstPage()
    {
        return _startIndex == 0;
    }


    public void writeToParcel(ParcelWriter dest)
    {
        dest.writeInt(_startIndex);
        dest.writeInt(_pageSize);
    }
}
