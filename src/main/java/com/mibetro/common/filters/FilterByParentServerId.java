/*
 * Filter that sends an integer server id under a given attribute name, treating 0 as unset.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class FilterByParentServerId extends SingleAttributeMessageFilter
{
    private final int _serverId;

    /**
     * Reads the name and then the id, the order writeToParcel writes them.
     */
    public FilterByParentServerId(ParcelReader in)
    {
        super(in);
        _serverId = in.readInt();
    }

    public FilterByParentServerId(String attrName, int serverId)
    {
        super(attrName);
        _serverId = serverId;
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        // Zero means no id: createFilterByServerId(0) yields a filter that adds nothing, while 42
        // adds the "id" attribute with value 42.
        if (_serverId != 0)
        {
            request.attribute(getXmlAttributeName(), _serverId);
        }
    }

    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeInt(_serverId);
    }
}
