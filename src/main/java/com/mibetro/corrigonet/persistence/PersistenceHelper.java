/*
 * Declares the app's local database by name and schema version and lists every entity class it
 * stores, from queued messages, alerts, settings and sequence numbers through work orders and
 * their child records to static reference data. The constructor passes the name and version to
 * CommonPersistenceHelper, and getPersistentEntities hands the base class the class list, so the
 * database layout is defined by this array.
 */
package com.mibetro.corrigonet.persistence;

import android.content.Context;

import com.mibetro.common.jcservice.SequenceNumber;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.queue.RawMessage;
import com.mibetro.common.settings.Setting;
import com.mibetro.corrigonet.alert.BaseAlert;
import com.mibetro.corrigonet.staticdata.ARBillStatusMetaData;
import com.mibetro.corrigonet.staticdata.ActionReason;
import com.mibetro.corrigonet.staticdata.AssetAttributeMetaData;
import com.mibetro.corrigonet.staticdata.Disposition;
import com.mibetro.corrigonet.staticdata.LaborCode;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.RepairCode;
import com.mibetro.corrigonet.staticdata.Specialty;
import com.mibetro.corrigonet.staticdata.SubType;
import com.mibetro.corrigonet.staticdata.WOCustomFieldMetaData;
import com.mibetro.corrigonet.staticdata.WONService;
import com.mibetro.corrigonet.staticdata.WorkflowSettings;
import com.mibetro.corrigonet.wo.CommunityLevelSettings;
import com.mibetro.corrigonet.wo.WOCustomField;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WOMaterialCost;
import com.mibetro.corrigonet.wo.WOMiscCost;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WOPunch;
import com.mibetro.corrigonet.wo.WOServiceFee;
import com.mibetro.corrigonet.wo.WOSpotPurchaseCost;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;
import com.mibetro.corrigonet.wo.workplans.WorkPlan;
import com.mibetro.corrigonet.wo.workplans.WorkPlanItem;

public class PersistenceHelper extends CommonPersistenceHelper {
    private static final String DATABASE_NAME = "com.mibetro.corrigonet.db";
    /**
     * Passed to the base helper together with the name; what a change in this number sets off is
     * decided by CommonPersistenceHelper.
     */
    private static final int DATABASE_VERSION = 84;


    public PersistenceHelper(Context cx) {
        super(cx, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    protected Class[] getPersistentEntities() {
        return PERSISTENT_ENTITIES;
    }

    /**
     * Public and static so the entity list can be read without building a helper or opening the
     * database.
     */
    public static final Class[] PERSISTENT_ENTITIES = {
            RawMessage.class,
            BaseAlert.class,
            Setting.class,
            SequenceNumber.class,
            WorkOrder.class,
            WOItem.class,
            WONote.class,
            WOLaborCost.class,
            WOMaterialCost.class,
            WOMiscCost.class,
            WOSpotPurchaseCost.class,
            WOServiceFee.class,
            WOPunch.class,
            WOCustomField.class,
            WOEquipment.class,
            CommunityLevelSettings.class,
            WorkPlan.class,
            WorkPlanItem.class,
            SubType.class,
            Priority.class,
            Disposition.class,
            WorkflowSettings.class,
            LaborCode.class,
            ActionReason.class,
            RepairCode.class,
            WOCustomFieldMetaData.class,
            AssetAttributeMetaData.class,
            WONService.class,
            Specialty.class,
            ARBillStatusMetaData.class,
    };
}
