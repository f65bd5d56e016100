/*
 * Handles a yes/no choice from a pick-list dialog for a work order's bill-back setting. It looks
 * up the work order by its storage id, stores the choice as a boolean and saves it. It then sends
 * a BILL_BACK update message for that work order and reloads the calling activity's data and UI.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.wo.WOUpdateMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public class OnChooseChargeBackListener implements PersistentPickListDialog.OnItemClickListener<BaseActivity, YesNo> {

    private final StorageId _woId;

    public OnChooseChargeBackListener(StorageId woId) {
        _woId = woId;
    }

    @Override
    public void onClick(BaseActivity activity, YesNo item) {
        WorkOrderManager woManager = activity.getContext().getWorkOrderManager();
        WorkOrder workOrder = woManager.getAnyWoByStorageId(_woId);
        workOrder.setBillback(item.toBoolean());
        // Saving comes before the message, so the stored work order already holds the new value
        // when the update is sent.
        woManager.saveWorkOrderToDB(workOrder);

        //send message
        WOUpdateMessage msg = new WOUpdateMessage(_woId, WOUpdateMessage.UpdateField.BILL_BACK);
        activity.getContext().getMessageManager().sendMessage(msg);

        // force update activity
        activity.loadDataAndUpdateUI();
    }
}
