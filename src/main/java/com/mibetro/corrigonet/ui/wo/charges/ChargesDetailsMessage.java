/*
 * Fetches one work order's charge details from the server and parses the reply into a
 * ChargesDetailsResponse. fillRequest looks up the work order by its dependent storage id and
 * sends its server id under tag "wc". handleResponse reads the status id, total and read-only flag
 * attributes. It then maps child elements "i", "add" and "adj" to line items, additional charges
 * and adjustments. getResponse returns null until handleResponse has run.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.ArrayList;

public class ChargesDetailsMessage extends BaseSingleMessage {
    private ChargesDetailsResponse _response;

    public ChargesDetailsMessage(StorageId woId) {
        super(woId);
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        final WorkOrder wo = getContext().getWorkOrderManager().getAnyWoByStorageId(
                getDependentWOStorageId());
        request.attribute("id", wo.getServerId());
    }

    @Override
    protected String getTagName() {
        return "wc";
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        _response = new ChargesDetailsResponse();
        _response.setBillStatusId(response.getIntAttribute("s"));
        _response.setTotalAmount(response.getDecimalAttribute("a"));
        _response.setVendorInvoiceReadOnly(response.getBoolAttribute("iro"));
        // Children with other names are ignored; if a name repeats, the setter is called again
        // with the later list.
        for(XmlResponseElement child: response.getChildren()) {
            if ("i".equals(child.getName())) {
                final ArrayList<ChargeItem> items = child.parseList("i", ChargeItem.class);
                _response.setLineItems(items);
            }
            else if ("add".equals(child.getName())) {
                final ArrayList<ChargeItem> items = child.parseList("i", ChargeItem.class);
                _response.setAdditionalCharges(items);
            }
            else if ("adj".equals(child.getName())) {
                final ArrayList<ChargeAdjustment> items = child.parseList("a", ChargeAdjustment.class);
                _response.setAdjustments(items);
            }
        }
    }

    public ChargesDetailsResponse getResponse() {
        return _response;
    }
}
