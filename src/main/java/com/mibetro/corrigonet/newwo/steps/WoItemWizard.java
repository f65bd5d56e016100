/*
 * Standalone wizard that adds an item to an existing work order or edits one of its items.
 * startWizard builds a WoItemDataHolder and starts this step, which runs AssetStep on that holder,
 * and the final holder reaches WizardResultHandler. That handler writes the item to the local
 * database (for a new item, the work order too) and sends an insert or update message online. It
 * then returns an action that finishes the activity back to WOItemsActivity.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.newwo.AbstractStep;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.WoItemDataHolder;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.ui.wo.WOItemsActivity;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WOItemMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public class WoItemWizard extends AbstractStep<WoItemDataHolder, WoItemDataHolder> {

    private static final String MULTI_ITEM = "Multi-item";

    public WoItemWizard() {
    }

    private WoItemWizard(ParcelReader in) {
        super(in);
    }

    /**
     * Edit entry point: the holder is built around the work order id and the item being edited,
     * and WizardResultHandler receives the final result.
     */
    public static DelegatedUIAction<BaseActivity> startWizard(final DataSourceLoadingContext loadingContext, final StorageId workOrderId,
            final WOItem editWoItem) throws Exception {
        final WoItemDataHolder wizardData = new WoItemDataHolder(workOrderId, editWoItem);
        return AbstractStep.startStep(loadingContext, WoItemWizard.class, WizardResultHandler.class, wizardData, null);
    }

    /**
     * Add entry point: the holder is built from the work order id alone.
     */
    public static DelegatedUIAction<BaseActivity> startWizard(final DataSourceLoadingContext loadingContext, final StorageId workOrderId) throws Exception {
        final WoItemDataHolder wizardData = new WoItemDataHolder(workOrderId);
        return AbstractStep.startStep(loadingContext, WoItemWizard.class, WizardResultHandler.class, wizardData, null);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        // Unlike WoItemStep, this passes its own holder straight to AssetStep instead of creating
        // a new item holder.
        return startChildStep(loadingContext, AssetStep.class, AssetStep.ResultHandler.class, getWizardData());
    }

    public static class WizardResultHandler extends AbstractStepResultHandler<WoItemDataHolder, WoItemDataHolder> {

        public WizardResultHandler() {
        }

        private WizardResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, WoItemDataHolder woItemDataHolder, boolean isAutoCompleted) throws Exception {
            saveWoItem(loadingContext, woItemDataHolder);

            return new DelegatedUIAction<BaseActivity>() {
                @Override
                public void showUI(BaseActivity activity) {
                    activity.finishWithResultAction(new SimpleBackTargetNavigation(WOItemsActivity.class));
                }
            };
        }

        /**
         * A local id of 0 selects the insert path: load the work order, attach a new item to it
         * and persist the work order. Any other id loads the stored item and marks the operation
         * as UPDATE.
         */
        private void saveWoItem(final DataSourceLoadingContext loadingContext, final WoItemDataHolder woItemDataHolder) throws ServerFailureException, OfflineException, LoginFailureException {
            final WorkOrderManager woManager = loadingContext.getWorkOrderManager();
            WOItem woItem;
            Operation operation;
            if (woItemDataHolder.getWoItemLocalId() == 0) {
                final WorkOrder wo = woManager.getAnyWoByStorageId(woItemDataHolder.getWoStorageId());
                woItem = new WOItem();
                woItem.setWorkOrder(wo);
                operation = Operation.INSERT;
                // A work order that already had one item becomes multi-item
                if (wo.getItems().size() == 1) {
                    wo.setDescription(MULTI_ITEM);
                }
                // The work order is written on the insert path even when its description did not
                // change.
                woManager.saveWorkOrderToDB(wo);
            } else {
                woItem = woManager.getWOChildByLocalId(woItemDataHolder.getWoItemLocalId(), WOItem.class);
                operation = Operation.UPDATE;
            }

            // Asset and task names are turned into plain strings through the loading context, so
            // the item stores text together with the server ids.
            woItem.setAssetPath(woItemDataHolder.getAsset().getAssetPath());
            woItem.setAssetId(woItemDataHolder.getAsset().getServerId());
            woItem.setAssetName(loadingContext.getString(woItemDataHolder.getAsset().getDisplayableName()));
            woItem.setTaskId(woItemDataHolder.getTask().getServerId());
            woItem.setTaskName(loadingContext.getString(woItemDataHolder.getTask().getDisplayableName()));
            woItem.setComments(woItemDataHolder.getDescription());

            // The item is saved locally first; then a message carrying the INSERT or UPDATE
            // operation chosen above is sent online.
            loadingContext.getWorkOrderManager().saveWoItemToDB(woItem);

            final WOItemMessage msg = new WOItemMessage(operation, woItem);
            loadingContext.getMessageManager().sendMessageOnline(msg);

        }



    }

}
