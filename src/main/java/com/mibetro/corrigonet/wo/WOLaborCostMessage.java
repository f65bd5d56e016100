/*
 * Sends a WOLaborCost change under the "c" tag as a labor-category cost, with a timecard flag that
 * is parcelled after the base message state. The response may carry new invoice totals for the
 * work order.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.Operation;

import java.math.BigDecimal;

public class WOLaborCostMessage extends WOChildUpdateMessage<WOLaborCost> {
    private final boolean _isTimecard;

    private WOLaborCostMessage(ParcelReader in) {
        super(in);
        _isTimecard = in.readBool();
    }

    public WOLaborCostMessage(Operation operation, WOLaborCost woCost) {
        this(operation, woCost, false);
    }

    public WOLaborCostMessage(Operation operation, WOLaborCost woCost, boolean isTimecard) {
        super(operation, woCost, WOLaborCost.class, "c");
        _isTimecard = isTimecard;
    }

    @Override
    protected void fillUpdateXml(WOLaborCost woCost, XmlRequest request) {
        request.attribute("t", CostCategory.LABOR.getCategoryId());
        // The duration sent is the live value for a running cost and the recorded minutes for a
        // stopped one.
        int duration = woCost.calculateDuration();
        request.attribute("q", duration);
        request.attribute("p", "");
        request.attribute("xa", woCost.getEmployeeId());
        request.attribute("xr", woCost.getLaborCodeId());
        // Only non-timecard costs created on the device have their start date converted to server
        // time; all others send the stored start date as local time.
        if (!_isTimecard && woCost.isCreatedOnDevice()) {
            request.attributeServerTime("d", getContext().convertToServerTime(
                    woCost.getStartDateInWoTimeZone()));
        } else {
            request.attributeLocalTime("d", woCost.getStartDateInWoTimeZone());
        }

        request.attribute("v", woCost.getEmployeeName());
        request.attribute("s", woCost.isStopped() ? 1 : 0);
        request.attribute("a", "");
        request.attribute("tc", _isTimecard ? 1 : 0);
    }

    @Override
    protected void onHandleResponse(
            XmlResponseElement response, WOLaborCost woChild, WorkOrder wo) {
        super.onHandleResponse(response, woChild, wo);
        // Invoice totals change only when "i" is present; new BigDecimal throws
        // NumberFormatException for malformed text.
        final String invoice = response.getAttributeValue("i");
        if (invoice != null) {
            wo.setInvoiceTotals(new BigDecimal(invoice));
        }
    }

    /**
     * The flag goes after the base state, mirroring the parcel constructor.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_isTimecard);
    }
}
