/*
 * Builds the request for an online list message of type T. The base class fills the common
 * request, and then a "t" attribute carrying the request type's id is added for every type except
 * FIND_WO.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public abstract class  BaseOwlMessage<T extends OnlineListDataObject> extends SimpleOnlineListMessage<T> {
    private OnlineWORequestType _requestType;

    public BaseOwlMessage(Class<T> messageClass, OnlineWORequestType requestType) {
        super("owl", messageClass, "w");
        _requestType = requestType;
    }

    @Override
    public void fillRequest(XmlRequest xmlRequest) {
        super.fillRequest(xmlRequest);
        // the find request is sent without a type attribute
        if (OnlineWORequestType.FIND_WO != _requestType){
            xmlRequest.attribute("t", _requestType.getTypeId());
        }
    }

    @Override
    public boolean prohibitSequenceNumbers(){
        return true;
    }
}
