package com.mibetro.corrigonet.ui.wo.equipment;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

/**
 * Central place deciding which equipment screen to open for a WO.
 */
public class EquipmentNavigationHelper {

  /**
   *
   * @param activity CallerActivity
   * @param woId woId
   * @param equipment WOEquipment to view
   * @param isHistoricalView  if true opens WO in historical mode
   */
  public static void navigateToEquipment(BaseActivity activity, StorageId woId, WOEquipment equipment,
                                             boolean isHistoricalView, boolean isReadOnly) {
    // Known equipment has attributes to show; other types only carry a text entered by the user.
    if (equipment.isKnown()) {
      EquipmentAttributesActivity.show(activity, woId, equipment, isHistoricalView, isReadOnly);
    } else {
      //textual equipment
      ViewTextualEquipmentActivity.showScreen(activity, woId, equipment.getStorageId(), equipment.getType(),
          isHistoricalView, isReadOnly);
    }
  }

  /**
   * Navigates to {@link WOEquipmentsActivity}
   */
  public static void navigateToEquipmentList(BaseActivity activity, StorageId woId,
                                             boolean isHistoricalView, boolean isReadOnly) {
    startWOBasedActivity(activity, WOEquipmentsActivity.class, woId, isHistoricalView, isReadOnly);
  }

  /**
   * Navigate to online equipment list of available equipments and non-related equipment in scope of particular WO.
   *
   * @param activity   non-null
   * @param woId       WO id
   */
  public static void navigateToOnlineEquipmentList(BaseActivity activity, StorageId woId){
    // Selecting equipment always happens in editable, non-historical mode.
    startWOBasedActivity(activity, EquipmentOnlineListActivity.class, woId, false, false);
  }

  /**
   * Puts the WO id and view flags on the intent in the form the target WO-based activities read
   * them.
   */
  private static <T extends Activity> void startWOBasedActivity(BaseActivity activity, Class<T> clazz,
                                                                       StorageId woId, boolean isHistoricalView,
                                                                       boolean isReadOnly){
    Intent i = new Intent(activity, clazz);
    IntentHelper.putWoId(i, woId);
    IntentHelper.putHistoricalView(i, isHistoricalView);
    IntentHelper.putReadOnly(i, isReadOnly);
    activity.startActivity(i);
  }

}
