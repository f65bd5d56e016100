/*
 * Shows the attributes of one equipment on a work order and runs one of two scenarios chosen by
 * the intent. When an online equipment object is passed, a footer button saves it as new equipment
 * on the work order. When only a stored equipment id is passed, the options menu offers adding
 * another equipment and deleting this one. The two show overloads fill these different extras, and
 * init turns them into the add-scenario flag. Both save paths run in a background task and then
 * finish with an AfterEquipmentUpdatedAction that carries the work order id.
 */
package com.mibetro.corrigonet.ui.wo.equipment;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.AssetInfo;
import com.mibetro.corrigonet.ui.BaseAssetAttributesActivity;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.mibetro.corrigonet.wo.equipment.EquipmentOnlineDataObject;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

/**
 * Screen to view equipment attributes and to add or delete the equipment of a WO.
 */
public class EquipmentAttributesActivity extends BaseAssetAttributesActivity {

  /**
   * One key holds the parcelable online equipment used when adding; the other holds the stored
   * equipment's id used when viewing or deleting.
   */
  public static final String INTENT_EQUIPMENT = "equipment";
  public static final String INTENT_EQUIPMENT_ID = "equipmentId";

  private StorageId _woId;
  private EquipmentOnlineDataObject _equipment;
  private StorageId _equipmentId;
  /**
   * Set only when the intent carried an online equipment object. It controls the footer button,
   * the warranty and history display, and the menu items.
   */
  private boolean _isAddScenario;
  private boolean _isWoReadOnly;
  /**
   * Both are created only outside the add scenario in onCreateExtraOptionsMenu, and
   * onPrepareOptionsMenu reads them only under that same condition.
   */
  private MenuItem _addEquipmentMenuItem;
  private MenuItem _deleteEquipmentMenuItem;

  public static void show(BaseActivity caller, StorageId woId, EquipmentOnlineDataObject equipment, boolean isHistoricalView, boolean isReadOnly) {
    Intent i = new Intent(caller, EquipmentAttributesActivity.class);
    IntentHelper.putExtra(i, "assetInfo", new AssetInfo(equipment));
    IntentHelper.putHistoricalView(i, isHistoricalView);
    IntentHelper.putReadOnly(i, isReadOnly);
    IntentHelper.putWoId(i, woId);
    // Passes the whole object; init reads it back, and its presence marks the add scenario.
    IntentHelper.putExtra(i, INTENT_EQUIPMENT, equipment);
    i.putExtra("isWoContext", true);
    caller.startActivity(i);
  }

  public static void show(BaseActivity caller, StorageId woId, WOEquipment equipment, boolean isHistoricalView, boolean isReadOnly) {
    Intent i = new Intent(caller, EquipmentAttributesActivity.class);
    IntentHelper.putExtra(i, "assetInfo", new AssetInfo(equipment));
    IntentHelper.putHistoricalView(i, isHistoricalView);
    IntentHelper.putReadOnly(i, isReadOnly);
    IntentHelper.putWoId(i, woId);
    // Only the id is passed here, so init leaves the equipment field null and the screen opens in
    // view/delete mode.
    i.putExtra(INTENT_EQUIPMENT_ID, equipment.getStorageId());
    i.putExtra("isWoContext", true);
    caller.startActivity(i);
  }

  @Override
  protected void init(Intent intent) {
    super.init(intent);
    _woId = IntentHelper.getWoId(intent);
    _equipment = (EquipmentOnlineDataObject) IntentHelper.getParcelableExtra(intent, INTENT_EQUIPMENT);
    // Null when launched through the online-equipment overload, because that overload does not set
    // this extra.
    _equipmentId = (StorageId) intent.getSerializableExtra(INTENT_EQUIPMENT_ID);
    _isAddScenario = _equipment != null;
    _isWoReadOnly = IntentHelper.getReadOnly(intent);
  }

  @Override
  protected void createUI() {
    super.createUI();
    if (_isAddScenario) {
      //add "Add equipment" button to list footer
      Button btn = new Button(this);
      btn.setText(R.string.WoEquipment_Btn_ConfirmEWO);
      btn.setOnClickListener(new SafeClickListener() {
        @Override
        protected void handle() {
          executeTask(new MibetroAsyncTask<MibetroActivity, Void>(AsyncTaskKind.SAVE) {
            @Override
            protected Void makeBackgroundJob() throws Exception {
              // The new work order equipment is built from the selected online object's type,
              // server id and string value.
              getContext().getWorkOrderManager().saveNewEquipment(_woId, _equipment.getType(),
                  _equipment.getServerId(), _equipment.getStringValue());
              return null;
            }

            // Uses the non-delete form of the follow-up action, so it opens the equipment list
            // only when the work order now has more than one equipment.
            @Override
            protected void handleResult(Void object, MibetroActivity activity) {
              // Go back to WO screen
              finishWithResultAction(new AfterEquipmentUpdatedAction(_woId));
            }
          });
        }
      });
      addListFooterView(btn);
    }
  }

  @Override
  protected boolean showsCustomNoDataInList() {
    return true;
  }

  @Override
  protected boolean showWarrantyAndHistory() {
    // Warranty and history are shown only for equipment already attached to the work order.
    return !_isAddScenario;
  }

  @Override
  protected void onCreateExtraOptionsMenu(MenuBuilder menuBuilder) {
    super.onCreateExtraOptionsMenu(menuBuilder);
    if (!_isAddScenario) {
      _addEquipmentMenuItem = menuBuilder.addNewWoEquipment(_woId);
      // Deletion removes the equipment by its stored id inside a background save task.
      _deleteEquipmentMenuItem = menuBuilder.add(R.string.WoEquipment_Btn_DeleteEWO, R.drawable.ic_menu_delete, new ActivityAction<BaseActivity>() {
        @Override
        public void onAction(BaseActivity activity) {
          executeTask(new MibetroAsyncTask<MibetroActivity, Void>(AsyncTaskKind.SAVE) {
            @Override
            protected Void makeBackgroundJob() throws Exception {
              WorkOrderManager woManager = getContext().getWorkOrderManager();
              woManager.deleteEquipment(_equipmentId);
              return null;
            }

            @Override
            protected void handleResult(Void object, MibetroActivity activity) {
              // The delete flag lets the follow-up action open the single remaining equipment
              // directly.
              finishWithResultAction(new AfterEquipmentUpdatedAction(_woId, true));
            }
          });
        }
      });
    }
  }

  @Override
  protected com.mibetro.common.localization.LS getNoDataText() {
    return LS.fromResId(R.string.WoEquipment_Value_NoAttributes);
  }

  @Override
  protected void onPrepareOptionsMenu(DataHolder dataHolder) {
    super.onPrepareOptionsMenu(dataHolder);

    if (!_isAddScenario) {
      // Both items are hidden when the work order was opened read-only.
      _addEquipmentMenuItem.setVisible(!_isWoReadOnly);
      _deleteEquipmentMenuItem.setVisible(!_isWoReadOnly);
    }
  }
}
