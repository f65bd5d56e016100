/*
 * Describes the fixed work list categories, one per SummaryCategory value, each turned into a work
 * order query. The category is kept in a field, parcelled after the base fields, and handed to the
 * inner query builder. That builder adds category-specific status, type, priority and schedule
 * conditions after the base builder's user and not-deleted clauses. Most categories leave out PmRm
 * work orders when the session lacks the PmRm permission.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.WOType;
import com.mibetro.corrigonet.wo.WorkOrder.PteType;
import com.mibetro.corrigonet.wo.WorkOrder.Status;

import java.util.List;

public class MyWorkDefaultCategoryData extends MyWorkWoCategoryData {
    private SummaryCategory _category;

    public MyWorkDefaultCategoryData(final ParcelReader in) {
        super(in);
        // Read after the base fields, matching the order in writeToParcel.
        this._category = (SummaryCategory) in.readSerializable();
    }

    public MyWorkDefaultCategoryData(final SummaryCategory category) {
        this._category = category;
    }

    public SummaryCategory getCategory() {
        return this._category;
    }

    public LS getCaption() {
        return this._category.getCaption();
    }

    public boolean isImportant() {
        // Only the Emergency category is flagged important.
        return SummaryCategory.Emergency == this._category;
    }

    public MyWorkWoCategoryQueryBuilder getCategoryQueryBuilder(final BaseContext context) {
        return new MyWorkDefaultCategoryQueryBuilder(context, this._category);
    }

    public void writeToParcel(final ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(this._category);
    }

    static class MyWorkDefaultCategoryQueryBuilder extends MyWorkWoCategoryQueryBuilder {
        private final SummaryCategory _summaryCategory;

        MyWorkDefaultCategoryQueryBuilder(final BaseContext context, final SummaryCategory summaryCategory) {
            super(context);
            this._summaryCategory = summaryCategory;
        }

        @Override
        protected void buildAdditionalWhere(final BaseContext context) {
            boolean excludePmRm;
            // Without the PmRm permission, most categories exclude PmRm work orders; PM, Completed
            // and Request never do, because they don't call andNotPmRmIfNeeded.
            if (!context.getSession().hasPmRmPermission()) {
                excludePmRm = true;
            } else {
                excludePmRm = false;
            }
            switch (_summaryCategory) {
                case Emergency:
                    // Matches any priority id that static data lists as emergency, for active
                    // statuses only.
                    final List<Integer> emergencyIDs = context.getStaticData().getEmergencyIDs();
                    and().in("priorityId", emergencyIDs);
                    andNotPmRmIfNeeded(excludePmRm);
                    andInActiveStatus();
                    break;
                case New:
                    andStatus(Status.NEW);
                    andNotPmRmIfNeeded(excludePmRm);
                    break;
                case Open:
                    andStatusIn(Status.OPEN, Status.OPEN_PAUSED, Status.OPEN_IN_PROGRESS);
                    andNotPmRmIfNeeded(excludePmRm);
                    break;
                case Appointments:
                    // Appointments are NEW or OPEN orders of pte type Appointment that have a
                    // non-zero schedule start date.
                    andStatusIn(Status.NEW, Status.OPEN);
                    andNotPmRmIfNeeded(excludePmRm);
                    and().eq("pteType", PteType.Appointment).and().ne("scheduleStartDate", 0);
                    break;
                case Scheduled:
                    // A schedule start date of 0 marks an unscheduled order, so a non-zero date
                    // means scheduled.
                    and().ne("scheduleStartDate", 0);
                    andNotPmRmIfNeeded(excludePmRm);
                    andInActiveStatus();
                    break;
                case Unscheduled:
                    // Appointment-type orders are left out even when they are unscheduled.
                    and().eq("scheduleStartDate", 0)
                            .and().ne("pteType", PteType.Appointment);
                    andNotPmRmIfNeeded(excludePmRm);
                    andInActiveStatus();
                    break;
                case PM:
                    // Only PmRm orders, whatever the permission flag says.
                    andPmRm();
                    andInActiveStatus();
                    break;
                case OnHold:
                    andStatus(Status.ONHOLD);
                    andNotPmRmIfNeeded(excludePmRm);
                    break;
                case NeedAttn:
                    andStatus(Status.NEED_ATTN);
                    andNotPmRmIfNeeded(excludePmRm);
                    break;
                case Completed:
                    andStatus(Status.COMPLETED);
                    break;
                case Request:
                    // Requests include every status except cancelled, so completed requests are
                    // included.
                    andStatusNot(Status.CANCELLED);
                    and().eq("type", WOType.Request);
                    break;
                default:
                    // All eleven constants have a case, so this is reached only for a constant
                    // added without one.
                    throw new RuntimeException("Unsupported category: " + this._summaryCategory);
            }
        }

        @Override
        protected void buildOrderBy() {
            // Only Appointments and Scheduled sort by start date, which also installs the
            // post-query comparator that places zero dates last; every other category sorts by
            // number, ascending.
            if (_summaryCategory == SummaryCategory.Appointments
                    || _summaryCategory == SummaryCategory.Scheduled) {
                orderByScheduledStart(true);
            } else {
                orderByWoNumber(true);
            }
        }
    }
}
