/*
 * Shows the choices of an AllPendingCustomerFilter as a list with each customer's work order
 * count, and returns the tapped entry to the caller. The filter arrives in the launching intent
 * under INTENT_FILTER. The activity reads it for its title, and DataSource reads it again to load
 * the choices. The sort order lives in DataHolder and starts as Name; a menu item flips it and
 * reloads, and DataSource takes the order from the previous holder and picks the matching
 * comparator.
 */
package com.mibetro.corrigonet.ui.filters.allpendingcustomer;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataSource;
import com.mibetro.corrigonet.R;

import java.util.Comparator;

public class AllPendingCustomersListActivity extends BaseListActivity<AllPendingCustomerFilter.CustomerInfo,
        AllPendingCustomersListActivity.DataSource, AllPendingCustomersListActivity.DataHolder> {

    public static final String INTENT_FILTER = "INTENT_FILTER";
    public static final String INTENT_SELECTED_ITEM = "INTENT_SELECTED_ITEM";
    /**
     * Also the default for each new DataHolder and for the first load, so these three stay in
     * step.
     */
    private static final SortBy INITIAL_SORT_ORDER = SortBy.Name;

    private AllPendingCustomerFilter _dataFilter;
    /**
     * Kept so that onPrepareOptionsMenu can relabel this item after each change of sort order.
     */
    private MenuItem _menuSortOrder;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // getTitleProvider dereferences this filter, so it relies on init having set it.
        _dataFilter = IntentHelper.getParcelableExtra(intent, INTENT_FILTER);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_dataFilter.getUiLabel());
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    protected void onClick(AllPendingCustomerFilter.CustomerInfo listItem) {
        // Ends with OK and the tapped entry, which UIAllPendingCustomerFilter.Editor reads back
        // from INTENT_SELECTED_ITEM.
        finishWithOK(IntentHelper.createWithExtra(INTENT_SELECTED_ITEM, listItem));
    }

    @Override
    public void fillItemView(View reusableView, AllPendingCustomerFilter.CustomerInfo listItem) {
        // The cast requires the item view to be a DefaultFieldLayout.
        DefaultFieldLayout fieldLayout = (DefaultFieldLayout) reusableView;
        fieldLayout.setLabelAndSmallValueWeights();
        fieldLayout.setLabel(listItem.getDisplayableName());
        fieldLayout.setValue(String.valueOf(listItem.woCount));
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        // The menu item offers the order that is not in use. While the list is sorted by Name, it
        // shows the WoCount title and icon.
        SortBy invertedSortOrder = INITIAL_SORT_ORDER.invert();
        _menuSortOrder = menuBuilder.add(invertedSortOrder.menuTitleId, invertedSortOrder.menuIconId, true,
                new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        onChangeSortOrder();
                    }
                });
    }

    @Override
    protected void onPrepareOptionsMenu(DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);

        SortBy invertedSortOrder = dataHolder.getSortOrder().invert();
        // Recomputed from the holder's current order, so after a switch to WoCount the item offers
        // Name again.
        _menuSortOrder.setIcon(invertedSortOrder.menuIconId).setTitle(invertedSortOrder.menuTitleId);
    }

    private void onChangeSortOrder() {
        // Flips the order in the current holder before reloading, because loadDataList reads the
        // order from the old holder.
        getDataSource().getDataHolder().invertSortOrder();
        loadDataAndUpdateUI();
    }

    public static class DataHolder extends NonParcelableListDataHolder<AllPendingCustomerFilter.CustomerInfo> {

        private SortBy _sortOrder = INITIAL_SORT_ORDER;

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
            // Copying the order is what keeps the chosen sort in a holder built from this one.
            _sortOrder = dataHolder._sortOrder;
        }

        public SortBy getSortOrder() {
            return _sortOrder;
        }

        public void invertSortOrder() {
            _sortOrder = _sortOrder.invert();
        }
    }

    static class DataSource extends NonParcelableListDataSource<AllPendingCustomerFilter.CustomerInfo, DataHolder> {

        private final AllPendingCustomerFilter _dataFilter;

        protected DataSource(ParcelReader in) {
            super(in);
            // Read after the base state, mirroring writeToParcel below; the two orders must stay
            // matched.
            _dataFilter = (AllPendingCustomerFilter) in.readMibetroParcelable();
        }

        public DataSource(Intent intent) {
            _dataFilter = IntentHelper.getParcelableExtra(intent, INTENT_FILTER);
            // Fails at construction with a clear message rather than at a null dereference in
            // loadDataList.
            if (_dataFilter == null)
                throw new IllegalStateException("Intent should contain data filter in INTENT_FILTER");
        }

        @Override
        protected DataHolder loadDataList(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // Loads the filter's data before its choices are read below.
            _dataFilter.loadData(forceRefresh, loadingContext);

            SortBy sortOrder;
            // No previous holder means this is the first load, which uses the initial Name order.
            if (oldDataHolder == null)
                sortOrder = INITIAL_SORT_ORDER;
            else
                sortOrder = oldDataHolder.getSortOrder();

            // Example: Name order sorts alphabetically with id 0 last, while WoCount order uses
            // the combined count-then-name comparator.
            Comparator<AllPendingCustomerFilter.CustomerInfo> comparator = SortBy.Name == sortOrder ?
                    new AllPendingCustomerFilter.NameComparator(loadingContext) :
                    AllPendingCustomerFilter.WoCountComparator.create(loadingContext);

            DataHolder newDataHolder = createDataHolder(oldDataHolder);
            newDataHolder.setRecords(_dataFilter.getChoices(comparator));
            return newDataHolder;
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_dataFilter);
        }
    }

    enum SortBy {
        Name(R.string.Wo_Btn_SortByName, R.drawable.ic_menu_sort_alphabetically),
        WoCount(R.string.Wo_Btn_SortByWorkOrdersCount, R.drawable.ic_action_sort_by_size);
        public final int menuTitleId;
        public final int menuIconId;

        SortBy(int menuTitleId, int menuIconId) {
            this.menuTitleId = menuTitleId;
            this.menuIconId = menuIconId;
        }

        SortBy invert() {
            // There are only two values, so inverting toggles between them: Name gives WoCount and
            // WoCount gives Name.
            return this == Name ? WoCount : Name;
        }
    }
}
