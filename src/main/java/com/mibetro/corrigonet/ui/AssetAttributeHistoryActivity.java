/*
 * Lists the history of one asset attribute's value. The current value is pinned as a header row,
 * and a menu item opens the add or edit screen. The AssetAttributeHandler comes from the intent; a
 * DataSource built with it creates an AssetAttributeHistoryMessage that requests entries by asset
 * id and descriptor id. The activity saves and restores its handler with the screen state. It
 * replaces the handler with the edit screen's result, so later header rows and menu labels read
 * the saved value.
 */
package com.mibetro.corrigonet.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.customfields.CfTools;

public class AssetAttributeHistoryActivity extends BaseFilteredListActivity<AssetAttributeHistoricalValue,
        AssetAttributeHistoryActivity.DataSource,
        SimpleOnlineListDataHolder<AssetAttributeHistoricalValue>> {
    /**
     * Key used both for the intent extra and for the saved-state entry that holds the parceled
     * handler.
     */
    public static final String INTENT_ASSET_ATTRIBUTE_EDIT_HANDLER = "editHandler";
    /**
     * If the extra is missing, the value defaults to false, meaning the attribute is editable.
     */
    public static final String INTENT_IS_ATTRIBUTE_READ_ONLY = "isReadOnly";

    private AssetAttributeHandler _editHandler;
    private boolean _isReadOnly;

    private MenuItem _menuItemEditCustomField;

    @Override
    protected DataSource createDataSource(Intent intent) {
        // The data source keeps the handler passed here. Later assignments to this activity's
        // _editHandler field do not update the handler the data source uses for requests.
        final AssetAttributeHandler editHandler = (AssetAttributeHandler) IntentHelper.getParcelableExtra(intent, INTENT_ASSET_ATTRIBUTE_EDIT_HANDLER);
        return new DataSource(editHandler);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _isReadOnly = getIntent().getBooleanExtra(INTENT_IS_ATTRIBUTE_READ_ONLY, false);
        _editHandler = (AssetAttributeHandler) IntentHelper.getParcelableExtra(intent, INTENT_ASSET_ATTRIBUTE_EDIT_HANDLER);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // The title is the asset name followed by ": " and the field's display name, for example
        // "Pump 3: Serial number".
        return StaticTitleProvider.fromLS(LS.concat(
                LS.fromString(_editHandler.getParentName() + ": "),
                _editHandler.getMetaData().getDisplayableName()));
    }

    @Override
    protected void saveDataState(BundleWriter writer) {
        super.saveDataState(writer);
        writer.putMibetroParcelable(INTENT_ASSET_ATTRIBUTE_EDIT_HANDLER, _editHandler);
    }

    @Override
    protected void restoreDataState(BundleReader reader) {
        super.restoreDataState(reader);
        _editHandler = (AssetAttributeHandler)reader.getMibetroParcelable(INTENT_ASSET_ATTRIBUTE_EDIT_HANDLER);
    }

    @Override
    protected AssetAttributeHistoricalValue getAlwaysHeaderItem() {
        // The pinned first row is built from the handler's current value with FAKE_CURRENT_DATE as
        // its date, so fillItemView shows the "current" label instead of a date.
        return AssetAttributeHistoricalValue.createCurrentValue(_editHandler.getValue());
    }

    @Override
    public void fillItemView(View reusableView, AssetAttributeHistoricalValue dataHolder) {
        final DefaultFieldLayout assetField = (DefaultFieldLayout) reusableView;
        assetField.setArrow(false);
        assetField.setGravity(Gravity.RIGHT);

        final String value = dataHolder.getValue();
        // The sentinel date is shown as the current-date string resource. Every other date is
        // formatted by DateTools.
        final String date = getString(dataHolder.getDate() == AssetAttributeHistoricalValue.FAKE_CURRENT_DATE
                ? LS.fromResId(R.string.Wo_CellValue_CurrentDate)
                : DateTools.formatDate(dataHolder.getDate()));

        // The value goes in the label slot and the date in the value slot. CfTools renders the raw
        // value according to the field's data type.
        assetField.setLabel(CfTools.getDisplayableValue(value, _editHandler.getMetaData().getDataType()));
        assetField.setValue(date);
    }

    /**
     * Rows have no click action.
     */
    @Override
    protected void onClick(AssetAttributeHistoricalValue record) {
    }

    private boolean isReadOnly() {
        return _isReadOnly;
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addRefreshMenuItem();
        // The item is created with the Edit title and icon. onPrepareOptionsMenu switches it to
        // Add whenever the value is empty.
        _menuItemEditCustomField = menuBuilder.add(R.string.Wo_Btn_EditCustomField, R.drawable.ic_menu_edit, true,
                new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity)
                {
                _editHandler.showAddOrEditScreen(activity);
                }
        });
    }

    @Override
    protected void onPrepareOptionsMenu(SimpleOnlineListDataHolder<AssetAttributeHistoricalValue> dataSource) {
        super.onPrepareOptionsMenu(dataSource);
        // In read-only mode the item is hidden, but its title and icon are still updated below.
        _menuItemEditCustomField.setVisible(!isReadOnly());

        final boolean showAsAdd = _editHandler.isValueEmpty();
        _menuItemEditCustomField.setTitle(showAsAdd ? R.string.Wo_Btn_AddCustomField : R.string.Wo_Btn_EditCustomField);
        _menuItemEditCustomField.setIcon(showAsAdd ? R.drawable.ic_menu_add : R.drawable.ic_menu_edit);
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == AssetAttributeHandler.REQUEST_CODE) {
            // Takes the updated handler from the "resultHandler" extra of the edit screen's
            // result, so the header row and menu reflect the saved value.
            _editHandler = (AssetAttributeHandler) IntentHelper.getParcelableExtra(data, "resultHandler");
        }
    }

    /**
     * Builds the "ah" request, whose response items are parsed as AssetAttributeHistoricalValue.
     */
    static class AssetAttributeHistoryMessage extends SimpleOnlineListMessage<AssetAttributeHistoricalValue> {
        private final AssetAttributeHandler _editHandler;

        AssetAttributeHistoryMessage(AssetAttributeHandler editHandler)
            {
            super("ah", AssetAttributeHistoricalValue.class, "ai");
            _editHandler = editHandler;
            }

        @Override
        public void fillRequest(XmlRequest request)
            {
            super.fillRequest(request);
            // The asset id goes in the "id" attribute and the field's descriptor id in the "xa"
            // attribute.
            request.attribute("id", _editHandler.getAssetId());
            request.attribute("xa", _editHandler.getMetaData().getDescriptorId());
            }
    }

    public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<AssetAttributeHistoricalValue, AssetAttributeHistoryMessage> {
        private AssetAttributeHandler _editHandler;

        public DataSource(AssetAttributeHandler editHandler) {
            _editHandler = editHandler;
        }

        /**
         * Reads the base-class state, then the handler, matching the order in
         * writeToParcelBeforeFilter.
         */
        private DataSource(ParcelReader in) {
            super(in);
            _editHandler = (AssetAttributeHandler)in.readMibetroParcelable();
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeMibetroParcelable(_editHandler);
        }

        @Override
        protected AssetAttributeHistoryMessage createMessage() {
            return new AssetAttributeHistoryMessage(_editHandler);
        }
    }
}
