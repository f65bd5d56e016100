/*
 * Requests the impairment type list and parses each returned entry as a BaseOnlineListDataObject.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class ImpairmentTypesListMessage extends SimpleOnlineListMessage<BaseOnlineListDataObject> {

    public ImpairmentTypesListMessage() {
        super("itl", BaseOnlineListDataObject.class, "it");
    }
}
