/*
 * Filter that holds a work order's local StorageId. When the request is built, it looks the work
 * order up through the context and sends that work order's server id instead of the local id.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.wo.WorkOrder;

public class FilterByWOServerId extends SingleAttributeMessageFilter
{
    public static final String DEFAULT_WO_ID_ATTRIBUTE = "xw";
    private final StorageId _woId;

    public FilterByWOServerId(ParcelReader in)
    {
        super(in);
        // Read order matches writeToParcel: the attribute name first, then the serialized
        // StorageId.
        _woId = (StorageId) in.readSerializable();
    }

    public FilterByWOServerId(String xmlAttributeName, StorageId woStorageId)
    {
        super(xmlAttributeName);
        _woId = woStorageId;
    }

    public FilterByWOServerId(StorageId woId)
    {
        this(DEFAULT_WO_ID_ATTRIBUTE, woId);
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        // The server id is resolved only at toXml time, so the value sent reflects the work order
        // as the manager knows it when the request is built, not when the filter was made.
        WorkOrder wo = context.getWorkOrderManager().getAnyWoByStorageId(_woId);
        request.attribute(getXmlAttributeName(), wo.getServerId());
    }

    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeSerializable(_woId);
    }
}
