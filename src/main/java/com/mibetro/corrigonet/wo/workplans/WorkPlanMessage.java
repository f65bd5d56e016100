/*
 * Queues an offline request for one work plan by id under the tag "wp", and passes the parsed
 * reply to WorkOrderManager.handleWorkPlanResponse. Only the work plan id travels through a
 * parcel: writeToParcel writes it and the private constructor reads it back, each after the base
 * class data.
 */
package com.mibetro.corrigonet.wo.workplans;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.util.List;

public class WorkPlanMessage extends BaseOfflineMessage {
    private List<OnlineWorkPlanItem> _items;
    private final int _workPlanId;

    public WorkPlanMessage(int workPlanId) {
        _workPlanId = workPlanId;
    }

    private WorkPlanMessage(ParcelReader in) {
        super(in);
        _workPlanId = in.readInt();
    }

    @Override
    protected String getTagName() {
        return "wp";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("id", _workPlanId);
        request.attribute("rm", "f");
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        WorkPlan workPlan = new WorkPlan();
        workPlan.updateFromXml(response);
        // Each "wpi" child becomes an OnlineWorkPlanItem. The list is kept for getItems but is not
        // parceled, so a message restored from a parcel returns null there until a response is
        // handled.
        _items = response.parseList("wpi", OnlineWorkPlanItem.class);
        WorkOrderManager manager = getContext().getWorkOrderManager();
        manager.handleWorkPlanResponse(workPlan, _items);
    }

    public List<OnlineWorkPlanItem> getItems() {
        return _items;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_workPlanId);
    }
}
