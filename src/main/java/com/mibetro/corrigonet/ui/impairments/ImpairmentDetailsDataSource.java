/*
 * Loads one impairment's details online for ImpairmentDetailsActivity and keeps the result in a
 * parcelable DataHolder. loadDataImpl sends an ImpairmentDetailsMessage for the stored id, then
 * puts the parsed ImpairmentDetails into a new holder derived from the previous one. The id is
 * parcelled after the base class's state, and the holder's impairment after the holder's base
 * state, each read back in that same order.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public class ImpairmentDetailsDataSource extends AbstractDataSource<ImpairmentDetailsDataSource.DataHolder> {

    /**
     * The only state of its own; it is written after the base state, so the reader constructor
     * must read it after super(in).
     */
    private int _impairmentId;

    protected ImpairmentDetailsDataSource(ParcelReader in) {
        super(in);
        _impairmentId = in.readInt();
    }

    public ImpairmentDetailsDataSource(int impairmentId) {
        super(PersistIsLoadedState.PersistState);
        _impairmentId = impairmentId;
    }

    @Override
    protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext)
            throws Exception {
        // The new holder is derived from the old one, and the impairment is read from the message
        // only after it has been sent.
        DataHolder newDataHolder = createDataHolder(oldDataHolder);
        ImpairmentDetailsMessage impairmentDetailsMessage = new ImpairmentDetailsMessage(_impairmentId);
        loadingContext.sendMessageOnline(impairmentDetailsMessage);
        newDataHolder.setImpairment(impairmentDetailsMessage.getImpairment());
        return newDataHolder;
    }

    @Override
    protected DataHolder createEmptyDataHolder() {
        return new DataHolder();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_impairmentId);
    }

    public static class DataHolder extends AbstractDataHolder implements MibetroParcelable {
        private ImpairmentDetails _impairment;

        public DataHolder() {
        }

        /**
         * Takes the impairment from the holder returned by getDataHolderClone, not directly from
         * the argument.
         */
        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
            DataHolder dataHolderClone = getDataHolderClone(dataHolder);
            this._impairment = dataHolderClone._impairment;
        }

        public DataHolder(ParcelReader in) {
            super(in);
            _impairment = (ImpairmentDetails) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_impairment);
        }

        public ImpairmentDetails getImpairment() {
            return _impairment;
        }

        public void setImpairment(ImpairmentDetails _impairment) {
            this._impairment = _impairment;
        }
    }
}
