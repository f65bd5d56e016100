/*
 * Defines the material order statuses. Each one pairs the numeric id used in the server's "xo"
 * attribute with a string resource for display. fromInt maps ids to constants, getStatuses builds
 * the list of selectable statuses, and getDisplayableName resolves the resource.
 */
package com.mibetro.corrigonet.materialorders;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

public enum OrderStatus implements Displayable{
    UNKNOWN(-1, R.string.Cmn_Value_Unknown),
    None(0, R.string.Enum_MaterialOrderStatus_None),
    Pending(1, R.string.Enum_MaterialOrderStatus_Pending),
    Ordered(2, R.string.Enum_MaterialOrderStatus_Ordered),
    Shipped(3, R.string.Enum_MaterialOrderStatus_Shipped),
    Received(4, R.string.Enum_MaterialOrderStatus_Received),
    BackOrdered(5, R.string.Enum_MaterialOrderStatus_BackOrdered),
    Canceled(6, R.string.Enum_MaterialOrderStatus_Canceled),
    Exported(7, R.string.Enum_MaterialOrderStatus_Exported);
    
    private final int _statusId;
    private final int _titleResId;
    
    private OrderStatus(int statusId, int titleResId) {
        _statusId = statusId;
        _titleResId = titleResId;
    }
    
    public int getStatusId() {
        return _statusId;
    }
    
    public int getTitleResId() {
    	return _titleResId;
    }
    
    /**
     * Scans the values in order and returns the first whose id matches. An unmatched id such as 9
     * gives UNKNOWN, and -1 also gives UNKNOWN because that is its own id.
     */
    public static OrderStatus fromInt(int id) {
        for(OrderStatus status : OrderStatus.values()) {
            if(id == status.getStatusId()) {
                return status;
            }
        }
        return UNKNOWN;
    }
    
    public static OrderStatus[] getStatuses(boolean skipReceived) {
    	List<OrderStatus> allStatusAsList = new ArrayList<>();
    	for (OrderStatus status : OrderStatus.values()) {
    		// && binds tighter than ||, so UNKNOWN, Exported and Canceled are always skipped, and
    		// Received is skipped only when skipReceived is true. For example, true yields None,
    		// Pending, Ordered, Shipped, BackOrdered, and false adds Received between Shipped and
    		// BackOrdered.
    		if (status == UNKNOWN || skipReceived && status == Received 
    				|| status == Exported || status == Canceled)
    			continue;
    		
    		allStatusAsList.add(status);
    	}
    	
    	return allStatusAsList.toArray(new OrderStatus[allStatusAsList.size()]);
    }

	@Override
	public LS getDisplayableName() {
		return LS.fromResId(_titleResId);
	}
}
