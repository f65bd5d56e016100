/*
 * Lists a work order's punches in the order the work order sorts them, each as a row with a done
 * checkbox and a label that opens WOPunchActivity for that punch. Toggling a checkbox saves the
 * new done state directly from the list: it updates the row's punch, loads the stored punch by
 * local id, saves it and sends an update message. Rows are read-only when the work order is
 * read-only or still has NEW status. The title adds the work order number, worded as historical in
 * historical view.
 */
package com.mibetro.corrigonet.ui.wo.punch;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.CheckableDefaultFieldLayout;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.wo.WOPunch;
import com.mibetro.corrigonet.wo.WOPunchMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.List;

public class WOPunchesActivity extends BaseListActivity<WOPunch, WOPunchesActivity.DataSource, NonParcelableListWithWODataHolder<WOPunch>> {

    /**
     * Shared by all rows; it finds the row's punch through the checkbox tag set in fillItemView.
     */
    private final OnCheckListener _checkListener = new OnCheckListener();

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    protected TitleProvider<NonParcelableListWithWODataHolder<WOPunch>> getTitleProvider() {
        return new TitleProvider<NonParcelableListWithWODataHolder<WOPunch>>() {

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.WoPunch_ScrTitle_WoPunches));
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context, NonParcelableListWithWODataHolder<WOPunch> dataHolder) {
                WorkOrder workOrder = dataHolder.getWorkOrder();
                LS title = LS.fromResId(R.string.WoPunch_ScrTitle_WoPunches);
                // Historical view puts the number into the historical title string; otherwise the
                // number is shown as is.
                return dataHolder.isHistoricalView() ? new CompositeTitle(title, LS.fromResId(R.string.Cmn_ScrTitle_Historical_1, workOrder.getNumber())) : new CompositeTitle(title, LS.fromString(workOrder.getNumber()));
            }
        };
    }

    /**
     * Row clicks do nothing here; the detail screen opens through the listener set on each row's
     * field in fillItemView.
     */
    @Override
    protected void onClick(WOPunch record) {

    }

    /**
     * Passes the list's historical and read-only state on, so the detail screen disables editing
     * in the same cases, including a NEW work order.
     */
    private void onDescriptionClick(WOPunch record) {
        Intent intent = new Intent(this, WOPunchActivity.class);
        intent.putExtra(WOPunchActivity.INTENT_PUNCH_ID, record.getStorageId());
        IntentHelper.putHistoricalView(intent, getDataHolder().isHistoricalView());
        IntentHelper.putReadOnly(intent, isReadOnly(getDataHolder()));
        startActivity(intent);
    }

    /**
     * Sets the flag on the row's punch so the list shows the new state, then on the instance the
     * work order manager returns for the same local id, which is the one saved and broadcast.
     */
    private void onCompletedChanged(WOPunch uiPunch, boolean isDone) {
        uiPunch.setDone(isDone);

        WOPunch woPunchToUpdate = (WOPunch) getContext().getWorkOrderManager()
                .getWOChildByLocalId(uiPunch.getLocalId(), WOPunch.class);
        woPunchToUpdate.setDone(isDone);
        getContext().getWorkOrderManager().saveWOChildToDB(woPunchToUpdate, WOPunch.class);

        getContext().getMessageManager().sendMessage(new WOPunchMessage(Operation.UPDATE, woPunchToUpdate));
    }

    public View createItemView(LayoutInflater layoutInflater) {
        return new CheckableDefaultFieldLayout(this);
    }

    public void fillItemView(View v, final WOPunch woPunch) {
        CheckableDefaultFieldLayout field = (CheckableDefaultFieldLayout) v;
        field.setLabel(woPunch.getDisplayableName());
        field.applyLabelOnlyStyle();
        field.setOnClickListenerAndArrow(new View.OnClickListener() {
            public void onClick(View view) {
                onDescriptionClick(woPunch);
            }
        });

        CheckBox check = field.getCheckView();
        // Detached before setChecked, so setting the checkbox to this punch's stored state is not
        // handled as a user toggle that saves a change.
        check.removeOnCheckedChangeListener(_checkListener);
        // The tag is set before the listener is attached, so the listener always finds the punch
        // this row now shows.
        check.setTag(woPunch);
        check.setChecked(woPunch.isDone());

        if (isReadOnly(getDataHolder())) {
            check.setEnabled(false);
        } else {
            check.setEnabled(true);
            check.addOnCheckedChangeListener(_checkListener);
        }
    }

    private boolean isReadOnly(NonParcelableListWithWODataHolder<WOPunch> dataHolder) {
        // A NEW work order makes rows read-only even when the work order itself is not flagged
        // read-only.
        return dataHolder.isWoReadOnly() || WorkOrder.Status.NEW == dataHolder.getWorkOrder().getStatus();
    }

    public static class DataSource extends NonParcelableListWithWODataSource<WOPunch> {

        public DataSource(ParcelReader in) {
            super(in);
        }

        DataSource(Intent intent) {
            super(intent);
        }

        @Override
        protected List<WOPunch> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext,
                WODataHolder woDataHolder) throws Exception {
            // The cast assumes getSortedPunches returns only WOPunch elements; the list order is
            // whatever the work order sorts.
            return (List<WOPunch>) woDataHolder.getWorkOrder().getSortedPunches();
        }

    }

    private final class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            // A null tag means the listener fired on a checkbox that fillItemView never filled,
            // which is reported as an illegal state.
            WOPunch woPunch = (WOPunch)checkBox.getTag();
            if (woPunch == null) {
                throw new IllegalStateException("Tag must be assigned to this view in fillUi().");
            }
            onCompletedChanged(woPunch, checkBox.isChecked());
        }
    }
}
