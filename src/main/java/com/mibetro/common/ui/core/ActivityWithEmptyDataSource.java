/*
 * Binds the data-source activity base to a SimpleEmptyDataSource, so subclasses still supply
 * createUI and getTitleProvider.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;

import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;

public abstract class ActivityWithEmptyDataSource extends ActivityWithDataSource<EmptyDataSource.SimpleEmptyDataSource, IDataHolder> {

	@Override
	protected EmptyDataSource.SimpleEmptyDataSource createDataSource(Intent intent) {
		// The intent is ignored, and every activity creation gets a fresh instance.
		return new EmptyDataSource.SimpleEmptyDataSource();
	}

}
