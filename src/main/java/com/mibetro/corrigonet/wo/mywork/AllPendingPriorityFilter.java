/*
 * Offers a priority filter for the all-pending work order list with the values All, Emergency and
 * High, and turns the chosen value into a priorityId IN clause. loadData reads the emergency
 * priority ids from static data to decide whether High is worth offering. DbFactory produces the
 * generator that adds the where clause: Emergency matches only the emergency ids, High matches
 * those ids plus id 2, and All adds no clause.
 */
package com.mibetro.corrigonet.wo.mywork;

import static com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData.AllPendingPriority.All;
import static com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData.AllPendingPriority.Emergency;
import static com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData.AllPendingPriority.High;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByEnum;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData.AllPendingPriority;

import java.util.Arrays;
import java.util.List;

public class AllPendingPriorityFilter extends DataFilterByEnum<AllPendingPriority, DbFilterGenerator> {
    /**
     * Set only by loadData; it stays false after either constructor, so all three values are
     * offered until data is loaded.
     */
    private boolean _isHighAndEmergencyTheSame;

    AllPendingPriorityFilter() {
        // New filters start on All, which adds no where clause.
        super(LS.fromResId(R.string.Filter_Title_Priority), All, new DbFactory());
    }

    AllPendingPriorityFilter(final ParcelReader in) {
        super(in);
    }

    public void loadData(final boolean modifyOnly, final DataSourceLoadingContext loadingContext) throws Exception {
        super.loadData(modifyOnly, loadingContext);
        // Recomputed on every load, so a change in the emergency ids shows up in the offered
        // values after the next load.
        this._isHighAndEmergencyTheSame = isHighAndEmergencyTheSame(loadingContext);
    }

    @Override
    public List<AllPendingPriority> getAvailableValues() {
        // Example: emergency ids [1, 2] drop High from the list; with [1, 3] all three values are
        // offered.
        if (_isHighAndEmergencyTheSame) {
            return Arrays.asList(All, Emergency);
        } else {
            return Arrays.asList(All, Emergency, High);
        }
    }

    // Priority id 2 is the high priority; if it already counts as emergency, "High" adds nothing.
    private static boolean isHighAndEmergencyTheSame(final BaseContext context) {
        final List<Integer> highPriorityIds = context.getStaticData().getEmergencyIDs();
        return highPriorityIds.contains(2);
    }

    /**
     * Adds id 2 to the list returned by getEmergencyIDs when it is absent and returns that same
     * list object; with emergency ids [1] the result is [1, 2], and with [1, 2] it is unchanged.
     */
    public static List<Integer> getHighPriorityIDs(final BaseContext context) {
        final List<Integer> highPriorityIds = context.getStaticData().getEmergencyIDs();
        if (!highPriorityIds.contains(2)) {
            highPriorityIds.add(2);
        }
        return highPriorityIds;
    }

    @SuppressWarnings("InstanceVariableNamingConvention")
    static class DbFactory implements DbFilterGeneratorFactory<EnumDataHolder<AllPendingPriority>> {

        public DbFactory() {
        }

        public DbFactory(final ParcelReader in) {
        }

        public DbFilterGenerator getFilterGenerator(final BaseContext context, final EnumDataHolder<AllPendingPriority> dataHolder) {
            return new DbFilterGenerator() {
                // Reads the holder's value each time a query is built, so a later change of the
                // selected priority applies to the next query; All matches neither branch and
                // leaves the where clause untouched.
                public void addToWhere(final QueryBuilder<?, ?> queryBuilder) {
                    if (Emergency == dataHolder.getValue()) {
                        queryBuilder.andWhere().in("priorityId", context.getStaticData().getEmergencyIDs());
                    } else if (High == dataHolder.getValue()) {
                        queryBuilder.andWhere().in("priorityId", getHighPriorityIDs(context));
                    }
                }
            };
        }

        public void writeToParcel(final ParcelWriter dest) {
        }
    }
}
