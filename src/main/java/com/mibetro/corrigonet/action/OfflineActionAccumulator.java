/*
 * An accumulator that turns each action into an ActionMessage and, when processed, saves the work
 * order locally and queues the batch through the message manager without waiting for the server.
 * It adds an overload for actions that need a reason, and the bookkeeping for the status a work
 * order returns to when it is reopened after on hold or need attention.
 */
package com.mibetro.corrigonet.action;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.gps.GpsReason;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.staticdata.ActionReason;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WorkOrder;

class OfflineActionAccumulator extends AbstractActionAccumulator<ActionMessage>
{
    OfflineActionAccumulator(MibetroContext context, WorkOrder wo,
            ActionValidationResult actionValidationResult)
    {
        super(context, wo, actionValidationResult);
    }

    @Override
    protected ActionMessage createActionMessage(StorageId storageId, Action action, long currentServerTime, WorkOrder.Status oldStatus)
    {
        return new ActionMessage(storageId, action, currentServerTime, oldStatus, _actionValidationResult);
    }
    
    @Override
    public void processAction() throws LoginFailureException, OfflineException, ServerFailureException
    {
        // Delegates to the offline path, which throws none of the declared exceptions.
        processActionOffline();
    }

    public void processActionOffline()
    {
        // The work order is saved before the batch is queued and the GPS request goes out.
        getWorkOrderManager().saveWorkOrderToDB(_wo);
        getMessageManager().sendMessage(_batchMessage);
        sendGps();
    }

    /**
     * Any open variant maps to OPEN; every other status, including ones not listed, maps to NEW.
     */
    private WorkOrder.Status calculateOldStatusForHoldAndAttention(
            WorkOrder.Status actualOldStatus)
    {
        WorkOrder.Status status;
        switch (actualOldStatus)
        {
            case OPEN:
            case OPEN_IN_PROGRESS:
            case OPEN_PAUSED:
                status = WorkOrder.Status.OPEN;
                break;

            case CANCELLED:
            case COMPLETED:
            case ONHOLD:
            case NEED_ATTN:
            case NEW:
            default:
                status = WorkOrder.Status.NEW;
        }
    
        return status;
    }

    public void saveNextStatusAfterReOpen()
    {
        WorkOrder.Status oldStatus = _wo.getStatus();
        _wo.setNextStatusAfterReOpen(calculateOldStatusForHoldAndAttention(oldStatus));
    }
    
    public WorkOrder.Status getNextStatusAfterReOpen()
    {
        WorkOrder.Status oldStatus = _wo.getStatus();
        WorkOrder.Status status;
        // The stored status is used only when the work order is on hold or needs attention and was
        // sent to a connected provider, and it is then cleared so a later reopen cannot reuse it;
        // in every other case the result is NEW.
        if ((WorkOrder.Status.ONHOLD == oldStatus || WorkOrder.Status.NEED_ATTN == oldStatus)
                && _wo.isSentToConnectedProvider())
        {
            status = _wo.getNextStatusAfterReOpen();
            _wo.setNextStatusAfterReOpen(null);
        }
        else
        {
            status = WorkOrder.Status.NEW;
        }
        return status;
    }

    public void clearLastActionReason()
    {
        _wo.setLastActionReason("");
    }
    
    public void addAction(Action action, WorkOrder.Status newStatus, GpsReason gpsReason, int actionReasonServerId, String comment)
    {
        // An unknown reason id throws before the work order or the batch is changed.
        ActionReason reason = getStaticData().getActionReason(actionReasonServerId);
        if (reason == null) {
            throw new IllegalStateException("Impossible to make WO action with unknown action reason.");
        }
        // The work order keeps the reason's localized name for display, while the message carries
        // the reason id for the server.
        _wo.setLastActionReason(getString(reason.getDisplayableName()));
        ActionMessage message = addAction(action, newStatus, gpsReason);
        message.setReasonId(reason.getReasonId());
        // An empty comment leaves the message's comments unset.
        if (!Tools.isEmpty(comment))
        {
            message.setComments(comment);
        }
    }
    
    public WONote updateCompletionNote(String text)
    {
         return getWorkOrderManager().createOrUpdateCompletionNote(_wo.getStorageId(), text);
    }

}
