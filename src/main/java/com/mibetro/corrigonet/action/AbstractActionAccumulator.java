/*
 * Collects the messages produced by actions on one work order into a single batch message,
 * changing the work order's status in memory as each action is added. Callers add one or more
 * actions, and may close or open labor entries, then call processAction once. Subclasses decide
 * which message type each action becomes and how the batch is sent. The labor cost messages and
 * action messages sit in the batch in the order they were added, and the GPS reason of the last
 * added action is the one reported by sendGps.
 */
package com.mibetro.corrigonet.action;

import android.content.Intent;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.queue.OfflineBatchMessage;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.gps.GpsReason;
import com.mibetro.corrigonet.gps.GpsRequestData;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WOLaborCostMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

abstract class AbstractActionAccumulator<MessageT extends BaseOfflineMessage>
{

    /**
     * Holds every action and labor cost message added through this accumulator, in call order, so
     * a subclass can send them as one unit.
     */
    protected final OfflineBatchMessage _batchMessage = new OfflineBatchMessage();

    private final MibetroContext  _context;

    protected final WorkOrder _wo;

    private final long _currentServerTime;

    protected final ActionValidationResult _actionValidationResult;

    /**
     * Overwritten by each addAction call, so sendGps reports the reason of the last action added;
     * it stays null until addAction runs.
     */
    private GpsReason _gpsReason;

    AbstractActionAccumulator(MibetroContext context, WorkOrder wo,
            ActionValidationResult actionValidationResult)
    {
        _context = context;
        _wo = wo;
        // Read once here, so every action added through this accumulator carries the same
        // timestamp, even when several actions go into one batch.
        _currentServerTime = _context.currentServerTime();
        _actionValidationResult = actionValidationResult;
    }

    protected final StaticDataManager getStaticData()
    {
        return _context.getStaticData();
    }

    protected final String getString(LS localizedString)
    {
        return _context.getString(localizedString);
    }

    protected final WorkOrderManager getWorkOrderManager()
    {
        return _context.getWorkOrderManager();
    }

    protected final IMessageManager getMessageManager()
    {
        return _context.getMessageManager();
    }

    protected final MibetroContext getContext()
    {
        return _context;
    }

    public final WorkOrder.Status getCurrentWoStatus()
    {
        return _wo.getStatus();
    }

    /**
     * When the manager returns a closed labor entry, an UPDATE message for it is queued; when it
     * returns null, nothing is queued.
     */
    public final void closeOpenedLabor()
    {
        WOLaborCost closedLaborCost = getWorkOrderManager().closeOpenedLabor(_wo);
        if (closedLaborCost != null)
            _batchMessage.addMessage(new WOLaborCostMessage(Operation.UPDATE, closedLaborCost));
    }

    /**
     * Work orders assigned to a provider get no new labor entry and no INSERT message.
     */
    private void openLaborCost(int laborCodeServerId)
    {
        if (!_wo.isAssignedToProvider())
        {
            WOLaborCost openLaborCost = getWorkOrderManager().openNewLabor(_wo, laborCodeServerId);
            _batchMessage.addMessage(new WOLaborCostMessage(Operation.INSERT, openLaborCost));
        }
    }

    protected abstract MessageT createActionMessage(StorageId storageId, Action action, long currentServerTime, final WorkOrder.Status oldStatus);

    /**
     * Labor is closed before the status changes, because the check needs the status from before
     * this action. For example, pausing an OPEN_IN_PROGRESS work order closes its labor, sets
     * OPEN_PAUSED and builds a message whose old status is OPEN_IN_PROGRESS. The message is
     * returned so a caller can set a reason or comments on it before the batch is sent.
     */
    public final MessageT addAction(Action action, final WorkOrder.Status newStatus, final GpsReason gpsReason)
    {
        WorkOrder.Status oldStatus = _wo.getStatus();
        if (WorkOrder.Status.OPEN_IN_PROGRESS == oldStatus)
            closeOpenedLabor();

        _wo.setStatus(newStatus);
        
        MessageT message = createActionMessage(StorageId.fromLocalId(_wo.getLocalId()), action, _currentServerTime, oldStatus);
        _batchMessage.addMessage(message);
        _gpsReason = gpsReason;
        return message;
    }

    public final void addPickUpAction()
    {
        addAction(Action.PICKUP, WorkOrder.Status.OPEN, GpsReason.PICKUP);
        // The status is already OPEN here; assignment to the current user happens only when the
        // work order was unassigned.
        if (_wo.isUnassigned())
            getWorkOrderManager().assignWoToCurrentUser(_wo);
    }

    public final void addStartAction(int laborCodeServerId)
    {
        addAction(Action.START, WorkOrder.Status.OPEN_IN_PROGRESS, GpsReason.START);
        // Integer.MIN_VALUE means no labor code was chosen: the status still becomes
        // OPEN_IN_PROGRESS, but no labor entry is opened.
        if (laborCodeServerId != Integer.MIN_VALUE)
        {
            openLaborCost(laborCodeServerId);
        }
    }

    public abstract void processAction() throws LoginFailureException, OfflineException, ServerFailureException;
    
    protected final void sendGps()
    {
        // The request carries the last action's GPS reason, an empty string and the work order's
        // storage id, and it is handed to the GPS service as an intent extra.
        GpsRequestData requestData = new GpsRequestData(_gpsReason, "", StorageId.fromLocalId(_wo.getLocalId()));
        Intent actionGpsIntent = new Intent();
        actionGpsIntent.putExtra("INTENT_GPS_REQUEST_DATA", requestData);
        _context.getGpsService().runSingleTask(actionGpsIntent);
    }

}
