/*
 * A queued message for one work order action. It is written to and read from a parcel so it can
 * wait in the queue, later becomes a "wa" XML request, and updates the stored work order from the
 * server's response. The attributes written depend on the action: a reason id for need attention,
 * on hold and cancel; a repair code for complete; and comments for the reason-bearing actions and
 * reopen. On servers that support completion note editing, the completion note goes as a child
 * request instead of a comment attribute.
 */
package com.mibetro.corrigonet.action;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WONoteMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.math.BigDecimal;
import java.util.Iterator;

class ActionMessage extends BaseOfflineMessage
{
    private final StorageId _storageId;
    private final Action _action;
    private final long _timeStamp;
    private final WorkOrder.Status _oldStatus;
    /**
     * Comments, reason id and repair code are set through setters after construction; until then
     * they stay null or zero.
     */
    private String _comments;
    private long _reasonId;
    private long _repairCodeId;
    private final ActionValidationResult _actionValidationResult;
    
    /**
     * Set only for COMPLETE, and only when the server supports completion note editing.
     */
    private WONoteMessage _noteMsg = null;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one method
     * must be made in the other, or queued messages are read back wrongly.
     */
    private ActionMessage(ParcelReader in)
    {
        super(in);
        _storageId = (StorageId)in.readSerializable();
        _action = (Action)in.readSerializable();
        _timeStamp = in.readLong();
        _oldStatus = (WorkOrder.Status)in.readSerializable();
        _comments = in.readString();
        _reasonId = in.readLong();
        _repairCodeId = in.readLong();
        
        _actionValidationResult = in.readMibetroParcelable();
        _noteMsg = in.readMibetroParcelable();
    }
    
    ActionMessage(StorageId storageId, Action action,
                         long timeStamp, WorkOrder.Status oldStatus, ActionValidationResult actionValidationResult)
    {
        super(storageId);
        _storageId = storageId;
        _action = action;
        _timeStamp = timeStamp;
        _oldStatus = oldStatus;
        _actionValidationResult = actionValidationResult;
    }

    public void setRepairCodeId(long repairCodeId)
    {
        _repairCodeId = repairCodeId;
    }

    public void setComments(String comments)
    {
        _comments = comments;
    }
    
    public void setNoteMessage(WONoteMessage message)
    {
        _noteMsg = message;
    }

    public void setReasonId(long reasonId)
    {
        _reasonId = reasonId;
    }

    @Override
    protected String getTagName()
    {
        return "wa";
    }

    @Override
    protected void fillRequest(XmlRequest request)
    {
        WorkOrderManager manager = getContext().getWorkOrderManager();
        // The work order is looked up when the request is built, not when the action was queued,
        // so its server id and concurrency id are the stored values at send time.
        WorkOrder wo = manager.getAnyWoByStorageId(_storageId);

        request.attribute("t", _action.getRequestType());

        request.attribute("id", wo.getServerId());
        request.attributeServerTime("d", _timeStamp);

        // This is the status from before the action, recorded by addAction.
        request.attribute("s", _oldStatus.getStatusId());
        request.attribute("cid", wo.getConcurrencyId());

        if (_action == Action.NEED_ATTN || _action == Action.ONHOLD
                || _action == Action.CANCEL)
        {
            request.attribute("r", _reasonId);
        }

        if (_action == Action.COMPLETE)
        {
            request.attribute("r2", _repairCodeId);
        }

        if (_actionValidationResult != null) {
            _actionValidationResult.fillXmlRequest(request);
        }
        
        // ActionService.complete sets a note only when this same check is true, so a note on a
        // server without support means the two sides disagree, and the request is not built.
        boolean sendCompletionNoteWithChildTag = ServerVersionHelper.isCompletionNoteEditingSupported(getContext().getSession());
        if (!sendCompletionNoteWithChildTag && _noteMsg != null) // Sanity check
        {
            throw new IllegalStateException("_noteMsg is set on the old server"); 
        }

        
        if (_action == Action.NEED_ATTN || 
                _action == Action.REOPEN || 
                _action == Action.ONHOLD ||
                _action == Action.CANCEL ||
                (_action == Action.COMPLETE && !sendCompletionNoteWithChildTag)
        		
        		)
        {
        	// When no comment was set, for example a reopen with an empty comment, _comments is
        	// null and goes through Tools.nvl before it is written.
        	request.attribute("n", Tools.nvl(_comments));
        }
        
        if (_action == Action.COMPLETE  && _noteMsg != null) {
            // The note gets the context before its request is built and added as a child tag.
            _noteMsg.setContext(getContext());
            request.addChild(_noteMsg.getRequest());
        }

    }

    @Override
    public void handleResponse(XmlResponseElement response)
    {
        super.handleResponse(response);

        int cid = response.getIntAttribute("cid");
        String s = response.getAttributeValue("i");
        // Both "cid" and "i" are read from the response; the BigDecimal constructor throws if "i"
        // is missing or not a number.
        BigDecimal invoice= new BigDecimal(s);

        WorkOrderManager manager = getContext().getWorkOrderManager();
        WorkOrder wo = manager.getAnyWoByStorageId(_storageId);
        wo.setConcurrencyId(cid);        
        wo.setInvoiceTotals(invoice);
        // The work order is saved before the note part of the response is checked, so these
        // updates persist even if the note check below throws.
        manager.saveWorkOrderToDB(wo);
        
        if (_noteMsg != null)
        {
            Log.d(TAG, "Note message response found");
            // Exactly one "n" child is required: zero or more than one throws
            // IllegalStateException.
            Iterator<XmlResponseElement> iterator = response.getChildren("n").iterator();
            if (!iterator.hasNext())
                throw new IllegalStateException("We expect to have one and only one note tag in response");
    
            XmlResponseElement response1 = iterator.next();
            response1.requireStartTag("n");
            _noteMsg.handleResponse(response1);
            if (iterator.hasNext())
                throw new IllegalStateException("We expect to have one and only one note tag in response");
        }

    }

    @Override
    public void writeToParcel(ParcelWriter dest)
    {
        // Field order must match the private constructor that reads this parcel.
        super.writeToParcel(dest);
        dest.writeSerializable(_storageId);
        dest.writeSerializable(_action);
        dest.writeLong(_timeStamp);
        dest.writeSerializable(_oldStatus);
        dest.writeString(_comments);
        dest.writeLong(_reasonId);
        dest.writeLong(_repairCodeId);
        dest.writeMibetroParcelable(_actionValidationResult);
        dest.writeMibetroParcelable(_noteMsg);
    }
    
}
