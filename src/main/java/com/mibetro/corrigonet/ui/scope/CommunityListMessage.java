/*
 * Online list request for communities, giving the base fixed short codes and
 * BaseOnlineListDataObject as item type.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class CommunityListMessage extends SimpleOnlineListMessage<BaseOnlineListDataObject>
{
    public CommunityListMessage()
    {
        super("cml",BaseOnlineListDataObject.class,"c");
    }
}
