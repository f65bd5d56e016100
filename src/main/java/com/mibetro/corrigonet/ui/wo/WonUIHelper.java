/*
 * Adds two menu items for a work-order activity, one to send the order and one to recall it.
 * onPrepareOptionsMenu shows each item only when the order allows that step, the user is a WON
 * member, and the screen is not read-only. Each item opens its screen with the work order's
 * storage id in the intent. onCreateOptionsMenu must run before onPrepareOptionsMenu, because it
 * creates the menu items that the prepare step changes.
 */
package com.mibetro.corrigonet.ui.wo;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.assignment.RecallWOActivity;
import com.mibetro.corrigonet.ui.wo.assignment.SendWOActivity;
import com.mibetro.corrigonet.wo.WorkOrder;

/**
 * Helps to create UI relating to WON
 */
public class WonUIHelper<ActivityT extends BaseActivity & WorkOrderActivity> {

    /**
     * Used as the launch context and as the source of the work order and of the workflow settings.
     */
    private final ActivityT _ownerActivity;

    /**
     * Null until onCreateOptionsMenu has run.
     */
    private MenuItem _menuItemRecallWO;
    private MenuItem _menuItemSendWO;

    public WonUIHelper(ActivityT ownerActivity) {
        _ownerActivity = ownerActivity;
    }

    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        this._menuItemSendWO = menuBuilder.add(
                R.string.WON_Btn_SendWo, R.drawable.ic_menu_send_wo, true,
                new ActivityAction<ActivityT>() {
                    public void onAction(ActivityT woActivity) {
                        doWonAction(SendWOActivity.class);
                    }
                }
        );
        this._menuItemRecallWO = menuBuilder.add(
                R.string.WON_Btn_RecallWo, R.drawable.ic_menu_recall_wo, false,
                new ActivityAction<ActivityT>() {
                    public void onAction(ActivityT woActivity) {
                        doWonAction(RecallWOActivity.class);
                    }
                }
        );
    }

    public void onPrepareOptionsMenu(boolean isReadOnly) {
        // The order is fetched fresh each time the menu is prepared, so visibility follows the
        // order's current state.
        final WorkOrder wo = ((WorkOrderActivity) _ownerActivity).getWorkOrder();
        final boolean isWonMember = _ownerActivity.getContext().getStaticData().getWorkflowSettings().isWonMember();
        // Visible only when all three conditions hold. For example, a WON member on an editable
        // screen whose order cannot be sent to a provider does not see Send.
        this._menuItemSendWO.setVisible(wo.canSendToProvider() && isWonMember && !isReadOnly);
        this._menuItemRecallWO.setVisible(wo.canRecallFromProvider() && isWonMember && !isReadOnly);
    }

    /**
     * Both menu actions share this launcher and differ only in the activity class they open.
     */
    private void doWonAction(Class<? extends Activity> activityClass) {
        Intent i = new Intent(_ownerActivity, activityClass);
        IntentHelper.putWoId(i, ((WorkOrderActivity) _ownerActivity).getWorkOrder().getStorageId());
        _ownerActivity.startActivity(i);
    }

}
