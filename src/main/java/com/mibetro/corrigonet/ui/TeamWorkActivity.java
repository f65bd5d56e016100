/*
 * Shows a fixed navigation menu of four team-work entries, and each entry opens a different
 * work-order view. The data source builds the list from localized strings, and each item carries
 * its own click listener. That leaves the activity to supply only the data source, the title and a
 * label-only row style.
 */
package com.mibetro.corrigonet.ui;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.onlinewo.OnlineWOListModel;
import com.mibetro.corrigonet.ui.onlinewo.OnlineWORequestType;
import com.mibetro.corrigonet.ui.onlinewo.OnlineWOStatusActivity;
import com.mibetro.corrigonet.ui.onlinewo.WorkloadAssigneeListModel;

import java.util.ArrayList;
import java.util.List;

public class TeamWorkActivity extends BaseNavigationActivity<TeamWorkActivity.DataSource> {

	@Override
	protected DataSource createDataSource(Intent intent){
		return new DataSource();
	}
	
	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.App_ScrTitle_MyTeamWork);
	}
	
	/**
	 * After the base class fills the row, the view is cast to DefaultFieldLayout and switched to a
	 * label-only style.
	 */
	@Override
	public void fillItemView(View reusableView, BaseNavigationActivity.Item listItem){
        super.fillItemView(reusableView, listItem);
        DefaultFieldLayout field = (DefaultFieldLayout)reusableView;
        field.applyLabelOnlyStyle();
	}
	
	/**
	 * Its items hold anonymous click listeners, and the list is rebuilt from scratch on every
	 * load.
	 */
	protected static class DataSource extends SimpleNonParcelableListDataSource<BaseNavigationActivity.Item> {

		public DataSource() {
			super();
		}
		
		public DataSource(ParcelReader in){
			super(in);
		}
		
		@Override
		protected List<BaseNavigationActivity.Item> loadDataListImpl(boolean forRefresh, DataSourceLoadingContext loadingContext) throws Exception{
			List<BaseNavigationActivity.Item> list = new ArrayList<BaseNavigationActivity.Item>();
			
			list.add(new BaseNavigationActivity.Item(loadingContext.getString(R.string.OnlineWoList_CellTitle_UnassignedWOs), new BaseNavigationActivity.OnItemClickListener() {
				@Override
				public void onClick(BaseActivity activity, BaseNavigationActivity.Item item){
					// The first two entries share OnlineWOListModel and differ only in the request
					// type passed to it.
					new OnlineWOListModel(OnlineWORequestType.UNASSIGNED).showFirstActivity(activity);
				}
			}));
			list.add(new BaseNavigationActivity.Item(loadingContext.getString(R.string.OnlineWoList_CellTitle_ProvidersWork), new BaseNavigationActivity.OnItemClickListener() {
				@Override
				public void onClick(BaseActivity activity, BaseNavigationActivity.Item item){
					new OnlineWOListModel(OnlineWORequestType.PROVIDER_WORK).showFirstActivity(activity);
				}
			}));
			
			list.add(new BaseNavigationActivity.Item(loadingContext.getString(R.string.OnlineWoList_CellTitle_Workload), new BaseNavigationActivity.OnItemClickListener() {
				@Override
				public void onClick(BaseActivity activity, BaseNavigationActivity.Item item){
					new WorkloadAssigneeListModel().showFirstActivity(activity);
				}
			}));
			
			list.add(new BaseNavigationActivity.Item(loadingContext.getString(R.string.OnlineWoList_CellTitle_WOsByStatus), new BaseNavigationActivity.OnItemClickListener() {
				@Override
				public void onClick(BaseActivity activity, BaseNavigationActivity.Item item){
					// Unlike the other entries, this one starts its activity directly rather than
					// through a list model.
					activity.startActivity(new Intent(activity,OnlineWOStatusActivity.class));
				}
			}));
			return list;
		}
	}
}
