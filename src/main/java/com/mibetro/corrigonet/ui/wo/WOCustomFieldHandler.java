/*
 * Saves a custom field value on a work order for an insert, update or delete, then stores the
 * field and queues a WOCustomFieldMessage carrying the operation. It keeps two local ids: the
 * field's own, used for update and delete, and the work order's, used for insert. Both are
 * parcelled after the base handler state.
 */
package com.mibetro.corrigonet.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.ui.customfields.EditCustomFieldHandler;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;
import com.mibetro.corrigonet.wo.WOCustomField;
import com.mibetro.corrigonet.wo.WOCustomFieldMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public class WOCustomFieldHandler extends EditCustomFieldHandler {
    private final int _localId;
    private final int _woLocalId;

    /**
     * Reads in the same order writeToParcel writes: base state, then the field id, then the work
     * order id.
     */
    public WOCustomFieldHandler(ParcelReader reader) {
        super(reader);
        _localId = reader.readInt();
        _woLocalId = reader.readInt();
    }

    /**
     * The base handler gets the metadata and the work order number. The field's local id is not
     * used on insert, where a new field is built.
     */
    public WOCustomFieldHandler(int localId, WorkOrder workOrder, CustomFieldMetaDataHolder metaData) {
        super(metaData, workOrder.getNumber());
        this._woLocalId = workOrder.getLocalId();
        this._localId = localId;
    }

    @Override
    protected void saveValue(MibetroContext context, String value, Operation operation) throws Exception {
        WOCustomField woField;
        WorkOrderManager woManager = context.getWorkOrderManager();
        switch (operation) {
            case INSERT:
                // Insert builds a new field tied to the work order, found by its local id, and
                // takes the descriptor id from the metadata.
                WorkOrder wo = context.getWorkOrderManager().getByLocalId(_woLocalId);
                woField = new WOCustomField();
                woField.setWorkOrder(wo);
                woField.setValue(value);
                woField.setDescriptorId(getMetaData().getDescriptorId());
                break;
            case UPDATE:
                woField = woManager.getWOChildByLocalId(_localId, WOCustomField.class);
                woField.setValue(value);
                break;
            // Delete only flags the field. It is still saved and a message is still sent like the
            // other operations.
            case DELETE:
                woField = woManager.getWOChildByLocalId(_localId, WOCustomField.class);
                woField.setDeleted(true);
                break;
            // Any other operation throws before anything is saved or sent.
            default:
                throw new RuntimeException("Unexpected operation type for WO Custom Field");
        }

        woManager.saveWOChildToDB(woField, WOCustomField.class);
        context.getMessageManager().sendMessage(new WOCustomFieldMessage(operation, woField));
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeInt(_localId);
        writer.writeInt(_woLocalId);
    }
}
