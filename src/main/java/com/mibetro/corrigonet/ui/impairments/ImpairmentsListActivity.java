/*
 * Shows impairments loaded online as a list. Each row is labelled with the formatted start date
 * and shows the community name. Tapping a row opens ImpairmentDetailsActivity with the whole item
 * passed as an intent extra, and an options-menu entry opens CreateImpairmentActivity. The rows
 * come from a SimpleOnlineListDataSource built for ImpairmentsListMessage, which yields
 * ImpairmentsListItem records.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataSource;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;

public class ImpairmentsListActivity extends BaseListActivity<ImpairmentsListItem, SimpleOnlineListDataSource<ImpairmentsListItem, ImpairmentsListMessage>, SimpleOnlineListDataHolder<ImpairmentsListItem>> {
	@Override
	protected void onClick(ImpairmentsListItem impairment) {
		Intent i = new Intent(this, ImpairmentDetailsActivity.class);
		// The whole list item is passed through IntentHelper under "impairmentListItem", not just
		// an id, so the key has to match the one the details screen reads.
		IntentHelper.putExtra(i, "impairmentListItem", impairment);
		startActivity(i);
	}

	@Override
	public void fillItemView(View reusableView,
							 ImpairmentsListItem impairment) {
		// The superclass fill runs first, so the label, value and weights set below are applied
		// last.
		super.fillItemView(reusableView, impairment);
		// This assumes every row view is a DefaultFieldLayout; any other view type would throw
		// ClassCastException here.
		DefaultFieldLayout view = (DefaultFieldLayout) reusableView;
		view.setLabel(DateTools.formatDateTime(impairment.getStartDate()));
		view.setValue(impairment.getCommunityName());
		view.setLabelAndBigValueWeights();
	}

	@Override
	protected SimpleOnlineListDataSource<ImpairmentsListItem, ImpairmentsListMessage> createDataSource(Intent intent) {
		return new SimpleOnlineListDataSource<ImpairmentsListItem, ImpairmentsListMessage>(ImpairmentsListMessage.class);
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Impairment_ScrTitle_Impairments);
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		menuBuilder.add(R.string.Impairment_Btn_Add, R.drawable.ic_menu_add, true,
				new CreateImpairmentAction());
	}

	/**
	 * Nested and static, so it keeps no reference to an activity and gets the current one as the
	 * argument of onAction.
	 */
	public static class CreateImpairmentAction implements ActivityAction<BaseActivity> {
		@Override
		public void onAction(BaseActivity activity) {
			activity.startActivity(new Intent(activity, CreateImpairmentActivity.class));
		}
	}
}
