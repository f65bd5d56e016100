/*
 * Sends a WOItem change under the "i" tag through WOChildUpdateMessage, and applies the server's
 * answer to both the item and its work order.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOItemMessage extends WOChildUpdateMessage<WOItem> {
    @SuppressWarnings("unused")
    private WOItemMessage(ParcelReader in) {
        super(in);
    }

    public WOItemMessage(Operation operation, WOItem woItem) {
        super(operation, woItem, WOItem.class, "i");
    }

    /**
     * Only ids, group and comments are sent; the asset name, task name and path come back from the
     * server.
     */
    @Override
    protected void fillUpdateXml(WOItem woItem, XmlRequest request) {
        request.attribute("xa", woItem.getAssetId());
        request.attribute("xm", woItem.getModelId());
        request.attribute("xt", woItem.getTaskId());
        request.attribute("xd", woItem.getDispositionId());
        request.attribute("g", woItem.getGroupId());
        request.attribute("c", woItem.getComments());
    }

    /**
     * After the parent's handling, takes the work order's new description and concurrency id, plus
     * the item's task id, task name, warranty flag and asset path, from the response. The path
     * goes through setAssetPath, so a trailing '>' is dropped.
     */
    @Override
    protected void onHandleResponse(XmlResponseElement response, WOItem woChild, WorkOrder wo) {
        super.onHandleResponse(response, woChild, wo);

        wo.setDescription(response.getAttributeValue("d"));
        wo.setConcurrencyId(response.getIntAttribute("pcid"));
        woChild.setTaskId(response.getIntAttribute("xt"));
        woChild.setTaskName(response.getAttributeValue("t"));
        woChild.setActiveWarranty(response.getBoolAttribute("w"));
        woChild.setAssetPath(response.getAttributeValue("l"));
    }
}
