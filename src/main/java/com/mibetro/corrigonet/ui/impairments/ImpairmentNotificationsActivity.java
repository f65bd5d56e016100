/*
 * A concrete notifications screen that gives BaseImpairmentNotificationsActivity a data source
 * which loads nothing. DataSource only creates an empty DataHolder, and that holder's
 * createDataHolder returns a new BaseImpairmentNotificationsDataHolder as the edit data. This
 * class makes no server request of its own.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.MibetroContext;

public class ImpairmentNotificationsActivity
        extends BaseImpairmentNotificationsActivity<BaseImpairmentNotificationsActivity.BaseImpairmentNotificationsDataHolder,
        ImpairmentNotificationsActivity.DataHolder,
        ImpairmentNotificationsActivity.DataSource> {

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    /**
     * An EmptyDataSource subclass; its ParcelReader constructor restores it from a parcel that
     * holds only the base state.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        protected DataSource() {
        }

        protected DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements
            IEditDataHolder<BaseImpairmentNotificationsActivity.BaseImpairmentNotificationsDataHolder> {

        protected DataHolder() {
        }

        protected DataHolder(AbstractDataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        /**
         * Ignores both the context and the intent and always returns a new, empty holder.
         */
        @Override
        public BaseImpairmentNotificationsActivity.BaseImpairmentNotificationsDataHolder createDataHolder(
                MibetroContext context, Intent intent) {
            return new BaseImpairmentNotificationsActivity.BaseImpairmentNotificationsDataHolder();
        }
    }
}
