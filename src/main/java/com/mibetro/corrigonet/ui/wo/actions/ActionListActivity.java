/*
 * Lists the actions that are allowed for a work order's current status. Tapping a row passes the
 * action to an ActionManager, together with a callback that closes this list. The list comes from
 * ActionListDataSource, and the title adds the work order number. When a result with
 * ActionManager's go-back request code arrives, the screen also finishes with OK, so finishing the
 * action takes the user back past this list.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;
import com.mibetro.corrigonet.ui.wo.actions.actions.ActionManager;
import com.mibetro.corrigonet.wo.WorkOrder;

public class ActionListActivity extends BaseListActivity<Action, ActionListDataSource, NonParcelableListWithWODataHolder<Action>>
        implements WorkOrderActivity {
    @Override
    protected TitleProvider<NonParcelableListWithWODataHolder<Action>> getTitleProvider() {
        return new TitleProvider<NonParcelableListWithWODataHolder<Action>>() {
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.Wo_ScrTitle_ActionsList));
            }

            public CompositeTitle getScreenTitle(MibetroContext context, NonParcelableListWithWODataHolder<Action> dataHolder) {
                return new CompositeTitle(LS.fromResId(R.string.Wo_ScrTitle_ActionsList),
                        LS.fromString(dataHolder.getWorkOrder().getNumber()));
            }
        };
    }

    @Override
    protected ActionListDataSource createDataSource(Intent intent) {
        return new ActionListDataSource(intent);
    }

    /**
     * Needs loaded data, because the order is read from the data holder.
     */
    public WorkOrder getWorkOrder() {
        return getDataHolder().getWorkOrder();
    }

    @Override
    protected void onClick(Action action) {
        // A new manager is made for each tap. Its OnAfterAction callback ends this screen once the
        // action has run.
        final ActionManager<ActionListActivity> actionManager = new ActionManager<ActionListActivity>(new OnAfterAction());
        actionManager.onSelectAction(this, action, false);
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // Other request codes are left to the base handler alone.
        if (ActionManager.GO_BACK_REQUEST_ID == requestCode) {
            finishWithOK();
        }
    }

    /**
     * Has a ParcelReader constructor so the callback can be stored in a parcel and rebuilt
     * together with the manager.
     */
    private static class OnAfterAction extends SimpleDelegatedUIAction<BaseActivity> {
        public OnAfterAction() {
            super();
        }

        public OnAfterAction(ParcelReader reader) {
            super(reader);
        }

        public void showUI(final BaseActivity activity) {
            // The type check means only an ActionListActivity is finished; the callback does
            // nothing for any other activity it is given.
            if (activity instanceof ActionListActivity) {
                activity.finishWithOK();
            }
        }
    }
}
