/*
 * List screen that shows the items of one kind of static data and returns the tapped item as an
 * IdAndName. The StaticDataFilterModel arrives in the launching Intent under
 * INTENT_STATIC_DATA_MODEL and is read twice. The activity reads it to convert a tapped item and
 * to supply the header item, and the DataSource reads it to load the list. The DataSource writes
 * the model into its parcel after the superclass state, so the source can be rebuilt on restore.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.staticdata.StaticData;

import java.util.List;

public class StaticDataFilterActivity<T extends StaticData> extends
		BaseListActivity<T, StaticDataFilterActivity.DataSource<T>, NonParcelableListDataHolder<T>> {
	/**
	 * INTENT_NAME carries a Serializable LS title, INTENT_STATIC_DATA carries the returned
	 * IdAndName, and INTENT_STATIC_DATA_MODEL carries the parcelable model.
	 */
	public static final String INTENT_NAME = "name";
	public static final String INTENT_STATIC_DATA = "staticData";
	public static final String INTENT_STATIC_DATA_MODEL = "filterModel";

	private LS _title;
	private StaticDataFilterModel<T> _filterModel;

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		// Both fields stay null until init runs, and getTitleProvider, onClick and
		// getAlwaysHeaderItem read them.
		_title = (LS) intent.getSerializableExtra(INTENT_NAME);
		_filterModel = IntentHelper.getParcelableExtra(intent, INTENT_STATIC_DATA_MODEL);
	}

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_title);
    }

    @Override
	protected void onClick(T listItem) {
		IdAndName idAndName = _filterModel.idAndNameFromStaticData(listItem);
		// The result Intent holds only the converted IdAndName, which UIFilterByStaticData's
		// editor reads back under the same key.
		finishWithOK(IntentHelper.createWithExtra(INTENT_STATIC_DATA, idAndName));
	}

	@Override
	protected DataSource<T> createDataSource(Intent intent) {
		return new DataSource<T>(intent);
	}

	static class DataSource<T extends StaticData> extends SimpleNonParcelableListDataSource<T> {
    	private StaticDataFilterModel<T> _model;

        public DataSource() {
        }

        public DataSource(ParcelReader in) {
        	// Reads in the order writeToParcel writes: superclass state first, then the model.
        	super(in);
            _model = (StaticDataFilterModel<T>) in.readMibetroParcelable();
		}

        public DataSource(Intent intent) {
            _model = IntentHelper.getParcelableExtra(intent, INTENT_STATIC_DATA_MODEL);
        }

		@Override
		protected List<T> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
			return _model.loadStaticDataList(loadingContext);
		}
		
    	@Override
    	public void writeToParcel(ParcelWriter dest) {
    		super.writeToParcel(dest);
    		dest.writeMibetroParcelable(_model);
    	}
	}

	@Override
	protected T getAlwaysHeaderItem() {
		// The model supplies the empty item used as the fixed header row.
		return _filterModel.getEmptyItem();
	}
}
