/*
 * Lists the teams for one work order and returns the chosen team to the caller. init reads the
 * work-order id from the intent, and createDataSource fixes a permanent filter on that id.
 * DataSource fetches rows with TeamListMessage and offers only a plain search filter. A tap
 * finishes with OK and returns the tapped record in the result intent.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.filters.SimpleUIFilterEditorByServerParentId;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.scope.TeamListMessage;

import java.util.Collections;

public class WOAssignTeamListActivity extends
    BaseFilteredListActivity<BaseOnlineListDataObject,
	    WOAssignTeamListActivity.DataSource, SimpleOnlineListDataHolder<BaseOnlineListDataObject>> {
	/**
	 * Set in init before createDataSource uses it for the permanent filter.
	 */
	private StorageId _woStorageId;

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		_woStorageId = IntentHelper.getWoId(intent);
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_Teams);
	}

	@Override
	protected DataSource createDataSource(Intent intent) {
		DataSource dataSource = new DataSource();
		// Limits the list to teams linked to this work order.
		dataSource.setPermanentFilters(Collections.singletonList(KnownFiltersFactory.byWOId(_woStorageId)));
		return dataSource;
	}

	@Override
	protected void onClick(BaseOnlineListDataObject record) {
		final Intent i = new Intent();
		// The key is SimpleUIFilterEditorByServerParentId's result key, which the caller reads to
		// get the picked record.
		IntentHelper.putExtra(i, SimpleUIFilterEditorByServerParentId.INTENT_SERVER_OBJ_RESULT, record);
		finishWithOK(i);
	}

	public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<BaseOnlineListDataObject, TeamListMessage> {

		public DataSource() {
		}

		public DataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected TeamListMessage createMessage() {
			return new TeamListMessage();
		}

		@Override
		protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
			// The only UI filter is a plain search.
			return DataFiltersContainer.createSearch();
		}
	}
}
