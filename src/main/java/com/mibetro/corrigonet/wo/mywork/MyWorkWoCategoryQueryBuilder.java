/*
 * Builds and runs the work order query for one category. The where clause always starts with the
 * current user and not deleted, continues with the subclass's buildAdditionalWhere, and ends with
 * the database filters of the UI filters set through setUiFilters. getWorkOrders also applies the
 * subclass's buildOrderBy and, for schedule start ordering, re-sorts the result in memory;
 * getCount skips ordering. All clauses accumulate on one Where created in the constructor, so
 * setUiFilters must be called before the query call.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.persistence.Where;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.utils.CombinedComparator;
import com.mibetro.corrigonet.wo.WOType;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrder.Status;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MyWorkWoCategoryQueryBuilder implements MyWorkCategoryQueryBuilder {
    /**
     * Uses the runtime class, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getName();
    private final BaseContext _context;
    private final QueryBuilder<WorkOrder, Integer> _queryBuilder;
    private final Where<WorkOrder, Integer> _where;
    /**
     * Set only by orderByScheduledStart and cleared by each other order method, so whichever order
     * method ran last decides whether getWorkOrders re-sorts.
     */
    private Comparator<WorkOrder> _postDbComparator = null;
    /**
     * Lets and() leave out the connector before the first condition.
     */
    private boolean _isFirstClause = true;
    private List<DataFilterImpl<?, DbFilterGenerator>> _uiFilters = Collections.emptyList();

    @SuppressWarnings("unchecked")
    MyWorkWoCategoryQueryBuilder(final BaseContext context) {
        this._context = context;
        this._queryBuilder = context.getDBHelper().queryBuilder(WorkOrder.class);
        this._where = this._queryBuilder.where();
    }

    public List<WorkOrder> getWorkOrders() {
        final long start = System.currentTimeMillis();
        try {
            // The where clause and the order are built before querying; the elapsed time is logged
            // in finally, so failed queries are timed too.
            buildWhere(this._context);
            buildOrderBy();
            final List<WorkOrder> list = this._queryBuilder.query();
            if (this._postDbComparator != null) {
                // Collections.sort is stable and reorders the database result in place.
                Collections.sort(list, this._postDbComparator);
            }
            return list;
        }
        finally {
            final long delta = System.currentTimeMillis() - start;
            Log.d(TAG, "getWorkOrders took: " + delta + " msecs");
        }
    }

    public long getCount() {
        buildWhere(this._context);
        // Ordering is not built here, because a count does not depend on it.
        return this._queryBuilder.queryForCountAll();
    }

    public List<DataFilterImpl<?, DbFilterGenerator>> getUiFilters() {
        return _uiFilters;
    }

    public void setUiFilters(final List<DataFilterImpl<?, DbFilterGenerator>> uiFilters) {
        this._uiFilters = uiFilters;
    }

    /**
     * Returns the bare Where for the first condition and where.and() afterwards, so conditions are
     * joined with AND without a leading connector.
     */
    protected final Where<WorkOrder, Integer> and() {
        Where<WorkOrder, Integer> where;
        if (_isFirstClause) {
            _isFirstClause = false;
            where = this._where;
        } else {
            where = this._where.and();
        }
        return where;
    }

    /**
     * Always the first condition, so the helpers that call _where.and() directly find a condition
     * to join.
     */
    protected final void currentUserAndNotDeleted() {
        and().eq("deleted", false)
                .and().eq("employeeId", this._context.getSession().getUserId());
    }

    protected final void andStatus(final Status status) {
        and().eq("status", status);
    }

    protected final void andStatusNot(final Status status) {
        and().ne("status", status);
    }

    protected final void andStatusIn(final Status... status) {
        // The cast passes the array itself as the varargs values rather than as a single element.
        and().in("status", (Object[]) status);
    }

    /**
     * andPmRm, andNotPmRm and andInActiveStatus join with _where.and() directly and leave
     * _isFirstClause alone, so they need an earlier condition, which currentUserAndNotDeleted
     * supplies.
     */
    protected final void andPmRm() {
        this._where.and().eq("type", WOType.PmRm);
    }

    protected final void andNotPmRmIfNeeded(final boolean excludePmRm) {
        if (excludePmRm) {
            andNotPmRm();
        }
    }

    private final void andNotPmRm() {
        this._where.and().ne("type", WOType.PmRm);
    }

    protected final void andInActiveStatus() {
        // Active means any status except COMPLETED and CANCELLED.
        this._where.and().notIn("status", Status.COMPLETED, Status.CANCELLED);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected final void andPriorityIn(final Integer... priorityIds) {
        and().in("priorityId", (Object[]) priorityIds);
    }

    private void buildWhere(final BaseContext context) {
        currentUserAndNotDeleted();

        buildAdditionalWhere(context);

        // UI filter clauses come last, after the category conditions.
        DataFilterUtils.addDbFilters(context, this._queryBuilder, this._uiFilters);
    }

    protected final void orderByWoNumber(final boolean ascending) {
        this._postDbComparator = null;
        this._queryBuilder.orderByCaseInsensitive("number", ascending);
    }

    protected final void orderByCustomerName(final boolean ascending) {
        this._postDbComparator = null;
        // Ties on customer name fall back to priority id and then number, both ascending whatever
        // the requested direction.
        this._queryBuilder.orderByCaseInsensitive("customerName", ascending)
                .orderBy("priorityId", true)
                .orderByCaseInsensitive("number", true);
    }

    protected final void orderByScheduledStart(final boolean ascending) {
        // The database order is refined in memory because a zero start date marks an unscheduled
        // order and would sort first when ascending; the comparators put it last. Example,
        // ascending with dates 0, 500 and 300: the database returns 0, 300, 500 and the comparator
        // gives 300, 500, 0.
        this._queryBuilder.orderBy("scheduleStartDate", ascending)
                .orderBy("priorityId", true)
                .orderByCaseInsensitive("number", true);

        // The ascending flag goes only to the start date comparator; priority and number ties stay
        // ascending, as in the database order.
        this._postDbComparator = new CombinedComparator<WorkOrder>(
                new ScheduledStartComparator(ascending),
                new PriorityComparator(),
                new WoNumberComparator());
    }

    protected final void orderByPriority(final boolean ascending) {
        this._postDbComparator = null;
        this._queryBuilder.orderBy("priorityId", ascending)
                .orderByCaseInsensitive("number", true);
    }

    protected final void orderByDueBy(final boolean ascending) {
        this._postDbComparator = null;
        this._queryBuilder.orderBy("dueDate", ascending)
                .orderBy("priorityId", true)
                .orderByCaseInsensitive("number", true);
    }

    protected abstract void buildAdditionalWhere(final BaseContext context);

    protected abstract void buildOrderBy();

    /**
     * Inverts the subclass result when built descending, so compareImpl only has to define the
     * ascending order.
     */
    static abstract class BaseWoComparator implements Comparator<WorkOrder> {
        private final boolean _ascending;

        protected BaseWoComparator() {
            this(true);
        }

        protected BaseWoComparator(final boolean ascending) {
            this._ascending = ascending;
        }

        public final int compare(final WorkOrder lhs, final WorkOrder rhs) {
            int res = compareImpl(lhs, rhs);
            if (!this._ascending) {
                // The whole result is negated, so when start dates sort descending the zero dates
                // come first: compareImpl on dates 0 and 300 gives 1, which becomes -1.
                res = -res;
            }
            return res;
        }

        protected abstract int compareImpl(final WorkOrder lhs, final WorkOrder rhs);
    }

    static class ScheduledStartComparator extends BaseWoComparator {

        ScheduledStartComparator() {
        }

        ScheduledStartComparator(final boolean ascending) {
            super(ascending);
        }

        // Unscheduled work orders (start date 0) sort after scheduled ones.
        public int compareImpl(final WorkOrder lhs, final WorkOrder rhs) {
            final long l = lhs.getScheduleStartDate();
            final long r = rhs.getScheduleStartDate();
            // Equal dates, both zero included, tie; otherwise a zero date on either side ranks
            // above any non-zero date, and two non-zero dates go to Tools.compare.
            return (l == r) ? 0 : ((l == 0) ? 1 : (r == 0 ? -1 : Tools.compare(l, r)));
        }
    }

    static class PriorityComparator extends BaseWoComparator {

        PriorityComparator() {
        }

        PriorityComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareImpl(final WorkOrder lhs, final WorkOrder rhs) {
            return Tools.compare(lhs.getPriorityId(), rhs.getPriorityId());
        }
    }

    static class WoNumberComparator extends BaseWoComparator {

        WoNumberComparator() {
        }

        WoNumberComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareImpl(final WorkOrder lhs, final WorkOrder rhs) {
            // Compares work order numbers, ignoring case, matching the database order.
            return lhs.getNumber().compareToIgnoreCase(rhs.getNumber());
        }
    }
}
