/*
 * Builds a customer filter over all pending work orders. DataSource loads the work orders, groups
 * them by customer id into CustomerInfo entries with per-customer counts, stores the overall
 * total, and sorts the entries by name. The filter's "All" entry (id ALL_ID) gets that total as
 * its count, and a selection becomes a database filter on "customerId". NameComparator and
 * WoCountComparator order entries for display, and both keep id 0 at the end. CustomerInfo writes
 * its count after the IdAndName fields so that the count survives parceling.
 */
package com.mibetro.corrigonet.ui.filters.allpendingcustomer;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.db.DbFilterByParentIdGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.filters.GenericDataFilterByParentId;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataSource;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.utils.CombinedComparator;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData;
import com.mibetro.corrigonet.wo.mywork.MyWorkWoCategoryQueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPendingCustomerFilter extends GenericDataFilterByParentId<AllPendingCustomerFilter.CustomerInfo,
        AllPendingCustomerFilter.DataSource, DbFilterGenerator> implements MibetroParcelable {

    /**
     * Id of the "All" entry, which is passed to the superclass as its empty item.
     */
    public static final int ALL_ID = -1;

    public AllPendingCustomerFilter() {
        super(LS.fromResId(R.string.Filter_Title_Customer),
                new CustomerInfo(ALL_ID, LS.fromResId(R.string.Cmn_Value_All)),
                new DataSource(),
                new DbFilterByParentIdGeneratorFactory("customerId"));
    }

    public AllPendingCustomerFilter(ParcelReader in) {
        super(in);
    }

    /**
     * Copies the total counted by DataSource.loadDataList into the "All" entry. For example,
     * customers with 2 and 1 pending work orders give "All" a count of 3.
     */
    @Override
    protected void prepareEmptyItem(CustomerInfo emptyItem, DataSource dataSource) {
        super.prepareEmptyItem(emptyItem, dataSource);
        emptyItem.woCount = dataSource.getDataHolder().getTotalWoCount();
    }

    @Override
    protected LS getCurrentSelectionUiTextImpl(CustomerInfo customerInfo) {
        return customerInfo.getDisplayableName();
    }

    @Override
    public UIFilter createUIFilter() {
        return new UIAllPendingCustomerFilter(this);
    }

    public static class DataHolder extends NonParcelableListDataHolder<CustomerInfo> {

        /**
         * Count of every pending work order loaded, including those without a customer. It is set
         * only by DataSource.loadDataList.
         */
        private int _totalWoCount;

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        public int getTotalWoCount() {
            return _totalWoCount;
        }

        public void setTotalWoCount(int totalWoCount) {
            _totalWoCount = totalWoCount;
        }
    }

    static class DataSource extends NonParcelableListDataSource<CustomerInfo, DataHolder> {
        public DataSource() {
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder loadDataList(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // Starts from a holder derived from the previous one, then replaces its total and
            // records below.
            DataHolder newDataHolder = createDataHolder(oldDataHolder);
            MyWorkWoCategoryQueryBuilder queryBuilder = new MyWorkAllPendingCategoryData().getCategoryQueryBuilder(loadingContext);
            List<WorkOrder> allPendingWorkOrders = queryBuilder.getWorkOrders();

            Map<Integer, CustomerInfo> customers = new HashMap<Integer, CustomerInfo>();
            // The total is the raw work order count, so it equals the sum of the woCount values
            // built in the loop.
            newDataHolder.setTotalWoCount(allPendingWorkOrders.size());
            for (WorkOrder workOrder : allPendingWorkOrders) {
                int customerId = workOrder.getCustomerId();
                CustomerInfo customerInfo = customers.get(customerId);
                if (customerInfo == null) {
                    LS ls;
                    // Positive ids take the work order's customer name. A zero or negative id gets
                    // one entry per id, labelled with the without-customer resource string.
                    if (customerId > 0) {
                        ls = LS.fromString(workOrder.getCustomerName());
                    } else {
                        ls = LS.fromResId(R.string.Wo_CellTitle_WorkOrdersWithoutCustomer);
                    }
                    customerInfo = new CustomerInfo(customerId, ls);
                    customers.put(customerId, customerInfo);
                }
                // Example: customer ids 5, 5, 0 give entries {5: 2, 0: 1} and a total of 3.
                customerInfo.woCount++;
            }

            List<CustomerInfo> sortedCustomers = new ArrayList<CustomerInfo>(customers.values());
            // NameComparator puts id 0 last, so the example above lists customer 5 first and then
            // the without-customer entry.
            Collections.sort(sortedCustomers, new AllPendingCustomerFilter.NameComparator(loadingContext));
            newDataHolder.setRecords(sortedCustomers);
            return newDataHolder;
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    public static class CustomerInfo extends IdAndName {
        /**
         * Starts at 0 and is incremented once per work order in loadDataList; it is public so the
         * loader, the comparators and the list activity use it directly.
         */
        public int woCount = 0;

        public CustomerInfo(int id, LS name) {
            super(id, name);
        }

        public CustomerInfo(ParcelReader in) {
            super(in);
            // Read after the base fields in the same order writeToParcel writes them. Changing one
            // order without the other would restore entries with wrong values.
            woCount = in.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(woCount);
        }
    }

    public static class NameComparator implements Comparator<CustomerInfo> {
        /**
         * Used to turn each display name into text, so names are compared as shown and without
         * regard to case.
         */
        private BaseContext _context;

        public NameComparator(BaseContext context) {
            _context = context;
        }

        // Entries with id 0 are always placed last.
        @Override
        public int compare(CustomerInfo lhs, CustomerInfo rhs) {
            return lhs.getId() == 0 ?
                    1 :
                    rhs.getId() == 0 ?
                            -1 :
                            _context.getString(lhs.getDisplayableName()).compareToIgnoreCase(_context.getString(rhs.getDisplayableName()));
        }
    }

    public static class WoCountComparator implements Comparator<CustomerInfo> {

        private WoCountComparator() {
        }

        /**
         * Pairs WoCountComparator with NameComparator, count first. This is the only way to obtain
         * a WoCountComparator, because its constructor is private.
         */
        public static Comparator<AllPendingCustomerFilter.CustomerInfo> create(BaseContext context) {
            return new CombinedComparator<AllPendingCustomerFilter.CustomerInfo>(new WoCountComparator(), new NameComparator(context));
        }

        // Descending by work order count; entries with id 0 are always placed last.
        @Override
        public int compare(CustomerInfo lhs, CustomerInfo rhs) {
            // Negating the count comparison is what puts, for example, an entry with 4 work orders
            // ahead of one with 2.
            return
                    lhs.getId() == 0 ?
                            1 :
                            rhs.getId() == 0 ?
                                    -1 :
                                    -Tools.compare(lhs.woCount, rhs.woCount);
        }
    }
}
