/*
 * Lists the equipment entries of one work order and opens the chosen one on tap. The base list
 * activity's DataSource supplies the work-order holder, and loadDataListImpl takes the list
 * straight from that work order. fillItemView renders each entry as a label with an arrow. onClick
 * passes the entry to EquipmentNavigationHelper together with the work order's storage id and the
 * historical and read-only flags taken from the loaded data holder. The add-equipment menu item is
 * hidden for read-only work orders.
 */
package com.mibetro.corrigonet.ui.wo.equipment;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

import java.util.List;

public class WOEquipmentsActivity extends BaseListActivity<WOEquipment, WOEquipmentsActivity.DataSource, NonParcelableListWithWODataHolder<WOEquipment>> {

    private StorageId _woStorageId;
    private boolean _isHistorical;

    private MenuItem _addEquipmentMenuItem;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woStorageId = IntentHelper.getWoId(intent);
        _isHistorical = IntentHelper.getHistoricalView(intent);
    }

    @Override
    protected TitleProvider<IDataHolder> getTitleProvider() {
        final LS title = LS.fromResId(R.string.WoEquipment_ScrTitle_EquipmentWorkedOn);
        return StaticTitleProvider.fromLSWithHistoricalSubtitle(title, _isHistorical);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public void fillItemView(View reusableView, WOEquipment listItem) {
        final DefaultFieldLayout field = (DefaultFieldLayout)reusableView;
        field.applyLabelOnlyStyle();
        // The comment is appended only when the entry is not known and the comment is not empty.
        // For example, an unknown entry named "Pump" with the comment "leaks" shows "Pump :
        // leaks", while a known entry shows just "Pump".
        final String s = (listItem.isKnown() || Tools.isEmpty(listItem.getComment()) ? "" : " : " + listItem.getComment());
        field.setLabel(getString(listItem.getDisplayableName()) + s);
        field.setArrow(true);
    }

    @Override
    protected void onClick(WOEquipment equipment) {
        // The work-order id and flags come from the loaded data holder, not from the fields read
        // in init.
        EquipmentNavigationHelper.navigateToEquipment(this, getDataHolder().getWorkOrder().getStorageId(), equipment,
                getDataHolder().isHistoricalView(), getDataHolder().isWoReadOnly());
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addRefreshMenuItem();
        _addEquipmentMenuItem = menuBuilder.addNewWoEquipment(_woStorageId);
    }

    @Override
    protected void onPrepareOptionsMenu(NonParcelableListWithWODataHolder<WOEquipment> dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        // Visibility follows the read-only flag of the data holder passed in. The item is assigned
        // in onCreateOptionsMenu, which must have run first.
        _addEquipmentMenuItem.setVisible(!dataHolder.isWoReadOnly());
    }

    static class DataSource extends NonParcelableListWithWODataSource<WOEquipment> {

        public DataSource(ParcelReader in) {
            super(in);
        }

        public DataSource(Intent intent) {
            super(intent);
        }

        @Override
        protected List<WOEquipment> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext, WODataHolder woDataHolder) throws Exception {
            // Returns the work order's own list from getNonDeletedEquipments, so the list shows
            // whatever that method leaves in.
            return woDataHolder.getWorkOrder().getNonDeletedEquipments();
        }
    }
}
