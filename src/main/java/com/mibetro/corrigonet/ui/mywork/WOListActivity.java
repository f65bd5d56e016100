/*
 * Shows a filtered list of work orders for one category of the user's work. Subclasses build the
 * category data from the launching intent and choose which text values each row shows. The
 * activity wraps that category data in a DataSource. The data source queries work orders through
 * the category's query builder with the active UI filters, pairs each order with its priority and
 * subtype, and stores the rows in a DataHolder that also carries category data. The title shows
 * the category caption, plus the record count once data has loaded. Tapping a row opens that work
 * order's details.
 */
package com.mibetro.corrigonet.ui.mywork;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseDbListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.SubType;
import com.mibetro.corrigonet.ui.onlinewo.FindWoListModel;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.WOListMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.mywork.MyWorkWoCategoryData;
import com.mibetro.corrigonet.wo.mywork.MyWorkWoCategoryQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class WOListActivity<CategoryDataT extends MyWorkWoCategoryData> extends BaseFilteredListActivity<WOListActivity.ListWOData, WOListActivity.DataSource<CategoryDataT>, WOListActivity.DataHolder<CategoryDataT>> {

    private static final int MAX_PREVIEW_LENGTH = 150;

    /**
     * Set in init from the intent, and read by createDataSource and the title provider, so both
     * depend on init having run first.
     */
    private CategoryDataT _createCategoryData;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _createCategoryData = createCategoryData(intent);
    }

    @Override
    protected final DataSource<CategoryDataT> createDataSource(Intent intent) {
        return new DataSource<CategoryDataT>(_createCategoryData);
    }

    /**
     * Subclasses build the category data from the launching intent; its caption, UI filters and
     * query builder drive the title, the filter set and the loaded records.
     */
    protected abstract CategoryDataT createCategoryData(Intent intent);

    @Override
    protected TitleProvider<DataHolder<CategoryDataT>> getTitleProvider() {
        return new SimpleTitleProvider<DataHolder<CategoryDataT>>() {
            @Override
            protected LS getSimpleScreenTitle() {
                return _createCategoryData.getCaption();
            }

            @Override
            protected LS getSimpleScreenTitle(DataHolder<CategoryDataT> dataHolder) {
                // After loading, the title is formatted from the holder's category caption and its
                // record count, for example a caption plus 12 when twelve work orders matched.
                return LS.fromResId(R.string.Wo_ScrTitle_WOList_2, dataHolder.getCategoryData().getCaption(), dataHolder.getRecords().size());
            }
        };
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.wo_list_item, null);
    }

    @Override
    public void fillItemView(View reusableView, ListWOData woData) {
        // The first three values fill the three single-line views in order, and a view whose value
        // is an empty string is hidden; views past the end of the value list are not touched here.
        TextView first,second,third;
        TextView fourth;
        first = (TextView)reusableView.findViewById(R.id.wo_list_item_first);
        second = (TextView)reusableView.findViewById(R.id.wo_list_item_second);
        third = (TextView)reusableView.findViewById(R.id.wo_list_item_third);
        fourth = (TextView)reusableView.findViewById(R.id.wo_list_item_fourth);
        List<CharSequence> uiValues = getUiValues(woData);
        TextView[] views = {first, second, third};
        int length = Math.min(uiValues.size(), views.length);
        for (int i=0; i<length; ++i) {
            CharSequence uiValue = uiValues.get(i);
            views[i].setText(uiValue);
            views[i].setVisibility(Tools.isEmpty(uiValue.toString()) ? View.GONE : View.VISIBLE);
        }

        // values beyond the fixed fields are joined into the multi-line field
        if (uiValues.size() > views.length) {
            // With five values, the fourth and fifth are joined as "A; B" and shortened against
            // MAX_PREVIEW_LENGTH before going into the fourth view; with three or fewer values the
            // fourth view is not set.
            List<CharSequence> restOfFields = uiValues.subList(views.length, uiValues.size());
            String descriptionValue = StringTools.truncateStringSmart(TextUtils.join("; ", restOfFields).toString(), MAX_PREVIEW_LENGTH);
            fourth.setText(descriptionValue);
        }
    }

    /**
     * Values are in display order: the first three go to the fixed fields and any further ones are
     * merged into the fourth field.
     */
    protected abstract List<CharSequence> getUiValues(ListWOData woData);

    @Override
    protected void onClick(ListWOData woData) {
        // The details screen is opened by the work order's local storage id.
        WODetailsActivity.show(this, StorageId.fromLocalId(woData.wo.getLocalId()));
    }

    /**
     * One list row: a work order with the priority and subtype looked up for it in bulk when the
     * list is loaded.
     */
    static class ListWOData {
        public final WorkOrder wo;
        public final Priority priority;
        public final SubType subType;

        ListWOData(WorkOrder wo, Priority priority, SubType subType) {
            this.wo = wo;
            this.priority = priority;
            this.subType = subType;
        }
    }

    /**
     * Parcelable data source bound to one category; the reading constructor and
     * writeToParcelBeforeFilter must keep the same order, with superclass state first and the
     * category data after it.
     */
    public static class DataSource<CategoryDataT extends MyWorkWoCategoryData> extends BaseDbListDataSource<ListWOData, DataHolder<CategoryDataT>> {

        private final CategoryDataT _categoryData;

        private DataSource(ParcelReader in) {
            super(in);
            _categoryData = in.readMibetroParcelable();
        }

        DataSource(CategoryDataT categoryData) {
            _categoryData = categoryData;
        }

        @Override
        protected DataFiltersContainer<DbFilterGenerator> createUiFilters() {
            return new DataFiltersContainer<DbFilterGenerator>(_categoryData.getUiFilters());
        }

        public CategoryDataT getCategoryData() {
            return _categoryData;
        }

        @Override
        protected DataHolder<CategoryDataT> loadDataList(DataHolder<CategoryDataT> oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // A forced refresh first sends a WOListMessage through the loading context's online
            // channel, then runs the query as usual.
            if (forceRefresh) {
                loadingContext.sendMessageOnline(new WOListMessage());
            }

            MyWorkWoCategoryQueryBuilder queryBuilder = _categoryData.getCategoryQueryBuilder(loadingContext);
            queryBuilder.setUiFilters(getUiFilters().getAllActiveFilters());
            List<WorkOrder> woList = queryBuilder.getWorkOrders();

	        // The priority and subtype arrays are indexed in parallel with woList, so the loop
	        // below expects each to hold at least woList.size() entries in the same order.
	        Priority[] priorities = loadingContext.getStaticData().queryPrioritiesForWOList(woList);

	        SubType[] subTypes = loadingContext.getStaticData().queryWoSubTypesForWOList(woList);
            ArrayList<ListWOData> woDataList = new ArrayList<ListWOData>(woList.size());

            for (int i=0; i<woList.size(); ++i) {
                woDataList.add(new ListWOData(woList.get(i), priorities[i], subTypes[i]));
            }

            // The new holder is derived from the old one by createDataHolder, and its records are
            // then replaced with the freshly built rows.
            DataHolder<CategoryDataT> newDataHolder = createDataHolder(oldDataHolder);
            newDataHolder.setRecords(woDataList);
            return newDataHolder;
        }

        @Override
        protected DataHolder<CategoryDataT> createEmptyDataHolder() {
            // The empty holder shares the data source's category data instance, while the copy
            // constructor below gives each copy its own clone.
            return new DataHolder<CategoryDataT>(_categoryData);
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeMibetroParcelable(_categoryData);
        }
    }

    /**
     * List holder that also carries the category data, so the title provider can read the caption
     * from the loaded data.
     */
    public static class DataHolder<CategoryDataT extends MyWorkWoCategoryData> extends NonParcelableListDataHolder<WOListActivity.ListWOData> {

        private final CategoryDataT _categoryData;

        protected DataHolder(CategoryDataT categoryData) {
            _categoryData = categoryData;
        }

        protected DataHolder(DataHolder<CategoryDataT> dataHolder) {
            super(dataHolder);
            // Cloning through a parcel round trip keeps the copy's category data separate from the
            // source holder's.
            _categoryData = SerializationUtils.cloneViaParcel(dataHolder._categoryData);
        }

        public CategoryDataT getCategoryData() {
            return _categoryData;
        }
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        menuBuilder.addRefreshMenuItem();
    }

    @Override
    public boolean onSearchRequestedImpl() {
        // With find-work-order permission, search opens the first screen of the online find flow
        // and reports false; otherwise it falls back to the standard onSearchRequested.
        if (getContext().getSession().hasFindWoPermission()) {
            new FindWoListModel().showFirstActivity(this);
            return false;
        }
        return super.onSearchRequested();
    }
}
