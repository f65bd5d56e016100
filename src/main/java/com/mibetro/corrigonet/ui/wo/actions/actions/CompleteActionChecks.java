/*
 * Holds three completion checks for a work order: attached child work orders, item dispositions
 * and punch items. Each one turns a yes/no test into a CheckResult. For items and punches, the
 * community settings decide whether an unfinished state is a failure or only a warning.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.Disposition;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.wo.CommunityLevelSettings;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WOPunch;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.Map;

class CompleteActionChecks {

    private static final String TAG = "CompleteActionChecks";

    static class WorkPlanChildrenCheck implements CompleteActionCheck {
        public CheckResult doCheck(WorkOrder workOrder, CommunityLevelSettings communitySettings, MibetroContext mibetroContext) {
            // Warns only when the order has at least one child and the community requires children
            // to be completed. With no children, or without that setting, it succeeds, and it
            // never fails.
            return  (
                    mibetroContext.getWorkOrderManager().getChildWOsCount(workOrder.getStorageId()) > 0 &&
                    communitySettings.isChildrenCompletionRequired()
                    )?
                    CheckResult.warningResult(R.string.Wo_Error_NotCompletedAttachedWos) :
                    CheckResult.successResult();
        }
    }

    static class DispositionCheck implements CompleteActionCheck {
        private boolean isAllItemsDone(WorkOrder workOrder, StaticDataManager staticDataManager) {
            ForeignCollection<WOItem> woItems = workOrder.getItems();
            final boolean result;
            // An order with no items counts as having all items done.
            if (woItems.size() == 0)
                result = true;
            else {
                boolean allItemsDone = true;
                final Map<Integer, Disposition> dispositions = staticDataManager.getDispositionsMap();
                for(WOItem item : woItems) {
                    final Disposition disposition = dispositions.get(item.getDispositionId());
                    // An item counts as not done if its disposition id is missing from the map or
                    // its disposition is not terminal. The first such item stops the loop.
                    if (!(disposition != null && disposition.isTerminal())) {
                        allItemsDone = false;
                        break;
                    }
                }
                result = allItemsDone;
            }
            return result;
        }

        public CheckResult doCheck(WorkOrder workOrder, CommunityLevelSettings communitySettings, MibetroContext mibetroContext) {
            final StaticDataManager staticDataManager = mibetroContext.getStaticData();
            // Unfinished items give a failure when the community requires completed items, and
            // otherwise only a warning.
            return isAllItemsDone(workOrder, staticDataManager) //All items completed
                    ? CheckResult.successResult()
                    : communitySettings.isCompleteItemsRequired() ?
                        CheckResult.failureResult(R.string.Wo_Error_NotCompletedWorkItemsFailure) :
                        CheckResult.warningResult(R.string.Wo_Error_NotCompletedWorkItemsWarning);
        }
    }

    static class PunchCheck implements CompleteActionCheck {
        private boolean isAllPunchDone(WorkOrder workOrder) {
            // Starts true, so an order with no punches passes. The first punch that is not done
            // stops the loop.
            boolean result = true;
            for(WOPunch punch : workOrder.getPunches()) {
                if (!punch.isDone()) {
                    result = false;
                    break;
                }
            }
            return result;
        }
        public CheckResult doCheck(WorkOrder workOrder, CommunityLevelSettings communitySettings, MibetroContext mibetroContext) {
            // Same pattern as the disposition check: a failure when punches must be done, a
            // warning otherwise.
            return isAllPunchDone(workOrder) ? //All items completed
                                              CheckResult.successResult() :
                                              communitySettings.isPunchItemsMustBeDone() ?
                                                      CheckResult.failureResult(R.string.Wo_Error_NotCompletedPunchItemsFailure) :
                                                      CheckResult.warningResult(R.string.Wo_Error_NotCompletedPunchItemsWarning);
        }
    }
}
