/*
 * Base state shared by data holders: a first-load flag and a loading task number. Both are carried
 * over by the copy constructor and written to a parcel in a fixed order, flag then number.
 * Subclasses that add fields extend writeToParcel and the ParcelReader constructor, calling super
 * first so the base fields stay at the front of the stream.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;

public class AbstractDataHolder implements IDataHolder {
	protected final String TAG = getClass().getSimpleName(); 
	private long _loadingTaskNumber;
                                                   
    public AbstractDataHolder() {    
    }
    
    protected AbstractDataHolder(AbstractDataHolder dataHolder) {
		_loadingTaskNumber = dataHolder.getLoadingTaskNumber();
		_afterFirstLoad = dataHolder._afterFirstLoad;
    }
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later read, including the subclass fields that follow.
	 */
	protected AbstractDataHolder(ParcelReader in) {        
		_afterFirstLoad = in.readBool();
		_loadingTaskNumber = in.readLong();
	}
	
	/**
	 * Makes a deep copy by writing the holder to a parcel and reading it back. T must be both a
	 * holder and MibetroParcelable.
	 */
	protected static <T extends AbstractDataHolder & MibetroParcelable> T getDataHolderClone(T dataHolder) {
		// Deep copy through a parcel round trip; the cast back to T assumes cloneViaParcel returns
		// an instance of the same class it was given.
		return (T) SerializationUtils.cloneViaParcel((MibetroParcelable) dataHolder);
	}
	
	public void writeToParcel(ParcelWriter dest) {
		dest.writeBool(_afterFirstLoad);
		dest.writeLong(_loadingTaskNumber);
	}

	@Override
	public long getLoadingTaskNumber() {
		return _loadingTaskNumber;	
	}

	/**
	 * AbstractDataSource.setDataHolder sets this to true on every holder it installs.
	 */
	private boolean _afterFirstLoad = false;

	@Override
	public boolean isAfterFirstLoad() {
		return _afterFirstLoad;
	}

	@Override
	public void setAfterFirstLoad(boolean afterFirstLoad) {
		_afterFirstLoad = afterFirstLoad;
	}
}
