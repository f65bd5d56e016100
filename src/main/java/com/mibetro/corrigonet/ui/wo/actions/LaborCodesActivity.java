/*
 * Lists labor codes for a work order and, when one is tapped, asks the ActionManager from the
 * intent to carry out the pending work-order action with that code and finish. init reads the
 * action and the manager from the intent extras. DataSource loads the list from static data
 * together with the work order, and onClick joins them with the selected code's server id.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.staticdata.LaborCode;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;
import com.mibetro.corrigonet.ui.wo.actions.actions.ActionManager;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.List;

public class LaborCodesActivity extends BaseListActivity<LaborCode, LaborCodesActivity.DataSource,
        NonParcelableListWithWODataHolder<LaborCode>> implements WorkOrderActivity {

    private Action _woAction;
    private ActionManager<LaborCodesActivity> _actionManager;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woAction = (Action) intent.getSerializableExtra("action");
        // Unchecked cast: the extra must hold an ActionManager made for this activity type, and
        // both extras must be set before onClick runs.
        _actionManager = (ActionManager<LaborCodesActivity>) IntentHelper.getParcelableExtra(intent, "actionManager");
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_LaborCodes);
    }

    @Override
    protected void onClick(LaborCode record) {
        // Passes the work order id from the data holder and the server id of the tapped code.
        _actionManager.doActionWithLaborCodeAndFinish(this, getDataHolder().getWoId(), _woAction, record.getServerId(), true);
    }

    public WorkOrder getWorkOrder() {
        return getDataHolder().getWorkOrder();
    }

    static class DataSource extends NonParcelableListWithWODataSource<LaborCode> {
        public DataSource(ParcelReader in) {
            super(in);
        }

        private DataSource(Intent intent) {
            super(intent);
        }

        @Override
        protected List<LaborCode> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext,
                                                   WODataHolder woDataHolder) throws Exception {
            // The work-order holder is not used here; the list comes entirely from static data.
            return loadingContext.getStaticData().getLaborCodes(true);
        }
    }
}
