/*
 * Opens the fitting equipment screen for a work order. It opens the online selection list when
 * there is nothing to view, the equipment itself when there is exactly one viewable item, and the
 * equipment list otherwise. The historical and read-only flags are parcelled with the work order
 * id and passed to the view screens, while the online list always opens editable and
 * non-historical.
 */
package com.mibetro.corrigonet.ui.wo.equipment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

import java.util.List;

public class OnEquipmentUpdateAction extends SimpleActivityAction<BaseActivity> {
  private final StorageId _woId;
  private final boolean _isHistoricalView;
  private final boolean _isReadOnly;

  public OnEquipmentUpdateAction(StorageId woId, boolean isHistoricalView, boolean isReadOnly) {
    _woId = woId;
    _isHistoricalView = isHistoricalView;
    _isReadOnly = isReadOnly;
  }

  /**
   * Reads the id, then the historical flag, then the read-only flag, in the order they are
   * written.
   */
  private OnEquipmentUpdateAction(ParcelReader in) {
    _woId = (StorageId) in.readSerializable();
    _isHistoricalView = in.readBool();
    _isReadOnly = in.readBool();
  }

  @Override
  public void writeToParcel(ParcelWriter dest) {
    super.writeToParcel(dest);
    dest.writeSerializable(_woId);
    dest.writeBool(_isHistoricalView);
    dest.writeBool(_isReadOnly);
  }

  @Override
  public void onAction(BaseActivity activity) {
    
    WorkOrder wo = activity.getContext().getWorkOrderManager().getAnyWoByStorageId(_woId);
    List<WOEquipment> nonDeletedEquipments = wo.getNonDeletedEquipments();
    
    // Example: zero items, or a single not-related entry, both count as nothing to view and open
    // the online list.
    if (!hasEquipmentsToView(wo)) {
      EquipmentNavigationHelper.navigateToOnlineEquipmentList(activity, _woId);
    } else if (nonDeletedEquipments.size() == 1) {
      WOEquipment equipment = nonDeletedEquipments.get(0);
      EquipmentNavigationHelper.navigateToEquipment(activity, _woId, equipment, _isHistoricalView, _isReadOnly);
    }
    else {
      EquipmentNavigationHelper.navigateToEquipmentList(activity, _woId, _isHistoricalView, _isReadOnly);
    }
  }
  
  /**
   * Checks that provided {@param workOrder} has at least one equipment for viewing.
   * 
   * @param workOrder populated wo
   * @return checking result
   */
  public static boolean hasEquipmentsToView(WorkOrder workOrder) {
    // Example: size 0 gives false; size 1 gives false if the item is not-related and true
    // otherwise; size 2 or more gives true whatever the types.
    List<WOEquipment> nonDeletedEquipments = workOrder.getNonDeletedEquipments();
    return nonDeletedEquipments.size() > 1 ||
        nonDeletedEquipments.size() == 1 && !nonDeletedEquipments.get(0).isNotRelated();
  }
}
