/*
 * Shows the stored work-order alerts as a list where each row has a checkbox that marks the alert
 * for deletion. The ids of checked alerts are kept in _checkedList. That list is saved and
 * restored with the activity's data state, and it decides which delete menu item is visible. The
 * delete actions empty it. DataSource reads the alerts from the alert manager and, on a forced
 * refresh, first sends a poll message when polling is allowed. Tapping a row opens a details
 * dialog that can open the linked work order or show the full alert text. Each delete command asks
 * for confirmation, and its OK action removes the alerts and reloads the list.
 */
package com.mibetro.corrigonet.ui.mywork;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.SimpleTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.alert.BaseAlert;
import com.mibetro.corrigonet.poll.WakefulPollService;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class AlertsListActivity extends BaseListActivity<BaseAlert, AlertsListActivity.DataSource, NonParcelableListDataHolder<BaseAlert>> {
	/**
	 * Longest alert text shown in a row; longer texts are cut by StringTools.truncateStringSmart.
	 */
	private static final int MAX_PREVIEW_LENGTH = 100;
	/**
	 * One listener is shared by every row checkbox; it finds the alert through the id stored in
	 * the checkbox tag.
	 */
	private final OnCheckListener _checkedListener = new OnCheckListener();
	/**
	 * Holds Integer objects, so remove(id) in the listener removes by value rather than by index.
	 */
	private ArrayList<Integer> _checkedList = new ArrayList<Integer>();
	/**
	 * Kept so onPrepareOptionsMenu can switch visibility each time the menu is refreshed.
	 */
	private MenuItem _menuItemDeleteAll;
	private MenuItem _menuItemDeleteSelected;

	@Override
	protected TitleProvider<NonParcelableListDataHolder<BaseAlert>> getTitleProvider() {
		// The title without data is plain; once data is loaded, the title includes the record
		// count, e.g. 3 alerts pass 3 into the format string.
		return new SimpleTitleProvider<NonParcelableListDataHolder<BaseAlert>>() {
			@Override
			protected LS getSimpleScreenTitle() {
				return LS.fromResId(R.string.Alert_ScrTitle_Alerts);
			}

			@Override
			protected LS getSimpleScreenTitle(NonParcelableListDataHolder<BaseAlert> dataHolder) {
				return LS.fromResId(R.string.Alert_ScrTitle_AlertsList_1, dataHolder.getRecords().size());
			}
		};
	}

	@Override
	protected void saveDataState(BundleWriter writer) {
		super.saveDataState(writer);
		// The key "checkedList" must match the one read in restoreDataState, or the checked alerts
		// are lost when the activity is recreated.
		writer.putIntegerArrayList("checkedList", _checkedList);
	}

	@Override
	protected void restoreDataState(BundleReader reader) {
		super.restoreDataState(reader);
		// Replaces the list entirely with the saved ids instead of merging them.
		_checkedList = reader.getIntegerArrayList("checkedList");
	}

	@Override
	public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		// The confirm dialog gets a DeleteSelectedAction instance, a static class with a
		// ParcelReader constructor, rather than an anonymous class.
		_menuItemDeleteSelected = menuBuilder.add(R.string.Cmn_Btn_DeleteSelected, R.drawable.ic_menu_delete, new ActivityAction<BaseActivity>() {
			@Override
			public void onAction(final BaseActivity activity) {
				showDialog(new OkCancelDialog(LS.fromResId(R.string.Alert_DlgMsg_ConfirmDelete_1, LS.fromResId(R.string.Alert_DlgMsg_ConfirmDeleteSelectedAlerts)), new DeleteSelectedAction()));
			}
		});

		_menuItemDeleteAll = menuBuilder.add(R.string.Cmn_Btn_DeleteAll, R.drawable.ic_menu_delete, new ActivityAction<BaseActivity>() {
			@Override
			public void onAction(final BaseActivity activity) {
				showDialog(new OkCancelDialog(LS.fromResId(R.string.Alert_DlgMsg_ConfirmDelete_1, LS.fromResId(R.string.Alert_DlgMsg_ConfirmDeleteAllAlerts)), new DeleteAllAction()));
			}
		});
		menuBuilder.addRefreshMenuItem();
	}

	@Override
	public void onPrepareOptionsMenu(NonParcelableListDataHolder<BaseAlert> dataHolder) {
		super.onPrepareOptionsMenu(dataHolder);
		// The two delete items never show together. For example, 5 records with 2 checked show
		// only Delete Selected. 5 records with none checked show only Delete All. An empty list
		// shows neither.
		boolean somethingSelected = _checkedList.size() > 0;
		_menuItemDeleteSelected.setVisible(somethingSelected);
		_menuItemDeleteAll.setVisible(dataHolder.getRecords().size() > 0 && !somethingSelected);
	}

	@Override
	public View createItemView(LayoutInflater layoutInflater) {
		// Inflated without a parent; fillItemView fills the returned view for each record.
		return layoutInflater.inflate(R.layout.alert_item, null);
	}

	@Override
	public void fillItemView(View reusableView, BaseAlert listItem) {
		final TextView woNumber = (TextView) reusableView.findViewById(R.id.alert_wonumber);
		woNumber.setText(listItem.getWoNumber());

		final TextView flag = (TextView) reusableView.findViewById(R.id.alert_flag);
		flag.setText(getString(listItem.getAlertListValue()));

		final TextView date = (TextView) reusableView.findViewById(R.id.alert_date);
		date.setText(getString(DateTools.formatDateTime(listItem.getCreatedTime(), false)));

		final TextView description = (TextView) reusableView.findViewById(R.id.alert_description);
		description.setText(StringTools.truncateStringSmart(listItem.getText(), MAX_PREVIEW_LENGTH));

		final CheckBox deleteCheckbox = (CheckBox) reusableView.findViewById(R.id.alert_delete);
		// The listener is detached before setChecked, so rebinding a reused row does not fire
		// add/remove into _checkedList for the new alert.
		deleteCheckbox.removeOnCheckedChangeListener(_checkedListener);
		// Stick alert id to the checkbox
		deleteCheckbox.setTag(listItem.getId());
		// The checked state comes from _checkedList and not from the reused view, so scrolling
		// keeps the correct boxes checked.
		deleteCheckbox.setChecked(_checkedList.contains(listItem.getId()));
		deleteCheckbox.addOnCheckedChangeListener(_checkedListener);
	}

	@Override
	protected void onClick(final BaseAlert record) {
		showDialog(new AlertDetailsDialog(record));
	}

	@Override
	protected DataSource createDataSource(Intent intent) {
		// The intent is not used; every screen loads the same full alert list.
		return new DataSource();
	}

	static class DataSource extends SimpleNonParcelableListDataSource<BaseAlert> {
		public DataSource() {
		}

		public DataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected List<BaseAlert> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
			// The poll is sent only on a forced refresh and only when canSendPoll allows it. The
			// list is then read from the alert manager in every case.
			if(forceRefresh && WakefulPollService.canSendPoll(loadingContext)) {
				loadingContext.sendMessageOnline(WakefulPollService.createPollMessage(loadingContext));
			}
			return loadingContext.getAlertManager().getAllWOAlerts();
		}
	}

	private final class OnCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is set in fillItemView; a missing tag means the checkbox was never bound to
			// an alert.
			final Integer id = (Integer) buttonView.getTag();
			if (id == null) {
				throw new IllegalStateException("Tag must be assigned to this view in fillUi().");
			}

			if (isChecked) {
				_checkedList.add(id);
			}
			else {
				_checkedList.remove(id);
			}
			// Invalidating the action bar reruns onPrepareOptionsMenu, so the delete items follow
			// the new checked count.
			getActionBarWrapper().invalidate();
		}
	}

	static class AlertDetailsDialog extends PersistentAlertDialog<AlertsListActivity> {
		/**
		 * Only the values the dialog needs are copied from the alert, so the dialog can be
		 * parcelled without the alert object.
		 */
		private final int _woServerId;
		private final LS _alertTitle;
		private final String _alertMessage;

		public AlertDetailsDialog(ParcelReader in) {
			// Reads the fields in the order writeToParcel writes them: int, serializable, string.
			super(in);
			_woServerId = in.readInt();
			_alertTitle = (LS) in.readSerializable();
			_alertMessage = in.readString();
		}

		AlertDetailsDialog(BaseAlert alert) {
			super(R.string.Alert_DlgTitle_AlertAction);
			_woServerId = alert.getWoServerId();
			_alertTitle = alert.getAlertTitle();
			_alertMessage = alert.getText();
		}

		@Override
		protected void createDialogButtons(List<DialogButton<? super AlertsListActivity>> buttons) {
			// Add 'Show WO'
			if(_woServerId != 0) {
				// Added only when the server id is nonzero; zero is treated as an alert with no
				// work order to open.
				buttons.add(new DialogButton<AlertsListActivity>(R.string.Alert_DlgBtn_ShowWO, new DialogButton.OnDialogButtonClickListener<AlertsListActivity>() {
					@Override
					public void onClick(final AlertsListActivity activity) {
						WODetailsActivity.show(activity, StorageId.fromServerId(_woServerId));
					}
				}));
			}

			// Add 'Show Alert Text' button
			buttons.add(new DialogButton<AlertsListActivity>(R.string.Alert_DlgBtn_ShowAlertText, new DialogButton.OnDialogButtonClickListener<AlertsListActivity>() {
				@Override
				public void onClick(final AlertsListActivity activity) {
					// Shows the full, untruncated alert text under the alert's own title.
					activity.alert(_alertTitle, LS.fromString(_alertMessage));
				}
			}));

			buttons.add(DialogButton.DISMISS_CANCEL);
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeInt(_woServerId);
			dest.writeSerializable(_alertTitle);
			dest.writeString(_alertMessage);
		}
	}

	static class DeleteSelectedAction extends SimpleActivityAction<AlertsListActivity> {
		public DeleteSelectedAction() {
		}

		DeleteSelectedAction(ParcelReader in) {
			super(in);
		}

		@Override
		public void onAction(final AlertsListActivity activity) {
			// Removes each checked id from the alert manager, then clears the selection, then
			// reloads the list and the menu state.
			for (int checkedId : activity._checkedList) {
				activity.getContext().getAlertManager().remove(checkedId);
			}
			activity._checkedList.clear();
			activity.loadDataAndUpdateUI();
		}
	}

	static class DeleteAllAction extends SimpleActivityAction<AlertsListActivity> {
		public DeleteAllAction() {
		}

		DeleteAllAction(ParcelReader in) {
			super(in);
		}

		@Override
		public void onAction(final AlertsListActivity activity) {
			// Removes exactly the records currently held by the data holder, that is, the list the
			// user last saw.
			activity.getContext().getAlertManager().removeAll(activity.getDataHolder().getRecords());
			// The selection is cleared because the ids it held refer to alerts that no longer
			// exist.
			activity._checkedList.clear();
			activity.loadDataAndUpdateUI();
		}
	}
}
