/*
 * Base for data sources that own one data holder, record when it was installed, and track an
 * in-progress flag. loadData passes the current holder to the subclass's loadDataImpl and installs
 * the result through setDataHolder, which marks the holder as after-first-load and stamps the
 * local time. "Loaded" simply means a holder is present. The PersistIsLoadedState chosen at
 * construction decides whether the holder and timestamp go into the parcel; with
 * ReLoadAfterRestore only the mode is written, so a restored source starts unloaded.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class AbstractDataSource<DataHolderT extends IDataHolder> implements DataSource<DataHolderT> {
	protected final String TAG = getClass().getSimpleName(); 
	private final PersistIsLoadedState _persistIsLoadedState;
	/**
	 * Guards _inProgress and the loaded check so they can be read from threads other than the
	 * loading one; getDataHolder and setDataHolder do not take it.
	 */
	private final Object _lock = new Object();
	private DataHolderT _dataHolder;
	private long _loadedTimestamp;
	private boolean _inProgress;
	/**
	 * Mirrors writeToParcel: the mode first, then the holder and timestamp only in PersistState
	 * mode.
	 */
	protected AbstractDataSource(ParcelReader in) {
		_persistIsLoadedState = (PersistIsLoadedState) in.readSerializable();
		if (PersistIsLoadedState.PersistState == _persistIsLoadedState) {
			_dataHolder = (DataHolderT) in.readMibetroParcelable();
			_loadedTimestamp = in.readLong();
		}
	}

	protected AbstractDataSource(PersistIsLoadedState persistIsLoadedState) {
		_persistIsLoadedState = persistIsLoadedState;
	}
	
	@Override
	public boolean isProgressUIEnabled() {
		return true;
	}
	
	@Override
	public final void setInProgress(boolean inProgress) {
		synchronized(_lock) {
			_inProgress = inProgress;
		}
	}
	
	@Override
	public final boolean isNotLoaded() {
		return !isLoaded();
	}

	@Override
	public final boolean isInProgress() {
		synchronized(_lock) {
			return _inProgress;
		}
	}

	@Override
	public final boolean isLoaded() {
		synchronized(_lock) {
			return _dataHolder != null;
		}
	}

	@Override
	public final long getLoadedTimestamp() {
		return _loadedTimestamp;
	}

	protected final boolean shouldPersistLoadedState() {
		return PersistIsLoadedState.PersistState == _persistIsLoadedState;
	}

	@Override
	public DataHolderT getDataHolder() {
		return _dataHolder;
	}

	@Override
	public void setDataHolder(DataHolderT newDataHolder) {
		// A reference check: loadDataImpl must return a different instance each time, for example
		// a copy made by createDataHolder, or this throws. A null holder fails at
		// setAfterFirstLoad.
		if (_dataHolder == newDataHolder) {
			throw new RuntimeException("Attempt to set the same DataHolder we already have in DataSource");
		}
		newDataHolder.setAfterFirstLoad(true);
		_dataHolder = newDataHolder;
		_loadedTimestamp = CurrentTimeProvider.currentLocalTime();
	}
	
	@Override
	public final void loadData(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
		// On the first load _dataHolder is null, so loadDataImpl receives null as the old holder.
		setDataHolder(loadDataImpl(_dataHolder, forceRefresh, loadingContext));
	}
	
	protected abstract DataHolderT loadDataImpl(DataHolderT oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception;

	/**
	 * With no old holder it builds an empty one; otherwise it copies the old one via
	 * Tools.copyInstance, giving a new instance that passes setDataHolder's identity check.
	 */
	protected DataHolderT createDataHolder(DataHolderT oldDataHolder) {
		return (oldDataHolder != null)
			? (DataHolderT) Tools.copyInstance(oldDataHolder)
			: createEmptyDataHolder();
	}
	
	protected abstract  DataHolderT createEmptyDataHolder();
	
	@Override public void writeToParcel(ParcelWriter dest) {
		dest.writeSerializable(_persistIsLoadedState);
		if (PersistIsLoadedState.PersistState == _persistIsLoadedState) {
			// A null holder passes this check, so an unloaded source in PersistState mode still
			// reaches the write below.
			if (_dataHolder != null && !(_dataHolder instanceof MibetroParcelable)) {
				throw new RuntimeException("DataSource is set to persist state, but corresponding DataHolder is not MibetroParcelable. " + _dataHolder.getClass().getName());
			}
			dest.writeMibetroParcelable((MibetroParcelable)_dataHolder);
			dest.writeLong(_loadedTimestamp);
		}
	}
}
