/*
 * Shows the details of one charge row through a handler passed in the intent under UI_HANDLER.
 * init restores the handler, and the handler supplies the title. createUI has it add its fields to
 * a vertical layout inside a scroll view, and onFillUI has it fill those fields.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;

public class ChargeItemDetailsActivity extends ActivityWithEmptyDataSource {

	public static final String UI_HANDLER = "itemHolder";
	private ChargeItemHandlerFactory.BaseItemHandler _itemHolder;

	@Override
	protected void init(Intent activityIntent) {
		super.init(activityIntent);

		// The handler restored here is what getTitleProvider, createUI and onFillUI all
		// dereference.
		_itemHolder = (ChargeItemHandlerFactory.BaseItemHandler) IntentHelper.getParcelableExtra(activityIntent, UI_HANDLER);
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromLS(_itemHolder.getTitle());
	}

	@Override
	protected void createUI() {
		ScrollView parent = new ScrollView(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		_itemHolder.createUi(this, linearLayout);

		parent.addView(linearLayout);
		setContentView(parent);
	}

	@Override
	protected void onFillUI(IDataHolder dh) {
		super.onFillUI(dh);
		_itemHolder.fillUi();
	}
}
