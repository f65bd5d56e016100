/*
 * Adds or edits a single work-order labor cost from the timecard screens, choosing between two
 * data source and holder pairs by whether the record is new. A new record wraps the work-order
 * data source and builds a fresh cost for the current session user. An existing record loads both
 * the cost, found by the server id in the intent's "timecardRecord" parcelable, and its work
 * order. Saving or deleting first writes the cost to the local database through the work-order
 * manager and then sends a WOLaborCostMessage with the matching operation.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.ui.wo.WOChildDataSource;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.ui.wo.WODataSourceWrapper;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WOLaborCostMessage;

public class TimecardWORecordActivity
		extends BaseTimecardRecordActivity<AbstractDataSource<TimecardWORecordActivity.DataHolder>, TimecardWORecordActivity.DataHolder> {

	protected EditTimeRecordKind getKindInfo(boolean isNew) {
		return new EditTimeRecordKind(isNew ? R.string.TimeCard_ScrTitle_AddWOTimeRecord
				: R.string.TimeCard_ScrTitle_EditWOTimeRecord, true, true, false);
	}

	protected AbstractDataSource<DataHolder> createDataSourceImpl(Intent intent, boolean isNew) {
		return isNew ?
				(AbstractDataSource) new AddDataSource(getIntent()) :
				(AbstractDataSource) new EditDataSource(getIntent());
	}

	protected void onFillUIImpl(DataHolder dataHolder, TimecardRecordDataHolder uiDataHolder) {
		// When the work order's costs are read-only, a dialog that finishes the activity is shown
		// instead of the filled form, so no edit can start.
		if (dataHolder.getWoDataHolder().getWorkOrder().isCostsReadOnly()) {
			showDialog(PersistentAlertDialog.finishDialog(LS
					.fromResId(R.string.TimeCard_DlgMsg_WoReadOnly)));
		} else {
			super.onFillUIImpl(dataHolder, uiDataHolder);
		}
	}

	private WOLaborCost getLaborCostFromUI(TimecardRecordDataHolder dataHolder, boolean isNew) {
		// For an edit this is the loaded cost object, changed in place; for an add it is a new
		// cost already tied to the work order and the session user.
		WOLaborCost cost = getDataHolder().getCostForUpdate(getContext());
		cost.setRecordedTime(dataHolder.getDuration());
		cost.setLaborCodeId(dataHolder.getLaborCodeId());
		cost.setStartDateInWoTimeZone(dataHolder.getStartDateTime());
		return cost;
	}

	protected void saveTimecardRecord(TimecardRecordDataHolder dataHolder, boolean isNew) {
		final Operation operation = isNew ? Operation.INSERT : Operation.UPDATE;
		final WOLaborCost cost = getLaborCostFromUI(dataHolder, isNew);

		// The cost is stored locally first, and then the same object is sent in the message.
		getContext().getWorkOrderManager().saveWOChildToDB(cost, WOLaborCost.class);
		getContext().getMessageManager().sendMessage(new WOLaborCostMessage(operation, cost, true));
	}

	@Override
	protected void deleteTimecardRecord(TimecardRecordDataHolder dataHolder) {
		// Delete marks the cost as deleted and persists it rather than removing it, then reports a
		// DELETE operation.
		WOLaborCost cost = getDataHolder().getCostForUpdate(getContext());
		cost.setDeleted(true);

		getContext().getWorkOrderManager().saveWOChildToDB(cost, WOLaborCost.class);
		getContext().getMessageManager().sendMessage(new WOLaborCostMessage(Operation.DELETE, cost));
	}

	public static abstract class DataHolder extends AbstractDataHolderWithWO
			implements IEditDataHolder<TimecardRecordDataHolder> {

		protected DataHolder() {
		}

		protected DataHolder(AbstractDataHolderWithWO dataHolder) {
			super(dataHolder);
		}

		/**
		 * Each subclass decides whether save and delete act on an existing cost or on a newly
		 * built one.
		 */
		protected abstract WOLaborCost getCostForUpdate(MibetroContext context);
	}

	public static class EditDataHolder extends DataHolder {
		private WOChildDataSource.DataHolder<WOLaborCost> _childDataHolder;

		protected EditDataHolder(WOChildDataSource.DataHolder<WOLaborCost> childDataHolder) {
			_childDataHolder = childDataHolder;
		}

		/**
		 * This copy leaves _childDataHolder unset; EditDataSource.loadDataImpl assigns it right
		 * after copying.
		 */
		protected EditDataHolder(EditDataHolder dataHolder) {
			super(dataHolder);
		}

		@Override
		public WOLaborCost getCostForUpdate(MibetroContext context) {
			return _childDataHolder.getChild();
		}

		@Override
		public TimecardRecordDataHolder createDataHolder(MibetroContext context,
														 Intent intent) {
			// The UI holder arrives through the intent, and its start time is then replaced by the
			// loaded cost's start date in the work order's time zone.
			TimecardRecordDataHolder uiDataHolder = (TimecardRecordDataHolder) IntentHelper.getParcelableExtra(intent,
					"timecardRecord");
			uiDataHolder.setStartDateTime(_childDataHolder.getChild().getStartDateInWoTimeZone());
			return uiDataHolder;
		}
	}

	public static class AddDataHolder extends DataHolder {

		protected AddDataHolder() {
		}

		protected AddDataHolder(AddDataHolder dataHolder) {
			super(dataHolder);
		}

		@Override
		public TimecardRecordDataHolder createDataHolder(MibetroContext context, Intent intent) {
			TimecardRecordDataHolder uiDataHolder = new TimecardRecordDataHolder();
			// A new record takes its start date and time from the intent instead of from a stored
			// cost.
			uiDataHolder.setStartDateTimeFromIntent(intent);
			return uiDataHolder;
		}

		@Override
		public WOLaborCost getCostForUpdate(MibetroContext context) {
			Session session = context.getSession();
			// A new cost is built on every call, so save and delete each get a separate object.
			// Each one is marked as created on the device, stopped, and owned by the session user.
			WOLaborCost cost = new WOLaborCost();
			cost.setWorkOrder(getWoDataHolder().getWorkOrder());
			cost.setCreatedOnDevice(true);
			cost.setEmployeeId(session.getUserId());
			cost.setEmployeeName(session.getUserDisplayName());
			cost.setStopped(true);
			return cost;
		}
	}

	public static class EditDataSource extends AbstractDataSource<EditDataHolder> {
		private WOChildDataSource<WOLaborCost> _woChildDataSource;
		private WODataSource _woDataSource;

		protected EditDataSource(ParcelReader in) {
			super(in);
		}

		protected EditDataSource(Intent intent) {
			// Only the cost's server id and the work-order data from the intent are kept here; the
			// records themselves are loaded in loadDataImpl.
			super(PersistIsLoadedState.ReLoadAfterRestore);
			TimecardRecordDataHolder uiDataHolder = (TimecardRecordDataHolder) IntentHelper.getParcelableExtra(intent,
					"timecardRecord");
			StorageId costId = StorageId.fromServerId(uiDataHolder.getLaborCostServerId());
			_woChildDataSource = new WOChildDataSource<WOLaborCost>(costId, WOLaborCost.class);
			_woDataSource = new WODataSource(intent);
		}

		@Override
		protected EditDataHolder loadDataImpl(EditDataHolder oldDataHolder,
											  boolean forceRefresh,
											  DataSourceLoadingContext loadingContext)
				throws Exception {
			// Both inner sources are loaded before their holders are read, so the new holder
			// receives the cost and the work order from this load.
			loadingContext.loadDataSource(_woChildDataSource, forceRefresh);
			loadingContext.loadDataSource(_woDataSource, forceRefresh);
			EditDataHolder newDataHolder = createDataHolder(oldDataHolder);
			newDataHolder.setWoDataHolder(_woDataSource.getDataHolder());
			newDataHolder._childDataHolder = _woChildDataSource.getDataHolder();
			return newDataHolder;
		}

		@Override
		protected EditDataHolder createEmptyDataHolder() {
			// Wraps whatever holder the cost source has before any load has run.
			return new EditDataHolder(_woChildDataSource.getDataHolder());
		}
	}

	public static class AddDataSource extends WODataSourceWrapper<AddDataHolder> {

		/**
		 * The wrapper is built from the intent, and no labor cost is loaded because the record is
		 * new.
		 */
		protected AddDataSource(Intent intent) {
			super(intent);
		}

		protected AddDataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected AddDataHolder createEmptyDataHolder() {
			return new AddDataHolder();
		}
	}

}
