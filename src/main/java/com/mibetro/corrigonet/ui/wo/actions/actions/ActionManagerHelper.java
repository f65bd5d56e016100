/*
 * Carries out work-order actions for a single activity. onSelectAction first rejects every action
 * while the order has a negative cost duration. It then sends simple actions through an OK/Cancel
 * confirmation to a parcelable action object, sends reason-based actions to ActionReasonsActivity,
 * and runs COMPLETE through a chain of checks before CompleteWOActivity opens. The saving methods
 * create an ActionService that carries the manager's validation result, save the change, and then
 * show the manager's after-action navigation if one is set. Because the helper holds its activity,
 * a new one is built for each call.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.action.ActionService;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.staticdata.WorkflowSettings;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;
import com.mibetro.corrigonet.ui.wo.actions.ActionReasonsActivity;
import com.mibetro.corrigonet.ui.wo.actions.CompleteWOActivity;
import com.mibetro.corrigonet.ui.wo.actions.LaborCodesActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOLaborCostActivity;
import com.mibetro.corrigonet.ui.wo.signature.WOPrintActivity;
import com.mibetro.corrigonet.wo.CommunityLevelSettings;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.util.ArrayList;
import java.util.List;

class ActionManagerHelper<ActivityT extends BaseActivity & WorkOrderActivity> {
    private static final String TAG = ActionManagerHelper.class.getSimpleName();
    private final ActivityT _activity;
    private final ActionManager<ActivityT> _actionManager;

    public ActionManagerHelper(ActivityT activity, ActionManager<ActivityT> actionManager) {
        _activity = activity;
        _actionManager = actionManager;
    }

    private MibetroContext getContext() {
        return _activity.getContext();
    }

    private WorkOrder getWorkOrder() {
        return _activity.getWorkOrder();
    }

    /**
     * Every case needs the duration check to pass first. PICKUP and PICKUP_START both use
     * PickUpCompoundAction; the first wraps PickUpImplAction and the second wraps a StartAction,
     * so a pickup can be followed by a start.
     */
    void onSelectAction(Action action, boolean confirmationWasShown) {
        WorkOrder wo = getWorkOrder();
        if (checkCostDurationIsPositive(wo)) {
            switch (action) {
                case PICKUP:
                    doSimpleAction(action, confirmationWasShown,
                            new PickUpCompoundAction<ActivityT>(_actionManager, new PickUpImplAction(_actionManager)));
                    break;
                case PICKUP_START:
                    doSimpleAction(action, confirmationWasShown,
                            new PickUpCompoundAction<ActivityT>(_actionManager, new StartAction(_actionManager, action)));
                    break;
                case START:
                    doSimpleAction(action, confirmationWasShown, new StartAction<ActivityT>(_actionManager, action));
                    break;
                case PAUSE:
                    doSimpleAction(action, confirmationWasShown, new PauseAction<ActivityT>(_actionManager));
                    break;
                case CANCEL:
                    onCancel();
                    break;
                case NEED_ATTN:
                // These three actions need a reason or comment, so they open the reason screen
                // instead of running at once.
                case ONHOLD:
                case REOPEN:
                    showActionReasonActivity(action);
                    break;
                case COMPLETE:
                    onComplete();
                    break;
                // Any action not listed above is logged and causes an IllegalStateException.
                default:
                    Log.e(TAG, "Invalid selected action: '" + action + "'");
                    throw new IllegalStateException("Unexpected WO Action " + action);
            }
        }
    }

    /**
     * Shows a warning and returns false only when WorkOrderManager reports a negative duration.
     * Anything isDurationNegative does not flag passes, including a duration of zero.
     */
    private static boolean checkCostDurationIsPositive(BaseActivity callerActivity, WorkOrder wo) {
        boolean isPositive;
        WorkOrderManager workOrderManager = callerActivity.getContext().getWorkOrderManager();
        if (workOrderManager.isDurationNegative(wo)) {
            callerActivity.warning(R.string.WoCosts_Validation_NegativeDuration);isPositive = false;
        } else {
            isPositive = true;
        }
        return isPositive;
    }

    private boolean checkCostDurationIsPositive(WorkOrder wo) {
        return checkCostDurationIsPositive(_activity, wo);
    }

    /**
     * When no confirmation has been shown, the handler is not run here. It is handed to an
     * OK/Cancel dialog whose title is the action's label.
     */
    private void doSimpleAction(Action action, boolean confirmationWasShown, ParcelableActivityAction<ActivityT> handler) {
        if (confirmationWasShown) {
            handler.onAction(_activity);
        } else {
            _activity.showOkCancelDialog(action.getLabel(), handler);
        }
    }

    /**
     * An order already sent to a provider only produces a warning; otherwise cancelling needs a
     * reason, just like NEED_ATTN.
     */
    private void onCancel() {
        if (getWorkOrder().isSentToProvider()) {
            _activity.warning(R.string.WON_Error_AlreadySentToProvider);
        } else {
            showActionReasonActivity(Action.CANCEL);
        }
    }

    /**
     * The checks run in this order: punch, disposition, then work-plan children, and the last one
     * only when the session has work plans. The chain starts at index 0.
     */
    private void onComplete() {
        final Session session = getContext().getSession();
        final List<CompleteActionCheck> checks = new ArrayList<CompleteActionCheck>();

        checks.add(new CompleteActionChecks.PunchCheck());
        checks.add(new CompleteActionChecks.DispositionCheck());
        if (session.isWorkPlans()) {
            checks.add(new CompleteActionChecks.WorkPlanChildrenCheck());
        }

        runCompleteActionChecks(checks.toArray(new CompleteActionCheck[checks.size()]), 0);
    }

    /**
     * When the order's community has no loaded settings, the error is logged and shown, and the
     * chain stops before any check runs, so the completion screen never opens.
     */
    void runCompleteActionChecks(CompleteActionCheck[] allChecks, int checkIndex) {
        final WorkOrder wo = getWorkOrder();
        final int communityId = wo.getCommunityId();
        final WorkOrderManager workOrderManager = getContext().getWorkOrderManager();
        final CommunityLevelSettings communitySettings = workOrderManager.getCommunitySettings(communityId);
        if (communitySettings == null) {
            Log.e(TAG, "At WO Complete there is no Community Settings for " + communityId + " for WO " + wo);
            _activity.error(LS.fromResId(R.string.Cmn_Error_CommunitySettingsNotLoaded_1, communityId));
        } else {
            runCompleteActionChecks(allChecks, checkIndex, communitySettings);
        }
    }

    /**
     * Runs one check per call and recurses on SUCCESS. For example, with three checks that all
     * succeed, indices 0, 1 and 2 run, and index 3 reaches the length and opens the completion
     * screen. FAILURE shows the message and ends the chain. WARNING ends this call too, handing
     * the check array and the current index to a CheckDialog. Any other result code throws.
     */
    private void runCompleteActionChecks(CompleteActionCheck[] allChecks, int checkIndex, CommunityLevelSettings communitySettings) {
        if (checkIndex >= allChecks.length) {
            showCompleteActivity();
            return;
        }
        final WorkOrder wo = getWorkOrder();
        final CompleteActionCheck check = allChecks[checkIndex];
        final CheckResult result = check.doCheck(wo, communitySettings, getContext());
        switch (result.getCode()) {
            case SUCCESS:
                runCompleteActionChecks(allChecks, checkIndex + 1, communitySettings);
                break;
            case FAILURE:
                _activity.warning(result.getMessage());
                break;
            case WARNING:
                _activity.showDialog(new CheckDialog(_actionManager, result.getMessage(), allChecks, checkIndex));
                break;
            default:
                throw new RuntimeException("Unexpected resultCode " + result.getCode());
        }
    }

    /**
     * The reason screen gets the order id, this manager and the selected action, and reports back
     * under the shared request code.
     */
    private void showActionReasonActivity(Action selectedAction) {
        final Intent intent = new Intent(_activity, ActionReasonsActivity.class);
        IntentHelper.putWoId(intent, getWorkOrder().getStorageId());
        IntentHelper.putExtra(intent, ActionManager.INTENT_ACTION_MANAGER, _actionManager);
        intent.putExtra(ActionManager.INTENT_ACTION, selectedAction);

        _activity.startActivityForResult(intent, ActionManager.GO_BACK_REQUEST_ID);
    }

    /**
     * When the order has a positive customer id and the session may capture signatures, the print
     * screen opens first with "showAsCompleted" set, and the completion screen is the wizard's
     * next step. Otherwise the completion screen opens directly. Both paths use the same request
     * code.
     */
    private void showCompleteActivity() {
        Intent resultIntent = new Intent(_activity, CompleteWOActivity.class);
        IntentHelper.putWoId(resultIntent, getWorkOrder().getStorageId());
        IntentHelper.putExtra(resultIntent, ActionManager.INTENT_ACTION_MANAGER, _actionManager);

        if(getWorkOrder().getCustomerId() > 0 && getContext().getSession().hasSignatureCapturePermission()) {
            Intent wizardIntent = new Intent(_activity, WOPrintActivity.class);
            IntentHelper.putWoId(wizardIntent, getWorkOrder().getStorageId());
            wizardIntent.putExtra("showAsCompleted", true);

            WizardDispatchActivity.startWizard(_activity, new ActivityIntentWrapper(wizardIntent, ActionManager.GO_BACK_REQUEST_ID), new ActivityIntentWrapper(resultIntent, ActionManager.GO_BACK_REQUEST_ID));
        } else {
            _activity.startActivityForResult(resultIntent, ActionManager.GO_BACK_REQUEST_ID);
        }
    }

    private ActionService createActionService() {
        return new ActionService(getContext(), _actionManager.getActionValidationResult());
    }

    /**
     * Returns true when starting may go ahead. If it returns false, the dialog has already been
     * shown and the caller only needs to stop.
     */
    private boolean checkStartedSecondWo(WorkOrder wo, WorkOrderManager manager, WorkflowSettings settings) {
        boolean canStart;
        if (settings.isAllowStartMoreThanOneWo()) {
            //More than one work order can be in progress at once - no restriction
            canStart = true;
        } else {
            // There are no more restriction rules if WO is assigned to another employee
            if (!manager.isAssignedToCurrentUser(wo) && wo.getEmployeeId() != 0) {
                canStart = true;
            } else {
                // Restriction is enabled and WO is assigned to Current User
                List<WorkOrder> inProgressWos = manager.queryInProgressWOsForCurrentUser();
                if (inProgressWos.isEmpty()) {
                    //No InProgress wo
                    canStart = true;
                } else if (inProgressWos.size() == 1 && inProgressWos.get(0).isSameStorageId(wo.getStorageId())) {
                    //The only InProgress wo is this wo
                    canStart = true;
                } else {
                    //The WO can't be started as it's not allowed to have two In Progress WO at the same time
                    boolean exactlyOneInProgressWO = inProgressWos.size() == 1;
                    // When several orders are in progress, the id stays null, and the dialog uses
                    // the general message and the "go to my work" button instead of naming a
                    // single order.
                    WorkOrder singleInProgressWO = exactlyOneInProgressWO ? inProgressWos.get(0) : null;
                    StorageId singleWOId = exactlyOneInProgressWO ? singleInProgressWO.getStorageId() : null;
                    LS message = exactlyOneInProgressWO ?
                            LS.fromResId(R.string.Wo_DlgMsg_OneInprogressWoAvailable_1, singleInProgressWO.getNumber()) :
                            LS.fromResId(R.string.Wo_DlgMsg_MultipleInprogressWosAvailable);
                    int buttonTextResId = exactlyOneInProgressWO ? R.string.Alert_Btn_GoToInProgressWo : R.string.Alert_Btn_GoToMyWork;
                    _activity.showOkCancelDialog(message, buttonTextResId, new ShowInProgressWOAction(singleWOId));
                    canStart = false;
                }
            }
        }
        return canStart;
    }

    /**
     * Does not run the duration-only checks of onSelectAction again. After the pause is saved and
     * the navigation has been shown, a labor-cost screen opens, passed the id under "costId", but
     * only when a labor cost was open.
     */
    void pause() {
        WorkOrder wo = getWorkOrder();
        WorkOrderManager workOrderManager = getContext().getWorkOrderManager();
        // Read before the pause is saved, so it refers to the labor that was open when the pause
        // began.
        WOLaborCost openedLabor = workOrderManager.getOpenedLabor(wo);
        final ActionService actionService = createActionService();
        actionService.pause(getWorkOrder().getStorageId());
        doAfterActionNavigation(_activity);
        if (openedLabor != null) {
            Intent intent = new Intent(_activity, WOLaborCostActivity.class);
            IntentHelper.putWoId(intent, _activity.getWorkOrder().getStorageId());
            intent.putExtra("costId", openedLabor.getStorageId());
            _activity.startActivity(intent);
        }
    }


    /**
     * Does nothing when checkStartedSecondWo refuses. An order assigned to a provider creates no
     * labor cost, so it never opens the labor-code screen. If a labor code is required for a labor
     * cost, the picker opens with the action and the manager. Otherwise the action runs at once,
     * and isFinishOnAction is false, so this activity stays open.
     */
    void onStartAction(Action woAction) {
        final MibetroContext context = getContext();
        final WorkflowSettings settings = context.getStaticData().getWorkflowSettings();
        boolean needCreateLaborCost;
        if(checkStartedSecondWo(getWorkOrder(), context.getWorkOrderManager(), settings)) {
            needCreateLaborCost = !getWorkOrder().isAssignedToProvider();
            if (settings.isLaborCodeRequired() && needCreateLaborCost) {
                final Intent intent = new Intent(_activity, LaborCodesActivity.class);
                IntentHelper.putWoId(intent, getWorkOrder().getStorageId());
                IntentHelper.putExtra(intent, ActionManager.INTENT_ACTION_MANAGER, _actionManager);
                intent.putExtra(ActionManager.INTENT_ACTION, woAction);

                _activity.startActivityForResult(intent, ActionManager.GO_BACK_REQUEST_ID);
            } else {
                // Integer.MIN_VALUE is passed in place of a server id when no labor cost is to be
                // created. Otherwise the default labor code is used.
                final int laborCodeServerId =
                        needCreateLaborCost ? context.getStaticData().getDefaultLaborCode().getServerId() : Integer.MIN_VALUE;
                doActionWithLaborCodeAndFinish(getWorkOrder().getStorageId(), woAction, laborCodeServerId, false);
            }
        }
    }

    /**
     * START saves on the calling thread. PICKUP_START saves in a background SAVE task, and its
     * result handler uses the activity the task passes in. In both cases the activity finishes
     * with OK before the navigation is shown, but only when isFinishOnAction is true.
     */
    public void doActionWithLaborCodeAndFinish(final StorageId woStorageId, Action action, final int laborCodeServerId, final boolean isFinishOnAction) {
        final ActionService actionService = createActionService();
        switch (action) {
            case START: {
                actionService.start(woStorageId, laborCodeServerId);
                if (isFinishOnAction) {
                    _activity.finishWithOK();
                }
                doAfterActionNavigation(_activity);
                break;
            }

            case PICKUP_START: {
                _activity.executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
                    @Override
                    protected void makeBackgroundJobImpl() throws Exception {
                        actionService.pickupAndStart(woStorageId, laborCodeServerId);
                    }

                    @Override
                    protected void handleResult(BaseActivity activity) {
                        if (isFinishOnAction) {
                            activity.finishWithOK();
                        }
                        doAfterActionNavigation(activity);
                    }
                });
                break;
            }

            default:
                throw new IllegalStateException("unsupported action: " + action);
        }
    }

    /**
     * Repeats the negative-duration check before saving. When it fails, nothing is saved and the
     * activity stays open.
     */
    void complete(int repairCodeId, String comment) {
        if(checkCostDurationIsPositive(_activity, getWorkOrder())) {
            final ActionService actionService = createActionService();
            actionService.complete(getWorkOrder().getStorageId(), repairCodeId, comment);
            _activity.finishWithOK();
            doAfterActionNavigation(_activity);
        }
    }

    /**
     * REOPEN ignores reasonId. An unexpected action throws before anything is saved or the
     * activity finishes.
     */
    void runActionWithReason(Action action, int reasonId, String comment) {
        final ActionService actionService = createActionService();
        final StorageId woId = getWorkOrder().getStorageId();
        switch (action) {
            case CANCEL:
                actionService.cancel(woId, reasonId, comment);
                break;
            case NEED_ATTN:
                actionService.needAttn(woId, reasonId, comment);
                break;
            case ONHOLD:
                actionService.onHold(woId, reasonId, comment);
                break;
            case REOPEN:
                actionService.reOpen(woId, comment);
                break;
            default:
                throw new IllegalStateException("Unexpected WO Action " + action);
        }
        _activity.finishWithOK();
        doAfterActionNavigation(_activity);
    }

    /**
     * Both the service creation and the pickup happen in the background SAVE task. The navigation
     * runs only in handleResult.
     */
    void pickupImpl() {
        _activity.executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
            @Override
            protected void makeBackgroundJobImpl() throws Exception {
                final ActionService actionService = createActionService();
                actionService.pickup(getWorkOrder().getStorageId());
            }

            @Override
            protected void handleResult(BaseActivity activity) {
                doAfterActionNavigation(activity);
            }
        });
    }

    /**
     * Asks for confirmation only when a user with manager permission picks up an order not
     * assigned to them. Without manager permission, the action runs directly whatever the
     * assignment.
     */
    void onPickupAction(final ParcelableActivityAction<ActivityT> action) {
        final WorkOrder wo = getWorkOrder();
        // if wo isn't assigned to current user and current user has manager permission
        if (!getContext().getWorkOrderManager().isAssignedToCurrentUser(wo) && getContext().getSession().hasManagerPermission()) {
            _activity.showOkCancelDialog(generatePickupWarningString(wo), action);
        } else {
            action.onAction(_activity);
        }
    }

    /**
     * Unassigned is tested first, then sent-to-provider. Otherwise the message names the assigned
     * employee.
     */
    private static LS generatePickupWarningString(WorkOrder workOrder) {
        return workOrder.isUnassigned() ?
                LS.fromResId(R.string.Wo_DlgMsg_AssignToYourselfWoBeforePickingUp) :
                workOrder.isSentToProvider() ? LS.fromResId(R.string.WON_DlgMsg_RecallWoBeforePickingUp)
                        : LS.fromResId(R.string.Wo_DlgMsg_AssignWoBeforePickingUp_1, workOrder.getEmployeeName());
    }

    /**
     * Takes the activity as a parameter because the async result handlers pass in their own
     * activity instead of _activity.
     */
    private void doAfterActionNavigation(BaseActivity activity) {
        if (_actionManager.getAfterActionNavigation() != null) {
            _actionManager.getAfterActionNavigation().showUI(activity);
        }
    }
}
