/*
 * Adds, for categories backed by work order queries, a default empty list of UI filters and
 * narrows the query builder's return type to MyWorkWoCategoryQueryBuilder, which gives callers
 * getWorkOrders and UI filter support on top of a count.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;

import java.util.Collections;
import java.util.List;

public abstract class MyWorkWoCategoryData extends MyWorkCategoryData {
    public MyWorkWoCategoryData() {
    }

    public MyWorkWoCategoryData(final ParcelReader in) {
        super(in);
    }

    public List<DataFilterImpl<?, DbFilterGenerator>> getUiFilters() {
        // Collections.emptyList is immutable; categories that offer filters override this method.
        return Collections.emptyList();
    }

    public abstract MyWorkWoCategoryQueryBuilder getCategoryQueryBuilder(final BaseContext context);
}
