/*
 * Describes the All pending category of the work list: the current user's active work orders,
 * narrowed by the customer and priority UI filters and ordered by a user-chosen column and
 * direction. The sort choice lives on the category and travels through parcels. The inner query
 * builder reads it only when the query runs, so setSortOrder must be called before getWorkOrders
 * to take effect.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.Displayable;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.filters.allpendingcustomer.AllPendingCustomerFilter;

import java.util.Arrays;
import java.util.List;

public class MyWorkAllPendingCategoryData extends MyWorkWoCategoryData {
    /**
     * The defaults give priority order, ascending, until setSortOrder or a parcel changes them.
     */
    private boolean _sortAscending = true;
    private SortBy _sortBy = SortBy.Priority;

    public MyWorkAllPendingCategoryData() {
    }

    public MyWorkAllPendingCategoryData(final ParcelReader in) {
        super(in);
        // Read after the base fields, in the same order writeToParcel writes them; changing one
        // side without the other misreads the parcel.
        this._sortBy = (SortBy) in.readSerializable();
        this._sortAscending = in.readBool();
    }

    public LS getCaption() {
        return LS.fromResId(R.string.Enum_MyWorkCategory_AllPending);
    }

    public boolean isImportant() {
        return false;
    }

    public SortBy getSortBy() {
        return this._sortBy;
    }

    public boolean isSortAscending() {
        return this._sortAscending;
    }

    public void setSortOrder(final SortBy sortBy, final boolean sortAscending) {
        this._sortBy = sortBy;
        this._sortAscending = sortAscending;
    }

    @Override
    public List<DataFilterImpl<?, DbFilterGenerator>> getUiFilters() {
        // Returns new filter instances on each call, so their selections are not shared between
        // callers.
        return Arrays.asList(new AllPendingCustomerFilter(), new AllPendingPriorityFilter());
    }

    @Override
    public MyWorkWoCategoryQueryBuilder getCategoryQueryBuilder(final BaseContext context) {
        return new MyWorkAllPendingCategoryQueryBuilder(context);
    }

    public void writeToParcel(final ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(this._sortBy);
        dest.writeBool(this._sortAscending);
    }

    public enum SortBy implements Displayable {
        WoNumber(R.string.Cmn_Title_WorkOrderNumber),
        Customer(R.string.Enum_AllPendingSortBy_Customer),
        Priority(R.string.Enum_AllPendingSortBy_Priority),
        DueBy(R.string.Enum_AllPendingSortBy_DueBy),
        ScheduledStart(R.string.Enum_AllPendingSortBy_ScheduledStart);
        private final LS _displayableName;

        private SortBy(final int titleResId) {
            // Each caption is built once, when the enum is initialised.
            this._displayableName = LS.fromResId(titleResId);
        }

        public LS getDisplayableName() {
            return this._displayableName;
        }
    }

    /**
     * Values of the priority filter; All adds no where clause.
     */
    enum AllPendingPriority implements Displayable {
        All(R.string.Cmn_Value_All),
        Emergency(R.string.Filter_Value_Emergency),
        High(R.string.Filter_Value_HighPriority);

        private final LS _displayableName;

        private AllPendingPriority(final int titleResId) {
            this._displayableName = LS.fromResId(titleResId);
        }

        public LS getDisplayableName() {
            return this._displayableName;
        }
    }

    /**
     * Non-static, so it reads the enclosing category's current sort fields rather than a snapshot
     * taken at construction.
     */
    class MyWorkAllPendingCategoryQueryBuilder extends MyWorkWoCategoryQueryBuilder {

        MyWorkAllPendingCategoryQueryBuilder(final BaseContext context) {
            super(context);
        }

        @Override
        protected void buildAdditionalWhere(final BaseContext context) {
            // Restricts the result to statuses other than COMPLETED and CANCELLED; the base
            // builder has already added the user and not-deleted clauses.
            andInActiveStatus();
        }

        @Override
        protected void buildOrderBy() {
            final boolean ascending = _sortAscending;
            // Each case sets the database order. ScheduledStart also installs a post-query
            // comparator, and every other case clears it. All five constants have a case, so the
            // default is reached only if a constant is added without one.
            switch (_sortBy) {
                case WoNumber:
                    orderByWoNumber(ascending);
                    break;
                case Customer:
                    orderByCustomerName(ascending);
                    break;
                case Priority:
                    orderByPriority(ascending);
                    break;
                case DueBy:
                    orderByDueBy(ascending);
                    break;
                case ScheduledStart:
                    orderByScheduledStart(ascending);
                    break;
                default:
                    throw new IllegalStateException("Unexpected sort order " + _sortBy);
            }
        }
    }
}
