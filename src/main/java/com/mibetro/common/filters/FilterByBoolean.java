/*
 * Filter that writes one boolean XML attribute into a request. Through parcels it stores the
 * attribute name and then the value.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class FilterByBoolean extends SingleAttributeMessageFilter
{
    private final boolean _value;

    /**
     * Reads in the order writeToParcel writes: the superclass reads the attribute name first, then
     * the boolean is read here; reordering either side breaks restoring.
     */
    public FilterByBoolean(ParcelReader in)
    {
        super(in);
        _value = in.readBool();
    }

    public FilterByBoolean(String attrName, boolean value)
    {
        super(attrName);
        _value = value;
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        request.attribute(getXmlAttributeName(), _value);
    }

    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeBool(_value);
    }
}
