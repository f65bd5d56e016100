/*
 * Lets the user pick equipment for a work order from a list loaded from the server. Extra entries
 * are appended for unknown and new equipment, plus not-related equipment while the work order has
 * none. The data source first loads the work order, uses its server id to build the list request,
 * and then adds the extra entries and sorts all records. A known item opens its attributes, and
 * not-related is saved at once. Any other entry opens a text editor, whose result handler saves
 * the entry with the entered text and then finishes with an AfterEquipmentUpdatedAction.
 */
package com.mibetro.corrigonet.ui.wo.equipment;

import android.content.Intent;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.edit.SimpleResultHandler;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.mibetro.corrigonet.wo.equipment.EquipmentOnlineDataObject;
import com.mibetro.corrigonet.wo.equipment.EquipmentOnlineListMessage;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen displays online list of available equipments plus markers for unknown, new
 * and non-related equipment.
 */
public class EquipmentOnlineListActivity extends BaseListActivity<EquipmentOnlineDataObject, EquipmentOnlineListActivity.DataSource, SimpleOnlineListDataHolder<EquipmentOnlineDataObject>> {

  @Override
  protected StaticTitleProvider getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.WoEquipment_ScrTitle_SelectEWO);
  }

  @Override
  protected void onClick(EquipmentOnlineDataObject equipment) {
    // The last branch takes every record that is neither known nor not-related.
    if (equipment.isKnown()) {
      // Show attributes for selected
      EquipmentAttributesActivity.show(this, getDataSource().getWoId(), equipment, getDataSource().isHistoricalView(), getDataSource().isWoReadOnly());
    } else if (equipment.isNotRelated()) {
      // Assign selected
      getContext().getWorkOrderManager().saveNewEquipment(getDataSource().getWoId(), WOEquipment.Type.NOT_RELATED);
      // Saves on the calling thread and finishes with OK, with no background task and no follow-up
      // navigation action.
      finishWithOK();
    } else {
      // Show screen to enter text
      EditLongTextActivity.TextConfig config = new EditLongTextActivity.TextConfig.Builder()
          .setTitle(LS.fromResId(equipment.getType().getValueResId()))
          .setPositiveButtonKind(PositiveButtonKind.Save)
          .setHandler(new NewCommentHandler(getDataSource().getWoId(), equipment.getType()))
          .setMaxLength(WOEquipment.MAX_COMMENT_LENGTH)
          .setDescription(getString(R.string.WoEquipment_Value_CommentDescription))
          .build();
      // The entered text is delivered to the NewCommentHandler placed in the config.
      EditLongTextActivity.showEditScreen(this, config, CommonRequestCodes.START_ACTIVITY_FAKE_REQUEST_CODE);
    }
  }

  @Override
  protected DataSource createDataSource(Intent intent) {
    return new DataSource(intent);
  }

  /**
   * A parcelable handler stored in the text editor's config. It carries the work order id and the
   * equipment type so it can save the entered text once editing ends.
   */
  public static class NewCommentHandler extends SimpleResultHandler<String> {

    private final StorageId _woId;
    private final WOEquipment.Type _type;

    public NewCommentHandler(StorageId woId, WOEquipment.Type type) {
      _woId = woId;
      _type = type;
    }

    /**
     * Reads the parent's state first, then the id and the type, matching the order in
     * writeToParcel.
     */
    public NewCommentHandler(ParcelReader in) {
      super(in);
      _woId = (StorageId) in.readSerializable();
      _type = (WOEquipment.Type) in.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
      super.writeToParcel(dest);
      dest.writeSerializable(_woId);
      dest.writeSerializable(_type);
    }

    @Override
    public void handleResult(BaseActivity activity, String result) {
      WorkOrderManager woManager = activity.getContext().getWorkOrderManager();
      // The entered text is stored under the type that was chosen in the list.
      woManager.saveNewEquipment(_woId, _type, result);
      // Get back to WO screen
      activity.finishWithResultAction(new AfterEquipmentUpdatedAction(_woId));
    }
  }

  /**
   * Data source loading the equipments available for the WO from server side.
   */
  public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<EquipmentOnlineDataObject, SimpleOnlineListMessage<EquipmentOnlineDataObject>> {

    /**
     * Loader for the work order; the list request and the not-related check both depend on its
     * data.
     */
    private final WODataSource _woDataSource;

    public DataSource(Intent intent) {
      _woDataSource = new WODataSource(intent);
    }

    private DataSource(ParcelReader in) {
      super(in);
      _woDataSource = (WODataSource) in.readMibetroParcelable();
    }

    @Override
    protected void loadDataBeforeList(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
      // The work order must be loaded before the list, because createMessage reads its server id
      // and onHandleResponse reads its equipment.
      super.loadDataBeforeList(forceRefresh, loadingContext);
      //This data source will be needed before list is loaded completely
      loadingContext.loadDataSource(_woDataSource, forceRefresh);
    }

    @Override
    protected SimpleOnlineListMessage<EquipmentOnlineDataObject> createMessage() {
      // Construct message using WO ID
      return new EquipmentOnlineListMessage(_woDataSource.getWorkOrder().getServerId());
    }

    @Override
    protected void onHandleResponse(SimpleOnlineListDataHolder<EquipmentOnlineDataObject> newDataHolder,
                                    SimpleOnlineListDataHolder<EquipmentOnlineDataObject> oldDataHolder, BaseContext context,
                                    SimpleOnlineListMessage<EquipmentOnlineDataObject> message) {
      super.onHandleResponse(newDataHolder, oldDataHolder, context, message);
      // "Not related" marker is offered only while the WO has no equipment.
      int showNotRelated = _woDataSource.getWorkOrder().getNonDeletedEquipments().size() == 0 ? 1 : 0;
      // Add unknown/new/not related markers to the list.
      List<EquipmentOnlineDataObject> records = newDataHolder.getRecords();
      records.add(EquipmentOnlineDataObject.createFromType(WOEquipment.Type.UNKNOWN, context));
      records.add(EquipmentOnlineDataObject.createFromType(WOEquipment.Type.NEW, context));
      if (showNotRelated != 0) {
        records.add(EquipmentOnlineDataObject.createFromType(WOEquipment.Type.NOT_RELATED, context));
      }
      // Sorts in place after the extra entries are added, so they are sorted too. Records
      // referenced by work orders come first, and within each group records are ordered by type.
      // Example: if lhs is referenced and rhs is not, the result is -1, so lhs comes first.
      Collections.sort(records, new Comparator<EquipmentOnlineDataObject>() {
        @Override
        public int compare(EquipmentOnlineDataObject lhs, EquipmentOnlineDataObject rhs) {
          return lhs.isReferencedByWOs() == rhs.isReferencedByWOs()
              ? lhs.getType().compareTo(rhs.getType())
              : rhs.isReferencedByWOs() ? 1 : -1;
        }
      });
    }

    public StorageId getWoId() {
      return _woDataSource.getWoId();
    }

    public boolean isHistoricalView() {
      return _woDataSource.isHistoricalView();
    }
    
    /**
     * Read from the work order's data holder, so it is meaningful only after the work order has
     * loaded.
     */
    public boolean isWoReadOnly() {
      return _woDataSource.getDataHolder().isWoReadOnly();
    }

    @Override
    protected void writeToParcelBeforeFilter(ParcelWriter dest) {
      super.writeToParcelBeforeFilter(dest);
      dest.writeMibetroParcelable(_woDataSource);
    }
  }
}
