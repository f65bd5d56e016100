/*
 * Offers the work-order actions allowed for a status and the session's permissions, and passes
 * each chosen action to a new ActionManagerHelper bound to the calling activity. The manager is
 * parcelable, and the helper puts it into the intents of the reason, labor-code and completion
 * screens under INTENT_ACTION_MANAGER. It carries two values: a validation result, which is handed
 * to every ActionService the helper creates, and an optional navigation that the helper shows
 * after an action has been saved.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The type bound lets the helper use both the BaseActivity dialog and start methods and
 * getWorkOrder/getContext on the same activity object.
 */
public class ActionManager<ActivityT extends BaseActivity & WorkOrderActivity> implements MibetroParcelable {
    public static final String INTENT_ACTION_MANAGER = "actionManager";
    /**
     * Extra key for the selected Action in the intents of the reason screen and the labor-code
     * screen.
     */
    public static final String INTENT_ACTION = "action";

    public static final String INTENT_RESULT_LABOR_COST_ID = "laborCostId";
    /**
     * Stays null when the one-argument constructor is used; the helper passes it unchanged to
     * every ActionService it creates.
     */
    private ActionValidationResult _actionValidationResult;

    /**
     * The same request code is used for every screen the helper starts for a result, including
     * both steps of the signature wizard.
     */
    public static final int GO_BACK_REQUEST_ID = RequestCodes.ADD_COST;

    /**
     * May be null, in which case the helper shows nothing after an action.
     */
    private final ParcelableDelegatedUIAction<BaseActivity> _afterActionNavigation;

    @SuppressWarnings("unchecked")
    public ActionManager(ParcelReader in) {
        _actionValidationResult = (ActionValidationResult)in.readMibetroParcelable();
        _afterActionNavigation = (ParcelableDelegatedUIAction<BaseActivity>)in.readMibetroParcelable();
    }

    public ActionManager(ParcelableDelegatedUIAction<BaseActivity> afterActionNavigation) {
        _afterActionNavigation = afterActionNavigation;
    }

    public ActionManager(ParcelableDelegatedUIAction<BaseActivity> afterActionNavigation, ActionValidationResult actionValidationResult) {
        this(afterActionNavigation);
        _actionValidationResult = actionValidationResult;
    }

    /**
     * Returns a new list in a fixed order, with ONHOLD and CANCEL added only when the session
     * permits them. For example, OPEN with on-hold permission but no cancel permission gives
     * START, COMPLETE, NEED_ATTN, ONHOLD. Any status not handled here gives an empty list.
     */
    public static List<Action> getActions(BaseContext context, WorkOrder.Status status) {
        final Session session = context.getSession();

        final List<Action> actions = new ArrayList<Action>();
        if (status == WorkOrder.Status.NEW) {
            actions.add(Action.PICKUP);
            actions.add(Action.PICKUP_START);
            actions.add(Action.NEED_ATTN);
            if (session.canOnHold()) {
                actions.add(Action.ONHOLD);
            }
            if (session.canCancel()) {
                actions.add(Action.CANCEL);
            }
        } else if (status == WorkOrder.Status.OPEN || status == WorkOrder.Status.OPEN_PAUSED) {
            actions.add(Action.START);
            actions.add(Action.COMPLETE);
            actions.add(Action.NEED_ATTN);
            if (session.canOnHold()) {
                actions.add(Action.ONHOLD);
            }
            if (session.canCancel()) {
                actions.add(Action.CANCEL);
            }
        } else if (status == WorkOrder.Status.OPEN_IN_PROGRESS) {
            actions.add(Action.COMPLETE);
            actions.add(Action.PAUSE);
            actions.add(Action.NEED_ATTN);
            if (session.canOnHold()) {
                actions.add(Action.ONHOLD);
            }
            if (session.canCancel()) {
                actions.add(Action.CANCEL);
            }
        } else if (status == WorkOrder.Status.ONHOLD || status == WorkOrder.Status.NEED_ATTN) {
            // REOPEN is the only possible action for held or needs-attention orders, and only with
            // reopen permission; without it the list stays empty.
            if (session.canReopen()) {
                actions.add(Action.REOPEN);
            }
        }
        return actions;
    }

    /**
     * Keeps only the entries of getActions that appear in the allowed set, in getActions order.
     * For example, NEW gives just PICKUP_START, and OPEN_IN_PROGRESS gives COMPLETE, PAUSE.
     */
    public static List<Action> getScanActions(BaseContext context, WorkOrder.Status status) {
        final List<Action> allActions = getActions(context, status);
        final List<Action> allowedActions = Arrays.asList(Action.PICKUP_START, Action.PAUSE, Action.START, Action.COMPLETE);
        final List<Action> actions = new ArrayList<Action>();
        for (Action action : allActions) {
            if (allowedActions.contains(action)) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Passing true for confirmationWasShown makes PICKUP, PICKUP_START, START and PAUSE run
     * without the OK/Cancel dialog.
     */
    public void onSelectAction(ActivityT activity, Action action, boolean confirmationWasShown) {
        ActionManagerHelper<ActivityT> actionManager = getHelper(activity);
        actionManager.onSelectAction(action, confirmationWasShown);
    }

    /**
     * Restarts the completion check chain at checkIndex. The community settings are looked up
     * again before the check at that index runs.
     */
    public void runCompleteActionChecks(ActivityT activity, CompleteActionCheck[] allChecks, int checkIndex) {
        final ActionManagerHelper<ActivityT> actionManager = getHelper(activity);
        actionManager.runCompleteActionChecks(allChecks, checkIndex);
    }

    /**
     * Only START and PICKUP_START are accepted; any other action makes the helper throw
     * IllegalStateException.
     */
    public void doActionWithLaborCodeAndFinish(ActivityT activity, StorageId woStorageId, Action action, final int laborCodeServerId, final boolean isFinishOnAction) {
        final ActionManagerHelper<ActivityT> actionManager = getHelper(activity);
        actionManager.doActionWithLaborCodeAndFinish(woStorageId, action, laborCodeServerId, isFinishOnAction);
    }


    public void complete(ActivityT activity, int repairCodeId, String comment) {
        ActionManagerHelper<ActivityT> actionManager = getHelper(activity);
        actionManager.complete(repairCodeId, comment);
    }

    public void runActionWithReason(ActivityT activity, Action action, int reasonId, String comment) {
        ActionManagerHelper<ActivityT> actionManager = getHelper(activity);
        actionManager.runActionWithReason(action, reasonId,comment);
    }

    //Never share the instance of ActionManagerHelper, because it holds the activity it was created for.
    public ActionManagerHelper<ActivityT>  getHelper(ActivityT activity) {
        return new ActionManagerHelper<ActivityT>(activity, this);
    }

    public ParcelableDelegatedUIAction<BaseActivity> getAfterActionNavigation() {
        return _afterActionNavigation;
    }

    public ActionValidationResult getActionValidationResult() {
        return _actionValidationResult;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // Write order must match the ParcelReader constructor: the validation result first, then
        // the navigation.
        dest.writeMibetroParcelable(_actionValidationResult);
        dest.writeMibetroParcelable(_afterActionNavigation);
    }
}
