/*
 * Lists the work orders of one SummaryCategory. createActivityWrapper puts the category into the
 * intent, and createCategoryData reads it back to build the category data. getUiValues builds five
 * texts per row, with the third chosen by the category.
 */
package com.mibetro.corrigonet.ui.mywork;

import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.mywork.MyWorkDefaultCategoryData;
import com.mibetro.corrigonet.wo.mywork.SummaryCategory;

import java.util.Arrays;
import java.util.List;

public class DefaultWOListActivity extends WOListActivity<MyWorkDefaultCategoryData> {
	/**
	 * Extra key shared by createActivityWrapper and createCategoryData.
	 */
	public static final String INTENT_CATEGORY = "category";
	@SuppressWarnings("AccessStaticViaInstance")
	public static ActivityIntentWrapper createActivityWrapper(SummaryCategory summaryCategory) {
		final Intent i = new Intent();
		i.putExtra(INTENT_CATEGORY, summaryCategory);
		return new ActivityIntentWrapper(i, DefaultWOListActivity.class);
	}

	@Override
	protected MyWorkDefaultCategoryData createCategoryData(Intent intent) {
		// Expects the extra set by createActivityWrapper; the value is cast straight back to
		// SummaryCategory.
		final SummaryCategory category = (SummaryCategory) getIntent().getExtras().get(INTENT_CATEGORY);
		Log.d(TAG, "category = " + category);
		return new MyWorkDefaultCategoryData(category);
	}

	@Override
	protected List<CharSequence> getUiValues(ListWOData woData) {
		final WorkOrder wo = woData.wo;
		final boolean isEmergency = woData.priority.isEmergency();
		final CharSequence firstValue = StringTools.getEmergencyText(wo.getNumber(), isEmergency);
		final String secondValue = wo.getCustomerName();
		final CharSequence thirdValue;

		// Third line depends on the category: status, scheduled start or priority
		switch(getDataSource().getCategoryData().getCategory()){
			case Open:
			case Request:
				// Open and Request rows show the work order status; Appointments and Scheduled
				// rows show the scheduled start; every other category shows the priority. Only the
				// last two are styled for emergencies.
				thirdValue = wo.getStatus().getStyledCaption(getContext());
				break;
			case Appointments:
			case Scheduled:
				thirdValue = StringTools.getEmergencyText(getContext().getString(wo.getScheduledStartString()), isEmergency);
				break;
			default:
				thirdValue = StringTools.getEmergencyText(getString(woData.priority.getDisplayableName()), isEmergency);
				break;
		}

		final CharSequence location = wo.getLocation();
		final String description = wo.getDescription();
		// Five values in row order: number, customer, category-dependent line, location and
		// description.
		return Arrays.asList(new CharSequence[]{firstValue, secondValue, thirdValue, location, description});
	}

}
