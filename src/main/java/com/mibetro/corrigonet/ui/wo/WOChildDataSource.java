/*
 * A generic data source that loads one child record of a work order by its storage id and concrete
 * class. It keeps the record in a DataHolder. The storage id, class and loadWo flag are all
 * written to the parcel so a restored source can load the same record again. Each load asks the
 * work order manager for the existing child and stores it in a holder built from the previous one.
 */
package com.mibetro.corrigonet.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.corrigonet.wo.WOChild;

public class WOChildDataSource<ChildT extends WOChild> extends AbstractDataSource<WOChildDataSource.DataHolder<ChildT>> {
    /**
     * The holder's only own state is the child. The copy constructor shares the same child object
     * with the origin.
     */
    public static class DataHolder<ChildT> extends AbstractDataHolder {
        private ChildT _child;

        public DataHolder() {
            super();
        }

        public DataHolder(DataHolder<ChildT> origin) {
            super(origin);
            _child = origin._child;
        }

        public ChildT getChild() {
            return _child;
        }

        public void setChild(ChildT child) {
            _child = child;
        }
    }

    private final StorageId _woChildStorageId;
    private final Class<ChildT> _clazz;
    private final boolean _loadWo;

    /**
     * loadWo is passed unchanged to the work order manager's lookup. The two-argument constructor
     * sets it to false.
     */
    public WOChildDataSource(StorageId woChildStorageId, Class<ChildT> clazz, boolean loadWo) {
        super(PersistIsLoadedState.ReLoadAfterRestore);
        _woChildStorageId = woChildStorageId;
        _clazz = clazz;
        _loadWo = loadWo;
    }

    public WOChildDataSource(StorageId woChildStorageId, Class<ChildT> clazz) {
        this(woChildStorageId, clazz, false);
    }

    /**
     * Reads in the same order writeToParcel writes: base state, storage id, class, flag. The class
     * cast is unchecked.
     */
    protected WOChildDataSource(ParcelReader reader) {
        super(reader);
        _woChildStorageId = (StorageId) reader.readSerializable();
        _clazz = (Class<ChildT>) reader.readSerializable();
        _loadWo = reader.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_woChildStorageId);
        dest.writeSerializable(_clazz);
        dest.writeBool(_loadWo);
    }

    @Override
    protected DataHolder<ChildT> loadDataImpl(DataHolder<ChildT> oldDataHolder, boolean isFromTask, DataSourceLoadingContext loadingContext) throws Exception {
        // Starts from a holder derived from the old one, then replaces its child with the freshly
        // looked-up record.
        DataHolder<ChildT> dataHolder = createDataHolder(oldDataHolder);

        ChildT child = loadingContext.getWorkOrderManager().getExistingWOChildByStorageId(_woChildStorageId, _clazz, _loadWo);
        dataHolder.setChild(child);

        return dataHolder;

    }

    @Override
    protected DataHolder<ChildT> createEmptyDataHolder() {
        return new DataHolder<ChildT>();
    }
}
