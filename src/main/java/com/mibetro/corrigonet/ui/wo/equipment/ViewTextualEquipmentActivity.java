/*
 * Shows the free-text comment of one work-order equipment entry and lets the user edit or delete
 * it. showScreen packs the work-order id, the historical and read-only flags, the equipment id and
 * the equipment type into the intent. init reads them back, and the nested DataSource reads the
 * equipment id again from the same intent to load that entry through a WOChildDataSource. onFillUI
 * copies the loaded comment into the text view. The edit item opens a long-text editor whose
 * EditCommentHandler saves the new text, and the delete item runs DeleteCommentHandler. Both
 * handlers hold only storage ids and write them to parcels, so they look the equipment up again
 * when they run.
 */
package com.mibetro.corrigonet.ui.wo.equipment;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.edit.SimpleResultHandler;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.AbstractDataSourceWithWO;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.ui.wo.WOChildDataSource;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

public class ViewTextualEquipmentActivity extends ActivityWithDataSource<ViewTextualEquipmentActivity.DataSource, ViewTextualEquipmentActivity.DataHolder> {

    /**
     * Intent extra keys. DataSource's constructor reads INTENT_EQUIPMENT_ID from the same intent,
     * so both sides must keep using the same key.
     */
    private static final String INTENT_EQUIPMENT_ID = "equipmentId";
    private static final String INTENT_EQUIPMENT_TYPE = "equipmentType";

    private TextView _textView;
    private StorageId _woId;
    private boolean _isHistorical;
    private StorageId _equipmentId;
    private WOEquipment.Type _equipmentType;

    /**
     * These are null until onCreateOptionsMenu assigns them, and onPrepareOptionsMenu calls
     * setVisible on all three, so the create step must have run first.
     */
    private MenuItem _newEquipmentMenuItem;
    private MenuItem _editEquipmentMenuItem;
    private MenuItem _deleteEquipmentMenuItem;

    /**
     * The ids and the type go in as Serializable extras, which is why init and DataSource read
     * them back with getSerializableExtra and a cast. startActivity is used without a request
     * code, so no result comes back to the caller.
     */
    public static void showScreen(
            Activity activity,
            StorageId woId,
            StorageId equipmentId,
            WOEquipment.Type equipmentType,
            boolean isHistoricalView,
            boolean isReadOnly) {
        final Intent intent = new Intent(activity, ViewTextualEquipmentActivity.class);
        IntentHelper.putWoId(intent, woId);
        IntentHelper.putHistoricalView(intent, isHistoricalView);
        IntentHelper.putReadOnly(intent, isReadOnly);
        intent.putExtra(INTENT_EQUIPMENT_ID, equipmentId);
        intent.putExtra(INTENT_EQUIPMENT_TYPE, equipmentType);
        activity.startActivity(intent);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woId = IntentHelper.getWoId(intent);
        _isHistorical = IntentHelper.getHistoricalView(intent);
        // The type must be present, because getTitleProvider calls getValueResId on it with no
        // null check.
        _equipmentType = (WOEquipment.Type)intent.getSerializableExtra(INTENT_EQUIPMENT_TYPE);
        _equipmentId = (StorageId) intent.getSerializableExtra(INTENT_EQUIPMENT_ID);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    protected TitleProvider<IDataHolder> getTitleProvider() {
        // The title is the equipment type's display string, with the historical subtitle added
        // when _isHistorical is set.
        final LS title = LS.fromResId(_equipmentType.getValueResId());
        return StaticTitleProvider.fromLSWithHistoricalSubtitle(title, _isHistorical);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_equipment);
        _textView = (TextView) findViewById(R.id.comment);
    }

    @Override
    protected void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        // The child holder returns the stored child, which is cast to WOEquipment. The comment is
        // passed to the view unchanged.
        final String comment = ((WOEquipment)dataHolder.getWoEquipmentDataHolder().getChild()).getComment();
        _textView.setText(comment);
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        _newEquipmentMenuItem = menuBuilder.addNewWoEquipment(_woId);

        // Builds the editor from the equipment as currently loaded. The title is the type's name,
        // the start value is the current comment, and input is capped at
        // WOEquipment.MAX_COMMENT_LENGTH. The handler keeps only the storage id, so it re-reads
        // the equipment when the result arrives.
        _editEquipmentMenuItem = menuBuilder.add(R.string.Cmn_Btn_Edit, R.drawable.ic_menu_edit, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                final WOEquipment equipment = (WOEquipment)getDataHolder().getWoEquipmentDataHolder().getChild();
                final EditLongTextActivity.TextConfig textConfig = new EditLongTextActivity.TextConfig.Builder()
                        .setTitle(LS.fromResId(equipment.getType().getValueResId()))
                        .setPositiveButtonKind(PositiveButtonKind.Save)
                        .setHandler(new EditCommentHandler(equipment.getStorageId()))
                        .setMaxLength(WOEquipment.MAX_COMMENT_LENGTH)
                        .setStartValue(equipment.getComment())
                        .setDescription(activity.getString(R.string.WoEquipment_Value_CommentDescription))
                        .build();
                EditLongTextActivity.showEditScreen(activity, textConfig, CommonRequestCodes.START_ACTIVITY_FAKE_REQUEST_CODE);
            }
        });

        _deleteEquipmentMenuItem = menuBuilder.add(R.string.WoEquipment_Btn_DeleteEWO, R.drawable.ic_menu_delete, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                // Deletion happens directly inside showUI, with no confirmation step in this code.
                new DeleteCommentHandler(_woId, _equipmentId).showUI(ViewTextualEquipmentActivity.this);
            }
        });
    }

    @Override
    protected void onPrepareOptionsMenu(DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        // All three items are hidden while the work order is read-only. This reads getDataHolder()
        // rather than the dataHolder parameter.
        _newEquipmentMenuItem.setVisible(!getDataHolder().isWoReadOnly());
        _editEquipmentMenuItem.setVisible(!getDataHolder().isWoReadOnly());
        _deleteEquipmentMenuItem.setVisible(!getDataHolder().isWoReadOnly());
    }

    /**
     * Loads the work order through the base class and this single equipment entry through a child
     * data source. ReLoadAfterRestore makes it load again after a restore instead of trusting
     * saved state.
     */
    public static class DataSource extends AbstractDataSourceWithWO<DataHolder> {
        private final WOChildDataSource<WOEquipment> _woEquipmentDataSource;

        public DataSource(Intent intent) {
            super(PersistIsLoadedState.ReLoadAfterRestore, intent);

            final StorageId equipmentId = (StorageId)intent.getSerializableExtra(ViewTextualEquipmentActivity.INTENT_EQUIPMENT_ID);
            _woEquipmentDataSource = new WOChildDataSource<WOEquipment>(equipmentId, WOEquipment.class);
        }

        /**
         * Must read in the same order that writeToParcel writes: base state first, then the child
         * data source.
         */
        protected DataSource(ParcelReader in) {
            super(in);
            _woEquipmentDataSource = (WOChildDataSource<WOEquipment>) in.readMibetroParcelable();
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        /**
         * Loads the child source through the loading context, honouring forceRefresh. Its holder
         * is then referenced from the new DataHolder, so onFillUI and the edit action reach the
         * equipment through getWoEquipmentDataHolder.
         */
        @Override
        protected DataHolder loadDataImplImpl(DataHolder newDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            loadingContext.loadDataSource(_woEquipmentDataSource, forceRefresh);
            newDataHolder._woEquipmentDataHolder = _woEquipmentDataSource.getDataHolder();
            return newDataHolder;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_woEquipmentDataSource);
        }
    }

    public static class DataHolder extends AbstractDataHolderWithWO {

        private WOChildDataSource.DataHolder<WOEquipment> _woEquipmentDataHolder;

        public DataHolder() {
        }

        /**
         * This is a shallow copy: both holders share the same child holder reference.
         */
        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
            _woEquipmentDataHolder = dataHolder._woEquipmentDataHolder;
        }

        /**
         * The child holder is not read from the parcel, so it stays null until the next load fills
         * it.
         */
        public DataHolder(ParcelReader in) {
            super(in);
        }

        public WOChildDataSource.DataHolder<WOEquipment> getWoEquipmentDataHolder() {
            return _woEquipmentDataHolder;
        }
    }

    public static class DeleteCommentHandler extends SimpleDelegatedUIAction<BaseActivity> {

        private final StorageId _woId;
        private final StorageId _equipmentId;

        public DeleteCommentHandler(StorageId woId, StorageId equipmentId) {
            _woId = woId;
            _equipmentId = equipmentId;
        }

        public DeleteCommentHandler(ParcelReader in) {
            super(in);
            // The read order matches writeToParcel: work-order id first, then equipment id.
            _woId = (StorageId) in.readSerializable();
            _equipmentId = (StorageId) in.readSerializable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(_woId);
            dest.writeSerializable(_equipmentId);
        }

        @Override
        public void showUI(BaseActivity parent) {
            // Deletes the equipment by its id, then finishes the parent activity. It passes an
            // AfterEquipmentUpdatedAction carrying the work-order id.
            final WorkOrderManager woManager = parent.getContext().getWorkOrderManager();
            woManager.deleteEquipment(_equipmentId);
            parent.finishWithResultAction(new AfterEquipmentUpdatedAction(_woId, true));
        }

    }

    public static class EditCommentHandler extends SimpleResultHandler<String> {

        private final StorageId _equipmentId;

        public EditCommentHandler(StorageId equipmentId) {
            _equipmentId = equipmentId;
        }

        public EditCommentHandler(ParcelReader in) {
            super(in);
            _equipmentId = (StorageId) in.readSerializable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(_equipmentId);
        }

        @Override
        public void handleResult(BaseActivity activity, String result) {
            final WorkOrderManager woManager = activity.getContext().getWorkOrderManager();
            // Fetches the stored equipment fresh by id instead of using the screen's copy. It then
            // sets the edited text, saves it as an UPDATE and finishes the given activity with OK.
            final WOEquipment woEquipment = woManager.getExistingWOChildByStorageId(_equipmentId, WOEquipment.class);
            woEquipment.setComment(result);
            woManager.saveEquipment(Operation.UPDATE, woEquipment);
            activity.finishWithOK();
        }
    }
}
