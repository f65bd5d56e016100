/*
 * An accumulator that sends its batch straight to the server through sendMessageOnline and then
 * requests a GPS fix, so send failures reach the caller as exceptions. Unlike the offline
 * accumulator, it does not save the work order to the database here.
 */
package com.mibetro.corrigonet.action;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WorkOrder;

class OnlineActionAccumulator extends AbstractActionAccumulator 
{
    OnlineActionAccumulator(MibetroContext context, WorkOrder wo,
            ActionValidationResult actionValidationResult)
    {
        super(context, wo, actionValidationResult);
    }

    @Override
    public BaseOfflineMessage createActionMessage(StorageId storageId, Action action, long currentServerTime, WorkOrder.Status oldStatus)
    {
        // Builds an OnlineActionMessage with the same arguments the offline accumulator passes to
        // ActionMessage.
        return new OnlineActionMessage(storageId, action, currentServerTime, oldStatus, _actionValidationResult);
    }

    @Override
    public void processAction() throws LoginFailureException, OfflineException, ServerFailureException 
    {
        getMessageManager().sendMessageOnline(_batchMessage);
        sendGps();
    }
    
}
