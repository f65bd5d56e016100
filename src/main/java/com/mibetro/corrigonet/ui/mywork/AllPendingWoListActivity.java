/*
 * Lists all pending work orders and adds a Sort By command. getUiValues turns each work order into
 * the ordered texts of its row. The sort command builds a pick list with one entry per SortBy
 * value. The current entry shows an arrow for the direction a tap would apply. Picking an entry
 * writes the sort field and direction into the data source's category data and reloads the list.
 */
package com.mibetro.corrigonet.ui.mywork;

import android.content.Intent;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({ "InstantiableInnerClass", "InstantiableInnerClassWithNoConstructors" })
public class AllPendingWoListActivity extends WOListActivity<MyWorkAllPendingCategoryData> {
	// Arrow characters appended to the caption of the current sort entry to show its next
	// direction.
	private static final String ARROW_DOWN = "\u2193";
	private static final String ARROW_UP = "\u2191";

	@Override
	protected MyWorkAllPendingCategoryData createCategoryData(Intent intent) {
		return new MyWorkAllPendingCategoryData();
	}

	@Override
	protected List<CharSequence> getUiValues(ListWOData woData) {
		WorkOrder wo = woData.wo;
		// The emergency flag styles both the number and the priority text through
		// StringTools.getEmergencyText.
		final boolean isEmergency = woData.priority.isEmergency();

		final CharSequence firstValue = StringTools.getEmergencyText(wo.getNumber(), isEmergency);
		final String secondValue = wo.getCustomerName();
		final CharSequence thirdValue = StringTools.getEmergencyText(getString(woData.priority.getDisplayableName()), isEmergency);
		// The scheduled start and relative due date are each put into their own format string
		// before being added to the row.
		final String start = getString(R.string.Wo_CellText_StartDate_1, getString(wo.getScheduledStartString()));
		final String due = getString(R.string.Wo_CellText_DueDate_1, getString(DateTools.formatDateTimeRelative(wo.getDueDate())));
		final CharSequence subType = getString(woData.subType.getDisplayableName());
		final String description = wo.getDescription();
		// The order here sets the row layout: the subtype comes before start and due dates.
		return Arrays.asList(new CharSequence[]{firstValue, secondValue, thirdValue, subType, start, due, description});
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		menuBuilder.add(R.string.Wo_Btn_SortBy, R.drawable.ic_action_sort_by_size, true, new ActivityAction<AllPendingWoListActivity>() {
			@Override
			public void onAction(AllPendingWoListActivity activity) {
				onChangeSortOrder();
			}
		});
	}

	private void onChangeSortOrder() {
		MyWorkAllPendingCategoryData.SortBy[] allSortBy = MyWorkAllPendingCategoryData.SortBy.values();
		MyWorkAllPendingCategoryData categoryData = getDataSource().getCategoryData();
		// Sized to the number of SortBy values, since each value gets exactly one entry.
		List<SortOrderWrapper> uiValues = new ArrayList<SortOrderWrapper>(allSortBy.length);
		for (MyWorkAllPendingCategoryData.SortBy sortBy : allSortBy) {
			final boolean isCurrent = (categoryData.getSortBy() == sortBy);
			// Tapping the current field flips its direction, and any other field starts ascending.
			// For example, if the list is sorted by the current field ascending, its entry offers
			// descending with a down arrow, and the other entries offer ascending with no arrow.
			final boolean nextAsc = isCurrent ? !categoryData.isSortAscending() : true;
			uiValues.add(new SortOrderWrapper(sortBy, nextAsc, isCurrent));
		}
		showDialog(
				PersistentPickListDialog.createDialog(R.string.Wo_DlgTitle_SortBy, uiValues,
						true,
						new OnChooseSortOrderListener()
				)
		);
	}

	// A public static listener that receives the activity as an argument, so the persistent dialog
	// does not hold a reference to a particular activity instance.
	public static class OnChooseSortOrderListener implements PersistentPickListDialog.OnItemClickListener<AllPendingWoListActivity, SortOrderWrapper> {
		@Override
		public void onClick(AllPendingWoListActivity activity, SortOrderWrapper sortOrder) {
			activity.getDataSource().getCategoryData().setSortOrder(sortOrder.sortBy, sortOrder.ascending);
			// Reloads with the new order stored in the category data.
			activity.loadDataAndUpdateUI(ActivityWithDataSource.LoadMode.REGULAR);
		}
	}

	// Pairs a sort field with the direction to apply on selection; showOrder is true only for the
	// current field.
	static class SortOrderWrapper implements Displayable, MibetroParcelable {
		public final MyWorkAllPendingCategoryData.SortBy sortBy;
		public final boolean ascending;
		public final boolean showOrder;

		SortOrderWrapper(ParcelReader in) {
			// Reads in the same order writeToParcel writes: sortBy, ascending, showOrder.
			this.sortBy = (MyWorkAllPendingCategoryData.SortBy)in.readSerializable();
			this.ascending = in.readBool();
			this.showOrder = in.readBool();
		}

		SortOrderWrapper(MyWorkAllPendingCategoryData.SortBy sortBy, boolean ascending, boolean showOrder) {
			this.sortBy = sortBy;
			this.ascending = ascending;
			this.showOrder = showOrder;
		}

		@Override
		public LS getDisplayableName() {
			LS caption = sortBy.getDisplayableName();
			if(showOrder) {
				// Gives the field's caption, a space, then the up arrow when the next direction is
				// ascending or the down arrow otherwise.
				caption = LS.concat(caption, LS.SPACE, LS.fromString(ascending ? ARROW_UP : ARROW_DOWN));
			}
			return caption;
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			dest.writeSerializable(sortBy);
			dest.writeBool(ascending);
			dest.writeBool(showOrder);
		}
	}
}
