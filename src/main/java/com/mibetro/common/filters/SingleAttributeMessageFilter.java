/*
 * Base for filters that write one named XML attribute. It owns the name and writes it first in the
 * parcel, so every subclass must call super(in) before reading its own fields.
 */
package com.mibetro.common.filters;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class SingleAttributeMessageFilter implements MessageFilter
{
    private String _xmlAttributeName;

    /**
     * Leaves the attribute name null.
     */
    protected SingleAttributeMessageFilter()
    {
    }

    protected SingleAttributeMessageFilter(ParcelReader in)
    {
        _xmlAttributeName = in.readString();
    }

    protected SingleAttributeMessageFilter(String xmlAttributeName)
    {
        _xmlAttributeName = xmlAttributeName;
    }

    protected String getXmlAttributeName()
    {
        return _xmlAttributeName;
    }

    public void writeToParcel(ParcelWriter dest)
    {
        dest.writeString(_xmlAttributeName);
    }
}
