/*
 * Base filter that holds a label, a data holder and a generator factory, and builds its generator
 * by passing the current holder to the factory. It can be written to and read from a parcel in
 * full. Alternatively, only its extra state (a server-disabled flag and an editor request code) is
 * handled through writeAdditionalState and readAdditionalState, which DataFilterUtils calls. The
 * main constructor requires a non-null holder and factory, and the holder may later be swapped but
 * not set to null.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.utils.UniqueIdGenerator;

public abstract class SimpleDataFilter<DataHolderT extends FilterDataHolder, FilterGeneratorT> implements DataFilterImpl<DataHolderT, FilterGeneratorT> {

	private final LS _uiLabel;
	private DataHolderT _dataHolder;
	private final FilterGeneratorFactory<DataHolderT, FilterGeneratorT> _factory;
    private boolean _isDisabledByServer;
    /**
     * Null until first requested; after that it is kept, and it is carried across both full and
     * additional-state parcel writes.
     */
    private Integer _editorRequestCode = null;

	/**
	 * The label may be null; only the holder and the factory are checked.
	 */
	protected SimpleDataFilter(LS uiLabel, DataHolderT dataHolder, FilterGeneratorFactory<DataHolderT, FilterGeneratorT> factory) {
		_uiLabel = uiLabel;
        if (dataHolder == null){
            throw new IllegalArgumentException("dataHolder is null");
        }
        if (factory == null){
            throw new IllegalArgumentException("factory is null");
        }
        _dataHolder = dataHolder;
		_factory = factory;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so a change to one method
	 * needs the same change in the other.
	 */
	protected SimpleDataFilter(ParcelReader in) {
		_uiLabel = (LS) in.readSerializable();
        _dataHolder = (DataHolderT) in.readMibetroParcelable();
        _factory = (FilterGeneratorFactory<DataHolderT, FilterGeneratorT>)in.readMibetroParcelable();
        _isDisabledByServer = in.readBool();
        _editorRequestCode = (Integer) in.readSerializable();
    }

	public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_uiLabel);
        dest.writeMibetroParcelable(_dataHolder);
        dest.writeMibetroParcelable(_factory);
        dest.writeBool(_isDisabledByServer);
        dest.writeSerializable(_editorRequestCode);
    }

    @Override
	public void writeAdditionalState(ParcelWriter dest) {
        // Only these two fields count as additional state; DataFilterUtils saves the holder
        // separately, and the label and factory are not saved here.
        dest.writeBool(_isDisabledByServer);
        dest.writeSerializable(_editorRequestCode);
    }

	@Override
    public void readAdditionalState(ParcelReader in) {
        _isDisabledByServer = in.readBool();
        _editorRequestCode = (Integer) in.readSerializable();
    }

	public final LS getUiLabel() {
		return _uiLabel;
	}

	public final DataHolderT getDataHolder() {
		return _dataHolder;
	}

	/**
	 * Rejects null so that getFilterGenerator always has a holder to pass to the factory.
	 */
	public final void setDataHolder(DataHolderT dataHolder) {
        if (dataHolder == null) {
            throw new IllegalArgumentException("dataHolder is null for " + this);
        }
		_dataHolder = dataHolder;
	}

    public boolean isDisabledByServer() {
        return _isDisabledByServer;
    }

    public void setDisabledByServer(boolean isDisabledByServer) {
        _isDisabledByServer = isDisabledByServer;
    }

    @Override
    public boolean affectsIsFiltered() {
        return true;
    }

    @Override
	public final FilterGeneratorT getFilterGenerator(BaseContext ctx) {
		// A new generator is created on each call from the holder current at that moment, so
		// changes made through setDataHolder are picked up.
		return _factory.getFilterGenerator(ctx, _dataHolder);
	}

    @Override
    public void loadData(boolean forceRefresh, DataSourceLoadingContext dataSourceLoadingContext) throws Exception {

    }

    /**
     *
     * @return request code for opening editor in order to keep filter state
     */
    public int getEditorRequestCode() {
        // On the first call a code is taken from the global id generator and stored, so later
        // calls return the same value; after readAdditionalState, the saved value is used instead.
        if (_editorRequestCode == null) {
            _editorRequestCode = UniqueIdGenerator.generateNextGlobalId();
        }
        return (int) _editorRequestCode;
    }
}
