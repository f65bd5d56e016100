/*
 * Shows the notes of one work order as a read-only list, with an optional menu item that opens the
 * add-note screen. The inner DataSource takes the work order from its holder and returns that
 * order's sorted displayable notes as the list rows. The title provider builds the screen title
 * from that same holder. The read-only flag is taken from the launching intent in init, and it
 * decides whether the add-note item is offered.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.List;

public class WONotesActivity extends BaseListActivity<WONote, WONotesActivity.DataSource, NonParcelableListWithWODataHolder<WONote>> {
    /**
     * Set once in init from the launching intent; onCreateOptionsMenu uses it to hide the add-note
     * item.
     */
    private boolean _isReadOnly;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // The base init runs first, so anything it prepares from the intent is ready before the
        // flag is read.
        _isReadOnly = IntentHelper.getReadOnly(intent);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    protected TitleProvider<NonParcelableListWithWODataHolder<WONote>> getTitleProvider() {
        return new TitleProvider<NonParcelableListWithWODataHolder<WONote>>() {
            // Title used before any data is loaded: the plain notes caption with no work order
            // number.
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.WoNote_ScrTitle_WoNotes));
            }

            public CompositeTitle getScreenTitle(MibetroContext context, NonParcelableListWithWODataHolder<WONote> dataHolder) {
                WorkOrder workOrder = dataHolder.getWorkOrder();
                LS title = LS.fromResId(R.string.WoNote_ScrTitle_WoNotes);
                // A historical view shows the historical label formatted with the order number,
                // for example "Notes / Historical <number>". Otherwise the raw number is appended
                // as a second title part.
                return dataHolder.isHistoricalView() ? new CompositeTitle(title, LS.fromResId(R.string.Cmn_ScrTitle_Historical_1, workOrder.getNumber())) : new CompositeTitle(title, LS.fromString(workOrder.getNumber()));
            }
        };
    }

    @Override
    protected void onClick(WONote record) {
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater) {
        // Inflated with no parent, so the list adapter can attach the row later and reuse it
        // through fillItemView.
        return layoutInflater.inflate(R.layout.wo_notes_item, null);
    }

    @Override
    public void fillItemView(View reusableView, WONote listItem) {
        TextView text = (TextView) reusableView.findViewById(R.id.wo_note_text);
        TextView signature = (TextView) reusableView.findViewById(R.id.wo_note_signature);
        text.setText(listItem.getText());
        // The signature value is resolved into display text through the activity's getString
        // rather than set directly.
        signature.setText(getString(listItem.getSignature()));
    }

    private boolean isReadOnly() {
        return _isReadOnly;
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        // In read-only mode no add item is added, but the refresh item below is always present.
        if (!isReadOnly()) {
            menuBuilder.add(
                    R.string.WoNote_Btn_AddNote, R.drawable.ic_menu_add, true,
                    new ActivityAction<BaseActivity>() {
                        public void onAction(BaseActivity activity) {
                            Intent i = new Intent(activity, WOAddNoteActivity.class);
                            // The add-note screen gets only the work order id, so it must look the
                            // order up again itself.
                            IntentHelper.putWoId(i, getDataHolder().getWoId());
                            activity.startActivity(i);
                        }
                    }
            );
        }
        menuBuilder.addRefreshMenuItem();
    }

    public static class DataSource extends NonParcelableListWithWODataSource<WONote> {
        /**
         * Restores the data source from a parcel when the activity is recreated; the intent
         * constructor below is used on first launch.
         */
        public DataSource(ParcelReader in) {
            super(in);
        }

        public DataSource(Intent intent) {
            super(intent);
        }

        @Override
        protected List<WONote> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext, WODataHolder holderWithWO) throws Exception {
            // The notes come from the work order already held in memory, so forceRefresh and the
            // loading context are not used here.
            return holderWithWO.getWorkOrder().getAllSortedDisplayableNotes();
        }
    }
}
