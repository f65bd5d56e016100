/*
 * Decides where the app goes after equipment on a work order has been added or deleted. The work
 * order details screen and the completion screen are its target back activities. From there it
 * opens either the equipment list or the one remaining equipment. Its two fields are written to
 * and read from a parcel in the same order, so the action can travel with a finished activity's
 * result.
 */
package com.mibetro.corrigonet.ui.wo.equipment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.actions.CompleteWOActivity;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

import java.util.List;

public class AfterEquipmentUpdatedAction implements CompoundNavigation {
  private final StorageId _woId;
  /**
   * True only when created after a deletion; only then is a single remaining equipment opened
   * directly.
   */
  private final boolean _isDeleteScenario;

  public AfterEquipmentUpdatedAction(StorageId woId) {
    this(woId, false);
  }

  public AfterEquipmentUpdatedAction(StorageId woId, boolean isDeleteScenario) {
    _woId = woId;
    _isDeleteScenario = isDeleteScenario;
  }

  /**
   * Reads the id first and then the flag, the same order writeToParcel uses.
   */
  private AfterEquipmentUpdatedAction(ParcelReader in) {
    _woId = (StorageId) in.readSerializable();
    _isDeleteScenario = in.readBool();
  }

  @Override
  public void writeToParcel(ParcelWriter dest) {
    dest.writeSerializable(_woId);
    dest.writeBool(_isDeleteScenario);
  }

  @Override
  public boolean isTargetBackActivity(BaseActivity activity) {
    // Compares exact classes, so subclasses of these two screens do not count as targets.
    return activity.getClass() == WODetailsActivity.class ||
        activity.getClass() == CompleteWOActivity.class;
  }

  @Override
  public NavigationKind doForwardNavigation(BaseActivity activity) {
    NavigationKind res;
    WorkOrder wo = activity.getContext().getWorkOrderManager().getAnyWoByStorageId(_woId);
    List<WOEquipment> nonDeletedEquipments = wo.getNonDeletedEquipments();
    // Example: two or more remaining items open the list; exactly one opens that item only in the
    // delete scenario; zero items, or one item after an add, give NoNavigation.
    if (nonDeletedEquipments.size() > 1) {
      EquipmentNavigationHelper.navigateToEquipmentList(activity, _woId, false, false);
      res = NavigationKind.ForwardNavigationDone;
    } else if (nonDeletedEquipments.size() == 1 && _isDeleteScenario) {
      WOEquipment equipment = nonDeletedEquipments.get(0);
      EquipmentNavigationHelper.navigateToEquipment(activity, _woId, equipment, false, false);
      res = NavigationKind.ForwardNavigationDone;
    } else {
      res = NavigationKind.NoNavigation;
    }
    return res;
  }


}
