/*
 * Offers one entry point per work order action. Each call finds the work order by storage id,
 * builds a fresh accumulator, adds one or more actions, then sends the batch. Pickup and
 * pickup-and-start use the online accumulator when the work order is unassigned and the offline
 * one otherwise; every other action is queued offline. Need attention and on hold remember the
 * status to return to on reopen, and reopen consumes it. The validation result given to the
 * constructor is attached to every action message created.
 */
package com.mibetro.corrigonet.action;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.gps.GpsReason;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WONoteMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

public class ActionService
{
    private final MibetroContext _context;
    private ActionValidationResult _actionValidationResult;

    public ActionService(MibetroContext context, ActionValidationResult actionValidationResult)
    {
        _context = context;
        _actionValidationResult = actionValidationResult;
    }

    /**
     * Returns the offline type so callers get ActionMessage from addAction and can call
     * processActionOffline directly.
     */
    OfflineActionAccumulator createOfflineActionAccumulator(StorageId woStorageId) 
    {
        WorkOrder wo = _context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
        return new OfflineActionAccumulator(_context, wo, _actionValidationResult);
    }
    
    /**
     * An unassigned work order is picked up online, so the pickup is sent at once and its
     * exceptions reach the caller; an assigned one is queued.
     */
    AbstractActionAccumulator createActionAccumulatorEx(StorageId woStorageId) 
    {
        WorkOrder wo = _context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
        return wo.isUnassigned() ? new OnlineActionAccumulator(_context, wo, _actionValidationResult) : 
            new OfflineActionAccumulator(_context, wo, _actionValidationResult);
    }

    public void pickup(StorageId woStorageId) throws LoginFailureException, ServerFailureException, OfflineException
    {
        AbstractActionAccumulator actionAccumulator = createActionAccumulatorEx(woStorageId); 
        actionAccumulator.addPickUpAction();
        actionAccumulator.processAction();
    }
    
    public void start(StorageId woStorageId, int laborCodeServerId)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        // Any open labor is closed first, whatever the status, while addAction closes labor only
        // when the old status is OPEN_IN_PROGRESS.
        actionData.closeOpenedLabor();
        actionData.addStartAction(laborCodeServerId);
        actionData.processActionOffline();
    }
    
    public void pickupAndStart(StorageId woStorageId, int laborCodeServerId) throws LoginFailureException, OfflineException, ServerFailureException
    {
        AbstractActionAccumulator actionAccumulator = createActionAccumulatorEx(woStorageId); 
        // For an OPEN work order with no open labor, the batch becomes: PICKUP (old status OPEN),
        // START (old status OPEN), then the new labor INSERT. All of these share one timestamp and
        // are sent together.
        actionAccumulator.closeOpenedLabor();
        actionAccumulator.addPickUpAction();
        actionAccumulator.addStartAction(laborCodeServerId);
        actionAccumulator.processAction(); 
    }
    
    public void pause(StorageId woStorageId)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        actionData.addAction(Action.PAUSE, WorkOrder.Status.OPEN_PAUSED, GpsReason.PAUSE);
        actionData.processActionOffline();
    }
    
    public void cancel(StorageId woStorageId, int actionReasonServerId, String comment)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        WorkOrder.Status oldStatus = actionData.getCurrentWoStatus();
        // A work order that is already cancelled or completed gets no message, no save and no GPS
        // request, and the call returns quietly.
        if (WorkOrder.Status.CANCELLED != oldStatus && WorkOrder.Status.COMPLETED != oldStatus)
        {
              actionData.addAction(Action.CANCEL, WorkOrder.Status.CANCELLED, GpsReason.CANCEL, actionReasonServerId, comment);
              actionData.processActionOffline();
        }
    }
    
    public void needAttn(StorageId woStorageId, int actionReasonServerId, String comment)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        // Must run before addAction, because it reads the status before it changes to NEED_ATTN;
        // for example, OPEN_PAUSED stores OPEN as the status to return to.
        actionData.saveNextStatusAfterReOpen();
        actionData.addAction(Action.NEED_ATTN, WorkOrder.Status.NEED_ATTN, GpsReason.NEED_ATTENTION, actionReasonServerId, comment);
        actionData.processActionOffline();
    }
    
    public void onHold(StorageId woStorageId, int actionReasonServerId, String comment)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        // Same order as need attention: from NEED_ATTN, for example, the stored status to return
        // to becomes NEW.
        actionData.saveNextStatusAfterReOpen();
        actionData.addAction(Action.ONHOLD, WorkOrder.Status.ONHOLD, GpsReason.ON_HOLD, actionReasonServerId, comment);
        actionData.processActionOffline();
    }

    public void reOpen(StorageId woStorageId, String comment)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        // Computed before addAction changes the status, because the current on hold or need
        // attention status decides whether the stored status is used.
        WorkOrder.Status nextStatus = actionData.getNextStatusAfterReOpen();
        ActionMessage message = actionData.addAction(Action.REOPEN, nextStatus, GpsReason.REOPEN);
        if (!Tools.isEmpty(comment))
        {
            message.setComments(comment);
        }
        // Clears the reason text that need attention, on hold or cancel stored on the work order.
        actionData.clearLastActionReason();
        actionData.processActionOffline();
    }

    public void complete(StorageId woStorageId, int repairCodeId, String comment)
    {
        OfflineActionAccumulator actionData = createOfflineActionAccumulator(woStorageId);
        ActionMessage message = actionData.addAction(Action.COMPLETE, WorkOrder.Status.COMPLETED, GpsReason.COMPLETE);
        message.setRepairCodeId(repairCodeId);
        // On supporting servers the comment becomes the completion note, sent as a child request;
        // otherwise it is sent as the message's comments.
        if (ServerVersionHelper.isCompletionNoteEditingSupported(_context.getSession()))
        {
            WorkOrder wo = _context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
            // The note is skipped only when no note exists and the comment is empty; an existing
            // note is still updated, with the comment passed through Tools.nvl.
            boolean dontCreateCompletionNote = (wo.getCompletionNote() == null  && Tools.isEmpty(comment) );
            if (!dontCreateCompletionNote) {
                WONote completionNote = actionData.updateCompletionNote(Tools.nvl(comment));
                // A server id of 0 means the note has no server record yet, so it is inserted;
                // otherwise it is updated.
                message.setNoteMessage(new WONoteMessage(completionNote.getServerId() == 0 ? Operation.INSERT : Operation.UPDATE, completionNote));
                
            }
        }
        else
        {
            message.setComments(comment);
        }
        actionData.processActionOffline();
    }

}
